/*
 * Lets the user attach up to three pictures, a link and some text to a task, and gathers them into
 * request parameters. Tapping an image view stores its id in current_id and opens the system
 * picker. onActivityResult resolves the picked file's path, shrinks JPG or PNG images, saves them
 * through UploadUtils and keeps each File in files under the view id. The save button checks the
 * link, then builds a RequestParams from the task, the form, the user id and every stored file.
 */
package com.sun.tuituizu.question;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sun.tuituizu.R;
import com.sun.tuituizu.model.TaskInfo;
import com.sun.tuituizu.model.UploadUtils;
import com.sun.tuituizu.model.UserInfo;
import com.valnevex.lib.baseworld.activity.BaseActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class QuestionSaveActivity extends BaseActivity implements
		UploadUtils.OnUploadProcessListener {

	private TaskInfo _taskInfo;

	/**
	 * Saved pictures keyed by the String form of the image view id. Picking again for a slot
	 * replaces its file, so there are at most three entries.
	 */
	private Map<String, File> files = new HashMap<String, File>();

	/**
	 * Id of the image view tapped last. It is set before the picker starts and read when the
	 * result arrives, to choose which slot to fill.
	 */
	private int current_id = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_save_activity);
		_taskInfo = (TaskInfo) getIntent().getSerializableExtra("task");
		((Button) findViewById(R.id.app_back))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
		((Button) findViewById(R.id.btn_save))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						toUploadFile();
					}
				});
		((ImageView) findViewById(R.id.img_select_1))
				.setOnClickListener(imageClickListener);
		((ImageView) findViewById(R.id.img_select_2))
				.setOnClickListener(imageClickListener);
		((ImageView) findViewById(R.id.img_select_3))
				.setOnClickListener(imageClickListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private View.OnClickListener imageClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			current_id = v.getId();
			switch (current_id) {
			case R.id.img_select_1:
			case R.id.img_select_2:
			case R.id.img_select_3:
				Intent intent = new Intent();
				/* 开启Pictures画面Type设定为image */
				intent.setType("image/*");
				/* 使用Intent.ACTION_GET_CONTENT这个Action */
				intent.setAction(Intent.ACTION_GET_CONTENT);
				/* 取得相片后返回本画面 */
				startActivityForResult(intent, 1);
				break;
			}
		}
	};

	/**
	 * Only resultCode is checked, not requestCode, so any successful result is treated as a
	 * picture for current_id. A cancelled pick changes nothing.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (resultCode == RESULT_OK) {
			Uri uri = data.getData();
			try {
				String[] pojo = { MediaStore.Images.Media.DATA };
				Cursor cursor = managedQuery(uri, pojo, null, null, null);
				if (cursor != null) {
					ContentResolver cr = this.getContentResolver();
					int colunm_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String path = cursor.getString(colunm_index);

					// Paths ending in neither jpg nor png, such as .jpeg or .gif, are skipped
					// without any message.
					if (path.endsWith("jpg") || path.endsWith("png")) {
						BitmapFactory.Options opts = new BitmapFactory.Options();
						// Requests two bytes per pixel instead of four for the full-size decode.
						opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
						InputStream in = cr.openInputStream(uri);
						Bitmap bitmap;
						try {
							bitmap = BitmapFactory.decodeStream(in, null, opts);
						} finally {
							in.close();
						}
						int w = bitmap.getWidth();
						int h = bitmap.getHeight();

						// Fits the longer side to 800 px and keeps the ratio: 1600x1200 gives
						// 800x600, and 1000x2000 gives 400x800. Multiplying before the integer
						// division keeps precision, and the short side is rounded down.
						if (w > h) {
							bitmap = ThumbnailUtils.extractThumbnail(bitmap,
									800, 800 * h / w);
						} else {
							bitmap = ThumbnailUtils.extractThumbnail(bitmap,
									800 * w / h, 800);
						}

						try {
							// An IOException while saving is only logged. The preview below still
							// appears, but files gets no entry for this slot.
							File file = UploadUtils.saveBitmap(bitmap, uri
									.getPath());
							files.put(String.valueOf(current_id), file);
						} catch (IOException e) {
							e.printStackTrace();
						}

						ImageView imageView = (ImageView) findViewById(current_id);
						imageView.setImageBitmap(bitmap);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "图片读取失败！", Toast.LENGTH_SHORT).show();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * An empty link shows a toast asking for one and stops. Text made only of spaces passes the
	 * check.
	 */
	private void toUploadFile() {
		String url = ((EditText) findViewById(R.id.edt_link)).getText()
				.toString();
		if (url.equals("")) {
			Toast.makeText(this, "请输入链接！", Toast.LENGTH_SHORT).show();
		} else {
			String content = ((EditText) findViewById(R.id.edt_content))
					.getText().toString();
			UploadUtils uploadUtil = UploadUtils.getInstance();
			uploadUtil.setOnUploadProcessListener(this); // 设置监听器监听上传状态

			RequestParams rp = new RequestParams();
			rp.put("TaskID", String.valueOf(_taskInfo.getid()));
			rp.put("SubLink", url);
			rp.put("Content", content);
			rp.put("userId", String.valueOf(UserInfo.user_id));
			try {
				if (files != null) {
					int i = 1;
					// Files are numbered uploadfile1, uploadfile2 and so on in HashMap iteration
					// order, which need not follow the order of the three image views.
					for (Map.Entry<String, File> entry : files.entrySet()) {
						rp.put("uploadfile" + i, entry.getValue());
						i++;
					}
				}
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
		}
	}

	@Override
	public void onUploadDone(int responseCode, String message) {

	}

	@Override
	public void onUploadProcess(int uploadSize) {

	}

	@Override
	public void initUpload(int fileSize) {
	}

	@Override
	public void __show() {
	}

}
