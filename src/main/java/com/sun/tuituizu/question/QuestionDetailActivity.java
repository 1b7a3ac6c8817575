/*
 * Loads one task's detail from the server by its id and lets a logged-in user share it to WeChat
 * or QQ, then records the share so the server can award points. onCreate wires the views and calls
 * getQuestionDetailData; a successful reply updates _taskInfo and calls showQuestionDetail, which
 * starts a one-second loop on mRemainTimeHandler that redraws the share buttons through
 * update_button. A share tap checks login and binding, locks the buttons and calls
 * UserInfo.checkLoginUID; its onSuccess hands the content to ShareUtils, and the ShareSDK listener
 * callbacks post numbered messages to handler. Handler cases 1, 4 and 5 call save, which reports
 * the share. The _shareIng flag is the state that ties these paths together.
 */
package com.sun.tuituizu.question;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.loopj.android.http.RequestParams;
import com.sun.tuituizu.R;
import com.sun.tuituizu.activity.BindActivity;
import com.sun.tuituizu.interfaces.ILoginCheckCallback;
import com.sun.tuituizu.model.QuestionUtils;
import com.sun.tuituizu.model.ShareUtils;
import com.sun.tuituizu.model.TaskInfo;
import com.sun.tuituizu.model.UserInfo;
import com.sun.tuituizu.model.zh_HttpUtils_byte;
import com.sun.tuituizu.model.zh_ImageUtils;
import com.sun.tuituizu.task.MakeTaskListActivity;
import com.valnevex.lib.baseworld.activity.BaseActivity;
import com.valnevex.lib.baseworld.utils.HttpUtils;
import com.valnevex.lib.baseworld.widget.FBCustomDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own ShareSDK PlatformActionListener and its own ILoginCheckCallback, so share
 * results and login checks all come back into this class.
 */
