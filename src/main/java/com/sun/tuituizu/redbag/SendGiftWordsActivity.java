/*
 * Lets the user add words to a gift for another account and posts the gift to "present/add". On
 * success it updates the local point totals, replaces itself with SendGiftSuccessActivity and
 * sends the recipient a chat notice. setGift must fill the fields before OK is pressed. The flag
 * field prevents a second post while one is pending.
 */
package com.sun.tuituizu.redbag;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.DemoHelper;
import com.loopj.android.http.RequestParams;
import com.sun.tuituizu.R;
import com.sun.tuituizu.model.AccountInfo;
import com.sun.tuituizu.model.GiftBasicInfo;
import com.sun.tuituizu.model.HuanxinInfo;
import com.sun.tuituizu.model.UserInfo;
import com.valnevex.lib.baseworld.utils.HttpUtils;
import com.valnevex.widget.image.SmartImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class SendGiftWordsActivity extends AlertDialog {

	private GiftBasicInfo _info;
	private AccountInfo _account;
	private Context _context;
	private Activity _activity;
	
	/**
	 * Sets neither _context nor _activity, and onCreate and sendGift read both; the three-argument
	 * constructor sets them.
	 */
	public SendGiftWordsActivity(Context context, int theme) {
		super(context, theme);
	}
	
	public SendGiftWordsActivity(Context context, Activity activity, int theme) {
		super(context, theme);
		_context = context;
		_activity = activity;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_gift_words_activity);
        Button btn = (Button)findViewById(R.id.btn_ok);
        btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendGift();
			}
		});
        
        btn = (Button)findViewById(R.id.btn_cancel);
        btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
        
        WindowManager m = _activity.getWindowManager();  
        m.getDefaultDisplay();
        android.view.WindowManager.LayoutParams p = getWindow().getAttributes(); //获取对话框当前的参数值  
        // Assigning replaces every flag already set on the window with this one value rather than
        // adding it to them.
        p.flags = 2;
        getWindow().setAttributes(p);     //设置生效  
	}
	
	/**
	 * Looks up views from the layout set in onCreate, so the dialog must already be shown. The
	 * default words go in as a hint, not as text, which is why sendGift falls back to them when
	 * the field is empty.
	 */
	public void setGift(AccountInfo account, GiftBasicInfo info) {
		_account = account;
		_info = info;
		EditText edtWords = (EditText)findViewById(R.id.edt_words);
		edtWords.setHint(_info.getWords());
		TextView txt = (TextView)findViewById(R.id.tv_tips);
		txt.setText(_info.getTips());
		SmartImageView imageView = (SmartImageView)findViewById(R.id.img_gift);
		imageView.setImageUrl(_info.getUrl());
	}
	
	/**
	 * Set just before a post starts and cleared by its success or failure callback; while it is
	 * true, OK presses are ignored.
	 */
	private Boolean flag = false;
	private void sendGift() {
		if (!flag) {
			RequestParams rp = new RequestParams();
			rp.put("send.id", UserInfo.user_id);
			rp.put("recieve.id", _account.getId());
			EditText edt = (EditText)findViewById(R.id.edt_words);
			String words = edt.getText().toString();
			// Empty input sends the gift's default words, which are then held to the same
			// 20-character check.
			if (words.equals("")){
				words = _info.getWords();
			}
			// length() counts UTF-16 units, so each Chinese character counts as one. Over the
			// limit only a toast appears and flag stays false, so the user can edit and retry.
			if (words.length()>20) {
				Toast.makeText(_context, "最多只能输入20个字哦!", Toast.LENGTH_SHORT).show();
			}
			else {
				// Words and gift id are joined by a semicolon; for example, words "Hi" with gift
				// id 7 become "Hi;7".
				rp.put("words", words+";"+_info.getId());
				rp.put("coin", _info.getJifen());
				flag = true;
				HttpUtils hu = new HttpUtils();
				hu.post(_context, "present/add", rp, new HttpUtils.HttpCompletionHandler() {
					
					@Override
					public void onSuccess(String result) {
						try {
							JSONObject ret = new JSONObject(result);
							int errcode = ret.getInt("errcode");
							String errmsg = ret.getString("errmsg");
							if (errcode==0) {
								JSONObject data = ret.getJSONObject("data");
								int coin = data.getInt("coin");
								// Uses the coin amount the server returns, not _info's: coin 10
								// takes 10 from jifen and adds 10 to DuiHuanPoints.
								UserInfo.jifen -= coin;
								UserInfo.DuiHuanPoints += coin;
								dismiss();
								SendGiftSuccessActivity dialog = new SendGiftSuccessActivity(_context, _activity, R.style.dialog);
								dialog.show();
								//send message to like user
                                sendMessage();
							}
                            // Runs for every parsed reply, so errmsg is shown on success as well
                            // as on error.
                            Toast.makeText(_context, errmsg, Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Also reached after a JSONException, so a malformed reply still
						// re-enables sending.
						flag = false;
					}
					
					@Override
					public void onStart() {
						
					}
					
					@Override
					public void onFailure(Throwable error) {
						error.printStackTrace();
						flag = false;
					}
				});
			}
		}
	}

    private void sendMessage() {
        // Without a logged-in chat session no notice is sent; the gift post has already succeeded
        // by this point.
        if (DemoHelper.getInstance().isLoggedIn()) {
            HuanxinInfo userInfo = DemoHelper.getInstance().getUserByHX(_account.getPassword());
            if (userInfo==null) {
                userInfo = new HuanxinInfo();
                userInfo.setNickname(_account.getNickname());
                userInfo.setPicture(_account.getPersonPic());
                userInfo.setUser_id(_account.getId()); //userId 为user表注册用户的ID $password为环信id.
                userInfo.setHx_id(_account.getPassword());
            }
            //创建一条文本消息
            EMMessage message = EMMessage.createTxtSendMessage("您收到一个新的礼物", _account.getPassword());
            message.setAttribute("giftUrl", _info.getUrl());
            message.setAttribute("is_gift", true);
            //发送消息
            EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onProgress(int progress, String status) {

                }

                @Override
                public void onError(int code, String message) {

                }
            });
        }
    }
	
}
