/*
 * Shows a paged list of invitations loaded from the server, filtered by a row of category tabs,
 * and lets the user open details, praise, delete their own entries or report others. Requests go
 * out through getDataByPage with the current command, page, type and sex filter;
 * showInfomationList parses each reply into listData, which getView binds row by row. pageIndex,
 * _type and listData are shared state: tab changes and refreshes reset them, and late replies for
 * a stale type are dropped. Child activities report back through onActivityResult, which changes
 * listData in place instead of reloading.
 */
package com.sun.tuituizu.invitation;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sun.tuituizu.R;
import com.sun.tuituizu.activity.HomeSearchActivity;
import com.sun.tuituizu.activity.ImageViewActivity;
import com.sun.tuituizu.adapter.Image9ListAdapter;
import com.sun.tuituizu.jieban.JiebanXiehouDetailActivity;
import com.sun.tuituizu.jieban.XiehouDetailProxy;
import com.sun.tuituizu.model.InvitationInfo;
import com.sun.tuituizu.model.ReportUtils;
import com.sun.tuituizu.model.UserInfo;
import com.sun.tuituizu.model.XiehouInfo;
import com.sun.tuituizu.tuituizuren.MyInfoActivity;
import com.sun.tuituizu.zurenquan.JiebanMessageProxy;
import com.valnevex.lib.baseworld.activity.AdapterActivity;
import com.valnevex.lib.baseworld.main.MainTabHelper;
import com.valnevex.lib.baseworld.utils.HttpUtils;
import com.valnevex.lib.baseworld.widget.CircleImageView;
import com.valnevex.lib.baseworld.widget.FBCustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀约列表
 *
 */
