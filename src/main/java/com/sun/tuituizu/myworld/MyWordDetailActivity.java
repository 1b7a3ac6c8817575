/*
 * Shows one post with its pictures, replies and praise list, and lets the signed-in user reply,
 * praise, delete it or report its author. onCreate reads either a ready Result from the "info"
 * extra or an id from "gid", and getMoreData posts the id to the detail endpoint. Its success
 * handler rebuilds _detail on the id path, refills the reply and praise lists, and redraws them
 * through showReplyList and showPraise. The reply, praise and delete requests all change the
 * shared _detail and redraw from it. onBackPressed hands the post id, reply count and praise count
 * back to the caller, and the replyToUser field decides which reply endpoint the send button uses.
 */
package com.sun.tuituizu.myworld;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sun.tuituizu.R;
import com.sun.tuituizu.activity.FBActionSheetDialog;
import com.sun.tuituizu.activity.ImageViewActivity;
import com.sun.tuituizu.adapter.Image9ListAdapter;
import com.sun.tuituizu.jieban.PersonInfo;
import com.sun.tuituizu.jieban.XiehouDetailProxy;
import com.sun.tuituizu.model.PraiseInfo;
import com.sun.tuituizu.model.ReplyInfo;
import com.sun.tuituizu.model.ReportUtils;
import com.sun.tuituizu.model.UserInfo;
import com.sun.tuituizu.model.XiehouInfo;
import com.sun.tuituizu.model.myworld.Result;
import com.sun.tuituizu.tuituizuren.MyInfoActivity;
import com.sun.tuituizu.zurenquan.ReplyLongClickActivity;
import com.valnevex.lib.baseworld.activity.BaseActivity;
import com.valnevex.lib.baseworld.utils.HttpUtils;
import com.valnevex.lib.baseworld.widget.CircleImageView;
import com.valnevex.lib.baseworld.widget.FBCustomDialog;
import com.valnevex.widget.image.SmartImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *我的世界详情
 */
