/*
 * Shows and edits one account's profile. getPersonInfo posts the user id, builds AccountInfo from
 * the reply, and fills every field through showDetail and the photo strip through showPhotos.
 * Tapping a field opens a wheel, height-range, text-input, date or city picker, and most confirmed
 * changes call saveDetail, which reads all field texts back and posts the whole form. Picked or
 * cropped images go through uploadFileToServer, where _type decides whether the returned url
 * becomes a head picture, a background or a gallery photo. _account and _id are unset until the
 * first load succeeds.
 */
package com.sun.tuituizu.tuituizuren;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmemex.app.utils.SensitiveWordUtils;
import com.loopj.android.http.RequestParams;
import com.renredex.imagepicker.AndroidImagePicker;
import com.renredex.imagepicker.activity.ImagesGridActivity;
import com.renredex.imagepicker.bean.ImageItem;
import com.sun.tuituizu.R;
import com.sun.tuituizu.activity.FBActionSheetDialog;
import com.sun.tuituizu.activity.ImageViewActivity;
import com.sun.tuituizu.city.CityPickerActivity;
import com.sun.tuituizu.model.AccountInfo;
import com.sun.tuituizu.model.NumberUtils;
import com.sun.tuituizu.model.PhotoInfo;
import com.sun.tuituizu.model.UploadImageUtils;
import com.sun.tuituizu.model.UserInfo;
import com.sun.tuituizu.model.zh_MobileMacherUtils;
import com.sun.tuituizu.register.RegisterPhotoActivity;
import com.valnevex.lib.baseworld.activity.BaseActivity;
import com.valnevex.lib.baseworld.utils.HttpUtils;
import com.valnevex.lib.baseworld.utils.InputTools;
import com.valnevex.lib.baseworld.utils.StringUtils;
import com.valnevex.lib.baseworld.widget.CircleImageView;
import com.valnevex.lib.baseworld.widget.CustomDatePicker;
import com.valnevex.lib.baseworld.widget.FBCustomDialog;
import com.valnevex.lib.baseworld.widget.WheelView;
import com.valnevex.widget.image.SmartImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for every tappable view and as the AndroidImagePicker
 * callback for taken, picked and cropped pictures. All user input therefore arrives through
 * onClick and the three picker callbacks.
 */
public class MyInfoActivity extends BaseActivity implements View.OnClickListener, AndroidImagePicker.OnPictureTakeCompleteListener, AndroidImagePicker.OnImagePickCompleteListener, AndroidImagePicker.OnImageCropCompleteListener {
    /**
     * Values matched against _type in the upload callback: 1 stores the uploaded url as a head
     * picture and 2 as the background picture.
     */
    public static final int CHANGE_HEAD = 1;
    public static final int CHANGE_BACKGROUND = 2;
    /**
     * Request code for the head-change screen. onActivityResult checks it before the city request
     * codes 31 and 32 used by the two address pickers.
     */
    public static final int REQUEST_CODE_CHANGE_HEAD = 1001;
    /**
     * Same value as the literal 30 that the add-photo button writes to _type, so a finished upload
     * is passed to saveUserPhoto.
     */
    public static final int ADD_PERSION_PICTURE = 30;

    /**
     * Chooses the upload outcome in uploadFileToServer. It starts at 0, which matches none of the
     * branches, so an upload that finishes before any button sets it only deletes the temporary
     * file.
     */
    private int _type;
    /**
     * True while the signature field is open for typing. Together with _in_edit_nxdb it decides
     * whether the back button asks for confirmation.
     */
    private Boolean _in_edit_xuanyan = false;
    private Boolean _in_edit_nxdb = false;
    /**
     * Last index passed to showDropdownList, which reads both the title and the options through
     * it.
     */
    private int _idx = 0;
    /**
     * Option lists for the pickers, each a '|'-separated string. The position is the picker index
     * that onClick passes, and positions 0 to 21 line up with the labels in _dropdown_type.
     * showWheelView generates the height list for position 19 and the weight list for 22 instead
     * of splitting these empty entries.
     */
    private String[] _dropdown_string = new String[] { "在校学生|计算机/互联网/IT|电子/半导体/仪表仪器|通信技术|销售|市场拓展|公关/商务|采购/贸易|客户服务/技术支持|人力资源/行政/后勤|高级管理|生产/加工/制造|质控/安检|工程机械|技工|财会/审计/统计/金融/证券/投资/保险|房地产/装修/物业|仓储/物流|普通劳动力/家政服务|普通服务行业|航空服务业|教育/培训|咨询/顾问|学术/科研|法律|设计/创意|文学/传媒/影视|餐饮/旅游|化工|能源/地质勘查|医疗/护理|保健/美容|生物/制药/医疗器械|体育工作者|翻译|公务员/国家干部|私营业主|农/林/牧/渔业|警察/其他|交通/运输|自由职业者|其他",
            "小学|初中|中专|高中|大专|本科|硕士|博士|其他",
            "保密|一个人住|与家人同住|与人合租",
            "自驾车|公共交通|其他",
            "已婚|未婚|离异|丧偶",
            "不吸，很反感吸烟|不吸，但不反感|社交时偶尔吸|每周吸几次|每天都吸|有烟瘾",
            "不喝|社交需要时喝|有兴致时喝|每天都离不开酒",
            "白羊座|金牛座|双子座|巨蟹座|狮子座|处女座|天秤座|天蝎座|射手座|摩羯座|水瓶座|双鱼座",
            "A型|B型|AB型|O型|其他", "婀娜多姿|苗条有致|憨态可爱|高大威猛|身轻体健",
            "顺直长发|卷曲长发|中等长度|短发|光头|保密",
            "眉毛|眼睛|头发|鼻梁|耳朵|颈部|手|胸部|腰部|臀部|腿部|保密",
            "成熟魅力|落落大方|眉清目秀|性感抚媚|善解人意|雍容华贵|活泼开朗|娇小可爱|温柔体贴",
            "旅行同伴|异性朋友|结婚对象|情人|知己",
            "18~25岁|26~33岁|34~41岁|42~49岁|50~57岁|58~63岁",
            "小学|初中|中专|高中|大专|本科|硕士|博士|其他",
            "男|女",
            "2000元以下|2000~5000元|5000~10000元|10000~20000元|20000元以上",
            "1000元|2000元|3000元|4000元|5000元|6000元|7000元|8000元|9000元|10000元以上",
            "",
            "",
            "游泳|跑步|骑行|瑜伽|篮球|足球|羽毛球|乒乓球|台球|舞蹈|跆拳道|爬山|睡觉",
            ""
    };
    /**
     * Picker titles, shown after 选择 in the dialog title. Index 19 also titles the height-range
     * dialog.
     */
    private String[] _dropdown_type = new String[] { "职业", "学历", "居住方式", "出行方式", "婚姻状况", "是否吸烟", "是否喝酒", "星座", "血型", "体型", "发型", "魅力部位", "喜欢的异性类型", "希望寻找", "年龄范围", "最低学历", "性别", "收入", "月收入", "身高", "身高范围", "兴趣爱好" };
    /**
     * Record id taken from the loaded profile and sent as id with every saveDetail.
     */
    private String _id;
    /**
     * Photo delete mode. A long press on any photo sets it; the back key clears it and hides every
     * delete icon instead of leaving the screen.
     */
    private Boolean _delete = false;
    private int _stamp = 0;