public class InvitationListActivity extends
        AdapterActivity<InvitationInfo>
        implements View.OnClickListener, TabItem.OnTabClickListener {

    /**
     * 0 means nothing has been requested yet. refreshed sets it back to 0, and a reply marked
     * firstPage sets it to 1, so the next more() continues from page 2.
     */
    private int pageIndex = 0;
    /**
     * Endpoint path used by getDataByPage, taken from commands. When it equals the second entry,
     * the request also carries the user id.
     */
    private String _command;
    /**
     * Category filter. Any negative value, such as the initial -1, sends no type parameter. Each
     * reply is checked against it so that a reply for an earlier tab is dropped.
     */
    private int _type = -1;
    /**
     * Sent as the adminsex parameter only when not null.
     */
    private String _addsex;
    /**
     * Row position read from a clicked view's tag. It is shared between the click handlers and
     * delete(), which reads it when the confirm button is pressed.
     */
    private int _index;

    /**
     * Created on the first btn_modify click that passes UserInfo.check, then reused.
     */
    private InvitationTypeAlertDialog _dialog;

    /**
     * Tabs in display order. onClick(TabItem) leaves only the tapped one selected.
     */
    private List<TabItem> tabs = new ArrayList<TabItem>();

    private String[] commands = new String[]{
            "mobile/Invite/getInvitelist", "mobile/partner/getAttentionpartnerlist"
    };

    private String[] actions = new String[]{"女生邀约", "男生邀约", "关注人的邀约", "我要发布"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mStrNullMessage = "暂时没有邀约信息";

        // Must be set before the first request below, because getDataByPage calls equals on it.
        _command = commands[0];

        // Loads page 1 right away, while _type is still -1. The first tab is marked selected below
        // to match this unfiltered request.
        moreInfomationList(pageIndex);
        findViewById(R.id.btn_modify).setOnClickListener(this);
        findViewById(R.id.tv_xiehou).setOnClickListener(this);
        findViewById(R.id.tv_jieban).setOnClickListener(this);
        findViewById(R.id.tv_invite).setOnClickListener(this);
        findViewById(R.id.tv_nearby).setOnClickListener(this);
        findViewById(R.id.layout_search).setOnClickListener(this);
        // The "全部" tab is built with -1, the same value as the initial unfiltered _type.
        tabs.add(new TabItem(this, "全部", 0, 0, -1));
        tabs.add(new TabItem(this, "漂流", 0, 0, 2));
        tabs.add(new TabItem(this, "郊游", 0, 0, 9));
        tabs.add(new TabItem(this, "电影", 0, 0, 3));
        tabs.add(new TabItem(this, "唱歌", 0, 0, 4));
        tabs.add(new TabItem(this, "运动", 0, 0, 5));
        tabs.add(new TabItem(this, "吃饭", 0, 0, 6));
        tabs.add(new TabItem(this, "品茶", 0, 0, 7));
        tabs.add(new TabItem(this, "棋牌", 0, 0, 8));
        tabs.add(new TabItem(this, "其他", 0, 0, 0));
        tabs.get(0).setSelected(true);

        LinearLayout layout_tabs = (LinearLayout) findViewById(R.id.layout_tabs);
        // Each tab adds its view to the strip and reports its clicks to onClick(TabItem).
        for (TabItem tab : tabs) {
            layout_tabs.addView(tab.getView());
            tab.setOnTabClickListener(this);
        }
    }

    /**
     * Posts one request for 10 rows of the given page. The filter in effect is copied into type
     * before sending, so onSuccess can tell whether the user switched tabs in the meantime.
     */
    private void getDataByPage(final int _pageIndex) {
        final int type = _type;
        RequestParams rp = new RequestParams();
        if (_command.equals(commands[1])) {
            rp.put("id", UserInfo.user_id);
        }
        rp.put("page", String.valueOf(_pageIndex));
        rp.put("rows", "10");

        if (_type >= 0) {
            rp.put("type", String.valueOf(_type));
        }

        if (_addsex != null) {
            rp.put("adminsex", _addsex);
        }

        new HttpUtils().post(this, _command, rp, new HttpUtils.HttpCompletionHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String result) {
                // Example: a request for type 2 is in flight when the user taps a type 3 tab.
                // _type is now 3, so the old reply is ignored rather than mixed into the new list.
                if (type != _type) return;
                showInfomationList(result);
            }

            @Override
            public void onFailure(Throwable throwable) {
                throwable.printStackTrace();
                // Steps back only if no newer page was requested since. For example, if page 3
                // fails while pageIndex is still 3, it becomes 2, so the next more() asks for page
                // 3 again.
                if (pageIndex == _pageIndex) {
                    pageIndex = _pageIndex - 1;
                }
                Toast.makeText(InvitationListActivity.this, R.string.app_loading_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Requests the page after the one given and records it as the current page. For example,
     * passing 0 fetches page 1 and passing 3 fetches page 4. pageIndex therefore holds the last
     * page requested, counting from 1, and is stepped back if that request fails.
     */
    private void moreInfomationList(int _pageIndex) {
        getDataByPage(_pageIndex + 1);
        pageIndex = _pageIndex + 1;
    }

    /**
     * Parses a page reply and merges it into listData. Nothing changes unless errcode is 0. A
     * JSONException stops parsing and leaves any rows added before it in place.
     */
    private void showInfomationList(String result) {
        JSONObject ret;
        try {
            ret = new JSONObject(result);
            int errcode = ret.getInt("errcode");
            if (errcode == 0) {
                JiebanMessageProxy.getInstance().update(0);

                JSONObject data = ret.getJSONObject("data");
                boolean isEmpty = data.getBoolean("emptyResult");
                if (!isEmpty) {
                    JSONObject pageInfo = data.getJSONObject("pageInfo");
                    boolean firstPage = pageInfo.getBoolean("firstPage");
                    // A reply marked firstPage replaces the whole list and resets paging to 1.
                    if (firstPage) {
                        listData.clear();
                        pageIndex = 1;
                    }

                    int idx = 0;
                    JSONArray list = data.getJSONArray("results");
                    // A row whose id is already in listData is skipped, so overlapping pages do
                    // not create duplicates. The check scans the whole list for each incoming row.
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject obj = list.getJSONObject(i);
                        String id = obj.getString("id");
                        boolean isExists = false;
                        for (InvitationInfo info : listData) {
                            if (info.getId().equals(id)) {
                                isExists = true;
                                break;
                            }
                        }
                        if (!isExists) {
                            InvitationInfo invitationInfo = new InvitationInfo(obj);
                            // First-page rows are inserted from the front in server order using
                            // idx; rows from later pages are appended.
                            if (firstPage) {
                                listData.add(idx, invitationInfo);
                                idx++;
                            } else {
                                listData.add(invitationInfo);
                            }
                        }
                    }
                }

                // Runs whether or not the result was empty.
                handlePage(data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests page 1 directly and leaves pageIndex alone. The reply is handled by
     * showInfomationList in the request callback, and null is returned here.
     */
    @Override
    public Object refreshing() {
        getDataByPage(1);
        return null;
    }

    /**
     * Acts only on a non-null reply string, clearing the list and paging before parsing it.
     */
    @Override
    public void refreshed(Object obj) {
        if (obj != null) {
            listData.clear();
            pageIndex = 0;
            showInfomationList((String) obj);
        }
    }

    /**
     * Asks for the page after the last one requested.
     */
    @Override
    public void more() {
        moreInfomationList(pageIndex);
    }

    @Override
    protected void setLayoutView() {
        setContentView(R.layout.invitation_list_activity);
        setListView(R.id.invitation_list_view);
        showEmptyView(1);
    }

    /**
     * Listeners are attached only when a row view is inflated. Recycled views keep those
     * listeners, so every bind stores the current position as a tag on each clickable part, and
     * the handlers read the row from that tag.
     */
    @Override
    protected View getView(int position, View convertView) {
        View view = convertView;
        InvitationInfo info;
        if (view == null) {
            view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.invitation_list_item, null);
            ((RelativeLayout) view.findViewById(R.id.layout_userinfo)).setOnClickListener(this);

            view.findViewById(R.id.layout_praise).setOnClickListener(this);
            view.findViewById(R.id.layout_comment).setOnClickListener(this);
            view.findViewById(R.id.layout_btn_report).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Proceeds only when UserInfo.check passes. The author of the row gets
                            // a delete confirmation; anyone else gets the report flow for the
                            // author's account.
                            if (UserInfo.check(InvitationListActivity.this)) {
                                // 举报
                                _index = Integer.parseInt(v.getTag().toString());
                                InvitationInfo info = listData.get(_index);
                                if (info != null) {
                                    if (info.getAccount().getId().equals(UserInfo.user_id)) {
                                        // 删除
                                        FBCustomDialog.Builder dialog = new FBCustomDialog.Builder(InvitationListActivity.this);
                                        dialog.setTitle("提示");
                                        dialog.setMessage("确定要删除该信息？");
                                        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // delete() reads _index, which was set above when
                                                // this button was tapped.
                                                delete();
                                                dialog.dismiss();
                                            }

                                        });
                                        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        dialog.create().show();
                                    } else {
                                        ReportUtils report = new ReportUtils();
                                        report.report(InvitationListActivity.this, InvitationListActivity.this, info.getAccount().getId());
                                    }
                                }
                            }
                        }
                    });

            ((GridView) view.findViewById(R.id.imageList)).setOnItemClickListener(
                    new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            // The GridView's tag holds the row position. The viewer opens over
                            // that row's full picture list, starting at the tapped picture.
                            int index = Integer.parseInt(parent.getTag().toString());

                            ImageViewActivity dialog = new ImageViewActivity(
                                    InvitationListActivity.this, InvitationListActivity.this, listData.get(index).getPicList(), position);
                            dialog.show();
                        }
                    });
        }
        info = listData.get(position);
        ((TextView) view.findViewById(R.id.tv_name)).setText(info.getAccount().getNickname());
        if (info.getPraise() == 0) {
            ((TextView) view.findViewById(R.id.tv_praise)).setText("");
        } else {
            ((TextView) view.findViewById(R.id.tv_praise)).setText(String.valueOf(info.getPraise()));
        }
        // A praise count of zero shows a blank count and the plain icon; any other count shows the
        // number and the praised icon.
        if (info.getPraise() == 0) {
            ((TextView) view.findViewById(R.id.tv_praise)).setText("");
            ((ImageView) view.findViewById(R.id.img_praise)).setImageResource(R.drawable.praise);
        } else {
            ((TextView) view.findViewById(R.id.tv_praise)).setText(String.valueOf(info.getPraise()));
            ((ImageView) view.findViewById(R.id.img_praise)).setImageResource(R.drawable.praised);
        }
        ((TextView) view.findViewById(R.id.tv_addtime)).setText(info.getCreated());
        // A reply count of zero is also shown as blank rather than 0.
        if (info.getReplyCount() == 0) {
            ((TextView) view.findViewById(R.id.tv_comments)).setText("");
        } else {
            ((TextView) view.findViewById(R.id.tv_comments)).setText(String.valueOf(info.getReplyCount()));
        }
        ((RelativeLayout) view.findViewById(R.id.layout_userinfo)).setTag(position);

        view.findViewById(R.id.layout_praise).setTag(position);
        view.findViewById(R.id.layout_btn_report).setTag(position);
        ((LinearLayout) view.findViewById(R.id.layout_detail)).setTag(position);
        // This listener is set on every bind, not only when the view is inflated.
        view.findViewById(R.id.layout_detail).setOnClickListener(this);
        view.findViewById(R.id.layout_comment).setTag(position);
        ((TextView) view.findViewById(R.id.tv_content)).setText(info.getContent());

        ((TextView) view.findViewById(R.id.tv_address)).setText(info.getPlace());
        ((TextView) view.findViewById(R.id.tv_time)).setText(info.getTime());
        ((TextView) view.findViewById(R.id.tv_sex)).setText(info.getSexString());
        ((TextView) view.findViewById(R.id.tv_amount)).setText(String.valueOf(info.getTripnumber()));
        ((TextView) view.findViewById(R.id.tv_fee)).setText(info.getFeeString());
        ((TextView) view.findViewById(R.id.tv_chuxing)).setText(info.getTriptypeString());
        ((CircleImageView) view.findViewById(R.id.img_head))
                .setUrl(info.getAccount().getPersonPic());

        // Only "女" selects the female icon; null or any other value shows the male icon.
        if (info.getAccount().getSex() != null && info.getAccount().getSex().equals("女")) {
            ((ImageView) view.findViewById(R.id.iv_sex)).setImageResource(R.drawable.icon_female);
        } else {
            ((ImageView) view.findViewById(R.id.iv_sex)).setImageResource(R.drawable.icon_male);
        }

        /* 举报 */
        TextView tv_report = (TextView) view.findViewById(R.id.tv_report);
        // On the user's own posts the report button becomes a delete button and its icon is
        // hidden. The click handler above makes the same owner check.
        if (info.getAccount().getId().equals(UserInfo.user_id)) {
            view.findViewById(R.id.img_report).setVisibility(View.GONE);
            tv_report.setText("删除");
            tv_report.setTextColor(Color.rgb(255, 122, 53));
        } else {
            view.findViewById(R.id.img_report).setVisibility(View.VISIBLE);
            tv_report.setText("举报");
            tv_report.setTextColor(Color.rgb(255, 122, 53));
        }

        GridView gv = (GridView) view.findViewById(R.id.imageList);
        gv.setTag(position);

        ArrayList<String> list = new ArrayList<String>();
        // At most the first three pictures are shown. For example, five pictures give three cells,
        // one picture gives one cell, and none gives an empty grid.
        for (int i = 0; i < 3; i++) {
            if (i < info.getPicList().size()) {
                list.add(info.getPicList().get(i));
            }
        }

        // The returned value is passed to the adapter as the cell height.
        int cellheight = setGridViewHeightBasedOnChildren(gv, list.size());

        Image9ListAdapter adapter = new Image9ListAdapter(list, this, cellheight);
        gv.setAdapter(adapter);

        return view;
    }


    @Override
    protected void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Subtracts one to turn the list-view position into a listData index. For example,
        // position 3 opens listData item 2.
        showDetail(position - 1);
    }


    @Override
    public void __show() {

    }

    @Override
    public void onClick(View v) {
        // Handles both the header controls and the row parts. Row handlers take the position from
        // the clicked view's tag.
        switch (v.getId()) {
            case R.id.layout_search:
                startActivity(new Intent(this, HomeSearchActivity.class));
                break;
            case R.id.app_back:
                onBackPressed();
                break;
            case R.id.tv_jieban:
                MainTabHelper.getInstance().changeVIew(12);
                break;
            case R.id.layout_praise:
                if (UserInfo.check(this)) {
                    // 点赞
                    _index = Integer.parseInt(v.getTag().toString());
                    String id = listData.get(_index).getId();
                    // The count is raised only after the server confirms the praise, in praise().
                    this.praise(id);
                }
                break;
            case R.id.layout_comment:
            case R.id.layout_detail:
                // A comment tap and a detail tap both open the detail screen for that row.
                _index = Integer.parseInt(v.getTag().toString());
                this.showDetail(_index);
                break;
            case R.id.tv_xiehou:
                MainTabHelper.getInstance().changeVIew(0);
                break;
            // This tab switches only after UserInfo.check passes. tv_xiehou and tv_jieban switch
            // without the check.
            case R.id.tv_nearby:
                if (UserInfo.check(this)) {
                    MainTabHelper.getInstance().changeVIew(11);
                }
                break;
            case R.id.layout_userinfo:
                InvitationInfo info = listData.get(Integer.parseInt(v.getTag().toString()));
                if (info != null) {
                    // Tapping your own avatar opens MyInfoActivity. Tapping another user's avatar
                    // first loads that account's XiehouInfo and opens the detail screen from the
                    // success callback.
                    if (info.getAccount().getId().equals(UserInfo.user_id)) {
                        Intent intent = new Intent(this, MyInfoActivity.class);
                        intent.putExtra("user_id", info.getAccount().getId());
                        // Request code 2 has no branch in onActivityResult, so its result is
                        // ignored.
                        startActivityForResult(intent, 2);
                    } else {
                        XiehouDetailProxy proxy = new XiehouDetailProxy(this);
                        proxy.getXiehouDetail(info.getAccount().getId(), new XiehouDetailProxy.OnGetXiehouDetailProxyListener() {
                            @Override
                            public void onGetDetailSuccessed(XiehouInfo info) {
                                Intent intent = new Intent(InvitationListActivity.this, JiebanXiehouDetailActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("info", info);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        });
                    }
                }

                break;
            case R.id.btn_modify:
                if (UserInfo.check(this)) {
                    if (_dialog == null) {
                        _dialog = new InvitationTypeAlertDialog(this, this, R.style.transparent_dialog);
                    }
                    // Shown only if not already visible, so repeated taps do not stack dialogs.
                    if (!_dialog.isShowing()) {
                        _dialog.show();
                    }
                }
                break;
        }
    }

    /**
     * Clears the list at once and reloads from page 1 with the new type. Replies still pending for
     * the old type are dropped in getDataByPage.
     */
    @Override
    public void onClick(TabItem tab) {
        for (TabItem v : tabs) {
            if (tab == v) {
                v.setSelected(true);
            } else {
                v.setSelected(false);
            }
        }

        _type = tab.getType();
        listData.clear();
        adapter.notifyDataSetChanged();

        // Passing 0 requests page 1 and sets pageIndex to 1.
        moreInfomationList(0);

        showEmptyView(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled, and each branch reads its extras from data.
        if (resultCode == RESULT_OK) {
            // A published invitation goes to the top of the list without a reload. The adapter is
            // created here if none exists yet.
            if (requestCode == 41) {// 发布
                InvitationInfo info = (InvitationInfo) data.getSerializableExtra("info");

                if (info != null) {
                    listData.add(0, info);

                    if (adapter == null) {
                        adapter = new AdapterActivity.Adapter(this);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if (requestCode == 42) { // 详情返回
                // The detail screen returns the id plus either type "delete" or the latest reply
                // and praise counts. Missing counts default to 0.
                String id = data.getStringExtra("id");
                String type = data.getStringExtra("type");
                int reply = data.getIntExtra("reply", 0);
                int praise = data.getIntExtra("praise", 0);

                if (adapter != null) {
                    for (int i = 0; i < listData.size(); i++) {
                        InvitationInfo info = listData.get(i);
                        // Only the first row with a matching id is changed.
                        if (info.getId().equals(id)) {

                            if (type != null && type.equals("delete")) {
                                listData.remove(info);
                            } else {
                                info.setReplyCount(reply);
                                info.setPraise(praise);
                            }

                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            } else if (requestCode == 43) {
                // Code 43 opens the add screen with type 5 and the chosen sport. Its result comes
                // back as code 41 and is handled above.
                Intent intent = new Intent(this, InvitationAddActivity.class);
                intent.putExtra("type", 5);
                intent.putExtra("sport", data.getStringExtra("sport"));
                startActivityForResult(intent, 41);
            }
        }
    }


    /**
     * Opens the detail screen for listData[idx] with request code 42. onActivityResult uses that
     * result to update or remove the row.
     */
    private void showDetail(int idx) {
        if (listData.get(idx) != null) {
            Intent intent = new Intent(this, InvitationDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("info", listData.get(idx));
            intent.putExtras(bundle);
            startActivityForResult(intent, 42);
        }
    }

    /**
     * Deletes the row at _index, the position stored when the delete button was tapped. That row
     * is captured when the request starts, and the same row is removed on success.
     */
    private void delete() {
        final InvitationInfo target = listData.get(_index);
        String id = target.getId();

        RequestParams rp = new RequestParams();
        rp.put("nid", id);
        rp.put("aid", UserInfo.user_id);

        new HttpUtils().post(this, "mobile/Invite/delete", rp, new HttpUtils.HttpCompletionHandler() {

            @Override
            public void onSuccess(String result) {
                JSONObject ret;
                try {
                    ret = new JSONObject(result);
                    int errcode = ret.getInt("errcode");
                    if (errcode == 0) {
                        // Removes by object rather than by index. If rows were inserted above it
                        // during the request, its position has changed, but the object is still
                        // found.
                        listData.remove(target);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    // The server's errmsg is shown whether or not the delete succeeded.
                    String errmsg = ret.getString("errmsg");
                    Toast.makeText(InvitationListActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                throwable.printStackTrace();
                Toast.makeText(InvitationListActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onStart() {

            }
        });
    }

    /**
     * Sends a praise for the invitation id. On errcode 0, it finds the row by the id the server
     * echoes back and raises that row's count by one locally instead of reloading. A failure is
     * only printed.
     */
    private void praise(String id) {
        RequestParams rp = new RequestParams();
        rp.put("nid", id);
        rp.put("aid", UserInfo.user_id);

        new HttpUtils().post(this, "mobile/Invite/priseadd", rp, new HttpUtils.HttpCompletionHandler() {

            @Override
            public void onSuccess(String result) {
                JSONObject ret;
                try {
                    ret = new JSONObject(result);
                    int errcode = ret.getInt("errcode");
                    String errmsg = ret.getString("errmsg");
                    if (errcode == 0) {
                        JSONObject data = ret.getJSONObject("data");
                        JSONObject invite = data.getJSONObject("invite");
                        String id = invite.getString("id");
                        for (int i = 0; i < listData.size(); i++) {
                            InvitationInfo info = listData.get(i);
                            if (info.getId().equals(id)) {
                                info.setPraise(info.getPraise() + 1);
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }

                        // On success the server message is replaced with a fixed text; on an error
                        // the server's errmsg is shown.
                        errmsg = "我感兴趣";
                    }
                    Toast.makeText(InvitationListActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable arg0) {
                arg0.printStackTrace();
            }

            @Override
            public void onStart() {

            }
        });
    }

}
