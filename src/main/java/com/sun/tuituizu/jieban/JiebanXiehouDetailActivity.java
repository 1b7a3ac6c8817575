/*
 * Shows one matched user's profile, passed in as a serialized XiehouInfo under the "info" extra,
 * and turns a row of layouts into say-hello, follow, gift, red-packet, chat and activity-feed
 * actions. onCreate wires the clicks to onClick, fills the text fields and pictures through
 * showDetail only when the extra is present, and builds the congratulation dialog that a
 * successful follow may show. The profile picture becomes a ViewPager page via showImages and
 * showViewPage, and up to three thumbnails come from the jieban map. Following posts to the server
 * and updates the label, and a returned red-packet result is forwarded as a chat message to the id
 * read from getPassword.
 */
package com.sun.tuituizu.jieban;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.DemoHelper;
import com.easemob.chatuidemo.ui.ChatActivity;
import com.loopj.android.http.RequestParams;
import com.sun.tuituizu.R;
import com.sun.tuituizu.adapter.HomePageViewAdapter;
import com.sun.tuituizu.dongtai.MyDongtaiListActivity;
import com.sun.tuituizu.invite.SayHelloHelper;
import com.sun.tuituizu.model.HuanxinInfo;
import com.sun.tuituizu.model.UserInfo;
import com.sun.tuituizu.model.XiehouInfo;
import com.sun.tuituizu.redbag.RedBagSendActivity;
import com.sun.tuituizu.redbag.SendGiftActivity;
import com.valnevex.lib.baseworld.activity.BaseActivity;
import com.valnevex.lib.baseworld.utils.HttpUtils;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JiebanXiehouDetailActivity extends BaseActivity implements View.OnClickListener {
	private ViewPager view_pager;
	private XiehouInfo _detail;
	/**
	 * Thumbnail view ids filled in order by showDetail; the array's length of three caps how many
	 * jieban pictures are shown.
	 */
	private int[] xiehouPics = new int[]{R.id.img_xiehou1, R.id.img_xiehou2, R.id.img_xiehou3};
	/**
	 * Pages handed to the pager adapter; showImages only appends, so a second call would add pages
	 * after the existing ones.
	 */
	private ArrayList<ImageView> imageSource = new ArrayList<ImageView>();
	/**
	 * Built once in onCreate and reused by each successful follow whose response marks attention
	 * as 1.
	 */
	private JiebanCongratulationActivity congratulationActivity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jieban_xiehou_detail_activity);
		((Button) findViewById(R.id.app_back)).setOnClickListener(this);
		
		findViewById(R.id.layout_dongtai_detail).setOnClickListener(this);
		findViewById(R.id.layout_say_hello).setOnClickListener(this);
		findViewById(R.id.layout_focus).setOnClickListener(this);
		findViewById(R.id.layout_send_gift).setOnClickListener(this);
		findViewById(R.id.layout_send_redbag).setOnClickListener(this);
		findViewById(R.id.layout_send_msg).setOnClickListener(this);
		
		// getSerializableExtra returns null when no "info" extra was put; the fields then keep
		// their layout defaults and every action except back does nothing.
		_detail = (XiehouInfo)getIntent().getSerializableExtra("info");
		if (_detail != null) {
			showDetail();
		}
		
		
		RelativeLayout layout_space = (RelativeLayout) findViewById(R.id.layout_space);
		// Sizes the spacer to the status bar height reported by BaseActivity's getStatusBarHeight,
		// pushing the content below it down by exactly that amount.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight(this));
		layout_space.setLayoutParams(lp);
		
		congratulationActivity = new JiebanCongratulationActivity(this, this, R.style.transparent_dialog, true);
	}
	
	/**
	 * Assumes getAccount() is non-null, since address, age, constellation, place and sex are all
	 * read through it.
	 */
	private void showDetail() {
		((TextView) findViewById(R.id.tv_name)).setText(_detail.getNickname());
		((TextView) findViewById(R.id.tv_address)).setText(_detail.getAccount().getAddress());
		((TextView) findViewById(R.id.tv_age)).setText(String.valueOf(_detail.getAccount().getAge()));
		((TextView) findViewById(R.id.tv_high)).setText(String.valueOf(_detail.getHigh()) + "cm");
		((TextView) findViewById(R.id.tv_weight)).setText(String.valueOf(_detail.getWeight()) + "kg");
		((TextView) findViewById(R.id.tv_expectdegree)).setText(_detail.getDegree());
		
		((TextView) findViewById(R.id.tv_income)).setText(_detail.getIncome());
		((TextView) findViewById(R.id.tv_livetype)).setText(_detail.getLivetype());
		((TextView) findViewById(R.id.tv_maritalstatus)).setText(_detail.getMaritalstatus());
		((TextView) findViewById(R.id.tv_livetype)).setText(_detail.getLivetype());
		((TextView) findViewById(R.id.tv_triptype)).setText(_detail.getTriptype());
		((TextView) findViewById(R.id.tv_interest)).setText(_detail.getInterest());
		((TextView) findViewById(R.id.tv_professional)).setText(_detail.getProfessional());
		((TextView) findViewById(R.id.tv_constellation)).setText(_detail.getAccount().getConstellation());
		((TextView) findViewById(R.id.tv_location)).setText("我在 " + _detail.getAccount().getPlace());
		
		// Only an exact "女" picks the female icon; null or any other value falls back to the male
		// icon.
		if (_detail.getAccount().getSex() != null && _detail.getAccount().getSex().equals("女")) {
			((ImageView) findViewById(R.id.iv_sex)).setImageResource(R.drawable.icon_female);
		} else {
			((ImageView) findViewById(R.id.iv_sex)).setImageResource(R.drawable.icon_male);
		}
		
		// Attend 1 means already followed; otherwise the label keeps its layout text until focus
		// succeeds.
		if (_detail.getAttend() == 1) {
			((TextView) findViewById(R.id.tv_focused)).setText("已关注");
			((TextView) findViewById(R.id.tv_focused)).setTextColor(ContextCompat.getColor(this, R.color.textColor));
		}
		
		// 更新缩略图
		HashMap<String, String> images = new HashMap<String, String>();
		// The picture URL is the map key and the value is unused, so the pager gets one page;
		// showImages skips a null key.
		images.put(_detail.getPersonPic(), "");
		
		// showDetail runs on the UI thread from onCreate, so runOnUiThread executes this Runnable
		// immediately in place.
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				showImages(images);
			}
		});
				
		
		// n counts filled thumbnails; with more than three entries, the map's key order decides
		// which ones appear.
		int n = 0;
		for (String key : _detail.getJiebanList().keySet()) {
			if (n >= 3)
				break;
			
			ImageView pic = (ImageView) findViewById(xiehouPics[n]);
			pic.setVisibility(ImageView.VISIBLE);
			// Each value's toString() is used as the image URL.
			Glide.with(this).load(_detail.getJiebanList().get(key).toString()).centerCrop().crossFade().into(pic);
			n ++;
		}
		
		// Example: two entries make slots 0 and 1 visible and hide slot 2; with no entries nothing
		// changes, so the slots keep their layout visibility.
		if (n > 0) {
			for (int i = n; i < 3; i ++) {
				((ImageView) findViewById(xiehouPics[i])).setVisibility(ImageView.INVISIBLE);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch(v.getId()) {
		case R.id.app_back:
			onBackPressed();
			break;
		case R.id.layout_say_hello:
			if (_detail != null) {
				if (DemoHelper.getInstance().isLoggedIn()) {
					// getPassword supplies the chat id here; a cached contact is reused, otherwise
					// a temporary one is built from the profile and not stored.
					HuanxinInfo info = DemoHelper.getInstance().getUserByHX(_detail.getPassword());
					
					if (info == null) {
						info = new HuanxinInfo();
						info.setNickname(_detail.getNickname());
						info.setPicture(_detail.getPersonPic());
						info.setUser_id(_detail.getId());
						info.setHx_id(_detail.getPassword());
					}
					
					SayHelloHelper say = new SayHelloHelper();
					say.sayHello(this, info);
				} else {
					Toast.makeText(this, "未登录聊天服务器", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.layout_focus:
			focus();
			break;
		case R.id.layout_send_gift:
			if (_detail != null) {
				SendGiftActivity dialog = new SendGiftActivity(this, this, R.style.dialog, _detail.getAccount());
				dialog.show();
			}
			break;
		case R.id.layout_send_redbag:
			if (_detail != null) {
				intent = new Intent(this, RedBagSendActivity.class);
				// Started with request code 0; onActivityResult handles any RESULT_OK without
				// checking the code.
				intent.putExtra("recieveId", _detail.getAccountId());
				intent.putExtra("type", "info");
				intent.putExtra("personPic", _detail.getPersonPic());
				startActivityForResult(intent, 0);
			}
			break;
		case R.id.layout_send_msg:
			if (_detail != null) {
				if (DemoHelper.getInstance().isLoggedIn()) {
					HuanxinInfo info = DemoHelper.getInstance().getUserByHX(_detail.getPassword());
					
					if (info == null) {
						info = new HuanxinInfo();
						info.setNickname(_detail.getNickname());
						info.setPicture(_detail.getPersonPic());
						info.setUser_id(_detail.getAccountId());
						info.setHx_id(_detail.getPassword());
						
						// Unlike say-hello, the built contact is registered with DemoHelper under
						// the chat id, so later lookups return it instead of building a new one.
						DemoHelper.getInstance().addUser(_detail.getPassword(), info);
					}
					
					intent = new Intent(this, ChatActivity.class);
					intent.putExtra("recieveId", _detail.getAccountId());
					intent.putExtra("userId", _detail.getPassword());
					startActivity(intent);
				} else {
					Toast.makeText(this, "未登录聊天服务器", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.layout_dongtai_detail:
			if (_detail != null) {
				intent = new Intent(this, MyDongtaiListActivity.class);
				intent.putExtra("aid", _detail.getAccountId());
				intent.putExtra("type", "dongtai");
				startActivity(intent);
			}
			break;
		}
	}
	
	@Override
	public void __show() {
		
	}
	
	// 显示图片列表
	public void showImages(HashMap<String, String> images)
	{
		// 显示图片
		ImageView imageView;
		String imgUrl;
		int len = images.size();

		// Only keys are read; each non-null key becomes one ImageView page.
		Iterator<Map.Entry<String, String>> it = images.entrySet().iterator();

		while (it.hasNext()) {
			Map.Entry<String, String> me = it.next();
			imgUrl = me.getKey();

			if (imgUrl != null) {
				// 加载图片
				imageView = new ImageView(this);
				imageSource.add(imageView);

				// Every page shares the same id and uses this activity as its click listener.
				imageView.setId(R.id.vp);
				imageView.setOnClickListener(this);
				
				Glide.with(this).load(imgUrl).centerCrop().crossFade().into(imageView);
			}
		}

		// Runs even when no page was added, so the pager is still bound to an adapter.
		showViewPage();
	}

	private void showViewPage()
	{
		view_pager = (ViewPager) findViewById(R.id.vp_photos);
		view_pager.setOnClickListener(this);
		
		// A fresh adapter is built from imageSource each time; it must be set before the indicator
		// is bound, since CirclePageIndicator reads the pager's adapter.
		HomePageViewAdapter adapter = new HomePageViewAdapter();
		adapter.setImageList(imageSource);
		view_pager.setAdapter(adapter);

		// 页面指示器
		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(view_pager);
		view_pager.setCurrentItem(0);
	}
	
	private void focus() {
		if (_detail != null) {
			RequestParams rp = new RequestParams();
			rp.put("ownerId", UserInfo.user_id);
			rp.put("friendId", _detail.getAccountId());
			
			// Disabled until the request ends on success or failure, so repeated taps cannot send
			// parallel follow requests.
			findViewById(R.id.layout_focus).setEnabled(false);
			
			new HttpUtils().post(this, "mobile/account/attention/add", rp, new HttpUtils.HttpCompletionHandler() {
				@Override
				public void onStart() {
					
				}

				@Override
				public void onSuccess(String result) {
					try {
						JSONObject ret = new JSONObject(result);
						// getInt throws JSONException when errcode is missing; the catch then
						// skips the toast, but the button is still re-enabled below.
						int errcode = ret.getInt("errcode");

						if (errcode == 0) {
							((TextView) findViewById(R.id.tv_focused)).setText("已关注");
							((TextView) findViewById(R.id.tv_focused)).setTextColor(ContextCompat.getColor(JiebanXiehouDetailActivity.this, R.color.textColor));
							_detail.setAttend(1);
							// fircount is a shared static counter, raised once per successful
							// follow.
							UserInfo.fircount ++;
							
							JSONObject datajson = ret.getJSONObject("data");
							// optInt defaults to 0, so a missing attention field skips the dialog;
							// getJSONObject throws when data is absent, skipping the toast too.
							if (datajson.optInt("attention", 0) == 1) {
								congratulationActivity.setAccount(_detail.getAccount()).show();
							}
						}
						
						// The server's errmsg is shown whether or not errcode is 0.
						String errmsg = ret.getString("errmsg");
						Toast.makeText(JiebanXiehouDetailActivity.this, errmsg, Toast.LENGTH_SHORT).show();
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					findViewById(R.id.layout_focus).setEnabled(true);
				}

				@Override
				public void onFailure(Throwable error) {
					// No message is shown on network failure; the button is only re-enabled.
					error.printStackTrace();
					findViewById(R.id.layout_focus).setEnabled(true);
				}
			});
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A RESULT_OK from the red-packet screen carries "words" and "redbagId" extras, which
		// become a text chat message flagged is_red_bag and addressed to the profile's chat id.
		if (resultCode == Activity.RESULT_OK) {
			if (DemoHelper.getInstance().isLoggedIn()) {
				EMMessage message = EMMessage.createTxtSendMessage(data.getStringExtra("words"), _detail.getPassword());
				message.setAttribute("redbagId", data.getStringExtra("redbagId"));
				message.setAttribute("is_red_bag", true);
				
				// All callbacks are empty, so the send outcome is ignored.
				EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
					@Override
					public void onSuccess() {
						
					}
					
					@Override
					public void onProgress(int progress, String status) {

					}
					
					@Override
					public void onError(int code, String message) {

					}
				});
			}
		}
	}
	
	private List<String> dataList;
	private GridView gridView;
	/**
	 * Builds one grid entry for each item in getPersens(), then sizes the grid to its rows.
	 */
	private void showPersens() {
		dataList = new ArrayList<>();
		for(int i=0;i<_detail.getPersens().size();i++){
			Map<String, String> map = new HashMap<>();
			dataList.add("http://images.example/image/20180808/230120/b1062d");
		}

		gridView = (GridView)findViewById(R.id.gridview);

		JiebanDetailGiftGridViewAdapter gridViewAdapter = new JiebanDetailGiftGridViewAdapter(this, dataList);

		gridView.setAdapter(gridViewAdapter);

		// Called after setAdapter because setGridViewHeight reads the adapter back from the grid.
		setGridViewHeight(gridView);
		gridViewAdapter.notifyDataSetChanged();
	}


	/**
	 * Sums the first item's height of each row, assuming five columns; example: 12 items give rows
	 * starting at 0, 5 and 10, so three heights are added. Without an adapter the layout is left
	 * unchanged.
	 */
	public void setGridViewHeight(GridView gridview) {
		ListAdapter listAdapter = gridview.getAdapter();
		if (listAdapter == null) {
			return;
		}

		// 按每行第一项累加高度
		int totalHeight = 0;
		int numColumns = 5;
		for (int i = 0; i < listAdapter.getCount(); i += numColumns) {
			View listItem = listAdapter.getView(i, null, gridview);
			// measure(0, 0) passes UNSPECIFIED specs, so each item reports its natural height.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = gridview.getLayoutParams();

		params.height = totalHeight;

		gridview.setLayoutParams(params);
	}
}
