/*
 * Shows a full-width dialog that pages through a list of image URLs, starting at a given index,
 * with a row of dots marking the current page. onCreate inflates one page view per URL and hands
 * them to MyAdapter, which sets each image from AsyncImageLoader and gives it a PhotoViewAttacher
 * whose long-press and tap events come back to this dialog. A long press offers to save the
 * current page's image to external storage and the system gallery; a tap cancels the dialog and
 * then calls the close listener if one is set. onCreate reads _urls and _activity, which only the
 * four-argument constructor sets.
 */
package com.sun.tuituizu.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sun.tuituizu.R;
import com.valnevex.lib.baseworld.utils.AsyncImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageViewActivity extends Dialog implements View.OnLongClickListener, PhotoViewAttacher.OnViewTapListener {

    private ViewPager view_pager;
    private LayoutInflater inflater;
    private List<View> list;
    private View item;
    /**
     * ImageView last set by the adapter, its load callback or the long-press handler; each writer
     * reassigns it before use.
     */
    private ImageView image;
    private PhotoViewAttacher mAttacher;
    private MyAdapter adapter;
    ArrayList<String> _urls;
    private Context _context;
    private Activity _activity;
    /**
     * Page shown first, and the dot that starts highlighted.
     */
    private int _index;
    /**
     * One dot per URL in URL order, so a page index is also a dot index.
     */
    private ImageView[] indicator_imgs;
    private onViewCloseListener mViewCloseListener;

    public void setViewCloseListener(onViewCloseListener _listener)
    {
        mViewCloseListener = _listener;
    }

    public interface onViewCloseListener
    {
        public void onViewClose();
    }

    public ImageViewActivity(@NonNull Context context) {
        super(context);
    }

    public ImageViewActivity(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * The list's size fixes the page and dot count; _index should lie in 0 to size−1, otherwise no
     * dot starts highlighted.
     */
    public ImageViewActivity(Context _context, Activity _activity, ArrayList<String> _urls, int _index)
    {
        super(_context);
        this._urls = _urls;
        this._context = _context;
        this._activity = _activity;
        this._index = _index;

        indicator_imgs = new ImageView[_urls.size()];
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before content is set, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

        this.setContentView(R.layout.image_view_activity);

        findViewById(R.id.btnRight).setVisibility(View.GONE);

        view_pager = (ViewPager)findViewById(R.id.view_pager);

        list = new ArrayList<View>();
        inflater = LayoutInflater.from(_context);
        // Every page view is built up front and kept; each position always reuses the same view,
        // and its tag holds its index.
        for (int i = 0; i < _urls.size(); i++) {
            item = inflater.inflate(R.layout.image_view_item, null);
            list.add(item);
            item.setTag(i);
        }
        adapter = new MyAdapter(list);

        view_pager.setAdapter(adapter);
        // The current item is set before the page listener is attached, so the listener hears
        // nothing about the first page; initIndicator highlights its dot instead.
        view_pager.setCurrentItem(_index);
        view_pager.setOnPageChangeListener(new MyListener());
        initIndicator();

        WindowManager windowManager = _activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams wlp = getWindow().getAttributes();
        // Width taken from the display so the dialog spans the screen; zero decor padding lets the
        // content reach its edges.
        wlp.width = display.getWidth(); //设置宽度
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        getWindow().setAttributes(wlp);
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
    }

    private void initIndicator()
    {
        View v = findViewById(R.id.indicator);
        for(int i = 0; i < _urls.size(); i++)
        {
            ImageView imgView = new ImageView(_context);
            // 10×10 pixel dots with 7 pixels of side margin and 10 above and below.
            LinearLayout.LayoutParams params_linear = new LinearLayout.LayoutParams(10, 10);
            params_linear.setMargins(7,10,7,10);
            imgView.setLayoutParams(params_linear);

            indicator_imgs[i] = imgView;

            if(i == _index)
                indicator_imgs[i].setBackgroundResource(R.drawable.dot_focused);
            else
                indicator_imgs[i].setBackgroundResource(R.drawable.dot_normal);

            ((ViewGroup) v).addView(indicator_imgs[i]);
        }
    }

    private class MyAdapter extends PagerAdapter {

        private List<View> mList;
        private AsyncImageLoader asyncImageLoader;

        public MyAdapter(List<View> list) {
            mList = list;
            asyncImageLoader = new AsyncImageLoader();
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is only detached; it stays in mList and is added again if the page comes
            // back.
            container.removeView(mList.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity is the match.
            return view == object;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {


            // Whatever loadDrawable returns is shown at once; when the callback delivers a
            // drawable it is set again on the same page view.
            Drawable cachedImage = asyncImageLoader.loadDrawable(_urls.get(position), new AsyncImageLoader.ImageCallback() {

                @Override
                public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                    View view = mList.get(position);
                    image = (ImageView) view.findViewById(R.id.image);
                    image.setImageDrawable(imageDrawable);
                    // A new attacher is made each time the drawable changes so its zoom matches
                    // the image now shown.
                    attachPhotoView(image);

                    // The view is re-added only while it is still attached to the container, so
                    // a page the pager has already destroyed stays out. addView on a view that
                    // has a parent throws, so it is removed first.
                    if (view.getParent() == container) {
                        container.removeView(view);
                        container.addView(view);
                    }

                }
            });

            View view = mList.get(position);
            image = (ImageView) view.findViewById(R.id.image);
            image.setImageDrawable(cachedImage);
            attachPhotoView(image);

            // addView throws for a view that already has a parent, so the page is removed first;
            // removing a view that is not a child changes nothing.
            container.removeView(mList.get(position));
            container.addView(mList.get(position));

            return mList.get(position);
        }

    }

    private void attachPhotoView(ImageView image) {

        // The ImageView's tag holds its current attacher, so the earlier one is cleaned up before
        // a new one replaces it and only one handles the image's touches.
        Object previous = image.getTag();
        if(previous instanceof PhotoViewAttacher){
            ((PhotoViewAttacher) previous).cleanup();
        }

        mAttacher = new PhotoViewAttacher(image);
        mAttacher.setOnLongClickListener(ImageViewActivity.this);
        mAttacher.setOnViewTapListener(ImageViewActivity.this);
        mAttacher.update();
        image.setTag(mAttacher);
    }

    public void saveImageToGallery(ImageView image) {

        // The bitmap comes from the view's drawing cache, so what is saved is what the view shows
        // at its on-screen size; a null cache ends with a failure toast.
        image.buildDrawingCache();
        Bitmap bmp= image.getDrawingCache();

        if(bmp == null)
        {
            Toast.makeText(_context, "图片保存失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // 首先保存图片
        File appDir = new File(Environment.getExternalStorageDirectory(), "tuituizu");
        // Files go in a "tuituizu" folder at the external storage root; if it cannot be made,
        // opening the file below throws FileNotFoundException and the save ends with a failure
        // toast.
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // Named by the current time in milliseconds and written as JPEG at quality 100.
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(_context, "图片保存失败", Toast.LENGTH_SHORT).show();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(_context, "图片保存失败", Toast.LENGTH_SHORT).show();
            return;
        }

        // 其次把文件插入到系统图库
        try {
            // A failure here is only logged; the scan broadcast and the success toast follow
            // regardless.
            MediaStore.Images.Media.insertImage(_context.getContentResolver(),
                    file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // 最后通知图库更新
        _context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath())));

        Toast.makeText(_context, "图片保存成功", Toast.LENGTH_SHORT).show();
    }


    private class MyListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            // Every dot is reset before the selected one is marked, since the previous selection
            // is not tracked; arg0 is the page index and so the dot index.
            for (int i = 0; i < indicator_imgs.length; i++)
                indicator_imgs[i].setBackgroundResource(R.drawable.dot_normal);

            indicator_imgs[arg0].setBackgroundResource(R.drawable.dot_focused);
        }
    }

    @Override
    public boolean onLongClick(View v) {

        // The sheet has one action, so index 0 is the save.
        String[] actions = new String[]{"图片保存"};
        FBActionSheetDialog actionSheet = new FBActionSheetDialog(_context, actions);
        actionSheet.setListener(new FBActionSheetDialog.OnActionSheetDialogLisenter() {
            @Override
            public void onActionSheetItemClick(int index, String text) {
                if(index == 0) {
                    // The current page's view is looked up in list, whose order matches the URLs,
                    // and its image is saved.
                    int n = view_pager.getCurrentItem();
                    View view = list.get(n);
                    image = (ImageView) view.findViewById(R.id.image);
                    saveImageToGallery(image);
                }
            }
        });
        actionSheet.show();

        // True consumes the long press.
        return true;
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        // The dialog is cancelled first, then the listener is told.
        this.cancel();
        if (mViewCloseListener != null) mViewCloseListener.onViewClose();
    }
}
