package com.valnevex.lib.baseworld.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.valnevex.widget.image.SmartImageView;

/**
 * 圆形头像：the picture, loaded from a URL, is drawn inside a circle, with an optional ring.
 */
public class CircleImageView extends SmartImageView {

	private final Path circle = new Path();
	private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.CENTER_CROP);
		border.setStyle(Paint.Style.STROKE);
	}

	public void setUrl(String url) {
		setUrl(url, 0, 0);
	}

	/** borderWidth in px and borderColor (e.g. -1, white) of the ring; a width of 0 draws none. */
	public void setUrl(String url, int borderWidth, int borderColor) {
		border.setStrokeWidth(borderWidth);
		border.setColor(borderColor);
		setImageUrl(url);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = Math.min(getWidth(), getHeight()) / 2f;
		circle.reset();
		circle.addCircle(getWidth() / 2f, getHeight() / 2f, r, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(circle);
		super.onDraw(canvas);
		canvas.restore();
		if (border.getStrokeWidth() > 0) canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r - border.getStrokeWidth() / 2, border);
	}
}
