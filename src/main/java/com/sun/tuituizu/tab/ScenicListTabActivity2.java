/*
 * Shows a home list of scenic-spot tickets that the server returns page by page, together with an
 * auto-rotating ad banner, a search by name and badge counts on the order tabs. Ticket JSON from
 * getDataByPage or searchTicket goes through showInfomationList, which drops duplicates via
 * addTicketToList into listData and lays each new ticket into a two-slot row view. listData,
 * mCurrentView, pageIndex and isSearching are shared by the paging, search and pull-up paths, and
 * clearing the search resets them and reloads page 1. Banner images come from getImages, are
 * mapped to their link URLs in adUrls, and a single-thread scheduler advances the pager every ten
 * seconds until onDestroy shuts it down.
 */
package com.sun.tuituizu.tab;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.RequestParams;
import com.sun.tuituizu.R;
import com.sun.tuituizu.activity.WebViewActivity;
import com.sun.tuituizu.adapter.HomePageViewAdapter;
import com.sun.tuituizu.model.TicketBean;
import com.sun.tuituizu.model.TicketInfo;
import com.sun.tuituizu.model.UserInfo;
import com.sun.tuituizu.ticket.OrderListActivity;
import com.sun.tuituizu.ticket.TicketDetailActivity;
import com.sun.tuituizu.ticket.TicketMiaoShaActivity;
import com.valnevex.lib.baseworld.activity.BaseActivity;
import com.valnevex.lib.baseworld.utils.HttpUtils;
import com.valnevex.lib.baseworld.utils.HttpUtils.HttpCompletionHandler;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页景区列表
 *
 */
