/*
 * Shows a paged, two-tab feed of posts for one account: tab 0 loads invitation posts and tab 1
 * loads partner posts. The endpoint in _command decides the request keys, the model class built
 * from each JSON result, the row layout and the detail screen. onCreate picks the account and
 * starting tab from the intent extras. getDataByPage then posts a page request, and
 * showInfomationList parses the response into listData, skipping ids already present. The
 * AdapterActivity base drives refresh and load-more through refreshing, refreshed and more and
 * renders rows through getView, while row taps open detail screens, praise or delete posts, or
 * file reports, and detail-screen results are merged back in onActivityResult.
 */
package com.sun.tuituizu.dongtai;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sun.tuituizu.R;
import com.sun.tuituizu.activity.ImageViewActivity;
import com.sun.tuituizu.adapter.Image9ListAdapter;
import com.sun.tuituizu.invitation.InvitationDetailActivity;
import com.sun.tuituizu.jieban.JiebanDetailActivity;
import com.sun.tuituizu.jieban.JiebanXiehouDetailActivity;
import com.sun.tuituizu.jieban.XiehouDetailProxy;
import com.sun.tuituizu.model.BaseObject;
import com.sun.tuituizu.model.InvitationInfo;
import com.sun.tuituizu.model.ReportUtils;
import com.sun.tuituizu.model.UserInfo;
import com.sun.tuituizu.model.XiehouInfo;
import com.sun.tuituizu.model.ZhutiInfo;
import com.sun.tuituizu.model.ZurenquanInfo;
import com.sun.tuituizu.model.parseDateTime;
import com.sun.tuituizu.tuituizuren.MyInfoActivity;
import com.sun.tuituizu.zhuti.ZhutiHuodongDetailActivity;
import com.valnevex.lib.baseworld.activity.AdapterActivity;
import com.valnevex.lib.baseworld.utils.HttpUtils;
import com.valnevex.lib.baseworld.widget.CircleImageView;
import com.valnevex.lib.baseworld.widget.FBCustomDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDongtaiListActivity extends AdapterActivity<BaseObject> implements View.OnClickListener {
	/**
	 * Account whose posts are listed, taken from the "aid" extra; outside the MOMENTS type a null
	 * or empty extra is replaced by the current user's id.
	 */
	private String _aid;
	private String _type;
	/**
	 * Last page number requested; 0 means nothing is loaded yet, and more() asks for pageIndex +
	 * 1.
	 */
	private int pageIndex = 0;
	/**
	 * Row position saved by the praise and report handlers; delete() reads it later, so it must
	 * still point at the row the user confirmed.
	 */
	private int _index;
	/**
	 * Endpoints for the two tabs: index 0 lists invitation posts and index 1 lists partner posts.
	 * Code compares _command against these entries to choose request keys, model class, row layout
	 * and detail screen.
	 */
	private String[] _commandList = {
			"mobile/Invite/getInvitelist",
			"partner/list",
	};
	
	/**
	 * Current tab's endpoint; it is also stored as the tag of each inflated row, so getView can
	 * tell which layout a recycled row holds.
	 */
	private String _command = _commandList[0];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		_aid = this.getIntent().getStringExtra("aid");
		_type = this.getIntent().getStringExtra("type");
		// A missing type falls back to jieban, which only selects the partner tab when a non-empty
		// aid was passed; with no aid the list stays on the invitation tab for the current user.
		if (_type == null) _type ="jieban";
		
		// MOMENTS keeps whatever aid was passed, possibly null, in which case getDataByPage sends
		// the current user's id under the id key instead of admid.
		if (_type.equals("MOMENTS")) {
			((TextView)findViewById(R.id.tv_list_title)).setText("关注人的动态");
			_command = _commandList[0];
			mStrNullMessage = "未发任何动态";
		}else if (_aid == null || _aid.equals("")) {
			_aid = UserInfo.user_id;
			mStrNullMessage = "您还未发任何动态";
		}else {
			if (_type.equals("jieban")) {
				((TextView)findViewById(R.id.tv_list_title)).setText("TA的结伴");
				_command = _commandList[1];
			}else {
				((TextView)findViewById(R.id.tv_list_title)).setText("TA的动态");
				_command = _commandList[0];
			}
			mStrNullMessage = "未发任何动态";
		}

        // The first page is requested before the tab listeners are set; its result is shown only
        // if the tab has not changed by the time it arrives.
        getDataByPage(1);
        
        ((TextView)findViewById(R.id.tv_invite)).setOnClickListener(this);
        ((TextView)findViewById(R.id.tv_jieban)).setOnClickListener(this);
        // The gift tab is only offered when viewing one's own posts. Hiding it must happen before
        // updateTextView, which reads its visibility to pick the partner tab's background.
        if (_aid != null && _aid.equals(UserInfo.user_id)) {
        	findViewById(R.id.tv_gift).setOnClickListener(this);
        }else {
        	findViewById(R.id.tv_gift).setVisibility(View.GONE);
        }
        updateTextView();
        
        ((Button) findViewById(R.id.app_back)).setOnClickListener(this);
    }
	
	/**
	 * Highlights the tab matching _command: the selected tab gets white text and a selected
	 * background, the other gets black text and no background.
	 */
	private void updateTextView() {
		if (_command.equals(_commandList[0])) {
			((TextView)findViewById(R.id.tv_invite)).setTextColor(ContextCompat.getColor(this, R.color.white));
			((TextView)findViewById(R.id.tv_invite)).setBackgroundResource(R.drawable.button_tab_left_selected);
			((TextView)findViewById(R.id.tv_jieban)).setTextColor(ContextCompat.getColor(this, R.color.black));
			((TextView)findViewById(R.id.tv_jieban)).setBackground(null);
		}else if (_command.equals(_commandList[1])) {
			((TextView)findViewById(R.id.tv_jieban)).setTextColor(ContextCompat.getColor(this, R.color.white));
			// With the gift tab gone the partner tab is the rightmost one, so it takes the
			// right-rounded background; otherwise it takes the centre one.
			if (findViewById(R.id.tv_gift).getVisibility() == View.GONE) {
				((TextView)findViewById(R.id.tv_jieban)).setBackgroundResource(R.drawable.button_tab_right_selected);
			}else {
				((TextView)findViewById(R.id.tv_jieban)).setBackgroundResource(R.drawable.button_tab_center_selected);
			}
			((TextView)findViewById(R.id.tv_invite)).setTextColor(ContextCompat.getColor(this, R.color.black));
			((TextView)findViewById(R.id.tv_invite)).setBackground(null);
		}
	}

	/**
	 * 刷新消息列表
	 * @param _pageIndex 页码
	 */
	private void getDataByPage(final int _pageIndex) {
		// Recorded before the request so onFailure can tell whether a newer request has since
		// replaced it.
		pageIndex = _pageIndex;
		
		RequestParams rp = new RequestParams();
		rp.put("page", String.valueOf(pageIndex));
		// Pages hold 10 rows; page numbers start at 1.
		rp.put("rows", "10");
		
		// Tab 0 filters by admid and tab 1 by aid; only a null _aid falls back to sending the
		// current user under id.
		if (_aid == null) {
			rp.put("id", UserInfo.user_id);
		}else {
			if (_command.equals(_commandList[0])) {
				rp.put("admid", _aid);
			}else {
				rp.put("aid", _aid);
			}
		}
		// Copy held for onSuccess, since a tab tap may reassign _command before the response
		// arrives.
		final String command = _command;
		new HttpUtils().post(this, _command, rp, new HttpUtils.HttpCompletionHandler() {

			@Override
			public void onStart() {
				showProgressBar("", "请稍候...");
			}

			@Override
			public void onSuccess(String result) {
				// The list is filled before the progress bar is hidden, unless the tab changed
				// while the page was loading. A JSON error is caught inside, so the bar is still hidden.
				if (command.equals(_command)) showInfomationList(result);
				hideProgressBar();
			}

			@Override
			public void onFailure(Throwable error) {
				error.printStackTrace();
				Toast.makeText(MyDongtaiListActivity.this, R.string.app_loading_fail, Toast.LENGTH_SHORT).show();
				// Steps back one page only if no later request has changed pageIndex, so the next
				// more() retries the same page: more() at pageIndex 2 asks for 3, the failure sets
				// pageIndex back to 2, and the next more() asks for 3 again.
				if (pageIndex == _pageIndex) {
					pageIndex = _pageIndex - 1;
				}
				hideProgressBar();
			}
		});
	}

	/**
	 * 获取更多数据
	 * 
	 * @param _pageIndex
	 *            当前页码
	 */
	private void moreInfomationList(int _pageIndex) {
		// Asks for the page after the given one; with pageIndex 0 after a refresh this loads page
		// 1.
		getDataByPage(_pageIndex + 1);
	}
	
	/**
	 * 根据结果更新列表
	 * @param result
	 */
	private void showInfomationList(String result){
		try {
			// The tab highlight is updated here, when a response arrives, rather than at the tab
			// tap.
			updateTextView();
			
			JSONObject ret = new JSONObject(result);
			// errcode 0 means success; any other value shows the server's errmsg and leaves
			// listData unchanged.
			int errcode = ret.getInt("errcode");
			if (errcode == 0) {
				JSONObject data = ret.getJSONObject("data");
				// An empty result adds no rows but still reaches handlePage with the data object.
				boolean emptyResult = data.getBoolean("emptyResult");
				if (!emptyResult) {
					JSONArray list = data.getJSONArray("results");
					for (int i = 0; i < list.length(); i++) {
						JSONObject scenic = list.getJSONObject(i);
						// Each result becomes the model class of the current tab. Entries whose id
						// is already in listData are skipped, so reloading page 1 without clearing
						// the list does not duplicate rows.
						if (_command.equals(_commandList[0])) {
							InvitationInfo info = new InvitationInfo(scenic);
							if (!checkObjectExists(info)) listData.add(info);
						}else if (_command.equals(_commandList[1])) {
							ZurenquanInfo info = new ZurenquanInfo(scenic);
							if (!checkObjectExists(info)) listData.add(info);
						}
					}
				}
				handlePage(data);
			}else {
				String errmsg = ret.getString("errmsg");
				Toast.makeText(this, errmsg, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Linear search of listData by id, so adding n results to a list of m rows costs about n times
	 * m comparisons. Every stored item needs a non-null id, since equals is called on the stored
	 * item's id.
	 */
	private boolean checkObjectExists(BaseObject object) {
		boolean ret = false;
		for (BaseObject info :listData) {
			if (info.getId().equals(object.getId())) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	/*****************************通用方法*****************************/
	@Override
	public void __show() {}

	@Override
	public Object refreshing() {
		// Returns null; refreshed() below only acts on a non-null value, so the reloaded rows
		// arrive through getDataByPage's own callback and are merged into the existing list.
		getDataByPage(1);
		return null;
	}

	@Override
	public void refreshed(Object obj) {
		// With a response string the list is rebuilt: cleared, page counter reset to 0, then
		// parsed.
		if (obj != null) {
			listData.clear();
			pageIndex = 0;
			showInfomationList((String) obj);
		}
	}

	@Override
	public void more() {
		// Loads the page after the last one requested.
		moreInfomationList(pageIndex);
	}

	@Override
	protected void setLayoutView() {
		setContentView(R.layout.dongtai_list_activity);
		setListView(R.id.dongtai_list_view);
		showEmptyView(1);
	}

	@Override
	protected View getView(int position, View convertView) {
		View view = convertView;
        // A row is reused only if it was inflated for the current tab, whose endpoint is stored as
        // the row's tag; a row from the other tab is discarded and a fresh one is inflated.
        if (view == null || !view.getTag().equals(_command)) {
        	if (_command.equals(_commandList[0])) {
        		view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.invitation_list_item, null);
        	}else {
        		view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.jieban_list_item, null);
        	}
        	view.setTag(_command);
        	
        	((RelativeLayout)view.findViewById(R.id.layout_userinfo)).setOnClickListener(this);
        	((LinearLayout)view.findViewById(R.id.layout_detail)).setOnClickListener(this);
        	view.findViewById(R.id.layout_praise).setOnClickListener(this);
        	view.findViewById(R.id.layout_comment).setOnClickListener(this);
			view.findViewById(R.id.tv_content).setOnClickListener(this);
        	((GridView)view.findViewById(R.id.imageList)).setOnItemClickListener(new AdapterView.OnItemClickListener() {

        		@Override
        		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
        			// The grid's tag holds the row position, and the clicked cell's position is
        			// the picture index the viewer opens first.
        			int index = Integer.parseInt(parent.getTag().toString());
        			ArrayList<String> picList;
        			if (_command.equals(_commandList[0])) {
        				InvitationInfo info = (InvitationInfo) listData.get(index);
        				picList = info.getPicList();
        			}else {
        				ZurenquanInfo info = (ZurenquanInfo) listData.get(index);
        				picList = info.getPiclist();
        			}
        			ImageViewActivity dialog = new ImageViewActivity(MyDongtaiListActivity.this,MyDongtaiListActivity.this, picList, position);
        			dialog.show();
        		}
        	});
        	
        	view.findViewById(R.id.layout_btn_report).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (UserInfo.check(MyDongtaiListActivity.this)) {
						// The row position is stored in _index so delete() can find the item after
						// the confirmation dialog closes.
						_index = Integer.parseInt(v.getTag().toString()); 
						BaseObject info = listData.get(_index);
						if (info != null) {
							String userId = null;
							if (_command.equals(_commandList[0])) {
								// For both tabs the poster's id comes from the row's account.
								userId = ((InvitationInfo)info).getAccount().getId();
							}else if (_command.equals(_commandList[1])) {
								userId = ((ZurenquanInfo)info).getAccount().getId();
							}
							// The poster of the row is offered deletion after confirmation; any
							// other user reports the poster's id instead.
							if (userId != null && userId.equals(UserInfo.user_id)) {
								FBCustomDialog.Builder dialog = new FBCustomDialog.Builder(MyDongtaiListActivity.this);
					    		dialog.setTitle("提示");
					    		dialog.setMessage("确定要删除该信息？");
					    		dialog.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			        				@Override
			        				public void onClick(DialogInterface dialog,int which) {
			        					delete();
			        					dialog.dismiss();
			        				}
			        			});
					    		dialog.setNegativeButton("取消",new DialogInterface.OnClickListener() {
			        				@Override
			        				public void onClick(DialogInterface dialog, int which) {
			        					dialog.dismiss();
			        				}
			        			});
					    		dialog.create().show();
							}else {
								ReportUtils report = new ReportUtils();
								report.report(MyDongtaiListActivity.this,MyDongtaiListActivity.this, userId);
							}
						}
					}
				}
			});
        }
        // Tab 0 rows show invitation fields and at most three pictures; tab 1 rows show partner
        // fields and every picture.
        if (_command.equals(_commandList[0])) {
        	InvitationInfo info = (InvitationInfo) listData.get(position);
        	((TextView)view.findViewById(R.id.tv_name)).setText(info.getAccount().getNickname());
    		if (info.getPraise() == 0) {
        		((TextView) view.findViewById(R.id.tv_praise)).setText("");
        	}else {
        		((TextView) view.findViewById(R.id.tv_praise)).setText(String.valueOf(info.getPraise()));
        	}
    		// Zero praises show an empty count and the unpraised icon; any other count shows the
    		// number and the praised icon.
    		if (info.getPraise() == 0) {
        		((TextView) view.findViewById(R.id.tv_praise)).setText("");
        		((ImageView) view.findViewById(R.id.img_praise)).setImageResource(R.drawable.praise);
        	}else {
        		((TextView) view.findViewById(R.id.tv_praise)).setText(String.valueOf(info.getPraise()));
        		((ImageView) view.findViewById(R.id.img_praise)).setImageResource(R.drawable.praised);
        	}
        	((TextView)view.findViewById(R.id.tv_addtime)).setText(info.getCreated());
        	// A zero reply count is shown as empty text rather than 0.
        	if (info.getReplyCount() == 0) {
        		((TextView) view.findViewById(R.id.tv_comments)).setText("");
        	}else {
        		((TextView) view.findViewById(R.id.tv_comments)).setText(String.valueOf(info.getReplyCount()));
        	}
        	((RelativeLayout)view.findViewById(R.id.layout_userinfo)).setTag(position);
        	// Tags are reset on every bind because the listeners attached at inflation read the
        	// row position from them.
        	view.findViewById(R.id.layout_praise).setTag(position);
        	view.findViewById(R.id.layout_btn_report).setTag(position);
        	((LinearLayout)view.findViewById(R.id.layout_detail)).setTag(position);
        	view.findViewById(R.id.layout_detail).setOnClickListener(this);
        	view.findViewById(R.id.layout_comment).setTag(position);
        	((TextView)view.findViewById(R.id.tv_content)).setText(info.getContent());
        	view.findViewById(R.id.tv_content).setTag(position);
        	((TextView)view.findViewById(R.id.tv_address)).setText(info.getPlace());
        	((TextView)view.findViewById(R.id.tv_time)).setText(info.getTime());
        	((TextView)view.findViewById(R.id.tv_sex)).setText(info.getSexString());
        	((TextView)view.findViewById(R.id.tv_amount)).setText(String.valueOf(info.getTripnumber()));
        	((TextView)view.findViewById(R.id.tv_fee)).setText(info.getFeeString());
        	((TextView)view.findViewById(R.id.tv_chuxing)).setText(info.getTriptypeString());
        	((CircleImageView)view.findViewById(R.id.img_head)).setUrl(info.getAccount().getPersonPic());
        	// Only the value 女 selects the female icon; a null or any other value shows the male
        	// icon.
        	if (info.getAccount().getSex() != null && info.getAccount().getSex().equals("女")) {
        		((ImageView)view.findViewById(R.id.iv_sex)).setImageResource(R.drawable.icon_female);
        	}else {
        		((ImageView)view.findViewById(R.id.iv_sex)).setImageResource(R.drawable.icon_male);
        	}
        	TextView tv_report = (TextView)view.findViewById(R.id.tv_report);
        	// The owner sees the delete label without the report icon, and others see the report
        	// label, matching the choice the report button makes when tapped.
        	if (info.getAccount().getId().equals(UserInfo.user_id)) {
        		view.findViewById(R.id.img_report).setVisibility(View.GONE);
        		tv_report.setText("删除");
        		tv_report.setTextColor(Color.rgb(255,122,53));
        	}else {
        		view.findViewById(R.id.img_report).setVisibility(View.VISIBLE);
        		tv_report.setText("举报");
        		tv_report.setTextColor(Color.rgb(255,122,53));
        	}
        	GridView gv = (GridView) view.findViewById(R.id.imageList);
        	gv.setTag(position);
        	ArrayList<String> list = new ArrayList<String>();
        	// Copies up to the first three picture URLs: a post with 5 pictures shows 3, one with
        	// 2 shows 2.
        	for (int i = 0; i < 3; i++) {
        		if (i < info.getPicList().size()) list.add(info.getPicList().get(i));
        	}
        	// The grid's height is set from the picture count, and the returned cell height is
        	// passed to the adapter.
        	int cellheight=setGridViewHeightBasedOnChildren(gv,list.size());
        	Image9ListAdapter adapter = new Image9ListAdapter(list, this,cellheight);
        	gv.setAdapter(adapter);
		}else if (_command.equals(_commandList[1])) {
			ZurenquanInfo info = (ZurenquanInfo) listData.get(position);
			((TextView)view.findViewById(R.id.tv_name)).setText(info.getNickname());
			((TextView)view.findViewById(R.id.tv_startplace)).setText(String.valueOf(info.getStartplace()));
			((TextView)view.findViewById(R.id.tv_endplace)).setText(String.valueOf(info.getEndplace()));
			((TextView)view.findViewById(R.id.tv_starttime)).setText(String.valueOf(info.getStarttime()));
			((TextView)view.findViewById(R.id.tv_endtime)).setText(String.valueOf(info.getEndtime()));
			((TextView)view.findViewById(R.id.tv_time)).setText(parseDateTime.format(Long.parseLong(info.getCreated())));
			if (info.getPraise() == 0) {
        		((TextView) view.findViewById(R.id.tv_praise)).setText("");
        		((ImageView) view.findViewById(R.id.img_praise)).setImageResource(R.drawable.praise);
        	}else {
        		((TextView) view.findViewById(R.id.tv_praise)).setText(String.valueOf(info.getPraise()));
        		((ImageView) view.findViewById(R.id.img_praise)).setImageResource(R.drawable.praised);
        	}
			TextView tv_content = (TextView)view.findViewById(R.id.tv_content);
			tv_content.setText(info.getContent());
			if (info.getReplyCount() == 0) {
        		((TextView) view.findViewById(R.id.tv_comments)).setText("");
        	}else {
        		((TextView) view.findViewById(R.id.tv_comments)).setText(String.valueOf(info.getReplyCount()));
        	}
        	((RelativeLayout)view.findViewById(R.id.layout_userinfo)).setTag(position);
        	view.findViewById(R.id.layout_praise).setTag(position);
        	view.findViewById(R.id.layout_btn_report).setTag(position);
        	((LinearLayout)view.findViewById(R.id.layout_detail)).setTag(position);
        	view.findViewById(R.id.layout_comment).setTag(position);
        	view.findViewById(R.id.tv_content).setTag(position);
        	((TextView)view.findViewById(R.id.tv_sex)).setText(info.getSexString());
        	((TextView)view.findViewById(R.id.tv_amount)).setText(String.valueOf(info.getTripnumber()));
        	((TextView)view.findViewById(R.id.tv_fee)).setText(info.getFeeString());
        	((TextView)view.findViewById(R.id.tv_chuxing)).setText(info.getTriptypeString());
        	((TextView)view.findViewById(R.id.tv_location)).setText("我在 "+info.getCity());
        	if (info.getAccount().getSex() != null && info.getAccount().getSex().equals("女")) {
        		((ImageView)view.findViewById(R.id.iv_sex)).setImageResource(R.drawable.icon_female);
        	}else {
        		((ImageView)view.findViewById(R.id.iv_sex)).setImageResource(R.drawable.icon_male);
        	}
        	((CircleImageView)view.findViewById(R.id.img_head)).setUrl(info.getPersonPic());
        	
        	GridView gv = (GridView) view.findViewById(R.id.imageList);
        	gv.setTag(position);
        	// Unlike tab 0, the whole picture list is passed to the grid.
        	int cellheight=setGridViewHeightBasedOnChildren(gv,info.getPiclist().size());
        	Image9ListAdapter adapter = new Image9ListAdapter(info.getPiclist(), this,cellheight);
        	gv.setAdapter(adapter);
        	TextView tv_report = (TextView)view.findViewById(R.id.tv_report);
        	// Rows posted by the current user get the delete label and no report icon.
        	if (info.getUserId().equals(UserInfo.user_id)) {
        		view.findViewById(R.id.img_report).setVisibility(View.GONE);
        		tv_report.setText("删除");
        		tv_report.setTextColor(Color.rgb(255,122,53));
        	}else {
        		view.findViewById(R.id.img_report).setVisibility(View.VISIBLE);
        		tv_report.setText("举报");
        		tv_report.setTextColor(Color.rgb(255,122,53));
        	}
		}
		
		return view;
	}
	
	@Override
	protected void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		// Converts the list view position to a listData index by subtracting one, so row 1 of the
		// list view opens item 0.
		showDetail(position-1);
	}
	
	/**
	 * Opens the detail screen for the tab's model; request codes 42 and 23 route the detail
	 * screen's result back to onActivityResult.
	 */
	private void showDetail(int position) {
    	if (_command.equals(_commandList[0])) {
    		Intent intent = new Intent(this,InvitationDetailActivity.class);
        	Bundle bundle = new Bundle();
        	bundle.putSerializable("info", (InvitationInfo)listData.get(position));
        	intent.putExtras(bundle);
        	startActivityForResult(intent, 42);
    	}else if (_command.equals(_commandList[1])){
    		Intent intent = new Intent(this,JiebanDetailActivity.class);
        	Bundle bundle = new Bundle();
        	bundle.putSerializable("info", (ZurenquanInfo)listData.get(position));
        	intent.putExtras(bundle);
        	startActivityForResult(intent, 23);
    	}else {
    		Intent intent = new Intent(this,ZhutiHuodongDetailActivity.class);
        	Bundle bundle = new Bundle();
        	bundle.putSerializable("info", (ZhutiInfo)listData.get(position));
        	intent.putExtras(bundle);
        	startActivity(intent);
    	}
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_back:
			onBackPressed();
			break;
		case R.id.linearLayout1:
			// Tags set in getView hold the row position as an Integer, read back through toString.
			showDetail(Integer.parseInt(v.getTag().toString()));
			break;
		case R.id.tv_content:
		case R.id.layout_comment:
		case R.id.layout_detail:
			showDetail(Integer.parseInt(v.getTag().toString()));
			break;
		case R.id.tv_invite:
			// Switching tabs clears listData and loads page 1 of the other endpoint; tapping the
			// active tab does nothing.
			if (!_command.equals(_commandList[0])) {
				_command = _commandList[0];
				listData.clear();
				getDataByPage(1);
			}
			break;
		case R.id.tv_jieban:
			if (!_command.equals(_commandList[1])) {
				_command = _commandList[1];
				listData.clear();
				getDataByPage(1);
			}
			break;
		case R.id.tv_gift:
			startActivity(new Intent(this, GiftsListActivity.class));
			break;
		case R.id.layout_praise:
        	// Requires UserInfo.check to pass; the row is remembered in _index and its id is sent
        	// to praise().
        	if (UserInfo.check(this)) {
        		_index = Integer.parseInt(v.getTag().toString());
    			String id = listData.get(_index).getId();
            	praise(id);
        	}
			break;
		case R.id.layout_userinfo:
			String userId;
        	if (_command.equals(_commandList[0])) {
        		InvitationInfo info = (InvitationInfo) listData.get(Integer.parseInt(v.getTag().toString()));
        		userId = info.getAccount().getId();
        	}else {
        		ZurenquanInfo info = (ZurenquanInfo) listData.get(Integer.parseInt(v.getTag().toString()));
        		userId = info.getAccount().getId();
        	}
        	// The current user's own avatar opens MyInfoActivity. Another user's profile is first
        	// fetched as XiehouInfo, and the detail screen opens only when that fetch succeeds.
        	if (userId != null) {
        		if (userId.equals(UserInfo.user_id)) {
        			Intent intent = new Intent(this,MyInfoActivity.class);
    				intent.putExtra("user_id", userId);
    				startActivityForResult(intent, 2);
        		}else {
        			XiehouDetailProxy proxy = new XiehouDetailProxy(this);
					proxy.getXiehouDetail(userId, new XiehouDetailProxy.OnGetXiehouDetailProxyListener() {
						
						@Override
						public void onGetDetailSuccessed(XiehouInfo info) {
							Intent intent = new Intent(MyDongtaiListActivity.this,JiebanXiehouDetailActivity.class);
			            	Bundle bundle = new Bundle();
			            	bundle.putSerializable("info", info);
			            	intent.putExtras(bundle);
			            	startActivity(intent);
						}
					});
        		}
        	}
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are merged; any other result code leaves listData unchanged.
		if (resultCode == RESULT_OK) {
			// Codes 22 and 21 return a new partner post, which is added at the top of the list.
			if (requestCode == 22) {
				ZurenquanInfo info = (ZurenquanInfo) data.getSerializableExtra("info");
				if (info != null) listData.add(0, info);
			}else if (requestCode == 21){
				ZurenquanInfo info = (ZurenquanInfo) data.getSerializableExtra("info");
				if (info != null) listData.add(0, info);
			}else if (requestCode == 42) {
				// A detail screen returns the post id plus either type delete, which removes the
				// matching row, or new reply and praise counts; missing counts default to 0.
				String id = data.getStringExtra("id");
				String type = data.getStringExtra("type");
				int reply = data.getIntExtra("reply", 0);
				int praise = data.getIntExtra("praise", 0);
				if (adapter != null) {
					for (int i = 0; i < listData.size(); i++) {
						// Every row is cast to InvitationInfo, so this branch expects listData to
						// hold only tab 0 items.
						InvitationInfo info = (InvitationInfo)listData.get(i);
						if (info.getId().equals(id)) {
							if (type != null && type.equals("delete")) {
								listData.remove(info);
							}else {
								info.setReplyCount(reply);
								info.setPraise(praise);
							}
							adapter.notifyDataSetChanged();
							break;
						}
					}
				}
			}else if (requestCode == 23){
				String id = data.getStringExtra("id");
				String type = data.getStringExtra("type");
				int reply = data.getIntExtra("reply", 0);
				int praise = data.getIntExtra("praise", 0);
				if (adapter != null) {
					for (int i = 0; i < listData.size(); i++) {
						ZurenquanInfo info = (ZurenquanInfo)listData.get(i);
						if (info.getId().equals(id)) {
							if (type != null && type.equals("delete")) {
								listData.remove(info);
							}else {
								info.setReplyCount(reply);
								info.setPraise(praise);
							}
							adapter.notifyDataSetChanged();
							break;
						}
					}
				}
			}
			// An adapter is created on first use; otherwise the list is told to redraw.
			if (adapter == null) {
		        adapter = new Adapter(this);
		        listView.setAdapter(adapter);
			}else {
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Deletes the row at _index: tab 0 sends nid and aid as parameters, while tab 1 puts the id in
	 * the endpoint path and sends no parameters.
	 */
	private void delete() {
		String deleteCommand = "";
		RequestParams rp = new RequestParams();
		String id;
		if (_command.equals(_commandList[0])) {
			id = ((InvitationInfo)listData.get(_index)).getId();
			deleteCommand = "mobile/Invite/delete";
			rp.put("nid", id);
			rp.put("aid", UserInfo.user_id);
		}else if (_command.equals(_commandList[1])) {
			id = ((ZurenquanInfo)listData.get(_index)).getId();
			deleteCommand = "partner/list/delete/" + id;
		}
		final BaseObject target = listData.get(_index);
		new HttpUtils().post(this, deleteCommand, rp, new HttpUtils.HttpCompletionHandler() {
			
			@Override
			public void onStart() {
			}
			
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject ret = new JSONObject(result);
					int errcode = ret.getInt("errcode");
					if (errcode == 0) {
						// Removes the item captured when the request was sent, so later taps or
						// a cleared list do not change which row goes.
						listData.remove(target);
						if (adapter != null) adapter.notifyDataSetChanged();
					}
					// The server's errmsg is shown whether or not the delete succeeded.
					String errmsg = ret.getString("errmsg");
					Toast.makeText(MyDongtaiListActivity.this, errmsg, Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				error.printStackTrace();
				Toast.makeText(MyDongtaiListActivity.this, R.string.app_loading_fail, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Sends a praise for the post id with the current user as aid; the response carries the
	 * updated post, whose praise count is copied onto the matching row.
	 */
	private void praise(String id) {
		RequestParams rp = new RequestParams();
		rp.put("aid", UserInfo.user_id);
		new HttpUtils().post(this, "psm/account/prise/"+id, rp, new HttpUtils.HttpCompletionHandler() {
			
			@Override
			public void onStart() {
			}
			
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject ret = new JSONObject(result);
					int errcode = ret.getInt("errcode");
					if (errcode == 0) {
						JSONObject data = ret.getJSONObject("data");
						JSONObject partner = data.getJSONObject("partnerSubjectMoments");
						// The row is found by the id in the response, not by the id that was sent.
						String id = partner.getString("id");
						for (int i = 0; i < listData.size(); i++) {
							BaseObject info = listData.get(i);
							// Only partner rows are updated; an invitation row with the same id is
							// left as it is.
							if (info instanceof ZurenquanInfo && info.getId().equals(id)) {
								((ZurenquanInfo)info).setPraise(partner.getInt("praise"));
								adapter.notifyDataSetChanged();
								break;
							}
						}
					}
					// errmsg is shown for both outcomes.
					String errmsg = ret.getString("errmsg");
					Toast.makeText(MyDongtaiListActivity.this, errmsg, Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				// A failed praise request is only logged; no toast is shown.
				error.printStackTrace();
			}
		});
	}
    
}
