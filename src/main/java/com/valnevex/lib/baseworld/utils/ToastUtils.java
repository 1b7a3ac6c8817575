/*
 * Holds a per-instance Handler and a static show(String) entry point.
 */
package com.valnevex.lib.baseworld.utils;

import android.os.Handler;

public class ToastUtils {

    private Handler handler = new Handler(){};

    public static void show(String msg){
    }
}
