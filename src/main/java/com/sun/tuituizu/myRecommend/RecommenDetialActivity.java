/*
 * Shows one recommendation with its author, title and reason text, pictures, praise names and
 * replies, and lets the user reply, praise, delete or report it. Data arrives either as a
 * serialized Result "info" extra, which is drawn at once, or as a "gid" id only. In both cases
 * getMoreData fetches the server detail and refreshes the reply and praise lists. Network
 * callbacks change the shared _detail and then call the matching show method to redraw. On back,
 * the reply and praise counts in _detail go to the caller as result extras; after a delete, the id
 * and a "delete" type go back instead.
 */
package com.sun.tuituizu.myRecommend;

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
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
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
import com.sun.tuituizu.jieban.PersonInfo;
import com.sun.tuituizu.jieban.XiehouDetailProxy;
import com.sun.tuituizu.jieban.XiehouDetailProxy.OnGetXiehouDetailProxyListener;
import com.sun.tuituizu.model.PraiseInfo;
import com.sun.tuituizu.model.ReplyInfo;
import com.sun.tuituizu.model.ReportUtils;
import com.sun.tuituizu.model.UserInfo;
import com.sun.tuituizu.model.XiehouInfo;
import com.sun.tuituizu.model.myworld.Result;
import com.sun.tuituizu.tuituizuren.MyInfoActivity;
import com.sun.tuituizu.zurenquan.ReplyLongClickActivity;
import com.sun.tuituizu.zurenquan.ReplyLongClickActivity.onReplyLongClickCallback;
import com.valnevex.lib.baseworld.activity.BaseActivity;
import com.valnevex.lib.baseworld.utils.HttpUtils;
import com.valnevex.lib.baseworld.utils.HttpUtils.HttpCompletionHandler;
import com.valnevex.lib.baseworld.widget.CircleImageView;
import com.valnevex.lib.baseworld.widget.FBCustomDialog;
import com.valnevex.widget.image.SmartImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the back, send, praise, author, report and reply-head
 * views, and onClick dispatches on the view id.
 */