public class MyWordDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The post on screen: set from the intent, or built by getMoreData when only an id was passed.
	 * Most handlers below read it without a null check.
	 */
	private Result _detail;
	/**
	 * Id from the "gid" extra. When it is non-null, a successful detail load replaces _detail with
	 * a fresh Result, even if an "info" extra was also supplied.
	 */
	private String wid;
	//当前选中的回复对象
	private ReplyInfo _selectedReply;
	/**
	 * The reply row last tapped. When it is non-null, the send button posts a reply to that row's
	 * user instead of a plain reply; it is cleared only after such a reply succeeds.
	 */
	private ReplyInfo replyToUser;
	/**
	 * Comment input. Its hint names the user being replied to.
	 */
	private EditText edtCommend;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_world_detail_activity);
		
		// Both the detail area and the bottom input bar start hidden. showDetail reveals the
		// first, and only a successful detail load reveals the second, so nothing can be sent
		// before the post is known.
		findViewById(R.id.sv_invitation_detail).setVisibility(View.GONE);
		findViewById(R.id.layout_bottom).setVisibility(View.GONE);
		
        ((Button)findViewById(R.id.app_back)).setOnClickListener(this);
        ((Button)findViewById(R.id.btn_ok)).setOnClickListener(this);
        ((RelativeLayout)findViewById(R.id.layout_praise)).setOnClickListener(this);
        
        findViewById(R.id.layout_userinfo).setOnClickListener(this);
        findViewById(R.id.layout_btn_report).setOnClickListener(this);
        edtCommend=((EditText) findViewById(R.id.edt_comment));
        
        // If neither extra is present, no request is made and the screen stays hidden.
        _detail = (Result) getIntent().getSerializableExtra("info");
        wid=getIntent().getStringExtra("gid");
        
        /**
         * 我的世界详情页面是通过跳转，传递的参数
         *如果_detail不为空，那么，表示数据是从上个页面传递过来，直接showDetail显示就行了
         */
        if(_detail!=null){
        	// The request is asynchronous, so showDetail draws the passed data at once, and the
        	// replies and praise arrive later in the success handler.
        	getMoreData();
        	showDetail();
        }
        //如果_detail为空，那么，就通过网络请求到数据，然后再获取数据
        else if(wid!=null) {
			// _detail is still null here; the success handler builds it because wid is non-null.
			getMoreData();
		}
        
        ((TextView) findViewById(R.id.tv_content)).setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// There is one action, so index 0 is the only one handled below.
				String[] actions = {"复制内容"};
				final FBActionSheetDialog actionSheet = new FBActionSheetDialog(MyWordDetailActivity.this, actions);
				actionSheet.setListener(new FBActionSheetDialog.OnActionSheetDialogLisenter() {
					
					@Override
					public void onActionSheetItemClick(int index, String text) {
						if(index==0){
							ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
							String content=((TextView) findViewById(R.id.tv_content)).getText().toString();
							// The text is trimmed before it goes to the clipboard.
							cmb.setText(content.trim());
							Toast.makeText(MyWordDetailActivity.this, "成功复制到剪切板", Toast.LENGTH_SHORT).show();
						}
					}
				});
				actionSheet.show();
				// Returning true consumes the long press, so it does not also count as a click.
				return true;
			}
		});
    }
    
    /**
     * 显示详情
     */
    private void showDetail(){
    	((TextView) findViewById(R.id.tv_name)).setText(_detail.getAccount().getNickname());//名字
		((CircleImageView) findViewById(R.id.img_head)).setUrl(_detail.getAccount().getPersonPic());//头像
		((TextView) findViewById(R.id.tv_content)).setText(_detail.getContent());//内容
		((TextView) findViewById(R.id.tv_praise)).setText(String.valueOf(_detail.getCount()));//顶
		((TextView) findViewById(R.id.tv_praise_list)).setText("点赞的列表");//顶的人
		((TextView) findViewById(R.id.tv_comments)).setText("0");//评论 
		((TextView) findViewById(R.id.tv_created)).setText(_detail.getCreated());//创建时间
		
		// The "0" comment count and the praise placeholder set above are overwritten by
		// showReplyList and showPraise once the detail request succeeds.
		findViewById(R.id.sv_invitation_detail).setVisibility(View.VISIBLE);//设置可见
		
		//设置图标，女使用女的，男使用男的
		if(_detail.getAccount().getSex()!=null&&_detail.getAccount().getSex().equals("女")){
			((ImageView) findViewById(R.id.iv_sex)).setImageResource(R.drawable.icon_female);
		}else {
			((ImageView) findViewById(R.id.iv_sex)).setImageResource(R.drawable.icon_male);
		}
		
		// The picture grid is filled only when the post has at least one picture.
		GridView gv = (GridView) findViewById(R.id.imageList);
		//只要有图片
		if(_detail.getPicList()!=null&&_detail.getPicList().size()!=0){
			// The sizing depends only on the picture count, and the returned value becomes the
			// adapter's cell height.
			int cellheight=setGridViewHeightBasedOnChildren(gv, _detail.getPicList().size());
            Image9ListAdapter adapter = new Image9ListAdapter(_detail.getPicList(), this,cellheight);
            gv.setAdapter(adapter);
            //点击查看图片
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
                @Override  
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
                	// The viewer gets the full picture list and starts at the tapped position.
                	ImageViewActivity dialog=new ImageViewActivity(MyWordDetailActivity.this, MyWordDetailActivity.this, _detail.getPicList(),position);
					dialog.show();
                }
                
            });
		}else {
			// With a null or empty picture list the grid is removed from the layout.
			gv.setVisibility(View.GONE);
		}
		
		TextView tv_report=(TextView)findViewById(R.id.tv_report);
		// The author sees a delete action and everyone else a report action. The layout_btn_report
		// case in onClick branches on the same id comparison, and both labels use the same orange.
		if(_detail.getAccount().getId().equals(UserInfo.user_id)){
			findViewById(R.id.img_report).setVisibility(View.GONE);
			tv_report.setText("删除");
			tv_report.setTextColor(Color.rgb(255, 122, 53));
		}else {
			findViewById(R.id.img_report).setVisibility(View.VISIBLE);
			tv_report.setText("举报");
			tv_report.setTextColor(Color.rgb(255, 122, 53));
		}
    }
    
    //显示回复列表
    private void showReplyList(){
    	LinearLayout layout_reply=(LinearLayout) findViewById(R.id.layout_reply);
    	// Every call rebuilds all rows from _detail's reply list, so this must run again after any
    	// change to that list.
    	layout_reply.removeAllViews();
    	for(ReplyInfo info:_detail.getReplyList()){
    		RelativeLayout layout=(RelativeLayout)LayoutInflater.from(this).inflate(R.layout.replay_list_item, null);
    		TextView content=(TextView)layout.findViewById(R.id.tv_content);
    		// A reply without a target nickname shows its bare content. Otherwise it is prefixed
    		// with "回复" and the target's name in red, rendered through Html.fromHtml.
    		if(info.getToUserNiceName()==null){
				content.setText(info.getContent());
			}else {
				String str="回复"+"<font color='#e63428'>"+info.getToUserNiceName()+"</font>"+info.getContent();
				content.setText(Html.fromHtml(str));
			}
    		
    		((TextView) layout.findViewById(R.id.tv_name)).setText(info.getNickname());
    		((SmartImageView) layout.findViewById(R.id.img_head)).setImageUrl(info.getPersonPic());
    		((SmartImageView) layout.findViewById(R.id.img_head)).setOnClickListener(this);
    		
    		//添加评论
    		layout_reply.addView(layout);
    		// The tag is how the long-press, tap and avatar handlers find the row's reply. setView
    		// also keeps the row on the model.
    		layout.setTag(info);
    		info.setView(layout);
    		
    		//长按事件
    		layout.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					ReplyInfo info=(ReplyInfo)v.getTag();
					// A row without a tag leaves the long press unconsumed.
					if(info==null)
						return false;
					//发布者或回复者本人可删除回复
					if(_detail.getAccount().getId().equals(UserInfo.user_id)||info.getUserId().equals(UserInfo.user_id)){
						// Kept in a field because the dialog answers later, and deleteReply's
						// success handler removes this same object from the list.
						_selectedReply =info;
						ReplyLongClickActivity dialog=new ReplyLongClickActivity(MyWordDetailActivity.this, MyWordDetailActivity.this,R.style.dialog);
						//删除回复，回复长按点击接口回调
						dialog.setOnReplyLongClickCallback(new ReplyLongClickActivity.onReplyLongClickCallback() {
							@Override
							public void onSelectedType(int type) {
								//删除
								if(type==1){
									// Type 1 is the delete choice; any other type is ignored here.
									deleteReply(_selectedReply.getId());
								}
							}
						});
						dialog.show();
					}
					// Returns false whether or not the dialog was shown, so the long press is not
					// consumed.
					return false;
				}
			});
    		
    		/*
			 * 点击此条，回复某个用户
			 */
    		layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ReplyInfo info=(ReplyInfo)v.getTag();
					// The field is set for any tapped row, including the user's own, but the hint
					// changes only for other users' rows. The send button checks the field, not
					// the hint.
					replyToUser = info;
					if(info!=null&&!info.getUserId().equals(UserInfo.user_id)){
						edtCommend.setHint("回复"+replyToUser.getNickname());
					}
				}
			});
    	}
    	((TextView) findViewById(R.id.tv_comments)).setText(String.valueOf(_detail.getReplyList().size()));//评论 
    }
    
    /**
     * Shows the praise count, then up to ten praiser nicknames, each a red clickable span that
     * opens that user's profile, then a suffix with the full total. With no praisers it shows a
     * plain zero text instead.
     */
    private void showPraise(){
    	((TextView) findViewById(R.id.tv_praise)).setText(String.valueOf(_detail.getCount()));
    	TextView tv_praise_list=(TextView)findViewById(R.id.tv_praise_list);
    	if(_detail.getPriseList().size()>0){
			StringBuilder sbBuilder = new StringBuilder();
			// Only the first ten names are listed, while the suffix uses the full list size. With
			// 12 praisers, ten names are shown followed by a count of 12.
			for(int m=0;m<_detail.getPriseList().size()&&m<10;m++){
				PraiseInfo pi = _detail.getPriseList().get(m);
				sbBuilder.append(pi.getNickname()+"，");
			}
			// Drops the trailing separator. For names A and B the builder holds "A，B，",
			// lastIndexOf returns 3, and the substring is "A，B".
			String likeUserStr = sbBuilder.substring(0, sbBuilder.lastIndexOf("，")).toString();

	        SpannableString _spanStr = new SpannableString("");
	        SpannableStringBuilder ssb = new SpannableStringBuilder(_spanStr);
	        ssb.append(likeUserStr);
	        
	        //以逗号分开
	        String[] spanStrArray = likeUserStr.split("，");

	        if(spanStrArray.length > 0){
	            int pos = 0;
	            for(int i=0;i < spanStrArray.length; i++){
	                final String name =   spanStrArray[i];
	                final int index = i;
	        
	                // _spanStr is empty, so the offset is just the index of the name in
	                // likeUserStr, searched from the end of the previous name; with "A，B" the span for B covers 2 to 3.
	                int k = likeUserStr.indexOf(name, pos) + _spanStr.length();
	                // pos moves past the current name, so a repeated nickname maps to its next
	                // occurrence. For "A，A" the spans are 0–1 and 2–3, not 0–1 twice.
	                pos = k + name.length();
	                ssb.setSpan(new ClickableSpan(){
	                	
	            		@Override
	            		public void updateDrawState(TextPaint ds) {
	            			super.updateDrawState(ds);
	            			// Red text without the default link underline.
	            			ds.setColor(Color.RED);  // 设置文字颜色  
	            			ds.setUnderlineText(false);      // 不显示下划线  
	            		}
	                    @Override
	                    public void onClick(View widget) {
	                    	// The praise entry is looked up again by position, falling back to the
	                    	// nickname the span covers.
	                    	PraiseInfo info=index < _detail.getPriseList().size()
	                    			&& name.equals(_detail.getPriseList().get(index).getNickname())
	                    			? _detail.getPriseList().get(index)
	                    			: _detail.getPraiseInfoByNickname(name);
	                    	// If no entry matches the tapped name, the tap does nothing.
	                    	if(info!=null){
	                    		// The user's own name opens MyInfoActivity with request code 2.
	                    		// For anyone else, the profile is fetched first, and PersonInfo
	                    		// opens only from the success callback.
	                    		if(info.getUserId().equals(UserInfo.user_id)){
	                    			Intent intent=new Intent(MyWordDetailActivity.this,MyInfoActivity.class);
    								intent.putExtra("user_id", info.getUserId());
    								startActivityForResult(intent, 2);
    							}else {
    								XiehouDetailProxy pro=new XiehouDetailProxy(MyWordDetailActivity.this);
    								pro.getXiehouDetail(info.getUserId(), new XiehouDetailProxy.OnGetXiehouDetailProxyListener() {
    									
    									@Override
    									public void onGetDetailSuccessed(XiehouInfo info) {
    										Intent intent=new Intent(MyWordDetailActivity.this,PersonInfo.class);
    										Bundle bundle=new Bundle();
    										bundle.putSerializable("info", info);
    										intent.putExtras(bundle);
    										startActivity(intent);
    									}
    								});
    							}
	                    	}
	                    }
	                    
	                }, k, k + name.length(), 0);
	            }
	        }
	        // Appended after the spans are set, so the suffix is not clickable.
	        ssb.append("、等"+_detail.getPriseList().size()+"人感兴趣");
	        
	        //设置当前textview可以点击
	        tv_praise_list.setMovementMethod(LinkMovementMethod.getInstance());
	        //设置含有可点击内容的SpannableString
	        tv_praise_list.setText(ssb, TextView.BufferType.SPANNABLE);
		}else{
			tv_praise_list.setText("0人感兴趣");
		}
    }
    

	/**
	 * 获取详情
	 */
    private void getMoreData(){
    	// The id comes from the passed Result when there is one, otherwise from wid. aid is the
    	// current user.
    	RequestParams rp = new RequestParams();
    	if(_detail!=null){
    		rp.put("id", _detail.getId());
    	}else{
    		rp.put("id", wid);
    	}
    	rp.put("aid", UserInfo.user_id);
    	
    	new HttpUtils().post(this, "mobile/mw/getMyWorldDetail", rp, new HttpUtils.HttpCompletionHandler() {
			
			@Override
			public void onSuccess(String jsonStr) {
				try {
					JSONObject json = new JSONObject(jsonStr);
					int errcode = json.getInt("errcode");
					String errmsg = json.getString("errmsg");
					
					// A non-zero errcode shows the server's message and closes the screen. Parse
					// and network failures below also close it, so a post that fails to load is
					// not left blank.
					if(errcode==0){
						JSONObject data = json.getJSONObject("data");
						//显示头部
						if(wid!=null){
							// On the id path the header is drawn here from the response. On the
							// "info" path it was drawn in onCreate, and only the lists are
							// refreshed.
							_detail=new Result(data);
			    			showDetail();
						}
						//显示评论列表
						JSONArray jreplyList=data.getJSONArray("replyList");
						// Replies are replaced, as the praise list below, so the list mirrors the
						// server (new Result(data) already holds them on the gid path).
						_detail.getReplyList().clear();
						for(int i=0;i<jreplyList.length();i++){
							ReplyInfo info=new ReplyInfo(jreplyList.getJSONObject(i));
							_detail.getReplyList().add(info);
		    			}
						// This also updates the comment count from the refilled list.
						showReplyList();
						
						//顶列表
						JSONArray jpriseList = data.getJSONArray("priseList");
						// Each praise entry needs id, created and an account with id and nickname.
						// A missing key throws a JSONException, which takes the parse-failure path
						// and closes the screen.
						_detail.getPriseList().clear();
						for(int i = 0; i < jpriseList.length(); ++i){
		    				JSONObject praise = jpriseList.getJSONObject(i);
		    				JSONObject account = praise.getJSONObject("account");
		    				_detail.getPriseList().add(new PraiseInfo(praise.getString("id"), praise.getLong("created"), account.getString("id"), account.getString("nickname")));
		    			}
						showPraise();
		    			// The input bar appears only now, after a successful load.
		    			findViewById(R.id.layout_bottom).setVisibility(View.VISIBLE);
						
					}else{
						Toast.makeText(MyWordDetailActivity.this, errmsg, Toast.LENGTH_SHORT).show();
						finish();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(MyWordDetailActivity.this, "服务器解析失败", Toast.LENGTH_SHORT).show();
					finish();
				}
				
			}
			
			@Override
			public void onFailure(Throwable error) {
				error.printStackTrace();
				Toast.makeText(MyWordDetailActivity.this, "服务器访问失败", Toast.LENGTH_SHORT).show();
				finish();
			}
			
			@Override
			public void onStart() {
				
			}
		});
    	
    }
    
    /***
     * 普通回复
     */
    private void reply(){
    	// Only an empty string is rejected; text made only of spaces is sent.
    	String comment=((EditText)findViewById(R.id.edt_comment)).getText().toString();
		if(comment.equals("")){
			Toast.makeText(MyWordDetailActivity.this, "请输入留言内容！", Toast.LENGTH_SHORT).show();
			return;
		}

		((Button)findViewById(R.id.btn_ok)).setEnabled(false);
		// The send button, disabled just above, is re-enabled at the end of both onSuccess and
		// onFailure. This prevents a second post while one is pending.
		RequestParams rp=new RequestParams();
		// A plain reply sends the post id as "mid"; replyToUser sends it as "mwid" and adds
		// "touserid".
		rp.put("mid", _detail.getId());
		rp.put("aid", UserInfo.user_id);
		rp.put("content", comment);
		
		new HttpUtils().post(this, "mobile/mw/Replyadd", rp, new HttpUtils.HttpCompletionHandler() {
			
			@Override
			public void onSuccess(String jsonStr) {
				try {
					JSONObject json = new JSONObject(jsonStr);
					int errcode = json.getInt("errcode");
					String errmsg = json.getString("errmsg");
					
					// The server's message is shown whatever the errcode.
					Toast.makeText(MyWordDetailActivity.this, errmsg, Toast.LENGTH_SHORT).show();
					if(errcode==0){
						JSONObject data = json.getJSONObject("data");
						ReplyInfo info=new ReplyInfo(data);
						// The new reply is appended locally rather than reloading the whole
						// detail.
						_detail.getReplyList().add(info);
						showReplyList();
						
						((EditText) findViewById(R.id.edt_comment)).setText("");
						InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);     
						// Hides the keyboard using the window token of the focused view.
						inputMethodManager.hideSoftInputFromWindow(MyWordDetailActivity.this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
						// cost serves as the reply counter handed back by onBackPressed as
						// "reply". It is raised here and in replyToUser, and lowered in
						// deleteReply.
						_detail.setCost(_detail.getCost()+1);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				((Button)findViewById(R.id.btn_ok)).setEnabled(true);
			}
			
			@Override
			public void onFailure(Throwable error) {
				error.printStackTrace();
				((Button)findViewById(R.id.btn_ok)).setEnabled(true);
			}
			
			@Override
			public void onStart() {
				
			}
		});
    }
    
    /**
     * 给某人回复
     */
    private void replyToUser(){
    	// Same empty-text check and button handling as reply.
    	String comment=((EditText)findViewById(R.id.edt_comment)).getText().toString();
		if(comment.equals("")){
			Toast.makeText(MyWordDetailActivity.this, "请输入留言内容！", Toast.LENGTH_SHORT).show();
			return;
		}
		
		((Button)findViewById(R.id.btn_ok)).setEnabled(false);
		RequestParams rp=new RequestParams();
		rp.put("mwid", _detail.getId());
		rp.put("aid", UserInfo.user_id);
		rp.put("content", comment);
		// replyToUser must be non-null; onClick only calls this method in that case.
		rp.put("touserid", replyToUser.getUserId());
		
		new HttpUtils().post(this, "mobile/mw/mwtwadd", rp, new HttpUtils.HttpCompletionHandler() {
			
			@Override
			public void onSuccess(String jsonStr) {
				try {
					JSONObject json = new JSONObject(jsonStr);
					int errcode = json.getInt("errcode");
					String errmsg = json.getString("errmsg");
					
					Toast.makeText(MyWordDetailActivity.this, errmsg, Toast.LENGTH_SHORT).show();
					if(errcode==0){
						JSONObject data = json.getJSONObject("data");
						ReplyInfo info=new ReplyInfo(data);
						_detail.getReplyList().add(info);
						showReplyList();
						
						((EditText) findViewById(R.id.edt_comment)).setText("");
						InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);     
						inputMethodManager.hideSoftInputFromWindow(MyWordDetailActivity.this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
						_detail.setCost(_detail.getCost()+1);
						
						// After success the hint and target are cleared, so the next send is a
						// plain reply. After a failure the target stays, so a retry goes to the
						// same user.
						edtCommend.setHint("");
						replyToUser=null;
						
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				((Button)findViewById(R.id.btn_ok)).setEnabled(true);
			}
			
			@Override
			public void onFailure(Throwable error) {
				error.printStackTrace();
				((Button)findViewById(R.id.btn_ok)).setEnabled(true);
			}
			
			@Override
			public void onStart() {
				
			}
		});
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.app_back:
				onBackPressed();
				break;
			case R.id.btn_ok:
				// When UserInfo.check returns false, nothing is sent.
				if (!UserInfo.check(this))
					break;
				
				// The tapped reply target, if any, picks the endpoint.
				if (replyToUser == null)	//回复
					reply();
				else
					replyToUser();	//给某人回复
				break;
			case R.id.layout_userinfo:
			{
				// Same split as the praise spans: the user's own profile opens directly, while
				// another user's profile is fetched first and opened from the callback.
				if(_detail.getAccount().getId().equals(UserInfo.user_id)){
					Intent intent=new Intent(MyWordDetailActivity.this,MyInfoActivity.class);
					intent.putExtra("user_id", _detail.getAccount().getId());
					startActivityForResult(intent, 2);
				}else {
					XiehouDetailProxy pro=new XiehouDetailProxy(this);
					pro.getXiehouDetail(_detail.getAccount().getId(), new XiehouDetailProxy.OnGetXiehouDetailProxyListener() {
						
						@Override
						public void onGetDetailSuccessed(XiehouInfo info) {
							Intent intent = new Intent(MyWordDetailActivity.this, PersonInfo.class);
							Bundle bundle=new Bundle();
							bundle.putSerializable("info", info);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});
				}
					
				break;
			}
			case R.id.img_head://点击头像
			{
				// The avatar's parent is the row tagged with its ReplyInfo in showReplyList.
				ReplyInfo reply = (ReplyInfo) ((View) v.getParent()).getTag();
				if(reply.getUserId().equals(UserInfo.user_id)){
					Intent intent=new Intent(MyWordDetailActivity.this,MyInfoActivity.class);
					intent.putExtra("user_id", reply.getUserId());
					startActivityForResult(intent, 2);
				}else {
					XiehouDetailProxy pro=new XiehouDetailProxy(this);
					pro.getXiehouDetail(reply.getUserId(), new XiehouDetailProxy.OnGetXiehouDetailProxyListener() {
						
						@Override
						public void onGetDetailSuccessed(XiehouInfo info) {
							Intent intent = new Intent(MyWordDetailActivity.this, PersonInfo.class);
							Bundle bundle=new Bundle();
							bundle.putSerializable("info", info);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});
				}
			}
			break;
			case R.id.layout_btn_report:// 举报按钮
			// Requires a passed login check and a loaded post; before loading finishes, the button
			// does nothing.
			if(UserInfo.check(this) && _detail != null){
				if(_detail.getAccount().getId().equals(UserInfo.user_id)){//删除
					FBCustomDialog.Builder dialog = new FBCustomDialog.Builder(this);
					dialog.setTitle("提示");
					dialog.setMessage("确定要删除该信息？");
					dialog.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// delete() only starts the request; the result arrives later
									// in its own handler.
									delete();
									dialog.dismiss();
								}
							});
					dialog.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					dialog.create().show();
				}else {//举报
					ReportUtils report = new ReportUtils();
					// The report targets the post author's account id.
					report.report(this, this, _detail.getAccount().getId());
				}
			}
				break;
			case R.id.layout_praise://点击顶
				// Each tap sends a new praise request, and the server's response sets the count
				// and list.
				praise(_detail.getId());
				break;
			default:
				break;
		}
		
	}
	
	/**
	 * Overrides a BaseActivity hook with an empty body.
	 */
	@Override
	public void __show() {

	}
	@Override
	public void onBackPressed() {
		// With no post loaded, no result is set for the caller.
		if(_detail==null){
			super.onBackPressed();
			return;
		}
		// The caller receives the id, the reply count (cost) and the praise count with RESULT_OK.
		Intent intent=new Intent();
		intent.putExtra("id",_detail.getId());
		intent.putExtra("reply",_detail.getCost());
		intent.putExtra("praise",_detail.getCount());
		setResult(RESULT_OK, intent);
		super.onBackPressed();
		finish();
	}
	/**
	 * 点顶
	 */
	private void praise(final String id){
		// The post id goes as "mid" and the current user as "aid".
		RequestParams rp=new RequestParams();
		rp.put("aid", UserInfo.user_id);
		rp.put("mid", id);
		
		new HttpUtils().post(this, "mobile/mw/priseadd", rp, new HttpUtils.HttpCompletionHandler() {
			
			@Override
			public void onSuccess(String jsonStr) {
				try {
					JSONObject json = new JSONObject(jsonStr);
					int errcode = json.getInt("errcode");
					String errmsg = json.getString("errmsg");
					
					if(errcode==0){
						JSONObject data = json.getJSONObject("data");
						JSONObject myworld = data.getJSONObject("myWorld");
						// The count is taken from the server's myWorld.count rather than adding
						// one locally.
						_detail.setCount(myworld.getInt("count"));
						
						// 顶列表
						JSONObject account = data.getJSONObject("account");
						// The new praiser is appended from the response's id, created time and
						// account, then the praise line is redrawn.
						_detail.getPriseList().add(new PraiseInfo(data.getString("id"), data.getLong("created"), account.getString("id"), account.getString("nickname")));
						showPraise();
						// On success a fixed message replaces the server's; on a non-zero errcode
						// the server's message is shown.
						errmsg="我感兴趣";
					}
					Toast.makeText(MyWordDetailActivity.this, errmsg, Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				// A network failure is only logged; the user sees no message.
				error.printStackTrace();
			}
			
			@Override
			public void onStart() {
				
			}
		});
	}

	private void delete(){
		String id = _detail.getId();
		RequestParams rp = new RequestParams();
		rp.put("aid",UserInfo.user_id);
		// The post id goes as "nid".
		rp.put("nid",id);
		new HttpUtils().post(this, "mobile/mw/delete", rp,new HttpUtils.HttpCompletionHandler() {

			@Override
			public void onFailure(Throwable throwable) {
				throwable.printStackTrace();
				Toast.makeText(MyWordDetailActivity.this, R.string.app_loading_fail, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(final String result) {
				JSONObject json;
				try {
					json = new JSONObject(result);
					int errcode = json.getInt("errcode");
					String errmsg = null;
					// On success the result carries the id and type "delete" for the caller, and
					// the screen finishes.
					if (errcode==0) {
						final Intent intent = new Intent();
						intent.putExtra("id", _detail.getId());
						intent.putExtra("type", "delete");
						setResult(RESULT_OK, intent);
						finish();
					}
					// finish() does not stop this method, so the server's message is shown on
					// success as well as on failure.
					errmsg = json.getString("errmsg");
					Toast.makeText(MyWordDetailActivity.this,errmsg,Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onStart() {
			}
		});
	}
	
	/**
	 * 删除回复
	 */
	private void deleteReply(String rid){
		RequestParams rp=new RequestParams();
		// The reply id goes as "id" and the current user as "aid".
		rp.put("id", rid);
		rp.put("aid", UserInfo.user_id);
		new HttpUtils().post(this, "mobile/mw/Replydelete", rp, new HttpUtils.HttpCompletionHandler() {

			@Override
			public void onSuccess(String jsonStr) {
				try {
					JSONObject json = new JSONObject(jsonStr);
					if(json.getInt("errcode")==0){
						// remove(Object) finds the entry through equals. _selectedReply was taken
						// from a row's tag in this list.
						_detail.getReplyList().remove(_selectedReply);
						// Lowers the reply counter that reply and replyToUser raise.
						_detail.setCost(_detail.getCost()-1);
						showReplyList();
					}
					// The server's message is shown whatever the errcode.
					Toast.makeText(MyWordDetailActivity.this, json.getString("errmsg"), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error) {
				// A network failure is only logged; the list is left unchanged.
				error.printStackTrace();
			}

			@Override
			public void onStart() {
				
			}
		});
	}

}
