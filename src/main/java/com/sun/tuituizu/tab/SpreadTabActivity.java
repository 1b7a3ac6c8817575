/*
 * Shows the user's invite code and turns each share icon into a share of an invite message that
 * embeds that code plus a download link, sent through ShareSDK wrappers in ShareUtils or copied to
 * the clipboard. The activity itself is the PlatformActionListener for most shares, and its three
 * callbacks post codes 1–3 to a Handler that shows a success, failure or cancel toast. Sina Weibo
 * first authorizes, stores the token in SinaWeiboRepost, then reposts. A separate dialog lets a
 * user with no recorded inviter submit someone else's code to the server. The openWeixin flag
 * links the WeChat share to the back-button handling.
 */
package com.sun.tuituizu.tab;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.loopj.android.http.RequestParams;
import com.sun.tuituizu.R;
import com.sun.tuituizu.model.ShareUtils;
import com.sun.tuituizu.model.SinaWeiboRepost;
import com.sun.tuituizu.model.UserInfo;
import com.valnevex.lib.baseworld.BaseApplication;
import com.valnevex.lib.baseworld.activity.BaseActivity;
import com.valnevex.lib.baseworld.utils.HttpUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SpreadTabActivity extends BaseActivity implements
		PlatformActionListener, View.OnClickListener {

	private Boolean openWeixin=false;//标识是否打开了微信，打开了的话按返回不退出应用
	/**
	 * Created during activity construction on the main thread, so its messages are handled there
	 * and the toasts show on the UI thread whichever thread calls the share callbacks; what 1 =
	 * success, 2 = failure, 3 = cancel.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(SpreadTabActivity.this, "邀请成功！", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(SpreadTabActivity.this, "邀请失败！", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(SpreadTabActivity.this, "邀请取消！", Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.spread_tab_activity);

		((TextView) findViewById(R.id.tv_key)).setText(UserInfo.yqcode);

		((ImageView) findViewById(R.id.img_wechat_timeline))
				.setOnClickListener(this);
		((ImageView) findViewById(R.id.img_wechat)).setOnClickListener(this);
		((ImageView) findViewById(R.id.img_qq)).setOnClickListener(this);
		((ImageView) findViewById(R.id.img_qzone)).setOnClickListener(this);
		((ImageView) findViewById(R.id.img_sinaweibo)).setOnClickListener(this);
		((ImageView) findViewById(R.id.img_sms)).setOnClickListener(this);
		((ImageView) findViewById(R.id.img_tencent_weibo))
				.setOnClickListener(this);
		((ImageView) findViewById(R.id.img_clipboard)).setOnClickListener(this);

		((TextView) findViewById(R.id.tvInputKey)).setOnClickListener(this);
	}

	/**
	 * Run on its own, this is a normal back; hosted inside a parent activity, back exits the whole
	 * app, except that the first back after a WeChat friend share only clears openWeixin and stays
	 * put.
	 */
	@Override
	public void onBackPressed() {
		if (getParent() == null) {
			super.onBackPressed();
		} else {
			if(openWeixin==false){
				((BaseApplication) getApplication()).exitApp(getParent());
			}else{
				openWeixin=false;
			}			
		}
	}

	@Override
	public void __show() {
	}

	@Override
	public void onClick(View v) {
		// Nothing happens, for any icon including the invite-code entry, unless UserInfo.check
		// accepts the current user.
		if(UserInfo.check(this)){
		// A missing or empty invite code blocks every action, since each share message embeds it.
		if (UserInfo.yqcode == null || UserInfo.yqcode.equals("")) {
			Toast.makeText(this, "未能获取邀请码，请稍候再试！", Toast.LENGTH_SHORT).show();
			return;
		}

		// With code ABC the message reads with ABC inside the parentheses; most channels also
		// receive share_url, either as a separate link or appended to the text.
		String content = "亲，景区门票免费拿！填写邀请码（" + UserInfo.yqcode + "）帮我赚积分哦！";
		String share_url = "http://a.app.qq.com/o/simple.jsp?pkgname=com.sun.tuituizu";
		switch (v.getId()) {
		case R.id.tvInputKey:
			input_invite_key();
			break;
		case R.id.img_wechat_timeline:
			ShareUtils.weixin(this, content, content, share_url, "", this);
			break;
		case R.id.img_wechat:
			// Set only for the WeChat friend share, so the following back press in a tab host is
			// absorbed instead of exiting.
			openWeixin=true;
			ShareUtils.weixin2(this, "结伴旅游", content, share_url, "", this);
			break;

		case R.id.img_qq:
			ShareUtils.qq(this, "结伴旅游", content, share_url, null, this);
			break;
		case R.id.img_qzone:
			ShareUtils.qzone(this, "结伴旅游", content, share_url,
					"http://www.logo-host.example/app/logo.png", this);
			break;
		// Weibo needs an access token first, so this uses a separate listener whose onComplete
		// runs after authorization; errors and cancels during authorization produce no toast.
		case R.id.img_sinaweibo: {
			final String weibo_content=content+share_url;
			Platform platform = ShareSDK.getPlatform(SinaWeibo.NAME);
			platform.setPlatformActionListener(new PlatformActionListener() {

				@Override
				public void onError(Platform platform, int arg1, Throwable arg2) {
				}

				@Override
				public void onComplete(Platform platform, int action,
						HashMap<String, Object> res) {
					 SinaWeiboRepost.token=platform.getDb().getToken();//获取新浪微博的访问令牌
					// The repost reports back through this activity's own callbacks, so its
					// outcome reaches the toast handler.
					ShareUtils.weibo_reposrt(SpreadTabActivity.this, weibo_content, SpreadTabActivity.this);
				}

				@Override
				public void onCancel(Platform arg0, int arg1) {
				}
			});
			// SSO is turned off, so showUser(null) goes through ShareSDK's own authorization flow
			// and then fires the listener above.
			platform.SSOSetting(false);
			platform.showUser(null);
		}
			break;

		case R.id.img_tencent_weibo:
			ShareUtils.tencentWeibo(this, "", content, "", this);
			break;
		case R.id.img_sms:
			// SMS gets the link appended to the text, while the clipboard copy below carries the
			// message alone.
			ShareUtils.sms(this, "", content + share_url, this);
			break;
		case R.id.img_clipboard:// 复制到剪切板
			ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clip.setText(content);
			Toast.makeText(this, "复制到剪切板", Toast.LENGTH_SHORT).show();
			break;
		}
		}
	}

	/**
	 * Codes 3, 1 and 2 below let the handler pick the cancel, success or failure toast.
	 */
	@Override
	public void onCancel(Platform platform, int action) {
		handler.sendEmptyMessage(3);
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> arg2) {
		handler.sendEmptyMessage(1);
	}

	@Override
	public void onError(Platform platform, int action, Throwable arg2) {
		handler.sendEmptyMessage(2);
	}

	/**
	 * Offers the entry dialog only while no inviter is recorded in UserInfo.yaoqingren; otherwise
	 * the tap does nothing.
	 */
	public void input_invite_key() {
		if(UserInfo.yaoqingren==null||UserInfo.yaoqingren.equals("")){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			View layout = getLayoutInflater().inflate(R.layout.input_invite_key_dialog, null);
			final TextView inputServer = (TextView) layout.findViewById(R.id.edt_key);
			builder.setTitle("输入邀请码");
			builder.setView(layout);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String yaoqingma = inputServer.getText().toString();
					// An empty entry is ignored and no request is sent.
					if(!yaoqingma.equals("")){
						yaoQing(yaoqingma);
					}
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {}
			});
			AlertDialog customDialog = builder.create();
			customDialog.show();
		}
	}

	// 输入邀请码
	private void yaoQing(String yaoqingma) {
		// Sends the entered code together with the current username so the server can record who
		// was invited by whose code.
		RequestParams rp = new RequestParams();
		rp.put("yqm", yaoqingma);
		rp.put("inviteusername", UserInfo.username);
		new HttpUtils().post(this, "mobile/account/invite/addjilu", rp, new HttpUtils.HttpCompletionHandler() {

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject ret = new JSONObject(result);
					// The value is not used, but getInt throws JSONException if errcode is absent,
					// which skips the toast.
					ret.getInt("errcode");
					String errmsg = ret.getString("errmsg");
					// The server's errmsg is shown as-is for both success and rejection.
					Toast.makeText(SpreadTabActivity.this, errmsg, Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error) {
				// Network or HTTP failure shows the generic loading-failure string.
				error.printStackTrace();
				Toast.makeText(SpreadTabActivity.this, R.string.app_loading_fail, Toast.LENGTH_SHORT).show();
			}

		});
	}
}
