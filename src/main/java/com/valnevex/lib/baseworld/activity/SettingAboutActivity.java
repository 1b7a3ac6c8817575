/*
 * Shows the about screen: a back button and a line with the app name followed by the installed
 * version name.
 */
package com.valnevex.lib.baseworld.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valnevex.lib.baseworld.R;

/**
 * 关于: the app's name and installed version.
 */
public class SettingAboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_about_activity);
		findViewById(R.id.app_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// Stays empty if the package lookup fails, so the label then shows only the app name and a
		// space.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.app_name) + " " + version);
	}

	/**
	 * Nothing to refresh on resume; the version is read once in onCreate.
	 */
	@Override
	public void __show() {
	}
}
