/*
 * Crops a picture to a square for an avatar. load decodes the file downsampled and turned upright.
 * CropView holds the bitmap, a matrix from bitmap to view coordinates and a frame that
 * onSizeChanged centres at 80% of the shorter side. Gestures move and scale the matrix, and fit
 * after each change keeps the bitmap covering the frame. getCropBitmap1 maps the frame back
 * through the inverse matrix to cut out the region, so the view must have been laid out first.
 */
package com.renredex.imagepicker.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.media.ExifInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * Shows the picture at the "key_pic_path" argument under a square crop frame; one finger moves
 * it, two fingers scale it, and it always covers the frame.
 */
public class AvatarCropFragment extends Fragment {
	private CropView mView;
	/** Shape of the crop frame; 0, the one used, is a square. */
	private int mType;

	public void setType(int type) {
		mType = type;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// load returns null when the file cannot be decoded; CropView then draws nothing and
		// ignores touches.
		mView = new CropView(getActivity(), load(getArguments().getString("key_pic_path")));
		return mView;
	}

	/** The part of the picture inside the frame, scaled down so no side exceeds maxSize. */
	public Bitmap getCropBitmap1(int maxSize) {
		Bitmap bmp = mView.mBitmap;
		Matrix inverse = new Matrix();
		// The inverse matrix turns the frame, in view coordinates, into bitmap pixels.
		mView.mMatrix.invert(inverse);
		RectF r = new RectF(mView.mFrame);
		inverse.mapRect(r);
		Rect src = new Rect();
		r.round(src);
		// Clips any rounding that reaches past the bitmap's edges.
		src.intersect(0, 0, bmp.getWidth(), bmp.getHeight());
		// Only scales down: a 1200 px crop with maxSize 400 gives s = 1/3, a 300 px crop keeps s =
		// 1.
		float s = Math.min(1f, (float) maxSize / Math.max(src.width(), src.height()));
		Matrix m = new Matrix();
		m.setScale(s, s);
		return Bitmap.createBitmap(bmp, src.left, src.top, src.width(), src.height(), m, true);
	}

	/** Decodes at most about 2048 pixels a side, upright as the EXIF orientation says. */
	private static Bitmap load(String path) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		o.inSampleSize = 1;
		// Doubles the sample size until the longer side fits 2048: a 5000 px side goes through 2
		// (2500 px) to 4 (1250 px).
		while (Math.max(o.outWidth, o.outHeight) / o.inSampleSize > 2048) {
			o.inSampleSize *= 2;
		}
		o.inJustDecodeBounds = false;
		Bitmap bmp = BitmapFactory.decodeFile(path, o);
		int degrees = 0;
		try {
			// A missing orientation tag defaults to 1, normal, which leaves degrees at 0.
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
			degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
					: orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
					: orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
		} catch (IOException e) {
			// An unreadable EXIF leaves the picture unrotated.
			e.printStackTrace();
		}
		if (bmp == null || degrees == 0) {
			return bmp;
		}
		Matrix m = new Matrix();
		m.postRotate(degrees);
		// A 90 or 270 degree turn swaps the copy's width and height.
		return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
	}

	private static class CropView extends View {
		final Bitmap mBitmap;
		final Matrix mMatrix = new Matrix();
		final RectF mFrame = new RectF();
		private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		private final ScaleGestureDetector mScale;
		private float mLastX, mLastY;

		CropView(Context context, Bitmap bitmap) {
			super(context);
			mBitmap = bitmap;
			mPaint.setColor(Color.WHITE);
			mPaint.setStyle(Paint.Style.STROKE);
			// A 2 dp stroke for the frame outline.
			mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
			mScale = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
				@Override
				public boolean onScale(ScaleGestureDetector d) {
					// Scales about the fingers' focus point; fit then undoes any zoom out that
					// would uncover the frame.
					mMatrix.postScale(d.getScaleFactor(), d.getScaleFactor(), d.getFocusX(), d.getFocusY());
					fit();
					return true;
				}
			});
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			// A 1000×1600 view gives an 800 px frame from (100, 400) to (900, 1200).
			float side = Math.min(w, h) * 0.8f;
			mFrame.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
			if (mBitmap != null) {
				// Scales the shorter bitmap side to the frame side and centres the bitmap, so it
				// covers the frame from the start.
				float s = side / Math.min(mBitmap.getWidth(), mBitmap.getHeight());
				mMatrix.setScale(s, s);
				mMatrix.postTranslate(mFrame.centerX() - mBitmap.getWidth() * s / 2, mFrame.centerY() - mBitmap.getHeight() * s / 2);
			}
		}

		/** Scales up and moves the picture so that it covers the frame. */
		private void fit() {
			RectF r = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
			mMatrix.mapRect(r);
			// s above 1 means the bitmap is narrower or shorter than the frame; scaling about the
			// frame centre by s makes it cover.
			float s = Math.max(mFrame.width() / r.width(), mFrame.height() / r.height());
			if (s > 1) {
				mMatrix.postScale(s, s, mFrame.centerX(), mFrame.centerY());
				r.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
				mMatrix.mapRect(r);
			}
			// Pulls back an edge that has moved inside the frame; since the bitmap is at least the
			// frame's size, at most one edge per axis needs it.
			float dx = r.left > mFrame.left ? mFrame.left - r.left : r.right < mFrame.right ? mFrame.right - r.right : 0;
			float dy = r.top > mFrame.top ? mFrame.top - r.top : r.bottom < mFrame.bottom ? mFrame.bottom - r.bottom : 0;
			mMatrix.postTranslate(dx, dy);
			invalidate();
		}

		@Override
		public boolean onTouchEvent(MotionEvent e) {
			if (mBitmap == null) {
				return false;
			}
			mScale.onTouchEvent(e);
			// Moves follow the centre of the fingers that stay down.
			int up = e.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? e.getActionIndex() : -1;
			float x = 0, y = 0;
			int n = 0;
			for (int i = 0; i < e.getPointerCount(); i++) {
				if (i != up) {
					x += e.getX(i);
					y += e.getY(i);
					n++;
				}
			}
			// n is at least 1, as a pointer going up leaves another one down.
			x /= n;
			y /= n;
			// Only moves translate; down and pointer events just reset the last point, so adding
			// or lifting a finger does not make the picture jump.
			if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
				mMatrix.postTranslate(x - mLastX, y - mLastY);
				fit();
			}
			mLastX = x;
			mLastY = y;
			return true;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if (mBitmap == null) {
				return;
			}
			canvas.drawBitmap(mBitmap, mMatrix, mPaint);
			canvas.save();
			// Clips the frame out so the dim layer covers only the outside.
			canvas.clipRect(mFrame, Region.Op.DIFFERENCE);
			canvas.drawColor(0x99000000);
			canvas.restore();
			canvas.drawRect(mFrame, mPaint);
		}
	}
}
