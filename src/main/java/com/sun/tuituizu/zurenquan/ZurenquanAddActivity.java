/*
 * Lets the user write a text post, attach images picked from the gallery or taken with the camera,
 * and publish it. The files list holds the chosen images in front and an "add" entry as its last
 * element; it is handed to the grid adapter, and every change to it is followed by
 * notifyDataSetChanged and a grid resize. Tapping save checks the text, then uploadFileToServer
 * uploads images one at a time by re-entering itself, and saveZurenquan posts the text and image
 * URLs. On success the created ZurenquanInfo is returned as the activity result and the screen
 * closes.
 */
package com.sun.tuituizu.zurenquan;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.zenmemex.app.utils.SensitiveWordUtils;
import com.loopj.android.http.RequestParams;
import com.renredex.imagepicker.AndroidImagePicker;
import com.renredex.imagepicker.activity.ImagePreviewDeleteActivity;
import com.renredex.imagepicker.activity.ImagesGridActivity;
import com.renredex.imagepicker.bean.ImageItem;
import com.sun.tuituizu.R;
import com.sun.tuituizu.adapter.Image9ListAdapter2;
import com.sun.tuituizu.model.PermissionCheckUtils;
import com.sun.tuituizu.model.UploadFile;
import com.sun.tuituizu.model.UploadImageUtils;
import com.sun.tuituizu.model.UserInfo;
import com.sun.tuituizu.model.ZurenquanInfo;
import com.valnevex.lib.baseworld.activity.BaseActivity;
import com.valnevex.lib.baseworld.utils.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ZurenquanAddActivity extends BaseActivity implements View.OnClickListener, AndroidImagePicker.OnImagePickCompleteListener, AndroidImagePicker.OnPictureTakeCompleteListener {

    /**
     * Picker callbacks insert at index 0, so the "add" entry stays last, which the item click
     * handler depends on.
     */
    private ArrayList<UploadFile> files = new ArrayList<>();
    /**
     * Holds the entry whose upload is in flight so the success callback can store the returned URL
     * on it; only one upload runs at a time because uploadFileToServer returns right after
     * starting one.
     */
    private UploadFile currentUpload = null;
    private Image9ListAdapter2 _adapter;
    /**
     * Request code for the preview-delete screen, checked in onActivityResult.
     */
    public static final int DELETE_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zurenquan_add_activity);

        // The picker is a shared singleton, so its state is cleared before this activity registers
        // as its listener; onDestroy removes the listeners again.
        AndroidImagePicker.getInstance().clear();
        AndroidImagePicker.getInstance().setOnImagePickCompleteListener(this);
        AndroidImagePicker.getInstance().setOnPictureTakeCompleteListener(this);

        ((Button)findViewById(R.id.app_back)).setOnClickListener(this);
        ((Button)findViewById(R.id.btn_save)).setOnClickListener(this);

        // The last grid cell is the "add" button
        files.add(new UploadFile(null, "add", null));
        GridView gv = (GridView)findViewById(R.id.imageList);
        int height = (int)getResources().getDimension(R.dimen.add_image_9_list_width);
        // The value returned here is passed to the adapter as the cell height.
        int cellheight = setGridViewHeightBasedOnChildren2(gv, files.size(), height);
        _adapter = new Image9ListAdapter2(files, this, cellheight);
        gv.setAdapter(_adapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last cell is the "add" entry and opens the picker; if the permission check
                // returns false, nothing is opened here.
                if(position == files.size()-1) {
                    if(PermissionCheckUtils.checkPermission(ZurenquanAddActivity.this, new String[] {
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA})) {
                        Intent intent = new Intent();
                        AndroidImagePicker.getInstance().setSelectMode(1);
                        AndroidImagePicker.getInstance().setShouldShowCamera(true);
                        intent.putExtra("isCrop", false);
                        intent.setClass(ZurenquanAddActivity.this, ImagesGridActivity.class);
                        startActivity(intent);
                    }
                } else {
                    // Any other cell opens the preview-delete screen with its path and position,
                    // and that position comes back in the result.
                    final UploadFile f = files.get(position);
                    Intent intent = new Intent(ZurenquanAddActivity.this, ImagePreviewDeleteActivity.class);
                    intent.putExtra("path", f.pathname);
                    intent.putExtra("index", position);
                    startActivityForResult(intent, DELETE_IMAGE);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops the singleton picker from calling back into this destroyed activity.
        AndroidImagePicker.getInstance().deleteOnImagePickCompleteListener(this);
        AndroidImagePicker.getInstance().deleteOnPictureTakeCompleteListener(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == RESULT_OK) {
            if(requestCode == DELETE_IMAGE) {
                // A missing extra gives -1, which is ignored. The index is only valid if the list
                // has not changed since preview started: with files [B, A, add], tapping A sends 1
                // and removes A.
                int index = data.getIntExtra("index", -1);
                if(index>=0) {
                    files.remove(index);
                    _adapter.notifyDataSetChanged();
                    setGridViewHeightBasedOnChildren((GridView)findViewById(R.id.imageList), files.size());
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // Uploads pending images one at a time, then saves the post once all are uploaded
    private void uploadFileToServer() {
        // Shown again on each pass, since a successful upload calls this method again.
        showProgressBar("", getString(R.string.progress_upload_file));
        // With [C, B, add] and no URLs: pass one uploads C and returns; its success sets C.url and
        // re-enters, the loop skips C and uploads B; pass three finds nothing left and saves. On
        // an error the chain stops, but URLs already stored stay, so a second save skips those
        // images.
        for(UploadFile uploadFile : files) {
            if(uploadFile.url == null && uploadFile.pathname != null) {
                currentUpload = uploadFile;
                UploadImageUtils u = new UploadImageUtils(this);
                u.upload(uploadFile.pathname, new UploadImageUtils.OnUploadImageSuccessed() {
                    @Override
                    public void onUploadImageSuccessedListener(String url) {
                        if(currentUpload != null) {
                            currentUpload.url = url;
                        }
                        uploadFileToServer();
                    }

                    @Override
                    public void onUploadImageErrorListener() {
                        hideProgressBar();
                        Toast.makeText(ZurenquanAddActivity.this, "上传图片失败！", Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            }
        }
        // Reached only when no entry is left with a pathname and no URL, including when no images
        // were added.
        saveZurenquan();
    }

    private void saveZurenquan() {
        String content = ((EditText)findViewById(R.id.edt_content)).getText().toString();
        RequestParams rp = new RequestParams();
        rp.put("id", UserInfo.user_id);
        rp.put("content", content);
        // Each URL is followed by ";", so two images give "u1;u2;" and none gives an empty string.
        String picsrcStr = "";
        for(UploadFile uploadFile : files) {
            if(uploadFile.url != null) {
                picsrcStr += uploadFile.url + ";";
            }
        }
        rp.put("picsrcStr", picsrcStr);
        rp.put("position", UserInfo.city);
        new HttpUtils().post(this, "moments/list/save", rp, new HttpUtils.HttpCompletionHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject ret = new JSONObject(result);
                    int errcode = ret.getInt("errcode");
                    String errmsg = ret.getString("errmsg");
                    // The server message is shown whatever the errcode; only errcode 0 returns a
                    // result and finishes.
                    Toast.makeText(ZurenquanAddActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                    if(errcode == 0) {
                        // A missing or malformed "data" object throws JSONException and lands in
                        // the catch below.
                        ZurenquanInfo info = new ZurenquanInfo(ret.getJSONObject("data"));
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("info", info);
                        intent.putExtras(bundle);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }catch (JSONException e) {
                    // A malformed reply is logged and reported, and the progress bar is still
                    // hidden below.
                    e.printStackTrace();
                    Toast.makeText(ZurenquanAddActivity.this, "提交失败！", Toast.LENGTH_SHORT).show();
                }
                hideProgressBar();
            }

            @Override
            public void onFailure(Throwable throwable) {
                // A network failure is only logged and the progress bar hidden, with no message to
                // the user.
                throwable.printStackTrace();
                hideProgressBar();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_back:
                this.onBackPressed();
                break;
            case R.id.btn_save:
                String content = ((EditText)findViewById(R.id.edt_content)).getText().toString();
                // Only an exactly empty string is rejected; whitespace-only text passes to the
                // word check.
                if(content.equals("")) {
                    Toast.makeText(this, "请输入内容！", Toast.LENGTH_SHORT).show();
                } else {
                    // Upload starts only when the check returns true.
                    if(SensitiveWordUtils.getInstance().check(this, content)) {
                        uploadFileToServer();
                    }
                }
                break;
        }
    }

    @Override
    public void __show() {

    }

    @Override
    public void onImagePickComplete(List<ImageItem> items) {
        for(ImageItem imageItem : items) {
            // Each item goes to index 0, so picking [x, y] leaves [y, x, ..., add]; no limit on
            // the image count is enforced here.
            files.add(0, new UploadFile(null, imageItem.name, imageItem.path));
        }
        _adapter.notifyDataSetChanged();
        // The grid is resized because the number of cells changed.
        setGridViewHeightBasedOnChildren((GridView)findViewById(R.id.imageList), files.size());
    }

    @Override
    public void onPictureTakeComplete(String picturePath) {
        // A taken photo uses its path for both of the last two constructor arguments, as the
        // picked-image case does with the item's name and path.
        files.add(0, new UploadFile(null, picturePath, picturePath));
        _adapter.notifyDataSetChanged();
        setGridViewHeightBasedOnChildren((GridView)findViewById(R.id.imageList), files.size());
    }
}
