/*
 * Loads the current user's invite records once, when the screen is created, and lists them.
 * getInviteList posts inviteId=UserInfo.user_id to mobile/account/invite/jilu and passes the
 * response text to showInfomationList. That method expects errcode, data.emptyResult, data.results
 * and data.pageInfo.lastPage. It turns each result into an InviteInfo and binds the whole list to
 * my_list_view through InviteListAdapter.
 */
package com.sun.tuituizu.invite;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sun.tuituizu.R;
import com.sun.tuituizu.adapter.InviteListAdapter;
import com.sun.tuituizu.model.InviteInfo;
import com.sun.tuituizu.model.UserInfo;
import com.valnevex.lib.baseworld.activity.BaseActivity;
import com.valnevex.lib.baseworld.utils.HttpUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteListActivity extends BaseActivity {

    private Button mAppBackButton = null;
    private ArrayList<InviteInfo> listData;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_list_activity);

        mAppBackButton = (Button) this.findViewById(R.id.app_back);
        mAppBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // listData must exist before getInviteList runs, because the response handler appends to
        // it.
        listData = new ArrayList<InviteInfo>();
        listView = (ListView) findViewById(R.id.my_list_view);

        getInviteList();
    }
    private void getInviteList(){
        RequestParams rp = new RequestParams();
        rp.put("inviteId",UserInfo.user_id);
        new HttpUtils().post(this,
                "mobile/account/invite/jilu",
                rp, new HttpUtils.HttpCompletionHandler() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(String result) {
                        // The raw response is logged under the tag "message" before parsing.
                        Log.i("message",result);
                        showInfomationList(result);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        error.printStackTrace();
                        Toast.makeText(InviteListActivity.this, R.string.app_loading_fail, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * A nonzero errcode leaves the screen unchanged with no toast. Otherwise emptyResult decides
     * between filling the list and the "no records" toast.
     */
    private void showInfomationList(String result){
        JSONObject ret = null;
        JSONObject data = null;
        try {
            ret = new JSONObject(result);
            int errcode = ret.getInt("errcode");
            if(errcode == 0){
                data = ret.getJSONObject("data");
                boolean emptyResult = data.getBoolean("emptyResult");
                if (emptyResult == false) {
                    JSONArray list = data.getJSONArray("results");

                    // Rows are appended in server order, and a new adapter is built over the full
                    // accumulated list.
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject invite = list.getJSONObject(i);
                        InviteInfo taskInfo = new InviteInfo(invite);
                        listData.add(taskInfo);
                    }
                    InviteListAdapter adapter = new InviteListAdapter(listData,this);
                    listView.setAdapter(adapter);

                    // pageInfo is read after the adapter is set. If it is missing, the
                    // JSONException is caught and the failure toast shows even though the rows are
                    // already visible.
                    JSONObject pageInfo = data.getJSONObject("pageInfo");
                    boolean lastPage = pageInfo.getBoolean("lastPage");
                    if (lastPage == false) {

                    }
                }else{
                    Toast.makeText(this, "暂无邀请记录!", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (JSONException e) {
            // Malformed JSON is printed and, like a NullPointerException, shows the failure
            // toast.
            e.printStackTrace();
            Toast.makeText(this, "加载失败", Toast.LENGTH_SHORT).show();
        }catch (NullPointerException e){
            Toast.makeText(this, "加载失败", Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void __show() {

    }
}
