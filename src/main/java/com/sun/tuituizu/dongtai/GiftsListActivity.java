/*
 * Shows a paged list of gift records for the current user, with two header tabs that switch the
 * request key between "rid" and "sid". getDataByPage posts page, rows and the chosen key with
 * UserInfo.user_id to "account/present/list". Its success handler parses the reply into GiftInfo
 * rows, adds them to the inherited listData while skipping ids already present, and passes the
 * data object to handlePage. Every successful page load also fires a separate receive request
 * whose reply is ignored. Switching tabs clears the list and reloads page 1, and replies that
 * belong to a tab no longer active are discarded.
 */
package com.sun.tuituizu.dongtai;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sun.tuituizu.R;
import com.sun.tuituizu.model.GiftInfo;
import com.sun.tuituizu.model.UserInfo;
import com.sun.tuituizu.redbag.GiftDetailActivity;
import com.valnevex.lib.baseworld.activity.AdapterActivity;
import com.valnevex.lib.baseworld.utils.HttpUtils;
import com.valnevex.lib.baseworld.widget.CircleImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftsListActivity extends AdapterActivity<GiftInfo> implements
        View.OnClickListener {

    /**
     * Last page requested; 0 means nothing has been requested yet. more() asks for pageIndex + 1.
     */
    private int pageIndex = 0;
    /**
     * Only updateTextView reads this array, and only its first entry; the other methods compare
     * _command against string literals.
     */
    private String[] _commandList = { "rid", "sid" };
    /**
     * Parameter name that carries the user id. getView also reads it to pick whose name and
     * picture each row shows.
     */
    private String _command = "rid";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化

        getDataByPage(1);
        ((TextView) findViewById(R.id.tv_left)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_right)).setOnClickListener(this);
        // Colours the tabs for the default key before any reply arrives. showInfomationList
        // repeats this on every parsed reply.
        updateTextView();

        ((Button) findViewById(R.id.app_back)).setOnClickListener(this);

        // Empty-list text for the default "rid" tab. onClick replaces it whenever the tab changes.
        mStrNullMessage = "你暂时还未收到任何礼物哦";

    }

    private void updateTextView() {
        // 切换标题导航条
        if (_command.equals(_commandList[0])) { // rid
            ((TextView) findViewById(R.id.tv_left)).setTextColor(ContextCompat.getColor(this, R.color.pink));
            ((TextView) findViewById(R.id.tv_right)).setTextColor(ContextCompat.getColor(this,R.color.textColor));
        } else {
            ((TextView) findViewById(R.id.tv_right)).setTextColor(ContextCompat.getColor(this, R.color.pink));
            ((TextView) findViewById(R.id.tv_left)).setTextColor(ContextCompat.getColor(this, R.color.textColor));
        }
    }

    /**
     * pageIndex is stored before the request is sent and stepped back if that request fails, so
     * more() asks for a failed page again.
     */
    private void getDataByPage(final int _pageIndex) {
        // Set before the request goes out, so a later call can overwrite it before this reply
        // comes back. onFailure checks for that before it rolls back.
        pageIndex = _pageIndex;
        RequestParams rp = new RequestParams();
        rp.put("page", String.valueOf(pageIndex));
        rp.put("rows", "10");
        rp.put(_command, UserInfo.user_id);// rid：收到的礼物、sid：送给别人的礼物
        // Snapshot of the key at send time. onSuccess compares it with the current _command so
        // that a late reply from the previous tab is not added after a switch.
        final String command = _command;
        new HttpUtils().post(this, "account/present/list", rp,
                new HttpUtils.HttpCompletionHandler() {

                    @Override
                    public void onStart() {
                        GiftsListActivity.this.showProgressBar("", "请稍候...");
                    }

                    @Override
                    public void onSuccess(String result) {

                        if (command.equals(_command)) {
                            // Page 1 marks a fresh load (start, refresh or tab switch). Old rows
                            // are cleared and the adapter is notified before the new rows are
                            // parsed in.
                            if (_pageIndex == 1) {
                                listData.clear();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                            showInfomationList(result);
                        }

                        // The progress bar is hidden even when the reply was discarded as stale.
                        GiftsListActivity.this.hideProgressBar();

                        // 接收礼物
                        receiveGift();

                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        throwable.printStackTrace();
                        Toast.makeText(GiftsListActivity.this,
                                R.string.app_loading_fail, Toast.LENGTH_SHORT)
                                .show();
                        // Rolls back only if no newer request has replaced pageIndex. For example,
                        // if page 3 fails while pageIndex is still 3, it becomes 2 and the next
                        // more() asks for page 3 again.
                        if (pageIndex == _pageIndex) {
                            pageIndex = _pageIndex - 1;
                        }
                        GiftsListActivity.this.hideProgressBar();
                    }
                });
    }

    /**
     * Posts empty parameters to a path that ends in the user id. A success is ignored and a
     * failure is only printed, so the list never waits on this call.
     */
    private void receiveGift() {

        RequestParams rp = new RequestParams();

        new HttpUtils().post(this, "account/gift/receive/" + UserInfo.user_id,
                rp, new HttpUtils.HttpCompletionHandler() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(String result) {

                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });

    }

    /**
     * Requests the page after the given one. more() passes pageIndex, so the next page follows the
     * last one requested.
     */
    private void moreInfomationList(int _pageIndex) {
        getDataByPage(_pageIndex + 1);
    }

    /**
     * A non-zero errcode shows the server's errmsg as a toast and leaves the list unchanged. A
     * JSON error is only printed, so earlier rows stay as they were.
     */
    private void showInfomationList(String result) {
        try {
            updateTextView();
            JSONObject ret = new JSONObject(result);

            int errcode = ret.getInt("errcode");
            if (errcode == 0) {

                JSONObject data = ret.getJSONObject("data");
                boolean emptyResult = data.getBoolean("emptyResult");
                if (!emptyResult) {
                    JSONArray list = data.getJSONArray("results");
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject gift = list.getJSONObject(i);
                        GiftInfo info = new GiftInfo(gift);

                        // Linear scan by id keeps a row from appearing twice when pages overlap or
                        // when the same page is fetched again.
                        if (!checkObjectExists(info)) {
                            listData.add(info);
                        }
                    }
                }

                // Reached whether or not emptyResult was set, so paging state is always handed the
                // data object.
                handlePage(data);
            } else {
                String errmsg = ret.getString("errmsg");
                Toast.makeText(this, errmsg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private boolean checkObjectExists(GiftInfo object) {
        for (GiftInfo info : listData) {
            if (info.getId().equals(object.getId())) {
                return true;
            }
        }

        return false;
    }

    @Override
    public Object refreshing() {
        // Returns null because the reload arrives through getDataByPage's callback, which clears
        // the list itself since the page is 1.
        getDataByPage(1);
        return null;
    }

    @Override
    public void refreshed(Object obj) {
        // Acts only on a non-null reply string. It resets pageIndex to 0, clears the rows and
        // parses the string directly.
        if (obj != null) {
            listData.clear();

            pageIndex = 0;

            showInfomationList((String) obj);
        }
    }

    @Override
    public void more() {
        // Delegates to moreInfomationList with the last requested page.
        moreInfomationList(pageIndex);
    }

    @Override
    protected void setLayoutView() {
        setContentView(R.layout.gifts_list_activity);

        setListView(R.id.gifts_list_view);

        showEmptyView(1);
    }

    @Override
    protected View getView(int position, View convertView) {
        View view = convertView;

        if (view == null) {
            view = LayoutInflater.from(getApplicationContext()).inflate(
                    R.layout.gifts_list_item, null);
        }

        GiftInfo info = listData.get(position);

        if (_command.equals("rid")) { // 收到的礼物显示赠送者
            ((TextView) view.findViewById(R.id.tv_name)).setText(info
                    .getSendUserNickname());
            ((CircleImageView) view.findViewById(R.id.img_personPic))
                    .setUrl(listData.get(position).getSendPersonPic());
        } else {
            ((TextView) view.findViewById(R.id.tv_name)).setText(info
                    .getRecieveUserNickname());
            ((CircleImageView) view.findViewById(R.id.img_personPic))
                    .setUrl(listData.get(position).getRecievePersonPic());
        }

        ((TextView) view.findViewById(R.id.tv_title)).setText("送出"
                + info.getGiftName());
        ((TextView) view.findViewById(R.id.tv_time)).setText(info
                .getCreated());

        return view;
    }

    @Override
    protected void onItemClick(AdapterView<?> adapterView, View view,
            int position, long id) {
        Intent intent = new Intent(this, GiftDetailActivity.class);
        Bundle bundle = new Bundle();
        // Subtracts one from the clicked position before it indexes listData, so a click at
        // position 1 opens item 0.
        bundle.putSerializable("gift", listData.get(position - 1));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void __show() {
    }

    @Override
    public void onClick(View v) {
        // Tapping the tab that is already active does nothing. The other tab's branch swaps the
        // key and empty-list text, clears and notifies the list, then requests page 1.
        switch (v.getId()) {
        case R.id.app_back:
            onBackPressed();
            break;
        case R.id.tv_left:
            if (!_command.equals("rid")) {
                _command = "rid";
                mStrNullMessage = "您暂时还未收到任何礼物哦";

                listData.clear();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                // Tab colours are not changed here. They change when the reply is parsed and
                // showInfomationList calls updateTextView.
                getDataByPage(1);
            }
            break;
        case R.id.tv_right:
            if (!_command.equals("sid")) {
                _command = "sid";
                mStrNullMessage = "您暂时还未赠送任何礼物哦";

                listData.clear();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                getDataByPage(1);
            }
            break;
        default:
            break;
        }
    }

}
