/*
 * Shows either the accounts the current user follows (type 1) or the accounts following them (type
 * 2), loaded from the server into the inherited listData and rendered row by row in getView.
 * getDataByPage builds and posts the request, and showInfomationList parses the reply, removes
 * duplicates and manages a trailing "more" row that is an AccountInfo with a null id. The isvalid
 * field switches between a first request without paging and later paged requests. A manage mode
 * toggled by a button shows per-row delete icons that call delete_focus, and in that mode taps on
 * rows are ignored.
 */
package com.sun.tuituizu.tuituizuren;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.transform.GlideCircleTransform;
import com.loopj.android.http.RequestParams;
import com.sun.tuituizu.R;
import com.sun.tuituizu.jieban.JiebanXiehouDetailActivity;
import com.sun.tuituizu.jieban.XiehouDetailProxy;
import com.sun.tuituizu.model.AccountInfo;
import com.sun.tuituizu.model.UserInfo;
import com.sun.tuituizu.model.XiehouInfo;
import com.sun.tuituizu.zurenquan.FocusMessageProxy;
import com.sun.tuituizu.zurenquan.MyFocusMessageProxy;
import com.valnevex.lib.baseworld.activity.AdapterActivity;
import com.valnevex.lib.baseworld.utils.HttpUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FocusListActivity extends AdapterActivity<AccountInfo> {
	/**
	 * Last page number sent in a paged request; more() asks for the page after it.
	 */
	private int pageIndex = 0;
	private int pageSize = 10;
	/**
	 * 1 selects the followed-accounts list and its endpoint, owner parameter and proxy; any other
	 * value selects the followers list.
	 */
	private int type = 0;
	private String command = "";
	private boolean isShowDeleteImage = false;
	private HashMap<String, View> images = new HashMap<String, View>();
	/**
	 * 1 means the next request is sent without page and rows; 0 means it is paged. It starts at 1
	 * and is set to 0 after any successful reply or when the proxy count is 0.
	 */
	private int isvalid = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing extra defaults to 1, the followed-accounts list.
		type = getIntent().getIntExtra("type", 1);

		if (type == 1) {
			command = "mobile/attention/list/";
			((TextView) findViewById(R.id.tv_list_title)).setText("我关注的人");
			findViewById(R.id.btn_manage).setVisibility(View.VISIBLE);
			mStrNullMessage = "您未关注其他人！";
		} else {
			command = "mobile/attentioned/list/";
			((TextView) findViewById(R.id.tv_list_title)).setText("关注我的人");
			findViewById(R.id.btn_manage).setVisibility(View.GONE);
			mStrNullMessage = "您未被其他人关注！";
		}

		getDataByPage(1);

		((Button) findViewById(R.id.app_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		((Button) findViewById(R.id.btn_manage)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toggle only takes effect once the adapter exists, because the button label
				// and row icons are refreshed through it.
				if (adapter != null) {
					isShowDeleteImage = !isShowDeleteImage;
					if (isShowDeleteImage) {
						((Button) findViewById(R.id.btn_manage)).setText("取消");
					} else {
						((Button) findViewById(R.id.btn_manage)).setText("管理");
					}

					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	private void getDataByPage(int _pageIndex) {
		RequestParams rp = new RequestParams();
		int count = 0;
		if (type == 1) {
			rp.put("ownerId", UserInfo.user_id);

			MyFocusMessageProxy _modeproxy = MyFocusMessageProxy.getInstance();
			count = _modeproxy.getCount();
		} else {
			rp.put("friendId", UserInfo.user_id);

			FocusMessageProxy _modeproxy = FocusMessageProxy.getInstance();
			count = _modeproxy.getCount();
		}

		// Paged mode always sends page and rows and records the page number.
		if (isvalid == 0) {
			rp.put("page", String.valueOf(_pageIndex));
			rp.put("rows", "10");

			pageIndex = _pageIndex;
		} else {
			// With isvalid 1 and a proxy count of 0, the request switches to paged mode. With a
			// non-zero count it goes out without page or rows, and pageIndex stays unchanged.
			if (count == 0) {
				isvalid = 0;

				rp.put("page", String.valueOf(_pageIndex));
				rp.put("rows", "10");

				pageIndex = _pageIndex;
			}
		}

		rp.put("isvalid", isvalid);

		new HttpUtils().post(this, command, rp, new HttpUtils.HttpCompletionHandler() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String result) {
				showInfomationList(result);

				// Runs after showInfomationList, so that call still sees the isvalid value this
				// request was sent with; every later request is paged.
				isvalid = 0;
			}

			@Override
			public void onFailure(Throwable throwable) {
				throwable.printStackTrace();
				Toast.makeText(FocusListActivity.this,
						R.string.app_loading_fail, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void moreInfomationList(int _pageIndex) {
		// The trailing null-id "more" row must be removed before the next page is appended, or it
		// would end up in the middle of the list.
		if (listData.size() > 0) {
			AccountInfo _info = listData.get(listData.size() - 1);
			if (_info.getId() == null) {
				listData.remove(listData.size() - 1);// 如果有“更多”数据项则先移除
			}
		}

		// Example: after the first unpaged load pageIndex is still 0, so tapping "more" requests
		// page 1.
		getDataByPage(_pageIndex + 1);
	}

	private void showInfomationList(String result) {
		try {
			JSONObject ret = new JSONObject(result);
			int errcode = ret.getInt("errcode");
			if (errcode == 0) {
				JSONObject data = ret.getJSONObject("data");
				boolean emptyResult = data.getBoolean("emptyResult");

				if (type == 1) {
					MyFocusMessageProxy _modeproxy = MyFocusMessageProxy
							.getInstance();
					// Each successful reply calls update(0) on the proxy for the current list
					// type.
					_modeproxy.update(0);
				} else {
					FocusMessageProxy _modeproxy = FocusMessageProxy
							.getInstance();
					_modeproxy.update(0);
				}

				if (!emptyResult) {
					JSONArray list = data.optJSONArray("results");
					if (list != null) {

						for (int i = 0; i < list.length(); i++) {
							JSONObject account = list.getJSONObject(i);

							AccountInfo accountInfo = new AccountInfo(
									account.getJSONObject("account"));
							// Only the followers list reads a per-entry isvalid; getView uses it
							// to show the imgNew marker.
							if (type == 2) {
								accountInfo.setIsvalid(account
										.optInt("isvalid"));
							}

							// Pages can overlap with rows already held, so entries whose id is
							// already present are skipped.
							if (!checkObjectExists(accountInfo)) {
								listData.add(accountInfo);
							}
						}
					}

					// An unpaged reply gets a null-id "more" row appended. A paged reply drops the
					// first null-id row instead; the loop breaks right after the removal.
					if (isvalid == 1) {
						listData.add(new AccountInfo(null));
					} else if (isvalid == 0) {
						for (AccountInfo _info : listData) {
							if (_info.getId() == null) {
								listData.remove(_info);

								break;
							}
						}
					}
				}

				handlePage(data);// 处理分页
			} else {
				Toast.makeText(this, ret.getString("errmsg"),
						Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private boolean checkObjectExists(AccountInfo object) {
		boolean isExists = false;

		for (AccountInfo _info : listData) {
			// The null-id placeholder is skipped so it never counts as a match.
			if (_info.getId() != null) {
				if (_info.getId().equals(object.getId())) {
					isExists = true;

					break;
				}
			}
		}

		return isExists;
	}

	@Override
	public Object refreshing() {
		getDataByPage(1);
		return null;
	}

	@Override
	public void refreshed(Object obj) {
		if (obj != null) {
			listData.clear();
			pageIndex = 0;

			showInfomationList((String) obj);
		}
	}

	@Override
	public void more() {
		moreInfomationList(pageIndex);
	}

	@Override
	protected void setLayoutView() {
		setContentView(R.layout.focus_list_activity);
		setListView(R.id.focus_list_view);

		showEmptyView(1);
	}

	@Override
	protected View getView(int position, View convertView) {
		View rowView = convertView;

		// The delete listener is attached only when a row is inflated. It reads the row position
		// from the icon's tag, which is reset on every bind, so recycled rows delete the item they
		// currently show.
		if (rowView == null) {
			rowView = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.focus_list_item, null);

			((ImageView) rowView.findViewById(R.id.img_delete))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(final View v) {
							delete_focus(listData
									.get((Integer) v.getTag()).getId());
						}
					});
		}

		AccountInfo info = listData.get(position);

		// A null id marks the placeholder row, which shows only the "more" layout.
		if (info.getId() == null) {
			rowView.findViewById(R.id.layout_show_more).setVisibility(
					View.VISIBLE);

			rowView.findViewById(R.id.layout_detail).setVisibility(View.GONE);
		} else {
			rowView.findViewById(R.id.layout_show_more)
					.setVisibility(View.GONE);

			rowView.findViewById(R.id.layout_detail).setVisibility(
					View.VISIBLE);

			if (!isShowDeleteImage) {
				((ImageView) rowView.findViewById(R.id.img_delete))
						.setVisibility(View.GONE);
			} else {
				((ImageView) rowView.findViewById(R.id.img_delete))
						.setVisibility(View.VISIBLE);
			}

			// imgNew shows while the entry's isvalid is 1; onItemClick sets it to 0.
			if (info.getIsvalid() == 1) {
				((ImageView) rowView.findViewById(R.id.imgNew))
						.setVisibility(View.VISIBLE);
			} else {
				((ImageView) rowView.findViewById(R.id.imgNew))
						.setVisibility(View.GONE);
			}

			((ImageView) rowView.findViewById(R.id.img_delete)).setTag(position);

			((TextView) rowView.findViewById(R.id.tv_name)).setText(info
					.getNickname());

			((TextView) rowView.findViewById(R.id.tv_date)).setText("");

			String imgUrl = info.getPersonPic();

			final ImageView iv = (ImageView) rowView
					.findViewById(R.id.img_personPic);
			// Loads the avatar into a circular image, with a circular placeholder shown while it
			// loads.
			Glide.with(this)
				 .load(imgUrl)
				 .centerCrop()
				 .placeholder(R.drawable.default_image_circle)
				 .crossFade()
				 .transform(new GlideCircleTransform(this))
				 .into(iv);
		}

		return rowView;
	}

	private void delete_focus(final String id) {
		RequestParams rp = new RequestParams();
		rp.put("ownerId", UserInfo.user_id);
		rp.put("friendId", id);

		new HttpUtils().post(this, "mobile/account/attention/delete", rp,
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
								// Removes only the first entry with the deleted id and decrements
								// UserInfo.fircount once.
								for (AccountInfo accountInfo : listData) {
									if (accountInfo.getId().equals(id)) {
										listData.remove(accountInfo);
										UserInfo.fircount--;
										break;
									}
								}
								adapter.notifyDataSetChanged();

							}

							// errmsg is shown whether or not errcode was 0.
							String errmsg = ret.getString("errmsg");
							Toast.makeText(FocusListActivity.this, errmsg,
									Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable throwable) {
						throwable.printStackTrace();
						Toast.makeText(FocusListActivity.this,
								R.string.app_loading_fail, Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	/**
	 * 点击列表某项事件的处理
	 * 
	 * @param position
	 *            列表点击的位置索引
	 */
	@Override
	protected void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long id) {
		// In manage mode row taps do nothing, so the delete icons are the only action.
		if (!isShowDeleteImage) {
			// The click position is one ahead of the listData index, so position 1 maps to
			// listData.get(0).
			AccountInfo account = listData.get(position - 1);
			if (account.getId() == null) {
				// The placeholder row switches to paged mode before calling more(), so the next
				// request sends page and rows.
				isvalid = 0;

				more();
			} else {
				new XiehouDetailProxy(this).getXiehouDetail(account.getId(),
						new XiehouDetailProxy.OnGetXiehouDetailProxyListener() {
							@Override
							public void onGetDetailSuccessed(XiehouInfo info) {
								Intent intent = new Intent(
										FocusListActivity.this,
										JiebanXiehouDetailActivity.class);

								Bundle b = new Bundle();
								b.putSerializable("info", info);
								intent.putExtras(b);
								startActivity(intent);
							}
						});

				// The entry is marked as seen right away, without waiting for the detail request,
				// so its imgNew marker disappears on the next redraw.
				account.setIsvalid(0);

				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void __show() {
	}
}
