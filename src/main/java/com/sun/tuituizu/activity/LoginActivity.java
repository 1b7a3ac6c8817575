/*
 * Drives the login screen, where a phone number plus an SMS code either logs the user in or, after
 * a third-party sign-in that needs it, binds a phone number to that account. Clicks and focus
 * changes start the steps in order: valid mobile, then a picture verification code, then the SMS
 * code request, then login or bindPhone. Network replies come back through HttpUtils handlers or
 * the ILoginCallback methods onSuccess and onFailure. The fields mLogining and mGetCode block
 * duplicate requests, and mNextStamp with mHandler runs the resend countdown. The field mType
 * chooses between plain login and phone binding, and updateUI redraws the screen to match it.
 */
package com.sun.tuituizu.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.sun.tuituizu.R;
import com.sun.tuituizu.interfaces.ILoginCallback;
import com.sun.tuituizu.model.NumberUtils;
import com.sun.tuituizu.model.UserInfo;
import com.sun.tuituizu.model.zh_MobileMacherUtils;
import com.sun.tuituizu.register.RegisterNameActivity;
import com.valnevex.lib.baseworld.activity.BaseActivity;
import com.valnevex.lib.baseworld.utils.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener,
        ILoginCallback, View.OnFocusChangeListener {

    /**
     * Third-party user id, copied from the platform's local store in onFailure when binding is
     * required and sent as "sanfangid" by bindPhone.
     */
    private String mOpenId;
    /**
     * Platform name sent as "sanfangtype" by bindPhone; it is set together with mOpenId and only
     * when UserInfo.platform is non-null.
     */
    private String mPlatform;
    /**
     * True while a login or bind request is in flight, so login() sends nothing more. Every
     * response path of bindPhone and both ILoginCallback methods set it back to false.
     */
    private Boolean mLogining;
    /**
     * True while the SMS code request is pending, so getCode cannot send it twice; it is cleared
     * after either outcome.
     */
    private Boolean mGetCode;
    private EditText mEdtPasswd;
    private TextView mTvSendPasswd;
    /**
     * Epoch second at which the resend countdown ends, or 0 when no countdown runs; getCode
     * refuses to send while it is above zero.
     */
    private int mNextStamp;
    /**
     * Set only when bindPhone finishes with a successful login check; onKeyDown reads it to decide
     * whether to log out the third-party session.
     */
    private Boolean mIsLoginSuccess;
    /**
     * Runs on the main looper, so the countdown text can be changed directly; message 1001 is the
     * only one handled.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Redraws the remaining seconds and posts itself again one second later. Example:
                // mNextStamp 1060 at second 1000 shows "60s", and at second 1060 the text and
                // mNextStamp are reset, which ends the loop.
                case 1001:
                    // 倒计时
                    int currentStamp = (int) (System.currentTimeMillis() / 1000);
                    if (mNextStamp > currentStamp) {
                        // 倒计时中
                        mTvSendPasswd.setText(String.format("%ds", mNextStamp
                                - currentStamp));
                        // 一秒后再执行
                        mHandler.sendEmptyMessageDelayed(1001, 1000);
                    } else {
                        // Once the time has passed, no further message is posted, and mNextStamp
                        // drops to 0 so getCode can run again.
                        mTvSendPasswd.setText("发送动态密码");
                        mNextStamp = 0;
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Holds the "id" from the data object of a type-100 login failure.
     */
    private String mUserId;

    // 登录类型 1 手机 2 绑定手机

    private int mType;

    /**
     * Hides the loading overlay, underlines the agreement and change-image links, and hides the
     * picture-code area and the resend button until a request shows them. mType is still 0 at this
     * point, so updateUI draws the plain login mode. The focus listeners on the three input fields
     * drive the step-by-step flow in onFocusChange.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        ((ImageView) findViewById(R.id.img_login_qq)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.img_login_weixin))
                .setOnClickListener(this);
        ((Button) findViewById(R.id.btn_login)).setOnClickListener(this);
        findViewById(R.id.layout_xieyi).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.layout_loading))
                .setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.tv_xieyi)).getPaint().setFlags(
                Paint.UNDERLINE_TEXT_FLAG);
        ((TextView) findViewById(R.id.tv_xieyi)).getPaint().setAntiAlias(true);
        mTvSendPasswd = (TextView) findViewById(R.id.tv_sendpasswd);
        mTvSendPasswd.setOnClickListener(this);
        TextView tv_changeimage = (TextView) findViewById(R.id.tv_changeimage);
        tv_changeimage.getPaint().setFlags(
                Paint.UNDERLINE_TEXT_FLAG);
        tv_changeimage.getPaint().setAntiAlias(true);
        findViewById(R.id.layout_verify).setVisibility(View.GONE);
        findViewById(R.id.layout_verify).setOnClickListener(this);
        mTvSendPasswd.setVisibility(View.GONE);
        mEdtPasswd = (EditText) findViewById(R.id.edt_password);
        // Flags are reset after the first draw; updateUI reads only mType, so the order does not
        // matter here.
        updateUI();
        mLogining = false;
        mGetCode = false;
        mNextStamp = 0;
        mIsLoginSuccess = false;
        findViewById(R.id.edt_username).setOnFocusChangeListener(this);
        findViewById(R.id.edt_verify).setOnFocusChangeListener(this);
        findViewById(R.id.edt_password).setOnFocusChangeListener(this);
    }

    /**
     * Pressing back before a confirmed bind-and-login drops the stored authorisation of the
     * pending third-party platform, so the next attempt starts again from scratch.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && !mIsLoginSuccess) {
            // 接管的登录窗口被取消的时候，删除授权信息
            if (UserInfo.platform != null) {
                UserInfo.logoutByPlatform(this, UserInfo.platform);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Mode 2 relabels the button for binding and hides the third-party row, since the user already
     * came from a platform. Every other value of mType shows the normal login text and the
     * third-party icons.
     */
    private void updateUI() {
        if (mType == 2) {
            ((Button) findViewById(R.id.btn_login)).setText("绑定手机");
            ((TextView) findViewById(R.id.tv_desc))
                    .setText("注：第一次登录的用户必须绑定手机号才可以继续使用");
            ((LinearLayout) findViewById(R.id.layout_3rd_login))
                    .setVisibility(View.GONE);
        } else {
            ((Button) findViewById(R.id.btn_login)).setText("登录");
            ((TextView) findViewById(R.id.tv_desc))
                    .setText("注：如果您之前未注册过结伴旅游，登录成功后会自动为您生成一个新的账号。");
            ((LinearLayout) findViewById(R.id.layout_3rd_login))
                    .setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clicks are handled only while UserInfo reports IsLogin as 0; otherwise the user gets a
     * "request already sent" toast. Each third-party icon initialises the SDK, shows the overlay
     * and hands this activity over as both context and callback.
     */
    @Override
    public void onClick(View v) {
        UserInfo userInfo = new UserInfo();
        if (userInfo.IsLogin == 0) {
            switch (v.getId()) {
                case R.id.img_login_weixin:
                    ShareSDK.initSDK(this);
                    ((RelativeLayout) findViewById(R.id.layout_loading))
                            .setVisibility(View.VISIBLE);
                    ((LinearLayout) findViewById(R.id.app_header))
                            .setVisibility(View.INVISIBLE);
                    // The platform result comes back through onSuccess or onFailure below; a
                    // type-100 failure switches the screen into bind mode.
                    UserInfo.loginByPlatform(this,
                            ShareSDK.getPlatform(Wechat.NAME), this);
                    break;
                case R.id.img_login_qq:
                    ShareSDK.initSDK(this);
                    ((RelativeLayout) findViewById(R.id.layout_loading))
                            .setVisibility(View.VISIBLE);
                    ((LinearLayout) findViewById(R.id.app_header))
                            .setVisibility(View.INVISIBLE);
                    UserInfo.loginByPlatform(this,
                            ShareSDK.getPlatform(QQ.NAME), this);
                    break;
                case R.id.img_login_tencentweibo:
                    ShareSDK.initSDK(this);
                    ((RelativeLayout) findViewById(R.id.layout_loading))
                            .setVisibility(View.VISIBLE);
                    ((LinearLayout) findViewById(R.id.app_header))
                            .setVisibility(View.INVISIBLE);
                    UserInfo.loginByPlatform(this,
                            ShareSDK.getPlatform(TencentWeibo.NAME), this);
                    break;
                case R.id.layout_xieyi:
                    startActivity(new Intent(this, XieyiActivity.class));
                    break;
                case R.id.btn_login:
                    login();
                    break;
                case R.id.tv_sendpasswd:
                    getCode();
                    break;

                case R.id.layout_verify:
                    getVerifyImage();
                    break;
                default:
                    break;
            }
        } else {
            Toast.makeText(this, "已经发送登录请求，请稍等", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Validates the mobile number, then requires a non-empty code that passes
     * NumberUtils.isNumber. Only then does it show the overlay, hide the keyboard and send one
     * request: bindPhone when mType is 2, otherwise UserInfo.login, whose outcome arrives in
     * onSuccess or onFailure.
     */
    private void login() {
        String username = ((EditText) findViewById(R.id.edt_username)).getText()
                .toString();
        if (checkMobile(username)) {
            String password = ((EditText) findViewById(R.id.edt_password)).getText()
                    .toString();
            if (password.equals("") || !NumberUtils.isNumber(password)) {
                Toast.makeText(this, "请输入短信验证码！", Toast.LENGTH_SHORT).show();
            } else {
                ((RelativeLayout) findViewById(R.id.layout_loading))
                        .setVisibility(View.VISIBLE);
                ((LinearLayout) findViewById(R.id.app_header))
                        .setVisibility(View.INVISIBLE);
                // 隐藏键盘
                if (getCurrentFocus() != null
                        && getCurrentFocus().getWindowToken() != null) {
                    // The keyboard is hidden only when a focused view with a window token exists,
                    // because hideSoftInputFromWindow needs that token.
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus()
                            .getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Even with the guard skipping the send, the overlay stays visible until a running
                // request's callback hides it.
                if (!mLogining) {
                    mLogining = true;
                    if (mType == 2) {
                        bindPhone(username, password);
                    } else {
                        RequestParams rp = new RequestParams();
                        rp.put("mobile", username);
                        rp.put("code", password);
                        UserInfo.login(this, rp, this);
                    }
                }
            }
        }
    }

    /**
     * Shows a separate toast for an empty number and for one that zh_MobileMacherUtils.isMobileNO
     * rejects; it returns false in both cases.
     */
    private Boolean checkMobile(String user) {
        Boolean res = true;
        if (user.equals("")) {
            Toast.makeText(this, "请输入手机号！", Toast.LENGTH_SHORT).show();
            res = false;
        } else {
            if (!zh_MobileMacherUtils.isMobileNO(user)) {
                Toast.makeText(this, "请输入正确手机号！", Toast.LENGTH_SHORT).show();
                res = false;
            }
        }
        return res;
    }

    /**
     * Accepts any picture code of four or more characters; an empty code is also shorter than
     * four, so both cases show the same toast.
     */
    private Boolean checkVerify() {
        Boolean res = true;
        String verify = ((EditText) findViewById(R.id.edt_verify)).getText().toString();
        if (verify.equals("") || verify.length() < 4) {
            Toast.makeText(this, "请输入4位图形验证码！", Toast.LENGTH_SHORT).show();
            res = false;
        }
        return res;
    }

    /**
     * Asks the server to send an SMS code for the entered mobile, passing the picture code as
     * "Imgcode". It does nothing while a request is pending or a countdown runs.
     */
    private void getCode() {
        if (!mGetCode && mNextStamp <= 0) {
            String username = ((EditText) findViewById(R.id.edt_username)).getText()
                    .toString();
            if (checkMobile(username)) {
                mGetCode = true;
                RequestParams rp = new RequestParams();
                rp.put("mobile", username);
                rp.put("Imgcode", ((EditText) findViewById(R.id.edt_verify)).getText().toString());
                // The resend button stays disabled until the server accepts the request or the
                // transport fails. An errcode other than 0 only shows the message and leaves the
                // button disabled.
                mTvSendPasswd.setEnabled(false);
                new HttpUtils().post(this, "mobile/account/phoneLoginCode", rp,
                        new HttpUtils.HttpCompletionHandler() {

                            @Override
                            public void onSuccess(String content) {
                                try {
                                    JSONObject response = new JSONObject(content);
                                    int ret = response.getInt("errcode");
                                    String reply = response.getString("errmsg");
                                    if (ret == 0) {
                                        // Starts a 60-second window and kicks off the handler loop
                                        // at once, so the first "60s" appears without waiting a
                                        // second.
                                        mNextStamp = (int) (System
                                                .currentTimeMillis() / 1000) + 60;
                                        mHandler.sendEmptyMessage(1001);
                                        mTvSendPasswd
                                                .setVisibility(View.VISIBLE);
                                        mTvSendPasswd.setEnabled(true);
                                    }
                                    Toast.makeText(LoginActivity.this, reply,
                                            Toast.LENGTH_SHORT).show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(LoginActivity.this, "JSON解析失败",
                                            Toast.LENGTH_SHORT).show();
                                }
                                // Cleared after both parse success and a JSON error, so a bad
                                // reply does not lock the button logic permanently.
                                mGetCode = false;
                            }

                            @Override
                            public void onFailure(Throwable error) {
                                error.printStackTrace();
                                mGetCode = false;
                                mTvSendPasswd.setEnabled(true);
                            }

                            @Override
                            public void onStart() {
                            }
                        });
            }
        }
    }

    /**
     * Posts the mobile, the SMS code and the third-party id and type captured in onFailure. With
     * errcode 0, an isbinding flag of 1 means the number is already bound and a choice dialog
     * appears; any other value is passed to UserInfo.checkLoginResult. Every branch clears
     * mLogining and restores the header, except the dialog branch, which leaves the overlay until
     * the user picks an option.
     */
    private void bindPhone(String username, String passwd) {
        RequestParams rp = new RequestParams();
        rp.put("mobile", username);
        rp.put("code", passwd);
        rp.put("sanfangid", mOpenId);
        rp.put("sanfangtype", mPlatform);
        new HttpUtils().post(this, "mobile/account/phonelogin", rp,
                new HttpUtils.HttpCompletionHandler() {

                    @Override
                    public void onSuccess(String content) {
                        try {
                            JSONObject response = new JSONObject(content);
                            int ret = response.getInt("errcode");
                            if (ret == 0) {
                                int isBinding = response.getJSONObject("data")
                                        .optInt("isbinding", 0);
                                // A missing "isbinding" key defaults to 0 and is treated as a
                                // normal bind result.
                                if (isBinding == 1) {
                                    mLogining = false;
                                    // 当前手机号已被绑定
                                    final String back = "重新输入";
                                    final String ok = "直接登录";
                                    final String errmsg = "对不起，当前手机号已被绑定，请重新输入手机号，或选择当前手机号登录。";
                                    AlertDialog.Builder builder = new AlertDialog.Builder(
                                            LoginActivity.this);
                                    builder.setTitle("提示")
                                            .setMessage(errmsg)
                                            .setNegativeButton(
                                                    back,
                                                    new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // The "re-enter" option clears the code field and
                                                            // restores the normal screen, so the user can type
                                                            // new values.
                                                            mEdtPasswd.setText("");
                                                            mEdtPasswd.requestFocus();
                                                            findViewById(R.id.layout_loading).setVisibility(View.INVISIBLE);
                                                            findViewById(R.id.app_header).setVisibility(View.VISIBLE);
                                                        }
                                                    });
                                    builder.setPositiveButton(
                                            ok,
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    // The "log in directly" option drops the third-party
                                                    // session and turns back to plain mode before
                                                    // calling login(). mLogining was cleared above, so
                                                    // that call sends a normal phone login with the same
                                                    // number and code.
                                                    mType = 1;
                                                    // 登出第三方
                                                    if (UserInfo.platform != null) {
                                                        UserInfo.logoutByPlatform(LoginActivity.this,
                                                                UserInfo.platform);
                                                    }
                                                    updateUI();
                                                    login();
                                                }
                                            });
                                    builder.create().show();
                                } else {
                                    mLogining = false;
                                    ((RelativeLayout) findViewById(R.id.layout_loading)).setVisibility(View.INVISIBLE);
                                    ((LinearLayout) findViewById(R.id.app_header)).setVisibility(View.VISIBLE);
                                    // Only a check result of 1 counts as success; it marks
                                    // mIsLoginSuccess so back-key handling keeps the platform
                                    // session, then closes the screen.
                                    int checkret = UserInfo.checkLoginResult(LoginActivity.this, content);
                                    if (checkret == 1) {
                                        mIsLoginSuccess = true;
                                        finish();
                                    }
                                }
                            } else {
                                // A non-zero errcode shows the server's errmsg and returns to the
                                // editable screen.
                                mLogining = false;
                                findViewById(R.id.layout_loading).setVisibility(View.INVISIBLE);
                                findViewById(R.id.app_header).setVisibility(View.VISIBLE);
                                String reply = response.getString("errmsg");
                                Toast.makeText(LoginActivity.this, reply,
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mLogining = false;
                            findViewById(R.id.layout_loading).setVisibility(View.INVISIBLE);
                            findViewById(R.id.app_header).setVisibility(View.VISIBLE);
                            Toast.makeText(LoginActivity.this, "JSON解析失败",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        mLogining = false;
                        findViewById(R.id.layout_loading).setVisibility(View.INVISIBLE);
                        findViewById(R.id.app_header).setVisibility(View.VISIBLE);
                        error.printStackTrace();
                    }

                    @Override
                    public void onStart() {
                    }
                });
    }

    /**
     * Keeps the entered mobile and UserInfo.rapidCode in a local SQLite table, then closes with
     * RESULT_OK. When UserInfo.Longinfo is 1, RegisterNameActivity is opened first.
     */
    @Override
    public void onSuccess(int type, String content) {
        // 登录成功
        String tuituizu_user = ((EditText) findViewById(R.id.edt_username)).getText()
                .toString();
        String tuituizu_pass = UserInfo.rapidCode;
        SQLiteDatabase DB = openOrCreateDatabase("tuituizu.db",
                Context.MODE_PRIVATE,
                null);
        // Dropping and recreating the table leaves exactly one row, the latest login, after each
        // success.
        DB.execSQL("DROP TABLE IF EXISTS userInfo;");
        DB.execSQL("CREATE TABLE IF NOT EXISTS userInfo(username VARCHAR, password VARCHAR);");
        DB.execSQL("INSERT INTO userInfo VALUES (?, ?)",
                new Object[]{tuituizu_user, tuituizu_pass});
        DB.close();
        if (UserInfo.Longinfo == 1) {
            startActivity(new Intent(this, RegisterNameActivity.class));
        }
        setResult(RESULT_OK);
        mLogining = false;
        finish();
        // Runs after finish(), which only schedules the close, so the shared IsLogin flag is reset
        // for the next screen that checks it.
        UserInfo.IsLogin = 0;
    }

    /**
     * Hides the overlay, then reads the reply. Type 100 means the third-party account needs a
     * phone binding: the user id is saved, mType becomes 2, and, when a platform is set, its name
     * and id are kept and the screen redraws. Any other type shows the reply's errmsg. A null
     * content or a JSON error only logs.
     */
    @Override
    public void onFailure(int type, String content) {
        ((RelativeLayout) findViewById(R.id.layout_loading))
                .setVisibility(View.INVISIBLE);
        ((LinearLayout) findViewById(R.id.app_header))
                .setVisibility(View.VISIBLE);
        // 登录失败
        if (content != null) {
            try {
                JSONObject response = new JSONObject(content);
                if (type == 100) {
                    JSONObject data = response.getJSONObject("data");
                    mUserId = data.getString("id");
                    // mType becomes 2 even when UserInfo.platform is null; then mPlatform and
                    // mOpenId keep their previous values and the screen is not redrawn.
                    mType = 2;
                    // 需要进行绑定手机
                    if (UserInfo.platform != null) {
                        mPlatform = UserInfo.platform.getName();
                        mOpenId = UserInfo.platform.getDb().getUserId();

                        updateUI();
                    }
                } else {
                    String errmsg = response.getString("errmsg");
                    Toast.makeText(this, errmsg, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        mLogining = false;
    }

    /**
     * ILoginCallback hook that this screen leaves empty.
     */
    @Override
    public void __show() {

    }

    /**
     * Fetches a picture-code image URL for the entered mobile and loads it into img_verify with
     * Glide. The send button is disabled meanwhile and is re-enabled only when errcode is 0.
     */
    private void getVerifyImage() {
        RequestParams rp = new RequestParams();
        rp.put("mobile", ((EditText) findViewById(R.id.edt_username)).getText().toString());
        mTvSendPasswd.setEnabled(false);
        new HttpUtils().post(this, "mobile/account/LoginImg", rp,
                new HttpUtils.HttpCompletionHandler() {

                    @Override
                    public void onSuccess(String content) {
                        try {
                            JSONObject response = new JSONObject(content);
                            int ret = response.getInt("errcode");
                            String reply = response.getString("errmsg");
                            // The verify area is shown for any parsable reply, even an error, so
                            // the user can tap it to request a new image.
                            LoginActivity.this.findViewById(R.id.layout_verify).setVisibility(View.VISIBLE);
                            if (ret == 0) {
                                // 显示
                                String url = response.getString("data");
                                Glide.with(LoginActivity.this)
                                        .load(url)
                                        .crossFade()
                                        .into((ImageView) findViewById(R.id.img_verify));
                                mTvSendPasswd.setEnabled(true);
                            } else {
                                Toast.makeText(LoginActivity.this, reply, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(LoginActivity.this, "JSON解析失败",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        error.printStackTrace();
                    }

                    @Override
                    public void onStart() {
                    }
                });
    }

    /**
     * Turns focus moves into the ordered flow. Focusing the picture-code field needs a valid
     * mobile, then requests an image. Focusing the SMS-code field needs a valid mobile and a
     * picture code of four or more characters, then calls getCode. A failed check sends focus back
     * to the field at fault.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (view == findViewById(R.id.edt_verify)) {
            if (hasFocus) {
                String username = ((EditText) findViewById(R.id.edt_username)).getText().toString();
                if (!checkMobile(username)) {
                    ((EditText) findViewById(R.id.edt_username)).requestFocus();
                } else {
                    getVerifyImage();
                }
            }
        } else if (view == findViewById(R.id.edt_password)) {
            if (hasFocus) {
                String username = ((EditText) findViewById(R.id.edt_username)).getText().toString();
                if (!checkMobile(username)) {
                    ((EditText) findViewById(R.id.edt_username)).requestFocus();
                } else {
                    // Because getCode runs on focus, tapping into the SMS-code field sends the SMS
                    // request at once when no countdown is running.
                    if (!checkVerify()) {
                        ((EditText) findViewById(R.id.edt_verify)).requestFocus();
                    } else {
                        getCode();
                    }
                }
            }
        }
    }
}
