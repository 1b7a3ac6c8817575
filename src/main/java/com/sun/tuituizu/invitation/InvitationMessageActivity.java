package com.sun.tuituizu.invitation;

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
import com.sun.tuituizu.model.InvitationMessageInfo;
import com.sun.tuituizu.model.UserInfo;
import com.valnevex.lib.baseworld.activity.AdapterActivity;
import com.valnevex.lib.baseworld.utils.HttpUtils;
import com.valnevex.widget.image.SmartImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvitationMessageActivity extends AdapterActivity<InvitationMessageInfo> implements View.OnClickListener {
	private String type;
	private int pageIndex = 0;
	private int isvalid = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent getIntent = getIntent();
        type = getIntent.getStringExtra("type");
        
        TextView tvTitle = (TextView) findViewById(R.id.tv_list_title);
        tvTitle.setText("附近邀约");

        Button appBack = (Button) findViewById(R.id.app_back);
        appBack.setOnClickListener(this);
        
        mStrNullMessage = "您暂时还未收到任何回复";
        moreInfomationList(pageIndex);
    }
	/**
	 * 获取数据
	 * 
	 * @param _pageIndex
	 */
	private void getDataByPage(final int _pageIndex) {
		RequestParams rp = new RequestParams();
		int count = InvitationMessageProxy.getInstance().getCount();
		if(isvalid == 0) {
			rp.put("page", String.valueOf(_pageIndex));
			rp.put("rows", "10");
			pageIndex = _pageIndex;
		} else if(count == 0) {
			isvalid = 0;
			rp.put("page", String.valueOf(_pageIndex));
			rp.put("rows", "10");
		}
		rp.put("isvalid", isvalid);
		rp.put("id", UserInfo.user_id);
		new HttpUtils().post(this, "mobile/Invite/replylist", rp,
				new HttpUtils.HttpCompletionHandler() {
					@Override
					public void onFailure(Throwable error) {

						error.printStackTrace();
						if (pageIndex == _pageIndex) {
							pageIndex = _pageIndex - 1;
						}
						Toast.makeText(InvitationMessageActivity.this,
								R.string.app_loading_fail, Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(String content) {
						showInfomationList(content);

					}
				});
	}

	private void moreInfomationList(int _pageIndex) {
		if (listData.size() > 0) {
			InvitationMessageInfo invitationInfo = listData.get(listData
					.size() - 1);
			if (invitationInfo.getAccount() == null) {
				listData.remove(listData.size() - 1);
			}
		}
		getDataByPage(_pageIndex + 1);
	}

	private void showInfomationList(String result) {
		try {

			JSONObject ret = new JSONObject(result);

			int errcode = ret.getInt("errcode");
			if (errcode == 0) {
				InvitationMessageProxy.getInstance().update(0);
				JSONArray list = ret.optJSONArray("data");
				if (list == null || list.length() == 0) {
					showEmptyView(3);
				} else {
				for (int i = 0; i < list.length(); i++) {
					JSONObject quan = list.getJSONObject(i);
					String id = quan.getString("momentId");
					String accountId = quan.getJSONObject("account").optString("id");
					boolean isExists = false;
					for (InvitationMessageInfo p : listData) {
						if (p.getId().equals(id) && accountId.equals(p.getAccount().getId())) {
							isExists = true;
							break;
						}
					}

					if (!isExists) {
						InvitationMessageInfo p = new InvitationMessageInfo(quan);
						listData.add(p);
					}
				}
				}
				handlePage(null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			handlePage(null);
		}
	}

	@Override
	public void __show() {

	}

	@Override
	public Object refreshing() {
		getDataByPage(1);
		return null;
	}

	@Override
	public void refreshed(Object obj) {
		if (obj != null) {
			listData.clear();
			pageIndex = 0;
			showInfomationList((String) obj);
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
	protected View getView(int position, View convertView) {

		View view = convertView;

		if (view == null) {
			view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.zurenquan_message_list_item, null);
		}

		InvitationMessageInfo info = listData.get(position);

		if (info.getAccount() == null) {
			view.findViewById(R.id.layout_show_more).setVisibility(View.VISIBLE);
			view.findViewById(R.id.layout_detail).setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.layout_show_more).setVisibility(View.GONE);
			view.findViewById(R.id.layout_detail).setVisibility(View.VISIBLE);
			((TextView) view.findViewById(R.id.tv_name)).setText(info.getAccount().getNickname());
			// 评论显示内容，否则显示点赞图标
			if(info.getType().equals("reply")) {
				((TextView) view.findViewById(R.id.tv_content)).setText(info.getContent());
				((TextView) view.findViewById(R.id.tv_content)).setVisibility(View.VISIBLE);
				((ImageView) view.findViewById(R.id.iv_praise)).setVisibility(View.GONE);
			} else {
				((TextView) view.findViewById(R.id.tv_content)).setVisibility(View.GONE);
				((ImageView) view.findViewById(R.id.iv_praise)).setVisibility(View.VISIBLE);
			}
			
			((SmartImageView) view.findViewById(R.id.img_personPic)).setImageUrl(info.getAccount().getPersonPic());
			((TextView) view.findViewById(R.id.tv_time)).setText(info.getCurrentTime());
			if(info.getMomentPic() != null) {
				((SmartImageView) view.findViewById(R.id.iv_zurenquan)).setVisibility(View.VISIBLE);
				((SmartImageView) view.findViewById(R.id.iv_zurenquan)).setImageUrl(info.getMomentPic());
				((TextView) view.findViewById(R.id.tv_text)).setVisibility(View.GONE);
			} else {
				((SmartImageView) view.findViewById(R.id.iv_zurenquan)).setVisibility(View.GONE);
				((TextView) view.findViewById(R.id.tv_text)).setVisibility(View.VISIBLE);
				((TextView) view.findViewById(R.id.tv_text)).setText(info.getMomentContent());
			}
		}
		return view;
	}

	private void showDetail(int idx) {
		if (--idx < 0 || idx >= listData.size()) {
			return;
		}

		InvitationMessageInfo info = listData.get(idx);
		if (info.getAccount() == null) {
			isvalid = 0;
			more();
		} else {
			Intent intent = new Intent(InvitationMessageActivity.this, InvitationDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("id", info.getId());
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	@Override
	protected void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		showDetail(position);

	}
	
    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_back:
			super.onBackPressed();
			break;
		default:
			break;
		}
	}
}
