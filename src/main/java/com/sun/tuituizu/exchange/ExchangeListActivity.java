/*
 * Lists the user's records from one of two endpoints, "mobile/account/duipiao/list" by default or
 * "mobile/SceneryOrder/getlist", chosen with two header tabs. getDataByPage posts the same
 * parameters to whichever path _command holds. Replies are parsed into ExchangeInfo rows, added to
 * listData unless the id is already present, and handed to handlePage. Switching tabs restyles the
 * tabs, changes the title and empty-list text, clears the list and loads page 1. Replies from the
 * previous endpoint are dropped. There is no progress bar, and the reply's errcode is never
 * checked.
 */
package com.sun.tuituizu.exchange;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.sun.tuituizu.R;
import com.sun.tuituizu.model.ExchangeInfo;
import com.sun.tuituizu.model.UserInfo;
import com.valnevex.lib.baseworld.activity.AdapterActivity;
import com.valnevex.lib.baseworld.utils.HttpUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeListActivity extends AdapterActivity<ExchangeInfo> implements View.OnClickListener {

    private static int REQUEST_DELETE_ORDER = 0;

    private Button mAppBackButton = null;

    private int pageIndex = 0;

    /**
     * Holds the endpoint path itself. It is posted as-is and compared in onClick to tell which tab
     * is active.
     */
    private String _command = "mobile/account/duipiao/list";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((TextView) findViewById(R.id.tv_exchange)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_buy)).setOnClickListener(this);

        mAppBackButton = (Button) findViewById(R.id.app_back);
        mAppBackButton.setOnClickListener(this);

        // Matches the default endpoint in _command; onClick replaces it on a tab change.
        mStrNullMessage = "暂时没有兑票记录";

        // 初始化
        getDataByPage(1);
    }

    /**
     * Both endpoints receive the same page, rows, aid and userId parameters. pageIndex is stored
     * before the request is sent and stepped back if it fails, so more() asks for a failed page
     * again.
     */
    private void getDataByPage(final int _pageIndex) {
        // Stored before sending so that onFailure can tell whether a newer request has replaced
        // it.
        pageIndex = _pageIndex;
        RequestParams rp = new RequestParams();
        rp.put("page", String.valueOf(pageIndex));
        rp.put("rows", String.valueOf(10));
        rp.put("aid", UserInfo.user_id);
        rp.put("userId", UserInfo.user_id);
        // Snapshot of the endpoint at send time. onSuccess drops the reply if the tab has changed
        // since.
        final String command = _command;
        new HttpUtils().post(this, _command, rp, new HttpUtils.HttpCompletionHandler() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String result) {
                Log.i("message", result);
                if (!command.equals(_command)) {
                    return;
                }
                showInfomationList(result);
            }

            @Override
            public void onFailure(Throwable throwable) {
                throwable.printStackTrace();
                Toast.makeText(ExchangeListActivity.this, R.string.app_loading_fail, Toast.LENGTH_SHORT).show();
                // Steps back one page only if pageIndex still belongs to this request. For
                // example, a failed page 2 leaves pageIndex at 1, so more() retries page 2.
                if (pageIndex == _pageIndex) {
                    pageIndex = _pageIndex - 1;
                }
            }
        });
    }

    /**
     * Reads emptyResult and results from the "data" object when one exists, otherwise from the top
     * level. Rows are never cleared here, so page-1 reloads rely on the id check to avoid
     * duplicates.
     */
    private void showInfomationList(String result) {
        try {
            JSONObject ret = new JSONObject(result);
            if (ret.has("data")) {
                ret = ret.getJSONObject("data");
            }
            boolean emptyResult = ret.getBoolean("emptyResult");
            if (!emptyResult) {
                JSONArray list = ret.getJSONArray("results");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject exchange = list.getJSONObject(i);
                    ExchangeInfo exchangeInfo = new ExchangeInfo(exchange);

                    if (!checkObjectExists(exchangeInfo)) {
                        listData.add(exchangeInfo);
                    }
                }
            }

            handlePage(ret);

        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON and a NullPointerException during parsing each switch to a different
            // empty-view state instead of reaching the caller.
            showEmptyView(3);
        } catch (NullPointerException e) {
            showEmptyView(2);
        }
    }

    /**
     * Linear id comparison against every loaded row.
     */
    private boolean checkObjectExists(ExchangeInfo object) {
        for (ExchangeInfo info : listData) {
            if (info.getId().equals(object.getId())) {
                return true;
            }
        }

        return false;
    }

    private void moreInfomationList(int _pageIndex) {
        getDataByPage(_pageIndex + 1);
    }

    @Override
    public Object refreshing() {
        // Requests page 1 and returns null. Existing rows are not cleared, so only ids not yet
        // shown are added.
        getDataByPage(1);
        return null;
    }

    @Override
    public void refreshed(Object obj) {
        // Acts only on a non-null reply string. It clears the rows and resets pageIndex to 0
        // before parsing.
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
        setContentView(R.layout.exchange_list_activity);

        setListView(R.id.exchange_list_view);

        showEmptyView(1);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected View getView(int position, View convertView) {
        // Reuses convertView when given. The detail button is hidden on every bind, so recycled
        // rows stay consistent.
        View view = convertView;

        if (view == null) {
            view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.exchange_list_item, null);
        }

        ExchangeInfo info = listData.get(position);

        ((TextView) view.findViewById(R.id.tv_SceneryName)).setText(info.getSceneryName());
        ((TextView) view.findViewById(R.id.tv_DHPhone)).setText("电话：" + info.getDHPhone());
        ((TextView) view.findViewById(R.id.tv_TickentCount)).setText(String.valueOf(info.getTickentCount()) + "张");
        ((TextView) view.findViewById(R.id.tv_time)).setText("兑换时间：" + info.getDHtime());
        view.findViewById(R.id.btn_detail).setVisibility(View.GONE);

        // 加载缩略图
        ImageView iv = ((ImageView) view.findViewById(R.id.img_preview_pic));
        // Glide is bound to this activity and shows default_image until the centre-cropped preview
        // loads.
        Glide.with(this).load(info.getImageUrl()).centerCrop().placeholder(R.drawable.default_image).crossFade()
                .into(iv);
        return view;
    }

    @Override
    protected void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    }

    @Override
    public void __show() {

    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {

        // Tapping the active tab does nothing. The tapped tab gets red text and the selected
        // background, and the other gets black text and the normal background.
        switch (v.getId()) {

            case R.id.app_back:
                onBackPressed();
                break;

            case R.id.tv_exchange: // 兑换记录
                if (!_command.equals("mobile/account/duipiao/list")) {
                    ((TextView) findViewById(R.id.tv_exchange)).setTextColor(Color.parseColor("#e63428"));
                    ((TextView) findViewById(R.id.tv_exchange)).setBackgroundResource(R.drawable.my_info_tab_state_selected);
                    ((TextView) findViewById(R.id.tv_buy)).setTextColor(Color.parseColor("#000000"));
                    ((TextView) findViewById(R.id.tv_buy)).setBackgroundResource(R.drawable.my_info_tab_state_normal);

                    // Changing the path also changes the request target of getDataByPage, which is
                    // called at the end of this branch.
                    _command = "mobile/account/duipiao/list";
                    mStrNullMessage = "暂时没有兑票记录";
                    ((TextView) findViewById(R.id.setting_about_title)).setText("我的兑票记录");
                    listData.clear();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    getDataByPage(1);
                }
                break;
            case R.id.tv_buy: // 购票记录
                if (!_command.equals("mobile/SceneryOrder/getlist")) {
                    ((TextView) findViewById(R.id.tv_buy)).setTextColor(Color.parseColor("#e63428"));
                    ((TextView) findViewById(R.id.tv_buy)).setBackgroundResource(R.drawable.my_info_tab_state_selected);
                    ((TextView) findViewById(R.id.tv_exchange)).setTextColor(Color.parseColor("#000000"));
                    ((TextView) findViewById(R.id.tv_exchange)).setBackgroundResource(R.drawable.my_info_tab_state_normal);

                    // From here on, paging and refresh use the ticket-order endpoint until the
                    // other tab is tapped.
                    _command = "mobile/SceneryOrder/getlist";
                    mStrNullMessage = "暂时没有购票记录";
                    ((TextView) findViewById(R.id.setting_about_title)).setText("我的购票记录");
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
