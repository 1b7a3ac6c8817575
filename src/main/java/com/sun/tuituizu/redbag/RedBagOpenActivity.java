/*
 * Shows one red bag to either its sender or its receiver, and lets the receiver claim it. onCreate
 * reads the bag from the launching Intent and compares its sender with UserInfo.user_id to pick
 * which avatar, title and button state to show. Tapping the avatar loads the other party's profile
 * through XiehouDetailProxy and opens the detail screen. The OK button posts a claim to the
 * server. On success the bag's state and the user's point totals in UserInfo are updated, and the
 * bag id and state go back to the caller as the activity result.
 */
package com.sun.tuituizu.redbag;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sun.tuituizu.R;
import com.sun.tuituizu.jieban.JiebanXiehouDetailActivity;
import com.sun.tuituizu.jieban.XiehouDetailProxy;
import com.sun.tuituizu.model.RedBagInfo;
import com.sun.tuituizu.model.UserInfo;
import com.sun.tuituizu.model.XiehouInfo;
import com.valnevex.lib.baseworld.activity.BaseActivity;
import com.valnevex.lib.baseworld.utils.HttpUtils;
import com.valnevex.lib.baseworld.widget.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class RedBagOpenActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Bag passed in under the "redbag" extra; the avatar and open handlers both read it, so it
	 * must be non-null once onCreate has run.
	 */
	private RedBagInfo _redBag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.red_bag_open_activity);
		
		((Button)findViewById(R.id.app_back)).setOnClickListener(this);
		((Button)findViewById(R.id.btn_ok)).setOnClickListener(this);		
		((TextView)findViewById(R.id.tv_showList)).setOnClickListener(this);
		
		_redBag = (RedBagInfo) this.getIntent().getSerializableExtra("redbag");
		if(_redBag.getSendPersonPic()!=null && !_redBag.getSendPersonPic().equals("")){

		}
		
		((TextView)findViewById(R.id.tv_msg)).setText(_redBag.getWords());
		
		// Decides which side is viewing: the sender sees the receiver's avatar and the OK button
		// is hidden, while the receiver sees the sender's avatar and may open the bag.
		if(_redBag.getSendId().equals(UserInfo.user_id)){
			
			((CircleImageView)findViewById(R.id.img_head)).setUrl(_redBag.getRecievePersonPic());
			
			((TextView)findViewById(R.id.tv_text)).setText("成功发送给" + _redBag.getRecieveNickName() + "的红包");
			
			((TextView)findViewById(R.id.tv_list_title)).setText("发送的红包");
			
			((Button)findViewById(R.id.btn_ok)).setVisibility(View.GONE);
			
		}else{

			((CircleImageView)findViewById(R.id.img_head)).setUrl(_redBag.getSendPersonPic());
			
			((TextView)findViewById(R.id.tv_text)).setText("成功收到"+ _redBag.getSendNickName() + "的红包");
			
			((TextView)findViewById(R.id.tv_list_title)).setText("收到的红包");
			
			// An already opened bag keeps the button visible but disables, restyles and relabels
			// it, so it cannot be claimed again from this screen.
			if(_redBag.isOpen()){
				
				((Button)findViewById(R.id.btn_ok)).setEnabled(false);
				
				findViewById(R.id.btn_ok).setBackground(getDrawable(R.drawable.app_btn_disabled));
				
				((Button)findViewById(R.id.btn_ok)).setTextColor(ContextCompat.getColor(this, R.color.textHighlightColor));
				
				((Button)findViewById(R.id.btn_ok)).setText("对不起，该红包您已经接收过了");
				
			}
		}
		
		((CircleImageView)findViewById(R.id.img_head)).setOnClickListener(this);
		
		((TextView)findViewById(R.id.tv_coin)).setText(_redBag.getCoin() + "个积分");
	}

	@Override
	public void __show() {
		
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.img_head:
			
			// The avatar always leads to the other party: the receiver when the current user sent
			// the bag, otherwise the sender.
			String userId = "";
			if(_redBag.getSendId().equals(UserInfo.user_id))
				userId = _redBag.getRecieveId();
			else
				userId = _redBag.getSendId();
			
			// The profile loads asynchronously; the detail screen starts only when the proxy
			// reports success, and it receives the profile under the "info" extra.
			new XiehouDetailProxy(this).getXiehouDetail(userId, new XiehouDetailProxy.OnGetXiehouDetailProxyListener() {
				
				@Override
				public void onGetDetailSuccessed(XiehouInfo dt) {
					Intent detail = new Intent(RedBagOpenActivity.this, JiebanXiehouDetailActivity.class);  
					Bundle bundle = new Bundle();
					bundle.putSerializable("info", dt);	
					detail.putExtras(bundle);
					startActivity(detail);	
				}
			});
			
			break;
		case R.id.app_back:
			
			this.onBackPressed();
			
			break;
		case R.id.btn_ok:
			
			openRedbag();
			
			break;
		case R.id.tv_showList:
			Intent in = new Intent(this, RedBagListActivity.class);
			in.putExtra("type", 1);
			startActivity(in);
			break;
		}
		
		
	}
	
	private void openRedbag() {
		
		RequestParams rp = new RequestParams();
		
		HttpUtils http = new HttpUtils();
		
		// Claims the bag with an empty POST whose path ends in the bag's id.
		http.post(this, "redbag/recieve/" + _redBag.getId(), rp, new HttpUtils.HttpCompletionHandler(){
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onSuccess(String msg) {
				try {
					JSONObject ret = new JSONObject(msg);

					int errcode = ret.getInt("errcode");
					
					String errmsg = ret.getString("errmsg");
					
					// On errcode 0 the bag is set to state 1, and the returned coin is added to
					// both jifen and AllPoints (jifen 10 with coin 3 gives 13). The id and new
					// state then go back with RESULT_OK before the screen closes.
					if(errcode==0){
						
						JSONObject data = ret.optJSONObject("data");
						
						_redBag.setState(1);
						
						int coin = data.getInt("coin");
						
						UserInfo.jifen = UserInfo.jifen + coin;
						
						UserInfo.AllPoints += coin;
						
						Intent result = new Intent();
						
						result.putExtra("id", _redBag.getId());
						
						result.putExtra("state", _redBag.getState());
						
						RedBagOpenActivity.this.setResult(RESULT_OK, result);
						
						RedBagOpenActivity.this.finish();
					}
					// The server message is toasted whether or not the claim worked; on a non-zero
					// errcode the screen stays open.
					Toast.makeText(RedBagOpenActivity.this, errmsg, Toast.LENGTH_SHORT).show();
					
				} catch (JSONException e) {
					// Bad JSON and network failures are only logged; nothing changes and the
					// button stays usable.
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
