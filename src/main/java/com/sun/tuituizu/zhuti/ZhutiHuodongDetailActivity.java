/*
 * Shows one theme activity passed in the intent extra "info": header fields, its first picture,
 * its HTML content in a WebView, and a grid of enrolled accounts' avatars five per row. On create
 * it fills the header, requests the first page of enrollment detail, asks the server whether the
 * current user is already enrolled, then renders the content and the avatar grid from the intent's
 * own list. Dragging the scroll view to its bottom requests further pages; `_loading` blocks
 * overlapping requests and `_pageIndex` advances only on success. The button opens
 * `ZhutiEnActivity`, and an account it returns is prepended locally. Pressing back hands the
 * activity id and current amount to the caller.
 */
package com.sun.tuituizu.zhuti;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.sun.tuituizu.R;
import com.sun.tuituizu.model.AccountInfo;
import com.sun.tuituizu.model.UserInfo;
import com.sun.tuituizu.model.ZhutiInfo;
import com.sun.tuituizu.tuituizuren.MyInfoActivity;
import com.sun.tuituizu.tuituizuren.PersonInfoActivity;
import com.valnevex.lib.baseworld.activity.BaseActivity;
import com.valnevex.lib.baseworld.utils.HttpUtils;
import com.valnevex.lib.baseworld.utils.HttpUtils.HttpCompletionHandler;
import com.valnevex.lib.baseworld.widget.CircleImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主题活动详情
 * 
 */
