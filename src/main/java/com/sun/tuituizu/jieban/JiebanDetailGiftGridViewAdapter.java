package com.sun.tuituizu.jieban;

import android.content.Context;

import com.sun.tuituizu.adapter.GrideViewAdapter;

import java.util.List;

/**
 * The grid of gift pictures on a profile page.
 */
public class JiebanDetailGiftGridViewAdapter extends GrideViewAdapter {
	public JiebanDetailGiftGridViewAdapter(Context context, List<String> list) {
		super(context, list);
	}
}
