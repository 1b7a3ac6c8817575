/*
 * Collects a travel date, visitor name, ticket count and the logged-in phone number for exchanging
 * a scenic-spot ticket with points, and posts them to the server. onCreate reads the SceneryInfo
 * and the exchange type from the launching Intent, fills the labels, and sets up the spinner, the
 * button state and the date picker. save validates the input, locks the exchange button, stores
 * the name and phone in preferences and sends the request. The response handler updates UserInfo's
 * static point counters and returns the new record id, or offers a task list or online purchase on
 * error code 10027; both callbacks restore the button.
 */
package com.sun.tuituizu.exchange;

import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sun.tuituizu.R;
import com.sun.tuituizu.model.SceneryInfo;
import com.sun.tuituizu.model.UserInfo;
import com.sun.tuituizu.model.zh_MobileMacherUtils;
import com.sun.tuituizu.question.QuestionListActivity;
import com.valnevex.lib.baseworld.activity.BaseActivity;
import com.valnevex.lib.baseworld.main.MainTabHelper;
import com.valnevex.lib.baseworld.utils.CustomDialog;
import com.valnevex.lib.baseworld.utils.HTMLSpirit;
import com.valnevex.lib.baseworld.utils.HttpUtils;
import com.valnevex.lib.baseworld.widget.CustomDatePicker;
import com.valnevex.lib.baseworld.widget.FBCustomDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ScenicSaveActivity extends BaseActivity implements View.OnClickListener {
    private static final int DATE_DIALOG_ID = 0;
    private SceneryInfo _sceneryInfo;
    private Button btn_exchange; //“兑换”按钮
    private String mCaption; //按钮标题
    private int mYear, mMonth, mDay;

    private CustomDatePicker customDatePicker1;
    private Spinner spinner_ssa_Id; //张数下拉列表
    /**
     * Starts at 1 so a request sent before any selection event still asks for one ticket.
     */
    private int spinnerItem=1; //选择的张数，从1开始






    //传递的参数
    private String mType = ""; //兑换方式 :立即兑换=""  秒杀="秒杀"



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scenic_save_activity);
        _sceneryInfo = (SceneryInfo) getIntent().getSerializableExtra("scenery");
        mType = getIntent().getStringExtra("type"); //兑换方式

        // Only "秒杀" gets the "马上抢" caption; every other type uses "立即兑换". updateButton shows
        // mCaption only when the one-minute cooldown has passed.
        if (mType.equals("秒杀")) {
            mCaption = "马上抢";
            //标题文字
            TextView tv_title = (TextView) findViewById(R.id.tv_title);
            tv_title.setText("填写信息");
        } else {
            mCaption = "立即兑换";
            //标题文字
            TextView tv_title = (TextView) findViewById(R.id.tv_title);
            tv_title.setText("兑票");
        }



        findViewById(R.id.tv_date).setOnClickListener(this); //点击"出游日期"时触发


        //按钮
        btn_exchange = (Button) findViewById(R.id.btn_exchange);
        btn_exchange.setOnClickListener(this);
        Button btn_back = (Button) findViewById(R.id.app_back);
        btn_back.setOnClickListener(this);
        findViewById(R.id.btn_xuzhi).setOnClickListener(this);
        //景点名称
        TextView tv_currentScenic_Id = (TextView) findViewById(R.id.tv_currentScenic_Id);
        tv_currentScenic_Id.setText(_sceneryInfo.getName());

        //兑换价格
        TextView tv_price = (TextView) findViewById(R.id.tv_price);
        tv_price.setText(String.format("%d积分", _sceneryInfo.getJifen()));


        //读取上次兑票时间
        SharedPreferences oneTime = getSharedPreferences("oneTime", Context.MODE_PRIVATE); //读配置文件
        long lastTime = oneTime.getLong("firstTime", 0); //上一次兑换景点门票时的时间
        Log.v("TAG2", "oncreate 获取的值---:上次兑票时间：" + lastTime);


        //兑换手机号
        EditText edt_phone = (EditText) findViewById(R.id.edt_phone);
        edt_phone.setText(UserInfo.phone);
        // The field is disabled but save still runs the empty and format checks on its text.
        edt_phone.setEnabled(false); //兑换手机号登陆后不能修改，默认登陆手机号


        //张数下拉选择控件
        spinner_ssa_Id =  (Spinner) findViewById(R.id.spinner_ssa_Id);
        // Must run after spinner_ssa_Id is assigned on the line above.
        spinnerListener();  //初始化spinner选择事件



        //设置按钮状态
        updateButton();

        //初始化日期选择框
        initDatePicker();

    }


    //初始化下拉列表选择事件
    private void spinnerListener(){

        spinner_ssa_Id.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions are 0-based, so the third item (position 2) gives spinnerItem 3.
                int itemnumber=spinner_ssa_Id.getSelectedItemPosition(); //  spinner取当前选择项的位置
                spinnerItem=itemnumber +1; //后台spinner需要从1开始计数的，所以做个加1
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });




    }//end spinnerListener



    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.app_back:  //返回按钮
                onBackPressed();
                break;
            case R.id.tv_date: //点击出游日期，弹出日期窗口
                // Opens the picker on the date currently shown, which initDatePicker presets to
                // tomorrow.
                customDatePicker1.show(((TextView) findViewById(R.id.tv_date)).getText().toString());
                break;
            case   R.id.btn_exchange: //"兑换"按钮
                save();
                break;
            case R.id.btn_xuzhi:
                showXuzhi();
                break;
            default:
                break;
        }
    }

    private void showXuzhi(){
        FBCustomDialog.Builder builder = new FBCustomDialog.Builder( this);
        // HTML tags are stripped from the ticket text before it is shown as the notice.
        builder.setMessage(HTMLSpirit.delHTMLTag(_sceneryInfo.getPiaoname()));
        builder.setTitle("温馨提示");
        builder.setNegativeButton("哦，知道了",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }


    //兑换
    private void save(){


        // Checks run in order (date, name, empty phone, phone format), and the first failure
        // returns before the button is locked, so nothing is sent.
        String playDate = ((TextView) findViewById(R.id.tv_date)).getText().toString();
        //校验日期
        if (playDate.equals("")) {
            Toast.makeText(this, "请输入游玩日期！", Toast.LENGTH_SHORT).show();
            return;
        }




        String userName = ((EditText) findViewById(R.id.edt_nickname)).getText().toString();
        //校验姓名
        if (userName.equals("")) {
            Toast.makeText(this, "请输入姓名！", Toast.LENGTH_SHORT).show();
            return;
        }
        String mobile = ((EditText) findViewById(R.id.edt_phone)).getText().toString();
        //校验手机号
        if (mobile.equals("")) {
            Toast.makeText(this, "请输入手机号码！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!zh_MobileMacherUtils.isMobileNO(mobile)) {
            Toast.makeText(this, "请输入正确手机号！", Toast.LENGTH_SHORT).show();
            ((EditText) findViewById(R.id.edt_phone)).setText("");
            return;
        }


        //判断按钮能不能点
        synchronized (btn_exchange) {
            // The clickable flag doubles as an in-flight guard: a second tap while a request is
            // pending finds it false and returns.
            if(btn_exchange.isClickable()) {
                btn_exchange.setClickable(false);
            }else {
                return;
            }
        }
        btn_exchange.setText("后台处理中，请稍后...");



        //保存到配置文件
        SharedPreferences config = getSharedPreferences("config", Context.MODE_PRIVATE); //写配置文件
        // commit writes the name and phone synchronously before the request is built.
        SharedPreferences.Editor editor = config.edit();
        editor.putString("exchange_nickname", userName);
        editor.putString("exchange_phone", mobile);
        editor.commit(); //提交更新



        RequestParams rp = new RequestParams();
        rp.put("jingquPiao.id", _sceneryInfo.getId());
        rp.put("account.id", UserInfo.user_id);
        rp.put("ticketusername", userName);
        rp.put("ticketphone", mobile);
        rp.put("playtime", playDate);
        // RequestParams receives the count as a string, e.g. spinnerItem 2 is sent as "2".
        rp.put("count", String.valueOf(spinnerItem)); //spinner选择的张数
        // The type field is only added for "秒杀" or "代金券"; any other value leaves it out of the
        // request.
        if(mType.equals("秒杀") || mType.equals("代金券")){
            rp.put("type", mType);
        }

        //提交兑票请求
        new HttpUtils().post(this, "mobile/account/duipiao", rp, new HttpUtils.HttpCompletionHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String response) {

                try {
                    JSONObject ret = new JSONObject(response);
                    // A missing errcode or errmsg makes getInt or getString throw, which the catch
                    // turns into the JSON error toast.
                    int errcode = ret.getInt("errcode");
                    String errmsg = ret.getString("errmsg");
                    if (errcode == 0) {


                        JSONObject data = ret.getJSONObject("data");
                        // Moves the cost from the balance to the redeemed total, e.g. jifen 500
                        // and costjifen 120 give jifen 380 and add 120 to DuiHuanPoints.
                        int costjifen = data.getInt("costjifen");
                        UserInfo.jifen -= costjifen;
                        UserInfo.DuiHuanPoints += costjifen;

                        Intent data1 = new Intent();
                        data1.putExtra("id", data.getString("id"));
                        // The caller receives the new record id with RESULT_OK before this
                        // activity finishes.
                        setResult(RESULT_OK, data1);

                        finish();
                    } else if (errcode == 10027) {


                        // Any errcode other than 0 and 10027 falls through to a toast of the
                        // server's errmsg.
                        CustomDialog dialog = CustomDialog.showCustomDialog(ScenicSaveActivity.this, ScenicSaveActivity.this,
                                "提示", "您的积分不足，无法兑票，您可以选择去做任务赚取积分，也可以选择在线购买该景点门票。", new CustomDialog.CustomDialogListener() {
                                    @Override
                                    public void onButtonClick(int buttonIndex) {
                                        // Index 1 opens QuestionListActivity with type 6. Any
                                        // other index broadcasts the close action, switches the
                                        // main tab to index 2 and finishes this activity.
                                        if (buttonIndex == 1) { // 去做任务
                                            Intent intent = new Intent(ScenicSaveActivity.this, QuestionListActivity.class);
                                            intent.putExtra("type", 6);
                                            startActivity(intent);
                                        } else { // 在线购票
                                            Intent intent = new Intent();
                                            intent.setAction("com.tuituizu.BROADCAST_CLOSE_SCENIC_DETAIL_ACTIVITY");
                                            sendBroadcast(intent);

                                            MainTabHelper.getInstance().changeVIew(2);
                                            ScenicSaveActivity.this.finish();
                                        }
                                    }
                                });
                        // Captions are set on the dialog after showCustomDialog has returned it.
                        dialog.setButtonOkCaption("去做任务");
                        dialog.setButtonCancelCaption("在线购票");
                    } else
                        Toast.makeText(ScenicSaveActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ScenicSaveActivity.this, "JSON解析失败", Toast.LENGTH_SHORT).show();
                }
                // Runs after every branch that parses, including the finish path. It restores the
                // text "兑换" rather than mCaption.
                btn_exchange.setClickable(true);
                btn_exchange.setText("兑换");
            }

            @Override
            public void onFailure(Throwable error) {
                error.printStackTrace();
                Toast.makeText(ScenicSaveActivity.this, "服务器连接失败", Toast.LENGTH_SHORT).show();

                btn_exchange.setClickable(true); //按钮可以执行
                btn_exchange.setText("兑换");
            }
        });
    }



    @Override
    public void __show() {

    }


    //更新按钮状态
    private void updateButton() {

        SharedPreferences oneTime = getSharedPreferences("oneTime", Context.MODE_PRIVATE);
        long myTime=oneTime.getLong("firstTime", 0);

        // Example: firstTime 1,000,000 gives defaultTimes 1,060,000. A stored value of 0 leaves
        // the button enabled.
        long defaultTimes = myTime + 60 * 1000; //上一次兑换景点门票时间加1分钟 以后按钮才会继续提供兑换
        long currentTime = System.currentTimeMillis();//获取系统时间
        if (currentTime > defaultTimes) {
            btn_exchange.setClickable(true); //按钮可以执行
            btn_exchange.setText(mCaption);
        } else {
            btn_exchange.setClickable(false); //按钮不能点
            // Continuing the example, at 1,030,000 this gives 60 - 30 = 30, so the label reads
            // "30秒后可兑换". Integer division drops partial seconds, and the label is set once here
            // and is not counted down.
            long times = 60 - ((System.currentTimeMillis() - oneTime.getLong("firstTime", 0)) / 1000);
            btn_exchange.setText(times + "秒后可兑换");
        }

    }


    private void initDatePicker() {
        // Must match the "yyyy-MM-dd HH:mm" format of the picker's start and end strings.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        Date now = new Date();
        // The earliest selectable date is exactly 24 hours from now; the end bound is fixed at
        // 2030-01-01 00:00.
        Date after = new Date(now.getTime() + 24 * 60 * 60 * 1000L);

        customDatePicker1 = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) { // 回调接口，获得选中的时间
                ((TextView) ScenicSaveActivity.this.findViewById(R.id.tv_date)).setText(time);
            }
        }, sdf.format(after), "2030-01-01 00:00"); // 起止时间格式：yyyy-MM-dd HH:mm
        // With time hidden, the handle callback writes the picker's returned string straight into
        // tv_date.
        customDatePicker1.showSpecificTime(false); // 不显示时和分
        customDatePicker1.setIsLoop(false); // 不允许循环滚动

        // Presetting tv_date to tomorrow lets save's empty-date check pass without opening the
        // picker.
        SimpleDateFormat mySimpleDate = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        ((TextView) findViewById(R.id.tv_date)).setText(mySimpleDate.format(after));

    }
}
