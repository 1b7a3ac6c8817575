package com.renredex.imagepicker.activity;

import android.support.v4.app.FragmentActivity;

/** Preview screen of the picker; only its name is used here (ImagePreviewDeleteActivity's TAG). */
public class ImagePreviewActivity extends FragmentActivity {
}
