/*
 * Every answer carries request code 1, where the library reports the code set through its
 * requestCode call.
 */
package com.yanzhenjie.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for AndPermission's request (the library is not served): asks Android's own
 * permission check, requests what is not granted through a headless fragment, and answers
 * through the listener.
 */
public class AndPermission {
	private static final int REQUEST_CODE = 1;

	private final Activity activity;
	private String[] permissions = new String[0];
	private PermissionListener listener;

	private AndPermission(Activity activity) {
		this.activity = activity;
	}

	public static AndPermission with(Activity activity) {
		return new AndPermission(activity);
	}

	public AndPermission permission(String... permissions) {
		this.permissions = permissions;
		return this;
	}

	public AndPermission callback(PermissionListener listener) {
		this.listener = listener;
		return this;
	}

	public void start() {
		List<String> denied = new ArrayList<String>();
		for (String permission : permissions) {
			if (activity.checkPermission(permission, Process.myPid(), Process.myUid())
					!= PackageManager.PERMISSION_GRANTED) denied.add(permission);
		}
		if (denied.isEmpty()) {
			listener.onSucceed(REQUEST_CODE, Arrays.asList(permissions));
		} else if (Build.VERSION.SDK_INT < 23) {
			listener.onFailed(REQUEST_CODE, denied);
		} else {
			RequestFragment fragment = new RequestFragment();
			fragment.listener = listener;
			fragment.permissions = denied.toArray(new String[0]);
			fragment.granted = new ArrayList<String>(Arrays.asList(permissions));
			fragment.granted.removeAll(denied);
			activity.getFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
		}
	}

	/** Asks the user for the permissions not yet granted and answers when they reply. */
	public static class RequestFragment extends Fragment {
		PermissionListener listener;
		String[] permissions;
		List<String> granted;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (listener == null) {
				getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
			} else {
				requestPermissions(permissions, REQUEST_CODE);
			}
		}

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] names, int[] results) {
			List<String> denied = new ArrayList<String>();
			for (int i = 0; i < names.length; i++) {
				if (i < results.length && results[i] == PackageManager.PERMISSION_GRANTED) granted.add(names[i]);
				else denied.add(names[i]);
			}
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
			if (denied.isEmpty()) listener.onSucceed(requestCode, granted);
			else listener.onFailed(requestCode, denied);
		}
	}
}