public class ScenicListTabActivity2 extends BaseActivity implements
		OnClickListener, OnEditorActionListener, OnFocusChangeListener {

	/**
	 * Banner pager, assigned in showViewPage once the ad response has been handled.
	 */
	private ViewPager view_pager;

	/**
	 * Last page number loaded successfully; more() requests pageIndex + 1.
	 */
	private int pageIndex = 0;

	private int pageSize = 10;

	PullToRefreshScrollView mPullRefreshScrollView;
	ScrollView mScrollView;

	/**
	 * Banner image views filled by showImages and handed to the pager adapter; their count is the
	 * modulus ViewPagerTask wraps around.
	 */
	private ArrayList<ImageView> imageSource = new ArrayList<ImageView>();

	/**
	 * Maps each banner ImageView, keyed by object identity, to its link URL so onClick can find
	 * the URL of the clicked view.
	 */
	private HashMap<Object, String> adUrls = new HashMap<Object, String>();

	/**
	 * Banner page index used by the auto-rotation; it wraps back to 0 after the last image.
	 */
	private int curr_page = 0;

	/**
	 * True while the list shows search results; more() then does nothing, so pulling up does not
	 * append normal list pages to search results.
	 */
	private Boolean isSearching = false;

	private ScheduledExecutorService scheduled;

	/**
	 * Row view being filled at the moment; null means the next ticket starts a new row.
	 */
	private View mCurrentView;

	/**
	 * Each TicketBean holds up to two tickets, matching the left and right slots of one row view;
	 * the list is also the source for the duplicate check.
	 */
	protected List<TicketBean> listData = new ArrayList<TicketBean>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.scenic_list_tab_activity2);

		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		// Pulling from the end loads the next page; showInfomationList disables this once the
		// server reports the last page.
		mPullRefreshScrollView.setMode(Mode.PULL_FROM_END);
		mPullRefreshScrollView
				.setOnRefreshListener(new OnRefreshListener<ScrollView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// A pull-up goes through GetDataTask to more(), which requests the page
						// after pageIndex.
						new GetDataTask().execute();
					}
				});
		mScrollView = mPullRefreshScrollView.getRefreshableView();

		 ((EditText)findViewById(R.id.edt_search)).setOnFocusChangeListener(this);
		 ((EditText)findViewById(R.id.edt_search)).setOnEditorActionListener(this);

		 findViewById(R.id.btn_cancel).setOnClickListener(this);

		// Requests page 1; pageIndex keeps its initial 0 until the response arrives.
		getDataByPage(1);

		((LinearLayout) findViewById(R.id.layout_tab1))
				.setOnClickListener(this);
		((LinearLayout) findViewById(R.id.layout_tab2))
				.setOnClickListener(this);
		((LinearLayout) findViewById(R.id.layout_tab3))
				.setOnClickListener(this);
		((LinearLayout) findViewById(R.id.layout_tab4))
				.setOnClickListener(this);

		getImages();

		// Keeps the keyboard hidden when the screen opens even though it contains the search
		// field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); 
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, so badge counts reflect orders changed on other screens.
		getOrdersStatus();
	}

	@Override
	protected void onPause() {
		super.onPause();

		((EditText) findViewById(R.id.edt_search)).clearFocus();
	}

	@Override
	protected void onDestroy() {
		if (scheduled != null) {
			// Stops the rotation task so the scheduler thread stops posting page changes to this
			// activity.
			scheduled.shutdownNow();
		}
		super.onDestroy();
	}

	/**
	 * pageIndex is updated when the response arrives, so after a failed request more() asks for
	 * the same page again.
	 */
	private void getDataByPage(final int _pageIndex) {
		RequestParams rp = new RequestParams();
		// The page number is sent as a string and the row count is fixed at 10.
		rp.put("page", String.valueOf(_pageIndex));
		rp.put("rows", "10");
		new HttpUtils().post(this, "mobile/Scenery/getlist", rp,
				new HttpCompletionHandler() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(String result) {
						pageIndex = _pageIndex;
						showInfomationList(result);
					}

					@Override
					public void onFailure(Throwable arg0) {
						arg0.printStackTrace();
						Toast.makeText(ScenicListTabActivity2.this,
								R.string.app_loading_fail, Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	private void moreInfomationList(int _pageIndex) {
		// For example, with pageIndex 3 this requests page 4.
		getDataByPage(_pageIndex + 1);
	}

	private void showInfomationList(String result) {

		try {
			// Expects errcode, data.emptyResult, data.results and data.pageInfo.lastPage; a
			// missing key raises JSONException, which is only logged, and any tickets added before
			// the error stay on screen.
			JSONObject ret = new JSONObject(result);
			int errcode = ret.getInt("errcode");
			if (errcode == 0) {
				JSONObject data = ret.getJSONObject("data");
				boolean emptyResult = data.getBoolean("emptyResult");
				if (!emptyResult) {
					JSONArray list = data.getJSONArray("results");
					for (int i = 0; i < list.length(); i++) {
						JSONObject ticket = list.getJSONObject(i);
						TicketInfo ticketInfo = new TicketInfo(ticket);
						
						// Only tickets whose id is not yet in listData are drawn, so a page
						// fetched again or overlapping results add no duplicate cards.
						if(addTicketToList(ticketInfo)) {
							showTicketInfo(ticketInfo);
						}
					}
				}
				// Read even when emptyResult is true; once pull-up is disabled here, only an empty
				// search in searchTicket turns it back on.
				boolean lastPage = data.getJSONObject("pageInfo").getBoolean(
						"lastPage");

				if (lastPage) {
					mPullRefreshScrollView.setMode(Mode.DISABLED);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills rows two tickets at a time, using INVISIBLE to mark a free slot. For tickets A, B, C:
	 * A takes the left slot of a new row, B the right, and C finds both slots visible, clears
	 * mCurrentView and recurses, so a fresh row is inflated and C goes left. The recursion goes
	 * only one level deep because a fresh row always has a free left slot.
	 */
	private void showTicketInfo(TicketInfo info) {

		if(mCurrentView == null) {
			// Both slots start INVISIBLE so the checks below treat them as free.
			mCurrentView = getLayoutInflater().inflate(R.layout.ticket_list_2_item, null);
			mCurrentView.findViewById(R.id.leftView).setVisibility(View.INVISIBLE);
			mCurrentView.findViewById(R.id.rightView).setVisibility(View.INVISIBLE);
			LinearLayout layout_detail = (LinearLayout) findViewById(R.id.layout_detail);
			layout_detail.addView(mCurrentView);
		}

		View leftView = mCurrentView.findViewById(R.id.leftView);
		View rightView = mCurrentView.findViewById(R.id.rightView);

		if(leftView.getVisibility()==View.INVISIBLE) {
			updateListItemView(leftView, info);
		} else if(rightView.getVisibility()==View.INVISIBLE) {
			updateListItemView(rightView, info);
		} else {
			mCurrentView = null;
			showTicketInfo(info);
		}
	}
	
	/**
	 * 更新列表页面
	 * 
	 * @param v
	 */
	private void updateListItemView(View v, TicketInfo info) {
		if (info != null) {
			String name = info.getTitle();
			// Titles longer than 18 characters keep their first 18 plus "...", so a 25-character
			// title becomes 21 characters.
			if(name.length()>18) {
				name = name.substring(0, 18)+"...";
			}
			((TextView) v.findViewWithTag((Object) "102")).setText(name);

			((TextView) v
					.findViewWithTag((Object) "103"))
					.setText(String
							.format("￥%.2f", Double.valueOf(info.getDiscountPrice())));

			String imgUrl = info.getLogourl();
			ImageView iv = (ImageView) v
					.findViewById(R.id.img_ticket);
			Glide.with(this).load(imgUrl).centerCrop()
					.placeholder(R.drawable.default_image).crossFade()
					.into(iv);
			// The ticket is stored as the view's tag so the click listener reads it from the
			// clicked view.
			v.setTag(info);
			v.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ScenicListTabActivity2.this, TicketDetailActivity.class);
					Bundle bundle = new Bundle();
					TicketInfo ticket = (TicketInfo)v.getTag();
					// Sets the buy type on the object held in listData itself before passing it to
					// TicketDetailActivity, so the change also remains in the list.
					ticket.setBuyType(1);
					bundle.putSerializable("ticket", ticket);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			// Making the slot visible marks it as taken for showTicketInfo.
			v.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 将数据添加到显示列表。
	 * 
	 * @param _ticket
	 * @return 返回true说明添加成功，返回false说明该对象已存在，添加失败
	 */
	private boolean addTicketToList(TicketInfo _ticket) {

		if (checkObjectExists(_ticket)) {
			return false;
		}

		// Fills beans the same way showTicketInfo fills rows: the last bean is reused until its
		// right slot is set, then a new bean is added, so listData pairs match the rows on screen.
		TicketBean ticketList = null;
		if (listData.size() > 0) {
			ticketList = listData.get(listData.size()-1);
		}
		if (ticketList == null || ticketList.getRightInfo()!=null) {
			ticketList = new TicketBean();
			listData.add(ticketList);
		}

		if (ticketList.getLeftInfo() == null) {
			ticketList.setLeftInfo(_ticket);
		} else {
			ticketList.setRightInfo(_ticket);
		}

		return true;
	}

	/**
	 * 判断一个对象是否已经存在，存在返回true，不存在就返回false
	 * 
	 * @param _ticket
	 * @return
	 */
	private boolean checkObjectExists(TicketInfo _ticket) {
		// Linear scan comparing ids with equals against both slots of every bean, so each check
		// costs time in proportion to the list length.
		boolean isExists = false;

		for (TicketBean tlist : listData) {
			if ((tlist.getLeftInfo() != null && tlist.getLeftInfo().getId().equals(_ticket.getId()))
					|| (tlist.getRightInfo() != null && tlist.getRightInfo().getId().equals(_ticket.getId()))) {
				isExists = true;
				break;
			}

		}

		return isExists;
	}

	private void getOrdersStatus() {

		// Runs only for a logged-in user; otherwise the badges keep their current state.
		if (UserInfo.isLogin()) {
			RequestParams rp = new RequestParams();
			rp.put("id", UserInfo.user_id);

			new HttpUtils().post(this, "mobile/SceneryOrder/getSceneryOrderMark", rp,
					new HttpCompletionHandler() {

						@Override
						public void onStart() {
						}

						@Override
						public void onSuccess(String result) {
							try {
								JSONObject ret = new JSONObject(result);
								int errcode = ret.getInt("errcode");
								if (errcode == 0) {

									JSONObject data = ret.getJSONObject("data");

									// A missing count defaults to 0, which hides its badge in
									// showBadge.
									int obligations = data.optInt("obligations", 0);
									int employ = data.optInt("employ", 0);
									int reimburse = data.optInt("reimburse", 0);
									// The first argument picks the button inside relativeLayout2
									// whose view tag is that number as a string.
									showBadge(1, obligations);
									showBadge(2, employ);
									showBadge(8, reimburse);
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable arg0) {
							arg0.printStackTrace();
							Toast.makeText(ScenicListTabActivity2.this,R.string.app_loading_fail, Toast.LENGTH_SHORT).show();
						}

					});
		}
	}

	public void more() {
		// Search results are not paged, so a pull-up during a search does nothing.
		if (!isSearching) {
			moreInfomationList(pageIndex);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.vp:
			// Looks the view up by identity; a view with this id but no entry yields null and
			// nothing opens.
			String url = adUrls.get(view);
			if (url != null && !url.equals("")) {
				// This one address opens TicketMiaoShaActivity; any other non-empty URL is loaded
				// in WebViewActivity.
				if (url.equals("http://m.shop.example")) {

					Intent intent = new Intent(this, TicketMiaoShaActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(this, WebViewActivity.class);
					intent.putExtra("url", url);
					startActivity(intent);
				}
			}
			break;

		case R.id.layout_tab1:
		case R.id.layout_tab2:
		case R.id.layout_tab3:
		case R.id.layout_tab4:
			// After the login check passes, the tab layout's tag must be numeric; it is passed as
			// "mark" to OrderListActivity.
			if (UserInfo.check(this)) {
				int tag = Integer.valueOf(view.getTag().toString());
				Intent intent = new Intent(this, OrderListActivity.class);
				intent.putExtra("mark", tag);
				startActivity(intent);
			}
			break;
			
		case R.id.btn_cancel:
			((EditText)findViewById(R.id.edt_search)).setText("");
			findViewById(R.id.btn_cancel).setVisibility(View.GONE);
			searchTicket();
			
			// The keyboard is hidden only when some view has focus, since a window token is taken
			// from it.
			if (getCurrentFocus() != null) {
                InputMethodManager inputMethodManager = (InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE);  
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
                }
			
			break;
		}
	}

	private void searchTicket() {
		// Rows and mCurrentView are cleared before either branch, so the old cards disappear at
		// once even while a search request is pending.
		LinearLayout layout_detail = (LinearLayout) findViewById(R.id.layout_detail);
		layout_detail.removeAllViews();
		
		mCurrentView = null;
		
		String name = ((EditText)findViewById(R.id.edt_search)).getText().toString();
		if(name.equals("")) {
			isSearching = false;
			mPullRefreshScrollView.setMode(Mode.PULL_FROM_END);
			// Restarts paging at 1 and turns pull-up back on, since a previous result may have
			// disabled it.
			listData.clear();
			getDataByPage(1);
		} else {
			RequestParams rp = new RequestParams();
			rp.put("SceneryName", name);
			new HttpUtils().post(this, "mobile/Scenery/getSceneryName", rp,
					new HttpCompletionHandler() {

						@Override
						public void onStart() {
						}

						@Override
						public void onSuccess(String result) {
							// listData is cleared only when the response arrives; the reply is
							// parsed in the list format, and its lastPage flag can disable
							// pull-up.
							isSearching = true;
							listData.clear();
							showInfomationList(result);
						}

						@Override
						public void onFailure(Throwable arg0) {
							arg0.printStackTrace();
							Toast.makeText(ScenicListTabActivity2.this,R.string.app_loading_fail, Toast.LENGTH_SHORT).show();
						}
					});
			
		}
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// The cancel button is shown only while the search field has focus.
		if(v == findViewById(R.id.edt_search)) {
			if(v.hasFocus()) {
				findViewById(R.id.btn_cancel).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.btn_cancel).setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		
		// Only the search action runs a query, but the keyboard is hidden for every editor action;
		// returning false leaves default handling in place.
		if(actionId == EditorInfo.IME_ACTION_SEARCH) {
			searchTicket();
		}
		
		InputMethodManager inputMethodManager = (InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE);  
		inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
		return false;
	}


	public void getImages() {
		RequestParams rp = new RequestParams();
		rp.put("type", "scgg");

		new HttpUtils().post(this, "mobile/guanggao/info", rp,
				new HttpCompletionHandler() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(String result) {
						try {
							JSONObject data = new JSONObject(result);
							JSONArray ads = data.getJSONArray("results");
							// Keys are image URLs and values link URLs, so two ads with the same
							// image collapse into one, the later one kept, and banner order
							// follows HashMap iteration, not server order.
							HashMap<String, String> images = new HashMap<String, String>();
							for (int i = 0; i < ads.length(); i++) {
								JSONObject jo = ads.getJSONObject(i);
								String NavigateUrl = jo.getString("url");
								images.put(jo.getString("imageurl"), NavigateUrl);

							}
							// Views are built and the pager is set up on the UI thread.
							runOnUiThread(new Runnable() {
								public void run() {
									// 在这里运行加载图片
									showImages(images);

								}
							});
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

	public void showImages(HashMap<String, String> images) {
		images.size();
		Set<Entry<String, String>> mHashMap1 = images.entrySet();
		Iterator<Entry<String, String>> it = mHashMap1.iterator();
		adUrls.clear();
		while (it.hasNext()) {
			@SuppressWarnings("rawtypes")
			Map.Entry me = (Map.Entry) it.next();
			String imgUrl = (String) me.getKey();
			String url = (String) me.getValue();
			if (imgUrl != null) {
				ImageView image = new ImageView(this);
				imageSource.add(image);
				// Every banner image gets the id vp so onClick sends it to the ad branch.
				image.setId(R.id.vp);
				image.setOnClickListener(this);
				adUrls.put(image, url);

				// 异步显示网络图片控件
				Glide.with(this).load(imgUrl).centerCrop().crossFade()
						.into(image);

			}
		}

		showViewPage();
	}

	/**
	 * Runs on the scheduler thread and computes the next index modulo the image count, e.g. with 3
	 * images 0, 1, 2, 0; the page change is posted to the UI thread.
	 */
	private class ViewPagerTask implements Runnable {
		public void run() {
			curr_page = (curr_page + 1) % imageSource.size();
			runOnUiThread(new Runnable() {

				public void run() {
					view_pager.setCurrentItem(curr_page);
				}
			});
		}

	}

	private void showViewPage() {
		view_pager = (ViewPager) findViewById(R.id.vp);
		view_pager.setOnClickListener(this);

		HomePageViewAdapter adapter = new HomePageViewAdapter();
		adapter.setImageList(imageSource);
		view_pager.setAdapter(adapter);

		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(view_pager);
		view_pager.setCurrentItem(0);
		// The first advance comes 10 seconds after setup, then one every 10 seconds.
		scheduled = Executors
				.newSingleThreadScheduledExecutor();
		ViewPagerTask pagerTask = new ViewPagerTask();
		scheduled.scheduleAtFixedRate(pagerTask, 10, 10, TimeUnit.SECONDS);
	}

	/**
	 * Shows the count on the badge of the button tagged with the given number, or hides the badge
	 * when the count is 0 or less; a tag with no matching button is ignored.
	 */
	private void showBadge(int tag, int number) {
		View layout = findViewById(R.id.relativeLayout2);
		View btn = layout.findViewWithTag(String.valueOf(tag));
		if (btn != null) {
			View badgeView = btn.findViewWithTag("101");
			TextView badgeTextView = (TextView) btn.findViewWithTag("102");
			if (number > 0) {
				badgeView.setVisibility(View.VISIBLE);
				badgeTextView.setText(String.valueOf(number));
			} else {
				badgeView.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void __show() {
	}

	/**
	 * more() only starts an asynchronous request, so onPostExecute ends the refresh indicator
	 * right after the request is sent, not when the data arrives.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			more();
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			mPullRefreshScrollView.onRefreshComplete();

			super.onPostExecute(result);
		}
	}

}
