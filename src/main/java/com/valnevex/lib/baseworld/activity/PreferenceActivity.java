/*
 * Abstract base for settings-style screens: subclasses fill listDatas in setListDatas and build
 * their views in setLayout.
 */
package com.valnevex.lib.baseworld.activity;

import android.widget.LinearLayout;

import com.valnevex.lib.baseworld.BaseApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 类似 preference 的设置界面
 */
public abstract class PreferenceActivity extends BaseActivity {
	public List<List<Map<String, String>>> listDatas = new ArrayList<List<Map<String, String>>>();
    public LinearLayout cornerContainer = null;
    
    /**
     * 构造 listDatas
     */
	public abstract void setListDatas();
	/**
	 * 设置布局界面
	 */
	public abstract void setLayout();
	
	@Override
	public void onBackPressed() {
		// Standalone, the default back handling runs; inside a parent activity, the application
		// exits through that parent.
		if (getParent() == null) {
			super.onBackPressed();
		}else {
			((BaseApplication)getApplication()).exitApp(getParent());
		}
	}
}
