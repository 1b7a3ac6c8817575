/*
 * Shows or hides the soft keyboard for a view through the system InputMethodManager. KeyBoard
 * waits 300 ms on the view's own message queue before acting, and hides through HideKeyboard.
 */
package com.valnevex.lib.baseworld.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class InputTools {

    public static void HideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /** "open" shows the keyboard for v, anything else hides it; waits for a dialog to come up. */
    public static void KeyBoard(final View v, final String status) {
        // Any status other than "open" hides the keyboard, including null, because the comparison
        // is made on the literal.
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                if ("open".equals(status)) {
                    v.requestFocus();
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
                } else {
                    HideKeyboard(v);
                }
            }
        }, 300);
    }
}
