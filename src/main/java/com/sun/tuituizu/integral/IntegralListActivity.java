/*
 * Lists the user's points transactions under two tabs, income and spending, with paging through
 * the AdapterActivity base class. getDataByPage posts a page request for the current tab. On
 * success it records the page number, empties the list for page 1 and passes the reply to
 * showInfomationList, which appends entries whose id is not yet listed. Switching tabs clears the
 * list and loads page 1 again, and replies meant for a tab no longer shown are dropped. getView
 * gives each row a sign and colour chosen by its type.
 */
package com.sun.tuituizu.integral;

import android.graphics.Color;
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
import com.sun.tuituizu.model.IntegralInfo;
import com.sun.tuituizu.model.UserInfo;
import com.sun.tuituizu.model.parseDateTime;
import com.valnevex.lib.baseworld.activity.AdapterActivity;
import com.valnevex.lib.baseworld.utils.HttpUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分流水页面
 */
public class IntegralListActivity extends AdapterActivity<IntegralInfo> implements View.OnClickListener{
    private Button mAppBackButton = null;
    /**
     * Holds the last loaded page, starting at 1. It is 0 only before the first page loads or right
     * after a refresh reset.
     */
    private int pageIndex = 0;
    private int pageSize = 10;
    private String[] _commandList = {"收入","支出"};
    /**
     * The screen starts on the spending tab, index 1.
     */
    private String _command=_commandList[1];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((TextView)this.findViewById(R.id.tv_left)).setOnClickListener(this);
        ((TextView)this.findViewById(R.id.tv_right)).setOnClickListener(this);

        mAppBackButton = (Button) this.findViewById(R.id.app_back);
        mAppBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Text the base class shows when the list has no records.
        mStrNullMessage="暂时没有积分记录";

