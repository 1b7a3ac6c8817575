package com.sun.tuituizu.model;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Prepares picked images for a task submission and tells a listener how an upload goes.
 */
public class UploadUtils {

	private static UploadUtils uploadUtils;

	private OnUploadProcessListener onUploadProcessListener;

	public static UploadUtils getInstance() {
		if (uploadUtils == null) {
			uploadUtils = new UploadUtils();
		}
		return uploadUtils;
	}

	public void setOnUploadProcessListener(OnUploadProcessListener listener) {
		this.onUploadProcessListener = listener;
	}

	/**
	 * Writes the bitmap as a JPEG into the temporary folder, named after the last part of path.
	 */
	public static File saveBitmap(Bitmap bitmap, String path) throws IOException {
		File file = new File(System.getProperty("java.io.tmpdir"), new File(path).getName() + ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
		return file;
	}

	public interface OnUploadProcessListener {
		void onUploadDone(int responseCode, String message);

		void onUploadProcess(int uploadSize);

		void initUpload(int fileSize);
	}
}
