/*
 * A form screen for composing an invitation: title or sport, place, time, head count, sex, fee,
 * trip type, free text and up to a grid of images. Picked or captured images are stored in files
 * ahead of a trailing add tile, and the picker singleton calls back into this activity; it is
 * registered in onCreate and removed in onDestroy. Save validates the fields, uploads pending
 * images one at a time through a self-recursive chain, and then posts the form to
 * mobile/Invite/save. On errcode 0 the created InvitationInfo is returned as the activity result
 * under "info" and the screen finishes.
 */
package com.sun.tuituizu.invitation;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmemex.app.utils.SensitiveWordUtils;
import com.loopj.android.http.RequestParams;
import com.renredex.imagepicker.AndroidImagePicker;
import com.renredex.imagepicker.activity.ImagePreviewDeleteActivity;
import com.renredex.imagepicker.activity.ImagesGridActivity;
import com.renredex.imagepicker.bean.ImageItem;
import com.sun.tuituizu.R;
import com.sun.tuituizu.activity.FBActionSheetDialog;
import com.sun.tuituizu.adapter.Image9ListAdapter2;
import com.sun.tuituizu.city.CityPickerActivity;
import com.sun.tuituizu.model.ConstantValue;
import com.sun.tuituizu.model.InvitationInfo;
import com.sun.tuituizu.model.MovieInfo;
import com.sun.tuituizu.model.PermissionCheckUtils;
import com.sun.tuituizu.model.UploadFile;
import com.sun.tuituizu.model.UploadImageUtils;
import com.sun.tuituizu.model.UserInfo;
import com.valnevex.lib.baseworld.activity.BaseActivity;
import com.valnevex.lib.baseworld.utils.HttpUtils;
import com.valnevex.lib.baseworld.widget.CustomDatePicker;
import com.valnevex.lib.baseworld.widget.FBCustomDialog;
import com.valnevex.lib.baseworld.widget.WheelView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class InvitationAddActivity extends BaseActivity implements View.OnClickListener,
        AndroidImagePicker.OnImagePickCompleteListener,
        AndroidImagePicker.OnPictureTakeCompleteListener{
    /**
     * Request codes for onActivityResult; the city and sport pickers use the literals 31 and 43,
     * so any new code must avoid all four values.
     */
    public final static int DELETE_IMAGE = 1, GET_MOVIE=2;
    private Image9ListAdapter2 _adapter;
    private CustomDatePicker customDatePicker1;

    /**
     * The grid treats the last position as the add tile, so real images are always inserted at
     * index 0 to keep the placeholder last.
     */
    private ArrayList<UploadFile> files = new ArrayList<>();
    /**
     * The image whose upload is in flight; the success callback writes the returned URL into it,
     * so it must be set before upload starts.
     */
    private UploadFile currentUpload = null;
    /**
     * Filled from the GET_MOVIE result and shown in tv_movie_name; saveInvitation does not send
     * it.
     */
    private MovieInfo selectedMovie;
    /**
     * Read from the launch intent. 0 requires a typed title and sends it as title; 5 uses the
     * sports picker and sends sportName; any other value hides the title row and sends neither.
     */
    private int type = 0;
    private String[] listSex = {"不限", "仅限男性", "仅限女性"};
    private String[] listCharge = {"AA", "我支付", "商议后"};
    private String[] listType = {"其他", "滑雪", "漂流", "电影", "唱歌", "运动", "吃饭", "品茶", "棋牌"};
    private String[] listTriptype = {"我接送", "无需"};
    /**
     * Head-count choices; the picked string is written to tv_amount and posted unchanged as
     * tripnumber.
     */
    private String[] amounts = {"1","2","3","4","5","6","7","8","9","10","11","12","13","14"};
    /**
     * -1 means not chosen yet, and save blocks on it; chuxing starts at 1, so its check passes and
     * triptype 1 is sent unless the user picks another option.
     */
    private int sex = -1, fee = -1, chuxing = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.invitation_add_activity);

        type = getIntent().getIntExtra("type", 0);

        // The picker is a shared singleton, so stale selections are cleared before this activity
        // registers itself for results.
        AndroidImagePicker.getInstance().clear();
        AndroidImagePicker.getInstance().setOnImagePickCompleteListener(this);
        AndroidImagePicker.getInstance().setOnPictureTakeCompleteListener(this);

        findViewById(R.id.app_back).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);

        // Both rows are hidden for every type, so the movie row can only be reached if it is made
        // visible again.
        findViewById(R.id.layout_sports).setVisibility(View.GONE);
        findViewById(R.id.layout_movie).setVisibility(View.GONE);
        if (type != 0) {
            // For type 5 the title field cannot be focused; tapping the row or the field opens the
            // sports picker instead, and the field starts with the "sport" extra.
            if (type == 5) {
                ((EditText)findViewById(R.id.edt_title)).setFocusable(false);
                findViewById(R.id.layout_title).setOnClickListener(this);
                ((EditText)findViewById(R.id.edt_title)).setText(getIntent().getStringExtra("sport"));
                findViewById(R.id.edt_title).setOnClickListener(this);
            } else {
                findViewById(R.id.layout_title).setVisibility(View.GONE);
            }
        }


        findViewById(R.id.layout_place).setOnClickListener(this);
        findViewById(R.id.layout_time).setOnClickListener(this);
        findViewById(R.id.layout_amount).setOnClickListener(this);
        findViewById(R.id.layout_sex).setOnClickListener(this);
        findViewById(R.id.layout_chuxing).setOnClickListener(this);
        findViewById(R.id.layout_fee).setOnClickListener(this);

        // The add tile is the only entry at first, so the grid starts with one cell.
        files.add(new UploadFile(null, "add", null));
        GridView gv = (GridView)findViewById(R.id.imageList);
        int height = (int) getResources().getDimension(R.dimen.add_image_9_list_width);
        // The helper sizes the grid for the current item count and returns the cell height the
        // adapter uses for its items.
        int cellheight = setGridViewHeightBasedOnChildren2(gv, files.size(), height);
        _adapter = new Image9ListAdapter2(files, this, cellheight);
        gv.setAdapter(_adapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The add tile opens the picker only if both permissions are granted. Results
                // arrive through onImagePickComplete or onPictureTakeComplete, not through
                // onActivityResult.
                if (position == files.size()-1) {
                    if (PermissionCheckUtils.checkPermission(InvitationAddActivity.this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA})) {
                        /* 使用相册 */
                        Intent intent = new Intent();
                        AndroidImagePicker.getInstance().setSelectMode(1);
                        AndroidImagePicker.getInstance().setShouldShowCamera(true);
                        intent.putExtra("isCrop", false);
                        intent.setClass(InvitationAddActivity.this, ImagesGridActivity.class);
                        startActivity(intent);
                    }
                } else {
                    // Any other cell opens a preview that can delete the image; it returns the
                    // same index under DELETE_IMAGE.
                    UploadFile file = files.get(position);

                    Intent intent = new Intent(InvitationAddActivity.this, ImagePreviewDeleteActivity.class);
                    intent.putExtra("path", file.pathname);
                    intent.putExtra("index", position);
                    startActivityForResult(intent,DELETE_IMAGE);
                }
            }
        });


        initDatePicker();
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
        super.onDestroy();

        AndroidImagePicker.getInstance().deleteOnImagePickCompleteListener(this);
        AndroidImagePicker.getInstance().deleteOnPictureTakeCompleteListener(this);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, and each branch reads its extra from data, so a cancelled
        // picker leaves the form unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 31) {
                ((TextView)findViewById(R.id.tv_address)).setText(data.getStringExtra("city"));
            } else if (requestCode == 43) {
                ((EditText)findViewById(R.id.edt_title)).setText(data.getStringExtra("sport"));
            } else if (requestCode == DELETE_IMAGE) {
                // -1 is the default when no index comes back, and it removes nothing; after a
                // removal the adapter is refreshed and the grid height is recomputed from the new
                // count.
                int index = data.getIntExtra("index", -1);
                if (index >= 0) {
                    files.remove(index);
                    _adapter.notifyDataSetChanged();
                    setGridViewHeightBasedOnChildren((GridView) findViewById(R.id.imageList), files.size());
                }
            } else if (requestCode == GET_MOVIE) {
                selectedMovie = (MovieInfo) data.getSerializableExtra("movie");
                if (selectedMovie != null) ((TextView)findViewById(R.id.tv_movie_name)).setText(selectedMovie.getName());
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On a touch-down, the keyboard is hidden when the base-class check says the touch fell
        // outside the focused view.
        if(event.getAction() == MotionEvent.ACTION_DOWN)
        {
            View v = getCurrentFocus();
            if(isShouldHideKeyboard(v, event))
                hideKeyboard(v.getWindowToken());
        }

        return super.onTouchEvent(event);
    }

    /**
     * Uploads at most one image per call. The first file with a pathname and no url is uploaded,
     * and its success handler stores the URL and calls this method again to find the next one.
     * When none remain, saveInvitation runs. For example, [A, B, add] uploads A, then B, then a
     * third call finds nothing and saves. On error the chain stops, but URLs already stored are
     * kept, so pressing save again uploads only the rest.
     */
    private void uploadFileToServer() {
        showProgressBar("", getString(R.string.progress_upload_file));

        boolean hasFiles = false;
        for (UploadFile uploadFile : files) {
            if (uploadFile.url == null && uploadFile.pathname != null) {
                hasFiles = true;

                currentUpload = uploadFile;
                UploadImageUtils uploadImageUtils = new UploadImageUtils(this);
                uploadImageUtils.upload(uploadFile.pathname, new UploadImageUtils.OnUploadImageSuccessed() {

                    @Override
                    public void onUploadImageSuccessedListener(String url) {
                        if (currentUpload != null) currentUpload.url = url;
                        uploadFileToServer();
                    }

                    @Override
                    public void onUploadImageErrorListener() {
                        hideProgressBar();
                        Toast.makeText(InvitationAddActivity.this, "上传图片失败！", Toast.LENGTH_SHORT).show();
                    }
                });
                // The break keeps a single upload in flight; the next one starts from the success
                // callback.
                break;
            }
        }

        if (!hasFiles) {
            saveInvitation();
        }
    }

    private void saveInvitation() {
        // Builds the post from the current view texts and the choice fields; validation in onClick
        // has already run.
        String content = ((EditText)findViewById(R.id.edt_content)).getText().toString();
        RequestParams rp = new RequestParams();
        rp.put("admid", UserInfo.user_id);
        rp.put("content", content);

        rp.put("type", String.valueOf(type));
        String picsrcStr = "";
        // Each uploaded URL is followed by a semicolon, so two images give "u1;u2;" and no images
        // give an empty string.
        for (UploadFile uploadFile : files) {
            if (uploadFile.url != null) picsrcStr += uploadFile.url + ";";
        }
        rp.put("picInvite", picsrcStr);
        if (type == 5) {
            rp.put("sportName", ((TextView)findViewById(R.id.edt_title)).getText().toString());
        } else if (type == 0) {
            rp.put("title", ((EditText)findViewById(R.id.edt_title)).getText().toString());
        }
        rp.put("place", ((TextView)findViewById(R.id.tv_address)).getText().toString());
        rp.put("sex", String.valueOf(sex));
        // These guards never skip after validation, because onClick rejects -1 for both fields.
        if (fee>-1) rp.put("charge", String.valueOf(fee));
        if (chuxing>-1) rp.put("triptype", String.valueOf(chuxing));
        // The time text is sent as the picker formats it, as yyyy-MM-dd HH:mm.
        String date = ((TextView)findViewById(R.id.tv_time)).getText().toString();
        rp.put("addtime", date);
        rp.put("tripnumber", ((TextView)findViewById(R.id.tv_amount)).getText().toString());
        rp.put("position", UserInfo.city);
        new HttpUtils().post(this, "mobile/Invite/save", rp, new HttpUtils.HttpCompletionHandler() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject ret = new JSONObject(result);
                    int errcode = ret.getInt("errcode");
                    String errmsg = ret.getString("errmsg");
                    Toast.makeText(InvitationAddActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                    if (errcode == 0) {
                        final InvitationInfo info = new InvitationInfo(ret.getJSONObject("data"));
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("info",info);
                        intent.putExtras(bundle);
                        setResult(Activity.RESULT_OK,intent);

                        InputMethodManager inputMethodManager = ( InputMethodManager ) getSystemService ( Context.INPUT_METHOD_SERVICE );
                        // The keyboard is hidden before finish so it does not stay open over the
                        // calling screen.
                        inputMethodManager.hideSoftInputFromWindow( getCurrentFocus ().getWindowToken () ,  InputMethodManager . HIDE_NOT_ALWAYS );

                        finish();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(InvitationAddActivity.this, "提交失败！", Toast.LENGTH_SHORT).show();
                }
                hideProgressBar();
            }

            @Override
            public void onFailure(Throwable error) {
                error.printStackTrace();
                hideProgressBar();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_back:
                // Back asks for confirmation first. The positive button just closes the dialog,
                // and the negative one leaves through onBackPressed.
                FBCustomDialog.Builder builder = new FBCustomDialog.Builder(this);
                builder.setMessage("是否放弃本次邀约？");
                builder.setPositiveButton("继续发布", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("放弃", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        onBackPressed();
                    }
                });
                builder.create().show();
                break;
            // Both ids lead to the sports picker; listeners for them are set only when type is 5.
            case R.id.layout_title:
            case R.id.edt_title:
                Intent intent = new Intent(this, InvitationSportsPickerActivity.class);
                startActivityForResult(intent, 43);
                break;
            case R.id.btn_save:
                // Checks run in order: title (type 0 only), place, time, sex, fee, trip type, then
                // content and its sensitive-word check. The first failure shows a toast and
                // returns, which also skips the keyboard hiding at the end of this method.
                if (type == 0) {
                    String title = ((EditText)findViewById(R.id.edt_title)).getText().toString();
                    if (title.equals("")) {
                        Toast.makeText(this, "请填写标题！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                String place = ((TextView)findViewById(R.id.tv_address)).getText().toString();
                // The place and time texts count as empty while they still show the placeholder
                // "请选择".
                if (place.equals("") || place.equals("请选择")) {
                    Toast.makeText(this, "选择地点！", Toast.LENGTH_SHORT).show();
                    return;
                }

                String time = ((TextView)findViewById(R.id.tv_time)).getText().toString();
                if (time.equals("") || time.equals("请选择")) {
                    Toast.makeText(this, "选择时间！", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (sex ==-1 ) {
                    Toast.makeText(this, "选择性别！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (fee ==-1 ) {
                    Toast.makeText(this, "选择费用！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (chuxing ==-1 ) {
                    Toast.makeText(this, "选择出行！", Toast.LENGTH_SHORT).show();
                    return;
                }


                String content = ((EditText)findViewById(R.id.edt_content)).getText().toString();
                if (content.equals("")) {
                    Toast.makeText(this, "请输入内容！", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    if (!SensitiveWordUtils.getInstance().check(this, content))
                        return;
                }

                // Starts the upload chain, which ends in saveInvitation.
                uploadFileToServer();
                break;
            case R.id.layout_place:
                startActivityForResult(new Intent(this, CityPickerActivity.class), 31);
                break;
            case R.id.layout_time:
                // Opens the date picker at the currently shown time text.
                customDatePicker1.show(((TextView)findViewById(R.id.tv_time)).getText().toString());
                break;
            case R.id.layout_amount:
                FBActionSheetDialog actionSheet1 = new FBActionSheetDialog(this, amounts);
                actionSheet1.setListener(new FBActionSheetDialog.OnActionSheetDialogLisenter() {

                    @Override
                    public void onActionSheetItemClick(int which, String str) {
                        ((TextView) findViewById(R.id.tv_amount)).setText(amounts[which]);
                    }
                });
                actionSheet1.show();
                break;
            case R.id.layout_movie:
                startActivityForResult(new Intent(this, MovieSelectActivity.class), GET_MOVIE);
                break;
            case R.id.layout_sex:
                // The chosen index is kept both as the view tag and in sex; only the field is sent
                // to the server. The fee and trip-type sheets below follow the same pattern.
                FBActionSheetDialog actionSheet2 = new FBActionSheetDialog(this, ConstantValue.invitationSexs);
                actionSheet2.setListener(new FBActionSheetDialog.OnActionSheetDialogLisenter() {
                    @Override
                    public void onActionSheetItemClick(int which, String str) {
                        ((TextView) findViewById(R.id.tv_sex)).setText(ConstantValue.invitationSexs[which]);
                        findViewById(R.id.tv_sex).setTag(which);
                        sex = which;
                    }
                });
                actionSheet2.show();
                break;
            case R.id.layout_fee:
                FBActionSheetDialog actionSheet4 = new FBActionSheetDialog(this, ConstantValue.invitationFees);
                actionSheet4.setListener(new FBActionSheetDialog.OnActionSheetDialogLisenter() {

                    @Override
                    public void onActionSheetItemClick(int which, String str) {
                        ((TextView) findViewById(R.id.tv_fee)).setText(ConstantValue.invitationFees[which]);
                        findViewById(R.id.tv_fee).setTag(which);
                        fee = which;
                    }
                });
                actionSheet4.show();
                break;
            case R.id.layout_chuxing:
                FBActionSheetDialog actionSheet3 = new FBActionSheetDialog(this, ConstantValue.invitationTriptypes);
                actionSheet3.setListener(new FBActionSheetDialog.OnActionSheetDialogLisenter() {

                    @Override
                    public void onActionSheetItemClick(int which, String str) {
                        ((TextView) findViewById(R.id.tv_chuxing)).setText(ConstantValue.invitationTriptypes[which]);
                        findViewById(R.id.tv_chuxing).setTag(which);
                        chuxing = which;
                    }
                });
                actionSheet3.show();
                break;
            case R.id.btn_modify:
                // Opens a fresh instance of this screen with no type extra, so it behaves as type
                // 0.
                startActivity(new Intent(this, InvitationAddActivity.class));
                break;
        }

        // 点击非EditText区域，隐藏软键盘
        hideKeyboard(v.getWindowToken());
    }

    public void __show() {

    }

    @Override
    public void onImagePickComplete(List<ImageItem> items) {
        for (ImageItem imageItem : items) {
            files.add(0,new UploadFile(null,imageItem.name,imageItem.path));
        }
        _adapter.notifyDataSetChanged();
        setGridViewHeightBasedOnChildren((GridView) findViewById(R.id.imageList), files.size());
    }

    @Override
    public void onPictureTakeComplete(String picturePath) {
        // A captured photo goes to the front of the list in the same way, and the grid height is
        // recomputed from the new count.
        files.add(0,new UploadFile(null,picturePath,picturePath));
        _adapter.notifyDataSetChanged();
        setGridViewHeightBasedOnChildren((GridView)findViewById(R.id.imageList),files.size());
    }

    /**
     * Shows a wheel dialog over lists, starting at the first item. On confirm it writes the chosen
     * text and index into tv, but only when the text differs from what tv already shows.
     */
    private void showWheelView(String[] lists, String title, final TextView tv) {
        View outerView = LayoutInflater.from(this).inflate(R.layout.wheel_view, null);
        final WheelView wv = (WheelView)outerView.findViewById(R.id.wheel_view_wv);
        wv.setOffset(2);
        List<String> list = new ArrayList<String>();
        for (int i=0;i<lists.length;i++)
            list.add(lists[i]);
        wv.setItems(list);
        wv.setSeletion(0);
        wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            public void onSelected(int selectedIndex, String item) {
            }
        });
        new AlertDialog.Builder(this).setTitle("选择" + title).setView(outerView)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String text = wv.getSeletedItem();
                        if (!tv.getText().toString().equals(text)) {
                            tv.setText(text);
                            tv.setTag(wv.getSeletedIndex());
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    private void initDatePicker() {
        // The picker range runs from the current minute to 2030-01-01 00:00, both in the
        // yyyy-MM-dd HH:mm format that the time check and addtime rely on.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        String now = sdf.format(new Date());
        customDatePicker1 = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) { // 回调接口，获得选中的时间
                ((TextView)findViewById(R.id.tv_time)).setText(time);
            }
        }, now, "2030-01-01 00:00");

        customDatePicker1.showSpecificTime(false);
        customDatePicker1.setIsLoop(false); // 不允许循环滚动
    }
}
