/*
 * Shows a list of scenic-spot recommendations and lets the user praise, delete, report, copy or
 * open each one. The list is the signed-in user's own when there is no "id" extra, otherwise it
 * belongs to the account passed in "id". Loading posts to the recommend endpoint, and
 * showInfomationList merges the JSON results into the inherited listData, skipping ids already
 * present, before handing the data object to handlePage. getView binds each row and stores the row
 * position in view tags, which the click handlers read back to index listData. Detail and add
 * screens are started for results with request codes 1002 and 1001, and onActivityResult patches
 * listData from what they return.
 */
package com.sun.tuituizu.myRecommend;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextPaint;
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
import com.sun.tuituizu.activity.FBActionSheetDialog;
import com.sun.tuituizu.activity.ImageViewActivity;
import com.sun.tuituizu.adapter.Image9ListAdapter;
import com.sun.tuituizu.model.ReportUtils;
import com.sun.tuituizu.model.UserInfo;
import com.sun.tuituizu.utills.CommonViewHolder;
import com.valnevex.lib.baseworld.activity.AdapterActivity;
import com.valnevex.lib.baseworld.utils.HttpUtils;
import com.valnevex.lib.baseworld.widget.CircleImageView;
import com.valnevex.lib.baseworld.widget.FBCustomDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendListActivity extends
		AdapterActivity<com.sun.tuituizu.model.myworld.Result> implements
		View.OnClickListener {
	/**
	 * Row position picked by the last praise or report click; delete() reads it to find the
	 * recommendation to remove.
	 */
	private int _index;
	/**
	 * Account id from the launching intent; null means the list belongs to the signed-in user.
	 */
	private String id;
	/**
	 * Text of the title that was long-pressed, kept so the copy action in the action sheet can
	 * read it after the press has ended.
	 */
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		id = this.getIntent().getStringExtra("id");
		TextView title = (TextView) findViewById(R.id.txt_title);
		// Both branches show the same title; only the empty-list hint differs, inviting the user
		// to post when the list is their own.
		if (id == null) {
			title.setText("推荐景点");
			mStrNullMessage = "点击右上角，把好的景点推荐给好友吧";
		} else {
			title.setText("推荐景点");
			mStrNullMessage = "暂时没有推荐的景点";
		}
		// pageIndex is still 0 here, so this requests page 1 and leaves pageIndex at 1.
		moreInfomationList(pageIndex);
	}

	// 网络请求
	private void getDataByPage(int _pageIndex) {
		RequestParams rp = new RequestParams();
		// With no id extra the signed-in user's recommendations are fetched, otherwise those of
		// the given account.
		if (id == null) {
			rp.put("admid", UserInfo.user_id);
		} else {
			rp.put("admid", id);
		}
		new HttpUtils().post(this, "mobile/recommend/getRecommend", rp,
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
						Toast.makeText(RecommendListActivity.this,
								R.string.app_loading_fail, Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	/**
	 * Last page number requested; set to 1 by the first load and back to 0 by refreshed.
	 */
	private int pageIndex = 0;

	private void moreInfomationList(int _pageIndex) {
		// Asks for the page after _pageIndex and records it, e.g. 0 gives a request for page 1 and
		// pageIndex 1.
		getDataByPage(_pageIndex + 1);
		pageIndex = _pageIndex + 1;
	}

	private void showInfomationList(String result) {
		try {
			JSONObject ret = new JSONObject(result);
			int err = ret.getInt("errcode");
			// A non-zero errcode leaves listData unchanged and shows nothing to the user.
			if (err == 0) {
				JSONObject data = ret.getJSONObject("data");
				// 结果是否为空
				boolean emptyResult = data.getBoolean("emptyResult");
				if (emptyResult == false) {
					// 解析列表信息
					JSONArray list = data.getJSONArray("results");
					for (int i = 0; i < list.length(); i++) {
						JSONObject jieban = list.getJSONObject(i);
						String id = jieban.getString("id");
						// Linear scan over listData, so a row that is already loaded, for instance
						// after a repeated response, is not added twice.
						boolean isExists = false;
						for (com.sun.tuituizu.model.myworld.Result info : listData) {
							if (info.getId().equals(id)) {
								isExists = true;
								break;
							}
						}

						if (!isExists) {
							com.sun.tuituizu.model.myworld.Result result1 = new com.sun.tuituizu.model.myworld.Result(
									jieban);
							listData.add(result1);
						}
					}
				}
				// Runs even when emptyResult is true, so the base class sees every response whose
				// errcode is 0.
				handlePage(data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	// 刷新数据
	@Override
	public Object refreshing() {
		// Returns null, and refreshed ignores a null result.
		return null;
	}

	@Override
	public void refreshed(Object result) {
		// Clears the rows and the page counter before parsing, so a refreshed result replaces the
		// list rather than extending it.
		if (result != null) {
			listData.clear();
			pageIndex = 0;
			showInfomationList((String) result);
		}
	}

	@Override
	public void more() {

	}

	private ImageView camera;

	@Override
	protected void setLayoutView() {
		setContentView(R.layout.activity_recommend_list);
		setListView(R.id.jieban_list_view);
		Button back = (Button) findViewById(R.id.app_back);
		back.setOnClickListener(this);
		camera = (ImageView) findViewById(R.id.img_camera);
		camera.setOnClickListener(this);
		showEmptyView(1);
	}

	@Override
	protected View getView(int position, View convertView) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.my_recommend_list_item, null);
		}
		// 用户信息
		RelativeLayout userinfo = CommonViewHolder.get(view, R.id.layout_userinfo);
		// 点赞评论
		LinearLayout detail = CommonViewHolder.get(view, R.id.layout_detail);
		LinearLayout layPraise = CommonViewHolder
				.get(view, R.id.layout_praise);
		LinearLayout layComment = CommonViewHolder.get(view,
				R.id.layout_comment);

		TextView txtContent = CommonViewHolder.get(view, R.id.tv_content);
		// 加粗
		TextPaint tp = txtContent.getPaint();
		tp.setFakeBoldText(true);
		// 理由
		TextView txtReason = CommonViewHolder.get(view, R.id.txt_reason);

		// These four share the activity's onClick, which reads the row from each view's tag set
		// further down.
		layPraise.setOnClickListener(this);
		layComment.setOnClickListener(this);
		txtContent.setOnClickListener(this);
		txtReason.setOnClickListener(this);

		GridView gridView = (GridView) CommonViewHolder.get(view,
				R.id.imageList);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// The grid's tag holds the row position, set below before its adapter is attached,
				// and pos selects which picture is shown first.
				int index = Integer.parseInt(parent.getTag().toString());
				ImageViewActivity dialog = new ImageViewActivity(
						RecommendListActivity.this,
						RecommendListActivity.this, listData.get(index)
								.getPicList(), pos);
				dialog.show();
			}
		});

		txtContent.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				String[] actions = new String[] { "复制内容" };
				// Stored in the field because the nested action-sheet listener runs later, after
				// this method has returned.
				content = ((TextView) v).getText().toString();
				FBActionSheetDialog actionSheet = new FBActionSheetDialog(
						RecommendListActivity.this, actions);
				actionSheet
						.setListener(new FBActionSheetDialog.OnActionSheetDialogLisenter() {
							@Override
							public void onActionSheetItemClick(int index,
									String value) {
								// The action sheet has a single entry, so index 0 is the copy
								// action; the copied text is trimmed.
								if (index == 0) {
									ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
									cmb.setText(content.trim());
									Toast.makeText(
											RecommendListActivity.this,
											"成功复制到剪切板", Toast.LENGTH_SHORT)
											.show();
								}
							}
						});
				actionSheet.show();
				return true;
			}
		});

		// 举报&删除
		LinearLayout layReport = (LinearLayout) CommonViewHolder.get(view,
				R.id.layout_btn_report);
		layReport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing happens unless UserInfo.check passes.
				if (UserInfo.check(RecommendListActivity.this)) {
					_index = Integer.parseInt(v.getTag().toString());
					com.sun.tuituizu.model.myworld.Result info = listData.get(_index);
					if (info != null) {
						// 是自己的信息
						if (info.getAccount().getId()
								.equals(UserInfo.user_id)) {
							FBCustomDialog.Builder dialog = new FBCustomDialog.Builder(
									RecommendListActivity.this);
							dialog.setTitle("提示");
							dialog.setMessage("确定要删除该信息？");
							dialog.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int which) {
											// delete() reads _index, which was set from this row's
											// tag just above.
											delete();
											dialog.dismiss();
										}
									});
							dialog.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
							dialog.create().show();
						} else {
							ReportUtils report = new ReportUtils();
							report.report(RecommendListActivity.this,
									RecommendListActivity.this, info
											.getAccount().getId());
						}
					}
				}
			}
		});
		com.sun.tuituizu.model.myworld.Result info = listData.get(position);
		// 用户昵称
		TextView name = CommonViewHolder.get(view, R.id.tv_name);
		name.setText(info.getAccount().getNickname());

		// 发布时间
		TextView txtTime = CommonViewHolder.get(view, R.id.tv_time);
		txtTime.setText(info.getCreated());

		//点赞人数
        TextView tvPraise=CommonViewHolder.get(view, R.id.tv_praise);
        ImageView imgPraise=CommonViewHolder.get(view, R.id.img_praise);
		// A count of 0 shows no number and the unpraised icon; a count of 3 shows "3" with the
		// praised icon.
		if (info.getCount()==0) {
            tvPraise.setText("");
            imgPraise.setImageResource(R.drawable.praise);
		} else {
            tvPraise.setText(String.valueOf(info.getCount()));
            imgPraise.setImageResource(R.drawable.praised);
		}

		// Content is "title_reason". "A_B" shows A as the title and B as the reason, while "A_B_C"
		// shows "B_C" as the reason. With no underscore, the title is hidden and the whole text
		// becomes the reason.
		String[] strs = info.getContent().split("_", 2);
		if (strs.length > 1) {
			txtContent.setVisibility(View.VISIBLE);
			txtContent.setText(strs[0]);
			txtReason.setText(strs[1]);
		} else {
			txtContent.setVisibility(View.GONE);
			txtReason.setText(info.getContent());
		}

		//评论数量
        TextView txtComments = CommonViewHolder.get(view, R.id.tv_comments);
		// getCost holds the reply count; onActivityResult writes the detail screen's "reply" extra
		// into it.
		if (info.getCost()==0){
            txtComments.setText("");
        }
        else {
            txtComments.setText(String.valueOf(info.getCost()));
        }
		// Tags hold the adapter position so click handlers can index listData without keeping a
		// reference to the row.
		userinfo.setTag(position);
		layPraise.setTag(position);
		layReport.setTag(position);
		detail.setTag(position);
		layComment.setTag(position);
		txtContent.setTag(position);
		txtReason.setTag(position);

		// -----------------------------位置------------------------------------
		TextView txtLocation = CommonViewHolder.get(view, R.id.tv_location);
		ImageView icon_location = CommonViewHolder.get(view,R.id.imageView1);
		// The location line is hidden for every row.
		txtLocation.setVisibility(View.GONE);
		icon_location.setVisibility(View.GONE);
		// -----------------------------------------------------------------------
		// 性别
		ImageView imgSex = CommonViewHolder.get(view, R.id.iv_sex);
		// Anything other than "女", including a null sex, shows the male icon.
		if (info.getAccount().getSex() != null
				&& info.getAccount().getSex().equals("女")) {
			imgSex.setImageResource(R.drawable.icon_female);
		} else {
			imgSex.setImageResource(R.drawable.icon_male);
		}
		CircleImageView imgHead = CommonViewHolder.get(view, R.id.img_head);
		imgHead.setUrl(info.getAccount().getPersonPic());
		// Read back by the grid's item-click listener above.
		gridView.setTag(position);

		int count = info.getPicList().size();
		
		// Sizes the grid for the number of pictures and returns the cell height, which the picture
		// adapter needs.
		int cellheight=setGridViewHeightBasedOnChildren(gridView, count);


        Image9ListAdapter adapter = new Image9ListAdapter(info.getPicList(), this,cellheight);
        gridView.setAdapter(adapter);

		TextView tv_report = CommonViewHolder.get(view, R.id.tv_report);
		ImageView imgReport = CommonViewHolder.get(view, R.id.img_report);
		// Own rows offer delete instead of report, matching the branch in the report listener;
		// both labels use the same orange.
		if (info.getAccount().getId().equals(UserInfo.user_id)) {
			imgReport.setVisibility(View.GONE);
			tv_report.setText("删除");
			tv_report.setTextColor(Color.rgb(255, 122, 53));
            // camera is a single header view, so its visibility follows the owner of whichever row
            // was bound last.
            camera.setVisibility(View.VISIBLE);
		} else {
			imgReport.setVisibility(View.VISIBLE);
			tv_report.setText("举报");
			tv_report.setTextColor(Color.rgb(255, 122, 53));
            camera.setVisibility(View.GONE);
		}

		return view;
	}

	@Override
	protected void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		// The click position is shifted down by one before indexing listData, so list position 1
		// opens listData[0].
		showDetail(position - 1);
	}

	@Override
	public void __show() {

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.app_back:
			this.finish();
			break;
		case R.id.tv_content:
		case R.id.layout_detail: // 动态详细信息
		case R.id.layout_comment: // 发表评论
		case R.id.txt_reason:
			// The tag is the row position written in getView.
			showDetail(Integer.parseInt(v.getTag().toString()));
			break;
		case R.id.layout_praise: // 点赞
			if (UserInfo.check(this)) {
				// Stores the row as _index and sends the praise for that row's id.
				_index = Integer.parseInt(v.getTag().toString());
				String id = listData.get(_index).getId();
				praise(id);
			}
			break;

		// 发布推荐
		case R.id.img_camera:
			intent = new Intent(this, AddMyRecommend.class);
			// The new post comes back in onActivityResult under request code 1001.
			this.startActivityForResult(intent, 1001);

			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with any other result code leave the list as it is.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1001) {
				com.sun.tuituizu.model.myworld.Result info = (com.sun.tuituizu.model.myworld.Result) data
						.getSerializableExtra("info");
				if (info != null) {
					// The new post is prepended; the adapter is created here if the list had none
					// yet.
					listData.add(0, info);
					if (adapter == null) {
						adapter = new Adapter(this);
						listView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				}
			} else if (requestCode == 1002) {
				// The detail screen reports the row's id, whether it was deleted, and its current
				// reply and praise counts.
				String id = data.getStringExtra("id");
				String type = data.getStringExtra("type");
				int reply = data.getIntExtra("reply", 0);
				int praise = data.getIntExtra("praise", 0);
				if (adapter != null) {
					for (int i = 0; i < listData.size(); i++) {
						com.sun.tuituizu.model.myworld.Result info = listData.get(i);
						if (info.getId().equals(id)) {
							// Only "delete" removes the row; any other or missing type copies the
							// counts, replies into cost and praises into count, which getView
							// displays.
							if (type != null && type.equals("delete")) {
								listData.remove(info);
							} else {
								info.setCost(reply);
								info.setCount(praise);
							}
							adapter.notifyDataSetChanged();
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * 推荐详情
	 * 
	 * @param idx
	 */
	private void showDetail(int idx) {
		// idx must be a valid listData index; the whole Result goes as a Serializable extra and
		// changes return under request code 1002.
		com.sun.tuituizu.model.myworld.Result info = listData.get(idx);
		if (info != null) {
			Intent intent = new Intent(this, RecommenDetialActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("info", listData.get(idx));
			intent.putExtras(bundle);
			this.startActivityForResult(intent, 1002);
		}
	}

	/**
	 * 删除当前推荐
	 */
	private void delete() {
		// _index must already point at the row confirmed in the dialog; its id is read here,
		// before the request is sent.
		final String id = listData.get(_index).getId();
		RequestParams rp = new RequestParams();
		rp.put("aid", UserInfo.user_id);
		rp.put("reid", id);
		new HttpUtils().post(this, "mobile/recommend/delete", rp,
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
								// This removes the row whose id was sent in the request, so
								// later changes to _index do not matter.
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
							// The server's errmsg is toasted whether or not the delete succeeded.
							String errmsg = ret.getString("errmsg");
							Toast.makeText(RecommendListActivity.this, errmsg,
									Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error) {
						error.printStackTrace();
						Toast.makeText(RecommendListActivity.this,
								R.string.app_loading_fail, Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	/**
	 * 我感兴趣
	 * 
	 * @param id
	 */
	private void praise(String id) {
		RequestParams rp = new RequestParams();
		rp.put("aid", UserInfo.user_id);
		rp.put("rid", id);
		final String mid = id;
		new HttpUtils().post(this, "mobile/recommend/priseadd", rp,
				new HttpUtils.HttpCompletionHandler() {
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
								// Requires a data object; if it is missing, the JSONException
								// skips both the count update and the toast.
								ret.getJSONObject("data");
								for (int i = 0; i < listData.size(); i++) {
									com.sun.tuituizu.model.myworld.Result info = listData.get(i);
									if (info.getId().equals(mid)) {
										// The local count is raised by one instead of reloading,
										// e.g. 2 becomes 3 and the row keeps or gains the praised
										// icon.
										info.setCount(info.getCount() + 1);
										adapter.notifyDataSetChanged();
										break;
									}
								}
                                // On success the server message is replaced by a fixed local one;
                                // failure codes show the server's errmsg instead.
                                errmsg = "我感兴趣";
							}
							Toast.makeText(RecommendListActivity.this, errmsg,
									Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error) {
						// Network failures here are only logged, with no toast.
						error.printStackTrace();
					}
				});
	}

}
