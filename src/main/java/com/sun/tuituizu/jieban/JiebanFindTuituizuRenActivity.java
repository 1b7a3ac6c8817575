/*
 * Lists people found by the partner search, loaded page by page from the partner/list/find/friend
 * endpoint into the base class's listData. Filters come from three drop-down menus and a sliding
 * address search panel, and they are stored in the shared _rp parameters, so every later request,
 * including paging and refresh, carries them. Each filter change clears the list and reloads page
 * 1. Responses are parsed into AccountInfo rows, skipping ids already listed, and the data block
 * is handed to handlePage. Tapping a row opens the user's own profile or fetches and shows another
 * user's detail.
 */
package com.sun.tuituizu.jieban;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.sun.tuituizu.R;
import com.sun.tuituizu.adapter.TuituizurenListAdapter;
import com.sun.tuituizu.model.AccountInfo;
import com.sun.tuituizu.model.UserInfo;
import com.sun.tuituizu.model.XiehouInfo;
import com.sun.tuituizu.tuituizuren.MyInfoActivity;
import com.valnevex.lib.baseworld.activity.AdapterActivity;
import com.valnevex.lib.baseworld.utils.HttpUtils;
import com.valnevex.lib.baseworld.widget.PopMenu;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 结伴--找推推族人
 */
public class JiebanFindTuituizuRenActivity extends AdapterActivity<AccountInfo> implements View.OnClickListener {

	/**
	 * A single drop-down reused for all three filter menus; its items are replaced before each
	 * showing.
	 */
	private PopMenu _popMenu;
	/**
	 * Options for the theme, sex and age menus, in that order. Entry 0 of each is the no-filter
	 * choice.
	 */
	private ArrayList<String[]> menus;
	/**
	 * Kept across requests, so filters and the page number stay set until they are explicitly
	 * changed or removed.
	 */
	private RequestParams _rp = new RequestParams();
	/**
	 * Which menu is open (0 to 2). popmenuItemClickListener reads it to decide which filter the
	 * picked item sets.
	 */
	private int _index;
	/**
	 * Screen width in pixels, the distance the search panel slides.
	 */
	private int _width;
	/**
	 * Last page loaded successfully; more() requests the page after it.
	 */
	private int pageIndex = 0;
	private int pageSize = 10;
	private TuituizurenListAdapter _adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		((Button)findViewById(R.id.app_back)).setOnClickListener(this);
		((RelativeLayout)findViewById(R.id.layout_filter_1)).setOnClickListener(this);
		((RelativeLayout)findViewById(R.id.layout_filter_2)).setOnClickListener(this);
		((RelativeLayout)findViewById(R.id.layout_filter_3)).setOnClickListener(this);
		((RelativeLayout)findViewById(R.id.layout_filter_4)).setOnClickListener(this);
		((Button)findViewById(R.id.btn_search)).setOnClickListener(this);
		((RelativeLayout)findViewById(R.id.layout_search)).setVisibility(View.GONE);
		
		_popMenu = new PopMenu(this);
		_popMenu.setOnItemClickListener(popmenuItemClickListener);
		
		// The width is read once here and reused by both slide animations.
		WindowManager windowManager = getWindowManager();
		@SuppressWarnings("deprecation")
		Display display = windowManager.getDefaultDisplay();
		_width = display.getWidth();
		
		menus = new ArrayList<String[]>();
		menus.add(new String[]{"不限", "交友","征婚","摄影","拼车","拼团","驴友","找向导","找伴游"});
		menus.add(new String[]{"不限", "男","女"});
		menus.add(new String[]{"不限", "18岁以下","18-22岁","23-26岁","27-35岁","35岁以上"});
		
