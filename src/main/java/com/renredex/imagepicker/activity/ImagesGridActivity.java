/*
 * Lets the user choose images from the gallery or take a new picture, reporting to
 * AndroidImagePicker. onCreate loads image paths from MediaStore once, newest first, and builds a
 * grid adapter whose position 0 is a camera cell when the picker asks for one, with images shifted
 * by one. In single mode a tap picks and finishes. In multi mode taps toggle items in the picker's
 * shared selection and OK reports it. The camera target file in mPhoto survives recreation through
 * the saved state, and onActivityResult reports it once it has content.
 */
package com.renredex.imagepicker.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.renredex.imagepicker.AndroidImagePicker;
import com.renredex.imagepicker.R;
import com.renredex.imagepicker.bean.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the images MediaStore holds, newest first, with a camera cell first when the picker
 * asks for one. Results go to the AndroidImagePicker listeners.
 */
public class ImagesGridActivity extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final int REQUEST_CAMERA = 1;

	private final List<ImageItem> mImages = new ArrayList<ImageItem>();
	private AndroidImagePicker mPicker;
	private BaseAdapter mAdapter;
	private Button mOk;
	private File mPhoto;
	/**
	 * Cell height is a third of the screen width: 1080 px gives 360 px rows.
	 */
	private int mSide;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagepicker_activity_images_grid);
		mPicker = AndroidImagePicker.getInstance();
		if (savedInstanceState != null) {
			// Restores the camera target, since the activity may be recreated while the camera app
			// is in front.
			mPhoto = (File) savedInstanceState.getSerializable("photo");
		}
		mSide = getResources().getDisplayMetrics().widthPixels / 3;
		findViewById(R.id.btn_backpress).setOnClickListener(this);
		mOk = (Button) findViewById(R.id.btn_ok);
		mOk.setOnClickListener(this);
		// The OK button shows only in multi mode (1); in mode 0 a single tap ends the pick.
		mOk.setVisibility(mPicker.getSelectMode() == 1 ? View.VISIBLE : View.GONE);
		updateOk();

		Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME },
				null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (c != null) {
			while (c.moveToNext()) {
				// Rows with no file path are skipped, as each cell loads its image from the path.
				if (c.getString(0) != null) {
					mImages.add(new ImageItem(c.getString(0), c.getString(1)));
				}
			}
			c.close();
		}

		mAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				// One extra position for the camera cell: 20 images give 21 cells.
				return mImages.size() + (mPicker.isShouldShowCamera() ? 1 : 0);
			}

			/** null is the camera cell. */
			@Override
			public ImageItem getItem(int position) {
				if (!mPicker.isShouldShowCamera()) {
					return mImages.get(position);
				}
				// With the camera cell shown, image i sits at position i + 1.
				return position == 0 ? null : mImages.get(position - 1);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View v, ViewGroup parent) {
				if (v == null) {
					v = getLayoutInflater().inflate(R.layout.imagepicker_grid_item, parent, false);
					v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mSide));
				}
				ImageView iv = (ImageView) v.findViewById(R.id.iv_thumb);
				ImageItem item = getItem(position);
				if (item == null) {
					// Clears any Glide load still bound to this recycled view, so a late image
					// cannot replace the camera icon.
					Glide.clear(iv);
					iv.setImageResource(R.drawable.imagepicker_camera);
				} else {
					Glide.with(ImagesGridActivity.this).load(new File(item.path))
							.placeholder(R.drawable.imagepicker_default).centerCrop().into(iv);
				}
				// The selection is matched through ImageItem.equals, which compares paths.
				boolean checked = item != null && mPicker.getSelected().contains(item);
				v.findViewById(R.id.iv_check).setVisibility(checked ? View.VISIBLE : View.GONE);
				return v;
			}
		};
		GridView grid = (GridView) findViewById(R.id.gridview);
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("photo", mPhoto);
	}

	private void updateOk() {
		int n = mPicker.getSelected().size();
		mOk.setEnabled(n > 0);
		mOk.setText(getString(R.string.imagepicker_done, n));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_ok) {
			mPicker.notifyImagePickComplete();
		}
		// Back and OK both finish; only OK reports the selection.
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ImageItem item = (ImageItem) mAdapter.getItem(position);
		if (item == null) {
			takePicture();
			return;
		}
		List<ImageItem> selected = mPicker.getSelected();
		if (mPicker.getSelectMode() == 0) {
			// Single mode replaces any selection with this item and reports it at once.
			selected.clear();
			selected.add(item);
			mPicker.notifyImagePickComplete();
			finish();
			return;
		}
		// remove returns false when the item was not selected, so the tap adds it; otherwise the
		// tap has just removed it.
		if (!selected.remove(item)) {
			selected.add(item);
		}
		mAdapter.notifyDataSetChanged();
		updateOk();
	}

	/** The camera app writes the picture into a file of this app, shared through FileProvider. */
	private void takePicture() {
		mPhoto = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "IMG_" + System.currentTimeMillis() + ".jpg");
		// The authority is the package name plus ".imagepicker"; getUriForFile needs a
		// FileProvider declared under that authority.
		Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".imagepicker", mPhoto);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		// Lets the camera app write to the file through the content URI.
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		try {
			startActivityForResult(intent, REQUEST_CAMERA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.imagepicker_no_camera, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture or a missing or empty file is ignored, and the grid stays open.
		if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && mPhoto != null && mPhoto.length() > 0) {
			mPicker.notifyPictureTakeComplete(mPhoto.getAbsolutePath());
			finish();
		}
	}
}
