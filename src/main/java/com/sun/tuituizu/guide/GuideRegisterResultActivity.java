/*
 * Static screen shown after a tour-guide application is sent. Its only behaviour is the header
 * back button.
 */
package com.sun.tuituizu.guide;

import android.os.Bundle;
import android.view.View;

import com.sun.tuituizu.R;
import com.valnevex.lib.baseworld.activity.BaseActivity;

/**
 * The tour-guide application has been sent and waits for review (UserInfo.isguide 1).
 */
public class GuideRegisterResultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_register_result_activity);
        findViewById(R.id.app_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void __show() {

    }
}
