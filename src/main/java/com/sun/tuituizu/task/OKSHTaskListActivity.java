/*
 * Shows a list of tasks fetched from the "OKSHTaskList" endpoint and opens a task's detail when a
 * row is tapped. onCreate wires the back button and requests page 1. The POST response is a JSON
 * array of task objects; it is parsed into TaskInfo rows in the inherited listData and shown
 * through an inner Adapter that is created on page 1. A row tap posts its id to "GetTaskXX" and
 * passes the first returned object, as a serializable TaskInfo with the "detail" flag, to
 * QuestionDetailActivity. Network failures show a toast, and a JSON error in the list switches the
 * empty view to state 2.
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
import com.sun.tuituizu.model.TaskInfo;
import com.sun.tuituizu.question.QuestionDetailActivity;
import com.valnevex.lib.baseworld.activity.AdapterActivity;
import com.valnevex.lib.baseworld.utils.HttpUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OKSHTaskListActivity extends AdapterActivity<TaskInfo> implements View.OnClickListener {

    /**
     * Holds the page last requested. showInfomationList builds a fresh adapter only when it equals
     * 1, and more() adds one to it for the next request.
     */
    private int pageIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Button appBack = (Button) findViewById(R.id.app_back);
        appBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Starting at page 1 makes the first successful response create the adapter and attach it
        // to the list.
        getDataByPage(1);
    }

    /**
     * The request body carries no parameters. The page number only decides whether
     * showInfomationList replaces the adapter or refreshes the existing one.
     */
    private void getDataByPage(final int _pageIndex) {
        pageIndex = _pageIndex;

        HttpUtils client = new HttpUtils();
        RequestParams rp = new RequestParams();
        client.post(this, "OKSHTaskList", rp, new HttpUtils.HttpCompletionHandler() {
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
                Toast.makeText(OKSHTaskListActivity.this, R.string.app_loading_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * more() passes the current pageIndex, so after page 1 this requests page 2, and that response
     * refreshes the existing adapter instead of creating a new one.
     */
    private void moreInfomationList(int _pageIndex) {
        int newPageIndex = _pageIndex + 1;
        getDataByPage(newPageIndex);
    }

    private void showInfomationList(String result) {
        try {
            // An empty body or "[]" only shows a toast, and the rows and adapter already shown
            // stay as they are.
            if (result.equals("") || result.equals("[]")) {
                Toast.makeText(this, "暂无已通过的任务", Toast.LENGTH_SHORT).show();
            } else {
                JSONArray tasks = new JSONArray(result);
                // Every response carries the whole list, so it replaces the rows already shown.
                listData.clear();
                // Notifying right after the clear keeps an attached list from reading positions
                // that no longer exist while the rows are rebuilt.
                if (adapter != null) adapter.notifyDataSetChanged();
                for (int i = 0; i < tasks.length(); i++) {
                    JSONObject task = tasks.getJSONObject(i);
                    TaskInfo taskInfo = new TaskInfo(task);
                    listData.add(taskInfo);
                }
                if (pageIndex == 1) {
                    adapter = new Adapter(this);
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }

                if (adapter.getCount() < 10) {
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
            // A malformed body moves the inherited empty view to state 2, while setLayoutView
            // starts it at state 1.
            showEmptyView(2);
            Toast.makeText(this, "信息获取失败！", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public Object refreshing() {
        return null;
    }

    @Override
    public void refreshed(Object obj) {
        // Acts only on a non-null result. It resets pageIndex to 0 before parsing, and this
        // class's refreshing() returns null.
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
        setContentView(R.layout.message_send_list_activity);
        setListView(R.id.message_list_view);

        TextView title = (TextView) findViewById(R.id.setting_about_title);
        title.setText("已通过任务");
        // Shows empty state 1 until the first response arrives.
        showEmptyView(1);
    }

    @Override
    protected View getView(int position, View convertView) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.message_list_item, null);
        }
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        String title = listData.get(position).getSubject();
        // Subjects longer than 22 characters are cut to their first 22 plus "...", so a
        // 30-character subject shows 22 characters and the ellipsis.
        if (title.length() > 22) {
            title = title.substring(0, 22) + "...";
        }
        tvTitle.setText(title);

        TextView tvTelePhone = (TextView) view.findViewById(R.id.tv_sendto);
        tvTelePhone.setText("开始时间：" + listData.get(position).getStartTime());

        TextView tvSendTime = (TextView) view.findViewById(R.id.tv_send_time);
        tvSendTime.setText("结束时间：" + listData.get(position).getEndTime());

        return view;
    }

    @Override
    protected void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The clicked position is decremented before indexing listData, so position 1 maps to the
        // first task.
        showDetail(listData.get(position - 1).getid());
    }

    @Override
    public void __show() {
    }

    private void showDetail(String taskId) {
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
                    JSONArray list = new JSONArray(result);
                    // Only the first element of the array is used. An empty array throws
                    // JSONException, which is only logged, so no screen opens.
                    JSONObject task = list.getJSONObject(0);
                    TaskInfo taskInfo = new TaskInfo(task);
                    Intent intent = new Intent(OKSHTaskListActivity.this, QuestionDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("task", taskInfo);
                    // The "detail" flag is passed to QuestionDetailActivity alongside the task.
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
                Toast.makeText(OKSHTaskListActivity.this, R.string.app_loading_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only app_back is acted on; any other id is ignored.
        switch (v.getId()) {
            case R.id.app_back:
                this.onBackPressed();
                break;

            default:
                break;
        }
    }
}
