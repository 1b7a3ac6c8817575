/*
 * Holds the picker state the screens share through the one instance from getInstance: the select
 * mode and camera flag ImagesGridActivity reads, the selection list it edits in place, and the
 * listeners that receive results. notifyImagePickComplete hands out a copy of the selection and
 * empties it, so the next pick starts clean. The pick and take listeners are single slots that the
 * next set replaces, while crop listeners form a list without duplicates.
 */
package com.renredex.imagepicker;

import android.graphics.Bitmap;

import com.renredex.imagepicker.bean.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared state of the picker: the mode ImagesGridActivity starts in, the current selection, and
 * the listeners that receive its results.
 */
public class AndroidImagePicker {
	public interface OnImagePickCompleteListener {
		void onImagePickComplete(List<ImageItem> items);
	}

	public interface OnPictureTakeCompleteListener {
		void onPictureTakeComplete(String picturePath);
	}

	public interface OnImageCropCompleteListener {
		void onImageCropComplete(Bitmap bmp, Bitmap cropBmp, float ratio);
	}

	/**
	 * Created on the first getInstance call.
	 */
	private static AndroidImagePicker sInstance;

	/** 0 picks one image, 1 several. */
	private int mSelectMode;
	private boolean mShouldShowCamera;
	private final List<ImageItem> mSelected = new ArrayList<ImageItem>();
	private OnImagePickCompleteListener mPickListener;
	private OnPictureTakeCompleteListener mTakeListener;
	private final List<OnImageCropCompleteListener> mCropListeners = new ArrayList<OnImageCropCompleteListener>();

	public static AndroidImagePicker getInstance() {
		if (sInstance == null) {
			sInstance = new AndroidImagePicker();
		}
		return sInstance;
	}

	/**
	 * Returns the live list itself; ImagesGridActivity adds to and removes from it directly.
	 */
	public List<ImageItem> getSelected() {
		return mSelected;
	}

	public void clear() {
		mSelected.clear();
	}

	public void setSelectMode(int mode) {
		mSelectMode = mode;
	}

	public int getSelectMode() {
		return mSelectMode;
	}

	public void setShouldShowCamera(boolean show) {
		mShouldShowCamera = show;
	}

	public boolean isShouldShowCamera() {
		return mShouldShowCamera;
	}

	public void setOnImagePickCompleteListener(OnImagePickCompleteListener l) {
		mPickListener = l;
	}

	/**
	 * Clears only when l is the listener set now, so a screen cannot remove a listener that a
	 * later screen has set.
	 */
	public void deleteOnImagePickCompleteListener(OnImagePickCompleteListener l) {
		if (mPickListener == l) {
			mPickListener = null;
		}
	}

	public void setOnPictureTakeCompleteListener(OnPictureTakeCompleteListener l) {
		mTakeListener = l;
	}

	public void deleteOnPictureTakeCompleteListener(OnPictureTakeCompleteListener l) {
		if (mTakeListener == l) {
			mTakeListener = null;
		}
	}

	public void addOnImageCropCompleteListener(OnImageCropCompleteListener l) {
		if (!mCropListeners.contains(l)) {
			mCropListeners.add(l);
		}
	}

	/** Hands the selection to the pick listener and starts a new one. */
	public void notifyImagePickComplete() {
		// Copied before clearing, since the listener receives the items after the shared list is
		// emptied.
		List<ImageItem> items = new ArrayList<ImageItem>(mSelected);
		mSelected.clear();
		if (mPickListener != null) {
			mPickListener.onImagePickComplete(items);
		}
	}

	public void notifyPictureTakeComplete(String path) {
		// With no listener set, the path is dropped.
		if (mTakeListener != null) {
			mTakeListener.onPictureTakeComplete(path);
		}
	}
}
