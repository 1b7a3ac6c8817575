/*
 * A Dialog, not an Activity, that lays out groups of buttons, each group as its own CornerListView
 * stacked in layout_buttons. The first group offers two share choices and the second offers
 * cancel. A click reads the tapped row's caption, looks up a method name in mSettingItemMethodMap,
 * and invokes that no-argument method by reflection. The share methods start ShareByFaceActivity
 * through the host Activity, with a "type" extra, and then dismiss. The host Activity also
 * supplies the display width that the dialog stretches to.
 */
package com.sun.tuituizu.invite;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sun.tuituizu.R;
import com.sun.tuituizu.adapter.ListButtonAdapter;
import com.valnevex.lib.baseworld.widget.CornerListView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FaceToFaceTypeActivity extends Dialog implements AdapterView.OnItemClickListener {

    private LinearLayout _cornerContainer;

    /**
     * Each inner list is one visual group; each map holds a "text" caption and an empty "value".
     */
    private List<List<Map<String, String>>> _listDatas = new ArrayList<List<Map<String, String>>>();
    private Context _context;
    private Activity _activity;
    // Maps each button caption to the name of the method invoked by reflection
    private HashMap<String, String> mSettingItemMethodMap = new HashMap<String, String>();
    /**
     * The theme goes to Dialog; the activity is kept for its window manager and for starting
     * activities.
     */
    public FaceToFaceTypeActivity(Context context,Activity activity, int theme) {
        super(context, theme);
        _context = context;
        this._activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.face_to_face_activity);

        // Clearing first keeps the groups from being added twice if onCreate runs again on this
        // instance.
        _listDatas.clear();

        List<Map<String, String>> listData = new ArrayList<Map<String, String>>();
        Map<String, String> map = new HashMap<String, String>();
        map.put("text", "分享android");
        map.put("value", "");
        listData.add(map);

        map = new HashMap<String, String>();
        map.put("text", "分享iOS");
        map.put("value", "");
        listData.add(map);
        _listDatas.add(listData);

        listData = new ArrayList<Map<String, String>>();
        map = new HashMap<String, String>();
        map.put("text", "取消");
        map.put("value", "");
        listData.add(map);
        _listDatas.add(listData);

        // Keys must equal the captions exactly, because onItemClick looks them up by displayed
        // text. The values must name public no-argument methods of this class, because
        // Class.getMethod finds only public members.
        mSettingItemMethodMap.put("分享android", "share_by_android");
        mSettingItemMethodMap.put("分享iOS", "share_by_ios");
        mSettingItemMethodMap.put("取消", "_cancel");
        int size = _listDatas.size();
        _cornerContainer = (LinearLayout) this.findViewById(R.id.layout_buttons);
        for (int i = 0; i < size; i++) {
            CornerListView cornerListView = new CornerListView(_context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            // Outer edges get an 8 margin and edges between groups get 4, so neighbouring groups
            // sit 8 apart. With two groups, group 0 gets (8,8,8,4) and group 1 gets (8,4,8,8); a
            // single group gets 8 on all sides.
            if (i == 0 && i == size - 1) {
                lp.setMargins(8, 8, 8, 8);
            } else if (i == 0) {
                lp.setMargins(8, 8, 8, 4);
            } else if (i == size - 1) {
                lp.setMargins(8, 4, 8, 8);
            } else {
                lp.setMargins(8, 4, 8, 4);
            }
            cornerListView.setLayoutParams(lp);

            // A cache color hint of 0 (transparent) keeps the list from painting a solid
            // background while it scrolls.
            cornerListView.setCacheColorHint(0);
            cornerListView.setDivider(_context.getResources().getDrawable(R.drawable.app_divider_h_gray));
            cornerListView.setScrollbarFadingEnabled(false);
            cornerListView.setVerticalScrollBarEnabled(false);
            _cornerContainer.addView(cornerListView);
            ListButtonAdapter adapter = new ListButtonAdapter(_listDatas.get(i), _context);
            cornerListView.setAdapter(adapter);
            cornerListView.setOnItemClickListener(this);
            // Each list's height is fixed to item count × button_item_height + 1, so no group
            // scrolls. For example, if button_item_height were 48px, the share group would be
            // 2×48+1 = 97px and the cancel group 49px.
            int height = _listDatas.get(i).size() * (int) _context.getResources().getDimension(R.dimen.button_item_height) + 1;
            cornerListView.getLayoutParams().height = height;
        }
        // Window width is set to the full display width and the decor padding is zeroed, so the
        // buttons span edge to edge over a blurred background.
        WindowManager wm = _activity.getWindowManager();

        Display display = wm.getDefaultDisplay();
        WindowManager.LayoutParams p = this.getWindow().getAttributes();
        p.width = display.getWidth();
        FaceToFaceTypeActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        FaceToFaceTypeActivity.this.getWindow().setAttributes(p);
        FaceToFaceTypeActivity.this.getWindow().getDecorView().setPadding(0, 0, 0, 0);

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
        // The clicked row must contain a tv_caption TextView. An unmapped caption gives a null
        // name, and getMethod then throws; that exception, like any reflection failure, is only
        // printed, and the dialog stays open.
        TextView textView = (TextView) view.findViewById(R.id.tv_caption);
        String key = textView.getText().toString();
        Class<? extends FaceToFaceTypeActivity> cls = getClass();
        try {
            Method method = cls.getMethod(mSettingItemMethodMap.get(key));
            method.invoke(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * startActivity goes through the host Activity and comes before dismiss(); the "type" extra is
     * "android".
     */
    public void share_by_android(){
        Intent i = new Intent(_context, ShareByFaceActivity.class);
        i.putExtra("type","android");
        _activity.startActivity(i);
        dismiss();
    }
    /**
     * Same as share_by_android, but with the "type" extra set to "iOS".
     */
    public void share_by_ios(){
        Intent i = new Intent(_context, ShareByFaceActivity.class);
        i.putExtra("type","iOS");
        _activity.startActivity(i);
        dismiss();
    }
    public void _cancel() {
        dismiss();
    }

}
