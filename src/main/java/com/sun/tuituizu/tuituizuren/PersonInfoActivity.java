/*
 * Shows another user's profile: it fetches the account from the server, fills the page, and offers
 * social actions on that user. The scroll view stays hidden until the profile request succeeds.
 * getPersonInfo then builds _account, and showDetail and showPhotos render it. Most click handlers
 * and the red-bag result handler read _account, so they rely on that load having finished. Five
 * collapsible sections share one pattern: each has a Boolean flag and a setter that shows or hides
 * every row of the section except its header.
 */
package com.sun.tuituizu.tuituizuren;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.DemoHelper;
import com.easemob.chatuidemo.ui.ChatActivity;
import com.loopj.android.http.RequestParams;
import com.sun.tuituizu.R;
import com.sun.tuituizu.activity.ImageViewActivity;
import com.sun.tuituizu.dongtai.MyDongtaiListActivity;
import com.sun.tuituizu.invite.SayHelloHelper;
import com.sun.tuituizu.jieban.JiebanCongratulationActivity;
import com.sun.tuituizu.model.AccountInfo;
import com.sun.tuituizu.model.HuanxinInfo;
import com.sun.tuituizu.model.PhotoInfo;
import com.sun.tuituizu.model.ReportUtils;
import com.sun.tuituizu.model.UserInfo;
import com.sun.tuituizu.redbag.RedBagSendActivity;
import com.sun.tuituizu.redbag.SendGiftActivity;
import com.sun.tuituizu.zurenquan.FocusMessageProxy;
import com.valnevex.lib.baseworld.activity.BaseActivity;
import com.valnevex.lib.baseworld.utils.HttpUtils;
import com.valnevex.lib.baseworld.widget.CircleImageView;
import com.valnevex.lib.baseworld.widget.ExScrollView;
import com.valnevex.widget.image.SmartImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every tappable view on the page, so one onClick switch handles
 * all actions.
 */
