/*
 * Dialog that shows the booking time, rules, included items and price for one ticket item. Its OK
 * button runs only when UserInfo.check accepts the activity. It then copies the parent ticket's
 * buy type onto the item, starts TicketBookActivity with the "item" and "ticket" extras, and
 * dismisses the dialog. The two-argument constructor leaves every field null, but onCreate and
 * updateUI read them, so the five-argument constructor is the one that supports showing the
 * dialog.
 */
package com.sun.tuituizu.ticket;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.sun.tuituizu.R;
import com.sun.tuituizu.model.TicketInfo;
import com.sun.tuituizu.model.TicketItemInfo;
import com.sun.tuituizu.model.UserInfo;

public class TicketInfoDialog extends AlertDialog {
    private Context _context;
    private Activity _activity;
    private TicketItemInfo mItemInfo;
    private TicketInfo mInfo;

    public TicketInfoDialog(Context context, int theme) {
        super(context, theme);
    }

    public TicketInfoDialog(Context context, Activity activity, int theme, TicketItemInfo itemInfo, TicketInfo info){
        super(context, theme);

        this._context = context;
        this._activity = activity;
        this.mItemInfo = itemInfo;
        this.mInfo = info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.book_online_ticket_info_activity);
        ((Button) findViewById(R.id.btn_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserInfo.check(_activity)) {
                    Intent intent = new Intent(_context, TicketBookActivity.class);
                    Bundle bundle = new Bundle();
                    // TicketBookActivity reads the buy type from the item, so copying it here
                    // makes the booking page follow the parent ticket's type.
                    mItemInfo.setBuyType(mInfo.getBuyType());
                    bundle.putSerializable("item", mItemInfo);
                    bundle.putSerializable("ticket", mInfo);
                    intent.putExtras(bundle);
                    _context.startActivity(intent);
                    dismiss();
                }
            }
        });

        updateUI();

        WindowManager windowManager = _activity.getWindowManager();

        windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();

        // Plain assignment rather than OR, so after this line the window's flags hold only
        // FLAG_DIM_BEHIND.
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        this.getWindow().setAttributes(lp);
    }

    /**
     * Reads views from the dialog's layout, so it can only run after onCreate has set the content
     * view. The price follows the same buy-type rule as the other screens.
     */
    public void updateUI() {
        ((TextView) findViewById(R.id.tv_book_time)).setText(mItemInfo.getT_Subscribe());
        ((TextView) findViewById(R.id.tv_book_desc)).setText(mInfo.getScerulespark());
        ((TextView) findViewById(R.id.tv_book_content)).setText(mItemInfo.getT_containarticle());

        if (mInfo.getBuyType() == 1) {
            ((TextView)findViewById(R.id.tv_price)).setText(String.format("￥%.2f", mItemInfo.getDiscountPrice()));
        } else {
            ((TextView)findViewById(R.id.tv_price)).setText(String.format("￥%.2f", mItemInfo.getConductorPrice()));
        }
    }
}
