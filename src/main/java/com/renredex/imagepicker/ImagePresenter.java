/*
 * Contract for loading an image path into an ImageView, either with a fallback resource or with
 * two size values.
 */
package com.renredex.imagepicker;

import android.widget.ImageView;

public interface ImagePresenter {
	public void onPresentImage(ImageView imageView, String path, int default_resource);
	public void onPresentImageSize(ImageView imageView, String path, int size1, int size2);
}
