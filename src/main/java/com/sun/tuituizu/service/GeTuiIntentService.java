/*
 * Handles callbacks from the GeTui push SDK: pass-through messages, client id delivery, online
 * state, command results, and notification arrival and clicks. The static counter
 * AppApplication.msgCount drives the launcher badge. Each arrived notification raises the counter,
 * and each pass-through message lowers it. Pass-through payloads are JSON with an integer "type"
 * and a string "id". The type picks a detail screen, which is opened either directly with the id
 * or after an asynchronous detail fetch through a proxy. A received client id is stored globally
 * and posted to the server when UserInfo.user_id is set.
 */
package com.sun.tuituizu.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.loopj.android.http.RequestParams;
import com.sun.tuituizu.AppApplication;
import com.sun.tuituizu.invitation.InvitationDetailActivity;
import com.sun.tuituizu.jieban.JiebanDetailActivity;
import com.sun.tuituizu.jieban.JiebanDetailProxy;
import com.sun.tuituizu.jieban.PersonInfo;
import com.sun.tuituizu.jieban.XiehouDetailProxy;
import com.sun.tuituizu.model.UserInfo;
import com.sun.tuituizu.model.XiehouInfo;
import com.sun.tuituizu.model.ZurenquanInfo;
import com.sun.tuituizu.myRecommend.RecommenDetialActivity;
import com.sun.tuituizu.myworld.MyWordDetailActivity;
import com.valnevex.lib.baseworld.utils.HttpUtils;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONException;
import org.json.JSONObject;

public class GeTuiIntentService extends GTIntentService {

    public GeTuiIntentService(){
        Log.e("getui", "msg");
    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        // The service pid is only logged and is not stored anywhere.
        Log.e("pid", "msg" + pid);

    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage gtTransmitMessage) {
        Log.e("透传消息", new String(gtTransmitMessage.getPayload()));

        // The payload bytes are decoded with the platform default charset, the same way as in the
        // log line above.
        String result = new String(gtTransmitMessage.getPayload());

        // The badge shows the count after the decrement
        int count = --AppApplication.msgCount;
        // The clamp applies to both the badge and AppApplication.msgCount, which never stays below 0.
        if (count < 0) {
            count = 0;
            AppApplication.msgCount = 0;
        }

        // The badge is updated before the payload is parsed, so even a payload that cannot be
        // parsed still lowers the count.
        ShortcutBadger.applyCount(getApplicationContext(), count);

        if (result != null) {
            try {
                // Malformed JSON or a missing "type" or "id" key throws a JSONException, which is
                // caught below and only printed, so no screen opens.
                JSONObject json = new JSONObject(result);

                int type = json.getInt("type");
                String gid = json.getString("id");

                // Types come in pairs that open the same screen: 0 and 4, 1 and 5, 2 and 6, 3 and
                // 7. Type 8 opens the person screen, and any other type is ignored. For example,
                // {"type":5,"id":"12"} starts InvitationDetailActivity with the extra gid set to
                // "12".
                switch (type) {
                    case 0:
                    case 4:
                        // The detail is fetched asynchronously. The activity starts only from the
                        // success callback, so a failed fetch opens nothing.
                        JiebanDetailProxy proxy = new JiebanDetailProxy(this);

                        proxy.getJiebanDetail(gid, new JiebanDetailProxy.OnGetJiebanDetailProxyListener() {

                            @Override
                            public void onGetDetailSuccessed(ZurenquanInfo info) {
                                Intent intent = new Intent(getApplicationContext(), JiebanDetailActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("info", info);
                                intent.putExtras(bundle);
                                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started
                                // from the application context rather than from an activity.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getApplication().startActivity(intent);
                            }
                        });
                        break;
                    case 1:
                    case 5:
                        // These cases pass only the id under the key "gid", leaving the target
                        // activity to load its own data.
                        Intent bIntent = new Intent(getApplicationContext(), InvitationDetailActivity.class);
                        bIntent.putExtra("gid", gid);
                        bIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getApplication().startActivity(bIntent);
                        break;
                    case 2:
                    case 6:
                        Intent cIntent = new Intent(getApplicationContext(), MyWordDetailActivity.class);
                        cIntent.putExtra("gid", gid);
                        cIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getApplication().startActivity(cIntent);
                        break;
                    case 3:
                    case 7:
                        Intent dIntent = new Intent(getApplicationContext(), RecommenDetialActivity.class);
                        dIntent.putExtra("gid", gid);
                        dIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getApplication().startActivity(dIntent);
                        break;
                    case 8: {
                        // This follows the same fetch-then-open pattern as types 0 and 4, but it
                        // carries a XiehouInfo to the PersonInfo screen.
                        XiehouDetailProxy xProxy = new XiehouDetailProxy(this);

                        xProxy.getXiehouDetail(gid, new XiehouDetailProxy.OnGetXiehouDetailProxyListener() {

                            @Override
                            public void onGetDetailSuccessed(XiehouInfo info) {
                                Intent intent = new Intent(getApplicationContext(), PersonInfo.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("info", info);
                                intent.putExtras(bundle);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getApplication().startActivity(intent);
                            }
                        });

                        break;
                    }

                    default:
                        break;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Log.e("GTIntentService", "onReceiveClientId -> " + "clientid = " + clientid);
        // The client id is stored before the user check, so it is kept even when nothing is
        // posted.
        AppApplication.cid = clientid;

        if (UserInfo.user_id != null) {
            RequestParams rp = new RequestParams();
            rp.put("aid", UserInfo.user_id);
            rp.put("cid", clientid);
            HttpUtils httpUtils = new HttpUtils();
            // The server receives the user id as "aid" and the client id as "cid". A success only
            // logs the response, and a failure is silently ignored with no retry.
            httpUtils.post(context, "mobile/account/sendcid", rp, new HttpUtils.HttpCompletionHandler() {

                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(String result) {
                    Log.e("results", result);
                }

                @Override
                public void onFailure(Throwable arg0) {
                }
            });
        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        Log.e("ddd", "msg" + online);

    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {
        Log.e("ddd", "msg" + gtCmdMessage.toString());
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage gtNotificationMessage) {

        // This increment is the counterpart of the clamped decrement in onReceiveMessageData.
        // Together they keep the badge equal to arrived notifications minus received pass-through
        // messages.
        AppApplication.msgCount++;
        ShortcutBadger.applyCount(getApplicationContext(), AppApplication.msgCount);
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage gtNotificationMessage) {
        // Only the title is logged. Navigation on a tap is driven by pass-through payloads in
        // onReceiveMessageData, not by this callback.
        Log.e("click", gtNotificationMessage.getTitle());

    }
}
