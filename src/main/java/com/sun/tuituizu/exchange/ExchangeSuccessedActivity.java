/*
 * Screen shown after a ticket exchange. It reads a scenery object, a type string and a ticket id
 * from the launching intent. The OK button opens ShareByHtml5Activity for a result; when that
 * returns RESULT_OK under request code 100, saveShare posts the ticket id to the share-record
 * endpoint. On errcode 0 the returned points are added to the user's totals and the screen
 * finishes. share() builds a OnekeyShare dialog that also calls saveShare when a share completes.
 */
package com.sun.tuituizu.exchange;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.loopj.android.http.RequestParams;
import com.sun.tuituizu.R;
import com.sun.tuituizu.invite.ShareByHtml5Activity;
import com.sun.tuituizu.model.SceneryInfo;
import com.sun.tuituizu.model.UserInfo;
import com.valnevex.lib.baseworld.activity.BaseActivity;
import com.valnevex.lib.baseworld.utils.AsyncImageLoader;
import com.valnevex.lib.baseworld.utils.HttpUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeSuccessedActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Scenery from the "scenery" extra; share() reads its preview picture and name.
     */
    private SceneryInfo _sceneryInfo;
    /**
     * Ticket id from the intent, appended to the share-record path in saveShare.
     */
    private String mTicketId;

    private String mType = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.exchange_successed_activity);

        _sceneryInfo = (SceneryInfo) getIntent().getSerializableExtra("scenery");
        mType = getIntent().getStringExtra("type");
        mTicketId = getIntent().getStringExtra("ticketId");

        // The intent must carry a "type" string, since a missing one leaves mType null and this
        // call throws. Only "秒杀" swaps the header image; any other value keeps the layout's
        // default.
        if (mType.equals("秒杀")) {
            ((ImageView) findViewById(R.id.imgType)).setImageResource(R.drawable.piao_miaosha_successed);
        }

        findViewById(R.id.app_back).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    @Override
    public void __show() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_back:
                onBackPressed();
                break;
            case R.id.btn_ok:
                Intent i = new Intent(this, ShareByHtml5Activity.class);
                // Passes type 1 and request code 100, and onActivityResult matches that same code.
                i.putExtra("type", 1);
                startActivityForResult(i, 100);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks are needed: a cancelled share page or another request code earns no points.
        if (resultCode == RESULT_OK && requestCode == 100) {
            saveShare();
        }
    }

    private void share() {
        AsyncImageLoader loader = new AsyncImageLoader(getApplicationContext());
        loader.setCache2File(true);
        loader.setCachedDir(getCacheDir().getAbsolutePath());
        // File caching in the app cache directory is configured before the preview picture's local
        // path is requested.
        String imagePath = loader.getImagePath(_sceneryInfo.getPreviewPic());
        String url = "http://a.app.qq.com/o/simple.jsp?pkgname=com.sun.tuituizu#rd";
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        // The scenery name fills the %s in the share title.
        oks.setTitle(String.format("我在结伴旅游上免费兑换了一张%s景区的门票", _sceneryInfo.getName()));
        oks.setTitleUrl(url);
        oks.setText("结伴旅游，免费旅游、免费交友，一起来玩吧~");
        oks.setImagePath(imagePath);
        oks.setUrl(url);
        oks.setComment("结伴旅游，免费旅游、免费交友，一起来玩吧~");
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl(url);
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        // Forces every platform to share as a webpage link to the same URL.
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
            }
        });
        // Only a completed share records the share. Errors and cancels are ignored.
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onError(Platform arg0, int arg1, Throwable arg2) {
            }

            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                saveShare();
            }

            @Override
            public void onCancel(Platform arg0, int arg1) {
            }
        });
        // 启动分享GUI
        oks.show(this);
    }

    /**
     * Posts empty parameters. A missing errcode, errmsg or integer data field raises
     * JSONException, which shows the "JSON解析失败" toast instead.
     */
    private void saveShare() {
        RequestParams rp = new RequestParams();
        new HttpUtils().post(this, "mobile/account/duipiao/share/" + mTicketId, rp, new HttpUtils.HttpCompletionHandler() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject ret = new JSONObject(result);
                    int errcode = ret.getInt("errcode");
                    if (errcode == 0) {
                        int jifen = ret.getInt("data");
                        // Both counters grow by the same amount; a data value of 5 adds 5 to jifen
                        // and 5 to AllPoints.
                        UserInfo.jifen += jifen;
                        UserInfo.AllPoints += jifen;
                        ExchangeSuccessedActivity.this.finish();
                    }
                    // Reached on success as well, so the server's message is shown even after
                    // finish has been requested.
                    String errmsg = ret.getString("errmsg");
                    Toast.makeText(ExchangeSuccessedActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ExchangeSuccessedActivity.this, "JSON解析失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                throwable.printStackTrace();
                Toast.makeText(ExchangeSuccessedActivity.this, "服务器连接失败", Toast.LENGTH_SHORT).show();
            }
        });

    }
}
