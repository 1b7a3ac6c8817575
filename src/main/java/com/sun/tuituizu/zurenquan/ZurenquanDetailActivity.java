/*
 * Shows one circle post with its text, image grid, reply list and list of interested users, and
 * lets the viewer copy the text, reply, mark interest and delete replies. onCreate draws any post
 * passed in the intent at once, then getMoreData fetches the full record and redraws through
 * showDetail, showReplyList and showPraise. Every path reads and writes the shared _detail model,
 * and the reply, praise and delete responses patch it and the matching views in place. On back,
 * the post id and its reply and praise counts go back to the starting activity as the result.
 */
package com.sun.tuituizu.zurenquan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sun.tuituizu.R;
import com.sun.tuituizu.activity.FBActionSheetDialog;
import com.sun.tuituizu.activity.FBActionSheetDialog.OnActionSheetDialogLisenter;
import com.sun.tuituizu.activity.ImageViewActivity;
import com.sun.tuituizu.adapter.Image9ListAdapter;
import com.sun.tuituizu.interfaces.ICommentSaveCallback;
import com.sun.tuituizu.jieban.JiebanXiehouDetailActivity;
import com.sun.tuituizu.jieban.XiehouDetailProxy;
import com.sun.tuituizu.jieban.XiehouDetailProxy.OnGetXiehouDetailProxyListener;
import com.sun.tuituizu.model.CommentUtils;
import com.sun.tuituizu.model.PraiseInfo;
import com.sun.tuituizu.model.ReplyInfo;
import com.sun.tuituizu.model.UserInfo;
import com.sun.tuituizu.model.XiehouInfo;
import com.sun.tuituizu.model.ZurenquanInfo;
import com.sun.tuituizu.tuituizuren.MyInfoActivity;
import com.sun.tuituizu.tuituizuren.PersonInfoActivity;
import com.sun.tuituizu.zurenquan.ReplyLongClickActivity.onReplyLongClickCallback;
import com.valnevex.lib.baseworld.activity.BaseActivity;
import com.valnevex.lib.baseworld.utils.HttpUtils;
import com.valnevex.lib.baseworld.utils.HttpUtils.HttpCompletionHandler;
import com.valnevex.widget.image.SmartImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZurenquanDetailActivity extends BaseActivity implements OnClickListener, ICommentSaveCallback{
	private ZurenquanInfo _detail;
	private ReplyInfo _selectedReply;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zurenquan_detail_activity);
        ((Button) findViewById(R.id.app_back)).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_ok)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.layout_praise)).setOnClickListener(this);
        // A whole post under "info" is preferred; only when it is absent is a bare "id" extra
        // used. With neither extra, nothing is drawn or requested.
        _detail = (ZurenquanInfo) getIntent().getSerializableExtra("info");
        // With a post in hand, the cached fields are drawn first, and the request that follows
        // fills in the replies and the interested list.
        if (_detail != null) {
        	showDetail();
            getMoreData(_detail.getId());
        } else {
        	String id = (String) getIntent().getSerializableExtra("id");
        	if (id != null)
        		getMoreData(id);
        }
        ((TextView) findViewById(R.id.tv_content)).setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The sheet has a single item, so which 0 is the only choice that copies.
				String[] items = new String[] { "复制内容" };
			    FBActionSheetDialog ad = new FBActionSheetDialog(ZurenquanDetailActivity.this, items);
			    ad.setListener(new OnActionSheetDialogLisenter() {
					@Override
					public void onActionSheetItemClick(int which, String item) {
						if (which == 0) {
							ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE); 
							String content = ((TextView) findViewById(R.id.tv_content)).getText().toString();
							// Leading and trailing whitespace is trimmed off before the text
							// reaches the clipboard.
							cmb.setText(content.trim());
							Toast.makeText(ZurenquanDetailActivity.this, "成功复制到剪切板", Toast.LENGTH_SHORT).show();
						}
					}
				});
			    ad.show();
				// Returning true consumes the long press, so no ordinary click follows it.
				return true;
			}
		});
    }

    /**
     * showDetail can run twice for one post, once from onCreate and again after the detail
     * request. It resets the comment count to "0", and showReplyList overwrites that count later.
     */
    private void showDetail() {
    	((TextView) findViewById(R.id.tv_content)).setText(_detail.getContent());
    	((TextView) findViewById(R.id.tv_praise)).setText(String.valueOf(_detail.getPraise()));
    	((TextView) findViewById(R.id.tv_praise_list)).setText("感兴趣列表");
    	((TextView) findViewById(R.id.tv_comments)).setText("0");
    	
    	GridView gv = (GridView) findViewById(R.id.imageList);
    	// The value returned for this grid and picture count is handed to the adapter as its cell
    	// height.
    	int cellheight = setGridViewHeightBasedOnChildren(gv, _detail.getPiclist().size());
    	Image9ListAdapter adapter = new Image9ListAdapter(_detail.getPiclist(), this, cellheight);
    	gv.setAdapter(adapter);

    	gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped position opens the picture viewer on that index of the same picture
				// list.
				ImageViewActivity dialog = new ImageViewActivity(ZurenquanDetailActivity.this, ZurenquanDetailActivity.this, _detail.getPiclist(), position);
				dialog.show();
			}
		});
    }

    private void showReplyList() {
    	LinearLayout layout_reply = (LinearLayout) findViewById(R.id.layout_reply);
    	// Old rows are dropped first, so a redraw after a new reply or a refresh does not show any
    	// reply twice.
    	layout_reply.removeAllViews();
    	for (ReplyInfo info : _detail.getReplyList()) {
            RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.replay_list_item, null);  
    		((TextView) layout.findViewById(R.id.tv_content)).setText(info.getContent());
    		((TextView) layout.findViewById(R.id.tv_name)).setText(info.getNickname());
    		((SmartImageView) layout.findViewById(R.id.img_head)).setImageUrl(info.getPersonPic());
    		((SmartImageView) layout.findViewById(R.id.img_head)).setOnClickListener(this);
			layout_reply.addView(layout);
			// The tag lets onClick find the reply from a head image's parent. The stored view lets
			// deleteReply remove exactly this row.
			layout.setTag(info);
			info.setView(layout);
	        layout.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					ReplyInfo info = (ReplyInfo) v.getTag();
					if (info != null) {
						// Only the post's author or the reply's own author gets the delete dialog;
						// for anyone else the long press does nothing.
						if (_detail.getUserId().equals(UserInfo.user_id) || info.getUserId().equals(UserInfo.user_id)) {
							// This is held in a field because the dialog callback reads it.
							// deleteReply takes it when the request is sent, so a second long
							// click before the response does not change which row is removed.
							_selectedReply = info;
							ReplyLongClickActivity dialog = new ReplyLongClickActivity(ZurenquanDetailActivity.this, ZurenquanDetailActivity.this, R.style.dialog);
							dialog.setOnReplyLongClickCallback(new onReplyLongClickCallback() {
								@Override
								public void onSelectedType(int type) {
									// Only type 1 deletes; any other type closes without a
									// request.
									if (type == 1) {
										deleteReply(_selectedReply.getId());
									}
								}
							});
							dialog.show();
						}
					}
					// Returning false leaves the long press unconsumed even when the dialog
					// opened.
					return false;
				}
			});
    	}
		((TextView) findViewById(R.id.tv_comments)).setText(String.valueOf(_detail.getReplyList().size()));
    }

    /**
     * Shows the interest count and up to ten nicknames, each a red link to that user's profile,
     * followed by the full total.
     */
    private void showPraise() {
    	((TextView) findViewById(R.id.tv_praise)).setText(String.valueOf(_detail.getPraise()));
    	TextView tv_praise_list = (TextView) findViewById(R.id.tv_praise_list);
    	if (_detail.getPraiseList().size() > 0) {
        	StringBuilder sbBuilder = new StringBuilder();
        	// The m < 10 bound caps the names shown. With 12 entries, ten names are joined and the
        	// tail reads "、等12人感兴趣".
        	for(int m = 0; m < _detail.getPraiseList().size() && m < 10; m++) {
        		PraiseInfo pi = _detail.getPraiseList().get(m);
        		sbBuilder.append(pi.getNickname() + "，");
            }
            // A non-empty list always leaves a trailing "，", so lastIndexOf finds it. Cutting
            // there turns "A，B，" into "A，B".
            final String likeUserStr = sbBuilder.substring(0, sbBuilder.lastIndexOf("，")).toString();
            SpannableString spanStr = new SpannableString("");
            SpannableStringBuilder ssb = new SpannableStringBuilder(spanStr);
            ssb.append(likeUserStr);
            final String likeUsers[] = likeUserStr.split("，");
            if (likeUsers.length > 0) {
                int from = 0;
                for (int i = 0; i < likeUsers.length; i++) {
                    final String name = likeUsers[i];
                    final int index = i;
                    // Span offsets come from indexOf searched from the end of the previous name, so
                    // a nickname that appears twice marks its own occurrence. spanStr is empty, so
                    // the added offset is 0. In "A，B" the span for B covers 2 to 3.
                    int start = likeUserStr.indexOf(name, from) + spanStr.length();
                    from = start + name.length();
                    ssb.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                        	// The clicked name is resolved back to a user by list position,
                        	// falling back to nickname lookup.
                        	PraiseInfo info = index < _detail.getPraiseList().size()
                        			&& name.equals(_detail.getPraiseList().get(index).getNickname())
                        			? _detail.getPraiseList().get(index)
                        			: _detail.getPraiseInfoByNickname(name);
                        	if (info != null) {
                        		// The viewer's own name opens the self profile screen, and any
                        		// other name opens the other-user profile.
                        		if (info.getUserId().equals(UserInfo.user_id)) {
                        			Intent intent = new Intent(ZurenquanDetailActivity.this, MyInfoActivity.class);  
                        			intent.putExtra("user_id", info.getUserId());  
                        			startActivityForResult(intent, 2);
                        		} else {
                        			Intent intent = new Intent(ZurenquanDetailActivity.this, PersonInfoActivity.class);  
                        			intent.putExtra("user_id", info.getUserId());  
                        			startActivityForResult(intent, 2);
                        		}
                        	}
                        }
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            // Names are drawn red with no underline, set on each draw by this
                            // override.
                            ds.setColor(Color.RED);
                            ds.setUnderlineText(false);
                        }
                    }, start, name.length() + start, 0);
                }
            }
            ssb.append("、等" + _detail.getPraiseList().size() + "人感兴趣");
            // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
            tv_praise_list.setMovementMethod(LinkMovementMethod.getInstance());
            tv_praise_list.setText(ssb, BufferType.SPANNABLE);
        } else {
        	tv_praise_list.setText("0人感兴趣");
        }
    }

    /**
     * Loads the full post for the logged-in viewer and rebuilds the reply and interested lists
     * from the response. A missing key throws JSONException, which is only printed, so the screen
     * keeps what it already had.
     */
    private void getMoreData(String id) {
        RequestParams rp = new RequestParams();
        rp.add("loginId", UserInfo.user_id);
        new HttpUtils().post(this, "moments/list/detail/" + id, rp, new HttpCompletionHandler() {
            @Override
            public void onStart() {
            }
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject ret = new JSONObject(result);
                    int errcode = ret.getInt("errcode");
                    String errmsg = ret.getString("errmsg");
                    if (errcode == 0) {
                    	JSONObject data = ret.getJSONObject("data");
                    	// When the screen was opened by id only, the model is built from this
                    	// response, and showDetail below then draws it for the first time.
                    	if (_detail == null) {
                    		_detail = new ZurenquanInfo(data);
                    	}
                    	//评论列表
                    	JSONArray replyList = data.getJSONArray("replyList");
                    	// A fresh reply list replaces the old one outright, so a reload never
                    	// merges with earlier replies.
                    	ArrayList<ReplyInfo> list = new ArrayList<ReplyInfo>();
                    	for (int i = 0; i < replyList.length(); i++) {
                    		JSONObject reply = replyList.getJSONObject(i);
                    		ReplyInfo info = new ReplyInfo(reply);
                    		list.add(info);
                    	}
                    	//感兴趣列表
                    	JSONArray prises = data.getJSONArray("priseList");
                    	// The interested list is cleared before refilling, so repeated loads do
                    	// not duplicate names.
                    	_detail.getPraiseList().clear();
                    	for (int i = 0; i < prises.length(); i++) {
                    		JSONObject praise = prises.getJSONObject(i);
                    		JSONObject account = praise.getJSONObject("account");
                    		_detail.getPraiseList().add(new PraiseInfo(praise.getString("id"), praise.getLong("created"), account.getString("id"),  account.getString("nickname")));
                    	}
						// The new reply list must be in the model before the redraws, because
						// showReplyList reads it from _detail.
						_detail.setReplyList(list);
						showDetail();
						showReplyList();
						showPraise();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Throwable error) {
                error.printStackTrace();
            }
        });
    }

    /**
     * Only an exactly empty string is rejected, so text of spaces alone is sent. The button stays
     * disabled until onCompleteSaveCompleted re-enables it.
     */
    private void reply() {
    	String comment = ((EditText) findViewById(R.id.edt_comment)).getText().toString();
    	if (comment.equals("")) {
    		Toast.makeText(this, "请输入留言内容！", Toast.LENGTH_SHORT).show();
    	} else if (_detail != null) {
    		((Button) findViewById(R.id.btn_ok)).setEnabled(false);
    		CommentUtils cu = new CommentUtils();
    		// This activity is handed over as the ICommentSaveCallback for the save.
    		cu.reply(this, this, _detail.getId(), comment, this);
    	}
    }

    /**
     * Marks the post as interesting for the logged-in user under the post id given.
     */
    private void praise(String id) {
        RequestParams rp = new RequestParams();
        rp.put("aid", UserInfo.user_id);
        new HttpUtils().post(this, "psm/account/prise/" + id, rp, new HttpCompletionHandler() {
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
                    	JSONObject partnerSubjectMoments = data.getJSONObject("partnerSubjectMoments");
                    	// The count comes from the server's copy of the post, not from adding one
                    	// locally.
                    	_detail.setPraise(partnerSubjectMoments.getInt("praise"));
                		JSONObject account = data.getJSONObject("account");
                		// The returned record is appended to the end of the interested list, so
                		// the new name appears last, if it falls within the first ten.
                		_detail.getPraiseList().add(new PraiseInfo(data.getString("id"), data.getLong("created"), account.getString("id"),  account.getString("nickname")));
                		showPraise();
                    }
                    // errmsg is shown whether or not the request succeeded, as long as the
                    // response parses.
                    String errmsg = ret.getString("errmsg");
                    Toast.makeText(ZurenquanDetailActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Throwable error) {
                error.printStackTrace();
            }
        });
    }

    private void deleteReply(String id) {
        // The target is captured here, when the request is sent. The response then acts on this
        // reply even if _selectedReply changes in the meantime.
        final ReplyInfo reply = _selectedReply;
        RequestParams rp = new RequestParams();
        new HttpUtils().post(this, "psm/reply/item/delete/" + id, rp, new HttpCompletionHandler() {
            @Override
            public void onStart() {
            }
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject ret = new JSONObject(result);
                    int errcode = ret.getInt("errcode");
                    if (errcode == 0) {
                    	// The row removed is the reply selected when the request was sent.
                    	if (reply != null) {
                    		if (reply.getView() != null) {
                    			LinearLayout layout_detail = (LinearLayout) findViewById(R.id.layout_reply);
                   				layout_detail.removeView(reply.getView());
                    		}
                    		// The model list, the stored count and the count label are all updated
                    		// together, and the count is taken from the list size after removal.
                    		_detail.getReplyList().remove(reply);
                    		_selectedReply = null;
                    		_detail.setReplyCount(_detail.getReplyList().size());
	                    	((TextView) findViewById(R.id.tv_comments)).setText(String.valueOf(_detail.getReplyList().size()));
                    	}
                    }
                    // The server message is shown for success and for errors alike.
                    String errmsg = ret.getString("errmsg");
                    Toast.makeText(ZurenquanDetailActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Throwable error) {
                error.printStackTrace();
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
			reply();
	        break;
		case R.id.img_head:
			// This relies on the head image's parent being the row that showReplyList tagged with
			// its ReplyInfo.
			ReplyInfo reply = (ReplyInfo) ((View) v.getParent()).getTag();
    		if (reply.getUserId().equals(UserInfo.user_id)) {
    			Intent intent = new Intent(this, MyInfoActivity.class);  
    			intent.putExtra("user_id", reply.getUserId());  
    			startActivityForResult(intent, 2);
    		} else {
    			// For other users, their detail is fetched first, and only on success does the
    			// detail screen open with it.
    			XiehouDetailProxy proxy = new XiehouDetailProxy(ZurenquanDetailActivity.this);
    			proxy.getXiehouDetail(reply.getUserId(), new OnGetXiehouDetailProxyListener() {
					@Override
					public void onGetDetailSuccessed(XiehouInfo info) {
						Intent intent = new Intent(ZurenquanDetailActivity.this, JiebanXiehouDetailActivity.class);  
						Bundle bundle = new Bundle();  
				        bundle.putSerializable("info", info);  
				        intent.putExtras(bundle);  
						startActivity(intent);
					}
				});
    		}
	        break;
		case R.id.layout_praise:
        	// Before any post data exists there is no id to send, so the tap is ignored.
        	if (_detail != null)
        		praise(_detail.getId());
	        break;
		default:
	        break;
		}
	}
	
	@Override
	public void __show() {
	}

	@Override
	public void onCommentSaveCompleted(int errcode, JSONObject data) {
		if (errcode == 0) {
			((EditText) findViewById(R.id.edt_comment)).setText("");
			InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
			// The stored count is bumped by one here, while the label is set later from the list
			// size inside showReplyList.
			_detail.setReplyCount(_detail.getReplyCount() + 1);
			ReplyInfo info = new ReplyInfo(data);
			_detail.getReplyList().add(info);
			// The whole list is redrawn so that the new row gets its tag, its view link and its
			// listeners like the others.
			showReplyList();
		}
		((Button) findViewById(R.id.btn_ok)).setEnabled(true);
	}
	
	@Override
    public void onBackPressed() {
		// With no post loaded there is nothing to report, so the activity closes without setting a
		// result.
		if (_detail == null) {
			super.onBackPressed();
			return;
		}
		Intent intent = new Intent();  
		intent.putExtra("id", _detail.getId());
		// The starting activity receives the reply and praise counts as they stand after any
		// changes made on this screen.
		intent.putExtra("reply", _detail.getReplyCount());
		intent.putExtra("praise", _detail.getPraise());
        setResult(RESULT_OK, intent);  
		super.onBackPressed();
	}
}
