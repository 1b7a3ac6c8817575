package com.renredex.imagepicker.bean;

/** An image of the device's MediaStore: its file path and display name. */
public class ImageItem {
	public String path;
	public String name;

	public ImageItem(String path, String name) {
		this.path = path;
		this.name = name;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ImageItem && path.equals(((ImageItem) o).path);
	}

	@Override
	public int hashCode() {
		return path.hashCode();
	}
}
