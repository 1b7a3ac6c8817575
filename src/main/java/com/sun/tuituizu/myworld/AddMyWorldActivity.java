/*
 * Lets a user write a post, attach images and pick a place, then uploads the images and saves the
 * post to the server. The shared files list backs the image grid: picked or captured images are
 * inserted at index 0, so the entry created in onCreate stays last and acts as the "add" cell. On
 * submit, uploadFileToServer uploads one image at a time, recording each returned URL on its entry
 * and rescanning, and only when none is left does saveMyWorld post the text, location and joined
 * URLs. On success the saved record is handed back to the caller through setResult.
 */
package com.sun.tuituizu.myworld;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.renredex.imagepicker.AndroidImagePicker;
import com.renredex.imagepicker.activity.ImagePreviewDeleteActivity;
import com.renredex.imagepicker.activity.ImagesGridActivity;
import com.renredex.imagepicker.bean.ImageItem;
import com.sun.tuituizu.R;
import com.sun.tuituizu.activity.BaiduMapSelectPositonActivity;
import com.sun.tuituizu.adapter.Image9ListAdapter2;
import com.sun.tuituizu.model.PermissionCheckUtils;
import com.sun.tuituizu.model.UploadFile;
import com.sun.tuituizu.model.UploadImageUtils;
import com.sun.tuituizu.model.UserInfo;
import com.sun.tuituizu.model.myworld.Result;
import com.valnevex.lib.baseworld.activity.BaseActivity;
import com.valnevex.lib.baseworld.utils.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddMyWorldActivity extends BaseActivity implements View.OnClickListener,
		AndroidImagePicker.OnImagePickCompleteListener, AndroidImagePicker.OnPictureTakeCompleteListener {
	public static final int DELETE_IMAGE = 1;
	public static final int GET_ADDRESS = 3;
	/**
	 * Grid data; the last entry is the add cell, so item counts used for grid height include it.
	 */
	private ArrayList<UploadFile> files = new ArrayList<UploadFile>();
	private EditText edtContent;
	private TextView submit;
	/**
	 * Entry whose upload is in flight, so the success callback knows which entry receives the URL;
	 * only one upload runs at a time.
	 */
	private UploadFile currentUpload = null;
	private TextView cancle;
	private LinearLayout llLocation;
	private TextView txtLocation;
	private Image9ListAdapter2 _adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_my_world);
		// The picker is a shared singleton, so earlier selections are cleared and this activity
		// registers itself for results; onDestroy removes the registration.
		AndroidImagePicker.getInstance().clear();
		AndroidImagePicker.getInstance().setOnImagePickCompleteListener(this);
		AndroidImagePicker.getInstance().setOnPictureTakeCompleteListener(this);
		files.add(new UploadFile(null, "add", null));
		GridView gv = (GridView) findViewById(R.id.imageList);
		submit = (TextView) findViewById(R.id.txt_submit);
		edtContent = (EditText) findViewById(R.id.edt_content);
		cancle = (TextView) findViewById(R.id.app_back);
		llLocation = (LinearLayout) findViewById(R.id.ll_location);
		txtLocation = (TextView) findViewById(R.id.txt_location);
		llLocation.setOnClickListener(this);
		submit.setOnClickListener(this);
		cancle.setOnClickListener(this);
		int height = (int) getResources().getDimension(
				R.dimen.add_image_9_list_width);
		// The returned value is passed to the adapter as the cell height for the grid.
		int cellheight = setGridViewHeightBasedOnChildren2(gv, files.size(),
				height);

		_adapter = new Image9ListAdapter2(files, this, cellheight);
		gv.setAdapter(_adapter);

		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tap on the last cell (the add entry) opens the picker; the picker opens only
				// if checkPermission returns true for storage and camera.
				if (position == files.size() - 1) {
					
					if(PermissionCheckUtils.checkPermission(AddMyWorldActivity.this, new String[] {
	                         Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA
	                 })){
					Intent intent = new Intent();

					AndroidImagePicker.getInstance().setSelectMode(1);
					AndroidImagePicker.getInstance().setShouldShowCamera(true);
					intent.putExtra("isCrop", false);
					intent.setClass(AddMyWorldActivity.this, ImagesGridActivity.class);
					startActivity(intent);
					}
				} else {
					// Any other cell opens a preview that can delete the image; its position is
					// sent as "index" and comes back in onActivityResult.
					UploadFile file = files.get(position);
					Intent intent = new Intent(AddMyWorldActivity.this,
							ImagePreviewDeleteActivity.class);
					intent.putExtra("path", file.pathname);
					intent.putExtra("index", position);
					startActivityForResult(intent, DELETE_IMAGE);
				}
			}

		});

	}

	@Override
	public void __show() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_back:
			this.finish();
			break;
		case R.id.txt_submit:
			// A post needs non-blank text; otherwise a toast is shown and nothing is uploaded.
			if (edtContent.getText().toString().trim().length() == 0) {
				Toast.makeText(this, "请填写这一刻的想法", Toast.LENGTH_SHORT).show();
			} else {
				uploadFileToServer();
			}
			break;
		case R.id.ll_location:
			Intent intent = new Intent(this, BaiduMapSelectPositonActivity.class);
			startActivityForResult(intent, 1003);
			break;
		default:
			break;
		}

	}

	@Override
	public void onImagePickComplete(List<ImageItem> items) {
		for (ImageItem imageItem : items) {
			// Inserting at 0 keeps the add entry last; with two picked items A then B, the list
			// becomes B, A, add.
			files.add(0, new UploadFile(null, imageItem.name, imageItem.path));
		}
		_adapter.notifyDataSetChanged();

		setGridViewHeightBasedOnChildren(
				(GridView) findViewById(R.id.imageList), files.size());
	}

	@Override
	public void onPictureTakeComplete(String picturePath) {
		// A captured photo has no separate name, so its path is used for both.
		files.add(0, new UploadFile(null, picturePath, picturePath));
		_adapter.notifyDataSetChanged();

		setGridViewHeightBasedOnChildren(
				(GridView) findViewById(R.id.imageList), files.size());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AndroidImagePicker.getInstance().deleteOnImagePickCompleteListener(
				this);
		AndroidImagePicker.getInstance().deleteOnPictureTakeCompleteListener(
				this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case GET_ADDRESS:
				break;
			case DELETE_IMAGE:
				// Defaults to -1 so a missing extra removes nothing.
				int index = data.getIntExtra("index", -1);
				if (index >= 0) {
					files.remove(index);
					_adapter.notifyDataSetChanged();
					// The grid is resized after each change so rows match the new count.
					setGridViewHeightBasedOnChildren((GridView) findViewById(R.id.imageList), files.size());
				}
				break;
				
			case 1003:
				// The place picker returns the chosen place's name, which saveMyWorld later sends
				// as "position".
				txtLocation.setText(data.getStringExtra("name"));
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void uploadFileToServer() {
		showProgressBar("", getString(R.string.progress_upload_file));

		// Finds the first entry with a local path but no URL yet; already uploaded entries are
		// skipped, so repeated calls make progress.
		for (UploadFile file : files) {

			// 上传文件
			if (file.url == null && file.pathname != null) {
				currentUpload = file;
				new UploadImageUtils(AddMyWorldActivity.this).upload(file.pathname,
						new UploadImageUtils.OnUploadImageSuccessed() {

							@Override
							public void onUploadImageSuccessedListener(String url) {
								if (currentUpload != null)
									currentUpload.url = url;
								// Rescanning after each success uploads the next pending image;
								// when none remain the loop ends and the post is saved.
								uploadFileToServer();
							}

							@Override
							public void onUploadImageErrorListener() {
								hideProgressBar();
								Toast.makeText(AddMyWorldActivity.this, "上传图片失败！",
										Toast.LENGTH_SHORT).show();
							}

						});
				// Stops the scan so only one upload is started per call.
				return;
			}
		}

		// 提交到服务器
		saveMyWorld();
	}

	private void saveMyWorld() {
		String content = edtContent.getText().toString().trim();
		String position = txtLocation.getText().toString().trim();
		RequestParams rp = new RequestParams();
		rp.put("admid", UserInfo.user_id);
		rp.put("content", content);
		rp.put("position", position);
		String picsrcStr = "";
		// Joins every uploaded URL with ";"; for URLs a and b the result is "a;b".
		for (UploadFile file : files) {
			if (file.url != null) {
				if (picsrcStr.equals("")) {
					picsrcStr = file.url;
				} else {
					picsrcStr = picsrcStr + ";" + file.url;
				}
			}
		}
		// When any URL exists, the first list entry's URL is sent as mpic; with the list B, A, add
		// that is the most recently added image.
		String s = picsrcStr.equals("") ? "" : files.get(0).url;
		/*
		 * admid content type mpic(image); mvic; picsrcStr
		 */
		rp.put("type", 0);
		rp.put("mpic", s);
		rp.put("mvic", "");
		rp.put("picsrcStr", picsrcStr);

		new HttpUtils().post(this, "mobile/mw/save", rp,
				new HttpUtils.HttpCompletionHandler() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(String result) {
						try {
							JSONObject ret = new JSONObject(result);
							int errcode = ret.getInt("errcode");
							String errmsg = ret.getString("errmsg");
							// The server message is shown whatever the errcode; only errcode 0
							// ends the activity.
							Toast.makeText(AddMyWorldActivity.this, errmsg,
									Toast.LENGTH_SHORT).show();
							if (errcode == 0) {
								// The "data" object becomes the "info" extra returned to the
								// caller as RESULT_OK.
								Result info = new Result(
										ret.getJSONObject("data"));

								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putSerializable("info", info);
								intent.putExtras(bundle);
								setResult(RESULT_OK, intent);
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A malformed response falls here; the progress bar is still hidden
							// below.
							Toast.makeText(AddMyWorldActivity.this, "提交失败！",
									Toast.LENGTH_SHORT).show();
						}

						hideProgressBar();
					}

					@Override
					public void onFailure(Throwable throwable) {
						throwable.printStackTrace();
						hideProgressBar();
					}
				});
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
