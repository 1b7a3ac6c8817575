package com.valnevex.widget.image;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

/**
 * ImageView that loads its picture from a URL. The load is kept in a field, not in the view's
 * tag, so callers may still set the tag; a new URL cancels the load before it.
 */
public class SmartImageView extends ImageView {

	private Request request;

	public SmartImageView(Context context) {
		super(context);
	}

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(String url) {
		Glide.with(getContext()).load(url).into(new GlideDrawableImageViewTarget(this) {
			@Override
			public void setRequest(Request r) {
				request = r;
			}

			@Override
			public Request getRequest() {
				return request;
			}
		});
	}
}
