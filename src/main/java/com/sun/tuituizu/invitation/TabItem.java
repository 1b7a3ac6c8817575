/*
 * A custom tab view: a LinearLayout that inflates its own layout, shows a caption, and reports
 * each click to one registered listener. The listener receives the tab itself, so it can read the
 * int tag from getType(). Selection is shown only through the caption's text color.
 */
package com.sun.tuituizu.invitation;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sun.tuituizu.R;

public class TabItem extends LinearLayout{

    private int seletedImage;
    private int normalImage,type;
    private String text;
    private TextView tv;
    private ImageView iv;
    private OnTabClickListener listener;

    /**
     * The defStyle argument is dropped; this simply delegates to the attrs constructor.
     */
    public TabItem(Context context, AttributeSet attrs, int defStyle,String text, int normalImage,int seletedImage,int type) {
        this(context,attrs,text,normalImage,seletedImage,type);
    }

    public TabItem(Context context, AttributeSet attrs,
                   String text, int normalImage,int seletedImage, int type) {
        super(context, attrs);
        this.text = text;
        this.normalImage = normalImage;
        this.seletedImage = seletedImage;
        this.type = type;
        init(context, attrs);
    }

    public TabItem(Context context, String text, int normalImage,int seletedImage, int type) {
        super(context);
        this.text = text;
        this.normalImage = normalImage;
        this.seletedImage = seletedImage;
        this.type = type;
        init(context, null);
    }

    /**
     * Must run after the fields are assigned, because it reads text. Inflating with this as the
     * root attaches the layout's children to the tab, so findViewById below can find tab_text. The
     * final setSelected(false) starts every tab with the grey caption.
     */
    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.invitation_tab_item, this);

        this.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes the tab itself to the listener; setOnTabClickListener has to be called
                // before the first click arrives.
                listener.onClick(TabItem.this);

            }
        });

        tv = (TextView) findViewById(R.id.tab_text);
        tv.setText(text);


        setSelected(false);
    }

    public View getView() {
        return this;
    }

    /**
     * Only the caption color changes: "#f34a5d" when selected and "#828282" otherwise.
     */
    @Override
    public void setSelected(boolean selected) {
        if (selected) {
            tv.setTextColor(Color.parseColor("#f34a5d"));
        } else {
            tv.setTextColor(Color.parseColor("#828282"));
        }
    }

    public void setOnTabClickListener(OnTabClickListener l) {
        this.listener = l;
    }

    public static interface OnTabClickListener {
        public void onClick(TabItem tabItem);
    }

    /**
     * The type is an opaque int that callers use to tell tabs apart.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
