/*
 * Shows one partner-trip post, passed in the "info" intent extra as a ZurenquanInfo, with its
 * fields, a picture grid, reply rows and a clickable line of who is interested. The user can
 * reply, mark interest, delete replies, and delete or report the post. Every action works on the
 * shared _detail object: each server response edits its lists or counts, then redraws only the
 * affected section through showReplyList or showPraise. Tapping a nickname opens MyInfoActivity
 * for the current user; for anyone else it fetches a XiehouInfo through XiehouDetailProxy and then
 * opens JiebanXiehouDetailActivity. onBackPressed and delete() pass the edited id and counts, or a
 * delete marker, back to the caller as the activity result.
 */
package com.sun.tuituizu.jieban;

import android.content.DialogInterface;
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
import com.sun.tuituizu.model.PraiseInfo;
import com.sun.tuituizu.model.ReplyInfo;
import com.sun.tuituizu.model.ReportUtils;
import com.sun.tuituizu.model.UserInfo;
import com.sun.tuituizu.model.XiehouInfo;
import com.sun.tuituizu.model.ZurenquanInfo;
import com.sun.tuituizu.model.parseDateTime;
import com.sun.tuituizu.tuituizuren.MyInfoActivity;
import com.sun.tuituizu.zurenquan.ReplyLongClickActivity;
import com.valnevex.lib.baseworld.activity.BaseActivity;
import com.valnevex.lib.baseworld.utils.HttpUtils;
import com.valnevex.lib.baseworld.widget.CircleImageView;
import com.valnevex.lib.baseworld.widget.FBCustomDialog;
import com.valnevex.widget.image.SmartImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class JiebanDetailActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * The post being shown; null when the intent has no "info" extra, in which case the praise,
	 * reply and report actions in onClick and the result in onBackPressed are skipped.
	 */
	private ZurenquanInfo _detail;
	/**
	 * Reply picked by the last permitted long-press; a successful delete resets it to null.
	 */
	private ReplyInfo _selectedReply;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jieban_detail_activity);
		((Button) findViewById(R.id.app_back)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_ok)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.layout_praise)).setOnClickListener(this);
		findViewById(R.id.layout_btn_report).setOnClickListener(this);

		// The listeners above are set even without a post, but the three show methods run only
		// when the extra is present, because each reads _detail directly.
		_detail = (ZurenquanInfo) getIntent().getSerializableExtra("info");
		if (_detail != null) {
			showDetail();
			showReplyList();
			showPraise();
		}
		((TextView) findViewById(R.id.tv_content)).setOnLongClickListener(new View.OnLongClickListener()
		{

			@Override
			public boolean onLongClick(View v)
			{
				// The sheet has a single entry, so its index is 0, and the copied text is the
				// displayed content with leading and trailing whitespace trimmed.
				String[] action = {"复制内容"};
				FBActionSheetDialog action_sheet=new FBActionSheetDialog(
						JiebanDetailActivity.this,action);
				action_sheet.setListener(new FBActionSheetDialog.OnActionSheetDialogLisenter() {
					@Override
					public void onActionSheetItemClick(int which, String text) {
						if(which==0){
							ClipboardManager cmb=(ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
							String content=((TextView) findViewById(R.id.tv_content)).getText().toString();
							cmb.setText(content.trim());
							Toast.makeText(JiebanDetailActivity.this, "成功复制到剪切板",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
				action_sheet.show();
				return true;
			}
		});
	}

	/**
	 * Fills the header once from _detail; the comment count of 0 and the placeholder praise text
	 * set here are replaced by showReplyList and showPraise, which onCreate calls next.
	 */
	private void showDetail()
	{
		((TextView) findViewById(R.id.tv_name)).setText(_detail.getNickname());
		((TextView) findViewById(R.id.tv_startplace)).setText(_detail.getStartplace());
		((TextView) findViewById(R.id.tv_endplace)).setText(_detail.getEndplace());
		((TextView) findViewById(R.id.tv_starttime)).setText(_detail.getStarttime());
		((TextView) findViewById(R.id.tv_endtime)).setText(_detail.getEndtime());
		((TextView) findViewById(R.id.tv_content)).setText(_detail.getContent());
		((TextView) findViewById(R.id.tv_praise)).setText(String.valueOf(_detail.getPraise()));
		((TextView) findViewById(R.id.tv_praise_list)).setText("点赞的列表");
		((TextView) findViewById(R.id.tv_comments)).setText("0");
		((TextView) findViewById(R.id.tv_sex)).setText(_detail.getSexString());
		((TextView) findViewById(R.id.tv_amount)).setText(String.valueOf(_detail.getTripnumber()));
		((TextView) findViewById(R.id.tv_fee)).setText(_detail.getFeeString());
		((TextView) findViewById(R.id.tv_chuxing)).setText(_detail.getTriptypeString());
		((TextView) findViewById(R.id.tv_time)).setText(parseDateTime.format(Long.parseLong(_detail
				.getCreated())));

		// Only a sex value of exactly "女" gets the female icon; null or any other value gets the
		// male one.
		if (_detail.getAccount().getSex() != null && _detail.getAccount().getSex().equals("女"))
			((ImageView) findViewById(R.id.iv_sex)).setImageResource(R.drawable.icon_female);
		else
			((ImageView) findViewById(R.id.iv_sex)).setImageResource(R.drawable.icon_male);

		((CircleImageView) findViewById(R.id.img_head)).setUrl(_detail.getPersonPic());

		GridView gv = (GridView) findViewById(R.id.imageList);
		// The helper sizes the grid for the picture count, and its return value is passed to the
		// adapter as the cell height, so both use the same list.
		int cellheight = setGridViewHeightBasedOnChildren(gv, _detail.getPiclist().size());
		Image9ListAdapter adapter = new Image9ListAdapter(_detail.getPiclist(), this,
				cellheight);
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3)
			{
				// arg2 is the tapped position, so the viewer opens on that picture within the full
				// list.
				ImageViewActivity dialog = new ImageViewActivity(
						JiebanDetailActivity.this, JiebanDetailActivity.this, _detail
								.getPiclist(), arg2);
				dialog.show();
			}
		});
		TextView tv_report = (TextView) findViewById(R.id.tv_report);
		// The owner sees this button as "删除" without the report icon; onClick repeats the same
		// owner check to choose between the delete dialog and ReportUtils, so the two checks must
		// stay in step.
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
	 * Rebuilds every reply row from _detail's reply list, so callers change the list first and
	 * then call this; the comment count is taken from the list size at the end.
	 */
	private void showReplyList()
	{
		LinearLayout layout_reply = (LinearLayout) findViewById(R.id.layout_reply);
		// Cleared first so a rebuild after reply() doesn't duplicate rows.
		layout_reply.removeAllViews();
		for (ReplyInfo info : _detail.getReplyList()) {
			RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(
					R.layout.replay_list_item, null);
			((TextView) layout.findViewById(R.id.tv_content)).setText(info.getContent());
			((TextView) layout.findViewById(R.id.tv_name)).setText(info.getNickname());
			((SmartImageView) layout.findViewById(R.id.img_head)).setImageUrl(info
					.getPersonPic());
			((SmartImageView) layout.findViewById(R.id.img_head)).setOnClickListener(this);
			layout_reply.addView(layout);
			// The row's tag holds its ReplyInfo: the long-press reads it here, and onClick's
			// img_head case reads it through the avatar's parent, so the avatar must stay a direct
			// child of this row. setView lets deleteReply remove just this row.
			layout.setTag(info);
			info.setView(layout);

			layout.setOnLongClickListener(new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View v)
				{
					ReplyInfo info = (ReplyInfo) v.getTag();
					if (info == null)
						return false;
					// Only the post's author or the reply's author gets the dialog; for anyone
					// else the long-press does nothing.
					if (_detail.getUserId().equals(UserInfo.user_id)
							|| info.getUserId().equals(UserInfo.user_id)) {
						// Kept in a field because both the dialog callback and deleteReply read
						// it.
						_selectedReply = info;
						ReplyLongClickActivity dialog = new ReplyLongClickActivity(
								JiebanDetailActivity.this, JiebanDetailActivity.this,
								R.style.dialog);
						dialog
								.setOnReplyLongClickCallback(new ReplyLongClickActivity.onReplyLongClickCallback()
								{
									@Override
									public void onSelectedType(int type)
									{
										// Type 1 is the delete choice; other types are ignored.
										if (type == 1)
											deleteReply(_selectedReply.getId());
									}
								});
						dialog.show();
					}
					return false;
				}
			});
		}
		((TextView) findViewById(R.id.tv_comments)).setText(String.valueOf(_detail
				.getReplyList().size()));
	}

	/**
	 * Builds the interest line from at most the first 10 praises. For example, nicknames A and B
	 * give "A，B，", which is cut at the last "，" to "A，B". Each name becomes a red clickable span,
	 * and then "、等2人感兴趣" is appended using the size of the full list, not the 10 shown.
	 */
	private void showPraise() {
		((TextView) findViewById(R.id.tv_praise)).setText(String.valueOf(_detail.getPraise()));
		TextView tv_praise_list = (TextView) findViewById(R.id.tv_praise_list);
		if (_detail.getPraiseList().size() > 0) {

			StringBuilder sbBuilder = new StringBuilder();
			for (int m = 0; m < _detail.getPraiseList().size() && m < 10; m++) {
				PraiseInfo pi = _detail.getPraiseList().get(m);
				sbBuilder.append(pi.getNickname() + "，");
			}
			// lastIndexOf finds the separator the loop appended after the last name, so only that
			// trailing one is cut.
			String likeUserStr = sbBuilder.substring(0,
					sbBuilder.lastIndexOf("，")).toString();
			SpannableString spanStr = new SpannableString("");
			SpannableStringBuilder ssb = new SpannableStringBuilder(spanStr);
			ssb.append(likeUserStr);

			// Splitting the joined text again gives the names in list order, so i matches the
			// praise index the click handler tries first.
			String[] likeUsers = likeUserStr.split("，");
			if (likeUsers.length > 0) {
				int from = 0;
				for (int i = 0; i < likeUsers.length; i++) {
					final String name = likeUsers[i];
					final int index = i;
					// spanStr is empty, so the offset adds 0. indexOf searches from the end of the
					// previous name, so a repeated nickname, or one contained in an earlier name,
					// gets its span at its own position.
					int start = likeUserStr.indexOf(name, from) + spanStr.length();
					from = start + name.length();
					ssb.setSpan(new ClickableSpan() {
						@Override
						public void onClick(View widget) {
							// The target is resolved by position in the list, falling back to the
							// nickname the span covers.
							PraiseInfo info = index < _detail.getPraiseList().size()
									&& name.equals(_detail.getPraiseList().get(index).getNickname())
									? _detail.getPraiseList().get(index)
									: _detail.getPraiseInfoByNickname(name);
							if (info != null) {
								// The user's own nickname opens MyInfoActivity with request code
								// 2; anyone else needs a network fetch of their XiehouInfo before
								// the detail screen can open.
								if (info.getUserId().equals(UserInfo.user_id)) {
									Intent intent = new Intent(JiebanDetailActivity.this, MyInfoActivity.class);
									intent.putExtra("user_id",
											info.getUserId());
									startActivityForResult(intent, 2);
								} else {
									XiehouDetailProxy proxy = new XiehouDetailProxy(JiebanDetailActivity.this);
									proxy.getXiehouDetail(info.getUserId(), new XiehouDetailProxy.OnGetXiehouDetailProxyListener() {
										@Override
										public void onGetDetailSuccessed(XiehouInfo info) {
											Intent intent = new Intent(JiebanDetailActivity.this, JiebanXiehouDetailActivity.class);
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
						public void updateDrawState(TextPaint ds) {
							super.updateDrawState(ds);
							// Red with no underline, replacing the link style that super applies.
							ds.setColor(Color.RED);
							ds.setUnderlineText(false);
						}

					}, start, start + name.length(),
							0);
				}
			}
			ssb.append("、" + "等" + _detail.getPraiseList().size() + "人感兴趣");
			// Without LinkMovementMethod the ClickableSpans would not receive taps.
			tv_praise_list.setMovementMethod(LinkMovementMethod.getInstance());
			tv_praise_list.setText(ssb, TextView.BufferType.SPANNABLE);

		} else
			tv_praise_list.setText("0" + "人感兴趣");
	}

	/**
	 * Posts the typed comment for the current user; only an exactly empty string is rejected.
	 */
	private void reply()
	{
		String comment = ((EditText) findViewById(R.id.edt_comment)).getText().toString();
		if (comment.equals(""))
		{
			Toast.makeText(this, "请输入留言内容！", Toast.LENGTH_SHORT).show();
		}
		else
		{
			((Button) findViewById(R.id.btn_ok)).setEnabled(false);
			RequestParams rp = new RequestParams();
			rp.put("account.id", UserInfo.user_id);
			rp.put("content", comment);
			HttpUtils client = new HttpUtils();
			// btn_ok was disabled just above so a second tap can't post twice while this request
			// runs; onSuccess re-enables it after parsing, even on an error code, and onFailure
			// re-enables it too.
			client.post(this, "psm/reply/item/add/" + _detail.getId(), rp, new HttpUtils.HttpCompletionHandler()
			{

				@Override
				public void onStart()
				{

				}

				@Override
				public void onSuccess(String result)
				{
					try
					{
						JSONObject ret = new JSONObject(result);
						int errcode = ret.getInt("errcode");
						String errmsg = ret.getString("errmsg");
						Toast.makeText(JiebanDetailActivity.this, errmsg, Toast.LENGTH_SHORT).show();
						// The server's errmsg is toasted in every case; only errcode 0 carries the
						// new reply in data.
						if (errcode == 0)
						{
							JSONObject data = ret.getJSONObject("data");
							ReplyInfo info = new ReplyInfo(data);
							// The reply is appended to the model and the rows are then rebuilt, so
							// the new reply also gets its tag, view and long-press handler.
							_detail.getReplyList().add(info);
							showReplyList();
							((EditText) findViewById(R.id.edt_comment)).setText("");
							InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
									.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
							// This counter is what onBackPressed returns as "reply".
							_detail.setReplyCount(_detail.getReplyCount() + 1);
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					((Button) findViewById(R.id.btn_ok)).setEnabled(true);
				}

				@Override
				public void onFailure(Throwable arg0)
				{
					arg0.printStackTrace();
					((Button) findViewById(R.id.btn_ok)).setEnabled(true);
				}
			});
		}
	}

	/**
	 * Handles every view this activity registered itself on, including each reply row's avatar.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.app_back:
			onBackPressed();
			break;
		case R.id.btn_ok:
			// The reply is sent only when UserInfo.check passes and the post is present.
			if (UserInfo.check(this) && _detail != null)
				reply();
			break;
		case R.id.img_head:
		{
			ReplyInfo reply = (ReplyInfo) ((View)v.getParent()).getTag();
			// Same routing as tapping a name in the interest line.
			if (reply.getUserId().equals(UserInfo.user_id)) {
				Intent intent = new Intent(JiebanDetailActivity.this, MyInfoActivity.class);
				intent.putExtra("user_id",
						reply.getUserId());
				startActivityForResult(intent, 2);
			} else {
				XiehouDetailProxy proxy = new XiehouDetailProxy(JiebanDetailActivity.this);
				proxy.getXiehouDetail(reply.getUserId(), new XiehouDetailProxy.OnGetXiehouDetailProxyListener() {
					@Override
					public void onGetDetailSuccessed(XiehouInfo info) {
						Intent intent = new Intent(JiebanDetailActivity.this, JiebanXiehouDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("info", info);
						intent.putExtras(bundle);
						startActivity(intent);
					}

				});
			}
		}
		break;
		case R.id.layout_praise:
			// UserInfo.check gates each server action; praise posts to the server and redraws from
			// its response.
			if (UserInfo.check(this) && _detail != null)
				praise(_detail.getId());
			break;
		case R.id.layout_btn_report:
			if (UserInfo.check(this)) {
				if (_detail == null)
					return;
				// Deleting asks for confirmation first; reporting goes straight to ReportUtils
				// with the author's id.
				if (_detail.getAccount().getId().equals(UserInfo.user_id)) {
					FBCustomDialog.Builder dialog = new FBCustomDialog.Builder(
							this);
					dialog.setTitle("提示");
					dialog.setMessage("确定要删除该信息？");
					dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							delete();
							dialog.dismiss();
						}
					});
					dialog.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					dialog.create().show();
				} else {
					ReportUtils report = new ReportUtils();
					report.report(this, this, _detail.getAccount().getId());
				}
			}
			break;
		}
	}

	@Override
	public void __show()
	{
	}

	/**
	 * Returns the post id with the reply and praise counts as changed on this screen, so the
	 * caller can update its copy; without a post no result is set.
	 */
	@Override
	public void onBackPressed() {
		if (_detail == null) {
			super.onBackPressed();
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("id", _detail.getId());
		intent.putExtra("reply", _detail.getReplyCount());
		intent.putExtra("praise", _detail.getPraise());
		setResult(RESULT_OK, intent);
		super.onBackPressed();
	}

	private void praise(String id)
	{
		RequestParams rp = new RequestParams();
		rp.put("aid", UserInfo.user_id);
		HttpUtils client = new HttpUtils();
		client.post(this, "psm/account/prise/" + id, rp, new HttpUtils.HttpCompletionHandler()
		{

			@Override
			public void onStart()
			{

			}

			@Override
			public void onSuccess(String result)
			{
				try
				{
					JSONObject ret = new JSONObject(result);
					int errcode = ret.getInt("errcode");
					String errmsg = ret.getString("errmsg");
					if (errcode == 0) {
						JSONObject data = ret.getJSONObject("data");

						// The praise count comes from the server's updated post rather than a
						// local increment, while the new PraiseInfo is built from the returned
						// record and its account.
						JSONObject partner = data.getJSONObject("partnerSubjectMoments");
						_detail.setPraise(partner.getInt("praise"));

						JSONObject account = data.getJSONObject("account");
						PraiseInfo info = new PraiseInfo(data.getString("id"), data.getLong("created"), account.getString("id"), account.getString("nickname"));
						_detail.getPraiseList().add(info);
						showPraise();
						// On success the toast shows this fixed text instead of the server
						// message.
						errmsg = "我感兴趣";
					}
					Toast.makeText(JiebanDetailActivity.this, errmsg, Toast.LENGTH_SHORT).show();
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable arg0)
			{
				arg0.printStackTrace();
			}
		});
	}

	/**
	 * Takes _selectedReply, set by the long-click handler, when the request is sent. On success
	 * that row and list entry are removed, and the count is re-derived from the list size.
	 */
	private void deleteReply(String id)
	{
		final ReplyInfo reply = _selectedReply;
		RequestParams rp = new RequestParams();
		HttpUtils client = new HttpUtils();
		client.post(this, "psm/reply/item/delete/" + id, rp, new HttpUtils.HttpCompletionHandler()
		{

			@Override
			public void onStart()
			{

			}

			@Override
			public void onSuccess(String result)
			{
				try
				{
					JSONObject ret = new JSONObject(result);
					int errcode = ret.getInt("errcode");
					if (errcode == 0 && reply != null)
					{
						// getView is null for a reply that was never drawn; its list entry is
						// still removed.
						if (reply.getView() != null)
						{
							LinearLayout layout_reply = (LinearLayout) findViewById(R.id.layout_reply);
							layout_reply.removeView(reply.getView());
						}
						_detail.getReplyList().remove(reply);
						_selectedReply = null;
						_detail.setReplyCount(_detail.getReplyList().size());
						((TextView) findViewById(R.id.tv_comments)).setText(String
								.valueOf(_detail.getReplyList().size()));
					}
					String errmsg = ret.getString("errmsg");
					Toast.makeText(JiebanDetailActivity.this, errmsg, Toast.LENGTH_SHORT)
							.show();
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable arg0)
			{
				arg0.printStackTrace();
			}
		});
	}

	/**
	 * Deletes the whole post; only reached through the owner's confirmation dialog.
	 */
	private void delete() {
		String id = _detail.getId();
		RequestParams rp = new RequestParams();
		HttpUtils client = new HttpUtils();
		client.post(this, "partner/list/delete/" + id, rp, new HttpUtils.HttpCompletionHandler()
		{

			@Override
			public void onStart()
			{

			}

			@Override
			public void onSuccess(String result)
			{
				try
				{
					JSONObject ret = new JSONObject(result);
					int errcode = ret.getInt("errcode");
					// On success the caller receives the id with type "delete" and this screen
					// closes; the server's errmsg is toasted in either case.
					if (errcode == 0) {
						Intent intent = new Intent();
						intent.putExtra("id", _detail.getId());
						intent.putExtra("type", "delete");
						setResult(RESULT_OK, intent);
						finish();
					}
					String errmsg = ret.getString("errmsg");
					Toast.makeText(JiebanDetailActivity.this, errmsg, Toast.LENGTH_SHORT)
							.show();
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable arg0)
			{
				arg0.printStackTrace();
				// Network failures get a fixed message because there is no server text to show.
				Toast.makeText(JiebanDetailActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
