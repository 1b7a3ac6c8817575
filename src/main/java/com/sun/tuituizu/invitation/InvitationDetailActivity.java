/*
 * Shows one invitation in detail and lets the user act on it: reply, praise, copy its text, delete
 * or report it, and delete replies. The invitation is held in _detail, which either arrives as the
 * "info" extra or is built from the server answer in getMoreData. In either case the screen is
 * filled only after that request succeeds, in the order showDetail, showReplyList, then
 * showPraise. The reply, praise and delete handlers post to the server and, on errcode 0, change
 * _detail in place and redraw the affected section. On back, onBackPressed returns the id and the
 * reply and praise counts to the caller.
 */
package com.sun.tuituizu.invitation;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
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
import com.sun.tuituizu.jieban.JiebanXiehouDetailActivity;
import com.sun.tuituizu.jieban.XiehouDetailProxy;
import com.sun.tuituizu.model.InvitationInfo;
import com.sun.tuituizu.model.PraiseInfo;
import com.sun.tuituizu.model.ReplyInfo;
import com.sun.tuituizu.model.ReportUtils;
import com.sun.tuituizu.model.UserInfo;
import com.sun.tuituizu.model.XiehouInfo;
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

public class InvitationDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The invitation on screen. It is set from the "info" extra, or created on the first
     * successful load in getMoreData. Every later server answer updates this same object in place.
     */
    private InvitationInfo _detail;
    /**
     * The reply whose long-press dialog was opened most recently. The dialog callback reads this
     * field instead of the closure's local variable.
     */
    private ReplyInfo _selectedReply;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invitation_detail_activity);

        // Stays hidden until showDetail fills it after the server answers. Without "info" the
        // invitation is loaded by its "id" (messages) or "gid" (push).
        findViewById(R.id.sv_invitation_detail).setVisibility(View.GONE);

        ((Button) findViewById(R.id.app_back)).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_ok)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.layout_praise)).setOnClickListener(this);
        findViewById(R.id.layout_userinfo).setOnClickListener(this);
        findViewById(R.id.layout_btn_report).setOnClickListener(this);
        // Even when "info" is passed in, getMoreData still fetches the invitation by its id and
        // merges the answer with update().
        _detail = (InvitationInfo) getIntent().getSerializableExtra("info");
        // The id is chosen in order: the passed info's id, then "gid", then "id". For example, an
        // intent carrying both "gid" and "id" loads the "gid" value. If none yields an id, no
        // request is sent and the detail view stays hidden.
        String id = _detail != null ? _detail.getId() : getIntent().hasExtra("gid") ? getIntent().getStringExtra("gid") : getIntent().getStringExtra("id");
        if (id != null) {
            getMoreData(id);
        }

        ((TextView) findViewById(R.id.tv_content)).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // There is one option, so index 0 is the only index that does anything.
                final String[] items = new String[]{"复制内容"};

                FBActionSheetDialog actionSheet = new FBActionSheetDialog(InvitationDetailActivity.this, items);

                actionSheet.setListener(new FBActionSheetDialog.OnActionSheetDialogLisenter() {
                    @Override
                    public void onActionSheetItemClick(int index, String tag) {
                        if (index == 0) {
                            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            // The view's text is read at tap time, so the copy holds what
                            // showDetail last set, trimmed of surrounding whitespace.
                            String content = ((TextView) findViewById(R.id.tv_content)).getText().toString();
                            content = content.trim();
                            cmb.setText(content);
                            Toast.makeText(InvitationDetailActivity.this, "成功复制到剪切板", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                actionSheet.show();
                // Returning true marks the long press as consumed.
                return true;
            }
        });
    }

    /**
     * Fills the header, pictures and detail rows from _detail, so _detail must already hold server
     * data. The rows are appended to layout_detail through showTextOnLayoutDetail, never replaced.
     */
    private void showDetail() {
        ((TextView) findViewById(R.id.tv_name)).setText(_detail.getAccount().getNickname());
        ((CircleImageView) findViewById(R.id.img_head)).setUrl(_detail.getAccount().getPersonPic());
        ((TextView) findViewById(R.id.tv_content)).setText(_detail.getContent());
        ((TextView) findViewById(R.id.tv_praise)).setText(String.valueOf(_detail.getPraise()));
        ((TextView) findViewById(R.id.tv_praise_list)).setText("点赞的列表");
        ((TextView) findViewById(R.id.tv_comments)).setText("0");

        // Only an exact "女" selects the female icon. A null or any other value gets the male icon.
        if (_detail.getAccount().getSex() != null && _detail.getAccount().getSex().equals("女")) {
            ((ImageView) findViewById(R.id.iv_sex)).setImageResource(R.drawable.icon_female);
        } else {
            ((ImageView) findViewById(R.id.iv_sex)).setImageResource(R.drawable.icon_male);
        }

        GridView gv = (GridView) findViewById(R.id.imageList);
        // An invitation with no pictures hides the grid entirely.
        if (_detail.getPicList().size() == 0) {
            gv.setVisibility(View.GONE);
        } else {
            // The cell height returned by the sizing helper is handed to the adapter so each
            // picture cell matches the height given to the grid.
            int cellheight = this.setGridViewHeightBasedOnChildren(gv, _detail.getPicList().size());
            Image9ListAdapter adapter = new Image9ListAdapter(_detail.getPicList(), this, cellheight);
            gv.setAdapter(adapter);
            // 点击图片弹出对话框
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The viewer gets the whole picture list plus the tapped position, so it can
                    // open at that picture.
                    ImageViewActivity dialog = new ImageViewActivity(InvitationDetailActivity.this, InvitationDetailActivity.this, _detail.getPicList(), position);
                    dialog.show();
                }
            });
        }

        // Rows follow a fixed order: time, then the rows for the type, then count, sex, trip type
        // and fee. Type 5 adds project and venue. Type 0 adds title and place. Every other type,
        // including 3, adds place only.
        showTextOnLayoutDetail("时间：", _detail.getTime());
        if (_detail.getType() == 5) {
            showTextOnLayoutDetail("项目：", _detail.getTitle());
            showTextOnLayoutDetail("场地：", _detail.getPlace());
        } else {
            if (_detail.getType() == 3) {

            } else if(_detail.getType() == 0) {
                showTextOnLayoutDetail("标题：", _detail.getTitle());
            }

            showTextOnLayoutDetail("地点：", _detail.getPlace());
        }

        // The numeric trip count is turned into text with String.valueOf before it is shown as a
        // row value.
        showTextOnLayoutDetail("人数：", String.valueOf(_detail.getTripnumber()));
        showTextOnLayoutDetail("对象：", _detail.getSexString());
        showTextOnLayoutDetail("出行：", _detail.getTriptypeString());
        showTextOnLayoutDetail("费用：", _detail.getFeeString());

        ((TextView) findViewById(R.id.tv_title)).setText(_detail.getTypeString());
        ((TextView) findViewById(R.id.tv_created)).setText("发布时间：" + _detail.getCreated());

        // This is the only place the scroll view becomes visible.
        findViewById(R.id.sv_invitation_detail).setVisibility(View.VISIBLE);

        TextView tv_report = (TextView) findViewById(R.id.tv_report);
        // The owner of the invitation sees a delete label with no report icon. Everyone else sees
        // the report label and icon. onClick's layout_btn_report case makes the same comparison to
        // decide which action runs.
        if(_detail.getAccount().getId().equals(UserInfo.user_id)) {
            findViewById(R.id.img_report).setVisibility(View.GONE);
            tv_report.setText("删除");
            tv_report.setTextColor(Color.rgb(255,122,53));
        } else {
            findViewById(R.id.img_report).setVisibility(View.VISIBLE);
            tv_report.setText("举报");
            tv_report.setTextColor(Color.rgb(255,122,53));
        }
    }

    /**
     * Builds one label/value row from two TextViews placed side by side in a new horizontal
     * LinearLayout. The top padding of line_space separates it from the row above.
     */
    private void showTextOnLayoutDetail(String text, String detail) {
        LinearLayout layout_detail = (LinearLayout) findViewById(R.id.layout_detail);

        LinearLayout layout = new LinearLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        TextView tv = new TextView(this);
        tv.setText(text);
        tv.setTextColor(ContextCompat.getColor(this, R.color.textColor));
        tv.setTextSize(14);
        layout.addView(tv);

        TextView tv1 = new TextView(this);
        tv1.setText(detail);
        tv1.setTextColor(ContextCompat.getColor(this, R.color.textHighlightColor));
        tv1.setTextSize(14);
        layout.addView(tv1);

        layout.setPadding(0, (int) this.getResources().getDimension(R.dimen.line_space), 0, 0);

        layout_detail.addView(layout);
    }

    /**
     * Rebuilds every reply row from _detail's reply list. It clears the container first, so it can
     * be called after loading, adding or deleting replies. It ends by setting the comment count to
     * the list size.
     */
    private void showReplyList() {
        LinearLayout layout_reply = (LinearLayout) findViewById(R.id.layout_reply);
        layout_reply.removeAllViews();

        for (ReplyInfo info : _detail.getReplyList()) {
            // The item is inflated without a parent, then added to layout_reply below.
            RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.replay_list_item, null);
            ((TextView) layout.findViewById(R.id.tv_content)).setText(info.getContent());
            ((TextView) layout.findViewById(R.id.tv_name)).setText(info.getNickname());
            ((SmartImageView) layout.findViewById(R.id.img_head)).setImageUrl(info.getPersonPic());
            ((SmartImageView) layout.findViewById(R.id.img_head)).setOnClickListener(this);
            layout_reply.addView(layout);

            // The tag links the row back to its reply for both the long-press handler and the
            // avatar tap.
            layout.setTag(info);
            info.setView(layout);

            layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ReplyInfo info = (ReplyInfo) v.getTag();
                    if (info != null) {
                        // Only the invitation's owner or the reply's author gets the dialog. For
                        // anyone else, a long press does nothing here.
                        if (_detail.getAccount().getId().equals(UserInfo.user_id) || info.getUserId().equals(UserInfo.user_id)) {
                            _selectedReply = info;
                            ReplyLongClickActivity dialog = new ReplyLongClickActivity(InvitationDetailActivity.this, InvitationDetailActivity.this, R.style.dialog);
                            dialog.setOnReplyLongClickCallback(new ReplyLongClickActivity.onReplyLongClickCallback() {
                                @Override
                                public void onSelectedType(int type) {
                                    // Only type 1 deletes the reply. Any other choice from the
                                    // dialog is ignored.
                                    if (type == 1) {
                                        deleteReply(_selectedReply.getId());
                                    }
                                }
                            });
                            dialog.show();
                        }
                    }
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
        }

		((TextView) findViewById(R.id.tv_comments)).setText(String.valueOf(_detail.getReplyList().size()));
    }

    /**
     * Builds the interest line: the praise count, then up to the first ten nicknames, each a
     * clickable span, then a suffix with the total number of praises.
     */
    private void showPraise() {
        ((TextView) findViewById(R.id.tv_praise)).setText(String.valueOf(_detail.getPraise()));
        TextView tv_praise_list = (TextView) findViewById(R.id.tv_praise_list);
        if (_detail.getPraiseList().size() > 0) {

            //拼接点赞用户的昵称（最多10个）
            StringBuilder sbBuilder =
                    new StringBuilder();

			// With 12 praises, the loop stops at m = 10 and appends ten nicknames, each followed
			// by "，".
			for (int m = 0; m < _detail.getPraiseList().size() && m < 10; m++) {
				PraiseInfo pi = _detail.getPraiseList().get(m);
                sbBuilder.append(
                        pi.getNickname() + "，");
            }
            // Cuts the trailing separator, so "Ann，Bob，" becomes "Ann，Bob".
            final String likeUserStr = sbBuilder.substring(0, sbBuilder.lastIndexOf("，")).toString();

            SpannableString spanStr = new SpannableString("");
            SpannableStringBuilder ssb = new SpannableStringBuilder(spanStr);
            ssb.append(likeUserStr);

            // Splits the joined text back into the names so each can be located and wrapped in a
            // span.
            final String[] likeUsers = likeUserStr.split("，");
            if (likeUsers.length > 0) {
                int offset = 0;
                for (int i = 0; i < likeUsers.length; i++) {
                    final String name = likeUsers[i];
                    final int index = i;
                    // spanStr is empty, so an offset in likeUserStr is the same offset in ssb.
                    // Each span starts at the name's occurrence after the previous name.
                    int start = likeUserStr.indexOf(name, offset) + spanStr.length();
                    // Advancing offset past each match makes repeated names get separate spans. In
                    // "Ann，Ann", the first span covers 0–3, offset becomes 3, and the second
                    // indexOf finds 4, giving 4–7.
                    offset = start + name.length();
                    ssb.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            // The click looks the user up again by position in the list, falling
                            // back to the nickname the span covers.
                            PraiseInfo info = index < _detail.getPraiseList().size()
                                    && name.equals(_detail.getPraiseList().get(index).getNickname())
                                    ? _detail.getPraiseList().get(index)
                                    : _detail.getPraiseInfoByNickname(name);
                            if (info != null) {
                                // Tapping your own name opens MyInfoActivity with request code 2.
                                // Tapping anyone else's fetches their profile first, and
                                // JiebanXiehouDetailActivity opens only from the success callback.
                                if (info.getUserId().equals(UserInfo.user_id)) {
                                    Intent intent = new Intent(InvitationDetailActivity.this, MyInfoActivity.class);
                                    intent.putExtra("user_id", info.getUserId());
                                    startActivityForResult(intent, 2);
                                } else {
                                    new XiehouDetailProxy(InvitationDetailActivity.this).getXiehouDetail(info.getUserId(),
                                            new XiehouDetailProxy.OnGetXiehouDetailProxyListener() {
                                                @Override
                                                public void onGetDetailSuccessed(XiehouInfo info) {
                                                    Intent intent = new Intent(InvitationDetailActivity.this, JiebanXiehouDetailActivity.class);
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
                            // Names are drawn in opaque red with the underline removed.
                            ds.setColor(0xffff0000);
                            ds.setUnderlineText(false);
                        }
                    }, start, (start + name.length()), 0);
                }
            }
            // The suffix counts the whole praise list, not just the names shown. With 12 praises,
            // ten names are followed by "等12人感兴趣".
            ssb.append("、等" + _detail.getPraiseList().size() + "人感兴趣");
            // The ClickableSpans receive taps only with LinkMovementMethod set on the TextView.
            tv_praise_list.setMovementMethod(LinkMovementMethod.getInstance());
            tv_praise_list.setText(ssb, TextView.BufferType.SPANNABLE);
        } else {
            // With no praises, the text shows a zero count and there are no spans.
            tv_praise_list.setText("0人感兴趣");
        }
    }

    /**
     * Loads the invitation by id. On errcode 0 it builds or updates _detail and then calls
     * showDetail, showReplyList and showPraise in that order. A nonzero errcode, a JSON error or a
     * network failure shows a toast and closes the activity.
     */
    private void getMoreData(String id) {
        RequestParams rp = new RequestParams();
        rp.put("id", id);
        new HttpUtils().post(this, "mobile/Invite/getInviteDetail", rp, new HttpUtils.HttpCompletionHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String result) {
                try {
					JSONObject ret;
					ret = new JSONObject(result);
					int errcode = ret.getInt("errcode");
					String errmsg = ret.getString("errmsg");
					if (errcode == 0) {
						JSONObject data = ret.getJSONObject("data");
						// With no passed-in info, the object is first built from data. update()
						// then runs in both cases.
						if (_detail == null) _detail = new InvitationInfo(data);
						_detail.update(data);
						showDetail();

						// org.json's getJSONArray throws when "replyList" is missing. The catch
						// below then shows the parse-failure toast and finishes.
						JSONArray replyList = data.getJSONArray("replyList");
						for (int i = 0; i < replyList.length(); i++) {
							ReplyInfo info = new ReplyInfo(replyList
									.getJSONObject(i));
							// Replies are appended to the existing list. showReplyList then
							// rebuilds all of the rows.
							_detail.getReplyList().add(info);
						}
						showReplyList();

						// The server key is "priseList". The list is cleared before refilling, so
						// each load replaces the praises instead of adding to them.
						JSONArray prises = data.getJSONArray("priseList");
						_detail.getPraiseList().clear();
						for (int i = 0; i < prises.length(); i++) {
							JSONObject praise = prises.getJSONObject(i);
							// Each praise must carry a nested account object with id and nickname.
							// The praise's own created value is read as a long.
							JSONObject account = praise.getJSONObject("account");
							_detail.getPraiseList().add(
									new PraiseInfo(praise.getString("id"),
											praise.getLong("created"), account
													.getString("id"), account
													.getString("nickname")));
						}

						showPraise();
					} else {
						Toast.makeText(InvitationDetailActivity.this, errmsg,
								Toast.LENGTH_SHORT).show();
						// An error code from the server also closes the screen, after its errmsg
						// is shown.
						finish();
					}
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(InvitationDetailActivity.this, "服务器解析失败", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                error.printStackTrace();
                Toast.makeText(InvitationDetailActivity.this, "服务器访问失败", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * Posts the typed comment as a reply from the current user. Only an exactly empty string is
     * rejected, so whitespace-only text is sent.
     */
    private void reply() {
        String comment = ((EditText) findViewById(R.id.edt_comment)).getText()
                .toString();
        if (comment.equals("")) {
            Toast.makeText(this, "请输入留言内容！", Toast.LENGTH_SHORT).show();
        } else {
            ((Button) findViewById(R.id.btn_ok)).setEnabled(false);
            RequestParams rp = new RequestParams();
            rp.put("nid", _detail.getId());
            rp.put("aid", UserInfo.user_id);
            rp.put("content", comment);
            new HttpUtils().post(this, "mobile/Invite/Replyadd", rp, new HttpUtils.HttpCompletionHandler() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject ret = new JSONObject(result);
                        int errcode = ret.getInt("errcode");
                        String errmsg = ret.getString("errmsg");
                        // The server's errmsg is shown for success and error codes alike.
                        Toast.makeText(InvitationDetailActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                        if (errcode == 0) {
                            JSONObject data = ret.getJSONObject("data");
                            ReplyInfo info = new ReplyInfo(data);
                            _detail.getReplyList().add(info);
                            showReplyList();
                            ((EditText) findViewById(R.id.edt_comment)).setText("");

                            //关闭输入法
                            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(
                                    InvitationDetailActivity.this.getCurrentFocus()
                                            .getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);

                            // The reply count is kept apart from the list size. It is what
                            // onBackPressed sends back to the caller.
                            _detail.setReplyCount(_detail.getReplyCount() + 1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ((Button) findViewById(R.id.btn_ok)).setEnabled(true);
                }

                @Override
                public void onFailure(Throwable error) {
                    error.printStackTrace();
                    ((Button) findViewById(R.id.btn_ok)).setEnabled(true);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // A single listener serves the back button, send button, reply avatars, praise area,
        // report/delete area and author header, dispatching on view id.
        switch (v.getId()) {
            case R.id.app_back:
                onBackPressed();
                break;
            case R.id.btn_ok:
                // A reply is sent only when UserInfo.check passes and the invitation has loaded.
                if (UserInfo.check(this) && _detail != null) {
                    reply();
                }
                break;
            case R.id.img_head: {
                // The reply comes from the row's tag, which showReplyList set on the avatar's
                // parent.
                ReplyInfo reply = (ReplyInfo) ((View) v.getParent()).getTag();
                if (reply.getUserId().equals(UserInfo.user_id)) {
                    Intent intent = new Intent(InvitationDetailActivity.this, MyInfoActivity.class);
                    intent.putExtra("user_id", reply.getUserId());
                    startActivityForResult(intent, 2);
                } else {
                    new XiehouDetailProxy(this).getXiehouDetail(reply.getUserId(),
                            new XiehouDetailProxy.OnGetXiehouDetailProxyListener() {
                                @Override
                                public void onGetDetailSuccessed(XiehouInfo info) {
                                    Intent intent = new Intent(InvitationDetailActivity.this, JiebanXiehouDetailActivity.class);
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
                // Sends a praise for the current invitation. praise() updates the count and the
                // list from the server's answer.
                praise(_detail.getId());
                break;
            case R.id.layout_btn_report:
                if (UserInfo.check(this)) {
                    if (_detail != null) {
                        // The owner gets a confirmation dialog, and only its positive button calls
                        // delete(). Others go through ReportUtils with the author's account id.
                        if (_detail.getAccount().getId().equals(UserInfo.user_id)) {
                            FBCustomDialog.Builder dialog = new FBCustomDialog.Builder(
                                    this);
                            dialog.setTitle("提示");
                            dialog.setMessage("确定要删除该信息？");
                            dialog.setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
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
                        } else {
                            ReportUtils report = new ReportUtils();
                            report.report(this, this, _detail.getAccount().getId());
                        }
                    }
                }
                break;
            case R.id.layout_userinfo:
                // Tapping the author header uses the same routing as the name spans: your own
                // profile opens directly, and anyone else's opens only after their details are
                // fetched.
                if (_detail.getAccount().getId().equals(UserInfo.user_id)) {
                    Intent intent = new Intent(InvitationDetailActivity.this, MyInfoActivity.class);
                    intent.putExtra("user_id", _detail.getAccount().getId());
                    startActivityForResult(intent, 2);
                } else {
                    new XiehouDetailProxy(this).getXiehouDetail(_detail.getAccount().getId(),
                            new XiehouDetailProxy.OnGetXiehouDetailProxyListener() {
                                @Override
                                public void onGetDetailSuccessed(XiehouInfo info) {
                                    Intent intent = new Intent(InvitationDetailActivity.this, JiebanXiehouDetailActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("info", info);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            });
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void __show() {

    }

    /**
     * Returns the id plus the reply and praise counts with RESULT_OK, so the caller can update its
     * list. If nothing ever loaded, no result is set.
     */
    @Override
    public void onBackPressed() {
        if (_detail != null) {
            Intent intent = new Intent();
            intent.putExtra("id", _detail.getId());
            intent.putExtra("reply", _detail.getReplyCount());
            intent.putExtra("praise", _detail.getPraise());
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    /**
     * Posts a praise by the current user. On errcode 0, the server's updated count replaces the
     * local one, a PraiseInfo for the new praise is appended, and showPraise redraws the line. The
     * success toast text is replaced with a fixed message.
     */
    private void praise(String id) {
        RequestParams rp = new RequestParams();
        rp.put("nid", id);
        rp.put("aid", UserInfo.user_id);
        new HttpUtils().post(this, "mobile/Invite/priseadd", rp, new HttpUtils.HttpCompletionHandler() {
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
                        JSONObject invite = data.getJSONObject("invite");
                        // The count comes from the server's data.invite.count rather than being
                        // incremented locally.
                        _detail.setPraise(invite.getInt("count"));
                        JSONObject account = data.getJSONObject("account");
                        _detail.getPraiseList().add(new PraiseInfo(data.getString("id"), data.getLong("created"), account.getString("id"), account.getString("nickname")));
                        showPraise();
                        errmsg = "我感兴趣";
                    }
                    Toast.makeText(InvitationDetailActivity.this, errmsg, Toast.LENGTH_SHORT).show();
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
     * Deletes the invitation. On errcode 0 it returns the id with type "delete" and RESULT_OK,
     * then finishes.
     */
    private void delete() {
        String id = _detail.getId();
        RequestParams rp = new RequestParams();
        rp.put("nid", id);
        rp.put("aid", UserInfo.user_id);
        HttpUtils http = new HttpUtils();
        http.post(this, "mobile/Invite/delete", rp, new HttpUtils.HttpCompletionHandler() {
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
                    // finish() does not return from this method, so the server's errmsg toast is
                    // shown on success too.
                    Toast.makeText(InvitationDetailActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error) {

            }
        });
    }

	/**
	 * Deletes a reply by id. The reply is copied from _selectedReply into a final local when the
	 * request starts, so a later long press on another row cannot change which reply is removed
	 * when the answer arrives.
	 */
	private void deleteReply(String id) {
        final ReplyInfo reply = _selectedReply;
        RequestParams rp = new RequestParams();
        rp.put("id", id);
        rp.put("aid", UserInfo.user_id);
        new HttpUtils().post(this, "mobile/Invite/Replydelete", rp, new HttpUtils.HttpCompletionHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject ret = new JSONObject(result);
                    if (ret.getInt("errcode") == 0) {
                        // The reply is removed by equality from the list, the reply count is
                        // decremented, and the rows are rebuilt, only when errcode is 0.
                        _detail.getReplyList().remove(reply);
                        _detail.setReplyCount(_detail.getReplyCount() - 1);
                        showReplyList();
                    }
                    Toast.makeText(InvitationDetailActivity.this, ret.getString("errmsg"), Toast.LENGTH_SHORT).show();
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
