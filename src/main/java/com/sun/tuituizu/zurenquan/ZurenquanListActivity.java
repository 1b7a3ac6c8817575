/*
 * Shows a paged feed of posts fetched from the server and lets the user praise, comment on, delete
 * or report them, copy their text, open their details or pictures, and open the poster's profile.
 * onCreate asks for page 1 through moreInfomationList and getDataByPage, and showInfomationList
 * merges each JSON response into listData. refreshing() and more() request later pages the same
 * way, with pageIndex holding the last page requested. Each row view stores its position in tags
 * that the click handlers parse back, and _index remembers which row a praise, delete or comment
 * acts on. Results from the add screen (code 22) and detail screen (code 26) update listData in
 * place. A message proxy singleton drives the new-message banner, and it only calls back between
 * onResume and onPause.
 */
package com.sun.tuituizu.zurenquan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sun.tuituizu.R;
import com.sun.tuituizu.activity.FBActionSheetDialog;
import com.sun.tuituizu.activity.ImageViewActivity;
import com.sun.tuituizu.adapter.Image9ListAdapter;
import com.sun.tuituizu.interfaces.ICommentSaveCallback;
import com.sun.tuituizu.model.CommentUtils;
import com.sun.tuituizu.model.ReportUtils;
import com.sun.tuituizu.model.UserInfo;
import com.sun.tuituizu.model.ZurenquanInfo;
import com.sun.tuituizu.model.parseDateTime;
import com.sun.tuituizu.tuituizuren.MyInfoActivity;
import com.sun.tuituizu.tuituizuren.PersonInfoActivity;
import com.valnevex.lib.baseworld.activity.AdapterActivity;
import com.valnevex.lib.baseworld.utils.HttpUtils;
import com.valnevex.lib.baseworld.widget.CircleImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZurenquanListActivity extends AdapterActivity<ZurenquanInfo> implements
		View.OnClickListener, ICommentSaveCallback, ZurenquanMessageProxy.onMessageChangeListener {
	/**
	 * Last page number requested; 0 before any request, and set back to 1 whenever a first page
	 * arrives.
	 */
	private int pageIndex = 0;
	/**
	 * Position of the row an action targets; praise and delete taps set it, and delete(), the
	 * reply sent from btn_ok and onCommentSaveCompleted read it.
	 */
	private int _index;
	/**
	 * Text of the last long-pressed content view, held here so the copy action's callback can read
	 * it.
	 */
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With pageIndex still 0 this requests page 1 before any click listeners are wired.
		this.moreInfomationList(pageIndex);
		((Button) this.findViewById(R.id.app_back)).setOnClickListener(this);
		((Button) this.findViewById(R.id.btn_modify))
				.setOnClickListener(this);
		((RelativeLayout) this.findViewById(R.id.layout_write_comment))
				.setVisibility(View.INVISIBLE);
		((Button) this.findViewById(R.id.btn_ok))
				.setOnClickListener(this);
		this.findViewById(R.id.layout_message).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering first means the result of the getMessage call below reaches onMessageChange;
		// onPause unregisters so no callbacks arrive while paused.
		ZurenquanMessageProxy.getInstance().setMessageChangeListener(this);
		
		ZurenquanMessageProxy.getInstance().getMessage(this);
		// Shows the count already held by the proxy without waiting for the new fetch.
		this.updateLayoutMessage();
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		ZurenquanMessageProxy.getInstance().setMessageChangeListener(null);
	}



	/**
	 * Posts the page number with a fixed page size of 10 rows; a successful response is parsed by
	 * showInfomationList.
	 */
	private void getDataByPage(final int _pageIndex) {
		RequestParams rp = new RequestParams();

		rp.put("page", String.valueOf(_pageIndex));
		rp.put("rows", "10");

		new HttpUtils().post(ZurenquanListActivity.this, "moments/list", rp,
				new HttpUtils.HttpCompletionHandler() {
					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(String result) {
						showInfomationList(result);
					}

					@Override
					public void onFailure(Throwable error) {
						error.printStackTrace();
						// Steps back only if no newer request has moved pageIndex, so the next
						// more() retries the failed page: pageIndex 3 with a failed request for
						// page 3 becomes 2, and more() asks for 3 again.
						if (pageIndex == _pageIndex) {
							pageIndex = _pageIndex - 1;
						}
						Toast.makeText(ZurenquanListActivity.this,
								R.string.app_loading_fail, Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	/**
	 * pageIndex holds the last page requested, stepped back if that request fails. Starting from 0,
	 * the first call asks for page 1 and stores 1; each later call asks for the next page.
	 */
	private void moreInfomationList(int _pageIndex) {

		this.getDataByPage(_pageIndex + 1);
		pageIndex = _pageIndex + 1;
	}

	private void showInfomationList(String result) {
		try {
			JSONObject ret = new JSONObject(result);
			if (ret.getInt("errcode") == 0) {
				ZurenquanMessageProxy.getInstance().update(0);
				JSONObject data = ret.getJSONObject("data");
				// An empty result merges nothing, but handlePage below still receives the data.
				if (data.getBoolean("emptyResult") == false) {

					JSONObject pageInfo = data.getJSONObject("pageInfo");
					boolean firstPage = pageInfo.getBoolean("firstPage");
					// A first page clears the list and restarts paging at 1, so a refresh never
					// keeps stale rows.
					if (firstPage) {
						this.listData.clear();
						pageIndex = 1;
					}
					// Because the list was just cleared, inserting at idx 0, 1, 2 keeps first-page
					// items in server order at the top.
					int idx = 0;
					JSONArray list = data.getJSONArray("results");
					for (int i = 0; i < list.length(); i++) {
						JSONObject quan = list.getJSONObject(i);

						String id = quan.getString("id");
						// skip entries that are already in the list
						boolean isExists = false;
						// Linear scan by id, so a post that shifted onto a later page between
						// requests is not shown twice.
						for (ZurenquanInfo info : this.listData) {
							if (info.getId().equals(id)) {
								isExists = true;
								break;
							}
						}
						if (isExists == false) {
							ZurenquanInfo quanInfo = new ZurenquanInfo(quan);
							if (firstPage) {
								this.listData.add(idx, quanInfo);
								idx++;
							} else {
								this.listData.add(quanInfo);
							}
						}
					}
				}
				
				// handlePage gets the data whether or not any results were merged; a nonzero
				// errcode skips both merging and this call.
				this.handlePage(data);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public Object refreshing() {
		// The page-1 response arrives asynchronously through showInfomationList, whose firstPage
		// branch clears the list, so nothing is returned here.
		this.getDataByPage(1);
		return null;
	}

	@Override
	public void refreshed(Object obj) {
		if (obj != null) {
			this.listData.clear();
			// pageIndex goes to 0 before parsing; showInfomationList sets it to 1 if the response
			// reports a first page.
			this.pageIndex = 0;
			this.showInfomationList((String) obj);
		}
	}

	@Override
	public void more() {
		this.moreInfomationList(this.pageIndex);
	}

	@Override
	protected void setLayoutView() {

		this.setContentView(R.layout.zurenquan_list_activity);

		this.setListView(R.id.zurenquan_list_view);
		this.showEmptyView(1);
	}

	@Override
	protected View getView(int position, View convertView) {
		View view = convertView;
		// Listeners are attached once per inflated view. Every bind sets the position tags again,
		// so a recycled view routes clicks to its current row.
		if (view == null) {
			view = LayoutInflater.from(this.getApplicationContext()).inflate(
					R.layout.zurenquan_list_item, null);

			view.findViewById(R.id.layout_praise)
					.setOnClickListener(this);
			view.findViewById(R.id.layout_comment)
					.setOnClickListener(this);
			view.findViewById(R.id.layout_btn_report)
					.setOnClickListener(this);
			((TextView) view.findViewById(R.id.tv_content))
					.setOnClickListener(this);
			((TextView) view.findViewById(R.id.tv_show_all_content))
					.setOnClickListener(this);
			((RelativeLayout) view.findViewById(R.id.layout_userinfo))
					.setOnClickListener(this);
			((CircleImageView) view.findViewById(R.id.img_head))
					.setOnClickListener(this);
			((GridView) view.findViewById(R.id.imageList))
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View arg1, int position, long arg3) {
							// The grid's tag holds the row position set during binding, so the
							// viewer opens that post's pictures at the tapped picture.
							int index = Integer.parseInt(parent.getTag()
									.toString());
							ImageViewActivity dialog = new ImageViewActivity(
									ZurenquanListActivity.this,
									ZurenquanListActivity.this, listData
											.get(index).getPiclist(), position);
							dialog.show();

						}

					});
			((TextView) view.findViewById(R.id.tv_content))
					.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							String[] actions = new String[] { "复制内容", };
							content = ((TextView) v).getText().toString();
							FBActionSheetDialog actionSheet = new FBActionSheetDialog(
									ZurenquanListActivity.this, actions);
							actionSheet
									.setListener(new FBActionSheetDialog.OnActionSheetDialogLisenter() {

										@Override
										public void onActionSheetItemClick(
												int index, String text) {

											// The sheet has a single action, so index 0 is the
											// copy; the text is trimmed before it goes to the
											// clipboard.
											if (index == 0) {
												ClipboardManager cmb = (ClipboardManager) ZurenquanListActivity.this
														.getSystemService(Context.CLIPBOARD_SERVICE);
												cmb.setText(content.trim());
												Toast.makeText(
														ZurenquanListActivity.this,
														"成功复制到剪切板",
														Toast.LENGTH_SHORT).show();
											}
										}
									});
							actionSheet.show();
							return true;
						}

					});
		}

		ZurenquanInfo info = this.listData.get(position);

		((TextView) view.findViewById(R.id.tv_name)).setText(info
				.getNickname());
		((TextView) view.findViewById(R.id.tv_age)).setText(String
				.valueOf(info.getAge()));
		// A count of 0 shows a blank label and the plain icon; any other count shows the number
		// and the praised icon. The icon depends on the count, not on whether the current user
		// praised.
		if (info.getPraise() == 0) {
			((TextView) view.findViewById(R.id.tv_praise)).setText("");
			((ImageView) view.findViewById(R.id.img_praise))
					.setImageResource(R.drawable.praise);
		} else {
			((TextView) view.findViewById(R.id.tv_praise)).setText(String
					.valueOf(info.getPraise()));
			((ImageView) view.findViewById(R.id.img_praise))
					.setImageResource(R.drawable.praised);
		}
		((TextView) view.findViewById(R.id.tv_time)).setText(parseDateTime
				.toString(parseDateTime.format(Long.parseLong(info.getCreated()))));
		if (info.getReplyCount() == 0) {
			((TextView) view.findViewById(R.id.tv_comments)).setText("");
		} else {
			((TextView) view.findViewById(R.id.tv_comments)).setText(String
					.valueOf(info.getReplyCount()));
		}
		TextView tv_content = ((TextView) view.findViewById(R.id.tv_content));
		final TextView tv_show_all_content = ((TextView) view
				.findViewById(R.id.tv_show_all_content));
		// Reset on every bind because a recycled view may still be collapsed to 5 lines from a
		// previous row.
		tv_content.setMaxLines(10);
		tv_content.setText(info.getContent());

		Log.i("", info.getContent());

		Log.i("", String.valueOf(tv_content.getLineCount()));
		// line count is only known after layout, so collapse long text afterwards
		tv_content.post(new LineContent(tv_content, tv_show_all_content));
		TextView tv_report = ((TextView) view.findViewById(R.id.tv_report));
		// Posts whose user id matches the signed-in user show a delete label without the report
		// icon; other posts show the report label and icon.
		if (info.getUserId().equals(UserInfo.user_id)) {
			view.findViewById(R.id.img_report)
					.setVisibility(View.GONE);
			tv_report.setText("删除");
			tv_report.setTextColor(Color.rgb(255, 122, 53));
		} else {
			view.findViewById(R.id.img_report).setVisibility(
					View.VISIBLE);
			tv_report.setText("举报");
			tv_report.setTextColor(Color.rgb(255, 122, 53));
		}

		// Tags are rewritten on every bind; onClick parses them back to index listData.
		view.findViewById(R.id.layout_praise).setTag(position);
		view.findViewById(R.id.layout_comment).setTag(position);
		view.findViewById(R.id.layout_btn_report).setTag(
				position);
		((TextView) view.findViewById(R.id.tv_content)).setTag(position);
		((TextView) view.findViewById(R.id.tv_show_all_content))
				.setTag(position);
		((RelativeLayout) view.findViewById(R.id.layout_userinfo))
				.setTag(position);
		((CircleImageView) view.findViewById(R.id.img_head))
				.setImageResource(R.drawable.default_image);
		((CircleImageView) view.findViewById(R.id.img_head))
				.setUrl(info.getPersonPic());

		// Only the exact value "女" selects the female icon; null or any other value shows the male
		// icon.
		if (info.getAccount().getSex() != null
				&& info.getAccount().getSex().equals("女"))
			((ImageView) view.findViewById(R.id.imgSex))
					.setImageResource(R.drawable.icon_female);
		else
			((ImageView) view.findViewById(R.id.imgSex))
					.setImageResource(R.drawable.icon_male);
		((TextView) view.findViewById(R.id.tv_age)).setText(String
				.valueOf(info.getAge()));

		GridView gv = (GridView) view.findViewById(R.id.imageList);
		gv.setTag(position);

		// The grid's height is sized from the picture count, and the returned cell height is
		// passed to the adapter so the cells match it.
		int cellheight = setGridViewHeightBasedOnChildren(gv, info
				.getPiclist().size());

		Image9ListAdapter adapter = new Image9ListAdapter(info.getPiclist(),
				this, cellheight);

		gv.setAdapter(adapter);

		return view;
	}

	/**
	 * The post is serialized into the intent. Request code 26 lets onActivityResult copy the
	 * detail screen's reply and praise counts back into the list.
	 */
	private void showDetail(int idx) {
		if (this.listData.get(idx) != null) {
			Intent intent = new Intent(ZurenquanListActivity.this,
					ZurenquanDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("info", this.listData.get(idx));
			intent.putExtras(bundle);
			this.startActivityForResult(intent, 26);
		}
	}

	@Override
	protected void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {

	}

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
			// An empty comment stops with a toast. Otherwise the button stays disabled until
			// onCommentSaveCompleted enables it again, which blocks a second submission, and the
			// reply targets the row at _index.
			if (UserInfo.check(this)){
				String comment = ((EditText) this.findViewById(R.id.edt_comment))
						.getText().toString();
				if (comment.equals("")) {
					Toast.makeText(this, "请输入留言内容！", Toast.LENGTH_SHORT).show();
					break;
				}

				((Button) this.findViewById(R.id.btn_ok)).setEnabled(false);
				CommentUtils cu = new CommentUtils();
				cu.reply(this, this,
						listData.get(_index).getId(), comment, this);
			}
			break;

		// Tapping the text, the user area or the show-all link all open the same detail screen.
		case R.id.tv_content:
		case R.id.layout_userinfo:
		case R.id.tv_show_all_content:
			showDetail(Integer.parseInt(v.getTag().toString()));
			break;
		// The avatar carries no tag of its own, so this depends on its direct parent holding the
		// row position.
		case R.id.img_head: {
			int index = Integer.parseInt(((View) v.getParent()).getTag()
					.toString());
			ZurenquanInfo info = listData.get(index);
			if (info != null) {
				if (info.getUserId().equals(UserInfo.user_id)) {
					Intent intent = new Intent(this, MyInfoActivity.class);
					intent.putExtra("user_id", info.getUserId());
					startActivityForResult(intent, 2);
				} else {
					Intent intent = new Intent(this, PersonInfoActivity.class);
					intent.putExtra("user_id", info.getUserId());
					startActivityForResult(intent, 2);
				}
			}
		}
			break;
		case R.id.layout_praise:
			if (UserInfo.check(this)) {
				_index = Integer.parseInt(v.getTag().toString());
				String id = listData.get(_index).getId();
				praise(id);
			}
			break;
		case R.id.layout_comment:
			showDetail(Integer.parseInt(v.getTag().toString()));
			break;
		case R.id.layout_btn_report:
			if (UserInfo.check(this)) {
				ZurenquanInfo info = listData.get(Integer.parseInt(v.getTag()
						.toString()));
				// own posts can be deleted, others' posts can be reported
				if (info.getUserId().equals(UserInfo.user_id)) {
					// _index is captured from the tapped row before the dialog opens; delete()
					// reads that row's id and later removes the row with that id.
					_index = (Integer) v.getTag();
					AlertDialog.Builder dialog = new AlertDialog.Builder(this);
					dialog.setTitle("提示");
					dialog.setMessage("确定要删除该信息？");
					dialog.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									delete();
								}

							});
					dialog.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}

							});
					// Back and outside taps cannot dismiss the dialog, so the user must confirm or
					// cancel.
					dialog.setCancelable(false);
					dialog.create().show();
				} else {
					ReportUtils report = new ReportUtils();
					report.report(this, this, info.getUserId());
				}
			}
			break;
		case R.id.btn_modify:
			if (UserInfo.check(this)) {
				this.startActivityForResult(new Intent(this,
						ZurenquanAddActivity.class), 22);
			}
			break;
		case R.id.layout_message:
			// The banner hides as soon as it is tapped; the next onResume shows it again if the
			// proxy still reports a count above 0.
			this.startActivity(new Intent(this, ZurenquanMessageActivity.class).putExtra("type", "MOMENTS"));
			((RelativeLayout) this
					.findViewById(R.id.layout_message)).setVisibility(View.GONE);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled. Code 22 puts the new post at the top. Code 26 finds the post
		// by id and copies the reply and praise counts, which default to 0 if an extra is missing.
		if (resultCode == RESULT_OK) {
			if (requestCode == 22) {
				ZurenquanInfo info = (ZurenquanInfo) data
						.getSerializableExtra("info");
				if (info != null) {
					this.listData.add(0, info);
					this.adapter.notifyDataSetChanged();
				}
			} else if (requestCode == 26) {
				String id = data.getStringExtra("id");

				int reply = data.getIntExtra("reply", 0);
				int praise = data.getIntExtra("praise", 0);
				if (adapter != null) {
					for (int i = 0; i < this.listData.size(); i++) {
						ZurenquanInfo info = this.listData.get(i);
						if (info.getId().equals(id)) {
							info.setReplyCount(reply);
							info.setPraise(praise);
							adapter.notifyDataSetChanged();
							break;
						}
					}
				}

			}
		}
	}

	private void praise(String id) {
		RequestParams rp = new RequestParams();
		rp.put("aid", UserInfo.user_id);
		// Sends the user id as aid. The response's post id is matched against the list, not
		// _index, so the right row updates even if the list changed meanwhile.
		new HttpUtils().post(this, "psm/account/prise/" +
		id , rp,
		new HttpUtils.HttpCompletionHandler() {

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject ret = new JSONObject(result);
					int errcode = ret.getInt("errcode");
					
					if (errcode == 0) {
						JSONObject partner = ret.getJSONObject("data").getJSONObject("partnerSubjectMoments");
						String id = partner.getString("id");
						for (int i=0;i<listData.size();i++){
							ZurenquanInfo info = listData.get(i);
							if (info.getId().equals(id)){
								info.setPraise(partner.getInt("praise"));
								adapter.notifyDataSetChanged();
								break;
							}
						}
					}
					// errmsg is shown whether or not errcode was 0; if it is missing, getString
					// throws and the catch only prints the trace.
					String errmsg = ret.getString("errmsg");
					Toast.makeText(ZurenquanListActivity.this, errmsg,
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

	@Override
	public void onCommentSaveCompleted(int errcode, JSONObject data) {
		// On success the keyboard and comment panel are hidden, the field is cleared and the row's
		// reply count goes up by 1 locally. The button is enabled again in every case.
		if (errcode == 0) {
			InputMethodManager inputMethodManager = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			((RelativeLayout) this.findViewById(R.id.layout_write_comment))
					.setVisibility(View.INVISIBLE);
			((EditText) this.findViewById(R.id.edt_comment)).setText("");
			this.listData.get(_index).setReplyCount(
					this.listData.get(_index).getReplyCount() + 1);
			adapter.notifyDataSetChanged();
		}
		((Button) this.findViewById(R.id.btn_ok)).setEnabled(true);
	}

	private void delete() {
		// The id is read now, and after the response the row is removed by matching this id, so a
		// list that shifted in the meantime still loses the right row.
		final String id = listData.get(_index).getId();
		RequestParams rp = new RequestParams();
		new HttpUtils().post(this,  "moments/list/delete/" + id, rp,
				new HttpUtils.HttpCompletionHandler() {
					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(String result) {
						try {
							JSONObject ret = new JSONObject(result);
							int errcode = ret.getInt("errcode");
							if (errcode == 0) {
								for (int i = 0; i < listData.size(); i++) {
									if (listData.get(i).getId().equals(id)) {
										listData.remove(i);
										break;
									}
								}
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
							}
							String errmsg = ret.getString("errmsg");
							Toast.makeText(ZurenquanListActivity.this, errmsg,
									Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error) {
						error.printStackTrace();
						Toast.makeText(ZurenquanListActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Posted to the text view so it runs after layout, once getLineCount is known. More than 5
	 * lines collapses the text to 5 and shows the show-all link: 8 lines gives 5 plus the link,
	 * while exactly 5 hides it.
	 */
	private class LineContent implements Runnable {

		private TextView mTarget;
		private TextView mShowAll;

		public LineContent(TextView target, TextView showAll) {
			mTarget = target;
			mShowAll = showAll;
		}

		@Override
		public void run() {

			if (mTarget.getLineCount() > 5) {
				mTarget.setMaxLines(5);
				mShowAll.setVisibility(View.VISIBLE);
			} else {
				mShowAll.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onMessageChange() {
		this.updateLayoutMessage();
	}


	/**
	 * A positive count fills in the banner text and avatar from the proxy; visibility follows the
	 * count, so 0 hides the banner.
	 */
	private void updateLayoutMessage(){
		View layout = findViewById(R.id.layout_message);
		int count = ZurenquanMessageProxy.getInstance().getCount();
		if (count > 0) {
			((TextView) layout.findViewById(R.id.tv_message)).setText(count + "条新消息");
			((CircleImageView) layout.findViewById(R.id.img_head))
					.setUrl(ZurenquanMessageProxy.getInstance().getImageUrl());
		}
		layout.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}
}
