/*
 * Presents the partner-finding hub screen. Four entries invite friends, either through share
 * helpers or through a contact list, and a fifth opens the people-search screen. Each invite entry
 * must first pass UserInfo.check and then checkTime, which throttles invites with a timestamp kept
 * in the "config" preferences. Share results return through the PlatformActionListener callbacks,
 * which post code 1, 2 or 3 to the handler so that a success, failure or cancel toast is shown.
 * The invite text is built once in onCreate and reused by every entry.
 */
package com.sun.tuituizu.jieban;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.sun.tuituizu.R;
import com.sun.tuituizu.activity.FBActionSheetDialog;
import com.sun.tuituizu.model.ShareUtils;
import com.sun.tuituizu.model.UserInfo;
import com.valnevex.lib.baseworld.activity.BaseActivity;

import java.util.HashMap;

/**
 * 结伴--发现主界面
 */
public class JiebanFindActivity extends BaseActivity implements View.OnClickListener, PlatformActionListener {

    /**
     * Invite text. onCreate appends share_url to it, so every share carries this text followed by
     * the link.
     */
    private String content = "嗨，我发现了一个超好用的手机APP推荐给你，可以免费兑换好多景区门票，还可以免费交友，下载一个一起玩吧！";
    /**
     * The initial value is replaced in onCreate by the share_url string resource before content is
     * built.
     */
    private String share_url = "http://a.app.qq.com/o/simple.jsp?pkgname=com.sun.tuituizu";
    /**
     * The first entry loads this image as its thumbnail, and the qq share helper receives it as a
     * URL unchanged.
     */
    private String imgPath = "http://www.travel-app.example/app/xzjb.png";

	/**
	 * Created on the thread that builds the activity, so messages posted from the share callbacks
	 * are handled there. Codes 1, 2 and 3 map to success, failure and cancel toasts, and any other
	 * code is ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(JiebanFindActivity.this, "邀请成功！", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(JiebanFindActivity.this, "邀请失败！", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(JiebanFindActivity.this, "邀请取消！", Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		};
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jieban_find_activity);
		
		// Must run before the format below, or content would carry the field's initial link
		// instead of the resource one.
		share_url = getString(R.string.share_url);
		content = String.format("%s%s", content, share_url);
		
		((Button)findViewById(R.id.app_back)).setOnClickListener(this);
		
		((RelativeLayout)findViewById(R.id.layout_find_1)).setOnClickListener(this);
		((RelativeLayout)findViewById(R.id.layout_find_2)).setOnClickListener(this);
		((RelativeLayout)findViewById(R.id.layout_find_3)).setOnClickListener(this);
		((RelativeLayout)findViewById(R.id.layout_find_4)).setOnClickListener(this);
		((RelativeLayout)findViewById(R.id.layout_find_5)).setOnClickListener(this);
	}

	@Override
	public void __show() {
	}
	
	// 限制两次邀请之间至少间隔两秒
	private boolean checkTime(){
    	// A missing key reads as 0, so the first invite ever always passes.
    	int next_stamp = getSharedPreferences("config", Context.MODE_PRIVATE).getInt("jieban_share_next_stamp", 0);
    	int now = (int)(System.currentTimeMillis() / 1000);
    	// The comparison is strict. With a stored stamp of 1002, a click at second 1002 is refused
    	// and one at 1003 passes. A passing check stores the next stamp straight away, so the slot
    	// is used up even if the user then leaves the dialog without choosing.
    	boolean b = next_stamp < now;
    	if(b){
    		writeTime();
    	}
    	return b;
    }
	
	private void writeTime(){
    	SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = sp.edit();
    	// The stamp is in whole seconds truncated to int, so now = 1000 stores 1002.
    	editor.putInt("jieban_share_next_stamp", (int) (System.currentTimeMillis() / 1000) + 2);
    	// commit writes synchronously, so the very next checkTime already sees the new stamp.
    	editor.commit();
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_back:
			onBackPressed();
			break;
		case R.id.layout_find_1:
			if(UserInfo.check(JiebanFindActivity.this)){
				
				// The throttle is checked before the dialog opens, so picking an item afterwards
				// does not check it again.
				if(checkTime()){
	                String[] actions = new String[] { "微信朋友", "微信朋友圈" };
	                final FBActionSheetDialog actionSheet = new FBActionSheetDialog(this, actions);
	                
	                actionSheet.setListener(new FBActionSheetDialog.OnActionSheetDialogLisenter() {
	                    @Override
	                    public void onActionSheetItemClick(final int n, String msg) {
	                    	// The image is fetched as a 72x72 fit-centred bitmap, and the share
	                    	// starts only once it is ready. Item 0 goes to weixin2 and any other
	                    	// item goes to weixin, both with this activity as the listener.
	                    	Glide.with(JiebanFindActivity.this).load(imgPath).asBitmap().fitCenter().into(new SimpleTarget<Bitmap>(72, 72) {
	        				    @Override
	        				    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
	        				    	if(n == 0)
	        				    		ShareUtils.weixin2(JiebanFindActivity.this, "结伴旅游", content, share_url, resource, JiebanFindActivity.this);
	        				    	else
	        				    		ShareUtils.weixin(JiebanFindActivity.this, "结伴旅游", content, share_url, resource, JiebanFindActivity.this);
	        				    }
	        				});
	                    }
	                });
	                actionSheet.show();
				}
				
			}
			break;
		case R.id.layout_find_2:
			if (UserInfo.check(this)) {
                    // The qq helper takes the image URL directly, so no bitmap is loaded for this
                    // entry.
                    if(checkTime())
                    	ShareUtils.qq(JiebanFindActivity.this, "结伴旅游", content, share_url, imgPath, JiebanFindActivity.this);
			}
			break;
		case R.id.layout_find_3:
			if (UserInfo.check(this)) {
                    if(checkTime()){
                		// Hands the prepared text and link to the contact list screen.
                		Intent intent = new Intent(this, JiebanContactListActivity.class);
                		intent.putExtra("content", content);
                		intent.putExtra("share_url", share_url);
                        startActivity(intent);
                    }
			}
			break;
		case R.id.layout_find_4:
			if (UserInfo.check(this)) {
                    // The weibo helper gets an empty title and only the text, which already ends
                    // with the link.
                    if(checkTime())
                    	ShareUtils.weibo(JiebanFindActivity.this, "", content, JiebanFindActivity.this);
			}
			break;
		case R.id.layout_find_5:
			// Opening the people search needs neither a login check nor the throttle.
			startActivity(new Intent(this, JiebanFindTuituizuRenActivity.class));
			break;
		}
	}

	@Override
	public void onCancel(Platform arg0, int arg1) {
		// The callbacks only post a code; the toast appears when the handler processes it.
		handler.sendEmptyMessage(3);
	}

	@Override
	public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
		handler.sendEmptyMessage(1);
	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		handler.sendEmptyMessage(2);
	}
	
}
