/*
 * Installs a layout listener on the content view's first child. Whenever the visible window height
 * changes, the listener resizes that child to fit the space above the keyboard.
 */
package com.valnevex.lib.baseworld.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/** A full-screen activity's content shrinks to the space the soft keyboard leaves. */
public class AndroidBug5497Workaround {

    public static void assistActivity(Activity activity) {
        final View child = ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
        child.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private int previous;

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                child.getWindowVisibleDisplayFrame(r);
                int usable = r.bottom - r.top;
                // Reacting only to changes matters because requestLayout below causes another
                // global layout pass; without the check that pass would resize again.
                if (usable != previous) {
                    int full = child.getRootView().getHeight();
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();
                    // If more than a quarter of the root height is hidden, a keyboard is assumed
                    // and the child takes the visible height; e.g. root 1920 and visible 1000 give
                    // 920 > 480, so the height is 1000. Otherwise the child fills its parent.
                    lp.height = full - usable > full / 4 ? usable : FrameLayout.LayoutParams.MATCH_PARENT;
                    child.requestLayout();
                    previous = usable;
                }
            }
        });
    }
}
