/*
 * An invite screen whose back button returns and whose layout_button opens ShareByFaceActivity. It
 * also contains a ShareSDK one-key share setup and an invite-code flow. input_invite_key asks for
 * a code only when UserInfo.yaoqingren is null or empty. yaoQing then posts the code with the
 * current username to mobile/account/invite/addjilu and toasts the server's errmsg.
 */
package com.sun.tuituizu.invite;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.loopj.android.http.RequestParams;
import com.sun.tuituizu.R;
import com.sun.tuituizu.model.UserInfo;
import com.valnevex.lib.baseworld.activity.BaseActivity;
import com.valnevex.lib.baseworld.utils.HttpUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteActivity extends BaseActivity implements View.OnClickListener{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_activity);
		((Button)findViewById(R.id.app_back)).setOnClickListener(this);
		findViewById(R.id.layout_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_back:
			onBackPressed();
			break;
		case R.id.layout_button:
			Intent i = new Intent(this,ShareByFaceActivity.class);
			startActivity(i);
			break;
		}
	}

	/**
	 * Overridden with an empty body, so nothing happens here when the base class calls it.
	 */
	@Override
	public void __show() {
			
	}
	/**
	 * Builds a one-key share panel in the classic theme. The same app download link is used as
	 * title link, share URL and site URL. disableSSOWhenAuthorize turns off client single sign-on
	 * during authorization. Sina Weibo, Tencent Weibo and QZone are hidden from the platform list.
	 */
	private void share() {
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setTitle("结伴旅游");

        oks.setTitleUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.sun.tuituizu");

		oks.setText("　　放飞心灵，邂逅浪漫，免费交友，免费旅游！");

		oks.setImageUrl("http://www.travel-share.example/app/logo.png");

		oks.setUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.sun.tuituizu");
		oks.setComment("放飞心灵，邂逅浪漫，免费交友，免费旅游！");
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.sun.tuituizu");

		oks.setTheme(OnekeyShareTheme.CLASSIC);
		oks.addHiddenPlatform(SinaWeibo.NAME);
		oks.addHiddenPlatform(TencentWeibo.NAME);
		oks.addHiddenPlatform(QZone.NAME);

		// Only onComplete gives feedback, a success toast; errors and cancellations produce
		// nothing visible.
		oks.setCallback(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int action, Throwable arg2) {
			}

			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> arg2) {
				Toast.makeText(InviteActivity.this, "邀请成功！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel(Platform platform, int action) {

			}
		});
		oks.show(this);
	}

    public void input_invite_key(){
        // A null or empty inviter both count as "none recorded"; otherwise the method does
        // nothing.
        if(UserInfo.yaoqingren == null || UserInfo.yaoqingren.equals("")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = getLayoutInflater().inflate(R.layout.input_invite_key_dialog, null);
            final TextView inputServer = (TextView) view.findViewById(R.id.edt_key);

            builder.setTitle("输入邀请码");
            builder.setView(view);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String yaoqingma = inputServer.getText().toString();
                    // Empty input is ignored; the dialog still closes because an AlertDialog
                    // button dismisses it.
                    if(!yaoqingma.equals("")) {
                        yaoQing(yaoqingma);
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
    }

    /**
     * Sends the entered code as "yqm" and UserInfo.username as "inviteusername".
     */
    private void yaoQing(String yaoqingma){
        RequestParams rp = new RequestParams();
        rp.put("yqm",yaoqingma);
        rp.put("inviteusername",UserInfo.username);
        new HttpUtils().post(this,
                "mobile/account/invite/addjilu",
                rp, new HttpUtils.HttpCompletionHandler() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(String result) {
                        JSONObject ret = null;
                        try {
                            ret = new JSONObject(result);
                            // errmsg is toasted for every response that parses, whatever errcode
                            // holds. If errcode or errmsg is missing, the getter throws
                            // JSONException and no toast appears.
                            int errcode = ret.getInt("errcode");
                            String errmsg = ret.getString("errmsg");
                            Toast.makeText(InviteActivity.this,errmsg,Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        // Network failures show the generic app_loading_fail message.
                        error.printStackTrace();
                        Toast.makeText(InviteActivity.this, R.string.app_loading_fail, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
