package com.renredex.imagepicker.ui;

import android.support.v4.app.Fragment;

/** Preview page of the picker; only a field type here (ImagePreviewDeleteActivity). */
public class ImagePreviewFragment extends Fragment {
}
