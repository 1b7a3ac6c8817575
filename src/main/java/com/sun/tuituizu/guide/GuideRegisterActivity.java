/*
 * Collects a guide application, checks it on the device and posts it to the server. onCreate wires
 * the back and save buttons. Once the layout has been measured, it builds a profession drop-down
 * as wide as the settings list, and tapping the profession field fills that field from the
 * drop-down. save checks the fields in screen order and stops at the first problem with a toast,
 * then locks the button and sends the form. A success code sets UserInfo.isguide to 1 and closes
 * the screen, and the server's message is shown in either case.
 */
package com.sun.tuituizu.guide;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sun.tuituizu.R;
import com.sun.tuituizu.model.UserInfo;
import com.sun.tuituizu.model.zh_MobileMacherUtils;
import com.valnevex.lib.baseworld.activity.BaseActivity;
import com.valnevex.lib.baseworld.utils.HttpUtils;
import com.valnevex.lib.baseworld.utils.PersonIDCardUtils;
import com.valnevex.lib.baseworld.widget.PopMenu;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 线路导游申请页面
 */
public class GuideRegisterActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Built on the first layout pass, because its width comes from the measured settings list.
     */
    private PopMenu _popMenu;
    /**
     * Each entry is one option set for the menu; only index 0, the profession list, is read.
     */
    private ArrayList<String[]> menus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.guide_register_activity);

        Button appBackButton = (Button) this.findViewById(R.id.app_back);
        appBackButton.setOnClickListener(this);
        Button btnAdd = (Button) this.findViewById(R.id.btn_ok);
        btnAdd.setOnClickListener(this);

        menus=new ArrayList<String[]>();
        menus.add(new String[]{"导游","司机","旅游户外","旅游网站","农家乐店主"});
        final View layout = findViewById(R.id.setting_list);
        ViewTreeObserver viewTreeObserver = layout.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Global layout fires on every later layout pass, so the listener removes itself
                // first and the menu is built once.
                layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (_popMenu == null) {
                    // getWidth returns the real size only after measurement, which is why this
                    // runs in a layout callback and not directly in onCreate.
                    int width = layout.getWidth();
                    _popMenu = new PopMenu(GuideRegisterActivity.this, width);
                    _popMenu.setOnItemClickListener(popmenuItemClickListener);
                }
            }
        });
        ((TextView) findViewById(R.id.tvProfression)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing before adding keeps repeated taps from piling duplicate entries into
                // the menu.
                _popMenu.clearAllItems();
                _popMenu.addItems(menus.get(0));
                _popMenu.showAsDropDown(findViewById(R.id.layout_profession));
            }
        });
    }

    AdapterView.OnItemClickListener popmenuItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The chosen value is read from the tapped row's text view, so the field gets exactly
            // what the row displays.
            TextView textView = (TextView) view.findViewById(R.id.textView);
            String value = textView.getText().toString();
            final TextView edtview = ((TextView) findViewById(R.id.tvProfression));
            edtview.setText(value);
            _popMenu.dismiss();
        }
    };

    @Override
    public void __show() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.app_back://导航返回
                onBackPressed();
                break;
            case R.id.btn_ok://保存
                save();
                break;
        }
    }

    private void save(){
        // Each check returns on failure, so a tap reports only the first missing or invalid field,
        // in this order.
        String name = ((EditText) this.findViewById(R.id.edtName)).getText().toString();
        if(name.equals("")){
            Toast.makeText(this, "请输入姓名！", Toast.LENGTH_SHORT).show();
            return;
        }
        String phone=((EditText) this.findViewById(R.id.edtPhone)).getText().toString();
        if(phone.equals("")){
            Toast.makeText(this,"请输入联系电话！",Toast.LENGTH_SHORT).show();
            return;
        }
        // An empty number is caught first, so the user sees a missing message rather than a wrong
        // format message.
        if(!zh_MobileMacherUtils.isMobileNO(phone)){
            Toast.makeText(this,"请输入正确手机号！",Toast.LENGTH_SHORT).show();
            return;
        }
        String weinxin= ((TextView)this.findViewById(R.id.edtWxAccount)).getText().toString();
        if(weinxin.equals("")){
            Toast.makeText(this, "请输入微信号！", Toast.LENGTH_SHORT).show();
            return;
        }
        // Upper-casing makes a lower-case x check character reach the validator and the server as
        // X.
        String personCar=((EditText)this.findViewById(R.id.edtIdCard)).getText().toString().toUpperCase();
        if(personCar.equals("")){
            Toast.makeText(this,"请输入身份证号码！",Toast.LENGTH_SHORT).show();
            return;
        }
        // A null result means the number passed. Any other string is the reason it failed and is
        // shown as is.
        String message = PersonIDCardUtils.IDCardValidate(personCar);
        if (message != null) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            return;
        }

        String profession=((TextView) this.findViewById(R.id.tvProfression)).getText().toString();
        if(profession.equals("")){
            Toast.makeText(this,"请输入职业！",Toast.LENGTH_SHORT).show();
            return;
        }
        final Button btnOk=((Button) this.findViewById(R.id.btn_ok));
        // The button is disabled before the request so it cannot be submitted twice while the
        // request runs; a refusal or a failed request gives it back.
        final CharSequence okText = btnOk.getText();
        btnOk.setClickable(false);
        btnOk.setText("后台处理中，请稍后...");

        // aid ties the application to the logged-in account held in UserInfo.
        RequestParams rp = new RequestParams();
        rp.put("aid", UserInfo.user_id);
        rp.put("username",name);
        rp.put("mobile",phone);
        rp.put("weixinaccount",weinxin);
        rp.put("personCar",personCar);
        rp.put("profession",profession);

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.post(this, "mobile/account/Guide", rp, new HttpUtils.HttpCompletionHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject ret = new JSONObject(result);
                    int errcode = ret.getInt("errcode");
                    if (errcode == 0) {
                        // Value 1 is neither 2 nor 3, so GuideActivity will show its layout's
                        // default content and its button will lead back to this form.
                        UserInfo.isguide=1;
                        finish();
                    } else {
                        btnOk.setClickable(true);
                        btnOk.setText(okText);
                    }
                    // The toast carries the server's own text for both outcomes, whether it
                    // confirms or refuses.
                    String errmsg = ret.getString("errmsg");
                    Toast.makeText(GuideRegisterActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                throwable.printStackTrace();
                btnOk.setClickable(true);
                btnOk.setText(okText);
                Toast.makeText(GuideRegisterActivity.this, R.string.app_loading_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 验证身份证号码
     * @param person_id 身份证
     */
    public boolean personIdValidation(String person_id) {
        String regex;
        // Lower-casing lets an upper-case X match the pattern's x. Three forms pass: 15 digits, 18
        // digits, or 17 digits then x. For example, 17 digits followed by X becomes 17 digits and
        // x and matches regx. Only length and characters are tested, with no date or checksum
        // check.
        String str = person_id.toLowerCase();

        String regx = "[0-9]{17}x";
        String reg1 = "[0-9]{15}";
        regex = "[0-9]{18}";
        return str.matches(regx) || str.matches(reg1) || str.matches(regex) ? true
                : false;

    }
}
