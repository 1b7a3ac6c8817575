/*
 * Uploads the image at a given string. Glide loads it as a bitmap at the requested size, the
 * bitmap is saved as JPEG at quality 80 to tmp.jpg in the cache directory, and that file is posted
 * as part data to psm/pic/upload/file. In the JSON reply, errcode 0 passes the data string to the
 * listener's success method. A load, file, reply or network failure, or a nonzero errcode, calls
 * its error method instead. The listener and temp file are fields shared by all calls on one
 * instance.
 */
package com.sun.tuituizu.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.loopj.android.http.RequestParams;
import com.valnevex.lib.baseworld.utils.HttpUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片上传
 */

public class UploadImageUtils {

    private Context mContext;

    // 上传回调接口
    public interface OnUploadImageSuccessed {
        void onUploadImageSuccessedListener(String imageUrl);
        void onUploadImageErrorListener();
    }

    /**
     * Replaced on each upload call; callbacks read it when they fire, so they report to the
     * listener of the latest call.
     */
    private OnUploadImageSuccessed mListener;

    public UploadImageUtils(Context context) {
        mContext = context;
    }

    public void upload(String url, OnUploadImageSuccessed listener) {
        // Uses a 640 by 640 target size.
        upload(url, 640, 640, listener);
    }

    private File mTmpFile;

    public void upload(String url, int w, int h, OnUploadImageSuccessed imageListener) {
        mListener = imageListener;
        Glide.with(mContext).load(url).asBitmap().into(new SimpleTarget<Bitmap>(w, h) {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = false;

                try {
                    // 将该图片保存至文件
                    mTmpFile = new File(mContext.getCacheDir(), "tmp.jpg");
                    // Same file name every time, so each upload overwrites the previous temp
                    // image.
                    FileOutputStream fos = new FileOutputStream(mTmpFile);
                    try {
                        // flush runs only when compress reports success; the finally block closes
                        // the stream either way.
                        if (resource.compress(Bitmap.CompressFormat.JPEG, 80, fos)) {
                            fos.flush();
                        }
                    } finally {
                        fos.close();
                    }
                } catch (IOException e) {
                    // A write failure here, or any other exception below, reports an error and
                    // returns, so no request is sent.
                    e.printStackTrace();
                    if (mListener != null) {
                        mListener.onUploadImageErrorListener();
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mListener != null) {
                        mListener.onUploadImageErrorListener();
                    }
                    return;
                }
                RequestParams rp = new RequestParams();
                try {
                    rp.put("data", mTmpFile);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // call api
                new HttpUtils().post(mContext, "psm/pic/upload/file", rp, new HttpUtils.HttpCompletionHandler() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(String result) {
                        // {"errcode":0,"errmsg":...,"data":"<image url>"}
                        try {
                            JSONObject ret = new JSONObject(result);
                            // getInt throws when errcode is missing, which lands in the catch
                            // below and reports an error.
                            int errcode = ret.getInt("errcode");
                            // Only errcode 0 deletes the temp file; after any error it stays in
                            // the cache until the next upload overwrites it.
                            if (errcode == 0) {
                                // 清除文件
                                mTmpFile.delete();

                                String res_url = ret.getString("data");
                                if (mListener != null) {
                                    mListener.onUploadImageSuccessedListener(res_url);
                                }
                            } else if (mListener != null) {
                                mListener.onUploadImageErrorListener();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (mListener != null) {
                                mListener.onUploadImageErrorListener();
                            }
                        }
                    }

                    // Called by HttpUtils when the request fails; this is reported as an error and
                    // the temp file is kept.
                    @Override
                    public void onFailure(Throwable e) {
                        e.printStackTrace();
                        if (mListener != null) {
                            mListener.onUploadImageErrorListener();
                        }
                    }
                });
            }

            // Glide could not load the image, so nothing is written or sent and only the error is
            // reported.
            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                if (mListener != null) {
                    mListener.onUploadImageErrorListener();
                }
            }
        });
    }

}
