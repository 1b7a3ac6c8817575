/*
 * A bottom-style dialog offering a delete action and a cancel action, each in its own rounded list
 * group. onCreate builds the two groups as data maps, gives each a CornerListView sized to its
 * rows, and stretches the window to the screen width. A tapped row's caption text is looked up in
 * mSettingItemMethodMap to get a method name, and that public no-argument method is invoked by
 * reflection. delete reports choice 1 to the registered callback before dismissing, while _cancel
 * only dismisses.
 */
package com.sun.tuituizu.zurenquan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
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

public class ReplyLongClickActivity extends Dialog implements AdapterView.OnItemClickListener {
	private LinearLayout _cornerContainer;// 滚动列表容器
	private Context _context = null;// 上下文
	private Activity _activity;// 界面
	/**
	 * Each inner list is one button group, and each map is a row whose "text" entry is its
	 * caption.
	 */
	private List<List<Map<String, String>>> _listDatas = new ArrayList<List<Map<String, String>>>();// 数据数组

	private onReplyLongClickCallback _lisenter;

	// 构造函数
	public ReplyLongClickActivity(Context context,Activity activity, int theme) {
		super(context, theme);
		this._context = context;
		this._activity = activity;
	}
	
	public void setOnReplyLongClickCallback(onReplyLongClickCallback lisenter){
		_lisenter = lisenter;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.face_to_face_activity);

		// 清空数据
		_listDatas.clear();

		// 第一部分
		List<Map<String, String>> listData = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("text", "删除");
		map.put("value", "");
		listData.add(map);
		_listDatas.add(listData);
		
		listData = new ArrayList<Map<String, String>>();
		map = new HashMap<String, String>();
		map.put("text", "取消");
		map.put("value", "");
		listData.add(map);
		_listDatas.add(listData);
		
		// Keys must equal the caption text read back from tv_caption, and values must name public
		// no-argument methods of this class; renaming delete or _cancel breaks the lookup.
		mSettingItemMethodMap.put("删除", "delete");
		mSettingItemMethodMap.put("取消", "_cancel");

		// 获取按钮容器对象
		int size = _listDatas.size();
		_cornerContainer = (LinearLayout) findViewById(R.id.layout_buttons);
		for (int i = 0; i < size; i++) {
			CornerListView cornerListView = new CornerListView(_context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Outer edges get 8 and the gaps between groups get 4. With the two groups here, the
			// first uses 8,8,8,4 and the second 8,4,8,8.
			if (i == 0 && i == size - 1)
				lp.setMargins(8, 8, 8, 8);
			else if (i == 0)
				lp.setMargins(8, 8, 8, 4);
			else if (i == size - 1)
				lp.setMargins(8, 4, 8, 8);
			else
				lp.setMargins(8, 4, 8, 4);
			cornerListView.setLayoutParams(lp);
			cornerListView.setCacheColorHint(0);
			Drawable drawable = _context.getResources().getDrawable(
					R.drawable.app_divider_h_gray);
			cornerListView.setDivider(drawable); // 设置分隔线
			cornerListView.setScrollbarFadingEnabled(false);
			cornerListView.setVerticalScrollBarEnabled(false);
			_cornerContainer.addView(cornerListView);
			ListButtonAdapter adapter = new ListButtonAdapter(
					_listDatas.get(i), _context);
			cornerListView.setAdapter(adapter);
			cornerListView.setOnItemClickListener(this);

			// 计算ListView总高度
			int totalHeight = _listDatas.get(i).size() * (int)_context.getResources().getDimension(R.dimen.button_item_height);
			totalHeight++;
			cornerListView.getLayoutParams().height = totalHeight;
		}

		// 自适应屏幕大小
		WindowManager windowManager = _activity.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams wlp = this.getWindow().getAttributes();

		// 设置为屏幕宽度
		wlp.width = display.getWidth();

		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

		this.getWindow().setAttributes(wlp);

		// Zero decor padding lets the width set above reach the screen edges.
		this.getWindow().getDecorView().setPadding(0, 0, 0, 0);
	}
	
	private HashMap<String, String> mSettingItemMethodMap = new HashMap<String, String>();
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// 按下某一项，通过反射调用该项对应的方法
		TextView textView = (TextView)view.findViewById(R.id.tv_caption);
		String key = textView.getText().toString();
		Class<?> c1 = this.getClass();//获得类ReplyLongClickActivity  
		try {
			// getMethod finds only public methods. A caption missing from the map gives a null
			// name, and the resulting exception is caught and printed, so the tap does nothing.
			Method replyMethod = c1.getMethod(mSettingItemMethodMap.get(key));
			replyMethod.invoke(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Index 1 is the only value this dialog passes to onSelectedType.
	 */
	public void delete(){
		if(_lisenter!=null){
			_lisenter.onSelectedType(1);
		}
		this.dismiss();
	}
	
	public void _cancel(){
		this.dismiss();
	}
	
	public interface onReplyLongClickCallback{
		public void onSelectedType(int index);
	}

}