		// The first page is requested with no filters set.
		getDataByPage(1);
		
	}
	
	private void getDataByPage(final int _pageIndex) {
		// pageIndex is updated only when the response arrives successfully.
		_rp.put("page", String.valueOf(_pageIndex));
		// The page size is always sent as a fixed 10 rows.
		_rp.put("rows", "10");
		new HttpUtils().post(this, "partner/list/find/friend", _rp, new HttpUtils.HttpCompletionHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String result) {
                // Because the page is recorded only on success, a failed more() retries the same
                // page on the next attempt.
                pageIndex = _pageIndex;
                // Rows are appended, not replaced, so callers that want a fresh list clear
                // listData first.
                showInfomationList(result);
            }

            @Override
            public void onFailure(Throwable arg0) {
                arg0.printStackTrace();
                Toast.makeText(JiebanFindTuituizuRenActivity.this, R.string.app_loading_fail, Toast.LENGTH_SHORT).show();
            }
        });
	}
	
	private void showInfomationList(String result) {
        try {
            JSONObject jObj = new JSONObject(result);
            JSONObject data = jObj.getJSONObject("data");
            // When emptyResult is true, no rows are added, but handlePage still receives the data
            // block.
            boolean emptyResult = data.getBoolean("emptyResult");
            if (!emptyResult) {
                JSONArray list = data.getJSONArray("results");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject invite = list.getJSONObject(i);
                    AccountInfo event = new AccountInfo(invite);
                    // Rows whose id is already listed are skipped, so overlapping pages do not
                    // produce duplicate rows.
                    if (!checkObjectExists(event)) {
                        listData.add(event);
                    }
                }
            }
            handlePage(data);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            Toast.makeText(this, "加载失败", Toast.LENGTH_SHORT).show();
        }
    }
	
	/**
	 * Linear scan comparing ids with equals, so each page costs list size times page size
	 * comparisons. Every listed row needs a non-null id for this to work.
	 */
	private boolean checkObjectExists(AccountInfo object) {
        for (AccountInfo obj : listData) {
            if (obj.getId().equals(object.getId())) {
                return true;
            }
        }
        return false;
    }

	@Override
	public void __show() {
	}
     
     private static void setLayoutScale(View view, int height, int width, LayoutAnimationController.AnimationParameters animation) {      
         RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(view.getLayoutParams()); 
         lp.height = height;  
         lp.width = width;  
         lp.layoutAnimationParameters = animation;
         view.setLayoutParams(lp);  
     }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_back:
			onBackPressed();
			break;
		case R.id.btn_search:
			// Slides the hidden panel back in from one screen width to the left over 500 ms. The
			// search is applied only when the slide ends.
			TranslateAnimation tAnim1 = new TranslateAnimation(-_width, 0, 0, 0);
			tAnim1.setDuration(500);
			tAnim1.setInterpolator(new AccelerateDecelerateInterpolator());
			tAnim1.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
						 
				}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					RelativeLayout layout = (RelativeLayout)findViewById(R.id.layout_find_6);
					int x = 0;
					// A TranslateAnimation moves only the drawing, so after clearing it the panel
					// is laid out at x 0 explicitly to stay where the slide ended.
					int y = layout.getTop();
					int w = layout.getWidth();
					int h = layout.getHeight();
					layout.clearAnimation();
					layout.layout(x, y, x + w, y + h);
					((RelativeLayout)findViewById(R.id.layout_search)).setVisibility(View.GONE);

					String value = ((EditText)findViewById(R.id.edt_search)).getText().toString();
					// An empty search removes the address filter and restores the default label;
					// any other text is sent as address.
					if (value.equals("")){
						_rp.remove("address");
						((TextView)findViewById(R.id.tv_filter_4)).setText("所在地");
					}
					else{
						_rp.put("address", value);
						((TextView)findViewById(R.id.tv_filter_4)).setText(value);
					}
					
					// The list is emptied before page 1 is requested, so results for the new
					// address are not merged with old rows.
					listData.clear();
					if (_adapter != null) {
						_adapter.notifyDataSetChanged(); 
					}
					
					// The keyboard is hidden only when some view holds focus, because its window
					// token is needed.
					if (getCurrentFocus() != null)
					{
					InputMethodManager imm = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(JiebanFindTuituizuRenActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
					
					getDataByPage(1);
					
				}
			});
			((RelativeLayout)findViewById(R.id.layout_find_6)).setVisibility(View.VISIBLE);
			((RelativeLayout)findViewById(R.id.layout_find_6)).startAnimation(tAnim1);
			break;
		case R.id.layout_filter_1:
			// Each filter entry refills the shared menu with its own options and records _index
			// before a pick can arrive.
			_popMenu.clearAllItems();
			_popMenu.addItems(menus.get(0));
			_popMenu.showAsDropDown(v);
			_index = 0;
			break;
		case R.id.layout_filter_2:
			_popMenu.clearAllItems();
			_popMenu.addItems(menus.get(1));
			_popMenu.showAsDropDown(v);
			_index = 1;
			break;
		case R.id.layout_filter_3:
			_popMenu.clearAllItems();
			_popMenu.addItems(menus.get(2));
			_popMenu.showAsDropDown(v);
			_index = 2;
			break;
		case R.id.layout_filter_4:
			// Slides the panel left by one screen width while the search bar is shown. At the end
			// the panel is laid out at its shifted position and hidden, since the animation alone
			// does not move it.
			TranslateAnimation tAnim = new TranslateAnimation(0, -_width, 0, 0);
			tAnim.setDuration(500);
			tAnim.setInterpolator(new AccelerateDecelerateInterpolator());
			tAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					RelativeLayout layout = (RelativeLayout)findViewById(R.id.layout_find_6);
					int x = layout.getLeft() - _width;
					int y = layout.getTop();
					int w = layout.getWidth();
					int h = layout.getHeight();
					layout.clearAnimation();
					layout.layout(x, y, x + w, y + h);
					layout.setVisibility(View.GONE);
				}
			});
			((RelativeLayout)findViewById(R.id.layout_search)).setVisibility(View.VISIBLE);
			((RelativeLayout)findViewById(R.id.layout_find_6)).startAnimation(tAnim);
			break;
		}
	}

    AdapterView.OnItemClickListener popmenuItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	TextView text = (TextView)view.findViewById(R.id.textView);
        	String value = text.getText().toString();
        	System.out.println("下拉菜单点击" + position + ",value = " + value);
        	
        	// Picking the first option in any menu yields an empty value, which removes that
        	// filter instead of setting it.
        	if (value.equals("不限"))
            		value = "";
        	
        	switch (_index) {
			case 0:
				if (value.equals("")){
					((TextView)findViewById(R.id.tv_filter_1)).setText("主题类型");
					_rp.remove("partnerTag");
				}
				else{
					((TextView)findViewById(R.id.tv_filter_1)).setText(value);
					_rp.put("partnerTag", value);
				}
				break;
			case 1:
				if (value.equals("")){
					((TextView)findViewById(R.id.tv_filter_2)).setText("性别");
					_rp.remove("sex");
				}
				else{
					((TextView)findViewById(R.id.tv_filter_2)).setText(value);
					_rp.put("sex", value);
				}
				break;
			case 2:
				if (value.equals("")){
					((TextView)findViewById(R.id.tv_filter_3)).setText("年龄");
					_rp.remove("age");
				}
				else{
					((TextView)findViewById(R.id.tv_filter_3)).setText(value);
					// 将年龄段文字换成接口使用的年龄值
					String[] age = menus.get(2);
					// Maps by menu position: "18-22岁" at index 2 becomes "22", "18岁以下" becomes
					// "18" and "35岁以上" becomes "36". Index 0 never reaches this loop, because its
					// empty value took the branch above.
					String[] texts = {"", "18", "22", "26", "35", "36"};
					for (int i = 0; i < age.length; i++)
						if (value.equals(age[i])){
							value = texts[i];
							break;
						}
					_rp.put("age", value);
				}
				break;
			}
        	
        	getDataByPage(1);
			
			// Old rows are dropped so the reloaded page is not merged with results of the previous
			// filter.
			listData.clear();
			if (_adapter != null) {
				_adapter.notifyDataSetChanged(); 
			}
        	
        	_popMenu.dismiss();
        }
    };

	@Override
	protected void setLayoutView() {
		// Installs the layout first, then registers its list view with the base class and calls
		// showEmptyView(1).
		setContentView(R.layout.jieban_find_tuitizuren_activity);
		
		setListView(R.id.my_list_view);
		showEmptyView(1);
	}

	@Override
	protected View getView(int position, View convertView) {
		// Reuses convertView when one is given. Name, summary and image are set on every call, so
		// a recycled row does not keep the previous person's values.
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.jieban_find_list_item, null);
		}
		AccountInfo account = listData.get(position);
		((TextView)view.findViewById(R.id.tv_name)).setText(account.getNickname());
		// For example, age 25, height 170 and address X give "25岁 | 170厘米 | X".
		String title = String.format("%d岁 | %d厘米 | %s", account.getAge(), account.getHigh(), account.getAddress());
		((TextView)view.findViewById(R.id.tv_address)).setText(title);
		
		String imgUrl = account.getPersonPic();
		ImageView iv = (ImageView) view.findViewById(R.id.img_personPic);
		Glide.with(this).load(imgUrl).centerCrop()
				.placeholder(R.drawable.default_image)
				.crossFade().into(iv);
		
		return view;
	}

	@Override
	protected void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Positions are shifted by one relative to listData, so position 1 maps to index 0. Any
		// position outside the list after the shift is ignored.
		int i = position - 1;
		if (0 > i || i >= listData.size())
			return;
		
		AccountInfo account = listData.get(i);
		
		// Tapping your own row opens the profile screen for a result with request code 2, instead
		// of the detail screen.
		if (account.getId().equals(UserInfo.user_id))
		{
			Intent intent = new Intent(this, MyInfoActivity.class);
			intent.putExtra("user_id", account.getId());
			startActivityForResult(intent, 2);
			return;
		}
		
		// Other users' details are fetched first. The detail screen opens only from the success
		// callback, with the result passed as a serializable extra.
		XiehouDetailProxy proxy = new XiehouDetailProxy(this);
		proxy.getXiehouDetail(account.getId(), new XiehouDetailProxy.OnGetXiehouDetailProxyListener() {
			@Override
			public void onGetDetailSuccessed(XiehouInfo xiehouInfo) {
				Intent intent = new Intent(JiebanFindTuituizuRenActivity.this, JiebanXiehouDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("info", xiehouInfo);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	private void moreInfomationList(int _pageIndex) {
        // Requests the page after the given one; pageIndex moves forward only when that request
        // succeeds.
        getDataByPage(_pageIndex + 1);
    }
	
	@Override
	public Object refreshing() {
		// Starts a page-1 load and returns null; rows from that load are appended by
		// showInfomationList.
		getDataByPage(1);
		return null;
	}

	@Override
	public void refreshed(Object obj) {
		// Only a non-null result resets the list and the page counter before being parsed.
		if (obj != null) {
            listData.clear();
            pageIndex = 1;
            showInfomationList((String) obj);
		}
	}

	@Override
	public void more() {
		moreInfomationList(pageIndex);
	}
	
}