public class PersonInfoActivity extends BaseActivity implements OnClickListener {
	/**
	 * Holds the profile being shown. It is built from the "data" object of the userinfo response
	 * and read by the display methods and the action handlers.
	 */
	private AccountInfo _account;
	private ExScrollView sv;
	/**
	 * Expanded state of each collapsible section. All start expanded, and each is changed only
	 * through its matching setter.
	 */
	private Boolean _basicInfoVisible = true;
	private Boolean _detailInfoVisible = true;
	private Boolean _friendInfoVisible = true;
	private Boolean _contactInfoVisible = true;
	private Boolean _nxdbInfoVisible = true;
	int[] location = new int[2];
	int[] location2 = new int[2];
	/**
	 * Copied from the "isvalid" intent extra, defaulting to 0. When it is 1, a successful load
	 * also records the view through FocusMessageProxy.
	 */
	private int isvalid;
	/**
	 * Dialog shown after a follow succeeds and the server's data carries attention equal to 1. It
	 * is created once in onCreate and reused for each follow.
	 */
	private JiebanCongratulationActivity congratulationActivity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.person_info_activity);
		initWindows();

		((Button) findViewById(R.id.app_back)).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_list_title)).setText("");
		((ImageView) findViewById(R.id.img_head)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.layout_say_hello)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.layout_focus)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.layout_send_gift)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.layout_send_redbag)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.layout_send_msg)).setOnClickListener(this);
		((ImageView) findViewById(R.id.btn_show_more)).setOnClickListener(this);
		// These two rows are set up without a cast because only their click events are needed.
		findViewById(R.id.layout_dongtai).setOnClickListener(this);
		findViewById(R.id.layout_jieban).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.relativelayout_info)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.relativelayout_detail_info)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.relativelayout_friend_info)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.relativelayout_contact_info)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.relativelayout_nxdb_info)).setOnClickListener(this);

		// Chooses whom to load. A "user_id" extra wins, otherwise a "huanxin" extra is sent as the
		// huanxin parameter, and with neither extra the logged-in user's own id is used.
		String user_id = getIntent().getStringExtra("user_id");
		isvalid = getIntent().getIntExtra("isvalid", 0);
		RequestParams rp = new RequestParams();
		if(null != user_id)
			rp.put("id", user_id);
		else {
			String huanxin_id = getIntent().getStringExtra("huanxin");
			if(null != huanxin_id)
				rp.put("huanxin", huanxin_id);	
			else
				rp.put("id", UserInfo.user_id);
		}
		// The viewer's own id is always sent as loginId, whichever key identifies the profile.
		rp.put("loginId", UserInfo.user_id);
		getPersonInfo(rp);
		// The scroll view stays GONE until getPersonInfo receives a usable profile, so a failed
		// load leaves the page empty.
		sv = (ExScrollView) findViewById(R.id.scrollView1);
		sv.setVerticalScrollBarEnabled(false);
		sv.setVisibility(View.GONE);
		findViewById(R.id.layout_btn_report).setOnClickListener(this);
		// The trailing true and the transparent style are passed straight to the
		// JiebanCongratulationActivity constructor.
		congratulationActivity = new JiebanCongratulationActivity(this, this, R.style.transparent_dialog, true);
		
	}
	
	@Override
	public void __show() {
	}


	/**
	 * Copies every field of _account into the page's text and image views and sets the follow
	 * button state, so _account must be loaded first.
	 */
	private void showDetail() {
		((TextView) findViewById(R.id.tv_list_title)).setText(_account
				.getNickname());
		((TextView) findViewById(R.id.tv_name)).setText(_account.getNickname());
		// An empty sex value is treated the same as the male value and gets the male icon; any
		// other value gets the female icon.
		if (_account.getSex().equals("") || _account.getSex().equals("男"))
			((ImageView) findViewById(R.id.imgSex))
					.setImageResource(R.drawable.person_info_male);
		else
			((ImageView) findViewById(R.id.imgSex))
					.setImageResource(R.drawable.person_info_fmale);
		// Each available part is appended with a leading comma, and the first comma is stripped
		// afterwards. For example, age 25, height 0 and address "A" give ",25岁,A", which becomes
		// "25岁,A". A zero age or height and an empty address are left out.
		String desc = "";
		if (_account.getAge() != 0)
			desc = desc + "," + String.valueOf(_account.getAge()) + "岁";
		if (_account.getHigh() != 0)
			desc = desc + "," + String.valueOf(_account.getHigh()) + "厘米";
		if (!_account.getAddress().equals(""))
			desc = desc + "," + _account.getAddress();
		// Without this strip, the text would start with a comma whenever any part is present.
		if (desc.startsWith(","))
			desc = desc.substring(1);
		((TextView) findViewById(R.id.tv_desc)).setText(desc);

		// The head image is set only for a non-empty URL, so a missing picture keeps the layout's
		// default image.
		if (_account.getPersonPic() != null
				&& !_account.getPersonPic().equals("")) {
			((CircleImageView) findViewById(R.id.img_head)).setUrl(_account
					.getPersonPic());
		}

		((TextView) findViewById(R.id.tv_zhuti)).setText("该用户共收到礼物："
				+ _account.getLiwuQuantity() + "个");

		// info
		((TextView) findViewById(R.id.tv_degree)).setText(_account.getDegree());
		((TextView) findViewById(R.id.tv_birthday)).setText(_account
				.getBirthday());
		((TextView) findViewById(R.id.tv_professional)).setText(_account
				.getProfessional());
		((TextView) findViewById(R.id.tv_livetype)).setText(_account
				.getLivetype());
		((TextView) findViewById(R.id.tv_address)).setText(_account
				.getAddress());
		((TextView) findViewById(R.id.tv_triptype)).setText(_account
				.getTriptype());
		((TextView) findViewById(R.id.tv_maritalstatus)).setText(_account
				.getMaritalstatus());
		((TextView) findViewById(R.id.tv_smoke)).setText(_account.getSmoke());
		((TextView) findViewById(R.id.tv_drink)).setText(_account.getDrink());
		((TextView) findViewById(R.id.tv_income)).setText(String.valueOf(_account
				.getIncome()));	
		((TextView) findViewById(R.id.tv_high)).setText(String.valueOf(_account
				.getHigh()));
		// A weight of 0 shows as blank rather than "0KG".
		if (_account.getWeight()==0)
			((TextView) findViewById(R.id.tv_weight)).setText("");
		else
			((TextView) findViewById(R.id.tv_weight)).setText(String.valueOf(_account
				.getWeight()) + "KG");
		((TextView) findViewById(R.id.tv_interest)).setText(_account
				.getInterest());
		((TextView) findViewById(R.id.tv_constellation)).setText(_account
				.getConstellation());
		((TextView) findViewById(R.id.tv_blood)).setText(_account.getBlood());
		((TextView) findViewById(R.id.tv_somatotype)).setText(_account
				.getSomatotype());
		((TextView) findViewById(R.id.tv_hairstyle)).setText(_account
				.getHairstyle());
		((TextView) findViewById(R.id.tv_attractiveposition)).setText(_account
				.getAttractiveposition());
		((TextView) findViewById(R.id.tv_oppositsextype)).setText(_account
				.getOppositsextype());

		// friend
		((TextView) findViewById(R.id.tv_hopefind)).setText(_account
				.getHopefind());
		((TextView) findViewById(R.id.tv_place)).setText(_account.getPlace());
		((TextView) findViewById(R.id.tv_ages)).setText(_account.getAgesDesc());
		((TextView) findViewById(R.id.tv_incomes)).setText(String
				.valueOf(_account.getIncomes()));
		((TextView) findViewById(R.id.tv_highs)).setText(String.valueOf(_account
				.getHighs()));
		((TextView) findViewById(R.id.tv_expectdegree)).setText(_account
				.getExpectdegree());

		// contact
		((TextView) findViewById(R.id.tv_phone)).setText(_account.getPhone());
		((TextView) findViewById(R.id.tv_QQ)).setText(_account.getQQ());
		((TextView) findViewById(R.id.tv_weixin))
				.setText(_account.getWeixin());

		// nxdb
		((TextView) findViewById(R.id.tv_nxdb)).setText(_account.getNxdb());

		setBasicInfoVisible(_basicInfoVisible);
		setDetailInfoVisible(_detailInfoVisible);
		setFriendInfoVisible(_friendInfoVisible);
		setContactInfoVisible(_contactInfoVisible);
		setNxdbInfoVisible(_nxdbInfoVisible);

		// 宣言
		String xuanyan = _account.getQianming();
		// A signature longer than 50 characters is cut to its first 50 plus "...", and the
		// show-more button is revealed. Tapping that button restores the full text.
		if (xuanyan.length() > 50) {
			xuanyan = xuanyan.substring(0, 50) + "...";
			((ImageView) findViewById(R.id.btn_show_more))
					.setVisibility(View.VISIBLE);
		}
		((TextView) findViewById(R.id.edt_xuanyan)).setText(xuanyan);
		
		//加关注
		if(_account.getAttention() == 1) {
			((TextView) findViewById(R.id.tv_focus)).setText("已关注");
			((ImageView) findViewById(R.id.img_focus)).setImageResource(R.drawable.btn_focused);
		}
		else {
			((TextView) findViewById(R.id.tv_focus)).setText("加关注");
			((ImageView) findViewById(R.id.img_focus)).setImageResource(R.drawable.btn_focus);
		}
	}

	/**
	 * Adds one thumbnail per photo to the horizontal photo strip. If there are no photos, it hides
	 * the whole photo block instead.
	 */
	private void showPhotos() {
		LinearLayout layout_photos = (LinearLayout) findViewById(R.id.layout_photos);
		// With no photos, the parent container is hidden so that an empty strip and its heading do
		// not appear.
		if (_account.getPhotos().size() == 0) {
			((RelativeLayout) findViewById(R.id.layout_photos_parent))
					.setVisibility(View.GONE);
		} else {
			for (int i = 0; i < _account.getPhotos().size(); i++) {
				RelativeLayout layout = (RelativeLayout) LayoutInflater.from(
						this).inflate(R.layout.image_list_item, null);

				PhotoInfo photoInfo = _account.getPhotos().get(i);
				photoInfo.setView(layout);
				SmartImageView iv = (SmartImageView) layout
						.findViewById(R.id.image);
				iv.setImageUrl(photoInfo.getUrl());
				// The photo's position is stored as the view tag, so the shared click logic knows
				// which image to open first.
				iv.setTag(i);

				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				// The margins are in pixels, because LayoutParams.setMargins takes raw pixel
				// values.
				lp.setMargins(8, 8, 8, 8);
				lp.gravity = Gravity.CENTER_VERTICAL;
				layout.setLayoutParams(lp);
				layout_photos.addView(layout);

				iv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// On a click, the list of URLs is rebuilt from _account, and the viewer
						// opens it at the tapped index. For example, tapping the third thumbnail
						// opens a viewer over all the photos, starting at index 2.
						int index = Integer.parseInt(v.getTag().toString());
						ArrayList<String> urls = new ArrayList<String>();
						for (PhotoInfo photoInfo : _account.getPhotos()) {
							urls.add(photoInfo.getUrl());
						}
						ImageViewActivity dialog = new ImageViewActivity(
								PersonInfoActivity.this, PersonInfoActivity.this,
								urls, index);
						dialog.show();
					}
				});

				ImageView iv_delete = (ImageView) layout
						.findViewById(R.id.iv_delete);
				// The delete icon from the shared list-item layout is hidden, since these are
				// another user's photos.
				iv_delete.setVisibility(View.GONE);

			}
		}
	}

	@Override
	public void onClick(View v) {
		// Back always works. Every other action requires a logged-in app user, and without one a
		// toast is shown.
		if (v.getId() == R.id.app_back || UserInfo.isLogin()) {
			switch (v.getId()) {
			case R.id.app_back:
				onBackPressed();
				break;
			case R.id.img_head:
				ArrayList<String> urls = new ArrayList<String>();
				// The viewer is given a one-item list holding just the profile picture, starting
				// at index 0.
				urls.add(_account.getPersonPic());
				ImageViewActivity ivDialog = new ImageViewActivity(this, this,
						urls, 0);
				ivDialog.show();
				break;
			case R.id.layout_btn_report: //举报用户
				ReportUtils report = new ReportUtils();
				report.report(this, this, _account.getId());
			break;
			case R.id.layout_say_hello:
				if(DemoHelper.getInstance().isLoggedIn()) {
					// The account's getPassword value serves as the chat id here. The cached chat
					// user is used if one exists; otherwise a HuanxinInfo is built from the
					// profile, but unlike the send-message branch it is not added to the helper's
					// user cache.
					HuanxinInfo info = DemoHelper.getInstance().getUserByHX(_account.getPassword());
					if(null == info) {
						info = new HuanxinInfo();
						info.setNickname(_account.getNickname());
						info.setPicture(_account.getPersonPic());
						info.setUser_id(_account.getId());
						info.setHx_id(_account.getPassword());
					}
					
					// Both greeting and messaging first check the chat-server login, separately
					// from the app login checked above.
					SayHelloHelper helper = new SayHelloHelper();
					helper.sayHello(this, info);
				}else{
					Toast.makeText(this, "未登录聊天服务器", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.layout_focus:
				focus();
				break;
			case R.id.layout_send_gift: // 发礼物
				final SendGiftActivity dialog = new SendGiftActivity(this, this,
						R.style.dialog, _account);
				dialog.show();
				break;
			case R.id.layout_send_redbag://发送红包
				Intent intent_redbag = new Intent(this, RedBagSendActivity.class);
				intent_redbag.putExtra("recieveId", _account.getId());
				intent_redbag.putExtra("type", "info");
				intent_redbag.putExtra("personPic", _account.getPersonPic());
				startActivityForResult(intent_redbag, 0);
				break;
			case R.id.layout_send_msg:
				if(DemoHelper.getInstance().isLoggedIn()) {
					// Looks up the chat user by the account's getPassword value. If none is
					// cached, one is built from the profile and registered with addUser before the
					// chat screen opens.
					HuanxinInfo user = DemoHelper.getInstance().getUserByHX(_account.getPassword());
					if(null == user) {
						user = new HuanxinInfo();
						user.setNickname(_account.getNickname());
						user.setPicture(_account.getPersonPic());
						user.setUser_id(_account.getId());
						user.setHx_id(_account.getPassword());
						DemoHelper.getInstance().addUser(_account.getPassword(), user);
					}
					// The chat screen receives both the app-side id and the chat id.
					Intent intent = new Intent(this, ChatActivity.class);
					intent.putExtra("recieveId", _account.getId());
					intent.putExtra("userId", _account.getPassword());
					startActivity(intent);
				}else{
					Toast.makeText(this,  "未登录聊天服务器", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.relativelayout_info:
				// Each section header toggles only its own section by passing the inverse of that
				// section's flag.
				setBasicInfoVisible((_basicInfoVisible) ? false : true);
				break;
			case R.id.relativelayout_detail_info:
				setDetailInfoVisible((_detailInfoVisible) ? false : true);
				break;
			case R.id.relativelayout_friend_info:
				setFriendInfoVisible((_friendInfoVisible) ? false : true);
				break;
			case R.id.relativelayout_contact_info:
				setContactInfoVisible((_contactInfoVisible) ? false : true);
				break;
			case R.id.relativelayout_nxdb_info:
				setNxdbInfoVisible((_nxdbInfoVisible) ? false : true);
				break;
			case R.id.layout_dongtai: //动态
				Intent intent_dongtai = new Intent(this, MyDongtaiListActivity.class);
				intent_dongtai.putExtra("aid", _account.getId());
				intent_dongtai.putExtra("type", "dongtai");
				startActivity(intent_dongtai);
				break;
			// Replaces the truncated signature with the full text. The button itself stays
			// visible.
			case R.id.btn_show_more:
				((TextView) findViewById(R.id.edt_xuanyan)).setText(_account
						.getQianming());
				break;
			case R.id.layout_jieban: //结伴
				Intent intent_jieban = new Intent(this, MyDongtaiListActivity.class);
				intent_jieban.putExtra("aid", _account.getId());
				intent_jieban.putExtra("type", "jieban");
				startActivity(intent_jieban);
				break;
			default:
				break;
			}
		} else {
			Toast.makeText(this, "未登录，请先登录！", Toast.LENGTH_SHORT).show();
		}

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles the result of the red-bag screen, which is the only screen this class starts for
		// a result. Nothing is sent unless the result is RESULT_OK and the chat server is logged
		// in.
		if(resultCode == RESULT_OK) {
			if(DemoHelper.getInstance().isLoggedIn()) {
				// Sends the returned "words" text to the profile's chat id, tagged with the
				// red-bag id and an is_red_bag flag so the message can be recognised as a red bag.
				EMMessage message = EMMessage.createTxtSendMessage(data.getStringExtra("words"), _account.getPassword());
				message.setAttribute("redbagId", data.getStringExtra("redbagId"));
				message.setAttribute("is_red_bag", true);
				// The callbacks are empty, so a failed send gives the user no feedback.
				EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
					
					@Override
					public void onSuccess() {
						
					}
					
					@Override
					public void onProgress(int arg0, String arg1) {
						
					}
					
					@Override
					public void onError(int arg0, String arg1) {
						
					}
				});
			}
		}
	}


	/**
	 * 加关注
	 */
	private void focus() {
		RequestParams rp = new RequestParams();
		rp.put("ownerId", UserInfo.user_id);
		rp.put("friendId", _account.getId());
		// The follow row is disabled while the request runs, to block repeat taps. Every path of
		// the request ends by enabling it again.
		findViewById(R.id.layout_focus).setEnabled(false);
		new HttpUtils().post(this, "mobile/account/attention/add", rp,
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
						// The congratulation dialog appears only when the response's data reports
						// attention equal to 1. A follow without that value still updates the
						// button.
						if(ret.getJSONObject("data").optInt("attention", 0) == 1){
							congratulationActivity.setAccount(_account).show();
						}
						// The shared counter goes up on each successful follow response, including
						// repeated ones.
						UserInfo.fircount++;
						((TextView) findViewById(R.id.tv_focus)).setText("已关注");
						((ImageView) findViewById(R.id.img_focus)).setImageResource(R.drawable.btn_focused);
					}
					// The server's errmsg is shown as a toast for both success and error codes.
					String errmsg = ret.getString("errmsg");
					Toast.makeText(PersonInfoActivity.this, errmsg,
							Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Placed after the catch, so the row is enabled again even when the response
				// cannot be parsed.
				findViewById(R.id.layout_focus).setEnabled(true);
			}

			@Override
			public void onFailure(Throwable error) {
				error.printStackTrace();
				// A network failure only logs the error and enables the row again. The button text
				// is left unchanged.
				findViewById(R.id.layout_focus).setEnabled(true);
			}
		});
	}

	private void getPersonInfo(RequestParams rp) {
		// Loads the profile with the parameters built in onCreate. Only a response with errcode 0
		// and a data object reveals the page.
		new HttpUtils().post(this, "mobile/account/item/userinfo", rp, new HttpUtils.HttpCompletionHandler() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject ret = new JSONObject(result);
					int errcode = ret.getInt("errcode");
					// A non-zero errcode leaves the screen hidden and shows the server's message.
					if (errcode == 0) {
						JSONObject data = ret.optJSONObject("data");
						if (data != null) {
							_account = new AccountInfo(data);
							//已阅读该个人主页
							if(isvalid == 1)
							FocusMessageProxy.getInstance().commitFocusView(PersonInfoActivity.this, _account.getId());
							// The page is filled before it is made visible, so it never appears
							// half-empty.
							showDetail();
							showPhotos();
							sv.setVisibility(View.VISIBLE);
						} else {
							Toast.makeText(PersonInfoActivity.this, "未找到该用户信息",
									Toast.LENGTH_SHORT).show();
							// A successful response with no data closes the activity after the
							// toast.
							finish();
						}
					} else {
						Toast.makeText(PersonInfoActivity.this, ret.getString("errmsg"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed response shows the same message as a network failure. The
					// activity stays open with its content hidden.
					Toast.makeText(PersonInfoActivity.this, "获取用户信息失败",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable error) {
				error.printStackTrace();
				// On failure, the page is not closed; it stays open with the scroll view hidden.
				Toast.makeText(PersonInfoActivity.this, "获取用户信息失败",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	public Boolean getBasicInfoVisible() {
		return _basicInfoVisible;
	}

	/**
	 * Every section setter works the same way: it stores the flag, then shows or hides every child
	 * of the section's LinearLayout except the header row. The header is skipped so it stays
	 * tappable and the section can be expanded again.
	 */
	public void setBasicInfoVisible(Boolean _basicInfoVisible) {
		// Returns early when the requested state equals the current one, so views are touched only
		// on a real change.
		if (this._basicInfoVisible == _basicInfoVisible)
			return;

		this._basicInfoVisible = _basicInfoVisible;
		int visiblity = (this._basicInfoVisible) ? View.VISIBLE : View.GONE;

		LinearLayout linearlayout_info = (LinearLayout) findViewById(R.id.linearlayout_info);
		View title = findViewById(R.id.relativelayout_info);
		// The children are iterated directly, so any row added to this section in the layout file
		// follows the toggle automatically.
		for (int i = 0; i < linearlayout_info.getChildCount(); i++) {
			View view = linearlayout_info.getChildAt(i);
			if (view != title)
				view.setVisibility(visiblity);
		}
	}

	public Boolean getDetailInfoVisible() {
		return _detailInfoVisible;
	}

	public void setDetailInfoVisible(Boolean _detailInfoVisible) {
		if (this._detailInfoVisible == _detailInfoVisible)
			return;

		this._detailInfoVisible = _detailInfoVisible;
		int visiblity = (this._detailInfoVisible) ? View.VISIBLE : View.GONE;

		LinearLayout linearlayout_info = (LinearLayout) findViewById(R.id.linearlayout_detail_info);
		View title = findViewById(R.id.relativelayout_detail_info);
		for (int i = 0; i < linearlayout_info.getChildCount(); i++) {
			View view = linearlayout_info.getChildAt(i);
			if (view != title)
				view.setVisibility(visiblity);
		}
	}

	public Boolean getFriendInfoVisible() {
		return _friendInfoVisible;
	}

	public void setFriendInfoVisible(Boolean _friendInfoVisible) {
		if (this._friendInfoVisible == _friendInfoVisible)
			return;

		this._friendInfoVisible = _friendInfoVisible;
		int visiblity = (this._friendInfoVisible) ? View.VISIBLE : View.GONE;

		LinearLayout linearlayout_info = (LinearLayout) findViewById(R.id.linearlayout_friend_info);
		View title = findViewById(R.id.relativelayout_friend_info);
		for (int i = 0; i < linearlayout_info.getChildCount(); i++) {
			View view = linearlayout_info.getChildAt(i);
			if (view != title)
				view.setVisibility(visiblity);
		}
	}

	public Boolean getContactInfoVisible() {
		return _contactInfoVisible;
	}

	public void setContactInfoVisible(Boolean _contactInfoVisible) {
		if (this._contactInfoVisible == _contactInfoVisible)
			return;

		this._contactInfoVisible = _contactInfoVisible;
		int visiblity = (this._contactInfoVisible) ? View.VISIBLE : View.GONE;

		LinearLayout linearlayout_info = (LinearLayout) findViewById(R.id.linearlayout_contact_info);
		View title = findViewById(R.id.relativelayout_contact_info);
		for (int i = 0; i < linearlayout_info.getChildCount(); i++) {
			View view = linearlayout_info.getChildAt(i);
			if (view != title)
				view.setVisibility(visiblity);
		}
	}

	public Boolean getNxdbInfoVisible() {
		return _nxdbInfoVisible;
	}

	public void setNxdbInfoVisible(Boolean _nxdbInfoVisible) {
		if (this._nxdbInfoVisible == _nxdbInfoVisible)
			return;

		this._nxdbInfoVisible = _nxdbInfoVisible;
		int visiblity = (this._nxdbInfoVisible) ? View.VISIBLE : View.GONE;

		LinearLayout linearlayout_info = (LinearLayout) findViewById(R.id.linearlayout_nxdb_info);
		View title = findViewById(R.id.relativelayout_nxdb_info);
		for (int i = 0; i < linearlayout_info.getChildCount(); i++) {
			View view = linearlayout_info.getChildAt(i);
			if (view != title)
				view.setVisibility(visiblity);
		}
	}

}
