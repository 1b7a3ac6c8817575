/*
 * Lists the tasks the current user has already done and opens the detail screen for a tapped task.
 * Each load posts to MakeTaskList, parses the JSON array into MakedTaskInfo rows in the inherited
 * listData, and either installs a new adapter or notifies the existing one depending on pageIndex.
 * Tapping a row posts GetTaskXX with that task's ID and starts QuestionDetailActivity with the
 * returned TaskInfo and a detail flag. Rows show a shortened title, a status line and the BeiYong1
 * value.
 */
package com.sun.tuituizu.task;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sun.tuituizu.R;
import com.sun.tuituizu.model.MakedTaskInfo;
import com.sun.tuituizu.model.TaskInfo;
import com.sun.tuituizu.question.QuestionDetailActivity;
import com.valnevex.lib.baseworld.activity.AdapterActivity;
import com.valnevex.lib.baseworld.utils.HttpUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MakeTaskListActivity extends AdapterActivity<MakedTaskInfo> implements
		 View.OnClickListener {

	/**
	 * The last requested page; it only decides whether showInfomationList builds a new adapter (1)
	 * or refreshes the existing one.
	 */
	private int pageIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((Button) findViewById(R.id.app_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// The first load uses page 1 so the adapter gets created.
		getDataByPage(1);
	}

	private void getDataByPage(final int _pageIndex) {
		pageIndex = _pageIndex;
		RequestParams rp = new RequestParams();
		// The request carries no page number, so every page returns the same list from the server.
		new HttpUtils().post(this, "MakeTaskList", rp, new HttpUtils.HttpCompletionHandler() {

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(String result) {
				Log.i("message", result);
				showInfomationList(result);
			}

			@Override
			public void onFailure(Throwable error) {
				error.printStackTrace();
				Toast.makeText(MakeTaskListActivity.this, R.string.app_loading_fail, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void moreInfomationList(final int _pageIndex) {
		// With pageIndex 1, more() requests page 2, which sets pageIndex to 2 and makes the next
		// result take the notify path.
		getDataByPage(_pageIndex + 1);
	}

	private void showInfomationList(String result) {
		// An empty body or an empty JSON array shows the no-tasks toast and leaves the current
		// rows untouched.
		if (!result.equals("") && !result.equals("[]")) {
			JSONArray tasks;
			try {
				tasks = new JSONArray(result);
				// Every response carries the whole list, so it replaces the rows already shown.
				listData.clear();
				for (int i = 0; i < tasks.length(); i++) {
					JSONObject task = tasks.getJSONObject(i);
					MakedTaskInfo taskInfo = new MakedTaskInfo(task);
					listData.add(taskInfo);
				}
				// The adapter only exists after a page-1 result, so other page values rely on one
				// having been created earlier.
				if (pageIndex == 1) {
					adapter = new Adapter(MakeTaskListActivity.this);
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				if (adapter.getCount() < 10) {
				}
			} catch (JSONException e) {
				e.printStackTrace();
				showEmptyView(2);
				Toast.makeText(this, "信息获取失败！", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "暂无做过的任务", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public Object refreshing() {
		return null;
	}

	@Override
	public void refreshed(Object obj) {
		if (obj != null) {
			listData.clear();
			// Resetting to 0 rather than 1 sends the result through notifyDataSetChanged, keeping
			// the existing adapter.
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
		setContentView(R.layout.message_send_list_activity);
		setListView(R.id.message_list_view);
        ((TextView) findViewById(R.id.setting_about_title)).setText("做过的任务");
		showEmptyView(1);
	}

	@Override
	protected View getView(int position, View convertView) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.maked_task_list_item, null);			
		}

		TextView tvTitle = (TextView)view.findViewById(R.id.tv_TaskSubject);
		String title = listData.get(position).getTaskSubject();
		// Titles over 18 characters are cut, e.g. a 20-character title shows its first 18
		// characters followed by three dots.
		if (title.length()>18) {
			title = title.substring(0, 18)+"...";
		}
		tvTitle.setText(title);
		((TextView) view.findViewById(R.id.tv_status)).setText("状态："+listData.get(position).getTaskStatus());
		((TextView) view.findViewById(R.id.tv_integral)).setText(String
				.valueOf(listData.get(position).getBeiYong1()));
		return view;
	}

	@Override
	protected void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The tapped position is reduced by one before indexing listData, so position 1 opens the
		// first row's task.
		showDetail(listData.get(position-1).getTaskID());
	}

	@Override
	public void __show() {
	}
	
	/**
	 * Fetches the full task record by ID, since the list rows hold only the summary fields.
	 */
	private void showDetail(int taskId) {		
		RequestParams rp = new RequestParams();
		rp.put("TaskID", taskId);
		new HttpUtils().post(this, "GetTaskXX", rp, new HttpUtils.HttpCompletionHandler() {
			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(String result) {
				Log.i("task", result);
			try {
				JSONArray task_xx = new JSONArray(result);
				// Only the first element of the returned array is used; a malformed or empty array
				// just logs the exception.
				JSONObject task = task_xx.getJSONObject(0);
				TaskInfo taskInfo = new TaskInfo(task);
				Intent intent =new Intent(MakeTaskListActivity.this, QuestionDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("task", taskInfo);
				// The detail flag is passed alongside the task so QuestionDetailActivity can tell
				// it was opened from this list.
				bundle.putBoolean("detail", true);
				intent.putExtras(bundle);
				startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			}

			@Override
			public void onFailure(Throwable error) {
				error.printStackTrace();
				Toast.makeText(MakeTaskListActivity.this, R.string.app_loading_fail, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled here; any other view ID does nothing.
		switch (v.getId()) {
		case R.id.app_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}
}
