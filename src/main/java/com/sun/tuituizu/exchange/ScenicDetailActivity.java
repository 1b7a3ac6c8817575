/*
 * Shows the details of one scenic ticket item and lets the user exchange it with points or buy it
 * through a web page; the flash-sale type ("秒杀") also shows a live countdown. onCreate reads the
 * intent extras, picks a layout for the type, starts a one-second tick for that type, and calls
 * getScenerDetail. That request rebuilds _sceneryInfo from the server and then calls check(),
 * which sets the exchange button's text and state. The exchange button opens ScenicSaveActivity,
 * and a successful result leads on to ExchangeSuccessedActivity. The countdown and the flash-sale
 * gate both estimate server time from a saved pair of server and local timestamps.
 */
package com.sun.tuituizu.exchange;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sun.tuituizu.R;
import com.sun.tuituizu.activity.BindActivity;
import com.sun.tuituizu.activity.WebViewActivity;
import com.sun.tuituizu.model.SceneryInfo;
import com.sun.tuituizu.model.UserInfo;
import com.sun.tuituizu.model.parseDateTime;
import com.valnevex.lib.baseworld.activity.BaseActivity;
import com.valnevex.lib.baseworld.utils.HttpUtils;
import com.valnevex.widget.image.SmartImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class ScenicDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Any broadcast with this action closes every live instance of this screen, through the
	 * receiver registered in onCreate.
	 */
	public static final String BROADCAST_CLOSE_SCENIC_DETAIL_ACTIVITY = "com.tuituizu.BROADCAST_CLOSE_SCENIC_DETAIL_ACTIVITY";
	private ProgressDialog dialog;
	private SceneryInfo _sceneryInfo;
	private String mType = "";
	private String mTicketId = null;
	/**
	 * Label used when the eligibility check passes; onCreate sets it per type and check() applies
	 * it on errcode 0.
	 */
	private String mCaption = "立即兑换";//按钮文字

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scenic_detail_activity);
		_sceneryInfo = (SceneryInfo) getIntent().getSerializableExtra("scenery");
		mType = getIntent().getStringExtra("type");
		mTicketId = getIntent().getStringExtra("ticketId");
		((Button) findViewById(R.id.app_back)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_exchange)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.layout_brief)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.layout_btn_cart)).setOnClickListener(this);

		// Flash-sale items hide the two normal layouts, show the countdown and start the
		// one-second tick with message 1.
		if(mType.equals("秒杀")){
			findViewById(R.id.layout_miaosha_time).setVisibility(View.VISIBLE);

			findViewById(R.id.layout_1).setVisibility(View.GONE);
			findViewById(R.id.layout_2).setVisibility(View.GONE);
			mCaption = "马上抢";

			handler.sendEmptyMessage(1);
		}else{
			findViewById(R.id.layout_miaosha_time).setVisibility(View.GONE);
			findViewById(R.id.layout_1).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_2).setVisibility(View.VISIBLE);
			mCaption = "立即兑换";
		}
		getScenerDetail();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BROADCAST_CLOSE_SCENIC_DETAIL_ACTIVITY);
		registerReceiver(receiver, intentFilter);
	}
	
	/**
	 * Item ids for which the purchase button refuses to open the web page.
	 */
	private String[] limits = {
			"4028b88152ed60110152ed6061fc0004",
			"4028b88152ed60110152ed6062070042",
			"4028b88152ed60110152ed60622b0119",
			"4028b88152ed60110152ed6062bd0569",
			"0000000055009a170155196910280352"
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending tick so the handler stops rescheduling itself once the activity is
		// gone.
		handler.removeMessages(1);
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(receiver);
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			finish();
		}
	};

	/**
	 * Loads the item from "mobile/piao/item/<id>"; the id from the passed SceneryInfo takes
	 * precedence over the ticketId extra.
	 */
	public void getScenerDetail(){
		dialog = new ProgressDialog(this); 
		dialog.setMessage("数据玩命加载中，请稍后..."); 
		dialog.show(); 
		String id = mTicketId;
		if(_sceneryInfo != null)id = _sceneryInfo.getId();
		if(id == null){
			Toast.makeText(this, "未设置景区编号！", Toast.LENGTH_SHORT).show();
		}
		HttpUtils https = new HttpUtils();
		https.post(this, "mobile/piao/item/"+id,new RequestParams(), new HttpUtils.HttpCompletionHandler() {
			
			@Override
			public void onSuccess(String content) {
				try {
					JSONObject ret = new JSONObject(content);
					int errcode = ret.getInt("errcode");
					if(errcode==0){
						JSONObject data = ret.getJSONObject("data");
						// The detail response replaces _sceneryInfo, so the server/local time
						// snapshot from the passed object is saved first and copied onto the new
						// one; with no passed object both stay 0.
						long serverTime = 0;
						long currentTime = 0;
						if(_sceneryInfo != null){
							serverTime = _sceneryInfo.getServerTime();
							currentTime = _sceneryInfo.getCurrentTime();
						}
						_sceneryInfo = new SceneryInfo(data);
						_sceneryInfo.setServerTime(serverTime);
						_sceneryInfo.setCurrentTime(currentTime);
						
						showDetail();

						// A count limit of 0 disables exchange outright, and the eligibility
						// request is skipped.
						if(_sceneryInfo.getCountlimit()==0){
							((Button) findViewById(R.id.btn_exchange)).setEnabled(false);
							((Button) findViewById(R.id.btn_exchange)).setText("该景区暂时无法兑票");
						}else{
							check();
						}
						dialog.dismiss();
					}else{
						dialog.dismiss();
						Toast.makeText(ScenicDetailActivity.this, ret.optString("errmsg", "加载失败"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dialog.dismiss();
					Toast.makeText(ScenicDetailActivity.this, "JSON解析失败", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onStart() {
			}
			
			@Override
			public void onFailure(Throwable error) {
				error.printStackTrace();
				Toast.makeText(ScenicDetailActivity.this, "服务器连接失败", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Fills the views from _sceneryInfo: price1 is drawn struck through, the voucher price row
	 * appears only when voucherEnable is 1, and the image loads only for a non-empty preview URL.
	 */
	private void showDetail(){

		((TextView)findViewById(R.id.tv_title)).setText(_sceneryInfo.getName());
		((TextView)findViewById(R.id.tv_address)).setText(_sceneryInfo.getAddress());
		((TextView)findViewById(R.id.tv_ticketplace)).setText(_sceneryInfo.getTakeWay());
		((TextView)findViewById(R.id.tv_price1)).setText("￥"+String.valueOf(_sceneryInfo.getPrice()));
		((TextView)findViewById(R.id.tv_price2)).setText("￥"+String.valueOf(_sceneryInfo.getJifen()));
		((TextView)findViewById(R.id.tv_price1)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		if(_sceneryInfo.getVoucherEnable()==1){
			findViewById(R.id.layout_price3).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.tv_price3)).setText("￥"+String.valueOf(_sceneryInfo.getVoucherPrice()));
		}else{
			findViewById(R.id.layout_price3).setVisibility(View.GONE);
		}
		if (!_sceneryInfo.getPreviewPic().equals("")) {
			((SmartImageView) findViewById(R.id.img_pic)).setImageUrl(_sceneryInfo.getPreviewPic());
		}
	}
	/**
	 * Toggles the brief. Hiding only changes visibility; showing reloads the HTML each time,
	 * wrapped in a body tag with no base URL, and shows a progress bar until the page finishes.
	 */
	private void showMoreDetail(){
		WebView webview = (WebView) findViewById(R.id.wv_scenic_brief);
		if(webview.getVisibility() == View.VISIBLE){
			webview.setVisibility(View.GONE);
		}else{
			((ProgressBar) findViewById(R.id.brief_loading_progressbar)).setVisibility(View.VISIBLE);
			webview.getSettings().setJavaScriptEnabled(true);
			webview.getSettings().setBuiltInZoomControls(true);
			webview.setWebViewClient(new MyWebViewClient());
			webview.loadDataWithBaseURL(null, "<body>"+_sceneryInfo.getJianjie()+"</body>", "text/html", "UTF-8",null);
			webview.setVisibility(View.VISIBLE);
		}
	}
	/**
     * 自定义WebViewClient，改变WebView默认显示
     */
    private class MyWebViewClient extends WebViewClient {
        /**
         * Returning true after loadUrl keeps link navigation inside this WebView.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            findViewById(R.id.brief_loading_progressbar).setVisibility(View.GONE);
        }
    }
	@Override
	public void __show() {
	}
	protected void onResume() {
		super.onResume();
	}

	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * For flash sales the server's current time is estimated as saved server time plus local
	 * millis elapsed since the snapshot. Example: serverTime 1,000,000, currentTime 500,000, now
	 * 503,000 gives 1,003,000. Estimates before the start or at or after the end are refused with
	 * a toast.
	 */
	private void exchange(){
		// 秒杀活动，进度提前计算
		if(mType.equals("秒杀")){
			long n = System.currentTimeMillis()-_sceneryInfo.getCurrentTime();
			long serverTime = _sceneryInfo.getServerTime() + n;
			
			if(serverTime < _sceneryInfo.getSpikeStartTime()){
				Toast.makeText(this, "对不起，秒杀活动尚未开始，请耐心等待！", Toast.LENGTH_SHORT).show();
				return;
			}
			if(serverTime >= _sceneryInfo.getSpikeEndTime()){
				Toast.makeText(this, "对不起，秒杀活动已结束！", Toast.LENGTH_SHORT).show();
				return;
			}

		}
		Intent intent = new Intent(ScenicDetailActivity.this, ScenicSaveActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("scenery", _sceneryInfo);
		intent.putExtras(bundle);
		intent.putExtra("type", mType);
		// Request code 10 is matched in onActivityResult.
		startActivityForResult(intent, 10);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Only RESULT_OK is handled; any other result changes nothing here.
    	if(resultCode == Activity.RESULT_OK){
    		if(requestCode == 10){
	    		String id = data.getStringExtra("id");
				
    	    	// After a successful exchange the success screen gets the item, the type and the
    	    	// new ticket id, and the button is disabled with a per-day (flash sale) or
    	    	// per-month message.
    	    	Intent intent = new Intent(ScenicDetailActivity.this, ExchangeSuccessedActivity.class);
		    	intent.putExtra("scenery", _sceneryInfo);
		    	intent.putExtra("type", mType);
		    	intent.putExtra("ticketId", id);
		    	
		    	startActivity(intent);
				((Button) findViewById(R.id.btn_exchange)).setEnabled(false);
				if(mType.equals("秒杀"))((Button) findViewById(R.id.btn_exchange)).setText("此景区您今日已秒杀");
				else((Button) findViewById(R.id.btn_exchange)).setText("此景区您本月己兑换");
	    	}else if(requestCode == 0){
	    		// A result for request code 0 re-runs the eligibility check so the button reflects
	    		// the new state.
	    		check();
	    	}
    	}
    	super.onActivityResult(requestCode, resultCode, data);
    }
	/**
	 * When logged out, the button stays enabled as "未登录", so tapping it goes through
	 * UserInfo.check in onClick.
	 */
	private void check(){
		if(!UserInfo.isLogin()){
			((Button) findViewById(R.id.btn_exchange)).setEnabled(true);
			((Button) findViewById(R.id.btn_exchange)).setText("未登录");
			return ;
		}
		((Button) findViewById(R.id.btn_exchange)).setEnabled(false);
		((Button) findViewById(R.id.btn_exchange)).setText("请稍候...");
    	HttpUtils https = new HttpUtils();
		RequestParams rp = new RequestParams();
		rp.put("account.id", UserInfo.user_id);
		rp.put("jingquPiao.id", _sceneryInfo.getId());
		https.post(ScenicDetailActivity.this, "mobile/account/check", rp, new HttpUtils.HttpCompletionHandler() {

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject ret = new JSONObject(result);
					int errcode = ret.getInt("errcode");
					String errmsg = ret.getString("errmsg");
					if(errcode==0){
						((Button) findViewById(R.id.btn_exchange)).setEnabled(true);
						((Button) findViewById(R.id.btn_exchange)).setText(mCaption);
						return ;
					}else{
						((Button) findViewById(R.id.btn_exchange)).setEnabled(false);
						// errcode 10026 and 10027 get fixed texts; any other non-zero code shows
						// the server's errmsg on the disabled button.
						switch (errcode) {
						case 10026:
							((Button) findViewById(R.id.btn_exchange)).setText("此景区每人每月限兑一张，本月您已兑过");
							break;
						case 10027:
							((Button) findViewById(R.id.btn_exchange)).setText("积分不足");
							break;
						default:
							((Button) findViewById(R.id.btn_exchange)).setText(errmsg);
							break;
						}
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ScenicDetailActivity.this, "JSON解析失败", Toast.LENGTH_SHORT).show();
				}
				((Button) findViewById(R.id.btn_exchange)).setText("查询失败");
			}

			@Override
			public void onStart() {
				
			}

			@Override
			public void onFailure(Throwable error) {
				error.printStackTrace();
				Toast.makeText(ScenicDetailActivity.this, "服务器连接失败", Toast.LENGTH_SHORT).show();
				((Button) findViewById(R.id.btn_exchange)).setText("查询失败");
			}
			
		});
	}
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.app_back:
			onBackPressed();
			break;
		// The purchase page opens only when the id is not in limits and the item has a non-empty
		// purchase URL.
		case R.id.layout_btn_cart: {
			for(String id:limits){
				if(id.equals(_sceneryInfo.getId())){
					Toast.makeText(this, "暂时无法购票", Toast.LENGTH_SHORT).show();
					return ;
				}
			}
			if(_sceneryInfo.getDpUrl().equals("")){
				Toast.makeText(this, "暂时无法购票", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(this,WebViewActivity.class);
			intent.putExtra("url", _sceneryInfo.getDpUrl());
			startActivity(intent);
			break;
		}
		case R.id.layout_brief:
			showMoreDetail();
			break;
		case R.id.btn_exchange:
			//判断用户是否登录，未登录返回登录界面
			if(UserInfo.check(this)){
				// A phone number that is null, empty or the literal "null" counts as unbound and
				// sends the user to BindActivity instead of exchanging.
				if(UserInfo.phone == null || UserInfo.phone.equals("") || UserInfo.phone.equals("null")){
					Toast.makeText(this, "未绑定手机号码，请先绑定！", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(this, BindActivity.class);
					startActivity(intent);
				}else{
					exchange();
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Message 1 redraws the countdown and reschedules itself every 1000 ms while the countdown
	 * layout is visible; hiding it ends the loop.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if(findViewById(R.id.layout_miaosha_time).getVisibility() == View.VISIBLE){
					updateMiaoShaTime();
					handler.sendEmptyMessageDelayed(1, 1000);
				}
				break;

			default:
				break;
			}
		}
		
	};

	/**
	 * Uses the same server-time estimate as exchange(). Before spikeTime nothing is drawn; before
	 * the start it counts down to the start, before the end it counts down to the end, and after
	 * that it shows "已结束" with zeros.
	 */
	private void updateMiaoShaTime(){
		long n = System.currentTimeMillis()-_sceneryInfo.getCurrentTime();
		long serverTime = _sceneryInfo.getServerTime() + n;
		if(serverTime >= _sceneryInfo.getSpikeTime()){
			if(serverTime < _sceneryInfo.getSpikeStartTime()){
				// The first three entries of the converted remaining time fill the hour, minute
				// and second views, each zero-padded to two digits, so 5 shows as "05".
				int[] time = parseDateTime.toIntArray(_sceneryInfo.getSpikeStartTime()- serverTime);
				((TextView)findViewById(R.id.tv_type)).setText("距开始");
				((TextView)findViewById(R.id.tv_hour)).setText(String.format("%02d", time[0]));
				((TextView)findViewById(R.id.tv_mintue)).setText(String.format("%02d", time[1]));
				((TextView)findViewById(R.id.tv_second)).setText(String.format("%02d", time[2]));
			}else if(serverTime < _sceneryInfo.getSpikeEndTime()){
				int[] time = parseDateTime.toIntArray(_sceneryInfo.getSpikeEndTime()- serverTime);
				((TextView)findViewById(R.id.tv_type)).setText("距结束");
				((TextView)findViewById(R.id.tv_hour)).setText(String.format("%02d", time[0]));
				((TextView)findViewById(R.id.tv_mintue)).setText(String.format("%02d", time[1]));
				((TextView)findViewById(R.id.tv_second)).setText(String.format("%02d", time[2]));
			}else{
				((TextView)findViewById(R.id.tv_type)).setText("已结束");
				((TextView)findViewById(R.id.tv_hour)).setText("00");
				((TextView)findViewById(R.id.tv_mintue)).setText("00");
				((TextView)findViewById(R.id.tv_second)).setText("00");
			}
		}
	}
}
