/*
 * Shows the test_activity layout and then passes the activity to AndroidBug5497Workaround, which
 * needs the content view already set.
 */
package com.easemob.chatuidemo.ui;

import android.app.Activity;
import android.os.Bundle;

import com.sun.tuituizu.R;
import com.valnevex.lib.baseworld.utils.AndroidBug5497Workaround;

public class TestActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_activity);
        AndroidBug5497Workaround.assistActivity(this);

    }
}
