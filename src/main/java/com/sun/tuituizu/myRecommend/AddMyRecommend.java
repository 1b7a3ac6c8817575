/*
 * Screen for writing a scenic-spot recommendation: the user enters the spot and a reason, picks or
 * shoots images, and may choose a place on a map. Picked images are kept in files, with the add
 * placeholder always last, and the grid adapter renders that same list. Submitting uploads each
 * pending image one at a time through UploadImageUtils, chaining every success back into
 * uploadFileToServer, then posts the text and image URLs to mobile/recommend/save. On errcode 0
 * the server's data is parsed into a Result and returned to the caller as the serializable extra
 * info.
 */
package com.sun.tuituizu.myRecommend;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.renredex.imagepicker.AndroidImagePicker;
import com.renredex.imagepicker.activity.ImagePreviewDeleteActivity;
import com.renredex.imagepicker.activity.ImagesGridActivity;
import com.renredex.imagepicker.bean.ImageItem;
import com.sun.tuituizu.R;
import com.sun.tuituizu.activity.BaiduMapSelectPositonActivity;
import com.sun.tuituizu.adapter.Image9ListAdapter2;
import com.sun.tuituizu.model.PermissionCheckUtils;
import com.sun.tuituizu.model.UploadFile;
import com.sun.tuituizu.model.UploadImageUtils;
import com.sun.tuituizu.model.UserInfo;
import com.sun.tuituizu.model.myworld.Result;
import com.valnevex.lib.baseworld.activity.BaseActivity;
import com.valnevex.lib.baseworld.utils.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddMyRecommend extends BaseActivity implements
        View.OnClickListener,
        AndroidImagePicker.OnImagePickCompleteListener,
        AndroidImagePicker.OnPictureTakeCompleteListener {

    /**
     * Request code for the preview-delete screen; its result carries the index of the image to
     * remove.
     */
    public static final int DELETE_IMAGE = 1;
    /**
     * Not used as a request code in this class; onActivityResult ignores results with this code,
     * while the map picker uses 1003.
     */
    public static final int GET_ADDRESS = 3;
    /**
     * Backing list shared with the grid adapter; new images go in at index 0, so the placeholder
     * added in onCreate stays at the end.
     */
    private ArrayList<UploadFile> files = new ArrayList<UploadFile>();
    /**
     * Entry being uploaded; the success callback reads it to store the returned URL before the
     * next round starts.
     */
    private UploadFile currentUpload = null;
    private Image9ListAdapter2 _adapter;
    private TextView cancle;
    private TextView submit;
    private EditText edtContent;
    private LinearLayout llLocation;
    private TextView txtLocation;
    private EditText edtReason;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_my_recommend);

        // The picker is a shared singleton, so earlier selections are cleared and this activity
        // registers for pick and capture callbacks; onDestroy removes the registration.
        AndroidImagePicker.getInstance().clear();
        AndroidImagePicker.getInstance().setOnImagePickCompleteListener(this);
        AndroidImagePicker.getInstance().setOnPictureTakeCompleteListener(this);

        // Placeholder cell for the add button; the click handler treats the last position as this
        // entry.
        files.add(new UploadFile(null, "add", null));
        final GridView gv = (GridView) this.findViewById(R.id.imageList);

        this.submit = (TextView)this.findViewById(R.id.txt_submit);
        this.edtContent = (EditText)this.findViewById(R.id.edt_content);
        this.cancle = (TextView)this.findViewById(R.id.app_back);
        this.llLocation = (LinearLayout)this.findViewById(R.id.ll_location);
        this.txtLocation = (TextView)this.findViewById(R.id.txt_location);
        this.edtReason = (EditText)this.findViewById(R.id.edt_reason);

        llLocation.setOnClickListener(this);
        submit.setOnClickListener(this);
        cancle.setOnClickListener(this);

        // The cell height is computed once from the dimension and the current item count (1 here)
        // and then fixed in the adapter.
        int height = (int)getResources().getDimension(R.dimen.add_image_9_list_width);
        int cellheight = setGridViewHeightBasedOnChildren2(gv, files.size(), height);

        _adapter = new Image9ListAdapter2(files, this, cellheight);

        gv.setAdapter(_adapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // the last cell is the "add" entry
                if(arg2 == files.size()-1){
                    // The picker opens only when the storage and camera permission check passes;
                    // otherwise the tap does nothing more here.
                    if(PermissionCheckUtils.checkPermission(AddMyRecommend.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA})){
                        Intent in = new Intent();
                        // Select mode is set to 1 and the camera entry is shown; cropping is
                        // turned off through isCrop false.
                        AndroidImagePicker.getInstance().setSelectMode(1);
                        AndroidImagePicker.getInstance().setShouldShowCamera(true);
                        //true 裁切
                        in.putExtra("isCrop", false);
                        in.setClass(AddMyRecommend.this, ImagesGridActivity.class);
                        startActivity(in);
                    }
                }else{
                    // Tapping an image opens its preview for deletion, passing the index there and
                    // back so onActivityResult removes the same entry.
                    UploadFile file = files.get(arg2);
                    Intent in = new Intent(AddMyRecommend.this, ImagePreviewDeleteActivity.class);
                    in.putExtra("path", file.pathname);
                    in.putExtra("index", arg2);
                    startActivityForResult(in, DELETE_IMAGE);
                }
            }
        });
    }

    @Override
    public void __show() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.app_back:
                finish();
                break;
            case R.id.txt_submit:
                // Both fields are trimmed, so whitespace-only input counts as empty and shows the
                // matching toast instead of submitting.
                if(edtContent.getText().toString().trim().isEmpty()){
                    Toast.makeText(this,"请填写推荐的景区",Toast.LENGTH_SHORT).show();
                }else if(edtReason.getText().toString().trim().isEmpty()){
                    Toast.makeText(this,"请填写推荐理由",Toast.LENGTH_SHORT).show();
                }
                else {
                    uploadFileToServer();
                }
                break;
            case R.id.ll_location:
                Intent intent = new Intent(this, BaiduMapSelectPositonActivity.class);
                // Request code 1003 is matched in onActivityResult to show the picked place name.
                startActivityForResult(intent, 1003);
                break;
        }
    }

    @Override
    public void onImagePickComplete(List<ImageItem> items) {
        // Each item is inserted at index 0, so a batch a, b, c ends up ordered c, b, a before the
        // placeholder.
        for (ImageItem imageItem: items) {
            files.add(0, new UploadFile(null, imageItem.name, imageItem.path));
        }
        _adapter.notifyDataSetChanged();
        GridView gv = (GridView) this.findViewById(R.id.imageList);
        // The grid height is recomputed after every change in the list size.
        setGridViewHeightBasedOnChildren(gv, files.size());
    }

    @Override
    public void onPictureTakeComplete(String picturePath) {
        files.add(0, new UploadFile(null, picturePath, picturePath));
        _adapter.notifyDataSetChanged();
        GridView gv = (GridView) this.findViewById(R.id.imageList);
        setGridViewHeightBasedOnChildren(gv, files.size());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AndroidImagePicker.getInstance().deleteOnImagePickCompleteListener(this);
        AndroidImagePicker.getInstance().deleteOnPictureTakeCompleteListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled; a cancelled preview keeps the image.
        if (resultCode == RESULT_OK) {
            if (requestCode != GET_ADDRESS){
                if(requestCode == DELETE_IMAGE){
                    // If the extra is missing the index is -1 and nothing is removed.
                    int index = data.getIntExtra("index", -1);
                    if(index >= 0){
                        files.remove(index);
                        _adapter.notifyDataSetChanged();
                        setGridViewHeightBasedOnChildren((GridView) this.findViewById(R.id.imageList), files.size());
                    }
                }else if (requestCode == 1003){
                    // Only the displayed location text is updated; saveMyWorld does not read it.
                    txtLocation.setText(data.getStringExtra("name"));
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // uploads pending images one at a time, then saves the recommendation
    private void uploadFileToServer(){
        // Runs again on every chained call, once per uploaded image and once more before saving.
        showProgressBar("", this.getString(R.string.progress_upload_file));
        for (UploadFile up: files) {
            // An entry is pending if it has no URL yet but has a path; uploaded entries are
            // skipped, so each call picks the next pending one.
            if(up.url == null && up.pathname != null){
                currentUpload = up;
                new UploadImageUtils(this).upload(up.pathname, new UploadImageUtils.OnUploadImageSuccessed() {
                    @Override
                    public void onUploadImageSuccessedListener(String url) {
                        if(currentUpload != null){
                            currentUpload.url = url;
                        }
                        // Calling again after each success uploads the next pending file, and when
                        // none is left the loop falls through to saveMyWorld; e.g. three images
                        // lead to three uploads and four calls.
                        uploadFileToServer();
                    }
                    @Override
                    public void onUploadImageErrorListener() {
                        // On failure the chain stops; entries already uploaded keep their URLs, so
                        // a new submit starts with the first one still pending.
                        hideProgressBar();
                        Toast.makeText(AddMyRecommend.this, "上传图片失败！", Toast.LENGTH_SHORT).show();
                    }
                });
                // Returning here keeps one upload in flight at a time, which the shared
                // currentUpload field relies on.
                return;
            }
        }
        saveMyWorld();
    }

    private void saveMyWorld(){
        String content = edtContent.getText().toString().trim();
        String reason = edtReason.getText().toString().trim();

        RequestParams rp = new RequestParams();
        rp.put("admid", UserInfo.user_id);
        // Spot and reason are sent as one string joined by an underscore, e.g. West Lake and Great
        // view give West Lake_Great view.
        rp.put("content", content+"_"+reason);

        String picsrcStr = "";
        // Joins every uploaded URL with semicolons in list order, e.g. u1 and u2 give u1;u2; with
        // no URLs the string stays empty.
        for(UploadFile up: files){
            if(up.url != null){
                if(picsrcStr.equals("")){
                    picsrcStr = up.url;
                }else{
                    picsrcStr = picsrcStr+";"+up.url;
                }
            }
        }
        // mpic is the URL of the first list entry, the most recently added image, or empty when no
        // URL was collected.
        rp.put("mpic", picsrcStr.equals("")? "": files.get(0).url);
        rp.put("picsrcStr", picsrcStr);

        // The response must hold errcode and errmsg, and errmsg is shown whenever both parse.
        new HttpUtils().post(this, "mobile/recommend/save", rp, new HttpUtils.HttpCompletionHandler() {
            @Override
            public void onStart() {
            }
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    int errcode = json.getInt("errcode");
                    String errmsg = json.getString("errmsg");
                    Toast.makeText(AddMyRecommend.this, errmsg, Toast.LENGTH_SHORT).show();
                    // On errcode 0 the data object is parsed into a Result, returned to the caller
                    // under the key info, and the screen closes; any other code leaves the user on
                    // the form.
                    if (errcode == 0) {
                        Result info = new Result(json.getJSONObject("data"));
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("info",info);
                        intent.putExtras(bundle);
                        setResult(RESULT_OK, intent);
                        AddMyRecommend.this.finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(AddMyRecommend.this, "提交失败！", Toast.LENGTH_SHORT).show();
                }
                // Hides the progress bar shown by uploadFileToServer after any response, parsed or
                // not.
                hideProgressBar();
            }
            @Override
            public void onFailure(Throwable error) {
                // A network failure only prints the error and hides the progress bar; no message
                // is shown to the user.
                error.printStackTrace();
                hideProgressBar();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
