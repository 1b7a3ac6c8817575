/*
 * Shows a stack of other users' profile cards loaded page by page from the server, keeps the info
 * panel in step with whichever card is on top, and lets the viewer greet, follow, gift, send a red
 * packet to or chat with that user. getDataByPage merges each page into listData, skipping ids it
 * already holds, and redraws the PileLayout. The adapter's displaying callback then sets
 * _xiehouInfo, which every action button reads, and calls count() to report the view to the
 * server, which may open a limit dialog. A finished image crop starts a separate chain: save and
 * upload the full image, then the cropped one, then post both urls to the profile update endpoint
 * and close the screen on success.
 */
package com.sun.tuituizu.jieban;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.easemob.chatuidemo.DemoHelper;
import com.easemob.chatuidemo.ui.ChatActivity;
import com.loopj.android.http.RequestParams;
import com.renredex.imagepicker.AndroidImagePicker;
import com.sun.tuituizu.R;
import com.sun.tuituizu.invite.SayHelloHelper;
import com.sun.tuituizu.model.HuanxinInfo;
import com.sun.tuituizu.model.UploadImageUtils;
import com.sun.tuituizu.model.UserInfo;
import com.sun.tuituizu.model.XiehouInfo;
import com.sun.tuituizu.redbag.RedBagSendActivity;
import com.sun.tuituizu.redbag.SendGiftActivity;
import com.valnevex.lib.baseworld.activity.BaseActivity;
import com.valnevex.lib.baseworld.utils.HttpUtils;
import com.valnevex.lib.baseworld.widget.PileLayout;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JiebanXiehouActivity extends BaseActivity implements View.OnClickListener,
        AndroidImagePicker.OnImageCropCompleteListener {

    /**
     * When a result arrives with this code and RESULT_OK, onActivityResult refreshes the limit
     * dialog, but only if count() has already created it.
     */
    public static final int REQUEST_CODE_CHANGE_XIEHOU = 101;

    /**
     * Backs the card adapter, so a card's position is its index here. Entries are only ever
     * appended, and getDataByPage keeps their ids unique.
     */
    private List<XiehouInfo> listData = new ArrayList<>();
    private PileLayout pileLayout;
    /**
     * Last page number asked for. It starts at 0 so that the first load asks for page 1.
     */
    private int pageIndex = 0;

    /**
     * Profile on the top card. It stays null until the first displaying callback or the first
     * non-empty page, and while it is null every action button does nothing.
     */
    private XiehouInfo _xiehouInfo;
    /**
     * Profiles already reported by count(). One is added only after a successful count response,
     * so a failed report is sent again the next time that card is shown.
     */
    private List<XiehouInfo> _ids = new ArrayList<>();
    /**
     * Limit dialog, created by count() the first time the server's count reaches the threshold,
     * then reused.
     */
    private JiebanXiehouDialogActivity _dialog;

    private TextView tv_nickname, tv_high, tv_degree, tv_age, tv_address;
    /**
     * Shown after a follow when the server's response has attention set to 1.
     */
    private JiebanCongratulationActivity congratulationActivity;
    private Animator.AnimatorListener animatorListener;

    /**
     * Drives transitionValue from 0 to 1 through the setter and getter found by the property name
     * "transitionValue".
     */
    private ObjectAnimator transitionAnimator;
    private float transitionValue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _back2exit = false;
        setContentView(R.layout.jieban_xiehou_activity);

        // Registering this screen as a crop listener is what makes a finished crop reach
        // onImageCropComplete and start the upload chain.
        AndroidImagePicker.getInstance().clear();
        AndroidImagePicker.getInstance().addOnImageCropCompleteListener(this);

        ((Button) findViewById(R.id.app_back)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.layout_say_hello)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.layout_focus)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.layout_send_gift)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.layout_send_redbag)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.layout_send_msg)).setOnClickListener(this);


        // A profile passed in as "info" becomes the first card, so it can show before any page
        // arrives. Later server results with the same id are skipped.
        XiehouInfo info = (XiehouInfo) getIntent().getSerializableExtra("info");
        if (info != null) listData.add(info);

        // Because pageIndex is still 0 here, this first request asks for page 1.
        moreInfomationList();


        pileLayout = (PileLayout) findViewById(R.id.pileLayout);

        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        tv_high = (TextView) findViewById(R.id.tv_high);
        tv_degree = (TextView) findViewById(R.id.tv_degree);
        tv_age = (TextView) findViewById(R.id.tv_age);
        tv_address = (TextView) findViewById(R.id.tv_address);

        // Empty listener that transitionSecene attaches to each animator it creates.
        animatorListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        };

        // The adapter loads each card's picture and, through displaying, keeps the info panel and
        // the current profile in step with the top card.
        pileLayout.setAdapter(new PileLayout.Adapter() {
            @Override
            public int getLayoutId() {
                return R.layout.xiehou_item;
            }

            @Override
            public void bindView(View v, int pos) {
                // Glide rejects loads for a destroyed activity, so no binding is done once
                // _destroy is set.
                if (!_destroy) {
                    // The holder is cached in the view's tag, so each recycled card view looks up
                    // its ImageView only once.
                    ViewHolder viewHolder = (ViewHolder) v.getTag();
                    if (viewHolder == null) {
                        viewHolder = new ViewHolder();
                        viewHolder.imageView = (ImageView) v.findViewById(R.id.imageView);
                        v.setTag(viewHolder);
                    }

                    // If the picture fails to load, the card shows default_image instead.
                    Glide.with(JiebanXiehouActivity.this)
                            .load(listData.get(pos).getPersonPic())
                            .error(R.drawable.default_image)
                            .into(viewHolder.imageView);
                }
            }

            @Override
            public int getItemCount() {
                return listData.size();
            }

            @Override
            public void displaying(int position) {
                // Every change of top card goes through here. This is the main place where
                // _xiehouInfo moves, and all buttons act on whatever it holds.
                _xiehouInfo = listData.get(position);

                // lastDisplay starts at -1, so the first call takes the init path. After that the
                // animation runs only when the position really changes, so repeated callbacks for
                // the same card do not restart it.
                if (lastDisplay < 0) {
                    initSecene(position);
                    lastDisplay = 0;
                } else if (lastDisplay != position) {
                    transitionSecene(position);
                    lastDisplay = position;
                }

                // The female icon and background are used only for an exact match of the sex
                // string. Any other value, including an empty one, gets the male look. getSex must
                // not be null here.
                if (_xiehouInfo.getSex().equals("女")) {
                    ((ImageView) findViewById(R.id.img_sex)).setImageResource(R.drawable.icon_female);
                    findViewById(R.id.layout_sex).setBackgroundResource(R.drawable.corner_bg_sex_female);
                } else {
                    ((ImageView) findViewById(R.id.img_sex)).setImageResource(R.drawable.icon_male);
                    findViewById(R.id.layout_sex).setBackgroundResource(R.drawable.corner_bg_sex_male);
                }
                tv_nickname.setText(listData.get(position).getNickname());
                // The height is a double, so 170.0 becomes "170.0", the ".0" is removed, and the
                // label reads "170cm".
                tv_high.setText(String.valueOf(listData.get(position).getHigh()).replace(".0", "") + "cm");
                // An empty degree hides the label instead of leaving a blank field. The same rule
                // applies to the address below.
                if (listData.get(position).getDegree().equals("")) {
                    tv_degree.setVisibility(View.GONE);
                } else {
                    tv_degree.setVisibility(View.VISIBLE);
                    tv_degree.setText(listData.get(position).getDegree());
                }

                int age = listData.get(position).getAge();
                // An age of 0 or less counts as unknown and hides the label.
                if (age > 0) {
                    tv_age.setVisibility(View.VISIBLE);
                    tv_age.setText(String.format("%d", age));
                } else tv_age.setVisibility(View.GONE);

                if (listData.get(position).getAddress().equals("")) {
                    tv_address.setVisibility(View.GONE);
                } else {
                    tv_address.setVisibility(View.VISIBLE);
                    tv_address.setText(listData.get(position).getAddress());
                }

                // attend equal to 1 means the viewer already follows this user, and it picks the
                // followed text and icon.
                if (listData.get(position).getAttend() == 1) {
                    ((TextView) findViewById(R.id.tv_focused)).setText("已关注");
                    ((ImageView) findViewById(R.id.img_focused)).setImageResource(R.drawable.btn_focused);
                } else {
                    ((TextView) findViewById(R.id.tv_focused)).setText("加关注");
                    ((ImageView) findViewById(R.id.img_focused)).setImageResource(R.drawable.btn_focus);
                }

                // The next page is fetched early. With 10 cards, showing index 8 sends the request
                // while one card is still left to swipe to.
                if (position == listData.size() - 2) {
                    moreInfomationList();
                }

                // Called on every display. count() itself returns early for profiles it has
                // already reported.
                count();
            }

            @Override
            public void onItemClick(View view, int position) {
                // The detail is fetched fresh by account id before the detail screen opens. It
                // uses the current top profile, not the clicked position.
                if (_xiehouInfo != null) {
                    new XiehouDetailProxy(JiebanXiehouActivity.this)
                            .getXiehouDetail(_xiehouInfo.getAccountId(),
                                    new XiehouDetailProxy.OnGetXiehouDetailProxyListener() {
                                        @Override
                                        public void onGetDetailSuccessed(XiehouInfo xiehouInfo) {
                                            Intent intent = new Intent(JiebanXiehouActivity.this, JiebanXiehouDetailActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("info", xiehouInfo);
                                            intent.putExtras(bundle);
                                            startActivity(intent);
                                        }
                                    });
                }
                super.onItemClick(view, position);
            }
        });

        // Built once and reused for every follow that qualifies for it.
        congratulationActivity = new JiebanCongratulationActivity(this, this, R.style.transparent_dialog, true);
    }

    private void initSecene(int position) {

    }

    private void transitionSecene(int position) {
        // The previous animator is cancelled so that only one writes transitionValue at a time.
        // Each new one runs from 0 to 1 over 300 ms.
        if (transitionAnimator != null) {
            transitionAnimator.cancel();
        }
        transitionAnimator = ObjectAnimator.ofFloat(JiebanXiehouActivity.this, "transitionValue", 0.0f, 1.0f);
        transitionAnimator.setDuration(300);
        transitionAnimator.start();
        transitionAnimator.addListener(animatorListener);

    }


    /**
     * pageIndex is set before the request, so a retry after failure asks for the same page again.
     * After a network failure or unparsable JSON, pageIndex steps back so the next load asks for
     * the same page again.
     */
    private void getDataByPage(final int _pageIndex) {
        pageIndex = _pageIndex;

        RequestParams rp = new RequestParams();
        // The page number goes in the form body, while the user id appears both as ownerId and in
        // the query string.
        rp.add("page", String.valueOf(pageIndex));
        rp.put("ownerId", UserInfo.user_id);
        new HttpUtils().post(this, String.format("mobile/account/image/list?id=%s", UserInfo.user_id), rp, new HttpUtils.HttpCompletionHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject ret = new JSONObject(result);
                    int errcode = ret.getInt("errcode");
                    // Only errcode 0 changes anything. Any other code leaves the list untouched
                    // and keeps pageIndex at the page that was asked for.
                    if (errcode == 0) {
                        JSONObject data = ret.getJSONObject("data");
                        boolean emptyResult = data.getBoolean("emptyResult");
                        // An empty result causes no merge and no redraw.
                        if (!emptyResult) {
                            boolean firstPage = data.getJSONObject("pageInfo").getBoolean("firstPage");
                            // If the server marks this as its first page, pageIndex is reset to 1,
                            // so the next load asks for page 2 whatever number was sent.
                            if (firstPage) pageIndex = 1;
                            JSONArray list = data.getJSONArray("results");
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject _xiehou = list.getJSONObject(i);
                                String _id = _xiehou.getString("id");
                                boolean _isExists = false;
                                // A linear scan by id keeps the list unique, including against a
                                // card passed in through the intent. Merging n results into m
                                // cards costs up to n*m comparisons.
                                for (XiehouInfo info : listData) {
                                    if (info.getId().equals(_id)) {
                                        _isExists = true;
                                        break;
                                    }
                                }

                                if (!_isExists) {
                                    XiehouInfo _xiehouInfo = new XiehouInfo(_xiehou);
                                    listData.add(_xiehouInfo);
                                }
                            }

                            // If no card has been displayed yet, the first card becomes current:
                            // its view is reported and the follow button is set from its attend
                            // flag.
                            if (_xiehouInfo == null) {
                                if (listData.size() > 0) {
                                    _xiehouInfo = listData.get(0);
                                    count();

                                    if (_xiehouInfo.getAttend() == 1) {
                                        ((TextView) findViewById(R.id.tv_focused)).setText("已关注");
                                        ((ImageView) findViewById(R.id.img_focused)).setImageResource(R.drawable.btn_focused);
                                    } else {
                                        ((TextView) findViewById(R.id.tv_focused)).setText("加关注");
                                        ((ImageView) findViewById(R.id.img_focused)).setImageResource(R.drawable.btn_focus);
                                    }
                                }
                            }


                            // The PileLayout is told about the change only after the whole page is
                            // merged, so the adapter's count covers the new cards.
                            pileLayout.notifyDataSetChanged();
                        }
                    }

                } catch (JSONException jsonExc) {
                    jsonExc.printStackTrace();
                    pageIndex = _pageIndex - 1;
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                throwable.printStackTrace();
                pageIndex = _pageIndex - 1;
            }
        });
    }

    private void moreInfomationList() {
        getDataByPage(pageIndex + 1);
    }


    /**
     * Caches a card's ImageView in the view's tag.
     */
    class ViewHolder {
        ImageView imageView;
    }


    /**
     * Writes the view's drawing cache as a quality-100 JPEG into a "tuituizu" folder on external
     * storage, then adds it to MediaStore and asks the scanner to index it. A write failure shows
     * the failure toast and returns before the gallery steps, but a failed MediaStore insert is
     * only logged and the success toast still shows.
     */
    public void saveImageToGallery(ImageView image) {
        image.buildDrawingCache();
        Bitmap bmp = image.getDrawingCache();
        if (bmp == null) {
            Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
        } else {
            // 首先保存图片
            File appDir = new File(Environment.getExternalStorageDirectory(), "tuituizu");
            if (!appDir.exists()) {
                // The result of mkdir is not checked. If the folder cannot be made, the failure
                // shows up as the FileNotFoundException below.
                appDir.mkdir();
            }
            // The file is named by the current time in milliseconds, so two saves in the same
            // millisecond would share a name.
            String fileName = System.currentTimeMillis() + ".jpg";
            File file = new File(appDir, fileName);
            // try-with-resources closes the stream even when compress or flush throws.
            try (FileOutputStream fos = new FileOutputStream(file)) {
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
                return;
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
                return;
            }
            // 其次把文件插入到系统图库
            try {
                MediaStore.Images.Media.insertImage(getContentResolver(),
                        file.getAbsolutePath(), fileName, null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // 最后通知图库更新
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                    .parse("file://" + file.getAbsolutePath())));
            Toast.makeText(this, "图片保存成功", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void __show() {

    }


    @Override
    public void onClick(View v) {
        // Back always works. Every other action needs a current profile and does nothing without
        // one.
        switch (v.getId()) {
            case R.id.app_back:
                onBackPressed();
                break;

            case R.id.layout_say_hello:
                if (_xiehouInfo != null) {
                    // Greeting needs a chat login. If the chat helper has no cached user for the
                    // profile's getPassword value, a HuanxinInfo is built from the profile, with
                    // user id taken from getId, and passed along without being cached.
                    if (DemoHelper.getInstance().isLoggedIn()) {
                        HuanxinInfo info = DemoHelper.getInstance().getUserByHX(_xiehouInfo.getPassword());
                        if (info == null) {
                            info = new HuanxinInfo();
                            info.setNickname(_xiehouInfo.getNickname());
                            info.setPicture(_xiehouInfo.getPersonPic());
                            info.setUser_id(_xiehouInfo.getId());
                            info.setHx_id(_xiehouInfo.getPassword());
                        }
                        new SayHelloHelper().sayHello(JiebanXiehouActivity.this, info);
                    } else {
                        Toast.makeText(JiebanXiehouActivity.this, "未登录聊天服务器", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case R.id.layout_focus:
                focus();
                break;

            case R.id.layout_send_gift:
                if (_xiehouInfo != null) {
                    // The gift dialog is handed the profile's account.
                    SendGiftActivity giftDialog = new SendGiftActivity(this, this, R.style.dialog,
                            _xiehouInfo.getAccount());
                    giftDialog.show();
                }
                break;

            case R.id.layout_send_redbag:
                if (_xiehouInfo != null) {
                    // Started with request code 0, which onActivityResult passes straight to
                    // super.
                    Intent intent = new Intent(this, RedBagSendActivity.class);
                    intent.putExtra("recieveId", _xiehouInfo.getAccountId());
                    intent.putExtra("type", "info");
                    intent.putExtra("personPic", _xiehouInfo.getPersonPic());
                    startActivityForResult(intent, 0);
                }
                break;

            case R.id.layout_send_msg:
                if (_xiehouInfo != null) {
                    if (DemoHelper.getInstance().isLoggedIn()) {
                        // Unlike the greeting path, a freshly built HuanxinInfo here uses
                        // getAccountId as user id and is registered with the chat helper before
                        // ChatActivity opens.
                        HuanxinInfo info = DemoHelper.getInstance().getUserByHX(_xiehouInfo.getPassword());
                        if (info == null) {
                            info = new HuanxinInfo();
                            info.setNickname(_xiehouInfo.getNickname());
                            info.setPicture(_xiehouInfo.getPersonPic());
                            info.setUser_id(_xiehouInfo.getAccountId());
                            info.setHx_id(_xiehouInfo.getPassword());
                            DemoHelper.getInstance().addUser(_xiehouInfo.getPassword(), info);
                        }
                        Intent chatIntent = new Intent(this, ChatActivity.class);
                        chatIntent.putExtra("recieveId", _xiehouInfo.getAccountId());
                        chatIntent.putExtra("userId", _xiehouInfo.getPassword());
                        startActivity(chatIntent);
                    } else {
                        Toast.makeText(JiebanXiehouActivity.this, "未登录聊天服务器", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    private void focus() {
        if (_xiehouInfo != null) {
            // The profile is captured up front, so the response is applied to the user who was
            // tapped even if the top card changes in the meantime.
            final XiehouInfo target = _xiehouInfo;

            RequestParams rp = new RequestParams();
            rp.put("ownerId", UserInfo.user_id);
            rp.put("friendId", _xiehouInfo.getAccountId());

            // The button stays disabled until the request ends, which prevents duplicate follow
            // requests. Every outcome re-enables it, including a JSON error.
            findViewById(R.id.layout_focus).setEnabled(false);
            new HttpUtils().post(this, "mobile/account/attention/add", rp, new HttpUtils.HttpCompletionHandler() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject ret = new JSONObject(result);
                        int errcode = ret.getInt("errcode");
                        if (errcode == 0) {
                            // The label changes only if the same card is still on top. attend is
                            // set on the captured profile regardless, so the label is right when
                            // that card shows again.
                            if (_xiehouInfo == target) {
                                ((TextView) findViewById(R.id.tv_focused)).setText("已关注");
                                ((ImageView) findViewById(R.id.img_focused)).setImageResource(R.drawable.btn_focused);
                            }
                            target.setAttend(1);
                            UserInfo.fircount++;

                            JSONObject data = ret.getJSONObject("data");
                            // A missing attention field reads as 0, so the congratulation dialog
                            // does not open.
                            if (data.optInt("attention", 0) == 1) {
                                congratulationActivity.setAccount(target.getAccount()).show();
                            }
                        }
                        // The server's errmsg is shown for both success and error codes. If it is
                        // missing, a JSONException is thrown, caught and logged, and only the
                        // toast is skipped.
                        String errmsg = ret.getString("errmsg");
                        Toast.makeText(JiebanXiehouActivity.this, errmsg, Toast.LENGTH_SHORT).show();

                    } catch (JSONException jsonExc) {
                        jsonExc.printStackTrace();
                    }

                    findViewById(R.id.layout_focus).setEnabled(true);
                }

                @Override
                public void onFailure(Throwable throwable) {
                    throwable.printStackTrace();
                    findViewById(R.id.layout_focus).setEnabled(true);
                }
            });
        }
    }

    /**
     * Reports a card view to the server, but only once per profile id. If _xiehouInfo is null the
     * check is skipped and the request still goes out.
     */
    private void count() {
        if (_xiehouInfo != null) {
            for (int i = 0; i < _ids.size(); i++) {
                if (_ids.get(i).getId().equals(_xiehouInfo.getId())) return;
            }
        }

        // Captured before the async call, so the profile recorded in _ids is the one that was on
        // top when the report was sent.
        final XiehouInfo target = _xiehouInfo;
        RequestParams rp = new RequestParams();
        new HttpUtils().post(JiebanXiehouActivity.this,
                String.format("mobile/count?id=%s", UserInfo.user_id),
                rp, new HttpUtils.HttpCompletionHandler() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject ret = new JSONObject(response);
                            int ret_code = ret.getInt("errcode");
                            if (ret_code == 0) {
                                JSONObject data = ret.getJSONObject("data");
                                int count = data.getInt("count");
                                UserInfo.islimited = data.getInt("islimited");
                                // islimited is stored globally. When it is not 1, a count of 10 or
                                // more shows the limit dialog; for example count 10 with islimited
                                // 0 shows it, while islimited 1 never does.
                                if (UserInfo.islimited != 1) {
                                    if (count >= 10) {
                                        if (_dialog == null) {
                                            _dialog = new JiebanXiehouDialogActivity(JiebanXiehouActivity.this, JiebanXiehouActivity.this, R.style.transparent_dialog, true);
                                        }
                                        // The isShowing check keeps a dialog that is already open
                                        // from being shown again.
                                        if (!_dialog.isShowing()) _dialog.show();
                                    }
                                }

                                // The profile is recorded only on errcode 0, whether or not the
                                // dialog appeared.
                                _ids.add(target);
                            } else {
                                String msg = ret.getString("errmsg");
                                Toast.makeText(JiebanXiehouActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * The cropped bitmap, held until the full image has uploaded.
     */
    private Bitmap mPic;
    /**
     * The temp file currently being written or uploaded, deleted once the profile update finishes.
     */
    private File mTmpFile;
    /**
     * Upload stage: 1 while the full image uploads, 2 while the cropped one uploads.
     */
    private int mUploadType;
    /**
     * The url returned by the stage-1 upload of the full image.
     */
    private String mUrl;

    @Override
    public void onImageCropComplete(Bitmap bmp, Bitmap cropBmp, float r) {
        mPic = cropBmp;
        mUploadType = 1;

        saveImage(bmp);
    }

    private void saveImage(Bitmap pic) {
        // Writes the bitmap as a quality-100 JPEG into the cache directory, named by the current
        // time. The upload starts only if the write succeeds; an IOException is only logged.
        String filename = String.valueOf(System.currentTimeMillis()) + ".jpg";
        mTmpFile = new File(getCacheDir(), filename);

        try {
            /// 保存图片
            try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(mTmpFile))) {
                pic.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
            }

            uploadFileToServer(mTmpFile.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected void uploadFileToServer(final String picturePath) {
        UploadImageUtils uis = new UploadImageUtils(this);
        // The success callback branches on mUploadType. Stage 1 stores the url, moves to stage 2
        // and saves and uploads the crop. Stage 2 sends both urls to saveDetail.
        uis.upload(picturePath, 1024, 1024, new UploadImageUtils.OnUploadImageSuccessed() {
            @Override
            public void onUploadImageSuccessedListener(String url) {
                if (mUploadType == 1) {
                    mUrl = url;
                    mUploadType = 2;
                    saveImage(mPic);
                } else if (mUploadType == 2) {
                    saveDetail(url);
                }
            }

            @Override
            public void onUploadImageErrorListener() {
                // On any upload error the progress bar is hidden and a failure toast appears.
                hideProgressBar();
                Toast.makeText(JiebanXiehouActivity.this, "上传图片失败！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void saveDetail(final String url) {
        RequestParams rp = new RequestParams();
        rp.put("id", UserInfo.user_id);
        // The cropped image's url becomes personPic and the full image's url from stage 1 becomes
        // personPic1.
        rp.put("account.personPic", url);
        rp.put("account.personPic1", mUrl);

        new HttpUtils().post(this, "account/detail/updatesave", rp, new HttpUtils.HttpCompletionHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject ret = new JSONObject(result);
                    int errcode = ret.getInt("errcode");
                    if (errcode == 0) {
                        // The global state changes only on errcode 0. The new picture and the
                        // refreshed islimited value are stored, the limit dialog is closed, and
                        // the screen finishes.
                        UserInfo.personPic = url;

                        JSONObject data = ret.getJSONObject("data");
                        JSONObject account = data.getJSONObject("account");

                        UserInfo.islimited = account.getInt("islimited");

                        if (_dialog != null) _dialog.dismiss();
                        finish();
                    } else {
                        String errmsg = ret.getString("errmsg");
                        Toast.makeText(JiebanXiehouActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException jsonExc) {
                    jsonExc.printStackTrace();
                }
                // The temp file is deleted whatever the outcome, after the response has been
                // handled.
                if (mTmpFile != null) {
                    mTmpFile.delete();
                    mTmpFile = null;
                }

                hideProgressBar();
            }

            @Override
            public void onFailure(Throwable throwable) {
                throwable.printStackTrace();

                if (mTmpFile != null) {
                    mTmpFile.delete();
                    mTmpFile = null;
                }

                hideProgressBar();
            }
        });
    }

    /**
     * ObjectAnimator finds this setter and getter by the property name "transitionValue", so they
     * must stay public and keep these names.
     */
    public void setTransitionValue(float transitionValue) {
        this.transitionValue = transitionValue;
    }

    public float getTransitionValue() {
        return this.transitionValue;
    }

    /**
     * -1 means no card has been displayed yet, which tells displaying to take the init path.
     */
    private int lastDisplay = -1;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_CHANGE_XIEHOU && resultCode == RESULT_OK) {
            if (_dialog != null) {
                _dialog.updateView();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
