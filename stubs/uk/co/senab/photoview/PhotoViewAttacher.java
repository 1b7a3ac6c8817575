package uk.co.senab.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Stand-in for PhotoView's attacher (not served): zooms an ImageView through its image
 * matrix. The image is fitted to the view; a pinch zooms between 1x and 3x about the fingers,
 * a double tap zooms to 3x there or back to 1x, a drag pans a zoomed image within its edges
 * (at an edge or unzoomed the parent, e.g. a ViewPager, takes the drag), a single tap goes to
 * the view-tap listener and a long press to the long-click listener.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {
	private static final float MAX_SCALE = 3f;

	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}

	private final ImageView imageView;
	private final Matrix base = new Matrix();
	private final Matrix zoom = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private final GestureDetector gestures;
	private final ScaleGestureDetector scaler;
	private View.OnLongClickListener longClickListener;
	private OnViewTapListener viewTapListener;

	public PhotoViewAttacher(ImageView imageView) {
		this.imageView = imageView;
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		imageView.addOnLayoutChangeListener(this);
		scaler = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestures = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (!scaler.isInProgress()) pan(-dx, -dy);
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				zoomBy(scale() > 1f ? 1f / scale() : MAX_SCALE, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (viewTapListener != null) viewTapListener.onViewTap(PhotoViewAttacher.this.imageView, e.getX(), e.getY());
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (longClickListener != null) longClickListener.onLongClick(PhotoViewAttacher.this.imageView);
			}
		});
	}

	public void setOnLongClickListener(View.OnLongClickListener listener) {
		longClickListener = listener;
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		viewTapListener = listener;
	}

	/** Lets go of the view: its touch and layout listeners are removed. */
	public void cleanup() {
		imageView.setOnTouchListener(null);
		imageView.removeOnLayoutChangeListener(this);
	}

	/** Fits the current image to the view again and drops the zoom. */
	public void update() {
		base.reset();
		zoom.reset();
		Drawable d = imageView.getDrawable();
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && width() > 0 && height() > 0) {
			base.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, width(), height()), Matrix.ScaleToFit.CENTER);
		}
		apply();
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom,
			int oldLeft, int oldTop, int oldRight, int oldBottom) {
		if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) update();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) allowParentDrag(false);
		scaler.onTouchEvent(event);
		gestures.onTouchEvent(event);
		return true;
	}

	private int width() {
		return imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
	}

	private int height() {
		return imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
	}

	private float scale() {
		float[] values = new float[9];
		zoom.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	private void zoomBy(float factor, float x, float y) {
		float s = scale();
		factor = Math.max(1f / s, Math.min(factor, MAX_SCALE / s));
		zoom.postScale(factor, factor, x, y);
		keepInside();
		apply();
	}

	private void pan(float dx, float dy) {
		zoom.postTranslate(dx, dy);
		boolean atEdge = keepInside();
		apply();
		if (atEdge) allowParentDrag(true);
	}

	/** Keeps the image over the view (centred where it is smaller); true if it met a side edge. */
	private boolean keepInside() {
		Drawable d = imageView.getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) return true;
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		drawMatrix.set(base);
		drawMatrix.postConcat(zoom);
		drawMatrix.mapRect(r);
		float dx = shift(r.left, r.right, width());
		zoom.postTranslate(dx, shift(r.top, r.bottom, height()));
		return dx != 0 || r.width() <= width();
	}

	private static float shift(float start, float end, int size) {
		if (end - start <= size) return (size - start - end) / 2;
		if (start > 0) return -start;
		if (end < size) return size - end;
		return 0;
	}

	private void apply() {
		drawMatrix.set(base);
		drawMatrix.postConcat(zoom);
		imageView.setImageMatrix(drawMatrix);
	}

	private void allowParentDrag(boolean allow) {
		ViewParent parent = imageView.getParent();
		if (parent != null) parent.requestDisallowInterceptTouchEvent(!allow);
	}
}
