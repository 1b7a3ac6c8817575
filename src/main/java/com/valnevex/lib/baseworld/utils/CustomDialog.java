/*
 * Shows a modal dialog with a title, a message and OK/Cancel buttons, and reports the chosen
 * button to a listener. The setters only store the text; onCreate copies it into the views when
 * the dialog is first shown. For that reason showCustomDialog sets the listener, title and content
 * before calling show. Every button click dismisses the dialog.
 */
package com.valnevex.lib.baseworld.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.valnevex.lib.baseworld.R;

public class CustomDialog extends  Dialog implements View.OnClickListener {
    /**
     * Codes passed to CustomDialogListener.onButtonClick; the close button has no code of its own.
     */
    public static final int DIALOG_OK = 0x0001;
    public static final int DIALOG_CANCEL = 0x0002;
    private CustomDialogListener mListener = null;

    /**
     * These hold the text until onCreate copies it into the views; captions that are never set
     * stay null.
     */
    private String mTitle, mContent, mButtonOkCaption, mButtonCancelCaption;
    private Context _context;
    /**
     * Read only in onCreate, to get the display width.
     */
    private Activity _activity;

    public CustomDialog(Context context, Activity activity, int theme) {
        super(context, theme);
        _context = context;
        _activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_dialogue);

        findViewById(R.id.btn_close).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);

        ((TextView)findViewById(R.id.tv_title)).setText(mTitle);
        ((TextView)findViewById(R.id.tv_content)).setText(mContent);
        ((Button)findViewById(R.id.btn_ok)).setText(mButtonOkCaption);
        ((Button)findViewById(R.id.btn_cancel)).setText(mButtonCancelCaption);

        // Stretches the window to the full display width and removes the decor padding; on a
        // 1080-pixel-wide display lp.width becomes 1080.
        WindowManager wm = _activity.getWindowManager();
        Display dis = wm.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width =  dis.getWidth();
        getWindow().setAttributes(lp);
        getWindow().getDecorView().setPadding(0, 0, 0, 0);

        // The back key cannot cancel the dialog, so it closes only through a button click.
        this.setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        // With no listener, or when btn_close is tapped, nothing is reported, but the dialog is
        // still dismissed below.
        if (mListener != null){
            if (v.getId() == R.id.btn_ok){
                mListener.onButtonClick(DIALOG_OK);
            }else if (v.getId() == R.id.btn_cancel){
                mListener.onButtonClick(DIALOG_CANCEL);
            }
        }
        dismiss();
    }

    public static  CustomDialog showCustomDialog(Context context,Activity activity, String title,String content, CustomDialogListener listener){
        // Fields are set before show() because onCreate reads them during the first display;
        // captions are not set here.
        CustomDialog dlg = new CustomDialog(context,activity, R.style.dialog);
        dlg.setListener(listener);
        dlg.setTitle(title);
        dlg.setContent(content);
        dlg.show();
        return dlg;
    }

    public void setListener(CustomDialogListener listener){
        mListener = listener;
    }

    public void setTitle(String title){
        this.mTitle = title;
    }

    public void setContent(String content){
        this.mContent = content;
    }

    public  void setButtonOkCaption(String caption){
        this.mButtonOkCaption = caption;
        // If the button is not found, only the field is kept for onCreate to apply; once the view
        // exists, the caption changes immediately.
        if (findViewById(R.id.btn_ok) != null){
            ((Button)findViewById(R.id.btn_ok)).setText(mButtonOkCaption);
        }
    }

    public  void setButtonCancelCaption(String caption){
        this.mButtonCancelCaption = caption;
        if (findViewById(R.id.btn_cancel) != null){
            ((Button)findViewById(R.id.btn_cancel)).setText(mButtonCancelCaption);
        }
    }

    public interface CustomDialogListener {
        void  onButtonClick(int ID);
    }
}