    /**
     * Loaded profile. It stays null until getPersonInfo succeeds and is afterwards replaced or
     * updated only from server replies.
     */
    private AccountInfo _account;

    /**
     * Birthday picker, built once in initDatePicker and reopened with the field's current text.
     */
    private CustomDatePicker customDatePicker1;

    /**
     * Expanded state of the five collapsible sections. Each setter compares the new value against
     * this state and only touches views when it changes.
     */
    private Boolean _basicInfoVisible = true;
    private Boolean _detailInfoVisible = true;
    private Boolean _friendInfoVisible = true;
    private Boolean _contactInfoVisible = true;
    private Boolean _nxdbInfoVisible = true;
    /**
     * Wires every tappable view to onClick, locks the two free-text fields, starts the profile
     * load and builds the birthday picker. The load is asynchronous, so the fields stay empty and
     * _account stays null until its reply arrives.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.my_info_activity);

        ((Button) findViewById(R.id.app_back)).setOnClickListener(this);

        ((TextView) findViewById(R.id.tv_list_title)).setText("");

        ((ScrollView) findViewById(R.id.scrollView1)).setVerticalScrollBarEnabled(false);

        ((Button) findViewById(R.id.btn_modify1)).setOnClickListener(this);

        ((ImageView) findViewById(R.id.img_head)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.img_add_photo)).setOnClickListener(this);

        ((RelativeLayout) findViewById(R.id.relativelayout_info)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.relativelayout_detail_info)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.relativelayout_friend_info)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.relativelayout_contact_info)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.relativelayout_nxdb_info)).setOnClickListener(this);

        // Each call passes the field's own value, so the setters find no change and every section
        // keeps the visibility set in the layout.
        setBasicInfoVisible(_basicInfoVisible);
        setDetailInfoVisible(_detailInfoVisible);
        setFriendInfoVisible(_friendInfoVisible);
        setContactInfoVisible(_contactInfoVisible);
        setNxdbInfoVisible(_nxdbInfoVisible);

        ((TextView) findViewById(R.id.tv_degree)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_birthday)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_professional)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_livetype)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_triptype)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_maritalstatus)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_smoke)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_drink)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_income)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_interest)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_high)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_weight)).setOnClickListener(this);

        ((TextView) findViewById(R.id.tv_address)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_nickname)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_sex)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_constellation)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_blood)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_somatotype)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_hairstyle)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_attractiveposition)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_oppositsextype)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_hopefind)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_place)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_ages)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_incomes)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_highs)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_expectdegree)).setOnClickListener(this);

        ((TextView) findViewById(R.id.tv_phone)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_QQ)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_weixin)).setOnClickListener(this);
        ((Button)findViewById(R.id.btn_modify_nxdb)).setOnClickListener(this);
        ((TextView)findViewById(R.id.tv_nxdb)).setOnClickListener(this);

        // setEditTextStatus toggles rather than sets. With the EditText default of being focusable
        // in touch mode, this first call turns focus off, so the signature and nxdb fields stay
        // read-only until their edit buttons are pressed.
        EditText xuanyan = (EditText) findViewById(R.id.tv_xuanyan);
        setEditTextStatus(xuanyan, false);

        EditText nxdb = (EditText) findViewById(R.id.tv_nxdb);
        setEditTextStatus(nxdb, false);

        // An explicit user_id extra selects another profile. Without it, the signed-in user's id
        // from UserInfo is loaded.
        String user_id = getIntent().getStringExtra("user_id");
        if (user_id != null) {
            getPersonInfo(user_id);
        } else {
            getPersonInfo(UserInfo.user_id);
        }

        initDatePicker();
    }

    @Override
    public void __show() {
    }

    @Override
    protected void onResume () {
        super.onResume();

        // Clears the shared picker's previous selection and re-registers this screen for the three
        // callbacks every time it returns to the foreground. This is needed because the picker is
        // a single shared instance.
        AndroidImagePicker.getInstance().clear();

        AndroidImagePicker.getInstance().setOnPictureTakeCompleteListener(this);
        AndroidImagePicker.getInstance().setOnImagePickCompleteListener(this);
        AndroidImagePicker.getInstance().addOnImageCropCompleteListener(this);
    }

    @Override
    protected void onDestroy() {
        // Removes the take and pick listeners so that the shared picker stops calling this
        // finished activity.
        AndroidImagePicker.getInstance().deleteOnPictureTakeCompleteListener(this);
        AndroidImagePicker.getInstance().deleteOnImagePickCompleteListener(this);
        super.onDestroy();
    }

    /**
     * Copies every _account value into its field. Height and weight get the 厘米 and KG suffixes
     * that getDetailParams strips again, and the age range is shown as a description that
     * getDetailParams maps back to an index. Because this runs after the load and after every
     * successful save, server values overwrite whatever the screen showed.
     */
    private void showDetail() {
        ((TextView) findViewById(R.id.tv_list_title)).setText(_account.getNickname());

        // The head image is replaced only when a non-empty url exists; otherwise the layout's
        // picture stays.
        if (_account.getPersonPic() != null && !_account.getPersonPic().equals("")) {
            ((CircleImageView) findViewById(R.id.img_head)).setUrl(_account.getPersonPic());
        }

        ((TextView) findViewById(R.id.tv_degree)).setText(_account.getDegree());
        ((TextView) findViewById(R.id.tv_birthday)).setText(_account.getBirthday());
        ((TextView) findViewById(R.id.tv_professional)).setText(_account.getProfessional());
        ((TextView) findViewById(R.id.tv_livetype)).setText(_account.getLivetype());
        ((TextView) findViewById(R.id.tv_triptype)).setText(_account.getTriptype());
        ((TextView) findViewById(R.id.tv_maritalstatus)).setText(_account.getMaritalstatus());
        ((TextView) findViewById(R.id.tv_smoke)).setText(_account.getSmoke());
        ((TextView) findViewById(R.id.tv_drink)).setText(_account.getDrink());
        ((TextView) findViewById(R.id.tv_income)).setText(String.valueOf(_account.getIncome()));
        ((TextView) findViewById(R.id.tv_high)).setText(String.valueOf(_account.getHigh()) + "厘米");
        ((TextView) findViewById(R.id.tv_weight)).setText(String.valueOf(_account.getWeight()) + "KG");
        ((TextView) findViewById(R.id.tv_interest)).setText(_account.getInterest());

        ((EditText) findViewById(R.id.tv_xuanyan)).setText(_account.getQianming());
        ((TextView) findViewById(R.id.tv_nickname)).setText(_account.getNickname());
        ((TextView) findViewById(R.id.tv_sex)).setText(_account.getSex());
        ((TextView) findViewById(R.id.tv_address)).setText(_account.getAddress());
        ((TextView) findViewById(R.id.tv_constellation)).setText(_account.getConstellation());
        ((TextView) findViewById(R.id.tv_blood)).setText(_account.getBlood());
        ((TextView) findViewById(R.id.tv_somatotype)).setText(_account.getSomatotype());
        ((TextView) findViewById(R.id.tv_hairstyle)).setText(_account.getHairstyle());
        ((TextView) findViewById(R.id.tv_attractiveposition)).setText(_account.getAttractiveposition());
        ((TextView) findViewById(R.id.tv_oppositsextype)).setText(_account.getOppositsextype());
        ((TextView) findViewById(R.id.tv_hopefind)).setText(_account.getHopefind());
        ((TextView) findViewById(R.id.tv_place)).setText(_account.getPlace());
        ((TextView) findViewById(R.id.tv_ages)).setText(_account.getAgesDesc());
        ((TextView) findViewById(R.id.tv_incomes)).setText(String.valueOf(_account.getIncomes()));
        ((TextView) findViewById(R.id.tv_highs)).setText(String.valueOf(_account.getHighs()));
        ((TextView) findViewById(R.id.tv_expectdegree)).setText(_account.getExpectdegree());

        ((TextView) findViewById(R.id.tv_phone)).setText(_account.getPhone());
        ((TextView) findViewById(R.id.tv_QQ)).setText(_account.getQQ());
        ((TextView) findViewById(R.id.tv_weixin)).setText(_account.getWeixin());
        ((TextView) findViewById(R.id.tv_nxdb)).setText(_account.getNxdb());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While delete mode is on, back hides the delete icon of every photo that has a view,
        // clears the mode and consumes the key by returning true. In every other case the key goes
        // to the default handling.
        boolean status = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && _delete) {
            for (PhotoInfo photo : _account.getPhotos()) {
                View layout = photo.getView();
                if (layout != null) {
                    ImageView iv_delete = (ImageView) layout.findViewById(R.id.iv_delete);
                    iv_delete.setVisibility(View.GONE);
                }
            }

            _delete = false;
        } else {
            status = super.onKeyDown(keyCode, event);
        }

