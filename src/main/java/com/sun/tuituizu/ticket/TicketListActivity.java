/*
 * Lists scenic tickets page by page from the server, with a name search and two purchase-type
 * tabs. getDataByPage asks for ten rows per page. Page 1 replaces the list, and later pages are
 * appended by showInfomationList, which skips ids already present. A non-empty search swaps the
 * list for one server result and sets isSearching, which stops more() from paging until the search
 * is cleared. The left tab sets buy type 1 locally, the right tab sets type 2 only after the guide
 * check succeeds, and the chosen type is stamped on the ticket passed to the detail screen.
 */
package com.sun.tuituizu.ticket;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.sun.tuituizu.R;
import com.sun.tuituizu.model.TicketInfo;
import com.sun.tuituizu.model.UserInfo;
import com.valnevex.lib.baseworld.activity.AdapterActivity;
import com.valnevex.lib.baseworld.utils.HttpUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketListActivity extends AdapterActivity<TicketInfo> implements View.OnClickListener,
		TextView.OnEditorActionListener, View.OnFocusChangeListener {

	/**
	 * Last page successfully received; more() requests the page after it, and 0 means none has
	 * arrived yet.
	 */
	private int pageIndex = 0;
	private int pageSize = 10;
	private HashMap<String, View> images = new HashMap<String, View>();
	/**
	 * Selected purchase tab: 1 is the left tab and 2 the right; it starts on 2, and updateTextView
	 * highlights the matching tab.
	 */
	private int _buyType = 2;
	/**
	 * Set while search results are shown; it blocks paging because a search response replaces the
	 * list with a single result set.
	 */
	private Boolean isSearching = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getDataByPage(1);
		((EditText) findViewById(R.id.edt_search)).setOnFocusChangeListener(this);
		((EditText) findViewById(R.id.edt_search)).setOnEditorActionListener(this);

		((TextView) findViewById(R.id.tv_left)).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_right)).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		findViewById(R.id.app_back).setOnClickListener(this);
		updateTextView();
	}

	private void updateTextView() {
		// Only values 1 and 2 repaint the tabs; any other value leaves both as they were.
		if (_buyType == 1) {
			((TextView) findViewById(R.id.tv_left)).setTextColor(Color.parseColor("#e63428"));
			((TextView) findViewById(R.id.tv_left)).setBackgroundResource(R.drawable.my_info_tab_state_selected);
			((TextView) findViewById(R.id.tv_right)).setTextColor(Color.parseColor("#000000"));
			((TextView) findViewById(R.id.tv_right)).setBackgroundResource(R.drawable.my_info_tab_state_normal);
		} else if (_buyType == 2) {
			((TextView) findViewById(R.id.tv_right)).setTextColor(Color.parseColor("#e63428"));
			((TextView) findViewById(R.id.tv_right)).setBackgroundResource(R.drawable.my_info_tab_state_selected);
			((TextView) findViewById(R.id.tv_left)).setTextColor(Color.parseColor("#000000"));
			((TextView) findViewById(R.id.tv_left)).setBackgroundResource(R.drawable.my_info_tab_state_normal);
		}
	}

	/**
	 * pageIndex records the page received, not the page requested, so after a failed request the
	 * next more() asks for the same page again.
	 */
	private void getDataByPage(final int _pageIndex) {
		RequestParams rp = new RequestParams();
		rp.put("page", String.valueOf(_pageIndex));
		rp.put("rows", "10");
		new HttpUtils().post(this, "mobile/Scenery/list/gplb", rp, new HttpUtils.HttpCompletionHandler() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String result) {
				pageIndex = _pageIndex;
				// For page 1 the old rows are cleared and the adapter is notified before new rows
				// are added, so a refresh replaces the list rather than appending to it.
				if (_pageIndex == 1) {
					listData.clear();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				showInfomationList(result);
			}

			@Override
			public void onFailure(Throwable throwable) {
				throwable.printStackTrace();
				Toast.makeText(TicketListActivity.this, R.string.app_loading_fail, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Example: with pageIndex 3 this asks for page 4, but it does nothing while search results are
	 * showing.
	 */
	private void moreInfomationList(int _pageIndex) {
		if (!isSearching)
			getDataByPage(_pageIndex + 1);
	}

	private void showInfomationList(String result) {
		try {
			// The tabs are repainted on each response; a non-zero errcode leaves the list
			// unchanged and skips handlePage.
			updateTextView();
			JSONObject ret = new JSONObject(result);
			int errcode = ret.getInt("errcode");
			if (errcode == 0) {
				JSONObject data = ret.getJSONObject("data");
				// emptyResult is read from the nested data object; when it is true, no rows are
				// added but handlePage still receives data.
				boolean emptyResult = data.getBoolean("emptyResult");
				if (!emptyResult) {
					JSONArray list = data.getJSONArray("results");
					for (int i = 0; i < list.length(); i++) {
						JSONObject ticket = list.getJSONObject(i);
						TicketInfo ticketInfo = new TicketInfo(ticket);
						// Rows whose id is already listed are skipped, so an overlapping page does
						// not duplicate entries.
						if (!checkObjectExists(ticketInfo))
							listData.add(ticketInfo);
					}
				}

				handlePage(data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private boolean checkObjectExists(TicketInfo object) {
		for (TicketInfo info : listData) {
			if (info.getId().equals(object.getId()))
				return true;
		}
		return false;
	}

	@Override
	public Object refreshing() {
		// Returns null. The page-1 response replaces the list through onSuccess.
		getDataByPage(1);
		return null;
	}

	@Override
	public void refreshed(Object obj) {
		// Only a non-null result string is parsed; the list is emptied and pageIndex reset to 0
		// before the string is read as a fresh first page.
		if (obj != null) {
			listData.clear();
			pageIndex = 0;
			showInfomationList((String) obj);
		}
	}

	@Override
	public void more() {
		moreInfomationList(pageIndex);
	}

	@Override
	protected void setLayoutView() {
		setContentView(R.layout.ticket_list_activity);
		setListView(R.id.ticket_listview);
		showEmptyView(1);
	}

	@Override
	protected View getView(int position, View convertView) {
		View view = convertView;
		if (view == null)
			view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.ticket_list_item, null);

		TicketInfo info = listData.get(position);
		String name = info.getTitle();
		// Titles longer than 18 characters are cut: a 25-character title shows its first 18
		// characters plus "...", while an 18-character title is shown whole.
		if (name.length() > 18)
			name = name.substring(0, 18) + "...";
		((TextView) view.findViewById(R.id.tv_name)).setText(name);
		((TextView) view.findViewById(R.id.tv_address)).setText(info.getPlace());
		((TextView) view.findViewById(R.id.tv_take_way)).setText(info.getTicketplace());

		((TextView) view.findViewById(R.id.tv_price)).setText(String.format("￥%.2f", Double.valueOf(info.getConductorPrice())));

		((TextView) view.findViewById(R.id.tv_old_price)).setText(String.format("￥%.2f", Double.valueOf(info.getPrice())));
		((TextView) view.findViewById(R.id.tv_old_price)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

		String imgUrl = listData.get(position).getLogourl();
		ImageView iv = (ImageView) view.findViewById(R.id.img_preview_pic);
		Glide.with(this).load(imgUrl).centerCrop().placeholder(R.drawable.default_image).crossFade().into(iv);
		return view;
	}

	@Override
	protected void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		Intent intent = new Intent(this, TicketDetailActivity.class);
		Bundle bundle = new Bundle();
		// The clicked position is one ahead of the data index, so position 1 opens the first
		// ticket.
		TicketInfo ticket = listData.get(position - 1);
		// The current tab's buy type is written onto the ticket before it is serialized, so the
		// detail screen receives the selected type.
		ticket.setBuyType(_buyType);
		bundle.putSerializable("ticket", ticket);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void __show() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_back:
			onBackPressed();
			break;
		case R.id.btn_cancel:
			((EditText) findViewById(R.id.edt_search)).setText("");
			findViewById(R.id.btn_cancel).setVisibility(View.GONE);
			searchTicket();
			if (getCurrentFocus() != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			break;
		case R.id.tv_left:
			// The left tab switches without a server call; the adapter is refreshed so the rows
			// redraw with the new type.
			_buyType = 1;
			if (adapter != null)
				adapter.notifyDataSetChanged();
			updateTextView();
			break;
		case R.id.tv_right:
			getGuideInfo();
			break;
		}
	}

	private void getGuideInfo() {
		RequestParams rp = new RequestParams();
		// The user id goes in the URL query while the posted params are empty. An errcode of 0
		// switches to the right tab; any other code shows errmsg and keeps the current tab. A
		// network failure only prints the stack trace.
		new HttpUtils().post(this, "mobile/account/getGuide?id=" + UserInfo.user_id, rp,
				new HttpUtils.HttpCompletionHandler() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(String result) {
						try {
							JSONObject ret = new JSONObject(result);
							int errcode = ret.getInt("errcode");
							if (errcode == 0) {
								_buyType = 2;
								if (adapter != null)
									adapter.notifyDataSetChanged();
								updateTextView();
							} else {
								String errmsg = ret.getString("errmsg");
								Toast.makeText(TicketListActivity.this, errmsg, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable throwable) {
						throwable.printStackTrace();
					}
				});
	}

	private void searchTicket() {
		String name = ((EditText) findViewById(R.id.edt_search)).getText().toString();
		// An empty query clears search mode and the list, then reloads from page 1; any other text
		// is sent as SceneryName.
		if (name.equals("")) {
			isSearching = false;
			listData.clear();
			getDataByPage(1);
		} else {
			RequestParams rp = new RequestParams();
			rp.put("SceneryName", name);
			new HttpUtils().post(this, "mobile/Scenery/getSceneryName", rp, new HttpUtils.HttpCompletionHandler() {

				@Override
				public void onStart() {
				}

				@Override
				public void onSuccess(String result) {
					// A search response replaces the whole list and leaves pageIndex as it was;
					// isSearching keeps more() from paging on top of the results.
					isSearching = true;
					listData.clear();
					showInfomationList(result);
				}

				@Override
				public void onFailure(Throwable throwable) {
					throwable.printStackTrace();
					Toast.makeText(TicketListActivity.this, R.string.app_loading_fail, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// The cancel button is visible only while the search field holds focus.
		if (v == findViewById(R.id.edt_search)) {
			if (v.hasFocus()) {
				findViewById(R.id.btn_cancel).setVisibility(View.VISIBLE);
			} else
				findViewById(R.id.btn_cancel).setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the search action runs a query, but the keyboard is hidden for any editor action;
		// returning false leaves the event to default handling.
		if (actionId == EditorInfo.IME_ACTION_SEARCH)
			searchTicket();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		return false;
	}
}
