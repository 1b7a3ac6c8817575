/*
 * Shows the discovery tab: a set of tappable panels that each open another activity, plus a
 * thumbnail of the newest moments image fetched from the server. onResume calls setLayout, which
 * inflates the layout, wires every panel to onClick and then starts getLastestProfile. As a
 * result, the view tree and the image are rebuilt each time the screen comes back to the front.
 * The network callback finds the image view by id in that freshly inflated layout, and it ends by
 * calling hideProgressBar from the base class.
 */
package com.sun.tuituizu.tab;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.loopj.android.http.RequestParams;
import com.sun.tuituizu.R;
import com.sun.tuituizu.activity.BookOnLineActivity;
import com.sun.tuituizu.advertisement.AdvertisementList;
import com.sun.tuituizu.jieban.JiebanFindTuituizuRenActivity;
import com.sun.tuituizu.jieban.JiebanListActivity;
import com.sun.tuituizu.jieban.JiebanNearbyListActivity;
import com.sun.tuituizu.jieban.JiebanXiehouActivity;
import com.sun.tuituizu.model.UserInfo;
import com.sun.tuituizu.zurenquan.ZurenquanListActivity;
import com.valnevex.lib.baseworld.activity.PreferenceActivity;
import com.valnevex.lib.baseworld.utils.HttpUtils;
import com.valnevex.widget.image.SmartImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类描述的是：发现
 */
public class FindTabActivity extends PreferenceActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Layout setup lives here rather than in onCreate, so returning to this tab re-inflates
        // the views and requests the latest image again.
        setLayout();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void setLayout() {
        setContentView(R.layout.find_tab_activity);
        RelativeLayout zurenquan = (RelativeLayout) findViewById(R.id.layout_zurenquan);
        zurenquan.setOnClickListener(this);
        RelativeLayout news = (RelativeLayout) findViewById(R.id.layout_news);
        news.setOnClickListener(this);
        RelativeLayout list = (RelativeLayout) findViewById(R.id.layout_list);
        list.setOnClickListener(this);
        RelativeLayout nearby = (RelativeLayout) findViewById(R.id.layout_nearby);
        nearby.setOnClickListener(this);
        RelativeLayout bookonline = (RelativeLayout) findViewById(R.id.layout_bookonline);
        bookonline.setOnClickListener(this);
        RelativeLayout recommend = (RelativeLayout) findViewById(R.id.layout_find);
        recommend.setOnClickListener(this);
        RelativeLayout xiehou = (RelativeLayout) findViewById(R.id.layout_xiehou);
        xiehou.setOnClickListener(this);

        //获取最新朋友圈
        getLastestProfile();
    }

    @Override
    public void setListDatas() {

    }

    @Override
    public void __show() {

    }

    @Override
    public void onClick(View v) {
        // The nearby and xiehou panels open only when UserInfo.check passes; the other panels open
        // unconditionally.
        switch (v.getId()) {

            case R.id.layout_zurenquan:
                startActivity(new Intent(this, ZurenquanListActivity.class));
                break;
            case R.id.layout_news:
                startActivity(new Intent(this, AdvertisementList.class));
                break;
            case R.id.layout_bookonline:
                Intent intent = new Intent(this, BookOnLineActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case R.id.layout_list:
                startActivity(new Intent(this, JiebanListActivity.class));
                break;
            case R.id.layout_nearby:
                // When UserInfo.check returns false, nothing is started here.
                if (UserInfo.check(this)) {
                    startActivity(new Intent(this, JiebanNearbyListActivity.class));
                }
                break;
            case R.id.layout_xiehou:
                if (UserInfo.check(this)) {
                    startActivity(new Intent(this, JiebanXiehouActivity.class));
                }
                break;
            case R.id.layout_find:
                startActivity(new Intent(this, JiebanFindTuituizuRenActivity.class));
                break;
        }
    }

    /**
     * Posts an empty parameter set to moments/last/img and updates img_lastest_profile from the
     * data string in the reply.
     */
    private void getLastestProfile() {
        RequestParams rp = new RequestParams();
        HttpUtils http = new HttpUtils();
        http.post(this, "moments/last/img", rp, new HttpUtils.HttpCompletionHandler() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject ret = new JSONObject(result);
                    int errcode = ret.getInt("errcode");
                    // A nonzero errcode leaves the image view untouched.
                    if (errcode == 0) {
                        String profile = ret.getString("data");
                        // An empty data string means there is no image, so the view is hidden
                        // instead of loaded; for example, {"errcode":0,"data":""} hides it.
                        if (!profile.equals("")) {
                            SmartImageView imgProfile = (SmartImageView) findViewById(R.id.img_lastest_profile);
                            imgProfile.setImageUrl(profile);
                        } else {
                            SmartImageView imgProfile = (SmartImageView) findViewById(R.id.img_lastest_profile);
                            imgProfile.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This is reached after a parse failure too, so the progress indicator is cleared
                // whatever the reply contained.
                hideProgressBar();

            }

            @Override
            public void onFailure(Throwable arg0) {
                arg0.printStackTrace();
                hideProgressBar();
            }
        });
    }



}