        return status;
    }

    /**
     * Builds a view only for each photo whose PhotoInfo has no view yet. Calling it again after
     * photos are added therefore attaches only the new ones.
     */
    private void showPhotos() {
        LinearLayout layout_photos = (LinearLayout) findViewById(R.id.layout_photos);

        for(int i = 0; i < _account.getPhotos().size(); i++) {
            RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.my_info_image_list_item, null);

            PhotoInfo photoInfo = _account.getPhotos().get(i);
            if (photoInfo.getView() == null) {
                // The view is stored on the PhotoInfo, and the click, delete and back-key handling
                // find a photo's view through it.
                photoInfo.setView(layout);

                SmartImageView iv = (SmartImageView) layout.findViewById(R.id.image);
                iv.setImageUrl(photoInfo.getUrl());
                // The tags hold the photo's list position at the time the view was built.
                iv.setTag(i);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(1, 1, 1, 1);
                lp.gravity = Gravity.CENTER_VERTICAL;
                layout.setLayoutParams(lp);
                layout.setTag(i);
                // Inserting at index 1 keeps child 0 of the strip in place and puts each new photo
                // right after it. Later photos therefore appear to the left of earlier ones.
                layout_photos.addView(layout, 1);

                // Opens the full-size viewer on all photos, starting at the tapped one.
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int index = 0;
                        ArrayList<String> urls = new ArrayList<String>();
                        // Matches the photo by view identity. index is the number of urls
                        // collected before the match, which equals the photo's list position,
                        // while add(0, ...) builds the url list in reverse order.
                        for(PhotoInfo info : _account.getPhotos()) {
                            if (info.getView() == v) {
                                index = urls.size();
                            }
                            urls.add(0, info.getUrl());
                        }

                        // index holds the current list position, but later list entries sit further left on
                        // screen, so the position is mirrored to match the reversed url list. With
                        // 3 photos, the photo at list position 0 becomes viewer index 2.
                        index = urls.size() - 1 - index;
                        ImageViewActivity dialog = new ImageViewActivity(MyInfoActivity.this, MyInfoActivity.this, urls, index);
                        dialog.show();
                    }
                });

                // A long press shows only this photo's delete icon but switches the whole screen
                // into delete mode.
                layout.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        ImageView iv_delete = (ImageView) v.findViewById(R.id.iv_delete);
                        iv_delete.setVisibility(View.VISIBLE);

                        _delete = true;

                        return true;
                    }
                });

                final ImageView iv_delete = (ImageView) layout.findViewById(R.id.iv_delete);
                iv_delete.setVisibility(View.GONE);
                // The url tag lets the delete click find the photo record through getPhotoIdByUrl.
                iv_delete.setTag(photoInfo.getUrl());

                iv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletes at once, without the confirmation dialog that deleteUserPhoto
                        // shows.
                        _deleteUserPhoto(_account.getPhotoIdByUrl(v.getTag().toString()));
                    }
                });
            }
        }
    }

    /**
     * Starts the head-change screen with type change_head. Its result returns through
     * onActivityResult under REQUEST_CODE_CHANGE_HEAD.
     */
    private void changeHead() {
        Intent intent = new Intent(this, RegisterPhotoActivity.class);
        intent.putExtra("type", "change_head");

        startActivityForResult(intent, REQUEST_CODE_CHANGE_HEAD);
    }

    @Override
    public void onClick(View v) {
        // Routes taps by view id. Section headers toggle their section, most profile fields open
        // showWheelView with the _dropdown_string index of their list, text fields open
        // showInputAlertWindow, address fields open the city picker, and the two edit buttons
        // switch their free-text field between reading and editing.
        switch (v.getId()) {
            case R.id.app_back:
                // With either free-text field in edit mode, leaving asks first. The positive
                // button calls onBackPressed directly, so the typed text is not saved.
                if (_in_edit_xuanyan || _in_edit_nxdb) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    dialog.setTitle("提示");
                    dialog.setMessage("退出此次编辑？");
                    dialog.setNegativeButton("取消",new  DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) { }
                    });

                    dialog.setPositiveButton("退出",new  DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MyInfoActivity.this.onBackPressed();
                        }
                    });
                    dialog.setCancelable(true);
                    dialog.create().show();
                } else {
                    onBackPressed();
                }
                break;
            case R.id.img_head:
            {
                // Shows the current head picture in the viewer. Closing the viewer then opens the
                // head-change screen.
                ArrayList<String> urls = new ArrayList<String>();
                urls.add(_account.getPersonPic());

                ImageViewActivity dialog = new ImageViewActivity(this, this, urls, 0);
                dialog.setViewCloseListener(new ImageViewActivity.onViewCloseListener() {
                    @Override
                    public void onViewClose() {
                        changeHead();
                    }
                });
                dialog.show();
            }
            break;
            case R.id.tv_nickname:
                showInputAlertWindow((TextView) v, "请输入昵称", InputType.TYPE_CLASS_TEXT);
                break;
            // The number is an index into _dropdown_string. For example, 16 gives the 男|女 list and
            // 19 gives the generated height list.
            case R.id.tv_sex: showWheelView(16, (TextView) v); break;
            case R.id.tv_degree: showWheelView(1, (TextView) v); break;
            case R.id.tv_high: showWheelView(19, (TextView) v); break;
            case R.id.tv_expectdegree: showWheelView(15, (TextView) v); break;
            case R.id.tv_constellation: showWheelView(7, (TextView) v); break;
            case R.id.tv_weight: showWheelView(22, (TextView) v); break;
            case R.id.tv_professional: showWheelView(0, (TextView) v); break;
            // Income uses list 18, the monthly steps from 1000元. The expected income further down
            // uses list 17.
            case R.id.tv_income: showWheelView(18, (TextView) v); break;
            case R.id.tv_maritalstatus: showWheelView(4, (TextView) v); break;
            case R.id.tv_livetype: showWheelView(2, (TextView) v); break;
            case R.id.tv_triptype: showWheelView(3, (TextView) v); break;
            case R.id.tv_interest: showWheelView(21, (TextView) v); break;

            case R.id.img_add_photo:
            {
                // Marks uploads as gallery photos (ADD_PERSION_PICTURE), so each finished upload
                // goes to saveUserPhoto.
                _type = 30;

                // Reads the CAMERA grant from the package manager. When it is missing, only a
                // toast is shown and the picker does not open.
                boolean permission = getPackageManager().checkPermission("android.permission.CAMERA", getPackageName()) == PackageManager.PERMISSION_GRANTED;

                if (!permission) {
                    Toast.makeText(this, "未开启相机访问权限，请在系统设置中开启！", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    // Configures the shared picker before launching its grid screen: the camera
                    // entry is shown and cropping is off through the isCrop extra.
                    AndroidImagePicker.getInstance().setSelectMode(0);
                    AndroidImagePicker.getInstance().setShouldShowCamera(true);
                    intent.putExtra("isCrop", false);
                    intent.setClass(this, ImagesGridActivity.class);
                    startActivity(intent);
                }
            }
            break;

            case R.id.btn_modify1:
            {
                EditText xuanyan = (EditText) findViewById(R.id.tv_xuanyan);
                // The same button enters and leaves edit mode, and its label names the action the
                // next press will take.
                if (!_in_edit_xuanyan) {
                    _in_edit_xuanyan = true;
                    ((Button) findViewById(R.id.btn_modify1)).setText("保存");
                    setEditTextStatus(xuanyan, true);
                } else {
                    // Leaving edit mode requires the sensitive-word check to pass. On failure the
                    // field stays editable, the button keeps saying 保存 and nothing is saved.
                    boolean _is_check_success = SensitiveWordUtils.getInstance().check(this, xuanyan.getText().toString());
                    if(_is_check_success){
                        ((Button)findViewById(R.id.btn_modify1)).setText("编辑");
                        saveDetail();

                        _in_edit_xuanyan = false;
                        setEditTextStatus(xuanyan, false);
                    }
                }
            }
            break;
            case R.id.relativelayout_info:
                setBasicInfoVisible(!_basicInfoVisible);
                break;

            case R.id.tv_birthday:
                // The picker opens on the birthday currently shown.
                customDatePicker1.show(((TextView)findViewById(R.id.tv_birthday)).getText().toString());
                break;

            case R.id.relativelayout_detail_info:
                setDetailInfoVisible(!_detailInfoVisible);
                break;

            case R.id.tv_place:
                // Request codes 32 and 31 tell onActivityResult whether the chosen city goes to
                // the place field or to the address field.
                Intent intent = new Intent(this, CityPickerActivity.class);
                startActivityForResult(intent, 32);
                break;
            case R.id.tv_address:
                Intent intent1 = new Intent(this, CityPickerActivity.class);
                startActivityForResult(intent1,31);
                break;
            case R.id.tv_blood: showWheelView(8, (TextView) v); break;
            case R.id.tv_somatotype: showWheelView(9, (TextView) v); break;
            case R.id.tv_hairstyle: showWheelView(10, (TextView) v); break;
            case R.id.tv_attractiveposition: showWheelView(11, (TextView) v); break;
            case R.id.tv_smoke: showWheelView(5, (TextView) v); break;
            case R.id.tv_drink: showWheelView(6, (TextView) v); break;
            case R.id.tv_oppositsextype: showWheelView(12, (TextView) v); break;
            case R.id.tv_hopefind: showWheelView(13, (TextView) v); break;

            case R.id.relativelayout_friend_info:
                setFriendInfoVisible(!_friendInfoVisible);
                break;
            case R.id.tv_ages: showWheelView(14, (TextView) v); break;
            case R.id.tv_incomes: showWheelView(17, (TextView) v); break;
            // Expected height uses the two-wheel range dialog instead of a single list.
            case R.id.tv_highs: showHeightSelectView(19, (TextView) v); break;

            case R.id.relativelayout_contact_info:
                setContactInfoVisible(!_contactInfoVisible);
                break;
            case R.id.tv_phone:
                // Phone and QQ get a number keyboard, and the dialog's confirm button validates
                // them before saving.
                showInputAlertWindow((TextView) v, "请输入手机号", InputType.TYPE_CLASS_NUMBER);
                break;
            case R.id.tv_QQ:
                showInputAlertWindow((TextView) v, "请输入QQ号", InputType.TYPE_CLASS_NUMBER);
                break;
            case R.id.tv_weixin:
                showInputAlertWindow((TextView) v, "请输入微信号", InputType.TYPE_CLASS_TEXT);
                break;

            case R.id.relativelayout_nxdb_info:
                setNxdbInfoVisible(!_nxdbInfoVisible);
                break;
            case R.id.btn_modify_nxdb:
            {
                EditText edt_nxdb = (EditText) findViewById(R.id.tv_nxdb);
                // Works like the signature button: the first press unlocks tv_nxdb, and the next
                // press saves it only after the sensitive-word check passes.
                if (!_in_edit_nxdb) {
                    _in_edit_nxdb = true;
                    ((Button)findViewById(R.id.btn_modify_nxdb)).setText("保存");
                    setEditTextStatus(edt_nxdb, true);
                } else {
                    boolean _is_check_success = SensitiveWordUtils.getInstance().check(this, edt_nxdb.getText().toString());
                    if(_is_check_success) {
                        ((Button)findViewById(R.id.btn_modify_nxdb)).setText("编辑");
                        saveDetail();

                        _in_edit_nxdb = false;
                        setEditTextStatus(edt_nxdb, false);
                    }
                }
            }
            break;
        }
    }

    /**
     * Multi-choice hobby dialog that replaces the interest text with the checked names joined by
     * 、. Every box starts unchecked, so confirming without ticking any box sets an empty text and
     * still saves.
     */
    private void showInterest() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("兴趣爱好");
        final String[] hobbies = { "游泳", "跑步", "骑行", "瑜伽", "篮球", "足球", "羽毛球", "乒乓球", "台球", "舞蹈", "跆拳道", "爬山", "睡觉" };
        final boolean[] selected = { false, false, false, false, false, false, false, false, false, false, false, false, false };
        builder.setMultiChoiceItems(hobbies, selected, new DialogInterface.OnMultiChoiceClickListener() {
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                selected[which] = isChecked;
            }
        });

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                StringBuffer sb = new StringBuffer(100);
                for (int i = 0; i < hobbies.length; i++) {
                    if (selected[i]) {
                        sb.append(hobbies[i] + "、");
                    }
                }

                // Drops the trailing separator. With 游泳 and 篮球 checked, the buffer holds 游泳、篮球、
                // and the field gets 游泳、篮球.
                String text = sb.toString();
                if (text.length() > 0) {
                    text = text.substring(0, text.length() - 1);
                }

                ((TextView) findViewById(R.id.tv_interest)).setText(text);
                saveDetail();
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.show();
    }

    /**
     * Builds the options for the picker index and shows them in an action sheet. Choosing any item
     * writes it into tv and saves, even when it equals the current text.
     */
    private void showWheelView(int index, final TextView tv) {
        List<String> list = new ArrayList<String>();

        // Height is generated as 155厘米 to 255厘米 (101 items) and weight as 40KG to 100KG (61
        // items). These carry the same suffixes that showDetail adds and getDetailParams removes.
        if (index == 19) {
            for (int i = 155; i <= 255; i++) {
                list.add(String.format("%d厘米", i));
            }
        } else if (index == 22) {
            for (int i = 40; i <= 100; i++) {
                list.add(String.format("%dKG", i));
            }
        } else {
            // Other indexes split the stored string on a literal '|'. The escape is needed because
            // split takes a regular expression.
            String[] lists = _dropdown_string[index].split("\\|");
            for (int i = 0; i < lists.length; i++) {
                list.add(lists[i]);
            }
        }

        String[] strArr = new String[list.size()];
        list.toArray(strArr);

        FBActionSheetDialog actionSheet = new FBActionSheetDialog(this, strArr);
        actionSheet.setListener(new FBActionSheetDialog.OnActionSheetDialogLisenter() {
            @Override
            public void onActionSheetItemClick(int index, String text) {
                tv.setText(text);
                saveDetail();
            }
        });

        actionSheet.show();
    }

    /**
     * Two wheels over the same 130厘米 to 259厘米 list choose a range. The index argument only picks
     * the dialog title from _dropdown_type.
     */
    private void showHeightSelectView(int index, final TextView tv) {
        List<String> list = new ArrayList<String>();

        for (int i = 130; i <= 259; i++) {
            list.add(String.format("%d厘米", i));
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        View outerView = inflater.inflate(R.layout.height_select_dialog, null);

        final WheelView wv_left = (WheelView) outerView.findViewById(R.id.wheel_view_left);
        // Both wheels start at fixed positions 20 and 50, whatever range the field already shows.
        wv_left.setOffset(2);
        wv_left.setItems(list);
        wv_left.setSeletion(20);

        final WheelView wv_right = (WheelView) outerView.findViewById(R.id.wheel_view_right);
        wv_right.setOffset(2);
        wv_right.setItems(list);
        wv_right.setSeletion(50);

        // Keeps the lower bound strictly below the upper one. If the left wheel stops at or past
        // the right, it moves to one step below it; for example, with the right wheel at position
        // 50, stopping the left at 55 moves it back to 49.
        wv_left.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                if (wv_left.getSeletedIndex() >= wv_right.getSeletedIndex()) {
                    wv_left.setSeletion(wv_right.getSeletedIndex() - 1);
                }
            }
        });

        // The right wheel is pushed one step above the left wheel in the same way.
        wv_right.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                if (wv_right.getSeletedIndex() <= wv_left.getSeletedIndex()) {
                    wv_right.setSeletion(wv_left.getSeletedIndex() + 1);
                }
            }
        });

        new AlertDialog.Builder(this)
                .setTitle("选择" + _dropdown_type[index])
                .setView(outerView)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The text has the form 150厘米~180厘米 and is saved only when it differs from
                        // the field. getDetailParams sends it unchanged.
                        String text = wv_left.getSeletedItem() + "~" + wv_right.getSeletedItem();
                        if (!tv.getText().toString().equals(text)) {
                            tv.setText(text);
                            saveDetail();
                        }
                    }

                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * Edits one text field in a custom dialog prefilled with its current text, checks the result
     * according to the field, and saves only a changed value. type is the Android input type, so
     * phone and QQ get a number keyboard.
     */
    private void showInputAlertWindow(final TextView tv, String title, final int type) {
        final EditText inputServer = new EditText(this);
        inputServer.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_gray));
        inputServer.setInputType(type);
        inputServer.setText(tv.getText());
        inputServer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit passes through StringUtils.filter. If that changes the text, the
                // filtered string replaces it and the cursor moves to its end; the replacement
                // fires the watcher again, which stops once the filtered text equals the field
                // text.
                String str1;
                String editable = inputServer.getText().toString();
                str1 = StringUtils.filter(editable.toString());

                if (!editable.equals(str1)) {
                    inputServer.setText(str1);
                    //新字符串的长度
                    inputServer.setSelection(str1.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        if (tv.getId() == R.id.tv_nickname) {
            // Nicknames are cut to 13 characters as they are typed.
            int maxLength = 13;
            inputServer.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }

        final FBCustomDialog.Builder builder = new FBCustomDialog.Builder(this);
        builder.setTitle(title).setContentView(inputServer).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String text = inputServer.getText().toString();

                // Each failed check shows a toast and returns before dismiss, so the dialog stays
                // open with the input ready for correction.
                if (tv.getId() == R.id.tv_phone) {
                    if (!zh_MobileMacherUtils.isMobileNO(text)) {
                        Toast.makeText(MyInfoActivity.this, "请输入正确的手机号码！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else if (tv.getId() == R.id.tv_QQ) {
                    // A QQ number must pass NumberUtils.isNumber and have at most 11 characters.
                    if (!NumberUtils.isNumber(text) || text.length() > 11) {
                        Toast.makeText(MyInfoActivity.this, "请输入正确的QQ号！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else if (tv.getId() == R.id.tv_high || tv.getId() == R.id.tv_highs) {
                    if (!NumberUtils.isNumber(text)) {
                        Toast.makeText(MyInfoActivity.this, "请输入正确的身高！", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        // Accepted heights run from 0 to 250, so 251 is rejected.
                        int high = Integer.parseInt(text);
                        if (high < 0 || high > 250) {
                            Toast.makeText(MyInfoActivity.this, "请输入正确的身高！", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                } else if (tv.getId() == R.id.tv_nickname || tv.getId() == R.id.tv_weixin){
                    // Nickname and WeChat ID must pass the sensitive-word check; other fields skip
                    // it.
                    if (!SensitiveWordUtils.getInstance().check(MyInfoActivity.this, text)){
                        return;
                    }
                }

                // An unchanged value just closes the dialog without sending a request.
                if (!tv.getText().toString().equals(text)) {
                    tv.setText(text);
                    saveDetail();
                }

                InputTools.HideKeyboard(inputServer);
                dialog.dismiss();
            }
        });

        FBCustomDialog ad = builder.create();
        ad.show();

        // Opens the keyboard right after the dialog appears, so typing can start without a tap.
        InputTools.KeyBoard(inputServer, "open");
    }

    /**
     * General single-choice dialog that writes the picked item into tv and saves when it differs
     * from the current text.
     */
    private void showListAlertWindow(final TextView tv, String title, final String[] items) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setNegativeButton("取消", null);

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!tv.getText().equals(items[which])) {
                    tv.setText(items[which]);
                    saveDetail();
                }
            }
        });

        AlertDialog ad = builder.create();
        ad.show();
    }

    /**
     * Flips the field between read-only and editable based on its current focusable-in-touch-mode
     * state, not on ime. ime only decides whether the keyboard is forced open when the field
     * becomes editable. Callers must keep their edit flags in step with the field, because a
     * second call in the same direction reverses it.
     */
    private void setEditTextStatus(EditText edt, Boolean ime) {
        if (edt.isFocusableInTouchMode()) {
            edt.setFocusable(false);
            edt.setFocusableInTouchMode(false);

            // Hides the keyboard both through the field's own window token and through whichever
            // view currently has focus.
            InputMethodManager imm = (InputMethodManager) edt.getContext().getSystemService(INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(edt.getApplicationWindowToken(), 0);
            }

            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (inputMethodManager != null && getCurrentFocus() != null) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } else {
            edt.setFocusable(true);
            edt.setFocusableInTouchMode(true);
            edt.requestFocus();
            edt.requestFocusFromTouch();

            if (ime) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(edt, InputMethodManager.SHOW_FORCED);
            }
        }
    }

    /**
     * Flips focusable on each call, so two calls restore the original state.
     */
    private void setTextViewStatus(TextView tv) {
        tv.setFocusable(!tv.isFocusable());
    }

    /**
     * Shows the same '|'-split options as showWheelView in a plain list dialog. It records index
     * in _idx and saves only a changed choice.
     */
    private void showDropdownList(int index, final TextView tv) {
        _idx = index;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择" + _dropdown_type[_idx]);
        final String[] lists = _dropdown_string[_idx].split("\\|");
        builder.setItems(lists, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (!tv.getText().toString().equals(lists[which])) {
                    tv.setText(lists[which]);
                    saveDetail();
                }
            }
        });

        builder.show();
    }

    /**
     * Loads the profile. errcode 0 with a data object sets _id and _account and draws the fields
     * and photos; errcode 0 without data, or any other errcode, shows a toast and closes the
     * screen. A reply that fails to parse, and a network failure, are only logged, and the screen
     * stays empty.
     */
    private void getPersonInfo(final String user_id) {
        RequestParams rp = new RequestParams();
        rp.put("id", user_id);

        new HttpUtils().post(this, "mobile/account/item/userinfo", rp, new HttpUtils.HttpCompletionHandler() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject ret = new JSONObject(result);
                    int errcode = ret.getInt("errcode");
                    if (errcode == 0) {
                        JSONObject data = ret.optJSONObject("data");
                        if (data != null) {
                            _id = data.getString("id");

                            _account = new AccountInfo(data);

                            // showDetail runs before showPhotos, and both read _account, which is
                            // why _account is assigned first.
                            showDetail();
                            showPhotos();
                        } else {
                            Toast.makeText(MyInfoActivity.this, "未找到该用户信息", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } else {
                        String errmsg = ret.getString("errmsg");
                        Toast.makeText(MyInfoActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable arg0) {
                arg0.printStackTrace();
            }
        });
    }

    /**
     * Same permission check and picker launch as the add-photo button, but _type is left
     * unchanged. The upload therefore follows whatever branch the last setting chose.
     */
    public void change_bg() {
        boolean permission = getPackageManager().checkPermission("android.permission.CAMERA", getPackageName()) == PackageManager.PERMISSION_GRANTED;

        if (!permission) {
            Toast.makeText(this, "未开启相机访问权限，请在系统设置中开启！", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent();
            AndroidImagePicker.getInstance().setSelectMode(0);
            AndroidImagePicker.getInstance().setShouldShowCamera(true);
            intent.putExtra("isCrop", false);
            intent.setClass(this, ImagesGridActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Uploads one local image and routes the returned url by _type: a head picture takes two
     * uploads, while background and gallery photos take one. A finished upload first deletes the
     * temporary JPEG from saveImage, if there is one; a failed upload leaves it in place and shows
     * a toast.
     */
    protected void uploadFileToServer(String picturePath) {
        new UploadImageUtils(this).upload(picturePath, 1024, 1024, new UploadImageUtils.OnUploadImageSuccessed() {
            @Override
            public void onUploadImageSuccessedListener(String pic_url) {
                if (mTmpFile != null) {
                    mTmpFile.delete();

                    mTmpFile = null;
                }

                if (_type == CHANGE_HEAD) {
                    // The first stage stores the url as personPic1 and then saves the second
                    // cropped bitmap. That upload re-enters here with mUploadType 2, sets
                    // personPic, saves the profile and copies the url to UserInfo. The earlier
                    // file was deleted above before saveImage creates the next one, so the new
                    // file is not removed early.
                    if (mUploadType == 1) {
                        _account.setPersonPic1(pic_url);

                        mUploadType = 2;
                        saveImage(mPic);
                    } else if (mUploadType == 2) {
                        _account.setPersonPic(pic_url);

                        saveDetail();

                        UserInfo.personPic = _account.getPersonPic();
                    }
                } else if (_type == CHANGE_BACKGROUND) {
                    _account.setBackgroundPic(pic_url);

                    saveDetail();
                } else if(_type == ADD_PERSION_PICTURE){
                    saveUserPhoto(pic_url);
                }
            }

            @Override
            public void onUploadImageErrorListener() {
                hideProgressBar();

                Toast.makeText(MyInfoActivity.this, "上传图片失败！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onPictureTakeComplete(String picturePath) {
        // A camera shot is uploaded straight from its path.
        uploadFileToServer(picturePath);
    }

    @Override
    public void onImagePickComplete(List<ImageItem> items) {
        // 图片选择完成回调
        for (ImageItem item : items) {
            // Each picked image is uploaded separately. With the gallery type set, three picked
            // images give three uploads and three saveUserPhoto requests.
            uploadFileToServer(item.path);
        }
    }

    //用于接收处理后的图片
    private Bitmap    mPic;
    /**
     * Cache-directory JPEG written by saveImage. It is deleted and cleared after the next
     * successful upload or save.
     */
    private File      mTmpFile;
    /**
     * Head upload stage: 1 for the first cropped bitmap, 2 for mPic.
     */
    private int       mUploadType;

    @Override
    public void onImageCropComplete(Bitmap bmp, Bitmap bmp1, float ratio) {
        mPic = bmp1;
        mUploadType = 1;
        saveImage(bmp);
    }

    /**
     * Writes the bitmap as a quality-80 JPEG, named after the current milliseconds, in the cache
     * directory, then uploads it. The upload starts only after the stream is closed, so the file
     * is complete. An IOException is logged and nothing is uploaded.
     */
    private void saveImage(Bitmap bmp) {
        //保存bitmap到文件
        String filename = String.valueOf(System.currentTimeMillis()) + ".jpg";
        mTmpFile = new File(getCacheDir(), filename);

        try {
            try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(mTmpFile))) {
                bmp.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                bos.flush();
            }

            //上传到服务器
            uploadFileToServer(mTmpFile.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_CHANGE_HEAD) {
                if (UserInfo.personPic != null && !UserInfo.personPic.equals("")) {
                    _account.setPersonPic(UserInfo.personPic);
                    ((CircleImageView) findViewById(R.id.img_head)).setUrl(UserInfo.personPic);
                }
            }else {
                TextView tv_address = null;
                if (requestCode == 31){
                    tv_address = (TextView) findViewById(R.id.tv_address);
                }else if (requestCode == 32){
                    tv_address = (TextView) findViewById(R.id.tv_place);
                }
                if (tv_address != null){
                    String city = data.getStringExtra("city");
                    if (!tv_address.getText().toString().equals(city)) {
                        tv_address.setText(city);
                        saveDetail();
                    }
                }

            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads every field back from the views, not from _account. The request therefore reflects the
     * screen at the moment of saving, including a birthday picked since the last save.
     */
    private void getDetailParams(RequestParams rp) {
        rp.put("degree", ((TextView) findViewById(R.id.tv_degree)).getText().toString());
        rp.put("birthday", ((TextView) findViewById(R.id.tv_birthday)).getText().toString());
        rp.put("professional", ((TextView) findViewById(R.id.tv_professional)).getText().toString());
        rp.put("livetype", ((TextView) findViewById(R.id.tv_livetype)).getText().toString());
        rp.put("triptype", ((TextView) findViewById(R.id.tv_triptype)).getText().toString());
        rp.put("maritalstatus", ((TextView) findViewById(R.id.tv_maritalstatus)).getText().toString());
        rp.put("smoke", ((TextView) findViewById(R.id.tv_smoke)).getText().toString());
        rp.put("drink", ((TextView) findViewById(R.id.tv_drink)).getText().toString());
        rp.put("income", ((TextView) findViewById(R.id.tv_income)).getText().toString());

        // Strips the unit added by showDetail and the height picker, so 170厘米 is sent as 170.
        // Weight loses KG the same way.
        String text = ((TextView) findViewById(R.id.tv_high)).getText().toString().replace("厘米", "");
        rp.put("high", text);

        text = ((TextView) findViewById(R.id.tv_weight)).getText().toString().replace("KG", "");
        rp.put("weight", text);

        rp.put("interest", ((TextView) findViewById(R.id.tv_interest)).getText().toString());

        // The signature is read from its EditText even during editing, so any save sends whatever
        // text it currently holds.
        rp.put("account.qianming", ((EditText) findViewById(R.id.tv_xuanyan)).getText().toString());
        rp.put("account.nickname", ((TextView) findViewById(R.id.tv_nickname)).getText().toString());
        rp.put("account.sex", ((TextView) findViewById(R.id.tv_sex)).getText().toString());
        rp.put("account.address", ((TextView) findViewById(R.id.tv_address)).getText().toString());
        rp.put("constellation", ((TextView) findViewById(R.id.tv_constellation)).getText().toString());
        rp.put("blood", ((TextView) findViewById(R.id.tv_blood)).getText().toString());
        rp.put("somatotype", ((TextView) findViewById(R.id.tv_somatotype)).getText().toString());
        rp.put("hairstyle", ((TextView) findViewById(R.id.tv_hairstyle)).getText().toString());
        rp.put("attractiveposition", ((TextView) findViewById(R.id.tv_attractiveposition)).getText().toString());

        rp.put("oppositsextype", ((TextView) findViewById(R.id.tv_oppositsextype)).getText().toString());
        rp.put("hopefind", ((TextView) findViewById(R.id.tv_hopefind)).getText().toString());
        rp.put("place", ((TextView) findViewById(R.id.tv_place)).getText().toString());
        // Ages are shown as a description but sent as the index that AccountInfo.getAgesIndex
        // returns for that text.
        rp.put("ages", _account.getAgesIndex(((TextView) findViewById(R.id.tv_ages)).getText().toString()));
        rp.put("incomes", ((TextView) findViewById(R.id.tv_incomes)).getText().toString());
        rp.put("highs", ((TextView) findViewById(R.id.tv_highs)).getText().toString());
        rp.put("expectdegree", ((TextView) findViewById(R.id.tv_expectdegree)).getText().toString());

        rp.put("phone", ((TextView) findViewById(R.id.tv_phone)).getText().toString());
        rp.put("QQ", ((TextView) findViewById(R.id.tv_QQ)).getText().toString());
        rp.put("weixin", ((TextView) findViewById(R.id.tv_weixin)).getText().toString());
        rp.put("nxdb", ((TextView) findViewById(R.id.tv_nxdb)).getText().toString());
    }

    /**
     * Posts the full profile for _id: picture urls from _account plus every field from
     * getDetailParams. On errcode 0, the reply updates _account, the nickname and signature are
     * copied to UserInfo, showDetail redraws all fields from server values and the temporary image
     * is deleted; otherwise errmsg is shown. The progress bar is hidden after any reply or
     * failure.
     */
    private void saveDetail() {
        RequestParams rp = new RequestParams();
        rp.put("id", _id);
        rp.put("account.personPic", _account.getPersonPic());
        // personPic1 is sent only once a first-stage head upload has set it.
        if (_account.getPersonPic1() != null) {
            rp.put("account.personPic1", _account.getPersonPic1());
        }
        rp.put("account.backgroundPic", _account.getBackgroundPic());

        getDetailParams(rp);

        new HttpUtils().post(MyInfoActivity.this, "account/detail/updatesave", rp, new HttpUtils.HttpCompletionHandler() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject ret = new JSONObject(result);
                    int errcode = ret.getInt("errcode");
                    if (errcode == 0) {
                        _account.update(ret.getJSONObject("data"));

                        UserInfo.nickname = _account.getNickname();
                        UserInfo.qianming = _account.getQianming();

                        showDetail();

                        if (mTmpFile != null) {
                            mTmpFile.delete();

                            mTmpFile = null;
                        }
                    } else {
                        String errmsg = ret.getString("errmsg");
                        Toast.makeText(MyInfoActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                hideProgressBar();
            }

            @Override
            public void onFailure(Throwable arg0) {
                arg0.printStackTrace();

                hideProgressBar();
            }
        });
    }

    /**
     * Adds an uploaded url to the gallery. On errcode 0, each returned photo record is appended to
     * _account, and showPhotos builds views only for those new records. errmsg is shown for every
     * parsed reply, including a successful one.
     */
    private void saveUserPhoto(String url) {
        RequestParams rp = new RequestParams();
        rp.put("id", UserInfo.user_id);
        rp.put("photoSrcs", url);

        new HttpUtils().post(MyInfoActivity.this, "mobile/account/userinfo/photo/add/" + UserInfo.user_id, rp, new HttpUtils.HttpCompletionHandler() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject ret = new JSONObject(result);
                    int errcode = ret.getInt("errcode");
                    if (errcode == 0) {
                        JSONArray data = ret.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject photo = data.getJSONObject(i);
                            PhotoInfo info = new PhotoInfo(photo.getString("id"), photo.getString("photoSrc"));
                            _account.getPhotos().add(info);
                        }

                        showPhotos();
                    }

                    String errmsg = ret.getString("errmsg");
                    Toast.makeText(MyInfoActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                hideProgressBar();
            }

            @Override
            public void onFailure(Throwable arg0) {
                arg0.printStackTrace();

                hideProgressBar();
            }
        });
    }

    /**
     * Asks for confirmation before calling _deleteUserPhoto; a null photo shows no dialog.
     */
    private void deleteUserPhoto(final PhotoInfo photo) {
        if (photo != null) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            alertBuilder.setTitle("删除图片").setMessage("是否删除此图片？")
                    .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            _deleteUserPhoto(photo);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            alertBuilder.create().show();
        }
    }

    /**
     * Posts the delete with the photo id in the path and an empty body. Only errcode 0 removes the
     * photo's view from the strip and its record from _account, and errmsg is shown either way.
     */
    private void _deleteUserPhoto(final PhotoInfo photo) {
        RequestParams rp = new RequestParams();
        new HttpUtils().post(MyInfoActivity.this, "mobile/account/userinfo/photo/delete/" + photo.getId(), rp, new HttpUtils.HttpCompletionHandler() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject ret = new JSONObject(result);
                    int errcode = ret.getInt("errcode");
                    if (errcode == 0) {
                        LinearLayout layout_photos = (LinearLayout) findViewById(R.id.layout_photos);
                        layout_photos.removeView(photo.getView());

                        _account.deletePhotoInfo(photo);
                    }

                    String errmsg = ret.getString("errmsg");
                    Toast.makeText(MyInfoActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable arg0) {
                arg0.printStackTrace();
            }
        });
    }

    public static boolean isEmail(String strEmail) {
        boolean flag = false;
        if(strEmail == null || "".equals(strEmail)){
            return flag;
        }
        String strPattern = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
        Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(strEmail);
        flag = m.matches();

        return flag;
    }

    public Boolean getBasicInfoVisible() {
        return _basicInfoVisible;
    }

    /**
     * Shows or hides every child of the basic section except its header row, which stays visible
     * so it can be tapped to toggle back.
     */
    public void setBasicInfoVisible(Boolean _basicInfoVisible) {
        if (this._basicInfoVisible != _basicInfoVisible) {
            this._basicInfoVisible = _basicInfoVisible;

            int visiblity = this._basicInfoVisible ? View.VISIBLE : View.GONE;

            LinearLayout linearlayout_info = (LinearLayout) findViewById(R.id.linearlayout_info);
            View title = findViewById(R.id.relativelayout_info);
            for (int i = 0; i < linearlayout_info.getChildCount(); i++) {
                View view = linearlayout_info.getChildAt(i);
                if (view != title) {
                    view.setVisibility(visiblity);
                }
            }
        }
    }

    public Boolean getDetailInfoVisible() {
        return _detailInfoVisible;
    }

    /**
     * Applies the same collapse rule to the detail section.
     */
    public void setDetailInfoVisible(Boolean _detailInfoVisible) {
        if (this._detailInfoVisible != _detailInfoVisible) {
            this._detailInfoVisible = _detailInfoVisible;

            int visiblity = this._detailInfoVisible ? View.VISIBLE : View.GONE;

            LinearLayout linearlayout_info = (LinearLayout) findViewById(R.id.linearlayout_detail_info);
            View title = findViewById(R.id.relativelayout_detail_info);
            for (int i = 0; i < linearlayout_info.getChildCount(); i++) {
                View view = linearlayout_info.getChildAt(i);
                // Children tagged "100" are left alone in both directions and keep their own
                // visibility.
                if (view != title && (view.getTag() == null || !view.getTag().equals("100"))) {
                    view.setVisibility(visiblity);
                }
            }
        }
    }

    public Boolean getFriendInfoVisible() {
        return _friendInfoVisible;
    }

    /**
     * Applies the same collapse rule to the friend section.
     */
    public void setFriendInfoVisible(Boolean _friendInfoVisible) {
        if (this._friendInfoVisible != _friendInfoVisible) {
            this._friendInfoVisible = _friendInfoVisible;

            int visiblity = this._friendInfoVisible ? View.VISIBLE : View.GONE;

            LinearLayout linearlayout_info = (LinearLayout) findViewById(R.id.linearlayout_friend_info);
            View title = findViewById(R.id.relativelayout_friend_info);
            for (int i = 0; i < linearlayout_info.getChildCount(); i++) {
                View view = linearlayout_info.getChildAt(i);
                if (view != title) {
                    view.setVisibility(visiblity);
                }
            }
        }
    }

    public Boolean getContactInfoVisible() {
        return _contactInfoVisible;
    }

    /**
     * Applies the same collapse rule to the contact section.
     */
    public void setContactInfoVisible(Boolean _contactInfoVisible) {
        if (this._contactInfoVisible != _contactInfoVisible) {
            this._contactInfoVisible = _contactInfoVisible;

            int visiblity = this._contactInfoVisible ? View.VISIBLE : View.GONE;

            LinearLayout linearlayout_info = (LinearLayout) findViewById(R.id.linearlayout_contact_info);
            View title = findViewById(R.id.relativelayout_contact_info);
            for (int i = 0; i < linearlayout_info.getChildCount(); i++) {
                View view = linearlayout_info.getChildAt(i);
                if (view != title) {
                    view.setVisibility(visiblity);
                }
            }
        }
    }

    public Boolean getNxdbInfoVisible() {
        return _nxdbInfoVisible;
    }

    /**
     * Applies the same collapse rule to the nxdb section.
     */
    public void setNxdbInfoVisible(Boolean _nxdbInfoVisible) {
        if (this._nxdbInfoVisible != _nxdbInfoVisible) {
            this._nxdbInfoVisible = _nxdbInfoVisible;

            int visiblity = this._nxdbInfoVisible ? View.VISIBLE : View.GONE;

            LinearLayout linearlayout_info = (LinearLayout) findViewById(R.id.linearlayout_nxdb_info);
            View title = findViewById(R.id.relativelayout_nxdb_info);
            for (int i = 0; i < linearlayout_info.getChildCount(); i++) {
                View view = linearlayout_info.getChildAt(i);
                if (view != title) {
                    view.setVisibility(visiblity);
                }
            }
        }
    }

    /**
     * Limits the birthday picker to dates from 1950-01-01 00:00 up to the present minute, using
     * the yyyy-MM-dd HH:mm format for both bounds. A picked value only updates tv_birthday and is
     * sent with the next save that another field triggers.
     */
    private void initDatePicker() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        String now = sdf.format(new Date());

        customDatePicker1 = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                ((TextView) findViewById(R.id.tv_birthday)).setText(time);
            }
        }, "1950-01-01 00:00", now);
        customDatePicker1.showSpecificTime(false);
        customDatePicker1.setIsLoop(false);
    }
}
