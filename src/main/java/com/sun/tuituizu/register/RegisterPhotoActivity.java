/*
 * Lets the user pick a gallery image or take a photo, crop it, upload it, and save its URL as the
 * main profile picture or as a secondary picture. The shared image picker reports the chosen path
 * through listener callbacks into mPath, and onResume then shows an AvatarCropFragment for that
 * path. Pressing next crops to a bitmap, writes it as a JPEG in the cache directory and uploads
 * the file. The returned URL is then posted to an endpoint chosen by the "type" extra, and the
 * activity finishes with RESULT_OK. A progress dialog spans both the upload and the save request.
 */
package com.sun.tuituizu.register;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.renredex.imagepicker.AndroidImagePicker;
import com.renredex.imagepicker.activity.ImagesGridActivity;
import com.renredex.imagepicker.bean.ImageItem;
import com.renredex.imagepicker.ui.AvatarCropFragment;
import com.sun.tuituizu.R;
import com.sun.tuituizu.model.UploadImageUtils;
import com.sun.tuituizu.model.UserInfo;
import com.valnevex.lib.baseworld.utils.HttpUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterPhotoActivity extends FragmentActivity implements View.OnClickListener, AndroidImagePicker.OnImagePickCompleteListener, AndroidImagePicker.OnPictureTakeCompleteListener {

	/**
	 * JPEG written by saveImage; deleted and cleared once the upload succeeds.
	 */
	private File mTmpFile;
	/**
	 * Server URL of the uploaded image, handed from the upload callback to saveDetail.
	 */
	private String mUrl;
	/**
	 * "change_head" changes only the button label, and "change_xiehou" switches saveDetail to the
	 * secondary-picture endpoint; null or any other value saves the main picture.
	 */
	private String mType;
	/**
	 * Path of the picked or taken image; written by the picker callbacks and read in onResume.
	 */
	private String mPath;
	private ProgressDialog _progressDialog;
	/**
	 * Null until an image has been shown for cropping, and the next button refuses to continue
	 * while it is null.
	 */
	private AvatarCropFragment mFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_photo_activity);
		
		// The picker is a shared instance, so earlier selections are cleared and this activity
		// registers as its listener; onDestroy removes both listeners.
		AndroidImagePicker.getInstance().clear();
		AndroidImagePicker.getInstance().setOnImagePickCompleteListener(this);
		AndroidImagePicker.getInstance().setOnPictureTakeCompleteListener(this);
		
		findViewById(R.id.app_back).setOnClickListener(this);
		findViewById(R.id.btn_next).setOnClickListener(this);
		findViewById(R.id.btn_select_pic).setOnClickListener(this);
		findViewById(R.id.btn_change).setOnClickListener(this);
		findViewById(R.id.img_tips).setVisibility(View.GONE);
		
		mType = getIntent().getStringExtra("type");
		if (mType!=null&&mType.equals("change_head")) {
			((Button) findViewById(R.id.btn_next)).setText("保存头像");
		} else {
			((Button) findViewById(R.id.btn_next)).setText("开始邂逅");
		}
		/** 是否显示更换图片按钮 */
		findViewById(R.id.btn_change).setVisibility(View.GONE);
		((TextView)findViewById(R.id.tv_hello)).setText(String.format("你好，%s", UserInfo.nickname));
	}


	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.app_back:
				onBackPressed();
				break;
			case R.id.btn_next:
				if (mFragment==null) {
					Toast.makeText(this, "请先编辑头像！", Toast.LENGTH_SHORT).show();
					break;
				}
				// The cropped bitmap goes straight to saveImage, which starts the write, upload
				// and save chain.
				Bitmap bmp = mFragment.getCropBitmap1(800);
				saveImage(bmp);
				break;
			case R.id.btn_select_pic:
				// The picker opens only after the permission request succeeds; otherwise a toast
				// asks the user to enable access in system settings.
				AndPermission.with(this)
						.permission(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
						.callback(new PermissionListener() {
							@Override
							public void onSucceed(int requestCode, List<String> grantPermissions) {
								// 相应权限同意后的执行动作。
								Intent intent = new Intent();
								// 图片选择模式
								AndroidImagePicker.getInstance().setSelectMode(0);
								// 设置是否显示照相按钮
								AndroidImagePicker.getInstance().setShouldShowCamera(true);
								// 裁切功能
								intent.putExtra("isCrop", false);
								// isCrop is false because cropping happens in AvatarCropFragment
								// on this screen, not in the picker.
								intent.setClass(RegisterPhotoActivity.this, ImagesGridActivity.class);
								startActivity(intent);
							}

							@Override
							public void onFailed(int requestCode, List<String> deniedPermissions) {
								// 申请权限失败的执行动作。
								Toast.makeText(RegisterPhotoActivity.this, "未开启相机或存储访问权限，请在系统设置中开启！", Toast.LENGTH_SHORT).show();
							}
						}).start();
				break;
			case R.id.btn_change:
				// Returns the screen to its picking state; mPath and mFragment keep their values,
				// so next still uploads the previous crop.
				findViewById(R.id.btn_change).setVisibility(View.GONE);
				findViewById(R.id.btn_select_pic).setVisibility(View.VISIBLE);
				findViewById(R.id.container).setVisibility(View.GONE);
				findViewById(R.id.img_tips).setVisibility(View.GONE);
				break;
		}
	}
	

	@Override
	protected void onDestroy() {
		AndroidImagePicker.getInstance().deleteOnImagePickCompleteListener(this);
		AndroidImagePicker.getInstance().deleteOnPictureTakeCompleteListener(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Coming back from the picker resumes this activity after the callback has set mPath.
		// Every resume with a path replaces the crop fragment with a new one.
		if (mPath!=null) {
			mFragment = new AvatarCropFragment();
			Bundle args = new Bundle();
			args.putString("key_pic_path", mPath);
			mFragment.setArguments(args);

			mFragment.setType(0);
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.container, mFragment).commit();
			findViewById(R.id.btn_select_pic).setVisibility(View.GONE);
			findViewById(R.id.container).setVisibility(View.VISIBLE);
			findViewById(R.id.img_tips).setVisibility(View.VISIBLE);
			
			((TextView)findViewById(R.id.tv_hello)).setText("新照片不错哦！");
			((TextView)findViewById(R.id.tv_desc)).setText("单指拖动或双指调整图片大小，开始邂逅吧！");
		}
		else {
			findViewById(R.id.img_tips).setVisibility(View.GONE);
		}
	}



	@Override
	public void onImagePickComplete(List<ImageItem> items) {
		// Only the first item is used; an empty list leaves mPath unchanged.
		for (ImageItem item : items) {
			mPath = item.path;
			break;
		}
	}



	@Override
	public void onPictureTakeComplete(String picturePath) {
		mPath = picturePath;
	}
	
	private void saveImage(Bitmap bmp) {
		// The file is named after a millisecond timestamp, so each save writes a new file.
		String filename = String.valueOf(System.currentTimeMillis()) + ".jpg";
		mTmpFile = new File(getCacheDir(), filename);
		try {
			// try-with-resources closes the stream before the upload reads the file. An
			// IOException skips the upload and leaves the file in the cache.
			try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(mTmpFile))) {
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);  
				bos.flush();
			}
			uploadFileToServer(mTmpFile.getAbsolutePath());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	protected void uploadFileToServer(String picturePath) {
		showProgressBar("", "请稍候");
		UploadImageUtils uploader = new UploadImageUtils(this);
		// On success the progress dialog stays up, because saveDetail hides it only when its own
		// request ends.
		uploader.upload(picturePath, 1024, 1024, new UploadImageUtils.OnUploadImageSuccessed() {
			@Override
			public void onUploadImageSuccessedListener(String picPath) {
				if (mTmpFile!=null) {
					mTmpFile.delete();
					mTmpFile = null;
				}

				mUrl = picPath;

				saveDetail();
			}

			@Override
			public void onUploadImageErrorListener() {
				hideProgressBar();
				Toast.makeText(RegisterPhotoActivity.this, "上传图片失败！", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void saveDetail() {
		RequestParams rp = new RequestParams();
		rp.put("id", UserInfo.user_id);

		String apiName = "account/detail/updatesave";
		// Only "change_xiehou" changes the endpoint and parameter name; "change_head" and a
		// missing type both post account.personPic.
		if (mType != null && mType.equals("change_xiehou")) {
			apiName = "mobile/account/userinfo/personPic1/add";
			rp.put("personPic1", mUrl);
		} else {
			rp.put("account.personPic", mUrl);
		}

		HttpUtils hu = new HttpUtils();
		hu.post(this, apiName, rp, new HttpUtils.HttpCompletionHandler(){
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject ret = new JSONObject(result);
					int errcode = ret.getInt("errcode");
					if (errcode==0) {
						// Set only when the main profile picture was updated.
						if (mType == null || !mType.equals("change_xiehou")) {
							UserInfo.personPic = mUrl;
						}
						// islimited is read from "data" only for secondary pictures. A missing key
						// throws JSONException, which skips setResult and finish.
						if (mType != null && mType.equals("change_xiehou")) {
							JSONObject data = ret.getJSONObject("data");
							UserInfo.islimited = data.getInt("islimited");
						}
						Intent intent = new Intent();
						setResult(RESULT_OK, intent);
						finish();
					}
					else {
						String errmsg = ret.getString("errmsg");
						Toast.makeText(RegisterPhotoActivity.this, errmsg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Also runs after a JSONException, so a malformed reply still closes the dialog.
				hideProgressBar();
			}

			@Override
			public void onFailure(Throwable error) {
				error.printStackTrace();
				hideProgressBar();
			}
		});
	}
	
	public void showProgressBar(String title, String message) {
		// Created once and reused; if it is already showing, the new title and message are not
		// applied.
		if (_progressDialog == null) {
			_progressDialog = new ProgressDialog(this);
		}
		if (!_progressDialog.isShowing()) {
			_progressDialog.setTitle(title);
			_progressDialog.setMessage(message);
			_progressDialog.show();
		}
	}

	public void hideProgressBar() {
		// Allows calls made before any dialog has been created.
		if (_progressDialog != null) {
			_progressDialog.dismiss();
		}
	}
	
}
