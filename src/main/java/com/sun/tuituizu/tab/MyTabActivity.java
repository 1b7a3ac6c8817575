/*
 * The "My" tab screen: it builds a one-page list of rows, lays out a header that depends on login
 * state, and sends row clicks to this class's own methods by reflection. Each row is a map of
 * string keys; tapping a row takes its visible label, looks up a method name in a label-to-name
 * table, and invokes that public no-argument method, which usually opens an activity, often only
 * after UserInfo.check passes. onResume always rebuilds the list data before the layout, because
 * the layout reads the first page. An unread-message callback is registered while the screen is
 * visible, cleared in onStop, and redraws the screen through onGet.
 */
package com.sun.tuituizu.tab;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chatuidemo.ui.EMMainActivity;
import com.loopj.android.http.RequestParams;
import com.sun.tuituizu.R;
import com.sun.tuituizu.activity.BindActivity;
import com.sun.tuituizu.activity.MonthSignedActivity;
import com.sun.tuituizu.activity.SetupActivity;
import com.sun.tuituizu.adapter.MyTabAdapter;
import com.sun.tuituizu.dongtai.GiftsListActivity;
import com.sun.tuituizu.dongtai.MyDongtaiListActivity;
import com.sun.tuituizu.exchange.ExchangeListActivity;
import com.sun.tuituizu.guide.GuideActivity;
import com.sun.tuituizu.guide.GuideRegisterActivity;
import com.sun.tuituizu.guide.GuideRegisterResultActivity;
import com.sun.tuituizu.integral.IntegralDetailActivity;
import com.sun.tuituizu.invite.InviteListActivity;
import com.sun.tuituizu.invite.ShareByFaceActivity;
import com.sun.tuituizu.jieban.JiebanListActivity;
import com.sun.tuituizu.model.UserInfo;
import com.sun.tuituizu.redbag.MyRedBagActivity;
import com.sun.tuituizu.task.MakeTaskListActivity;
import com.sun.tuituizu.task.NoSHTaskListActivity;
import com.sun.tuituizu.task.OKSHTaskListActivity;
import com.sun.tuituizu.ticket.TicketListActivity;
import com.sun.tuituizu.tuituizuren.FocusListActivity;
import com.sun.tuituizu.tuituizuren.MyInfoActivity;
import com.sun.tuituizu.updateapk.DownLoadApk;
import com.sun.tuituizu.zhuti.MyZhutiListActivity;
import com.valnevex.lib.baseworld.BaseApplication;
import com.valnevex.lib.baseworld.activity.PreferenceActivity;
import com.valnevex.lib.baseworld.activity.SettingAboutActivity;
import com.valnevex.lib.baseworld.main.IHasUnreadMessageCallback;
import com.valnevex.lib.baseworld.utils.HttpUtils;
import com.valnevex.lib.baseworld.widget.CircleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyTabActivity extends PreferenceActivity implements AdapterView.OnItemClickListener, IHasUnreadMessageCallback, View.OnClickListener {

	private MyTabAdapter giftAdapter;
	/**
	 * 当前版本号
	 */
	private String versionName;

	/**
	 * 版本头文件
	 */
	private PackageInfo pInfo;

	/**
	 * 新版本升级信息
	 */
	private String updateInfo;

	private InputStreamReader isr;

	private FileInputStream fis;

	/**
	 * Parallel to mSettingItemMethods: entry i of each array forms one label-to-method pair. Both
	 * arrays hold 24 entries, and the copy loop in setLayout relies on the methods array being at
	 * least as long as this one.
	 */
	private String[] mSettingItems = { "昵称", "我的积分", "我的消息", "邀请好友", "推荐人", "签到记录", "兑票记录", "", "做过的任务", "", "我绑定的帐号", "输入邀请码", "退出登录", "", "当前版本号", "我的动态", "我发布的结伴消息", "邀请好友", "我的礼物", "我的活动", "关于", "设置", "票务代理","我的红包" };
	private String[] mSettingItemMethods = { "nickname", "integral_list", "my_message", "invite_list", "input_invite_key", "month_signed", "exchange_list", "", "make_task_list", "", "bind", "input_invite_key", "log_out", "", "check_new_version", "my_dongtai", "my_jieban", "my_share", "my_gifts", "my_zhuti", "about", "setup", "guide_register" ,"my_redbag"};
	/**
	 * Label to method name, filled from the two arrays. Duplicate labels keep the later pair, so
	 * "邀请好友" maps to my_share rather than invite_list.
	 */
	private HashMap<String, String> mSettingItemMethodMap = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads the version name once; check_new_version compares against it later.
		getPackageInfo();
		// Registered here and again in onResume, because onStop clears it.
		BaseApplication.getInstance().setGetNewMessageCallback(this);

	}

	/**
	 * If the package lookup fails, pInfo and versionName stay null.
	 */
	private void getPackageInfo() {
		try {
			PackageManager pManager = getPackageManager();

			pInfo = pManager.getPackageInfo(getPackageName(), 0);
			versionName = pInfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setLayout() {
		setContentView(R.layout.my_tab_activity);
		cornerContainer = (LinearLayout) findViewById(R.id.header);

		findViewById(R.id.layout_dongtai).setOnClickListener(this);
		findViewById(R.id.layout_focus).setOnClickListener(this);
		findViewById(R.id.layout_fans).setOnClickListener(this);

		findViewById(R.id.layout_info).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				nickname();
			}
		});

		// Refilled on every setLayout call; re-putting the same pairs leaves the map unchanged.
		for (int i = 0; i < mSettingItems.length; i++) {
			mSettingItemMethodMap.put(mSettingItems[i], mSettingItemMethods[i]);
		}
		
		// Only the first page of listDatas is shown here.
		if (listDatas.size() > 0) {
			ListView listView = (ListView) findViewById(R.id.lv_my_tab1);
			listView.setAdapter(new MyTabAdapter(listDatas.get(0), getApplicationContext()));
			// The list height is set by hand to fit every row, so the list itself never needs to
			// scroll. For example, setListDatas adds 6 rows, giving 6 × setting_item_height plus
			// one tab_item_space.
			int height = listDatas.get(0).size() * (int) getResources().getDimension(R.dimen.setting_item_height);
			listView.getLayoutParams().height = (int) getResources().getDimension(R.dimen.tab_item_space) + height;
			listView.setVerticalScrollBarEnabled(false);
			listView.setOnItemClickListener(this);

		}
		ScrollView sv = (ScrollView) findViewById(R.id.scrollView1);
		sv.setVerticalScrollBarEnabled(false);
		// A non-empty user id selects the profile header; otherwise the login prompt is shown.
		if (!UserInfo.user_id.equals("")) {
			findViewById(R.id.layout_info).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_login).setVisibility(View.GONE);
			((TextView) findViewById(R.id.tv_name)).setText(UserInfo.nickname);

			// A signature stored as the literal text "null" is shown blank.
			if (UserInfo.qianming.equals("null")) {
				((TextView) findViewById(R.id.tv_xuanyan)).setText("");
			} else {
				// Newlines are stripped, and anything longer than 18 characters is cut. For
				// example, a 25-character signature shows its first 18 characters followed by
				// "...".
				String qianming = UserInfo.qianming.replace("\n", "");
				if (qianming.length() > 18) {
					qianming = qianming.substring(0, 18) + "...";
				}
				((TextView) findViewById(R.id.tv_xuanyan)).setText(qianming);
			}

			TextView tvBindStatus = (TextView) findViewById(R.id.tv_bindStatus);
			// Starts as unbound and becomes bound if either the Wechat or the QQ check below
			// succeeds.
			tvBindStatus.setText("未绑定");
			if (UserInfo.isBind("Wechat")) {
				((ImageView) findViewById(R.id.img_weixin)).setImageResource(R.drawable.my_bind_weixin_open);
				tvBindStatus.setText("已绑定");
			} else {
				((ImageView) findViewById(R.id.img_weixin)).setImageResource(R.drawable.my_bind_weixin_normal);
			}
			if (UserInfo.isBind("QQ")) {
				((ImageView) findViewById(R.id.img_qq)).setImageResource(R.drawable.my_bind_qq_open);
				tvBindStatus.setText("已绑定");
			} else {
				((ImageView) findViewById(R.id.img_qq)).setImageResource(R.drawable.my_bind_qq_normal);
			}

			findViewById(R.id.layout_bind).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					bind();
				}
			});

			// The avatar URL is applied only when it is non-empty, so the layout's default image
			// otherwise stays.
			if (UserInfo.personPic != null && !UserInfo.personPic.equals("")) {
				((CircleImageView) findViewById(R.id.img_head)).setUrl(UserInfo.personPic);
			}

			((TextView) findViewById(R.id.tv_psmcount)).setText(String.valueOf(UserInfo.psmcount));
			((TextView) findViewById(R.id.tv_fircount)).setText(String.valueOf(UserInfo.fircount));
			((TextView) findViewById(R.id.tv_owncount)).setText(String.valueOf(UserInfo.owncount));

		} else {
			findViewById(R.id.layout_info).setVisibility(View.GONE);
			findViewById(R.id.layout_login).setVisibility(View.VISIBLE);
			// The login button just runs UserInfo.check with this activity.
			findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					UserInfo.check(MyTabActivity.this);

				}
			});

		}

		findViewById(R.id.btn_setup).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setup();
			}
		});

	}

	@Override
	public void setListDatas() {
		// Clearing first keeps repeated calls from onResume and onGet from piling up duplicate
		// pages.
		listDatas.clear();
		HashMap<String, String> map = new HashMap<String, String>();
		
		/**
		 * ***************************第一页****************************
		 */

		List<Map<String, String>> listData = new ArrayList<Map<String, String>>();
		
		// Each row map uses the keys "text" and "value", and optionally "textColor", "textSize"
		// and "resId". The drawable id is stored as its decimal string.
		map = new HashMap<String, String>();
		map.put("text", "我的积分");
		if (UserInfo.isLogin()) {
			// For example, a jifen of 120 yields "120积分". A logged-out user always sees zero.
			map.put("value", String.format("%d积分", UserInfo.jifen));
		} else {
			map.put("value", "0积分");
		}
		map.put("textColor", "#D0011B");
		map.put("textSize", "15");
		map.put("resId", String.valueOf(R.drawable.my_suns));
		listData.add(map);

		map = new HashMap<String, String>();
		map.put("text", "我的消息");
		map.put("value", "");
		listData.add(map);

		map = new HashMap<String, String>();
		map.put("text", "我的动态");
		map.put("value", "");
		map.put("resId", String.valueOf(R.drawable.my_dongtai));
		listData.add(map);
		
		map = new HashMap<String, String>();
		map.put("text", "兑票记录");
		map.put("value", "");
		map.put("resId", String.valueOf(R.drawable.my_ticket_list));
		listData.add(map);

		map = new HashMap<String, String>();
		map.put("text", "邀请好友");
		map.put("value", "");
		map.put("resId", String.valueOf(R.drawable.my_share));
		listData.add(map);

		map = new HashMap<String, String>();
		map.put("text", "票务代理");
		map.put("value", "门票代理，可享低价优惠");
		map.put("resId", String.valueOf(R.drawable.my_guide));
		map.put("textColor", "#C84737");
		map.put("textSize", "12");
		listData.add(map);

		// Adds the single page; setLayout reads it as listDatas.get(0).
		listDatas.add(listData);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Data must be rebuilt before setLayout, which sizes and fills the list from it.
		setListDatas();
		setLayout();
		BaseApplication.getInstance().setGetNewMessageCallback(this);
		// Fires a network request whose reply patches list rows later.
		getGiftAmount();
	}

	/**
	 * Posts only for logged-in users. The count arrives asynchronously, after the list has been
	 * built.
	 */
	private void getGiftAmount() {
		if (UserInfo.isLogin()) {
			RequestParams rp = new RequestParams();
			HttpUtils http = new HttpUtils();
			http.post(MyTabActivity.this, "account/gift/count/" + UserInfo.user_id, rp, new HttpUtils.HttpCompletionHandler() {
				@Override
				public void onStart() {
				}

				@Override
				public void onSuccess(String result) {
					try {
						JSONObject ret = new JSONObject(result);
						int errcode = ret.getInt("errcode");
						if (errcode == 0) {
							// Searches every page for a row labelled "我的礼物" and writes the
							// returned data integer into its value. The break leaves only the
							// inner row loop.
							for (int i = 0; i < listDatas.size(); i++) {
								List<Map<String, String>> list = listDatas.get(i);
								for (int j = 0; j < list.size(); j++) {
									Map<String, String> map = list.get(j);
									if (map.get("text").equals("我的礼物")) {
										map.put("value", String.valueOf(ret.getInt("data")));

										// The refresh happens only when giftAdapter has been set.
										if (giftAdapter != null) {
											giftAdapter.notifyDataSetChanged();
										}

										break;
									}

								}
							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable error) {
					error.printStackTrace();
				}
			});

		}

	}

	@Override
	public void __show() {
	}

	public void nickname() {
		// Opens the profile only when UserInfo.check returns true, using request code 2.
		if (UserInfo.check(this)) { // 判断是否登录
			Intent intent = new Intent(this, MyInfoActivity.class);
			intent.putExtra("user_id", UserInfo.user_id);
			startActivityForResult(intent, 2);
		}
	}

	public void integral_list() {
		Intent intent = new Intent(this, IntegralDetailActivity.class);
		startActivity(intent);
	}

	public void my_message() {
		// 环信接口
		startActivity(new Intent(this, EMMainActivity.class));

		// The tip flag is set right after the chat screen is launched.
		BaseApplication.getInstance().setTips(3, true);
	}

	public void my_dongtai() {
		if (UserInfo.check(this)) {
			startActivity(new Intent(this, MyDongtaiListActivity.class));
		}
	}

	public void month_signed() {
		Intent intent = new Intent(this, MonthSignedActivity.class);
		startActivity(intent);
	}

	public void exchange_list() {
		if (UserInfo.check(this)) {
			Intent intent = new Intent(this, ExchangeListActivity.class);
			startActivity(intent);
		}
	}

	public void make_task_list() {
		Intent intent = new Intent(this, MakeTaskListActivity.class);
		startActivity(intent);
	}

	public void ok_task_list() {
		Intent intent = new Intent(this, OKSHTaskListActivity.class);
		startActivity(intent);
	}

	public void no_task_list() {
		Intent intent = new Intent(this, NoSHTaskListActivity.class);
		startActivity(intent);
	}

	public void bind() {
		Intent intent = new Intent(this, BindActivity.class);
		startActivity(intent);
	}

	public void my_jieban() {
		Intent intent = new Intent(this, JiebanListActivity.class);
		// The list screen is opened with type 1.
		intent.putExtra("type", 1);
		startActivity(intent);
	}

	public void change_bg() {
		Toast.makeText(getApplicationContext(), "功能暂缺,敬请期待！", Toast.LENGTH_SHORT).show();
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
	}

	/**
	 * Reads a cached update file as UTF-8 in 1024-character chunks. The text must hold at least
	 * four '#'-separated fields: code, name, URL and content.
	 */
	public void check_new_version() {
		try {
			File file = new File(getCacheDir(), "upadteinfo.txt");
			char[] buffer = new char[1024];
			// The stream and reader are kept in fields so the finally block can close whichever
			// ones were opened.
			fis = new FileInputStream(file);
			isr = new InputStreamReader(fis, "UTF-8");
			int len;
			StringBuilder sb = new StringBuilder();
			while ((len = isr.read(buffer)) != -1) {
				sb.append(buffer, 0, len);

			}
			updateInfo = sb.toString();

			String[] array = updateInfo.split("#");
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("VCODE", array[0]);
			map.put("VNAME", array[1]);
			map.put("VURL", array[2]);
			map.put("VCONTENT", array[3]);

			// map.put returns the previous VNAME, which is array[1], so the file's version name is
			// compared with the installed one. Any difference, including a null versionName, opens
			// the download screen.
			if (!map.put("VNAME", array[1]).equals(versionName)) {

				Intent intent = new Intent(this, DownLoadApk.class);
				startActivity(intent);

			} else {
				Toast.makeText(this, "当前已是最新版本", Toast.LENGTH_SHORT).show();

			}
		} catch (FileNotFoundException e) {

			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The reader is closed first, then the underlying stream. Either one stays null if the
			// file could not be opened.
			if (isr != null) {
				try {
					isr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	public void about() {
		Intent intent = new Intent(this, SettingAboutActivity.class);
		startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 按条目文字查找对应的方法名并通过反射调用
		TextView textView = (TextView) view.findViewById(R.id.my_list_item_text);
		// The row's displayed text is the lookup key. For example, tapping "我的积分" finds
		// "integral_list" and calls integral_list() by reflection.
		String key = textView.getText().toString();
		Class clazz = this.getClass();
		Method method = null;

		try {
			// getMethod finds only public methods with no parameters, so renaming any target
			// method silently breaks its row. A missing method, an unknown label or an exception
			// thrown inside the call is caught below and only printed.
			method = clazz.getMethod(mSettingItemMethodMap.get(key));
			method.invoke(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void my_share() {
		startActivity(new Intent(this, ShareByFaceActivity.class));
	}

	public void invite_list() {
		startActivity(new Intent(this, InviteListActivity.class));
	}

	public void my_gifts() {
		if (UserInfo.check(this)) {
			startActivity(new Intent(this, GiftsListActivity.class));
		}
	}

	public void my_zhuti() {
		startActivity(new Intent(this, MyZhutiListActivity.class));
	}
	
	public void my_redbag() {
		if (UserInfo.check(this)) {
		startActivity(new Intent(this, MyRedBagActivity.class));
		 }
	}

	public void setup() {
		if (UserInfo.check(this)) {
			startActivity(new Intent(this, SetupActivity.class));
		}

	}

	public void guide_register() {
		// The guide status is fetched fresh before the right screen is chosen.
		if (UserInfo.check(this)) {
			getGuideInfo();
		}
	}

	private void getGuideInfo() {

		final RequestParams rp = new RequestParams();
		final HttpUtils http = new HttpUtils();
		// The user id is sent in the query string; the request parameters stay empty.
		http.post(MyTabActivity.this, "mobile/account/getGuide?id=" + UserInfo.user_id, rp, new HttpUtils.HttpCompletionHandler() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject ret = new JSONObject(result);
					int errcode = ret.getInt("errcode");
					if (errcode == 0) {
						// A success reply sets the status from data.mark, which defaults to 0 when
						// absent.
						UserInfo.isguide = ret.getJSONObject("data").optInt("mark", 0);
						showGuideView();
					} else if (errcode == 10001) {// 10001 还未领队
						UserInfo.isguide = 0;
						showGuideView();
					} else {
						// Any other error code only shows the server's errmsg.
						String errmsg = ret.getString("errmsg");
						Toast.makeText(MyTabActivity.this, errmsg, Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(Throwable error) {
				error.printStackTrace();
			}
		});

	}

	/**
	 * 根据领队状态打开对应页面
	 */
	private void showGuideView() {
		// Status 0 opens registration, 1 the registration result, 2 the guide page and 3 the
		// ticket list. Any other value opens nothing.
		switch (UserInfo.isguide) {
		case 0:

			startActivity(new Intent(MyTabActivity.this, GuideRegisterActivity.class));

			break;
		case 1:
			startActivity(new Intent(MyTabActivity.this, GuideRegisterResultActivity.class));
			break;
		case 2:
			startActivity(new Intent(MyTabActivity.this, GuideActivity.class));
			break;
		case 3:
			startActivity(new Intent(MyTabActivity.this, TicketListActivity.class));
			break;
		}
	}

	private String getImei() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A null device id is turned into an empty string, so callers never receive null.
		String imei = tm.getDeviceId();
		if (imei == null) {
			imei = "";
		}
		return imei;
	}

	@Override
	protected void onStop() {

		super.onStop();
		// Clearing the callback stops onGet from redrawing this screen while it is not visible.
		BaseApplication.getInstance().setGetNewMessageCallback(null);

	}

	@Override
	public void onGet() {
		setListDatas();
		setLayout();
	}

	@Override
	public void onClick(View v) {
		// Both the focus and fans counters open FocusListActivity, with type 1 for focus and type
		// 2 for fans.
		switch (v.getId()) {
		case R.id.layout_focus:
			Intent intent = new Intent(this, FocusListActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		case R.id.layout_dongtai:
			my_dongtai();
			break;
		case R.id.layout_fans:
			Intent intent2 = new Intent(this, FocusListActivity.class);
			intent2.putExtra("type", 2);
			startActivity(intent2);
			break;
		}

	}

}
