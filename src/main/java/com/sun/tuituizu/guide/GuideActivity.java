/*
 * Shows the outcome of a guide application from the static UserInfo.isguide flag and sends the
 * user on from there. A refused application (2) gets failure text, image and a retry label, and an
 * accepted one (3) gets success content and a ticket label. Any other value keeps the layout's own
 * content. Back and close both call onBackPressed, and the main button opens ticket buying for 3
 * or the application form otherwise.
 */
package com.sun.tuituizu.guide;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.tuituizu.R;
import com.sun.tuituizu.model.UserInfo;
import com.sun.tuituizu.ticket.TicketListActivity;
import com.valnevex.lib.baseworld.activity.BaseActivity;

/**
 * 线路导游页面
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.guide_main_activity);

        this.findViewById(R.id.app_back).setOnClickListener(this);

        // The flag is read once here for the labels, but onClick reads it again at tap time to
        // pick the button's target.
        if(UserInfo.isguide==2){
            ((TextView) this.findViewById(R.id.tv_desc)).setText("申请失败！");
            ((ImageView) this.findViewById(R.id.img_result)).setImageResource(R.drawable.guide_register_failure);
            ((Button) this.findViewById(R.id.btn_register)).setText("重新申请");
        }else if(UserInfo.isguide==3){
            ((TextView) this.findViewById(R.id.tv_desc)).setText("申请成功！");
            ((ImageView) this.findViewById(R.id.img_result)).setImageResource(R.drawable.guide_register_success);
            ((Button) this.findViewById(R.id.btn_register)).setText("立即购票");
        }
        this.findViewById(R.id.btn_register).setOnClickListener(this);
        this.findViewById(R.id.btn_close).setOnClickListener(this);

    }

    @Override
    public void __show() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.app_back://返回
            case R.id.btn_close://关闭
                onBackPressed();
                break;
            case R.id.btn_register://立即购票或重新申请
                if(UserInfo.isguide==3){//成为导游，立即购票
                    startActivity(new Intent(this, TicketListActivity.class));
                }else startActivity(new Intent(this,GuideRegisterActivity.class));
                // Finishing after either launch removes this status screen from the back stack, so
                // returning from the next screen skips it.
                finish();
                break;
        }

    }
}
