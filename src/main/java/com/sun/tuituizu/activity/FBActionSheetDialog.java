/*
 * Builds a bottom action sheet in code: a vertical column with one button per action plus a final
 * cancel button, at full screen width at the bottom. Every button closes the dialog; action
 * buttons then report their index and text to the listener, if one was set before the tap.
 */
package com.sun.tuituizu.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sun.tuituizu.R;

/**
 * 底部操作菜单：one button per action and a cancel button at the bottom of the screen. A tap on an
 * action closes the sheet and hands its index and text to the listener.
 */
public class FBActionSheetDialog extends Dialog {

	public interface OnActionSheetDialogLisenter {
		void onActionSheetItemClick(int index, String text);
	}

	private OnActionSheetDialogLisenter listener;

	public FBActionSheetDialog(Context context, final String[] actions) {
		super(context);
		// Has to come before setContentView, since window features cannot be requested after the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		// Runs one step past the last action to add the cancel button at index actions.length.
		for (int i = 0; i <= actions.length; i++) {
			final int index = i;
			Button button = new Button(context);
			button.setText(i < actions.length ? actions[i] : context.getString(R.string.widget_cancel));
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					// The cancel button's index equals actions.length, so it only dismisses.
					if (index < actions.length && listener != null) listener.onActionSheetItemClick(index, actions[index]);
				}
			});
			layout.addView(button, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		setContentView(layout);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void setListener(OnActionSheetDialogLisenter listener) {
		this.listener = listener;
	}
}
