package com.valnevex.lib.baseworld.widget;

import android.content.Context;
import android.widget.ListView;

/**
 * The ListView that the button groups are built from; it adds nothing that its callers use.
 */
public class CornerListView extends ListView {

	public CornerListView(Context context) {
		super(context);
	}
}
