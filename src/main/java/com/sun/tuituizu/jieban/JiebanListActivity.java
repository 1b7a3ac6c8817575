/*
 * Shows a paged list of partner posts from the server and lets the user search by start and end
 * place, praise a post, open its detail, copy its text, and delete their own post or report
 * someone else's. Loading goes through moreInfomationList or getDataByPage, then HttpUtils.post,
 * then showInfomationList, which merges results into the inherited listData and passes the page
 * data to handlePage. getView stores each row's position as a tag on its clickable views, and
 * onClick and the row listeners read that tag back to index listData. Results from the add screen
 * (request 21) and the detail screen (request 23) are written back into listData in place.
 */
package com.sun.tuituizu.jieban;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sun.tuituizu.R;
import com.sun.tuituizu.activity.FBActionSheetDialog;
import com.sun.tuituizu.activity.FBActionSheetDialog.OnActionSheetDialogLisenter;
import com.sun.tuituizu.activity.HomeSearchActivity;
import com.sun.tuituizu.activity.ImageViewActivity;
import com.sun.tuituizu.adapter.Image9ListAdapter;
import com.sun.tuituizu.jieban.XiehouDetailProxy.OnGetXiehouDetailProxyListener;
import com.sun.tuituizu.model.ReportUtils;
import com.sun.tuituizu.model.UserInfo;
import com.sun.tuituizu.model.XiehouInfo;
import com.sun.tuituizu.model.ZurenquanInfo;
import com.sun.tuituizu.model.parseDateTime;
import com.sun.tuituizu.tuituizuren.MyInfoActivity;
import com.sun.tuituizu.zurenquan.JiebanMessageProxy;
import com.valnevex.lib.baseworld.activity.AdapterActivity;
import com.valnevex.lib.baseworld.main.MainTabHelper;
import com.valnevex.lib.baseworld.utils.HttpUtils;
import com.valnevex.lib.baseworld.utils.HttpUtils.HttpCompletionHandler;
import com.valnevex.lib.baseworld.widget.CircleImageView;
import com.valnevex.lib.baseworld.widget.FBCustomDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JiebanListActivity extends AdapterActivity<ZurenquanInfo> implements OnClickListener{
	
	/**
	 * Last page requested. It is 0 before the first load, so the first call to moreInfomationList
	 * asks for page 1.
	 */
	private int pageIndex = 0;
	/**
	 * Server paths for the list request. getDataByPage adds the user id only when _command equals
	 * the second entry; onCreate sets _command to the first.
	 */
	private String[] commands = {"partner/list", "mobile/Invite/getAttentionInvitelist"};
	private String[] actions = {"女生发布", "男生发布", "关注人的发布", "我要发布"};
	private String _command;
	/**
	 * Start and end place filters, filled in by the search button. Before the first search they
	 * are null and are passed to rp.put as they are.
	 */
	private String _start, _end;
	/**
	 * Text of the last long-pressed content view, kept here so the action sheet callback can copy
	 * it later.
	 */
	private String content;
	/**
	 * Set from the "type" intent extra, defaulting to 0. A value of 1 makes every list request
	 * also send the user id as "aid".
	 */
	private int _type;
	/**
	 * Row position read from the tag of the last tapped praise or report button. delete() reads
	 * the row to remove from this field.
	 */
	private int _index;
	/**
	 * Sent as "adminsex" only when it is non-null.
	 */
	private String _addsex;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		_type = getIntent().getIntExtra("type", 0);
		if(_type == 1){
			
		}
		
		// Must be assigned before the first load, because getDataByPage calls _command.equals and
		// would throw on null.
		_command = commands[0];
		
		mStrNullMessage = "暂时没有结伴信息";
		
		// pageIndex is 0 here, so this requests page 1 and sets pageIndex to 1.
		moreInfomationList(pageIndex);
		
		((Button)findViewById(R.id.btn_modify)).setOnClickListener(this);
		((Button)findViewById(R.id.btn_search)).setOnClickListener(this);
		findViewById(R.id.tv_xiehou).setOnClickListener(this);
		findViewById(R.id.tv_jieban).setOnClickListener(this);
		findViewById(R.id.tv_invite).setOnClickListener(this);
		findViewById(R.id.tv_nearby).setOnClickListener(this);
		findViewById(R.id.layout_search).setOnClickListener(this);
	}

	/**
	 * 根据页码获取结伴数据
	 * @param _pageIndex
	 */
	private void getDataByPage(final int _pageIndex){
		// Pages are fixed at 10 rows, and the page number is sent as a string.
		RequestParams rp = new RequestParams();
		rp.put("page", String.valueOf(_pageIndex));
		rp.put("rows", "10");
		rp.put("startplace", _start);
		rp.put("endplace", _end);
		// The user id is sent as "id" only for the second command.
		if(_command.equals(commands[1])){
			rp.put("id", UserInfo.user_id);
		}
		// This adds the same user id under "aid" when the screen was opened with type 1,
		// independent of the command.
		if(_type == 1){
			rp.put("aid", UserInfo.user_id);
		}
		
		if(_addsex != null){
			rp.put("adminsex", _addsex);
		}	
		
		new HttpUtils().post(JiebanListActivity.this, _command, rp, new HttpCompletionHandler() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String result) {
				showInfomationList(result);
			}

			@Override
			public void onFailure(Throwable e) {
				// Rolls pageIndex back only if it still names the failed page, so a newer request
				// that has already moved it is not undone. Example: more() sets pageIndex to 3,
				// page 3 fails, pageIndex becomes 2, and the next more() asks for page 3 again.
				e.printStackTrace();
				if(pageIndex == _pageIndex){
					pageIndex = _pageIndex - 1;
				}
				Toast.makeText(JiebanListActivity.this, R.string.app_loading_fail, Toast.LENGTH_SHORT).show();
			}

		});
	}


	/**
	 * Requests the page after _pageIndex and records it as the current page before the response
	 * arrives, and steps it back if that request fails. So pageIndex names the last page asked for: from 0 this fetches page 1 and
	 * sets 1, and the next more() fetches page 2.
	 */
	private void moreInfomationList(int _pageIndex){
		getDataByPage(_pageIndex + 1);
		pageIndex = _pageIndex + 1;
	}
	
	/**
	 * Expects a response shaped like {errcode, data:{emptyResult, pageInfo:{firstPage},
	 * results:[...]}}. A nonzero errcode is ignored without a message, and a JSON error is only
	 * logged.
	 */
	private void showInfomationList(String result){
		try {
			JSONObject ret = new JSONObject(result);
			int errcode = ret.getInt("errcode");
			if(errcode == 0){
				// Calls update(0) on the message proxy after every response with errcode 0,
				// whether or not it holds results.
				JiebanMessageProxy.getInstance().update(0);
				JSONObject data = ret.getJSONObject("data");
				if(!data.getBoolean("emptyResult")){
					JSONObject pageInfo = data.getJSONObject("pageInfo");
					boolean firstPage = pageInfo.getBoolean("firstPage");
					// A first-page response replaces the list and restarts paging at 1. This is
					// how a search or refresh that loads page 1 resets both the list and the
					// paging.
					if(firstPage){
						listData.clear();
						pageIndex = 1;
					}

					// idx places first-page items at the front in server order. Because the list
					// was just cleared, this gives the same order as appending.
					int idx =  0;
					JSONArray list = data.getJSONArray("results");
					for(int i = 0; i < list.length();i++){
						JSONObject jieban = list.getJSONObject(i);
						String id = jieban.getString("id");
						boolean isExists = false;
						// Skips any result whose id is already in listData, so overlapping pages
						// do not add duplicate rows. The check scans the whole list for each
						// result.
						for (ZurenquanInfo info : listData) {
							if(info.getId().equals(id)){
								isExists = true;
								break;
							}
						}
						
						if(!isExists){
							ZurenquanInfo jiebanInfo = new ZurenquanInfo(jieban);
							if(firstPage){
								listData.add(idx, jiebanInfo);
								idx ++;
							}else{
								listData.add(jiebanInfo);
							}
						}
					}
				}	
				
				// handlePage receives the data object even when emptyResult is true.
				handlePage(data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public Object refreshing() {
		// Starts the request for page 1 and returns at once. The response is handled by the HTTP
		// callback, whose firstPage branch clears the list.
		getDataByPage(1);	//刷新第一页数据
		return null;
	}

	@Override
	public void refreshed(Object obj) {
		// When given a response string, this clears the list and pageIndex before parsing, so the
		// string is loaded as a fresh list.
		if(obj != null){
			listData.clear();
			pageIndex = 0;
			showInfomationList((String)obj);
		}
	}

	@Override
	public void more() {
		// Asks for the page after pageIndex; see moreInfomationList for how the index moves.
		moreInfomationList(pageIndex);
	}

	@Override
	public void __show() {
		
	}

	@Override
	protected void setLayoutView() {
		setContentView(R.layout.jieban_list_activity);
		setListView(R.id.jieban_list_view);
		showEmptyView(1);
	}
	
	@Override
	protected View getView(int position, View convertView) {
		// Listeners are attached only when a row is inflated. Recycled rows keep them, so the
		// per-row position is passed through tags that are reset on every call below.
		if(convertView == null){
			convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.jieban_list_item, null);
			
			((RelativeLayout)convertView.findViewById(R.id.layout_userinfo)).setOnClickListener(this);
			((LinearLayout)convertView.findViewById(R.id.layout_detail)).setOnClickListener(this);
			convertView.findViewById(R.id.layout_praise).setOnClickListener(this);
			convertView.findViewById(R.id.layout_comment).setOnClickListener(this);
			convertView.findViewById(R.id.tv_content).setOnClickListener(this);
			
			((GridView)convertView.findViewById(R.id.imageList)).setOnItemClickListener(new OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The grid's tag holds the row position, and position here is the index of the
					// tapped image within that row's picture list.
					int index = Integer.parseInt(parent.getTag().toString());
					ImageViewActivity dialog = new ImageViewActivity(JiebanListActivity.this, JiebanListActivity.this, listData.get(index).getPiclist(), position);
					dialog.show();
				}
	        });
			((TextView)convertView.findViewById(R.id.tv_content)).setOnLongClickListener(new OnLongClickListener(){
				@Override
				public boolean onLongClick(View v) {
					String[] actions = {"复制内容"};
					
					// Stored in a field because the action sheet callback runs later and reads the
					// text from there.
					content = ((TextView)v).getText().toString();
					FBActionSheetDialog actionSheet = new FBActionSheetDialog(JiebanListActivity.this, actions);
					actionSheet.setListener(new OnActionSheetDialogLisenter(){
						@Override
						public void onActionSheetItemClick(int index,
								String action) {
							if(index == 0){
								ClipboardManager cmb = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
								// Copies the text with leading and trailing whitespace trimmed.
								cmb.setText(content.trim());
								Toast.makeText(JiebanListActivity.this, "成功复制到剪切板", Toast.LENGTH_SHORT).show();
							}
						}

					});	
					
					actionSheet.show();
					return true;
				}
	        });
			convertView.findViewById(R.id.layout_btn_report).setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					if(UserInfo.check(JiebanListActivity.this)){
						// The tag holds the row position set by the last getView call for this
						// view.
						_index = Integer.parseInt(v.getTag().toString()) ;
						ZurenquanInfo info = listData.get(_index);
						if(info != null){
							// On the user's own post, this button asks to confirm deletion; on
							// anyone else's, it opens the report flow for that post's author.
							if(info.getUserId().equals(UserInfo.user_id)){
								FBCustomDialog.Builder dialog = new FBCustomDialog.Builder(JiebanListActivity.this);
								dialog.setTitle("提示");
								dialog.setMessage("确定要删除该信息？");
								dialog.setPositiveButton("确定",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									delete();
									dialog.dismiss();
									}

								});

								dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});							
								dialog.create().show();		
							}else{
								ReportUtils report = new ReportUtils();
								report.report(JiebanListActivity.this, JiebanListActivity.this, info.getUserId());
							}
						}
					}
				}
	        });
			
		}
		
		// Every call rebinds all fields, because a recycled view still shows the previous row's
		// values.
		ZurenquanInfo info = listData.get(position);
		
		((TextView)convertView.findViewById(R.id.tv_name)).setText(info.getNickname());
		
		((TextView)convertView.findViewById(R.id.tv_startplace)).setText(String.valueOf(info.getStartplace()));
		((TextView)convertView.findViewById(R.id.tv_endplace)).setText(String.valueOf(info.getEndplace()));
		
		((TextView)convertView.findViewById(R.id.tv_starttime)).setText(String.valueOf(info.getStarttime()));
		((TextView)convertView.findViewById(R.id.tv_endtime)).setText(String.valueOf(info.getEndtime()));

		((TextView)convertView.findViewById(R.id.tv_time)).setText(parseDateTime.format(Long.parseLong(info.getCreated())));
 
		// A count of 0 shows no number and the unpraised icon; any other count shows the number
		// and the praised icon.
		if(info.getPraise() == 0)
		{
			((TextView)convertView.findViewById(R.id.tv_praise)).setText("");
			((ImageView)convertView.findViewById(R.id.img_praise)).setImageResource(R.drawable.praise);
		}else{
			((TextView)convertView.findViewById(R.id.tv_praise)).setText(String.valueOf(info.getPraise()));
			((ImageView)convertView.findViewById(R.id.img_praise)).setImageResource(R.drawable.praised);
		}
		
		TextView tv_content = ((TextView)convertView.findViewById(R.id.tv_content));
		tv_content.setText(info.getContent());

		if(info.getReplyCount() == 0)
			((TextView)convertView.findViewById(R.id.tv_comments)).setText("");
		else
			((TextView)convertView.findViewById(R.id.tv_comments)).setText(String.valueOf(info.getReplyCount()));
		
		((RelativeLayout)convertView.findViewById(R.id.layout_userinfo)).setTag(position);
		// These tags are the row positions read back by onClick and the report listener.
		convertView.findViewById(R.id.layout_praise).setTag(position);
		convertView.findViewById(R.id.layout_btn_report).setTag(position);
		((LinearLayout)convertView.findViewById(R.id.layout_detail)).setTag(position);
		convertView.findViewById(R.id.layout_comment).setTag(position);
		convertView.findViewById(R.id.tv_content).setTag(position);

		((TextView)convertView.findViewById(R.id.tv_sex)).setText(info.getSexString());
		
		((TextView)convertView.findViewById(R.id.tv_amount)).setText(String.valueOf(info.getTripnumber()));
		
		((TextView)convertView.findViewById(R.id.tv_fee)).setText(info.getFeeString());
		
		((TextView)convertView.findViewById(R.id.tv_chuxing)).setText(info.getTriptypeString());
		
		((TextView)convertView.findViewById(R.id.tv_location)).setText("我在 " + info.getCity());
		
		// Only the exact value "女" picks the female icon; null or any other value gets the male
		// icon.
		if(info.getAccount().getSex() != null && info.getAccount().getSex().equals("女")){
			((ImageView)convertView.findViewById(R.id.iv_sex)).setImageResource(R.drawable.icon_female);
		}else{
			((ImageView)convertView.findViewById(R.id.iv_sex)).setImageResource(R.drawable.icon_male);
		}
		
		((CircleImageView)convertView.findViewById(R.id.img_head)).setUrl(info.getPersonPic());
		
		GridView gv = (GridView) convertView.findViewById(R.id.imageList);	
		gv.setTag(position);
		
		// The grid is sized for the number of pictures, and the returned value is passed to
		// Image9ListAdapter as the cell height.
		int cellheight = setGridViewHeightBasedOnChildren(gv,info.getPiclist().size());

		Image9ListAdapter adapter = new Image9ListAdapter(info.getPiclist(), this, cellheight);	
		gv.setAdapter(adapter);		
		
		TextView tv_report = ((TextView)convertView.findViewById(R.id.tv_report));
		// The user's own post shows a delete label with the report icon hidden. Both branches use
		// the same text color.
		if(info.getUserId().equals(UserInfo.user_id)){
			convertView.findViewById(R.id.img_report).setVisibility(View.GONE);
			tv_report.setText("删除");
			tv_report.setTextColor(Color.rgb(255,122,53));				
		}else{
			convertView.findViewById(R.id.img_report).setVisibility(View.VISIBLE);
			tv_report.setText("举报");
			tv_report.setTextColor(Color.rgb(255,122,53));				
		}	
		return convertView;
	}
	
	@Override
	protected void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

		// Subtracts one from the list position before indexing listData, so list position 1 opens
		// listData index 0.
		showDetail(position - 1);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_search:
				// Reads both place fields as the new filter and clears the list. Paging is reset
				// when page 1 comes back with firstPage set.
				_start = ((TextView)findViewById(R.id.edt_start)).getText().toString();
				_end = ((TextView)findViewById(R.id.edt_end)).getText().toString();
				listData.clear();
				getDataByPage(1);
				break;
			case R.id.layout_praise:
				if(UserInfo.check(this)){
					_index = Integer.parseInt(v.getTag().toString());
					String id = listData.get(_index).getId();
					praise(id);
				}
				break;
			case R.id.layout_userinfo:		
				// The user's own profile opens MyInfoActivity. For anyone else, the profile detail
				// is fetched first and its screen opens only when that fetch succeeds.
				ZurenquanInfo info = listData.get(Integer.parseInt(v.getTag().toString()));
				if(info != null){
					if(info.getUserId().equals(UserInfo.user_id)){	
						Intent intent = new Intent(JiebanListActivity.this, MyInfoActivity.class);  
	                    intent.putExtra("user_id", info.getUserId());
	                    startActivityForResult(intent, 2);  
	                    // This break leaves the switch, so no detail fetch is made for the user's
	                    // own profile.
	                    break;	
					} 				
					new XiehouDetailProxy(JiebanListActivity.this).getXiehouDetail(info.getUserId(), new OnGetXiehouDetailProxyListener(){

						@Override
						public void onGetDetailSuccessed(XiehouInfo info) {
							Intent intent = new Intent(JiebanListActivity.this, JiebanXiehouDetailActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("info", info);
							intent.putExtras(bundle);                  	
	                    	startActivity(intent);
						}
						
					});
				}					
				break;
			case R.id.btn_modify:
				
				if(UserInfo.check(JiebanListActivity.this)){
					// Request code 21 is handled in onActivityResult, which puts the new post at
					// the top of the list.
					this.startActivityForResult(new Intent(this,JiebanAddActivity.class),21);
				}
				break;
			case R.id.layout_search:
				this.startActivity(new Intent(this,HomeSearchActivity.class));
				break;
			case R.id.tv_xiehou:
				// Switches the main tab by index; the nearby tab requires the login check to pass.
				MainTabHelper.getInstance().changeVIew(0);
				break;
			case R.id.tv_invite:
				MainTabHelper.getInstance().changeVIew(10);
				break;
			case R.id.tv_nearby:
				if(UserInfo.check(this)){
					MainTabHelper.getInstance().changeVIew(11);
				}
				break;
			case R.id.layout_comment:
			// The comment, detail and content views all fall through to open the same detail
			// screen.
			case R.id.layout_detail:
			case R.id.tv_content:
				showDetail(Integer.parseInt(v.getTag().toString()));
				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, so a cancelled child screen leaves the list unchanged.
		if(resultCode == Activity.RESULT_OK){
			if(requestCode == 21){
				// A post returned by the add screen goes to the top. If no adapter exists yet, one
				// is created and attached so the post appears.
				ZurenquanInfo info = (ZurenquanInfo)data.getSerializableExtra("info");
				if(info != null){
					listData.add(0, info);
					if(adapter == null){
						adapter = new Adapter(this);
						listView.setAdapter(adapter);
					}else{
						adapter.notifyDataSetChanged();
					}
				}		
			}else if(requestCode == 23){
				// The detail screen reports the post id, an optional "delete" type, and new
				// counts. Missing reply or praise extras become 0.
				String id = data.getStringExtra("id");
				String type = data.getStringExtra("type");
				int reply = data.getIntExtra("reply", 0);
				int praise = data.getIntExtra("praise", 0);
				if(adapter != null){
					// Stops at the first post with a matching id, and either removes it or
					// overwrites its two counts.
					for(int i = 0;i < listData.size();i ++)
					{
						ZurenquanInfo info = listData.get(i);
						if(info.getId().equals(id))
						{
							if(type != null && type.equals("delete"))
								listData.remove(info);
							else
							{
								info.setReplyCount(reply);
								info.setPraise(praise);
							}
							adapter.notifyDataSetChanged();
							break;
						}
					}
				}
			}
		}
	}
	
	private void showDetail(int idx) {
		// Fetches the latest version of the post by id before opening the detail screen, which
		// reports back under request 23.
		if(listData.get(idx) != null)
		{
			new JiebanDetailProxy(this).getJiebanDetail(listData.get(idx).getId(), new JiebanDetailProxy.OnGetJiebanDetailProxyListener(){
				public void onGetDetailSuccessed(ZurenquanInfo info){	
					Intent intent = new Intent(JiebanListActivity.this, JiebanDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("info", info);
					intent.putExtras(bundle);
					startActivityForResult(intent, 23);
				}
			});
		}
	}
	
	private void delete() {
		
		// Uses the row chosen by the last report-button tap. That entry is removed
		// only when the server answers errcode 0.
		final ZurenquanInfo item = listData.get(_index);
		String id = item.getId();
		
		RequestParams rp = new RequestParams();
		// The post id goes in the URL path, and no other parameters are sent.
		new HttpUtils().post(JiebanListActivity.this, "partner/list/delete/" + id, rp, new HttpCompletionHandler() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject ret = new JSONObject(result);
					int errcode = ret.getInt("errcode");
					if(errcode == 0){
						listData.remove(item);
						if(adapter != null){
							adapter.notifyDataSetChanged();
						}
					}
					// The server's errmsg is shown whether or not the delete succeeded.
					String errmsg = ret.getString("errmsg");
					Toast.makeText(JiebanListActivity.this, errmsg, Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable e) {
				e.printStackTrace();
				Toast.makeText(JiebanListActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
			}

		});
	}
	
	private void praise(String id){
		RequestParams rp = new RequestParams();
		// Sends the current user as "aid"; the post id goes in the URL path.
		rp.put("aid", UserInfo.user_id);
		new HttpUtils().post(JiebanListActivity.this, "psm/account/prise/" + id, rp, new HttpCompletionHandler() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject ret = new JSONObject(result);
					int errcode = ret.getInt("errcode");
					String errmsg = ret.getString("errmsg");
					if(errcode == 0){
						JSONObject data = ret.getJSONObject("data");
						JSONObject partner = data.getJSONObject("partnerSubjectMoments");
						// Matches the row by the id the server returns and uses the server's new
						// praise count, so the update lands on the right row even if the list has
						// changed.
						String id = partner.getString("id");					
						for(int i = 0; i < listData.size();i ++){
							ZurenquanInfo info = listData.get(i);
							if(info.getId().equals(id)){
								info.setPraise(partner.getInt("praise"));
								adapter.notifyDataSetChanged();
								break;
							}
						}
						// On success the server message is replaced with a fixed text before the
						// toast.
						errmsg = "我感兴趣";
					}
					Toast.makeText(JiebanListActivity.this, errmsg, Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable e) {
				// A failed praise request is only logged, and the user sees no message.
				e.printStackTrace();
			}

		});
	}
}
