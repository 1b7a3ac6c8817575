package com.valnevex.lib.baseworld.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The ScrollView that the layouts name; it adds nothing that its callers use.
 */
public class ExScrollView extends ScrollView {

	public ExScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