public class ZhutiHuodongDetailActivity extends BaseActivity implements OnClickListener {
	/**
	 * Shared by every method; `update` and local enrollments mutate it in place, and
	 * `onBackPressed` reports its amount back.
	 */
	private ZhutiInfo _detail;
	private ScrollView _scrollView;
	/**
	 * Next detail page to request; starts at 1 and is incremented only after a reply with errcode
	 * 0.
	 */
	private int _pageIndex;
	/**
	 * True while a detail request is in flight, so repeated move events at the bottom start at
	 * most one request.
	 */
	private Boolean _loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhuti_huodong_detail_activity);
		((Button) findViewById(R.id.app_back)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_ok)).setOnClickListener(this);

		_pageIndex = 1;
		_loading = false;

		_detail = (ZhutiInfo) getIntent().getSerializableExtra("info");
		if (_detail != null) {
			// Ended activities hide the bottom bar that holds the enroll button.
			if (_detail.getSubjectStats().equals("已结束")) {
				((RelativeLayout) findViewById(R.id.layout_bottom)).setVisibility(View.GONE);
			} else {
				((RelativeLayout) findViewById(R.id.layout_bottom)).setVisibility(View.VISIBLE);
			}

			showDetail();
			// Passing false skips the visibility check, which is needed because `layout_enlist`
			// only becomes visible in `showMoreDetail` below.
			getMoreDetailData(false);
			getEnDetail();
			
			// Makes `layout_enlist` visible, which `showEnlists` requires, and draws the avatars
			// already in the intent's list; the detail reply redraws them later if the list grows.
			showMoreDetail();
		}

		_scrollView = (ScrollView) findViewById(R.id.sv_zurenquan_detail);
		// The listener only triggers paging and returns false, so normal scrolling is unaffected.
		_scrollView.setOnTouchListener(new TouchListenerImpl());
	}

	private void showDetail() {
		((TextView) findViewById(R.id.tv_title)).setText(_detail.getTitle());
		((TextView) findViewById(R.id.tv_time)).setText(_detail.getStarttime() + " - " + _detail.getEndtime());
		((TextView) findViewById(R.id.tv_address)).setText(_detail.getSubplace());
		((TextView) findViewById(R.id.tv_host)).setText(_detail.getHost());
		
		// Only the first picture is shown; an empty list leaves the layout's default image.
		if (_detail.getPiclist().size() >0 ) {
			ImageView iv = (ImageView) findViewById(R.id.img_pic);
			Glide.with(this).load(_detail.getPiclist().get(0)).centerCrop().crossFade().into(iv);
		}
	}

	private void showMoreDetail() {
		WebView webview = (WebView) findViewById(R.id.webView1);
		// With JavaScript off and `MyWebViewClient` cancelling every link, the content is
		// display-only.
		webview.getSettings().setJavaScriptEnabled(false);
		webview.getSettings().setBuiltInZoomControls(true);
		webview.setWebViewClient(new MyWebViewClient());
		webview.loadDataWithBaseURL(null, "<body>" + _detail.getContent() + "</body>", "text/html", "UTF-8", null);
		webview.setVisibility(View.VISIBLE);

		LinearLayout layout = (LinearLayout) findViewById(R.id.layout_enlist);
		layout.setVisibility(View.VISIBLE);

		showEnlists();
	}

	private void showEnlists() {
		// Also called from network callbacks, so it does nothing once `_destroy` is set.
		if (!_destroy) {
			LinearLayout layout = (LinearLayout) findViewById(R.id.layout_enlist);
			if (layout.getVisibility() == View.VISIBLE) {
				// Walks backwards so removing a child does not shift the next index; `TextView`
				// children such as the count label survive, while previously inflated avatar rows
				// are removed.
				for (int i = layout.getChildCount() - 1; i >= 0; i--) {
					View view = layout.getChildAt(i);
					if (!(view instanceof TextView)) {
						layout.removeViewAt(i);
					}
				}

				int list[] = {
						R.id.circleImageView1,
						R.id.circleImageView2,
						R.id.circleImageView3,
						R.id.circleImageView4,
						R.id.circleImageView5
				};
				// Row count rounds up: 12 accounts give 12/5 = 2.4, so 3 rows, with indices 10 and
				// 11 filled in the last row and slots 12 to 14 hidden.
				int line = (int) Math.ceil(_detail.getEnlists().size() / 5.);
				LayoutInflater inflater = getLayoutInflater();
				for (int m = 0; m < line; m++) {
					View list_view = inflater.inflate(R.layout.zhuti_detail_enlist_item, null);
					layout.addView(list_view);
					for (int n = 0; n < 5; n++) {
						int index = m * 5 + n;
						CircleImageView iv = (CircleImageView) list_view.findViewById(list[n]);
						if (index < _detail.getEnlists().size()) {
							AccountInfo account = _detail.getEnlists().get(index);
							if (account.getPersonPic().equals("")) {
								iv.setImageResource(R.drawable.default_image);
							} else {
								iv.setUrl(account.getPersonPic());
							}
							// The listener reads the account back from the tag instead of
							// capturing the loop variable.
							iv.setTag(account);
							iv.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									AccountInfo account = (AccountInfo) v.getTag();
									// The current user's own avatar opens `MyInfoActivity`, any
									// other opens `PersonInfoActivity`; request code 2 is ignored
									// by `onActivityResult`.
									if (account.getId().equals(UserInfo.user_id)) {
										Intent intent = new Intent(
												ZhutiHuodongDetailActivity.this,
												MyInfoActivity.class);
										intent.putExtra("user_id", account.getId());
										startActivityForResult(intent, 2);
									} else {
										Intent intent = new Intent(
												ZhutiHuodongDetailActivity.this,
												PersonInfoActivity.class);
										intent.putExtra("user_id", account.getId());
										startActivityForResult(intent, 2);
									}
								}
							});

						} else {
							// INVISIBLE rather than GONE keeps the remaining avatars at their
							// column positions.
							iv.setVisibility(View.INVISIBLE);
						}
					}
				}

				// The label shows the server's amount, not the size of the list drawn above.
				layout.invalidate();
				
				((TextView) findViewById(R.id.tv_enlists)).setText("已报名：" + _detail.getAmount() + "人");
			}
		}
	}

	private void sign_up() {
		RequestParams rp = new RequestParams();
		rp.put("account.id", UserInfo.user_id);

		HttpUtils hu = new HttpUtils();
		hu.post(this, "psm/item/enlist/add/" + _detail.getId(), rp, new HttpCompletionHandler() {
			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject ret = new JSONObject(result);
					int errcode = ret.getInt("errcode");
					if (errcode == 0) {
						Toast.makeText(ZhutiHuodongDetailActivity.this, "报名成功", Toast.LENGTH_SHORT).show();
						JSONObject data = ret.getJSONObject("data");
						_detail.getEnlists().add(0, new AccountInfo(data.getJSONObject("account")));
						showEnlists();
						((Button) findViewById(R.id.btn_ok)).setText("已报名");
					} else {
						String errmsg = ret.getString("errmsg");
						Toast.makeText(ZhutiHuodongDetailActivity.this, errmsg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable arg0) {
				arg0.printStackTrace();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.app_back:
				onBackPressed();
				break;

			case R.id.btn_ok:
				// Enrollment continues only when `UserInfo.check` returns true.
				boolean bool = UserInfo.check(ZhutiHuodongDetailActivity.this);
				if (bool) {
					String ok = ((Button) findViewById(R.id.btn_ok)).getText().toString();
					// The button text doubles as state: after it becomes "已报名" from either path,
					// further taps do nothing.
					if (ok.equals("报名")) {
						Intent intent = new Intent(this, ZhutiEnActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("info", _detail);
						intent.putExtras(bundle);
						// Request code 1 is the case `onActivityResult` handles.
						startActivityForResult(intent, 1);
					}
				}
				break;

			case R.id.tv_more:
				showMoreDetail();
				break;
		}
	}

	private class TouchListenerImpl implements OnTouchListener {

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_MOVE: {
					int scrollY = view.getScrollY();
					int height = view.getHeight();
					int scrollViewMeasuredHeight = _scrollView.getChildAt(0).getMeasuredHeight();

					// Bottom is reached when the offset plus the viewport equals the content
					// height, e.g. scrollY 1200 plus height 800 against a 2000 pixel child.
					if ((scrollY + height) == scrollViewMeasuredHeight) {
						getMoreDetailData(true);
					}
				}
					break;
			}
			return false;
		}
	}

	private void getMoreDetailData(Boolean loadMore) {
		LinearLayout layout = (LinearLayout) findViewById(R.id.layout_enlist);
		// A first load always proceeds; later pages only once the avatar section is visible.
		if (!loadMore || layout.getVisibility() == View.VISIBLE) {
			if (!_loading) {
				RequestParams rp = new RequestParams();
				rp.put("page", _pageIndex);
				rp.put("rows", 10);

				_loading = true;
				HttpUtils hu = new HttpUtils();
				hu.post(this, "subject/list/detail/" + _detail.getId(), rp, new HttpCompletionHandler() {
					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(String result) {
						// Cleared before parsing so a malformed reply cannot leave paging locked.
						_loading = false;
						try {
							JSONObject ret = new JSONObject(result);
							int errcode = ret.getInt("errcode");
							if (errcode == 0) {
								// Size is taken before `update` so the grid is redrawn only when
								// the page actually changed the list.
								int size = _detail.getEnlists().size();
								JSONObject data = ret.getJSONObject("data");
								_detail.update(data);
								_pageIndex++;

								if (size != _detail.getEnlists().size()) {
									showEnlists();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (NullPointerException e) {

						}
					}

					@Override
					public void onFailure(Throwable arg0) {
						arg0.printStackTrace();

						// The page index is left unchanged, so the next bottom scroll retries the
						// same page.
						_loading = false;
					}
				});
			}
		}
	}

	public class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 拦截页面内的所有链接跳转
			return true;
		}
	}

	private void getEnDetail() {

		RequestParams rp = new RequestParams();
		// Queries the enrollments matching this user and this activity.
		rp.put("aid", UserInfo.user_id);
		rp.put("sid", _detail.getId());
		
		HttpUtils hu = new HttpUtils();
		hu.post(this, "enlist/list/", rp, new HttpCompletionHandler() {
			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject ret = new JSONObject(result);
					int errcode = ret.getInt("errcode");
					if (errcode == 0) {

						JSONArray results = ret.getJSONObject("data").getJSONArray("results");
						// Exactly one match marks the user as enrolled; zero or several leave the
						// button text unchanged.
						if (results.length() == 1) {
							((Button) findViewById(R.id.btn_ok)).setText("已报名");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {

				}

			}

			@Override
			public void onFailure(Throwable arg0) {
				arg0.printStackTrace();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// The list screen matches this id to update that row's count with the amount.
		Intent intent = new Intent();
		intent.putExtra("id", _detail.getId());
		intent.putExtra("enlist", _detail.getAmount());
		setResult(Activity.RESULT_OK, intent);		
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 is acted on; the returned account is prepended and the amount
		// increased by one, so the grid and label update without a refetch.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 1:
					AccountInfo account = (AccountInfo) data.getSerializableExtra("account");
					if (account != null) {
						_detail.getEnlists().add(0, account);
						_detail.setAmount(_detail.getAmount() + 1);
						showEnlists();
						((Button) findViewById(R.id.btn_ok)).setText("已报名");
					}
					break;
			}
		}
	}

	@Override
	public void __show() {

	}

}
