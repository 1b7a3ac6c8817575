/*
 * Shows a paged list of tasks fetched by POST, with a points header as the first row. onCreate
 * reads the task type and then loads page 1. A refresh reloads page 1, and more asks for the page
 * after pageIndex. Each successful response is parsed into TaskInfo objects and appended to
 * listData, skipping ids already present, and the adapter methods map rows onto listData with the
 * header offset. Tapping a task opens its detail screen, and the help button shows how to earn
 * points.
 */
package com.sun.tuituizu.question;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.sun.tuituizu.R;
import com.sun.tuituizu.model.QuestionUtils;
import com.sun.tuituizu.model.TaskInfo;
import com.sun.tuituizu.model.UserInfo;
import com.valnevex.lib.baseworld.activity.AdapterActivity;
import com.valnevex.lib.baseworld.utils.HttpUtils;
import com.valnevex.lib.baseworld.widget.FBCustomDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionListActivity extends AdapterActivity<TaskInfo> implements
        View.OnClickListener {

    /**
     * Task type from the launching intent; it is 6 when the extra is absent.
     */
    private int mType = 0;

    /**
     * Last page that loaded successfully; it is 0 before any load.
     */
    private int pageIndex = 0;
    private String _api = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.btn_help).setOnClickListener(this);
        mType = getIntent().getIntExtra("type", 6);
        // Types 1, 6 and 5 map to weibo, weixin and qq; any other type leaves _api empty.
        switch (mType) {
            case 1:
                _api = "weibo";
                break;
            case 6:
                _api = "weixin";
                break;
            case 5:
                _api = "qq";
                break;
            default:
                break;
        }
        mStrNullMessage = "当前没有任务！";
        getDataByPage(1);
    }

    /**
     * Pages start at 1 with 10 rows each. pageIndex is set when the request succeeds, so after a
     * failed request more() asks for the same page again.
     */
    private void getDataByPage(final int _pageIndex) {
        RequestParams rp = new RequestParams();
        rp.put("page", String.valueOf(_pageIndex));
        rp.put("rows", String.valueOf(10));

        new HttpUtils().post(this, "mobile/renwu/list/",
                rp, new HttpUtils.HttpCompletionHandler() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(String result) {
                        // This is the only place the index advances, so pageIndex always names the
                        // last page that answered.
                        pageIndex = _pageIndex;
                        // Page 1 replaces the list, which is how a refresh drops stale tasks;
                        // later pages append.
                        if (_pageIndex == 1) {
                            listData.clear();
                        }
                        showInfomationList(result);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        error.printStackTrace();
                        Toast.makeText(QuestionListActivity.this, R.string.app_loading_fail,
                                Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }

    private void moreInfomationList(int _pageIndex) {
        getDataByPage(_pageIndex + 1);
    }

    private void showInfomationList(String result) {
        try {
            JSONObject ret = new JSONObject(result);
            boolean emptyResult = ret.getBoolean("emptyResult");

            // When emptyResult is true, no rows are added, but the response still goes to
            // handlePage.
            if (!emptyResult) {
                JSONArray list = ret.getJSONArray("results");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject task = list.getJSONObject(i);
                    TaskInfo taskInfo = new TaskInfo(task);
                    // Tasks whose id is already in listData are skipped, so a page fetched twice
                    // adds no duplicates.
                    if (!checkObjectExists(taskInfo)) {
                        listData.add(taskInfo);
                    }
                }
            }

            handlePage(ret);

        } catch (JSONException e) {
            // A malformed response is only logged, and listData keeps whatever was added before
            // the error.
            e.printStackTrace();
        } catch (NullPointerException e) {
            Toast.makeText(this, "加载失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Linear scan comparing ids with equals, so each check costs one pass over listData.
     */
    private boolean checkObjectExists(TaskInfo object) {
        boolean ret = false;
        for (TaskInfo info : listData) {
            if (info.getid().equals(object.getid())) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    @Override
    public Object refreshing() {
        // Returns null, so refreshed does nothing; the reload finishes asynchronously in
        // getDataByPage, which clears the list when page 1 arrives.
        getDataByPage(1);
        return null;
    }

    @Override
    public void refreshed(Object obj) {
        // Only a non-null result string is parsed; it resets paging and replaces the list.
        if (null != obj) {
            listData.clear();
            pageIndex = 0;
            showInfomationList((String) obj);
        }
    }

    @Override
    public void more() {
        // For example, once page 2 has loaded, pageIndex is 2 and this requests page 3.
        moreInfomationList(pageIndex);
    }

    @Override
    protected void setLayoutView() {
        setContentView(R.layout.question_list_activity);
        setListView(R.id.question_list_view);
        showEmptyView(1);
    }

    @Override
    protected View getView(int position, View convertView) {

        // The tag records the position the view was inflated for, so a recycled view can be told
        // apart as header or task row.
        View view = convertView;
        if (null == view) {
            if (position == 0) {
                view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.question_list_jifen_item, null);
            } else {
                view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.question_list_item, null);
            }
            view.setTag(position);
        }

        // A recycled view of the wrong kind is dropped and a new one is inflated, for example a
        // task row reused at position 0.
        if (position == 0) {
            if ((Integer) view.getTag() != 0) {
                view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.question_list_jifen_item, null);
                view.setTag(position);
            }
        } else {
            if ((Integer) view.getTag() == 0) {
                view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.question_list_item, null);
                view.setTag(position);
            }
        }

        if (position == 0) {
            // Logged-out users see a placeholder name and 0 points.
            if (UserInfo.isLogin()) {
                ((TextView) view.findViewById(R.id.tv_nickname))
                        .setText(UserInfo.nickname);
                ((TextView) view.findViewById(R.id.tv_jifen)).setText(String.valueOf(UserInfo.jifen));

                Glide
                        .with(this)
                        .load(UserInfo.personPic)
                        .centerCrop()
                        .placeholder(R.drawable.default_image)
                        .crossFade()
                        .into((ImageView) view
                                .findViewById(R.id.img_preview_pic));
            } else {
                ((TextView) view.findViewById(R.id.tv_nickname)).setText("未登录");
                ((TextView) view.findViewById(R.id.tv_jifen)).setText("0");

            }
        } else {
            // Row 0 is the header, so row n shows task n-1.
            TaskInfo info = listData.get(position - 1);

            TextView tvTaskSubject = (TextView) view.findViewById(R.id.tv_task_subject);
            String subject = info.getSubject();
            tvTaskSubject.setText(subject);

            String imgUrl = info.getLogurl();
            ImageView iv = (ImageView) view.findViewById(R.id.img_preview_pic);
            Glide.with(this)
                    .load(imgUrl)
                    .centerCrop()
                    .placeholder(R.drawable.default_image)
                    .crossFade()
                    .into(iv);

        }
        return view;
    }

    // Row 0 is the points header, so the list has one row more than the tasks.
    @Override
    protected int getCount() {
        return listData.size() + 1;
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position,
                               long id) {
        // Position 1 opens nothing; every other position p opens listData item p-2, passed to the
        // detail screen as a Serializable extra.
        if (position != 1) {
            Intent intent = new Intent(this, QuestionDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("task", listData.get(position - 2));
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public void __show() {
        // Hands this activity to QuestionUtils.checkQuestionState each time the base class calls
        // __show.
        QuestionUtils.checkQuestionState(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_help:
                // The help dialog explains how points are earned; its only button dismisses it.
                FBCustomDialog.Builder builder = new FBCustomDialog.Builder(this);
                builder
                        .setMessage("1.转发：通过微信、QQ将指定的景区宣传文案转发至自己的朋友圈和QQ空间，就可以获取相应的积分，转发一次可以获得5积分，相同类型任务，间隔10分钟可再次转发。\n"
                                + "2.红包：向好友索要积分，好友可以以红包的形式赠与积分，一天同一好友可赠与30积分。");
                builder.setTitle("获取积分");
                builder.setNegativeButton("哦，知道了",
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
                break;

            default:
                break;
        }
    }
}
