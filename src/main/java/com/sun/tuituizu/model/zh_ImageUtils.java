/*
 * Stores one PNG-named image in the app's private files directory and reads it back:
 * saveWeixinImage overwrites the file with the given bytes, and getWeixinImage decodes that same
 * file into a Bitmap.
 */
package com.sun.tuituizu.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class zh_ImageUtils {

	public static void saveWeixinImage(Context mContext, byte[] iamgeByte) {
		File file = new File(mContext.getFilesDir(), "weixiniamge.png");
		// The stream is closed by try-with-resources; a write failure is only logged, so the
		// caller cannot tell whether the save worked.
		try (FileOutputStream imageOutStream = new FileOutputStream(file)) {
			imageOutStream.write(iamgeByte);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static Bitmap getWeixinImage(Context mContext) {
		String iamgeDir = mContext.getFilesDir() + File.separator
				+ "weixiniamge.png";
		// decodeFile returns null when the file does not exist or cannot be decoded.
		return BitmapFactory.decodeFile(iamgeDir);
	}

}
