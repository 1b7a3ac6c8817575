/*
 * Shows a search screen: the layout is set, the text field gets focus, and the cancel button goes
 * back; this class runs no search itself.
 */
package com.sun.tuituizu.jieban;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.sun.tuituizu.R;
import com.valnevex.lib.baseworld.activity.BaseActivity;

public class JiebanSearchActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Held only to request focus; its text is never read in this class.
	 */
	private EditText edtSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jieban_search_activity);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		edtSearch = (EditText) findViewById(R.id.edt_search);
		edtSearch.requestFocus();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			onBackPressed();
			break;
		}
	}

	@Override
	public void __show() {

	}

}
