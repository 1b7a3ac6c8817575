/*
 * Lets the signed-in user link or unlink third-party accounts and bind a phone number. A click on
 * a platform row checks UserInfo: a bound platform goes through a confirm dialog to doUnBind, and
 * an unbound one goes to UserInfo.bindByPlatform with this activity as the ILoginCallback. Each
 * server call posts through HttpUtils and mostly shows the reply's errmsg as a toast. Replies that
 * succeed update UserInfo's static state (the bind map and phone), and showBindInfo then redraws
 * every status label from it. onResume fetches the bind map from the server again each time the
 * screen becomes visible.
 */
package com.sun.tuituizu.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import com.loopj.android.http.RequestParams;
import com.sun.tuituizu.R;
import com.sun.tuituizu.interfaces.ILoginCallback;
import com.sun.tuituizu.model.UserInfo;
import com.valnevex.lib.baseworld.activity.BaseActivity;
import com.valnevex.lib.baseworld.utils.HttpUtils;
import com.valnevex.lib.baseworld.utils.HttpUtils.HttpCompletionHandler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindActivity extends BaseActivity implements OnClickListener,
		ILoginCallback {
	/**
	 * Set by unbind() and read once by doUnBind(), whose response handler uses that copy. Opening another unbind
	 * dialog before the response arrives overwrites it.
	 */
	private String _unBindPlatform;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_activity);
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.layout_sinaweibo);
		rl.setOnClickListener(this);
		TextView tv = (TextView) findViewById(R.id.tv_status_sinaweibo);
		// These placeholder texts are overwritten by the showBindInfo call at the end of onCreate.
		tv.setText("未绑定");

		rl = (RelativeLayout) findViewById(R.id.layout_qq);
		rl.setOnClickListener(this);
		tv = (TextView) findViewById(R.id.tv_status_qq);
		tv.setText("未绑定");

		rl = (RelativeLayout) findViewById(R.id.layout_wechat);
		rl.setOnClickListener(this);
		tv = (TextView) findViewById(R.id.tv_status_wechat);
		tv.setText("未绑定");

		rl = (RelativeLayout) findViewById(R.id.layout_phone);
		rl.setOnClickListener(this);
		tv = (TextView) findViewById(R.id.tv_status_phone);
		tv.setText("未绑定");

		Button btnBack = (Button) findViewById(R.id.app_back);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		showBindInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each resume, including the first one right after onCreate, so the labels are
		// redrawn from fresh server data whenever the screen shows.
		checkBind();
	}

	@Override
	public void onClick(View v) {
		// Each platform row toggles on UserInfo.isBind. If it is bound, the user confirms and the
		// account is unbound. If not, ShareSDK authorisation starts through
		// UserInfo.bindByPlatform, whose outcome comes back through onSuccess and onFailure below.
		switch (v.getId()) {
			case R.id.layout_sinaweibo:

				if (UserInfo.isBind(SinaWeibo.NAME)) {
					unbind("当前已绑定新浪微博帐号，是否解绑？", SinaWeibo.NAME);
				} else {
					Platform plat = ShareSDK.getPlatform(SinaWeibo.NAME);
					UserInfo.bindByPlatform(this, plat, this);
				}

				break;
			case R.id.layout_tencentweibo:

				if (UserInfo.isBind(TencentWeibo.NAME)) {
					unbind("当前已绑定腾讯微博帐号，是否解绑？", TencentWeibo.NAME);
				} else {
					Platform plat = ShareSDK.getPlatform(TencentWeibo.NAME);
					UserInfo.bindByPlatform(this, plat, this);

				}
				break;
			case R.id.layout_qq:
				if (UserInfo.isBind(QQ.NAME)) {
					unbind("当前已绑定QQ帐号，是否解绑？", QQ.NAME);
				} else {
					Platform plat = ShareSDK.getPlatform(QQ.NAME);
					UserInfo.bindByPlatform(this, plat, this);
				}
				break;
			case R.id.layout_wechat:
				if (UserInfo.isBind(Wechat.NAME)) {
					unbind("当前已绑定微信帐号，是否解绑？", Wechat.NAME);
				} else {
					Platform plat = ShareSDK.getPlatform(Wechat.NAME);
					UserInfo.bindByPlatform(this, plat, this);
				}
				break;
			case R.id.layout_phone:
				// The phone row never unbinds; it asks the server first and may then open the
				// entry dialog.
				check_phone();
				break;
		}
	}

	/**
	 * Asks the server about the current user's phone binding. Errcode 10064 is the only value that
	 * opens the number-entry dialog; any other code, 0 included, just shows errmsg.
	 */
	private void check_phone() {

		RequestParams rp = new RequestParams();
		HttpUtils hu = new HttpUtils();
		String addr = "mobile/account/mobilephone/checkBind/" + UserInfo.user_id;
		hu.post(this, addr, rp, new HttpCompletionHandler() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject ret = new JSONObject(result);
					if (ret.getInt("errcode") == 10064) {
						input_bind_phone();
					} else {
						String msg = ret.getString("errmsg");
						Toast.makeText(BindActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {

					// A reply that cannot be parsed is only logged, and the user sees no toast.
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(Throwable throwable) {
				throwable.printStackTrace();
				Toast.makeText(BindActivity.this, R.string.app_loading_fail,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Stores the platform before the dialog opens so that doUnBind, run from the positive button,
	 * knows which account to remove. Cancelling leaves the field set, but nothing reads it until
	 * unbind runs again.
	 */
	private void unbind(String msg, String platformName) {
		_unBindPlatform = platformName;
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
				BindActivity.this);
		alertBuilder.setTitle("账号解绑").setMessage(msg)
				.setPositiveButton("解绑", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						doUnBind();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		alertBuilder.create().show();
	}

	private void doUnBind() {
		RequestParams rp = new RequestParams();
		rp.put("id", UserInfo.user_id);
		final String unBindPlatform = _unBindPlatform;
		rp.put("sanfangType", unBindPlatform);
		HttpUtils hu = new HttpUtils();
		String addr = "mobile/account/bind/delete";
		hu.post(this, addr, rp, new HttpCompletionHandler() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject ret = new JSONObject(result);
					int errcode = ret.getInt("errcode");
					// Only errcode 0 triggers the UserInfo.checkBind re-query, which reports back
					// through this activity's ILoginCallback methods. It also drops ShareSDK's
					// stored account for that platform. The local label is not cleared here; it
					// changes only when that callback fires.
					if (errcode == 0) {
						UserInfo.checkBind(BindActivity.this, BindActivity.this);
						Platform platform = ShareSDK.getPlatform(unBindPlatform);
						if (platform != null)
							platform.removeAccount(true);
					}
					// Errmsg is shown whether or not errcode was 0.
					String errmsg = ret.getString("errmsg");
					Toast.makeText(BindActivity.this, errmsg,
							Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {

					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(Throwable throwable) {
				throwable.printStackTrace();
				Toast.makeText(BindActivity.this, R.string.app_loading_fail,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Uses two dialogs: first number entry, then a confirmation that repeats the number. Only the
	 * confirmation's OK button calls bind_phone.
	 */
	public void input_bind_phone() {

		AlertDialog.Builder builder = new AlertDialog.Builder(BindActivity.this);
		LayoutInflater inflater = this.getLayoutInflater();
		final View layout = inflater.inflate(R.layout.input_phone_dialog, null);
		final TextView phoneInput = (TextView) layout
				.findViewById(R.id.edt_key);
		builder.setTitle("输入手机号码");
		builder.setView(layout);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				final String phone = phoneInput.getText().toString();
				// Accepts exactly 11 digits starting with 13, 15, 17 or 18. For example,
				// 13812345678 matches, while 14612345678 (prefix 14) and 1381234567 (ten digits)
				// fail.
				Pattern phonePattern = Pattern.compile(
						"^((13[0-9])|(15[0-9])|(17[0-9])|(18[0-9]))\\d{8}$");
				Matcher matcher = phonePattern.matcher(phone);
				if (!matcher.matches()) {
					// An AlertDialog button dismisses the dialog, so after an invalid number the
					// user has to reopen entry from the phone row.
					Toast.makeText(BindActivity.this, "手机号不合法，请重新输入！", Toast.LENGTH_SHORT)
							.show();
				} else {
					if (!phone.equals("")) {
						AlertDialog.Builder alertBuilder = new AlertDialog.Builder(BindActivity.this);
						alertBuilder.setTitle("确认手机号")
								.setMessage("此号码" + phone + "用于兑换门票接收短信，每月可修改一次，请确认！")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int id) {
										bind_phone(phone);
									}
								})
								.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
						alertBuilder.create().show();
					}
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}

		});
		AlertDialog customDialog = builder.create();
		customDialog.show();
	}

	/**
	 * Posts the number for the current user and shows errmsg first, whatever the outcome. On
	 * errcode 0 it stores the mobile value the server echoes back, not the typed text, in
	 * UserInfo.phone and redraws the labels.
	 */
	private void bind_phone(final String phone) {
		RequestParams rp = new RequestParams();
		rp.put("mobile", phone);
		HttpUtils hu = new HttpUtils();
		String addr = "mobile/account/mobilephone/bind/" + UserInfo.user_id;
		hu.post(this, addr, rp, new HttpCompletionHandler() {

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject ret = new JSONObject(result);
					String msg = ret.getString("errmsg");
					Toast.makeText(BindActivity.this, msg,
							Toast.LENGTH_SHORT).show();
					int errcode = ret.getInt("errcode");
					if (errcode == 0) {
						JSONObject data = ret.getJSONObject("data");
						String mobile = data.getString("mobile");
						UserInfo.phone = mobile;
						showBindInfo();

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(Throwable throwable) {
				throwable.printStackTrace();
				Toast.makeText(BindActivity.this, R.string.app_loading_fail,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Redraws every status label from UserInfo alone, showing getBindNickname for each bound
	 * platform. The phone counts as unbound when it is empty or is the literal text "null".
	 * UserInfo.phone must not be a null reference here, because equals is called on it.
	 */
	private void showBindInfo() {
		TextView tv;
		if (UserInfo.isBind(SinaWeibo.NAME)) {
			tv = (TextView) findViewById(R.id.tv_status_sinaweibo);
			tv.setText(UserInfo.getBindNickname(SinaWeibo.NAME));
		} else {
			tv = (TextView) findViewById(R.id.tv_status_sinaweibo);
			tv.setText("未绑定");
		}
		if (UserInfo.isBind(TencentWeibo.NAME)) {
			tv = (TextView) findViewById(R.id.tv_status_tencentweibo);
			tv.setText(UserInfo.getBindNickname(TencentWeibo.NAME));
		} else {
			tv = (TextView) findViewById(R.id.tv_status_tencentweibo);
			tv.setText("未绑定");
		}
		if (UserInfo.isBind(QQ.NAME)) {
			tv = (TextView) findViewById(R.id.tv_status_qq);
			tv.setText(UserInfo.getBindNickname(QQ.NAME));
		} else {
			tv = (TextView) findViewById(R.id.tv_status_qq);
			tv.setText("未绑定");
		}
		if (UserInfo.isBind(Wechat.NAME)) {
			tv = (TextView) findViewById(R.id.tv_status_wechat);
			tv.setText(UserInfo.getBindNickname(Wechat.NAME));
		} else {
			tv = (TextView) findViewById(R.id.tv_status_wechat);
			tv.setText("未绑定");
		}
		if (UserInfo.phone.equals("") || (UserInfo.phone).equals("null")) {
			tv = (TextView) findViewById(R.id.tv_status_phone);
			tv.setText("未绑定");
		} else {
			tv = (TextView) findViewById(R.id.tv_status_phone);
			tv.setText(UserInfo.phone);
		}
	}

	/**
	 * For ILoginCallback results, type 1 redraws the labels from UserInfo. Type 2 starts a server
	 * re-check through UserInfo.checkBind, which reports back here again. Any other type is
	 * ignored.
	 */
	@Override
	public void onSuccess(int type, String content) {
		if (type == 1) {
			showBindInfo();
		} else if (type == 2) {
			UserInfo.checkBind(this, this);
		}
	}

	@Override
	public void onFailure(int type, String errorMsg) {
		// A type 1 failure is ignored silently; only type 2 shows its message.
		if (type == 1) {
		} else if (type == 2) {
			Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Required override, left empty on this screen.
	 */
	@Override
	public void __show() {

	}

	/**
	 * Rebuilds UserInfo.bind from the server list. An entry with value 1 maps its key to its
	 * nickname, and any other value maps the key to null without reading a nickname. For example,
	 * [{key:A,value:1,nickname:n},{key:B,value:0}] gives A to n and B to null. Keys missing from
	 * the reply keep their old values. If parsing fails partway, the entries already written stay
	 * and no redraw happens.
	 */
	private void checkBind() {
		RequestParams rp = new RequestParams();
		rp.put("id", UserInfo.user_id);
		HttpUtils hu = new HttpUtils();
		String addr = "mobile/account/bind/check";
		hu.post(this, addr, rp, new HttpCompletionHandler() {

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject ret = new JSONObject(result);
					int errcode = ret.getInt("errcode");
					if (errcode == 0) {
						JSONArray data = ret.getJSONArray("data");

						for (int i = 0; i < data.length(); i++) {
							if (data.getJSONObject(i).getInt("value") == 1) {

								UserInfo.bind.put(
										data.getJSONObject(i).getString("key"),
										data.getJSONObject(i).getString(
												"nickname"));
							} else {

								UserInfo.bind.put(
										data.getJSONObject(i).getString("key"),
										null);

							}
						}
						showBindInfo();
					}
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable throwable) {
				// Failure is only logged, with no toast, so the labels keep their previous state.
				throwable.printStackTrace();
			}
		});
	}
}
