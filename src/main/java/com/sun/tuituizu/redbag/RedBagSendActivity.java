/*
 * Lets the user choose between 0 and 5 points, write a short message and send them as a red bag to
 * another user. The receiver, the send mode and the avatar URL come from the launching Intent. The
 * message passes a sensitive-word check before it is posted. A successful reply lowers the user's
 * jifen, raises DuiHuanPoints and returns the new bag's id and words as the activity result.
 */
package com.sun.tuituizu.redbag;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmemex.app.utils.SensitiveWordUtils;
import com.loopj.android.http.RequestParams;
import com.sun.tuituizu.R;
import com.sun.tuituizu.model.UserInfo;
import com.valnevex.lib.baseworld.activity.BaseActivity;
import com.valnevex.lib.baseworld.utils.HttpUtils;
import com.valnevex.lib.baseworld.widget.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class RedBagSendActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Points to put in the bag, kept within 0..5 by setJifen.
	 */
	private int mJifen =5;
	
	/**
	 * Receiver id and send mode from the Intent; _type must be present, since sendRedbag calls
	 * equals on it.
	 */
	private String _recieveId,_type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.red_bag_send_activity);
		
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.app_back).setOnClickListener(this);
		findViewById(R.id.btn_inc).setOnClickListener(this);
		findViewById(R.id.btn_dec).setOnClickListener(this);
		
		_recieveId = getIntent().getStringExtra("recieveId");
		
		_type = getIntent().getStringExtra("type");
		
		String personPic = getIntent().getStringExtra("personPic");
		
		// A step of 0 only writes the starting amount, 5, to the counter.
		setJifen(0);
		
		if(personPic != null && !personPic.equals("")){
			((CircleImageView)findViewById(R.id.img_personPic)).setUrl(personPic);
		}
	}
	
	@Override
	public void __show() {
		
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.app_back:
			
			this.onBackPressed();
			
			break;
			
		case R.id.btn_ok:
			
			sendRedbag();
			
			break;
			
			
		case R.id.btn_dec:
			
			setJifen(-1);
			
			break;
			
		case R.id.btn_inc:
			
			setJifen(1);
			
			break;
		}
	}
	
	/**
	 * Adds the step, then clamps to 0..5: at 5, plus gives 6, clamped back to 5; at 0, minus gives
	 * -1, clamped to 0.
	 */
	private void setJifen(int step){
		mJifen = mJifen + step;
		if(mJifen > 5) mJifen = 5;
		if(mJifen < 0) mJifen = 0;
		
		((TextView)findViewById(R.id.tv_jifen)).setText(String.valueOf(mJifen));
	}
	
	private void sendRedbag(){
		
		String content = ((EditText)findViewById(R.id.edt_content)).getText().toString();
		
		// An empty message is replaced by a default text before the check, so the default is
		// checked as well.
		if (content.equals("")){
			
			content = "免费旅游，邂逅浪漫";
			
    	}
		
		
		// only send when the words pass the sensitive word check
		boolean isPassed = SensitiveWordUtils.getInstance().check(this, content);
		
		if(!isPassed) return;
		
		
		RequestParams rp = new RequestParams();
		
		String command = "";
		
		
		// In "huanxin" mode the receiver goes in the path and the sender in the params; otherwise
		// the sender is in the path and the receiver in the params.
		if(_type.equals("huanxin")){
			
			rp.put("send.id", UserInfo.user_id);
			
			command = "redbag/account/send/" + _recieveId;
			
		}else{
		
			rp.put("recieve.id", _recieveId);
			
			command = "redbag/send/" + UserInfo.user_id;
		}
		
		rp.put("coin", String.valueOf(mJifen));
		
		rp.put("words", content);
		
		HttpUtils http = new HttpUtils();
		
		http.post(this, command, rp, new HttpUtils.HttpCompletionHandler(){
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onSuccess(String msg) {
				try {
					JSONObject ret = new JSONObject(msg);

					int errcode = ret.getInt("errcode");
					
					String errmsg = ret.getString("errmsg");
					
					// On success the sent coin is taken from jifen and added to DuiHuanPoints. The
					// new bag's id and words then go back to the caller with RESULT_OK.
					if(errcode==0){
						
						JSONObject data = ret.optJSONObject("data");
						
						int coin = data.getInt("coin");
						
						UserInfo.jifen = UserInfo.jifen - coin;
						
						UserInfo.DuiHuanPoints += coin;
						
						Intent result = new Intent();
						
						result.putExtra("redbagId", data.getString("id"));
						
						result.putExtra("words", data.getString("words"));
						
						RedBagSendActivity.this.setResult(RESULT_OK, result);
						
						RedBagSendActivity.this.finish();
					}
					Toast.makeText(RedBagSendActivity.this, errmsg, Toast.LENGTH_SHORT).show();
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Throwable t) {
				t.printStackTrace();
			}
		});
	}
}