public class RecommenDetialActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * The recommendation being shown. It stays null until a gid-started load succeeds, and stays
	 * null for good when neither extra is given.
	 */
	private Result _detail;
	/**
	 * The reply row the user last tapped. While it is non-null, the send button posts a directed
	 * reply to that row's author instead of a plain reply.
	 */
	private ReplyInfo replyToUser;
	/**
	 * The reply picked by long press. The delete callback reads it when the user confirms.
	 */
	private ReplyInfo _selectedReply;
	private EditText edtCommend;
	/**
	 * The id from the "gid" extra. When it is non-null, a successful load rebuilds _detail from
	 * the server data.
	 */
	private String rid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommen_detial);

		// Both areas stay hidden until there is data. showDetail reveals the scroll view, and only
		// a successful getMoreData reveals the bottom input bar.
		findViewById(R.id.sv_invitation_detail).setVisibility(View.GONE);
		findViewById(R.id.layout_bottom).setVisibility(View.GONE);

		((Button) findViewById(R.id.app_back)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_ok)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.layout_praise))
				.setOnClickListener(this);

		findViewById(R.id.layout_userinfo).setOnClickListener(this);
		findViewById(R.id.layout_btn_report).setOnClickListener(this);

		edtCommend = (EditText) findViewById(R.id.edt_comment);

		rid = getIntent().getStringExtra("gid");
		_detail = (Result) getIntent().getSerializableExtra("info");
		// With an "info" extra, the cached data is drawn at once and refreshed in the background.
		// If a gid is also present, the response replaces _detail because rid is non-null. With a
		// gid only, nothing is drawn until the server answers.
		if (_detail != null) {
			getMoreData();
			showDetail();
		} else if (rid != null) {
			getMoreData();
		}
		((TextView) findViewById(R.id.tv_content))
				.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {

						// There is a single action, so index 0 is the only case handled.
						String[] ss = { "复制内容" };
						final FBActionSheetDialog od = new FBActionSheetDialog(
								RecommenDetialActivity.this, ss);
						od.setListener(new OnActionSheetDialogLisenter() {
							@Override
							public void onActionSheetItemClick(int index,
									String text) {
								if (index == 0) {
									// This uses the older android.text.ClipboardManager API. The
									// content text is trimmed before it is stored.
									ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
									TextView tv = (TextView) findViewById(R.id.tv_content);
									String str = tv.getText().toString();
									cmb.setText(str.trim());
									Toast.makeText(RecommenDetialActivity.this,
											"成功复制到剪切板", Toast.LENGTH_SHORT).show();
								}
							}
						});
						od.show();

						// Returning true consumes the long press, so no ordinary click follows it.
						return true;
					}

				});
	}

	/**
	 * Fills the header, text, picture grid and report label from _detail. It needs _detail and its
	 * account to be non-null, so it runs only after one of them is set.
	 */
	private void showDetail() {
		((TextView) findViewById(R.id.tv_name)).setText(_detail.getAccount()
				.getNickname());
		((CircleImageView) findViewById(R.id.img_head)).setUrl(_detail
				.getAccount().getPersonPic());
		TextView txtContent = (TextView) findViewById(R.id.tv_content);
		TextView txtReason = (TextView) findViewById(R.id.tv_reason);
		// Fake bold is set on the title's paint, so only the title line looks bold.
		TextPaint tp = txtContent.getPaint();
		tp.setFakeBoldText(true);

		// content is "title_reason"; without a separator it is reason only
		String[] strs = _detail.getContent().split("_", 2);
		// The split has a limit of 2, so "A_B_C" gives ["A", "B_C"] and the reason keeps its later
		// underscores. "abc" gives a single element, which hides the title.
		if (strs.length > 1) {
			txtContent.setVisibility(View.VISIBLE);
			txtContent.setText(strs[0]);
			txtReason.setText(strs[1]);
		} else {
			txtContent.setVisibility(View.GONE);
			txtReason.setText(_detail.getContent());
		}

		((TextView) findViewById(R.id.tv_praise)).setText(String
				.valueOf(_detail.getCount()));
		((TextView) findViewById(R.id.tv_praise_list)).setText("点赞的列表");
		((TextView) findViewById(R.id.tv_comments)).setText("0");
		findViewById(R.id.sv_invitation_detail).setVisibility(View.VISIBLE);
		// Only the exact value "女" picks the female icon. Null or any other value falls to the
		// male icon.
		if (_detail.getAccount().getSex() != null
				&& _detail.getAccount().getSex().equals("女")) {
			((ImageView) findViewById(R.id.iv_sex))
					.setImageResource(R.drawable.icon_female);
		} else {
			((ImageView) findViewById(R.id.iv_sex))
					.setImageResource(R.drawable.icon_male);
		}
		GridView gv = (GridView) findViewById(R.id.imageList);
		if (_detail.getPicList() == null
				|| _detail.getPicList().size() == 0) {
			gv.setVisibility(View.GONE);
		} else {
			// The helper sizes the grid for the given picture count. The cell height it returns
			// goes to the adapter so each cell matches the sized grid.
			int cellheight = setGridViewHeightBasedOnChildren(gv, _detail
					.getPicList().size());
			Image9ListAdapter adapter = new Image9ListAdapter(_detail
					.getPicList(), this, cellheight);
			gv.setAdapter(adapter);
			gv.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// Opens the picture viewer on the full list, starting at the tapped position.
					ImageViewActivity dialog = new ImageViewActivity(
							RecommenDetialActivity.this,
							RecommenDetialActivity.this, _detail.getPicList(),
							position);
					dialog.show();
				}
			});
		}
		TextView tv_report = (TextView) findViewById(R.id.tv_report);
		// The author sees the delete label with the report icon hidden, and everyone else sees the
		// report label. onClick makes the same id comparison to choose between delete and report.
		if (_detail.getAccount().getId().equals(UserInfo.user_id)) {
			findViewById(R.id.img_report).setVisibility(View.GONE);
			tv_report.setText("删除");
			tv_report.setTextColor(Color.rgb(255, 122, 53));
		} else {
			findViewById(R.id.img_report).setVisibility(View.VISIBLE);
			tv_report.setText("举报");

			tv_report.setTextColor(Color.rgb(255, 122, 53));
		}
	}

	/**
	 * Rebuilds every reply row from scratch, so call it after any change to the reply list. It
	 * also sets the comment counter to the list size.
	 */
	private void showReplyList() {
		LinearLayout layout_reply = (LinearLayout) findViewById(R.id.layout_reply);
		layout_reply.removeAllViews();
		for (ReplyInfo info : _detail.getReplyList()) {
			RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this)
					.inflate(R.layout.replay_list_item, null);
			TextView content = (TextView) layout.findViewById(R.id.tv_content);
			// A reply with no target user shows its bare content. A directed reply gets a prefix
			// with the target's nickname in red, rendered through Html.fromHtml.
			if (info.getToUserNiceName() == null) {
				content.setText(info.getContent());
			} else {
				String str = "回复" + "<font color='#e63428'>"
						+ info.getToUserNiceName() + "</font>"
						+ info.getContent();
				content.setText(Html.fromHtml(str));
			}
			((TextView) layout.findViewById(R.id.tv_name)).setText(info
					.getNickname());
			((SmartImageView) layout.findViewById(R.id.img_head))
					.setImageUrl(info.getPersonPic());

			((SmartImageView) layout.findViewById(R.id.img_head))
					.setOnClickListener(this);
			layout_reply.addView(layout);
			// The ReplyInfo tag is read back by the long-click handler, the click handler and the
			// img_head case.
			layout.setTag(info);
			info.setView(layout);
			layout.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					ReplyInfo info = (ReplyInfo) v.getTag();
					if (info != null) {
						// Only the post's author or the reply's own author gets the reply menu.
						// Other users' long presses do nothing.
						if (_detail.getAccount().getId()
								.equals(UserInfo.user_id)
								|| info.getUserId().equals(UserInfo.user_id)) {
							_selectedReply = info;
							ReplyLongClickActivity dialog = new ReplyLongClickActivity(
									RecommenDetialActivity.this,
									RecommenDetialActivity.this, R.style.dialog);
							dialog.setOnReplyLongClickCallback(new onReplyLongClickCallback() {

								@Override
								public void onSelectedType(int type) {
									// Type 1 deletes the reply. Any other type is ignored.
									if (type == 1) {
										deleteReply(_selectedReply.getId());
									}
								}
							});
							dialog.show();
						}
					}
					// Returning false leaves the long press unconsumed, so the row's click
					// listener can still run when the finger is released.
					return false;
				}
			});
			layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ReplyInfo info = (ReplyInfo) v.getTag();
					// replyToUser is set for any tapped row, including the user's own. Only the
					// hint change is skipped for the user's own replies.
					replyToUser = info;
					if (info != null) {
						if (!info.getUserId().equals(UserInfo.user_id)) {
							edtCommend.setHint("回复"
									+ replyToUser.getNickname());
						}
					}
				}
			});
		}
		((TextView) findViewById(R.id.tv_comments)).setText(String
				.valueOf(_detail.getReplyList().size()));
	}

	/**
	 * Draws the praise counter and a line of at most ten clickable nicknames, followed by a suffix
	 * with the full praise count. An empty list shows a zero text instead.
	 */
	private void showPraise() {
		((TextView) findViewById(R.id.tv_praise)).setText(String
				.valueOf(_detail.getCount()));
		TextView tv_praise_list = (TextView) findViewById(R.id.tv_praise_list);
		if (_detail.getPriseList().size() > 0) {
			StringBuilder sbBuilder = new StringBuilder();
			for (int m = 0; m < _detail.getPriseList().size(); m++) {
				// The loop stops after ten names, so long lists are cut to the first ten entries.
				if (m >= 10) {
					break;
				}
				PraiseInfo pi = _detail.getPriseList().get(m);
				sbBuilder.append(pi.getNickname() + "，");
			}
			// This drops the trailing separator. For example, names Ann and Bo build "Ann，Bo，",
			// which becomes "Ann，Bo".
			final String likeUserStr = sbBuilder.substring(0,
					sbBuilder.lastIndexOf("，")).toString();
			SpannableString spanStr = new SpannableString("");
			final SpannableStringBuilder ssb = new SpannableStringBuilder(
					spanStr);
			ssb.append(likeUserStr);
			// The joined string is split back into names. A nickname that itself contains the
			// separator yields extra pieces, which is why the click handler below checks the name
			// before trusting the index.
			final String likeUsers[] = likeUserStr.split("，");
			if (likeUsers.length > 0) {
				int from = 0;
				for (int i = 0; i < likeUsers.length; i++) {
					final String name = likeUsers[i];
					final int index = i;
					// spanStr is empty, so the offset adds 0. A name's span starts at its
					// occurrence after the previous name in the joined string.
					int start = likeUserStr.indexOf(name, from) + spanStr.length();
					// The search starts after the previous name, so repeated nicknames get
					// separate spans. In "Ann，Bo", Ann covers 0–3, from becomes 3, and Bo is found
					// at 4 with a span of 4–6.
					from = start + name.length();
					ssb.setSpan(new ClickableSpan() {
						@Override
						public void onClick(View widget) {
							// Lookup is by position, falling back to the nickname the span covers.
							PraiseInfo info = index < _detail.getPriseList().size()
									&& name.equals(_detail.getPriseList().get(index).getNickname())
									? _detail.getPriseList().get(index)
									: _detail.getPraiseInfoByNickname(name);
							if (info != null) {
								// The user's own name opens MyInfoActivity with request code 2.
								// Any other name fetches that user's profile first and then opens
								// PersonInfo.
								if (info.getUserId().equals(UserInfo.user_id)) {
									Intent intent = new Intent(
											RecommenDetialActivity.this,
											MyInfoActivity.class);
									intent.putExtra("user_id", info.getUserId());
									RecommenDetialActivity.this
											.startActivityForResult(
													intent,
													2);
								} else {
									// The proxy loads the user's XiehouInfo asynchronously. The
									// profile screen opens only in its success callback.
									new XiehouDetailProxy(
											RecommenDetialActivity.this)
											.getXiehouDetail(
													info.getUserId(),
													new OnGetXiehouDetailProxyListener() {

														@Override
														public void onGetDetailSuccessed(
																XiehouInfo info) {
															Intent intent = new Intent(
																	RecommenDetialActivity.this,
																	PersonInfo.class);
															Bundle bundle = new Bundle();
															bundle.putSerializable(
																	"info",
																	info);
															intent.putExtras(bundle);
															RecommenDetialActivity.this
																	.startActivity(intent);
														}
													});
								}
							}
						}

						@Override
						public void updateDrawState(TextPaint ds) {
							super.updateDrawState(ds);
							// The span keeps the default paint state but draws names in red with
							// no underline.
							ds.setColor(Color.RED);
							ds.setUnderlineText(false);
						}
					}, start, start + name.length(), 0);
				}
			}
			// The suffix is appended after all spans are set, so it is not clickable. Its count is
			// the full list size, not the ten names shown.
			ssb.append("、等" + _detail.getPriseList().size() + "人感兴趣");
			// LinkMovementMethod is needed for the ClickableSpan taps to reach onClick.
			tv_praise_list.setMovementMethod(LinkMovementMethod.getInstance());
			tv_praise_list.setText(ssb, BufferType.SPANNABLE);
		} else {
			tv_praise_list.setText("0人感兴趣");
		}
	}

	/**
	 * Posts the recommendation id (from _detail, or else the gid) with the current user id.
	 * errcode 0 refreshes replies and praises. A nonzero errcode, a parse error or a network
	 * failure shows a toast and closes the activity.
	 */
	private void getMoreData() {
		RequestParams rp = new RequestParams();
		if (_detail != null) {
			rp.put("id", _detail.getId());
		} else {
			rp.put("id", rid);
		}
		rp.put("aid", UserInfo.user_id);

		new HttpUtils().post(this, "mobile/recommend/getRecommendDetail", rp,
				new HttpCompletionHandler() {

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
								// On the gid path, a new Result is built from the response and the
								// header is drawn before the lists are filled.
								if (rid != null) {
									_detail = new Result(data);
									showDetail();
								}
								JSONArray replyList = data
										.getJSONArray("replyList");
								// Replies are replaced, as praises below, so the list mirrors the
								// server (new Result(data) already holds them on the gid path).
								_detail.getReplyList().clear();
								for (int i = 0; i < replyList.length(); i++) {
									ReplyInfo info = new ReplyInfo(
											replyList.getJSONObject(i));
									_detail.getReplyList().add(info);
								}
								showReplyList();

								JSONArray prises = data
										.getJSONArray("priseList");
								// Praises are cleared before being refilled, so a repeated load
								// cannot duplicate entries.
								_detail.getPriseList().clear();
								for (int i = 0; i < prises.length(); i++) {
									JSONObject praise = prises
											.getJSONObject(i);
									JSONObject account = praise
											.getJSONObject("account");
									// Each praise is built from its own id and created time plus
									// the nested account's id and nickname.
									_detail.getPriseList().add(
											new PraiseInfo(
													praise.getString("id"),
													praise.getLong("created"),
													account.getString("id"),
													account.getString("nickname")));
								}
								showPraise();

								// The bottom input bar first appears here, after the first
								// successful load.
								findViewById(R.id.layout_bottom).setVisibility(
										View.VISIBLE);
							} else {
								Toast.makeText(RecommenDetialActivity.this,
										errmsg, Toast.LENGTH_SHORT).show();
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(RecommenDetialActivity.this,
									"服务器解析失败", Toast.LENGTH_SHORT).show();
							finish();
						}
					}

					@Override
					public void onFailure(Throwable error) {
						error.printStackTrace();
						Toast.makeText(RecommenDetialActivity.this,
								"服务器访问失败", Toast.LENGTH_SHORT).show();
						finish();
					}
				});
	}

	/**
	 * Posts a plain reply with the field's text. Only an exactly empty string is rejected, so text
	 * made only of spaces is still sent.
	 */
	private void reply() {
		String comment = ((EditText) findViewById(R.id.edt_comment)).getText()
				.toString();
		if (comment.equals("")) {
			Toast.makeText(this, "请输入留言内容！", Toast.LENGTH_SHORT).show();
		} else {
			((Button) findViewById(R.id.btn_ok)).setEnabled(false);
			// The send button stays disabled while the request runs. Both callbacks enable it
			// again, including after a parse error.
			RequestParams rp = new RequestParams();
			rp.put("rid", _detail.getId());
			rp.put("aid", UserInfo.user_id);
			rp.put("content", comment);
			new HttpUtils().post(this, "mobile/recommend/Replyadd", rp,
					new HttpCompletionHandler() {

						@Override
						public void onStart() {
						}

						@Override
						public void onSuccess(String result) {
							try {
								JSONObject ret = new JSONObject(result);
								int errcode = ret.getInt("errcode");
								String errmsg = ret.getString("errmsg");
								// The server's errmsg is shown whatever the errcode.
								Toast.makeText(RecommenDetialActivity.this,
										errmsg, Toast.LENGTH_SHORT).show();
								if (errcode == 0) {
									JSONObject data = ret.getJSONObject("data");
									// The returned reply is appended locally and the rows are
									// redrawn, with no refetch.
									ReplyInfo info = new ReplyInfo(data);
									_detail.getReplyList().add(info);

									showReplyList();
									((EditText) findViewById(R.id.edt_comment))
											.setText("");
									// 隐藏键盘
									InputMethodManager inputMethodManager = (InputMethodManager) RecommenDetialActivity.this
											.getSystemService(Context.INPUT_METHOD_SERVICE);
									// Hides the soft keyboard using the token of the currently
									// focused view.
									inputMethodManager
											.hideSoftInputFromWindow(
													getCurrentFocus()
															.getWindowToken(),
													InputMethodManager.HIDE_NOT_ALWAYS);

									// Cost holds the reply count that onBackPressed returns as
									// "reply", so it goes up by one for each successful reply.
									_detail.setCost(_detail.getCost() + 1);
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
							((Button) findViewById(R.id.btn_ok))
									.setEnabled(true);
						}

						@Override
						public void onFailure(Throwable error) {
							error.printStackTrace();
							((Button) findViewById(R.id.btn_ok))
									.setEnabled(true);
						}
					});
		}
	}

	/**
	 * Works like reply but adds the target's user id as "touserid". onClick calls it only while
	 * replyToUser is non-null.
	 */
	private void replyToUser() {
		String comment = ((EditText) findViewById(R.id.edt_comment)).getText()
				.toString();
		if (comment.equals("")) {
			Toast.makeText(this, "请输入留言内容！", Toast.LENGTH_SHORT).show();
		} else {
			((Button) findViewById(R.id.btn_ok)).setEnabled(false);
			RequestParams rp = new RequestParams();
			rp.put("rid", _detail.getId());
			rp.put("aid", UserInfo.user_id);
			rp.put("content", comment);
			rp.put("touserid", replyToUser.getUserId());
			new HttpUtils().post(this, "mobile/recommend/Replytwadd", rp,
					new HttpCompletionHandler() {

						@Override
						public void onStart() {
						}

						@Override
						public void onSuccess(String result) {
							try {
								JSONObject ret = new JSONObject(result);
								int errcode = ret.getInt("errcode");
								String errmsg = ret.getString("errmsg");
								Toast.makeText(RecommenDetialActivity.this,
										errmsg, Toast.LENGTH_SHORT).show();
								if (errcode == 0) {
									JSONObject data = ret.getJSONObject("data");
									ReplyInfo info = new ReplyInfo(data);
									_detail.getReplyList().add(info);
									showReplyList();
									((EditText) findViewById(R.id.edt_comment))
											.setText("");
									InputMethodManager inputMethodManager = (InputMethodManager) RecommenDetialActivity.this
											.getSystemService(Context.INPUT_METHOD_SERVICE);
									inputMethodManager
											.hideSoftInputFromWindow(
													getCurrentFocus()
															.getWindowToken(),
													InputMethodManager.HIDE_NOT_ALWAYS);

									_detail.setCost(_detail.getCost() + 1);
									// The "reply to" hint is cleared once the directed reply is
									// posted.
									edtCommend.setHint("");
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
							((Button) findViewById(R.id.btn_ok))
									.setEnabled(true);
							// replyToUser is cleared after any server response, so the next send
							// is a plain reply. A network failure keeps it, so a retry goes to the
							// same user.
							replyToUser = null;
						}

						@Override
						public void onFailure(Throwable error) {
							error.printStackTrace();
							((Button) findViewById(R.id.btn_ok))
									.setEnabled(true);
						}
					});
		}
	}

	/**
	 * Empty implementation of the base class hook. Drawing happens in showDetail, showReplyList
	 * and showPraise.
	 */
	@Override
	public void __show() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_back:
			this.onBackPressed();
			break;
		case R.id.btn_ok:
			// Sending goes ahead only when UserInfo.check returns true. replyToUser then picks the
			// directed or plain endpoint.
			if (UserInfo.check(this)) {
				if (replyToUser == null) {
					this.reply();
				} else {
					this.replyToUser();
				}
			}
			break;
		case R.id.layout_userinfo:
			// The same split as for praise names: the author's own id opens MyInfoActivity with
			// request code 2, and any other id loads the profile and opens PersonInfo.
			if (_detail.getAccount().getId().equals(UserInfo.user_id)) {
				Intent intent = new Intent(this, MyInfoActivity.class);
				intent.putExtra("user_id", _detail.getAccount().getId());
				this.startActivityForResult(intent, 2);
			} else {
				new XiehouDetailProxy(this).getXiehouDetail(_detail
						.getAccount().getId(),
						new OnGetXiehouDetailProxyListener() {

							@Override
							public void onGetDetailSuccessed(XiehouInfo info) {
								Intent intent = new Intent(
										RecommenDetialActivity.this,
										PersonInfo.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("info", info);
								intent.putExtras(bundle);
								RecommenDetialActivity.this
										.startActivity(intent);
							}
						});
			}
			break;
		case R.id.img_head:
			// The head has no tag of its own, so the ReplyInfo comes from the row set as its
			// parent.
			View view = (View) v.getParent();
			ReplyInfo reply = (ReplyInfo) view.getTag();
			if (reply.getUserId().equals(UserInfo.user_id)) {
				Intent intent = new Intent(this, MyInfoActivity.class);
				intent.putExtra("user_id", reply.getUserId());
				startActivityForResult(intent, 2);
			} else {
				new XiehouDetailProxy(this).getXiehouDetail(reply.getUserId(),
						new OnGetXiehouDetailProxyListener() {

							@Override
							public void onGetDetailSuccessed(XiehouInfo info) {
								Intent intent = new Intent(
										RecommenDetialActivity.this,
										PersonInfo.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("info", info);
								intent.putExtras(bundle);
								RecommenDetialActivity.this
										.startActivity(intent);
							}
						});
			}
			break;
		case R.id.layout_btn_report:

			if (UserInfo.check(this)) {
				// This guard stops report or delete before a gid-started load has filled _detail.
				if (_detail == null) {
					return;
				}
				// Non-authors report the author's account id. The author gets a confirm dialog,
				// and only its positive button calls delete.
				if (!_detail.getAccount().getId().equals(UserInfo.user_id))
					new ReportUtils().report(this, this, _detail.getAccount()
							.getId());
				else {

					FBCustomDialog.Builder dialog = new FBCustomDialog.Builder(
							RecommenDetialActivity.this);
					dialog.setTitle("提示");
					dialog.setMessage("确定要删除该信息？");
					dialog.setPositiveButton("确定",
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									delete();
									dialog.dismiss();
								}
							});

					dialog.setNegativeButton("取消",
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									dialog.dismiss();
								}
							});
					dialog.create().show();
				}
			}

			break;
		case R.id.layout_praise:
			// Each tap posts a new praise request. The server's answer decides whether a praise is
			// added and which message is shown.
			praise(_detail.getId());
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the id, the reply count (cost) and the praise count (count) so the caller can update
	 * its entry. Nothing is set while _detail is null.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();

		if (_detail != null) {
			intent.putExtra("id", _detail.getId());
			intent.putExtra("reply", _detail.getCost());
			intent.putExtra("praise", _detail.getCount());
			setResult(RESULT_OK, intent);
		}

		super.onBackPressed();
		this.finish();
	}

	/**
	 * Posts a praise for the given id. On errcode 0, it takes the new total from the response's
	 * myWorld object, appends the new praise, redraws the line and replaces the toast text with a
	 * success message.
	 */
	private void praise(final String id) {
		RequestParams rp = new RequestParams();
		rp.put("aid", UserInfo.user_id);
		rp.put("rid", id);

		new HttpUtils().post(this, "mobile/recommend/priseadd", rp,
				new HttpCompletionHandler() {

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
								JSONObject myworld = data
										.getJSONObject("myWorld");
								// The count is taken from the server rather than increased
								// locally, so it matches the server even after repeated taps.
								_detail.setCount(myworld.getInt("count"));
								JSONObject account = data
										.getJSONObject("account");
								_detail.getPriseList().add(
										new PraiseInfo(
												data.getString("id"),
												data.getLong("created"),
												account.getString("id"),
												account.getString("nickname")));
								showPraise();

								errmsg = "我感兴趣";
							}

							Toast.makeText(RecommenDetialActivity.this, errmsg,
									Toast.LENGTH_SHORT).show();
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
	 * Posts the recommendation id as "reid". On errcode 0, it returns the id with type "delete" as
	 * the result and finishes. The server's errmsg is shown in both outcomes.
	 */
	private void delete() {

		String id = _detail.getId();

		RequestParams rp = new RequestParams();
		rp.put("aid", UserInfo.user_id);
		rp.put("reid", id);

		new HttpUtils().post(this, "mobile/recommend/delete", rp,
				new HttpCompletionHandler() {

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(String result) {
						try {
							JSONObject ret = new JSONObject(result);
							int errcode = ret.getInt("errcode");

							if (errcode == 0) {
								Intent intent = new Intent();
								intent.putExtra("id", _detail.getId());
								intent.putExtra("type", "delete");
								setResult(RESULT_OK, intent);
								finish();
							}
							String errmsg = ret.getString("errmsg");
							Toast.makeText(RecommenDetialActivity.this, errmsg,
									Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error) {
						error.printStackTrace();
						Toast.makeText(RecommenDetialActivity.this,
								R.string.app_loading_fail, Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	/**
	 * Captures _selectedReply in a final local so that a later long press cannot change which
	 * object this response removes.
	 */
	private void deleteReply(String id) {
		final ReplyInfo reply = _selectedReply;
		RequestParams rp = new RequestParams();
		rp.put("id", id);
		rp.put("aid", UserInfo.user_id);
		new HttpUtils().post(this, "mobile/recommend/Replydelete", rp,
				new HttpCompletionHandler() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(String result) {
						try {
							JSONObject ret = new JSONObject(result);
							if (ret.getInt("errcode") == 0) {
								// The reply is removed by object from the list, the reply count
								// goes down by one, and the rows are redrawn from the shorter
								// list.
								_detail.getReplyList().remove(reply);
								_detail.setCost(_detail.getCost() - 1);
								showReplyList();
							}
							Toast.makeText(RecommenDetialActivity.this,
									ret.getString("errmsg"), Toast.LENGTH_SHORT).show();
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
}
