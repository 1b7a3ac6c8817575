/*
 * Builds a dialog on the fb_custom_dialog layout. The Builder only stores the title, message,
 * content view and button texts with their listeners, and create() fills a new FBCustomDialog from
 * them. A text left null hides its view, so an unset title, message or button does not appear. A
 * button with a listener passes the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE to it and leaves
 * dismissing to that listener; a button without one just dismisses.
 */
package com.valnevex.lib.baseworld.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valnevex.lib.baseworld.R;

/**
 * 提示对话框：title, message or a content view, and up to two buttons. A button hands the dialog
 * to its listener, which dismisses it when it is done.
 */
public class FBCustomDialog extends Dialog {

	public FBCustomDialog(Context context) {
		super(context);
		// Android requires window features to be requested before content is set, so this call
		// must stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fb_custom_dialog);
	}

	public static class Builder {
		private final Context context;
		private String title, message, positiveText, negativeText;
		private View contentView;
		private DialogInterface.OnClickListener positiveListener, negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setContentView(View view) {
			contentView = view;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public FBCustomDialog create() {
			FBCustomDialog dialog = new FBCustomDialog(context);
			text(dialog, R.id.tv_title, title);
			text(dialog, R.id.tv_message, message);
			if (contentView != null) ((FrameLayout) dialog.findViewById(R.id.layout_content)).addView(contentView);
			button(dialog, R.id.btn_positive, positiveText, positiveListener, BUTTON_POSITIVE);
			button(dialog, R.id.btn_negative, negativeText, negativeListener, BUTTON_NEGATIVE);
			return dialog;
		}

		/**
		 * Sets the text and hides the view when the text is null, so create() can call it for
		 * every field whether it was set or not.
		 */
		private static void text(Dialog dialog, int id, String text) {
			TextView tv = (TextView) dialog.findViewById(id);
			tv.setText(text);
			tv.setVisibility(text == null ? View.GONE : View.VISIBLE);
		}

		private static void button(final Dialog dialog, int id, String text, final DialogInterface.OnClickListener listener, final int which) {
			text(dialog, id, text);
			((Button) dialog.findViewById(id)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog stays open after the listener runs unless the listener dismisses
					// it itself.
					if (listener != null) listener.onClick(dialog, which);
					else dialog.dismiss();
				}
			});
		}
	}
}
