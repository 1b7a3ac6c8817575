package com.sun.tuituizu.zurenquan;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sun.tuituizu.R;
import com.sun.tuituizu.jieban.JiebanDetailActivity;
import com.sun.tuituizu.jieban.JiebanDetailProxy;
import com.sun.tuituizu.model.UserInfo;
import com.sun.tuituizu.model.ZurenquanInfo;
import com.sun.tuituizu.model.ZurenquanMessageInfo;
import com.valnevex.lib.baseworld.activity.AdapterActivity;
import com.valnevex.lib.baseworld.utils.HttpUtils;
import com.valnevex.widget.image.SmartImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZurenquanMessageActivity extends AdapterActivity<ZurenquanMessageInfo> implements View.OnClickListener {
	private int pageIndex = 0;
	private String type;
	private int isvalid = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = this.getIntent().getStringExtra("type");
		if(type.equals("MOMENTS")){
			((TextView) findViewById(R.id.tv_list_title)).setText("旅友圈");
		}else{
			((TextView) findViewById(R.id.tv_list_title)).setText("结伴信息");
		}
		((Button) findViewById(R.id.app_back)).setOnClickListener(this);
		mStrNullMessage = "您暂时还未收到任何回复";
		moreInfomationList(pageIndex);
	}

	private void getDataByPage(int _pageIndex){
		RequestParams rp = new RequestParams();
		int count = 0;
		if(type.equals("MOMENTS")){
			count = ZurenquanMessageProxy.getInstance().getCount();
		}else{
			count = JiebanMessageProxy.getInstance().getCount();
		}
		if(isvalid == 0){
			rp.put("page", String.valueOf(_pageIndex));
			rp.put("rows", "10");
			pageIndex = _pageIndex;
		}else if(count == 0){
			isvalid = 0;
			rp.put("page", String.valueOf(_pageIndex));
			rp.put("rows", "10");
		}		
		rp.put("isvalid", isvalid);
		rp.put("type", type);
		new HttpUtils().post(this, "psmoments/list"+"?aid="+UserInfo.user_id, rp,  new HttpUtils.HttpCompletionHandler() {
			
			@Override
			public void onSuccess(String result) {
				showInfomationList(result);
			}
			
			@Override
			public void onStart() {
			}
			
			@Override
			public void onFailure(Throwable error) {
				error.printStackTrace();
				Toast.makeText(ZurenquanMessageActivity.this, R.string.app_loading_fail, Toast.LENGTH_SHORT).show();
			}
		});
		
	}
	

	private void moreInfomationList(int _pageIndex) {
		if(listData.size() > 0){
			ZurenquanMessageInfo info = listData.get(listData.size()-1);
			if(info.getAccount() == null){
				listData.remove(listData.size()-1);
			}
		}
		getDataByPage(_pageIndex + 1);
	
	}
	
	private void showInfomationList(String result){
		try {
			JSONObject ret = new JSONObject(result);
			if (ret.getInt("errcode")==0) {
				if(type.equals("MOMENTS")){
					ZurenquanMessageProxy.getInstance().update(0);
				}else{
					JiebanMessageProxy.getInstance().update(0);
				}
				JSONObject data = ret.getJSONObject("data");
				boolean emptyResult = data.getBoolean("emptyResult");
				if(!emptyResult){
					JSONObject pageinfo = data.getJSONObject("pageInfo");					
					boolean firstPage= pageinfo.getBoolean("firstPage");					
					int index = 0;
					JSONArray jsarray = data.getJSONArray("results");
					for(int i=0;i<jsarray.length();i++){
						JSONObject info = jsarray.getJSONObject(i);
						String id = info.getString("momentId");
						JSONObject accountData = info.getJSONObject("account");
						String account_id = accountData.optString("id");
						boolean isexsit = false;
						for(ZurenquanMessageInfo obj : listData){
							if(obj.getId().equals(id) && obj.getType().equals(info.optString("type")) && account_id.equals(obj.getAccount().getId())){
								isexsit = true;
								break;
							}
						}
						if(!isexsit){
							ZurenquanMessageInfo obj = new ZurenquanMessageInfo(info);
							if(firstPage){
								listData.add(index,obj);
								index ++;
							}else{
								listData.add(obj);	
							}
						}					
					}
					if(isvalid == 1){
						listData.add(new ZurenquanMessageInfo(null));
					}
				}
				handlePage(data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			handlePage(null);
		}
	}
	
	private boolean checkObjectExists(ZurenquanMessageInfo info) {
		for (ZurenquanMessageInfo object : listData) {
			if (object.getId().equals(
					info.getId())) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public Object refreshing() {
		getDataByPage(1);
		return null;
	}

	@Override
	public void refreshed(Object obj) {
		if(obj != null){
			listData.clear();
			pageIndex = 0;
			showInfomationList((String)obj);
		}
	}

	@Override
	public void more() {
		moreInfomationList(pageIndex);
	}

	@Override
	protected void setLayoutView() {
		setContentView(R.layout.zurenquan_message_list_activity);
		setListView(R.id.zurenquan_message_list_view);	
		
		listView.getRefreshableView().setDividerHeight(0);
		
		showEmptyView(1);
	}

	@Override
	protected View getView(int position, View view) {
		if (view == null) {
			view = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.zurenquan_message_list_item, null);
		}
		ZurenquanMessageInfo info = listData.get(position);
		if(info.getAccount() == null){
			view.findViewById(R.id.layout_show_more).setVisibility(View.VISIBLE);
			view.findViewById(R.id.layout_detail).setVisibility(View.GONE);
		}
		else{
			view.findViewById(R.id.layout_show_more).setVisibility(View.GONE);
			view.findViewById(R.id.layout_detail).setVisibility(View.VISIBLE);
			((TextView) view.findViewById(R.id.tv_name)).setText(info.getAccount().getNickname());
			if(info.getType().equals("reply")){
				((TextView) view.findViewById(R.id.tv_content)).setText(info.getContent());
				((TextView) view.findViewById(R.id.tv_content)).setVisibility(View.VISIBLE);
				((ImageView) view.findViewById(R.id.iv_praise)).setVisibility(View.GONE);
			}else{
				((TextView) view.findViewById(R.id.tv_content)).setVisibility(View.GONE);							
				((ImageView) view.findViewById(R.id.iv_praise)).setVisibility(View.VISIBLE);
			}
			((SmartImageView) view.findViewById(R.id.img_personPic)).setImageUrl(info.getAccount().getPersonPic());
			((TextView) view.findViewById(R.id.tv_time)).setText(info.getCurrentTime());
			if(info.getMomentPic() != null){
				((SmartImageView) view.findViewById(R.id.iv_zurenquan)).setVisibility(View.VISIBLE);
				((SmartImageView) view.findViewById(R.id.iv_zurenquan)).setImageUrl(info.getMomentPic());
				((TextView) view.findViewById(R.id.tv_text)).setVisibility(View.GONE);
			}else {
				((SmartImageView) view.findViewById(R.id.iv_zurenquan)).setVisibility(View.GONE);
				((TextView) view.findViewById(R.id.tv_text)).setVisibility(View.VISIBLE);
				((TextView) view.findViewById(R.id.tv_text)).setText(info.getMomentContent());
			}
		}
		
		return view;
	}
	
	private void showDetail(int position) {
		position = position-1;
		if(position >=0 && position <listData.size()){
			ZurenquanMessageInfo info = listData.get(position);
			if(info.getAccount() == null){
				isvalid = 0;
				more();
			}
			else{
				JiebanDetailProxy helper = new JiebanDetailProxy(
						ZurenquanMessageActivity.this);
				helper.getJiebanDetail(info.getId(), new JiebanDetailProxy.OnGetJiebanDetailProxyListener() {
							
							@Override
							public void onGetDetailSuccessed(ZurenquanInfo info) {
								Intent intent = new Intent(ZurenquanMessageActivity.this, JiebanDetailActivity.class);
								Bundle bundle = new Bundle();   
						        bundle.putSerializable("info", info);
						        intent.putExtras(bundle);
						        startActivity(intent);
							}
						});
			}
		}
	}

	@Override
	protected void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		showDetail(position);
		
	}
	@Override
	public void __show() {
		
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.app_back:
			onBackPressed();			
			break;
		default:
			break;
		}
	}
	
}