        // First page for the default spending tab.
        getDataByPage(1);
    }

    private void getDataByPage(final int _pageIndex){
        // The page is stored only when its response arrives, so more() asks again for a page
        // whose request failed.
        final String requestCommand=_command;
        RequestParams rp = new RequestParams();
        rp.put("page", String.valueOf(_pageIndex));
        // Each request asks for a fixed 10 rows.
        rp.put("rows", "10");
        rp.put("id",UserInfo.user_id);
        rp.put("type",_command);

        HttpUtils httpUtils=new HttpUtils();
        httpUtils.post(this, "account/bills/list", rp, new HttpUtils.HttpCompletionHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String result) {
                Log.i("message", result);
                // The tab was captured when the request was sent. If the user switched tabs before
                // the reply arrived, the values differ and the reply is dropped, so the old tab's
                // rows never mix into the new one.
                if (!requestCommand.equals(_command)) return;
                pageIndex=_pageIndex;
                // A page-1 reply replaces the list instead of appending to it. This covers both
                // the first load and a refresh started by refreshing.
                if (_pageIndex == 1) {
                    listData.clear();
                    if (adapter != null) adapter.notifyDataSetChanged();
                }
                showInfomationList(result);
            }

            @Override
            public void onFailure(Throwable throwable) {
                throwable.printStackTrace();
                Toast.makeText(IntegralListActivity.this, R.string.app_loading_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showInfomationList(String result){
        try {
            JSONObject ret = new JSONObject(result);
            int errcode = ret.getInt("errcode");
            if (errcode == 0) {
                JSONObject data = ret.getJSONObject("data");
                // When emptyResult is true the results array is not read, but handlePage still
                // receives data either way.
                boolean emptyResult = data.getBoolean("emptyResult");
                if (!emptyResult) {
                    JSONArray list = data.getJSONArray("results");
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject integral = list.getJSONObject(i);
                        IntegralInfo info = new IntegralInfo(integral);
                        // An id already in listData is skipped, so a record returned on two pages
                        // appears once. The scan walks the whole list for each new item.
                        if (!checkObjectExists(info))
                            listData.add(info);
                    }
                }
                handlePage(data);
            } else {
                // Only a non-zero errcode leads to errmsg being read and shown, and the list is
                // left as it was.
                String errmsg = ret.getString("errmsg");
                Toast.makeText(this, errmsg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private boolean checkObjectExists(IntegralInfo object) {
        for (IntegralInfo info : listData) {
            if (info.getId().equals(object.getId())) return true;
        }
        return false;
    }

    private void moreInfomationList(int pageIndex) {
        // Example: after page 2 has loaded, pageIndex is 2 and this requests page 3.
        getDataByPage(pageIndex + 1);
    }

    @Override
    public Object refreshing() {
        // The load runs asynchronously and null is returned at once. The list is reset later in
        // onSuccess, when the page-1 reply arrives.
        getDataByPage(1);
        return null;
    }

    @Override
    public void refreshed(Object obj) {
        // Only a non-null string is parsed here. Because refreshing returns null, this branch does
        // nothing for the refreshes it starts.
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
        this.setContentView(R.layout.integral_list_activity);
        setListView(R.id.my_list_view);
        showEmptyView(1);
    }

    @Override
    protected View getView(int position, View convertView) {

        if (convertView == null) {
            convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.integral_list_item,
                    null);
        }

        ((TextView) convertView.findViewById(R.id.tv_content)).setText((listData.get(position).getContent()));
        // Income shows green with a plus sign, and any other type shows red with a minus. So
        // spending 20 coins reads -20 in red.
        if(listData.get(position).getType().equals("收入"))
            ((TextView) convertView.findViewById(R.id.tv_integral)).setTextColor(Color.rgb(0,255,0));
        else
            ((TextView) convertView.findViewById(R.id.tv_integral)).setTextColor(Color.rgb(255,0,0));

        ((TextView) convertView.findViewById(R.id.tv_integral)).setText((listData.get(position).getType().equals("收入") ? "+" : "-")+String.valueOf(listData.get(position).getCoins()));
        ((TextView) convertView.findViewById(R.id.tv_type)).setText("类型："+listData.get(position).getType());
        ((TextView) convertView.findViewById(R.id.tv_time)).setText("时间："+ parseDateTime.format(listData.get(position).getCreated()));

        return convertView;
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void __show() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_left://收入
                // Tapping the tab that is already selected does nothing, so no duplicate reload is
                // sent.
                if(!_command.equals(_commandList[0])){
                    ((TextView)this.findViewById(R.id.tv_left)).setTextColor(Color.parseColor("#e63428"));
                    ((TextView)this.findViewById(R.id.tv_left)).setBackgroundResource(R.drawable.my_info_tab_state_selected);
                    ((TextView)this.findViewById(R.id.tv_right)).setTextColor(Color.parseColor("#000000"));
                    ((TextView)this.findViewById(R.id.tv_right)).setBackgroundResource(R.drawable.my_info_tab_state_normal);
                    // The command changes before the request, so the new request captures it. Any
                    // reply still pending for the old tab then fails the check in onSuccess.
                    _command=_commandList[0];
                    // Clearing and notifying at once empties the screen, rather than showing the
                    // other tab's rows while page 1 loads.
                    listData.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    getDataByPage(1);
                }

                break;
            case R.id.tv_right://支出
                if(!_command.equals(_commandList[1])){
                    ((TextView)this.findViewById(R.id.tv_right)).setTextColor(Color.parseColor("#e63428"));
                    ((TextView)this.findViewById(R.id.tv_right)).setBackgroundResource(R.drawable.my_info_tab_state_selected);
                    ((TextView)this.findViewById(R.id.tv_left)).setTextColor(Color.parseColor("#000000"));
                    ((TextView)this.findViewById(R.id.tv_left)).setBackgroundResource(R.drawable.my_info_tab_state_normal);
                    _command=_commandList[1];
                    listData.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    getDataByPage(1);
                }

                break;
        }
    }
}
