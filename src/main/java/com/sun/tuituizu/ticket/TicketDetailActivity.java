/*
 * Shows one scenery's title, place, logo and a collapsible introduction, then asks the server for
 * its ticket items by sceneryid. A successful reply is parsed into mList, and showTicketsList
 * inflates one row per item. Each row has a notes dialog, a book button that opens
 * TicketInfoDialog, an exchange button that opens TicketJifenAlertDialog, and an expand/collapse
 * header. A close broadcast finishes the activity; its receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.sun.tuituizu.ticket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sun.tuituizu.R;
import com.sun.tuituizu.model.TicketInfo;
import com.sun.tuituizu.model.TicketItemInfo;
import com.valnevex.lib.baseworld.activity.BaseActivity;
import com.valnevex.lib.baseworld.utils.HttpUtils;
import com.valnevex.lib.baseworld.widget.FBCustomDialog;
import com.valnevex.widget.image.SmartImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketDetailActivity extends BaseActivity implements View.OnClickListener {
	public static final String BROADCAST_CLOSE_DETAIL_ACTIVITY = "com.tuituizu.BROADCAST_CLOSE_DETAIL_ACTIVITY";

	private TicketInfo mTicketInfo;

	/**
	 * Filled by the server reply; showTicketsList adds a row for every entry it holds at that
	 * moment.
	 */
	private ArrayList<TicketItemInfo> mList;

	public TicketDetailActivity() {
		super();
		this.mList = new ArrayList<TicketItemInfo>();
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ticket_detail_activity);
		// The "ticket" extra is required, since its getters are called right below.
		this.mTicketInfo = (TicketInfo) this.getIntent().getSerializableExtra("ticket");

		findViewById(R.id.app_back).setOnClickListener(this);
		findViewById(R.id.layout_jianjie).setOnClickListener(this);

		((TextView)findViewById(R.id.tv_name)).setText(this.mTicketInfo.getTitle());
		((TextView)findViewById(R.id.tv_address)).setText(this.mTicketInfo.getPlace());
		if (!mTicketInfo.getLogourl().equals("")) {
			((SmartImageView)findViewById(R.id.img_pic)).setImageUrl(mTicketInfo.getLogourl());
		}

		// The request is asynchronous, so the ticket rows appear only after the reply arrives.
		getTicketsList();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BROADCAST_CLOSE_DETAIL_ACTIVITY);
		registerReceiver(receiver, intentFilter);
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	protected void onDestroy() {
		super.onDestroy();

		unregisterReceiver(receiver);
	}

	private void getTicketsList() {
		RequestParams rp = new RequestParams();
		rp.put("sceneryid", this.mTicketInfo.getJid());

		HttpUtils htputils = new HttpUtils();
		String mUrl = "mobile/Tickets/getTicketsList";


		htputils.post(this, mUrl, rp, new HttpUtils.HttpCompletionHandler() {
			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(String content) {
				JSONObject recordlist, jsonObj;
				try {
					jsonObj = new JSONObject(content);
					// Only errcode 0 is handled. Any other code shows nothing and no toast. When
					// data.emptyResult is true, showTicketsList still runs but finds no items to
					// add.
					if (jsonObj.getInt("errcode") == 0) {
						recordlist = jsonObj.getJSONObject("data");
						boolean emptyResult = recordlist.getBoolean("emptyResult");
						if (!emptyResult) {
							JSONArray list = recordlist.getJSONArray("results");
							for (int i = 0; i < list.length(); i++) {
								JSONObject ticket = list.getJSONObject(i);
								// Each item is built from its JSON entry together with the parent
								// ticket's id.
								TicketItemInfo itemInfo = new TicketItemInfo(ticket, mTicketInfo.getId());
								mList.add(itemInfo);
							}
						}

						showTicketsList();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Malformed JSON or a missing key ends up here, as does a network failure in
					// onFailure; both show the same loading-failure toast.
					Toast.makeText(TicketDetailActivity.this, R.string.app_loading_fail, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable error) {
				error.printStackTrace();
				Toast.makeText(TicketDetailActivity.this, R.string.app_loading_fail, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void showTicketsList() {
		LinearLayout layout = (LinearLayout)findViewById(R.id.layout_ticket_list);
		LayoutInflater inflater = getLayoutInflater();
		for (TicketItemInfo info : mList) {
			// The row is inflated with no parent and then added, so its own layout parameters come
			// from the added view's defaults.
			View view = inflater.inflate(R.layout.ticket_detail_list_item, null);
			layout.addView(view);
			((TextView)view.findViewById(R.id.tv_title)).setText(info.getName());
			((TextView)view.findViewById(R.id.tv_name)).setText(mTicketInfo.getTitle());

			// The item is stored as the view's tag so the shared listener code can get it back
			// from the clicked view; a null tag does nothing.
			view.findViewById(R.id.tv_xuzhi).setTag(info);
			view.findViewById(R.id.tv_xuzhi).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TicketItemInfo info = (TicketItemInfo)v.getTag();
					if (info != null) {
						// Removes paragraph tags, the CRLF after them, and non-breaking-space
						// entities to leave plain text for the dialog. The text comes from the
						// parent ticket, so every row shows the same notes.
						String text = mTicketInfo.getPiaoname().replace("<p>\r\n", "").replace("<p>", "").replace("</p>\r\n", "").replace("</p>", "").replace("&nbsp;", "");
						FBCustomDialog.Builder builder = new FBCustomDialog.Builder(TicketDetailActivity.this);
						builder.setMessage(text);
						builder.setTitle("温馨提示");

						builder.setNegativeButton("哦，知道了", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						(builder.create()).show();
					}
				}
			});

			view.findViewById(R.id.btn_book).setTag(info);
			view.findViewById(R.id.btn_book).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TicketItemInfo info = (TicketItemInfo)v.getTag();
					if (info != null) {
						// Booking goes through TicketInfoDialog, which gets both the chosen item
						// and the parent ticket.
						TicketInfoDialog dialog = new TicketInfoDialog(TicketDetailActivity.this, TicketDetailActivity.this, R.style.dialog, info, mTicketInfo);
						dialog.show();
					}
				}
			});

			view.findViewById(R.id.btn_exchange).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Exchange uses only the parent ticket, so it does not read the row's tag.
					TicketJifenAlertDialog dialog = new TicketJifenAlertDialog(TicketDetailActivity.this, TicketDetailActivity.this, R.style.dialog, mTicketInfo);
					dialog.show();
				}
			});

			// The arrow starts at 90°, the same angle the header toggle below uses for the
			// expanded state.
			view.findViewById(R.id.img_arrow).setRotation(90);
			view.findViewById(R.id.layout_title).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// layout_detail is looked up through the header's parent, so it must be a
					// sibling of layout_title, and img_arrow must sit inside the header.
					View detail = ((View)v.getParent()).findViewById(R.id.layout_detail);
					if (detail != null) {
						ImageView image = (ImageView)v.findViewById(R.id.img_arrow);
						image.setPivotX(image.getWidth() / 2);
						image.setPivotY(image.getHeight() / 2);

						if (detail.getVisibility() == View.GONE) {
							detail.setVisibility(View.VISIBLE);
							image.animate().setDuration(200).rotation(90);
						} else {
							detail.setVisibility(View.GONE);
							image.animate().setDuration(200).rotation(0);
						}
					}
				}
			});

			// The price follows the parent ticket's buy type: discount price for type 1, conductor
			// price otherwise.
			if (mTicketInfo.getBuyType() == 1) {
				((TextView)view.findViewById(R.id.tv_price)).setText(String.format("￥%.2f", info.getDiscountPrice()));
			} else {
				((TextView)view.findViewById(R.id.tv_price)).setText(String.format("￥%.2f", info.getConductorPrice()));
			}
			// The list price is shown struck through next to the selling price.
			TextView oldPrice = (TextView)view.findViewById(R.id.tv_old_price);
			oldPrice.setText(String.format("￥%.2f", info.getPrice()));
			oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			((TextView)view.findViewById(R.id.tv_desc)).setText(mTicketInfo.getScedeclare());
		}
	}

	/**
	 * Toggles the introduction WebView and its arrow in the same way the row headers do, loading
	 * the ticket's jianjie HTML inside a body tag each time it opens.
	 */
	private void updateJianjie() {
		View jianjie = findViewById(R.id.layout_jianjie);
		WebView webView = (WebView)findViewById(R.id.webView);
		ImageView image = (ImageView)jianjie.findViewById(R.id.img_arrow);
		image.setPivotX(image.getWidth() / 2);
		image.setPivotY(image.getHeight() / 2);
		if (webView.getVisibility() == View.GONE) {
			webView.setVisibility(View.VISIBLE);
			image.animate().setDuration(200).rotation(90);

			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setBuiltInZoomControls(true);
			webView.setWebViewClient(new MyWebViewClient());
			webView.loadDataWithBaseURL(null, "<body>" + mTicketInfo.getJianjie() + "</body>", "text/html", "UTF-8", null);
			webView.setVisibility(View.VISIBLE);
		} else {
			webView.setVisibility(View.GONE);
			image.animate().setDuration(200).rotation(0);
		}
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
			case R.id.app_back:
				this.onBackPressed();
				break;
			case R.id.layout_jianjie:
				updateJianjie();
				break;
		}
	}

	@Override
	public void __show() {}

	/**
	 * Keeps clicked links inside the WebView by loading them itself and returning true.
	 */
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {

		}

	}
}