public class QuestionDetailActivity extends BaseActivity implements
		PlatformActionListener, View.OnClickListener, View.OnLongClickListener,
		ILoginCheckCallback {
	/**
	 * Arrives as the intent extra "task" and is updated in place from the detail reply. Its id
	 * keys both the detail request and the save request, and its QQ and Wechat counts decide
	 * whether a button reads "已成功分享".
	 */
	private TaskInfo _taskInfo;
	/**
	 * When true, showQuestionDetail hides both share buttons. update_button only ever sets them
	 * GONE and never VISIBLE, so they stay hidden.
	 */
	private Boolean _detail = false;
	/**
	 * Read only by handler case 2, which puts this text back on the WeChat button after a failed
	 * share.
	 */
	private String _caption = "提交任务";
	/**
	 * Set to "QQ" or "Wechat" when a share starts, even on the early exits. save sends it as
	 * "type", and onActivityResult checks it for request code 11.
	 */
	private String _shareType;
	private WebView webview;
	private RelativeLayout layout_webview;
	private ScrollView sv_question_detail;
	/**
	 * A new dialog is created on every getQuestionDetailData call, and both the success and
	 * failure handlers dismiss it.
	 */
	private ProgressDialog pdialog;
	private Button btn_login;
	private View btn_share_weixin;
	private View btn_share_qq;
	private RelativeLayout relativeLayout_QSA_Id;
	/**
	 * Re-entry guard for sharing. While it is set, update_button leaves the buttons alone, so the
	 * one-second countdown cannot overwrite the "正在转发..." caption mid-share. It is cleared on
	 * every early exit, by platform callbacks 1 to 5, and by login callback 8.
	 */
	private Boolean _shareIng = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_detail_activity);
		
		relativeLayout_QSA_Id= (RelativeLayout)findViewById(R.id. relativeLayout_QSA_Id);
		layout_webview = (RelativeLayout) findViewById(R.id.layout_webview);
		findViewById(R.id.btn_help).setOnClickListener(this);
		// 初始化并设置 WebView
		webview = (WebView) findViewById(R.id.webView1);
		// JavaScript has to be on for the script that MyWebViewClient runs after each page load,
		// the one that hides the aside element.
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setBuiltInZoomControls(true);
		webview.getSettings().setSupportZoom(true);
		webview.setWebViewClient(new MyWebViewClient());

		sv_question_detail = (ScrollView) findViewById(R.id.sv_question_detail);
		// Must not be null, because getQuestionDetailData calls getid() on it straight away.
		_taskInfo = (TaskInfo) this.getIntent().getSerializableExtra("task");
		_detail = this.getIntent().getBooleanExtra("detail", false);
		((Button) findViewById(R.id.app_back))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						QuestionDetailActivity.this.onBackPressed();
					}
				});
		((Button) findViewById(R.id.btn_view)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_view)).setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.layout_ask)).setOnLongClickListener(this);
		((TextView) findViewById(R.id.tv_question_ask)).setOnLongClickListener(this);
		((LinearLayout) findViewById(R.id.layout_title_1)).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_question_content_1)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.layout_title_1)).setOnLongClickListener(this);
		((TextView) findViewById(R.id.tv_question_content_1)).setOnLongClickListener(this);

		btn_login = (Button) findViewById(R.id.btn_login);
		btn_share_weixin = findViewById(R.id.btn_share_weixin);
		btn_share_qq = findViewById(R.id.btn_share_qq);
		btn_login.setOnClickListener(this);
		btn_share_weixin.setOnClickListener(this);
		btn_share_qq.setOnClickListener(this);
		
		
		// layout_tips stays hidden until a save reply awards points.
		getQuestionDetailData();
		findViewById(R.id.layout_tips).setVisibility(View.GONE);
	}

	/**
	 * Posts "rid" in the body and the user id as "aid" in the query string. With errcode 0 the
	 * "data" object is merged into _taskInfo and the page is shown. Any other errcode toasts
	 * "errmsg". onActivityResult also calls this again for request code 0.
	 */
	private void getQuestionDetailData() {
		this.pdialog = new ProgressDialog(this);
		this.pdialog.setMessage("数据玩命加载中，请稍后...");
		this.pdialog.show();
		RequestParams rp = new RequestParams();
		rp.put("rid", _taskInfo.getid());
		new HttpUtils().post(this, "mobile/renwu/item?aid=" + UserInfo.user_id,
				rp, new HttpUtils.HttpCompletionHandler() {

					@Override
					public void onSuccess(String result) {
						try {
							JSONObject ret = new JSONObject(result);
							// 解析返回结果
							int errcode = ret.getInt("errcode");
							if (errcode == 0) {
								JSONObject data = ret.getJSONObject("data");
								_taskInfo.update(data);
								showQuestionDetail();
							} else {
								Toast.makeText(QuestionDetailActivity.this,
										ret.getString("errmsg"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							// A JSON parse error is only printed, so the page stays empty with no
							// toast.
							e.printStackTrace();
						} catch (NullPointerException e) {
							// This catch also covers failures inside showQuestionDetail, for
							// example a null URL.
							Toast.makeText(QuestionDetailActivity.this, "加载失败",
									Toast.LENGTH_SHORT).show();
						}
						// Runs after either catch because both are handled, so the progress dialog
						// closes on parse errors too.
						QuestionDetailActivity.this.pdialog.dismiss();
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(Throwable throwable) {
						throwable.printStackTrace();
						Toast.makeText(QuestionDetailActivity.this, "服务器连接失败",
								Toast.LENGTH_SHORT).show();
						pdialog.dismiss();
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The footer becomes visible only in showQuestionDetail, so the countdown does not start
		// before a detail reply has arrived.
		if (findViewById(R.id.app_footer).getVisibility() == View.VISIBLE)
			mRemainTimeHandler.sendEmptyMessageDelayed(1, 1000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Removing pending what=1 messages breaks the self-rescheduling chain while paused.
		// onResume starts it again.
		mRemainTimeHandler.removeMessages(1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mRemainTimeHandler.removeMessages(1);
	}

	/**
	 * 设置按钮文字、图标及可用状态（不可用时显示为灰色）
	 * 
	 * @param layout
	 * @param text
	 * @param showImage
	 * @param enabled
	 */
	private void setButtonCaption(View layout, String text, boolean showImage,
			boolean enabled) {
		// The layout must be a ViewGroup whose first child is a ViewGroup holding an ImageView and
		// a TextView. If there are several, the last of each type wins. A null text keeps the
		// current caption; the share methods use this to grey out the other button without
		// renaming it.
		ViewGroup vg = (ViewGroup) ((ViewGroup) layout).getChildAt(0);
		ImageView iv = null;
		TextView tv = null;
		for (int i = 0; i < vg.getChildCount(); i++) {
			View child = vg.getChildAt(i);
			if (child instanceof ImageView) {
				iv = (ImageView) child;
			} else if (child instanceof TextView) {
				tv = (TextView) child;
			}
		}

		if (text != null) {
			tv.setText(text);
		}
		layout.setEnabled(enabled);
		if (enabled) {
			tv.setTextColor(ContextCompat.getColor(QuestionDetailActivity.this,
					R.color.white));
			// The icon depends only on the view id: btn_share_qq gets QQ icons and any other
			// layout gets WeChat icons.
			if (layout.getId() == R.id.btn_share_qq) {
				iv.setImageResource(R.drawable.icon_qq);
			} else {
				iv.setImageResource(R.drawable.wechat_icon);
			}
		} else {
			tv.setTextColor(ContextCompat.getColor(QuestionDetailActivity.this,
					R.color.gray));
			if (layout.getId() == R.id.btn_share_qq) {
				iv.setImageResource(R.drawable.icon_qq_gray);
			} else {
				iv.setImageResource(R.drawable.wechat_icon_gray);
			}
		}
	}

	private void showQuestionDetail() {
		// Buttons are set before the footer appears, and the first countdown tick is queued one
		// second later.
		update_button();
		findViewById(R.id.app_footer).setVisibility(View.VISIBLE);
		mRemainTimeHandler.sendEmptyMessageDelayed(1, 1000);
		if (_detail) {
			btn_share_weixin.setVisibility(View.GONE);
			btn_share_qq.setVisibility(View.GONE);
		}
		// startsWith("http") also matches "https" URLs. When it matches, the WebView replaces the
		// scroll view. Any other URL leaves the native layout showing.
		if (_taskInfo.getUrl().startsWith("http")) {
			layout_webview.setVisibility(View.VISIBLE);
			sv_question_detail.setVisibility(View.INVISIBLE);
			webview.loadUrl(_taskInfo.getUrl());
		}
	}

	/**
	 * 通过QZone分享
	 */
	private void shareByQZone() {
		// Ignores taps while a share is in flight. The not-logged-in and not-bound exits clear the
		// flag at once because no callback will follow them.
		if (!_shareIng) {
			_shareIng = true;
			_shareType = "QQ";
			if (!UserInfo.isLogin()) {
				UserInfo.check(this);
				_shareIng = false;
			} else if (!UserInfo.isBind(QQ.NAME)) {
				Toast.makeText(this, "未绑定QQ帐号", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(this, BindActivity.class);
				startActivity(intent);
				_shareIng = false;
			} else {
				((Button) findViewById(R.id.app_back)).setEnabled(false);
				setButtonCaption(btn_share_qq, "正在转发...", false, false);
				setButtonCaption(btn_share_weixin, null, true, false);
				// This activity is passed as the callback, so the outcome comes back into
				// onSuccess(Platform) or onFailure(Platform, String) below. The guard stays set
				// until then.
				UserInfo.checkLoginUID(QuestionDetailActivity.this,
						QQ.NAME, QuestionDetailActivity.this);
			}
		}
	}

	/**
	 * Mirrors shareByQZone, but checks the WeChat binding and swaps the roles of the two buttons.
	 */
	private void shareByWeixin() {
		if (!_shareIng) {
			_shareIng = true;
			_shareType = "Wechat";
			if (!UserInfo.isLogin()) {
				UserInfo.check(this);
				_shareIng = false;
			} else if (!UserInfo.isBind(Wechat.NAME)) {
				Toast.makeText(this, "未绑定微信帐号", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(this, BindActivity.class);
				startActivity(intent);
				_shareIng = false;
			} else {
				((Button) findViewById(R.id.app_back)).setEnabled(false);
				setButtonCaption(btn_share_weixin, "正在转发...", false, false);
				setButtonCaption(btn_share_qq, null, true, false);
				UserInfo.checkLoginUID(QuestionDetailActivity.this,
						Wechat.NAME, QuestionDetailActivity.this);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 11 marks the button for _shareType as "已提交". Request code 0 reloads the
		// detail. Other codes and non-OK results do nothing here.
		if (resultCode == RESULT_OK) {
			if (requestCode == 11) {
				if (_shareType.equals("Wechat")) {
					setButtonCaption(btn_share_weixin, "已提交", false, false);
				} else {
					setButtonCaption(btn_share_qq, "已提交", false, false);
				}
			} else if (requestCode == 0) {
				getQuestionDetailData();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Created in a field initializer on the activity's thread, so every message runs there,
	 * whichever thread ShareSDK calls back on. Cases 1, 4 and 5 report success, 2 is an error, 3
	 * is a cancel, 7 starts the WeChat share and 8 is a failed login check.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				// 成功
				save();
				_shareIng = false;
			}
				break;
			case 2: {
				// For type-1 tasks, a non-null obj is parsed as JSON and its "error" text is
				// toasted. A null obj, which happens when the throwable's message is null, unbinds
				// Sina Weibo and offers BindActivity.
				if (_taskInfo.getType() == 1) {
					if (msg.obj != null) {
						try {
							JSONObject ret = new JSONObject(
									(String) msg.obj);
							ret.optInt("error_code");
							String error = ret.optString("error");
							Toast.makeText(QuestionDetailActivity.this, error,
									Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						ShareSDK.getPlatform(SinaWeibo.NAME).removeAccount(
								true);
						AlertDialog dialog = new AlertDialog.Builder(
								QuestionDetailActivity.this)
								.setMessage("转发失败！请先绑定微博！")
								.setCancelable(false)
								.setNegativeButton("去绑定微博",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												Intent intent = new Intent(
														QuestionDetailActivity.this,
														BindActivity.class);
												QuestionDetailActivity.this
														.startActivity(intent);
											}
										})
								.setNeutralButton("留在此页",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										}).create();
						dialog.show();
					}
				} else {
					// For other task types the WeChat authorisation is removed. The toast shows
					// obj, which becomes "null" through String.valueOf when it is absent.
					ShareSDK.getPlatform(Wechat.NAME).removeAccount(true);
					String errmsg = String.format("转发失败！(%s)", String.valueOf(msg.obj));
					Toast.makeText(QuestionDetailActivity.this, errmsg,
							Toast.LENGTH_SHORT).show();
				}
				// The Wechat button is restored here, using _caption, then both buttons are
				// refreshed before the back button is re-enabled.
				setButtonCaption(btn_share_weixin, QuestionDetailActivity.this._caption, false,
						true);
				_shareIng = false;
				update_button();
				((Button) findViewById(R.id.app_back)).setEnabled(true);
			}
				break;
			case 3: {
				// A cancel needs no server call. Clearing the guard before update_button lets the
				// buttons redraw immediately.
				_shareIng = false;
				Toast.makeText(QuestionDetailActivity.this, "分享取消！",
						Toast.LENGTH_SHORT).show();
				update_button();
				((Button) findViewById(R.id.app_back)).setEnabled(true);
			}
				break;
			case 4: {
				save();
				_shareIng = false;
			}
				break;
			case 5: {
				save();
				_shareIng = false;
			}
				break;
			// List items 0, 1 and 2 open QuestionListActivity with "type" 5, 1 and 6. The dialog
			// can only be left through a choice or "留在此页".
			case 6: {
				Dialog dialog = new AlertDialog.Builder(
						QuestionDetailActivity.this)
						.setTitle("去做其他任务吧！")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setItems(
								new String[] { "去做QQ任务", "去做微博任务", "去做微信任务" },
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										switch (which) {
										case 0: {
											Intent intent = new Intent(
													QuestionDetailActivity.this,
													QuestionListActivity.class);
											intent.putExtra("type", 5);
											QuestionDetailActivity.this
													.startActivity(intent);
										}
											break;
										case 1: {
											Intent intent = new Intent(
													QuestionDetailActivity.this,
													QuestionListActivity.class);
											intent.putExtra("type", 1);
											QuestionDetailActivity.this
													.startActivity(intent);
										}
											break;
										case 2: {
											Intent intent = new Intent(
													QuestionDetailActivity.this,
													QuestionListActivity.class);
											intent.putExtra("type", 6);
											QuestionDetailActivity.this
													.startActivity(intent);
										}
											break;
										default:
											break;
										}
									}
								}).setNegativeButton("留在此页", null).create();
				dialog.setCancelable(false);
				dialog.show();
			}
				break;
			case 7:
				// The "【微信任务】" tag is removed from the subject, which is used as both title and
				// text. Passing this makes the result arrive in onComplete, onError or onCancel.
				String url = QuestionDetailActivity.this._taskInfo.getUrl();
				ShareUtils.weixin(
						QuestionDetailActivity.this,
						_taskInfo.getSubject().replace("【微信任务】", ""),
						_taskInfo.getSubject().replace("【微信任务】", ""),
						url, _taskInfo.getLogurl(), QuestionDetailActivity.this);
				break;
			// Clears the guard and redraws the buttons, then sends the user to BindActivity. If
			// the user is logged in, update_button re-enables back.
			case 8:
				Toast.makeText(QuestionDetailActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				_shareIng = false;
				update_button();
				Intent intent = new Intent(QuestionDetailActivity.this,
						BindActivity.class);
				QuestionDetailActivity.this.startActivity(intent);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 剩余时间
	 */
	private Handler mRemainTimeHandler = new Handler() {
		// Each what=1 message redraws the buttons and queues the next one, so one message keeps a
		// chain running until removeMessages(1).
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				update_button();
				mRemainTimeHandler.sendEmptyMessageDelayed(1, 1000);
			}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 更新分享按钮状态
	 */
	private void update_button() {
		// The whole refresh is skipped during a share so that captions such as "正在转发..." are not
		// overwritten.
		if (!_shareIng) {
			if (!UserInfo.isLogin()) {
				btn_login.setVisibility(View.VISIBLE);
				btn_share_weixin.setVisibility(View.GONE);
				btn_share_qq.setVisibility(View.GONE);
			} else {
				btn_login.setVisibility(View.GONE);
				((Button) findViewById(R.id.app_back)).setEnabled(true);
				// A positive count means already shared, so the button is disabled. Otherwise the
				// seconds left decide: 0 or less enables it, and for example 125 shows "2分钟后分享",
				// disabled.
				if (_taskInfo.getQQcount() > 0) {
					setButtonCaption(btn_share_qq, "已成功分享", false, false);
				} else {
					int sec = QuestionUtils.getInstance().getQQtime();
					if (sec <= 0) {
						setButtonCaption(btn_share_qq, "分享至QQ", true, true);
					} else {
						setButtonCaption(btn_share_qq,
								formatRemainSec(sec) + "后分享", false, false);
					}
				}

				if (_taskInfo.getWechatcount() > 0) {
					setButtonCaption(btn_share_weixin, "已成功分享", false, false);
				} else {
					int sec = QuestionUtils.getInstance().getWechattime();
					if (sec <= 0) {
						setButtonCaption(btn_share_weixin, "分享至微信", true, true);
					} else {
						setButtonCaption(btn_share_weixin,
								formatRemainSec(sec) + "后分享", false, false);
					}
				}
			}
		}
	}

	/**
	 * Whole minutes only above 60, with integer division: 125 gives "2分钟", 61 gives "1分钟", and 60
	 * gives "60秒".
	 */
	private String formatRemainSec(int sec) {
		if (sec > 60) {
			return (sec / 60) + "分钟";
		}
		return sec + "秒";
	}

	@Override
	public void __show() {
	}

	@Override
	public void onCancel(Platform platform, int action) {
		// The UI work is routed through handler so that it runs on the handler's thread.
		handler.sendEmptyMessage(3);
	}

	/**
	 * Picks the message by platform name. Moments goes to 4 and QZone to 5; these save and then
	 * clear the guard. Any other platform, or a null one, goes to 1, which does the same.
	 */
	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> result) {
		if (platform != null) {
			if (platform.getName().equals(WechatMoments.NAME)) {
				handler.sendEmptyMessage(4);
			} else if (platform.getName().equals(QZone.NAME)) {
				handler.sendEmptyMessage(5);
			} else {
				handler.sendEmptyMessage(1);
			}
		} else {
			handler.sendEmptyMessage(1);
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		// obj holds the throwable's message, or the action number as text when there is no
		// throwable. Case 2 treats a null obj as needing a Weibo binding for type-1 tasks.
		Message msg = new Message();
		msg.what = 2;
		if (throwable != null) {
			Log.i("onError", String.valueOf(throwable.getMessage()));
			msg.obj = throwable.getMessage();
		} else {
			msg.obj = String.valueOf(action);
		}
		handler.sendMessage(msg);
	}

	/**
	 * Reports the share with the task id, the user id and _shareType. On errcode 0, "jifen" is
	 * added to both point totals and shown for five seconds, the matching count is set, and the
	 * task state and buttons are refreshed. Errcode 10031 builds the wait message from "data". A
	 * network failure only toasts, and back stays disabled until the next countdown tick.
	 */
	private void save() {
		// 提交服务器完成任务
		RequestParams rp = new RequestParams();
		rp.put("rid", _taskInfo.getid());
		rp.put("userid", UserInfo.user_id);
		rp.put("type", _shareType);

		new HttpUtils().post(this, "mobile/renwu/jilu/save", rp,
				new HttpUtils.HttpCompletionHandler() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(String result) {
						Log.i("save", result);
						try {
							JSONObject ret = new JSONObject(result);
							int errcode = ret.getInt("errcode");
							String errmsg = ret.getString("errmsg");
							if (errcode == 0) {
								JSONObject data = ret.getJSONObject("data");
								if (data.has("jifen")) {
									int jifen = data.getInt("jifen");
									UserInfo.jifen += jifen;
									UserInfo.AllPoints += jifen;
									
									findViewById(R.id.layout_tips).setVisibility(View.VISIBLE);
									((TextView)findViewById(R.id.tv_tips)).setText("任务完成，增加"+ String.valueOf(jifen)+"积分");
									new Handler().postDelayed(new Runnable(){
										 @Override
										public void run() {
											findViewById(R.id.layout_tips).setVisibility(View.GONE);
											
										}
									}, 5000);
								}

								// The count is chosen from the type the server echoes, not from
								// _shareType. Any value other than "Wechat", including a missing
								// one that optString turns into "", marks QQ.
								if (data.optString("type")
										.equals("Wechat")) {
									QuestionDetailActivity.this._taskInfo
											.setWechatcount(1);
								} else {
									QuestionDetailActivity.this._taskInfo
											.setQQcount(1);
								}
								QuestionUtils
										.checkQuestionState(QuestionDetailActivity.this);
								update_button();
							} else {
								if (errcode == 10031) {
									errmsg = ret.getString("data") + "后可分享！";
								}
								Toast.makeText(QuestionDetailActivity.this,
										errmsg, Toast.LENGTH_SHORT).show();
							}
							((Button) findViewById(R.id.app_back))
									.setEnabled(true);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable throwable) {
						Toast.makeText(QuestionDetailActivity.this,
								"save onFailure", Toast.LENGTH_SHORT).show();
						throwable.printStackTrace();
					}
				});
	}

	private int getSpacing(JSONObject obj) {
		// Returns 600 when "spacing" is missing or not an int.
		int spacing = 600;
		try {
			spacing = obj.getInt("spacing");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return spacing;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login: {
			UserInfo.check(this);
		}
			break;
		case R.id.btn_help:
			FBCustomDialog.Builder builder = new FBCustomDialog.Builder(this);
			builder.setMessage("1.转发：通过微信、QQ将指定的景区宣传文案转发至自己的朋友圈和QQ空间，就可以获取相应的积分，转发一次可以获得5积分，相同类型任务，间隔10分钟可再次转发。\n2.红包：向好友索要积分，好友可以以红包的形式赠与积分，一天同一好友可赠与30积分。");
			builder.setTitle("获取积分");
			builder.setNegativeButton("哦，知道了",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			builder.create().show();
			break;
		case R.id.btn_share_weixin:
			shareByWeixin();
			break;
		case R.id.btn_share_qq:
			shareByQZone();
			break;
		case R.id.btn_view: {
			Intent intent = new Intent(this, MakeTaskListActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.layout_title_1:
		case R.id.tv_question_content_1:
			// Text starting with "http" opens in the embedded WebView in place of the scroll view.
			// Any other text does nothing.
			String content= ((TextView) findViewById(R.id.tv_question_content_1)).getText().toString();
			if (content.startsWith("http")) {
				layout_webview.setVisibility(View.VISIBLE);
				sv_question_detail.setVisibility(View.INVISIBLE);
				webview.loadUrl(content);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onLongClick(View v) {
		String content;
		ClipboardManager clip;
		switch (v.getId()) {
		case R.id.layout_ask:
		case R.id.tv_question_ask:
			clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); // 剪贴板
			content = ((TextView) findViewById(R.id.tv_question_ask)).getText()
					.toString();
			clip.setText(content);
			Toast.makeText(this, "复制到剪切板", Toast.LENGTH_SHORT).show();
			break;
		case R.id.layout_title_1:
		case R.id.tv_question_content_1:
			clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); // 剪贴板
			content = ((TextView) findViewById(R.id.tv_question_content_1))
					.getText().toString();
			clip.setText(content);
			Toast.makeText(this, "复制到剪切板", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public void onSuccess(Platform platform) {
		// Picks the share by platform. For WeChat with a non-empty logo URL, the image is
		// downloaded and saved first, and message 7 then starts the share through handler. An
		// empty or null logo URL skips the download.
		if (platform.getName().equals(SinaWeibo.NAME)) {
			ShareUtils.weibo_reposrt(
					this,
					_taskInfo.getSubject() + _taskInfo.getUrl(), this);
		} else if (platform.getName().equals(TencentWeibo.NAME)) {
			ShareUtils.tencentWeibo(this, "", _taskInfo.getSubject(),
					_taskInfo.getLogurl(), this);
		} else if (platform.getName().equals(Wechat.NAME)) {
			if (_taskInfo.getLogurl() != null
					&& !_taskInfo.getLogurl().equals("")) {
				zh_HttpUtils_byte temp = new zh_HttpUtils_byte(this);
				temp.downLoadJson(_taskInfo.getLogurl(),
						new zh_HttpUtils_byte.JsonInterface() {

							@Override
							public void jsonMethod(byte[] result) {
								zh_ImageUtils.saveWeixinImage(
										QuestionDetailActivity.this, result);
								handler.sendEmptyMessage(7);
							}
						});
			} else {
				handler.sendEmptyMessage(7);
			}
		} else if (platform.getName().equals(QQ.NAME)) {
			ShareUtils.qzone(this, _taskInfo.getSubject(),
					_taskInfo.getSubject(), _taskInfo.getUrl(),
					_taskInfo.getLogurl(), this);
		}
	}

	@Override
	public void onFailure(Platform platform, String errorMsg) {
		Message msg = new Message();
		msg.what = 8;
		msg.obj = errorMsg;
		handler.sendMessage(msg);
	}

	/**
	 * Hides the first aside element in the loaded page.
	 */
	private static final String jsString = "document.getElementsByTagName('aside')[0].style.visibility = 'hidden';";

	public class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 自己加载url
			view.loadUrl(url);
			return true;
		}

		/**
		 * Runs after each page finishes, including pages reached through links. API 19 and later
		 * use evaluateJavascript; older versions load a javascript: URL.
		 */
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// 页面加载完成后隐藏 aside 元素
			if (Build.VERSION.SDK_INT >= 19) {
				callEvaluateJavascript(view);
			} else {
				callMethod(view);
			}
		}

	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void callEvaluateJavascript(WebView webView) {
		// The script's return value is not needed, so the callback is empty.
		webView.evaluateJavascript(jsString, new ValueCallback<String>() {

			@Override
			public void onReceiveValue(String value) {

			}
		});
	}

	private void callMethod(WebView webView) {
		// On versions before API 19, loading a javascript: URL runs the script in the current
		// page.
		webView.loadUrl("javascript:" + jsString);
	}
}
