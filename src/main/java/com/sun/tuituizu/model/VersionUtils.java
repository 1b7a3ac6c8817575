/*
 * Asks the server for the latest app version. When the installed version code is lower, it shows a
 * non-cancelable upgrade dialog whose confirm button starts a download service. The first check
 * fetches the version info and caches it in a lazily created singleton; later checks reuse the
 * cache.
 */
package com.sun.tuituizu.model;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sun.tuituizu.AppApplication;
import com.sun.tuituizu.R;
import com.valnevex.lib.baseworld.BaseApplication;
import com.valnevex.lib.baseworld.upgrade.AppUpgradeService;
import com.valnevex.lib.baseworld.utils.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionUtils {
	private static VersionUtils instance;
	private Context mContext;
	ProgressDialog mProgressDialog;
	/**
	 * -1 means nothing is cached yet. compare sets it only after every field has parsed, so after
	 * a failed parse the next check fetches again.
	 */
	public int mLatestVersionCode = -1;
	public String mLatestVersionUpdate = null;
	private String mLatestVersionDownload = null;
	private int mForce = 0;

	public static VersionUtils getInstance() {
		if (instance == null)
			instance = new VersionUtils();
		return instance;
	}

	public void checkNewVersion(final Context context, String result) {
		mContext = context;
		// The server is queried only while no version is cached; after that, compare(null) reuses
		// the stored values.
		if (mLatestVersionCode == -1) {
			HttpUtils http = new HttpUtils();
			RequestParams rp = new RequestParams();
			http.post(context, "GetNewVersion", rp, new HttpUtils.HttpCompletionHandler() {
				@Override
				public void onStart() {

				}

				@Override
				public void onSuccess(String result) {
					compare(result);
				}

				@Override
				public void onFailure(Throwable error) {
					error.printStackTrace();
					// Toasts and the dialog use the context of the most recent call, because
					// mContext is replaced on each check.
					Toast.makeText(mContext, R.string.check_new_version_exception, Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			compare(null);
		}
	}

	private void compare(String result) {
		if (result != null) {
			try {
				JSONObject version = new JSONObject(result);
				int code = version.getInt("code");
				mLatestVersionUpdate = version.getString("update");
				// The download path is appended to the app's domain to form the URL passed to the
				// upgrade service.
				mLatestVersionDownload = AppApplication.mDomain + version.getString("download");
				mForce = version.getInt("force");
				mLatestVersionCode = code;
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(mContext, R.string.check_new_version_exception, Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// For example, an installed code of 5 with a cached code of 7 shows the dialog, while 7
		// against 7 shows the already-latest toast.
		if (BaseApplication.mVersionCode < mLatestVersionCode) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(R.string.check_new_version);
			builder.setMessage(mLatestVersionUpdate);
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.app_upgrade_confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(mContext, AppUpgradeService.class);
					intent.putExtra("downloadUrl", mLatestVersionDownload);
					mContext.startService(intent);
				}
			});
			// A cancel button is added only when force is 0; with any other value, the dialog can
			// only be left through the upgrade button.
			if (mForce == 0)
				builder.setNegativeButton(R.string.app_upgrade_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			AlertDialog mAlertDialog = builder.create();
			mAlertDialog.show();
		} else {
			Toast.makeText(mContext, R.string.check_new_version_latest, Toast.LENGTH_SHORT).show();
		}
	}
}
