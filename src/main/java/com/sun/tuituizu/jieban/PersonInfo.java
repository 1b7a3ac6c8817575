/*
 * Shows another user's profile, passed in the launching Intent under "info". It fills the header
 * and attribute rows, the full photo album, and up to three preview images each for the posts,
 * world and recommendation sections. onCreate reads the XiehouInfo, runs showDetail only when it
 * is present, and hooks the scroll view to changeAphla so the title bar fades in as the background
 * image scrolls away. Every tap goes through onClick, which opens the chat, gift, red-packet,
 * post, world or recommendation screens, or calls focus to post a follow request. The _detail
 * object holds the profile that every action reads, and a successful follow updates it in place.
 */
package com.sun.tuituizu.jieban;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.easemob.chatuidemo.DemoHelper;
import com.easemob.chatuidemo.ui.ChatActivity;
import com.loopj.android.http.RequestParams;
import com.sun.tuituizu.R;
import com.sun.tuituizu.activity.ImageViewActivity;
import com.sun.tuituizu.adapter.GrideViewAdapter;
import com.sun.tuituizu.adapter.Image9ListAdapter;
import com.sun.tuituizu.dongtai.MyDongtaiListActivity;
import com.sun.tuituizu.invite.SayHelloHelper;
import com.sun.tuituizu.model.HuanxinInfo;
import com.sun.tuituizu.model.UserInfo;
import com.sun.tuituizu.model.XiehouInfo;
import com.sun.tuituizu.myRecommend.RecommendListActivity;
import com.sun.tuituizu.myworld.MyWorldActivity;
import com.sun.tuituizu.redbag.RedBagSendActivity;
import com.sun.tuituizu.redbag.SendGiftActivity;
import com.sun.tuituizu.view.MyScorllView;
import com.valnevex.lib.baseworld.activity.BaseActivity;
import com.valnevex.lib.baseworld.utils.HttpUtils;
import com.valnevex.lib.baseworld.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so each view registered with setOnClickListener(this) is
 * handled by the single switch on view id in onClick.
 */
public class PersonInfo extends BaseActivity implements View.OnClickListener {

    /**
     * The profile on screen, taken from the "info" extra; it stays null when the extra is missing,
     * in which case showDetail never runs and the null-checked actions in onClick do nothing.
     */
    private XiehouInfo _detail;
    private TextView txtTitle;
    private ImageView focus;
    private MyScorllView scorllView;
    private RelativeLayout title;
    private ImageView bg;
    private CircleImageView photo;
    /**
     * The world section's text view, assigned only inside showDetail when world content exists.
     */
    private TextView content;

    /**
     * Built once in onCreate with the transparent dialog style and reused each time a follow
     * response carries attention 1.
     */
    private JiebanCongratulationActivity congratulationActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_info);
        Button btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        findViewById(R.id.ll_dongtai).setOnClickListener(this);

        photo = (CircleImageView) findViewById(R.id.img_photo);
        focus = (ImageView) findViewById(R.id.img_focus);
        findViewById(R.id.layout_say_hello).setOnClickListener(this);
        findViewById(R.id.layout_focus).setOnClickListener(this);
        findViewById(R.id.layout_send_gift).setOnClickListener(this);
        findViewById(R.id.layout_send_redbag).setOnClickListener(this);
        findViewById(R.id.layout_send_msg).setOnClickListener(this);
        bg = (ImageView) findViewById(R.id.vp_photos);

        _detail = (XiehouInfo) getIntent().getSerializableExtra("info");
        if (_detail != null) {
            showDetail();
        }

        scorllView = (MyScorllView) findViewById(R.id.sv_zurenquan_detail);
        title = (RelativeLayout) findViewById(R.id.rl_title);
        // mutate() gives this view its own drawable state, so setting alpha here does not change
        // other views that share the same background resource; the bar starts fully transparent.
        title.getBackground().mutate().setAlpha(0);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        if (_detail != null) {
            txtTitle.setText(_detail.getNickname());
        }
        // The title text also starts invisible; changeAphla raises its alpha together with the bar
        // background.
        txtTitle.setAlpha(0);

        RelativeLayout layout_space = (RelativeLayout) findViewById(R.id.layout_space);
        RelativeLayout layout_space1 = (RelativeLayout) findViewById(R.id.layout_space1);
        // One LayoutParams instance sizes both spacers to the height returned by
        // getStatusBarHeight.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight(this));
        layout_space.setLayoutParams(lp);
        layout_space1.setLayoutParams(lp);


        // Each scroll event passes its start and end Y to changeAphla, which recomputes the fade
        // from where the background image now sits in the window.
        scorllView.setOnScrollistener(new MyScorllView.OnScrollistener() {


            public void onScroll(int startY, int endY) {
                changeAphla(startY, endY);
            }
        });
        congratulationActivity = new JiebanCongratulationActivity(this, this, R.style.transparent_dialog, true);
    }


    /**
     * Derives the title bar's alpha from the background image's window Y. With titleHeight 100 and
     * backHeight 600, the fade range is currentY from -500 up to 99. At currentY -250, the ratio
     * is 250/500, giving background alpha 127 (0.5 × 255 = 127.5, truncated) and text alpha 0.5.
     */
    private void changeAphla(int startY, int endY) {
        int titleHeight = title.getMeasuredHeight();
        int backHeight = bg.getMeasuredHeight();
        // 获取当前View相对于窗口的位置坐标
        int[] location = new int[2];
        bg.getLocationInWindow(location);
        int currentY = location[1];
        // While the image top is at or below the window top, the bar is first reset to
        // transparent; for 0 <= currentY < titleHeight the range branch below then overwrites it,
        // for example currentY 50 gives 50/500 × 255 = 25.
        if (currentY >= 0) {
            title.getBackground().mutate().setAlpha(0);
        }
        Log.e("zpan", "=titleHeight=" + titleHeight + "=backHeight=" + backHeight + "=currentY=" + currentY);
        // 判断下是否是在范围之内
        if (currentY < titleHeight && currentY >= -(backHeight - titleHeight)) {
            double y = Math.abs(currentY) * 1.0;
            double height = (backHeight - titleHeight) * 1.0;
            int changeValue = (int) ((y / height) * 255);
            Log.e("zpan", "changeValue=" + changeValue);
            // Both directions apply the same values; only a zero-length scroll, with endY equal to
            // startY, leaves the alphas unchanged.
            if (endY > startY) {// 上滑

                title.getBackground().mutate().setAlpha(changeValue);
                txtTitle.setAlpha((float) (y / height));


            } else if (endY < startY) {// 下滑
                title.getBackground().mutate().setAlpha(changeValue);
                txtTitle.setAlpha((float) (y / height));

            }
        }
        // Once the image has scrolled past the range, the bar is pinned fully opaque; the title
        // text keeps whatever alpha it last received.
        if (currentY < -(backHeight - titleHeight)) {
            title.getBackground().mutate().setAlpha(255);
        }
    }


    /**
     * 显示属性
     */
    private void showDetail() {
        ((TextView) findViewById(R.id.tv_name)).setText(_detail.getNickname());
        ((TextView) findViewById(R.id.tv_address)).setText(_detail.getAccount().getAddress());
        ((TextView) findViewById(R.id.tv_age)).setText(String.valueOf(_detail.getAccount().getAge()));
        ((TextView) findViewById(R.id.tv_high)).setText(_detail.getHigh() + "cm");
        ((TextView) findViewById(R.id.tv_weight)).setText(_detail.getWeight() + "kg");
        ((TextView) findViewById(R.id.tv_expectdegree)).setText(_detail.getDegree());
        ((TextView) findViewById(R.id.tv_income)).setText(_detail.getIncome());
        ((TextView) findViewById(R.id.tv_livetype)).setText(_detail.getLivetype());
        ((TextView) findViewById(R.id.tv_maritalstatus)).setText(_detail.getMaritalstatus());
        ((TextView) findViewById(R.id.tv_livetype)).setText(_detail.getLivetype());
        ((TextView) findViewById(R.id.tv_triptype)).setText(_detail.getTriptype());
        ((TextView) findViewById(R.id.tv_interest)).setText(_detail.getInterest());
        ((TextView) findViewById(R.id.tv_professional)).setText(_detail.getProfessional());
        ((TextView) findViewById(R.id.tv_constellation)).setText(_detail.getConstellation());
        //个性签名
        LinearLayout llSign = (LinearLayout) findViewById(R.id.ll_sign);
        // The signature row is hidden for null, an empty string, or the literal text "null".
        if (_detail.getAccount().getQianming() == null || _detail.getAccount().getQianming().equals("") || _detail.getAccount().getQianming().equals("null")) {
            llSign.setVisibility(View.GONE);
        } else {
            llSign.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.txt_sign)).setText(_detail.getAccount().getQianming());
        }
        RelativeLayout rlYearn = (RelativeLayout) findViewById(R.id.rl_yearn);
        // The yearn row is hidden only for null or "null"; an empty string still shows it.
        if (_detail.getYearn() == null || _detail.getYearn().equals("null")) {

            rlYearn.setVisibility(View.GONE);
        } else {
            rlYearn.setVisibility(View.VISIBLE);

            ((TextView) findViewById(R.id.txt_yearn)).setText(_detail.getYearn());
        }

        // Glide shows bg_default both while loading and when the load fails.
        Glide.with(this).load(_detail.getAccount().getBackgroundPic()).placeholder(R.drawable.bg_default).error(R.drawable.bg_default).into(bg);
        ImageView address = (ImageView) findViewById(R.id.img_address);
        // Only a null address hides the icon; an empty address still shows it.
        if (_detail.getAccount().getAddress() == null) {
            address.setVisibility(View.GONE);
        } else {
            address.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.txt_address)).setText(_detail.getAccount().getAddress());
        }

        // Only the exact string "女" selects the female icon and background; null and every other
        // value get the male style.
        if (_detail.getAccount().getSex() != null && _detail.getAccount().getSex().equals("女")) {
            ((ImageView) findViewById(R.id.iv_sex)).setImageResource(R.drawable.women);
            ((LinearLayout) findViewById(R.id.ll_sex)).setBackgroundResource(R.drawable.corner_bg_sex_female);
        } else {
            ((ImageView) findViewById(R.id.iv_sex)).setImageResource(R.drawable.man);
            ((LinearLayout) findViewById(R.id.ll_sex)).setBackgroundResource(R.drawable.corner_bg_sex_male);
        }
        ((TextView) findViewById(R.id.txt_age)).setText(String.valueOf(_detail.getAccount().getAge()));

        // Only attend 1 changes the follow label; any other value keeps the layout's default text.
        if (_detail.getAttend() == 1) {
            ((TextView) findViewById(R.id.tv_focused)).setText("已关注");
            ((TextView) findViewById(R.id.tv_focused)).setTextColor(ContextCompat.getColor(this, R.color.textColor));
        }
        photo.setUrl(_detail.getPersonPic());
        // 个人动态
        RelativeLayout llDongtai = (RelativeLayout) findViewById(R.id.ll_dongtai);
        GridView donttai = (GridView) findViewById(R.id.grv_dongtai);
        LinearLayout nodongtai = (LinearLayout) findViewById(R.id.ll_nodongtai);
        TextView txtdongtai = (TextView) findViewById(R.id.txt_my_dongtai);
        TextView dtTime = (TextView) findViewById(R.id.txt_my_dt_time);
        // A null or "null" post content hides the grid and time and shows the empty placeholder
        // instead.
        if (_detail.getContent() == null || _detail.getContent().equals("null")) {
            donttai.setVisibility(View.GONE);
            dtTime.setVisibility(View.GONE);
            nodongtai.setVisibility(View.VISIBLE);
        } else {
            donttai.setVisibility(View.VISIBLE);
            nodongtai.setVisibility(View.GONE);

            dtTime.setText(_detail.getmDongtaiTime());
            // The text is set first and the time view is then hidden when the time is null.
            if (_detail.getmDongtaiTime() == null) {
                dtTime.setVisibility(View.GONE);
            } else {
                dtTime.setVisibility(View.VISIBLE);
            }

            txtdongtai.setText(_detail.getContent());
            List<String> jiebanList = new ArrayList<String>();


            // At most three previews are shown: a list of five becomes subList(0, 3), a view over
            // items 0 to 2 of the original list, while lists of three or fewer pass through
            // unchanged.
            if (_detail.getJiebanPics().size() > 3) {
                jiebanList = _detail.getJiebanPics().subList(0, 3);
            } else {
                jiebanList = _detail.getJiebanPics();
            }
            // The helper's return value becomes the cell height the adapter uses for each image.
            int cellheight = setGridViewHeightBasedOnChildren(donttai, jiebanList.size());
            Image9ListAdapter adapter = new Image9ListAdapter(jiebanList, this, cellheight);

            donttai.setAdapter(adapter);
            // A tap on any cell opens the full post list for this account; the position is
            // ignored.
            donttai.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    Intent intent = new Intent(PersonInfo.this, MyDongtaiListActivity.class);
                    intent.putExtra("aid", _detail.getAccountId());
                    intent.putExtra("type", "dongtai");
                    startActivity(intent);
                }
            });
            llDongtai.setOnClickListener(this);
        }

        // 相册图片
        GridView xiangce = (GridView) findViewById(R.id.grv_imgs);
        LinearLayout llPhoto = (LinearLayout) findViewById(R.id.ll_photos);
        // The album is hidden when the photo list is null or empty.
        if (_detail.getPhotos() == null || _detail.getPhotos().size() == 0) {
            llPhoto.setVisibility(View.GONE);
        } else {
            llPhoto.setVisibility(View.VISIBLE);
            GrideViewAdapter adapter = new GrideViewAdapter(this, _detail.getPhotos());
            xiangce.setAdapter(adapter);
            xiangce.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                    // The viewer dialog gets the whole photo list and opens at the tapped
                    // position.
                    ImageViewActivity dialog = new ImageViewActivity(PersonInfo.this, PersonInfo.this, _detail.getPhotos(), position);
                    dialog.show();

                }

            });
        }

        // 我的世界
        TextView myWorldTime = (TextView) findViewById(R.id.txt_my_world_time);
        GridView myWorld = (GridView) findViewById(R.id.grv_world);
        LinearLayout noworld = (LinearLayout) findViewById(R.id.ll_noworld);
        // The world section checks only for null, so the text "null" would still be shown.
        if (_detail.getMyWorldContent() == null) {
            myWorld.setVisibility(View.GONE);
            noworld.setVisibility(View.VISIBLE);
            myWorldTime.setVisibility(View.GONE);
        } else {
            myWorld.setVisibility(View.VISIBLE);
            noworld.setVisibility(View.GONE);
            myWorld.setVisibility(View.VISIBLE);
            myWorldTime.setText(_detail.getMyWordTime());
            content = (TextView) findViewById(R.id.txt_my_world);
            if (_detail.getMyWorldContent() != null) {
                content.setText(_detail.getMyWorldContent());
            }
            content.setOnClickListener(this);
            LinearLayout llWorld = (LinearLayout) findViewById(R.id.ll_my_world);
            llWorld.setOnClickListener(this);

            List<String> worldList = new ArrayList<String>();

            // Same three-image cap as the post previews.
            if (_detail.getMyWorldPics().size() > 3) {
                worldList = _detail.getMyWorldPics().subList(0, 3);
            } else {
                worldList = _detail.getMyWorldPics();
            }
            int cellheight = setGridViewHeightBasedOnChildren(myWorld, worldList.size());
            Image9ListAdapter adapter = new Image9ListAdapter(worldList, this, cellheight);

            myWorld.setAdapter(adapter);
            // A tap on any world image opens the world screen.
            myWorld.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    toWorld();
                }
            });
        }

        // 我的推荐语
        RelativeLayout llrecommend = (RelativeLayout) findViewById(R.id.ll_recommend);
        TextView rcTime = (TextView) findViewById(R.id.txt_my_rc_time);
        // A null or "null" recommendation hides both the section and its time.
        if (_detail.getRecommendContent() == null || _detail.getRecommendContent().equals("null")) {
            llrecommend.setVisibility(View.GONE);
            rcTime.setVisibility(View.GONE);
        } else {
            llrecommend.setVisibility(View.VISIBLE);
            rcTime.setVisibility(View.VISIBLE);
            rcTime.setText(_detail.getMyRecomendTime());
            GridView recommend = (GridView) findViewById(R.id.grv_recommend);

            TextView txtContent = (TextView) findViewById(R.id.txt_my_recommend);
            TextPaint tp = txtContent.getPaint();
            // Fake bold is drawn by the paint, so the headline looks bold whatever typeface the
            // layout sets.
            tp.setFakeBoldText(true);
            TextView txtReason = (TextView) findViewById(R.id.txt_reason);

            if (_detail.getRecommendContent() != null) {
                // The recommendation is stored as "headline_reason". For "Beach trip_great food"
                // the bold headline shows "Beach trip" and the reason shows "great food". A second
                // underscore stays in the reason. split with a limit keeps a trailing empty part,
                // so "abc_" gives the headline "abc" and an empty reason.
                String[] strs = _detail.getRecommendContent().split("_", 2);
                // Without an underscore, the whole text goes into the reason and the headline view
                // is hidden.
                if (strs.length > 1) {
                    txtContent.setVisibility(View.VISIBLE);
                    txtContent.setText(strs[0]);
                    txtReason.setText(strs[1]);
                } else {
                    txtContent.setVisibility(View.GONE);
                    txtReason.setText(_detail.getRecommendContent());
                }
            }


            // The headline, reason and section share one case in onClick that leads to
            // toRecommend.
            txtContent.setOnClickListener(this);
            txtReason.setOnClickListener(this);

            llrecommend.setOnClickListener(this);
            List<String> recommondList = new ArrayList<String>();


            // Same three-image cap as the other sections.
            if (_detail.getRecommendPics().size() > 3) {
                recommondList = _detail.getRecommendPics().subList(0, 3);
            } else {
                recommondList = _detail.getRecommendPics();
            }
            int cellheight = setGridViewHeightBasedOnChildren(recommend, recommondList.size());
            Image9ListAdapter adapter = new Image9ListAdapter(recommondList, this, cellheight);

            recommend.setAdapter(adapter);
            recommend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    toRecommend();
                }
            });
        }
    }

    /**
     * Empty override of the BaseActivity hook; all setup on this screen happens in onCreate.
     */
    @Override
    public void __show() {

    }

    /**
     * Passes the profile's account id as "id" to the world screen.
     */
    private void toWorld() {
        Intent intent = new Intent(PersonInfo.this, MyWorldActivity.class);
        intent.putExtra("id", _detail.getAccountId());
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.layout_say_hello: //打招呼
                if (_detail != null) {
                    // Both chat actions require a login to the chat server; otherwise only a toast
                    // appears.
                    if (DemoHelper.getInstance().isLoggedIn()) {
                        // getPassword() is used as the chat id. A cached contact is reused;
                        // otherwise one is built from the profile with getId() as user id, and it
                        // is not put back into the cache.
                        HuanxinInfo info = DemoHelper.getInstance().getUserByHX(_detail.getPassword());
                        if (info == null) {
                            info = new HuanxinInfo();
                            info.setNickname(_detail.getNickname());
                            info.setPicture(_detail.getPersonPic());
                            info.setUser_id(_detail.getId());
                            info.setHx_id(_detail.getPassword());
                        }

                        new SayHelloHelper().sayHello(this, info);


                    } else {
                        Toast.makeText(this, "未登录聊天服务器", Toast.LENGTH_SHORT).show();
                    }

                }
                break;
            // layout_focus and img_focus both lead to the same follow request.
            case R.id.layout_focus:
                focus();
                break;
            case R.id.layout_send_gift: //送礼物
                if (_detail != null) {
                    // The gift dialog receives the profile's account object.
                    SendGiftActivity dialog = new SendGiftActivity(this, this, R.style.dialog, _detail.getAccount());
                    dialog.show();
                }

                break;
            case R.id.layout_send_redbag: //发红包
                if (_detail != null) {
                    Intent intent = new Intent(this, RedBagSendActivity.class);
                    intent.putExtra("recieveId", _detail.getAccountId());
                    intent.putExtra("type", "info");
                    intent.putExtra("personPic", _detail.getPersonPic());
                    // Started with request code 0 and the extras "recieveId", "type" and
                    // "personPic".
                    startActivityForResult(intent, 0);
                }

                break;
            case R.id.layout_send_msg: //发消息
                if (_detail != null) {
                    if (DemoHelper.getInstance().isLoggedIn()) {
                        // Unlike say-hello, a contact built here uses getAccountId() as user id
                        // and is stored with addUser under the chat id.
                        HuanxinInfo info = DemoHelper.getInstance().getUserByHX(_detail.getPassword());
                        if (info == null) {
                            info = new HuanxinInfo();
                            info.setNickname(_detail.getNickname());
                            info.setPicture(_detail.getPersonPic());
                            info.setUser_id(_detail.getAccountId());
                            info.setHx_id(_detail.getPassword());
                            DemoHelper.getInstance().addUser(_detail.getPassword(), info);
                        }
                        // The chat screen gets both the account id and the chat id.
                        Intent intent = new Intent(this, ChatActivity.class);
                        intent.putExtra("recieveId", _detail.getAccountId());
                        intent.putExtra("userId", _detail.getPassword());
                        startActivity(intent);

                    } else {
                        Toast.makeText(this, "未登录聊天服务器", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            // These three ids fall through to one handler; their listeners are attached only in
            // showDetail's recommendation branch, so _detail is non-null whenever it runs.
            case R.id.txt_reason:
            case R.id.ll_recommend:

            case R.id.txt_my_recommend: //推荐语
                if (_detail.getRecommendContent() != null) {
                    toRecommend();
                } else {
                    Toast.makeText(this, "TA还没发布过内容", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.btn_back:
                onBackPressed();
                break;

            // This listener is attached in onCreate before _detail is checked, hence the null
            // guard here.
            case R.id.ll_dongtai://动态
                if (_detail != null) {
                    Intent intent = new Intent(this, MyDongtaiListActivity.class);
                    intent.putExtra("aid", _detail.getAccountId());
                    intent.putExtra("type", "dongtai");
                    startActivity(intent);
                }
                break;
            // Like the recommendation case, these listeners exist only when showDetail ran, so
            // _detail is set.
            case R.id.ll_my_world:
            case R.id.txt_my_world:
                if (_detail.getMyWorldContent() != null) {
                    toWorld();
                } else {
                    Toast.makeText(this, "TA还没发布过内容", Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.img_focus: //关注
                focus();

                break;
        }

    }

    /**
     * Posts a follow with the current user as ownerId and the profile's account id as friendId,
     * and updates the label and local state on success.
     */
    private void focus() {

        if (_detail != null) {
            RequestParams rp = new RequestParams();
            rp.put("ownerId", UserInfo.user_id);
            rp.put("friendId", _detail.getAccountId());
            // The follow button stays disabled while the request is in flight, so repeated taps
            // cannot send duplicate requests; both callbacks enable it again.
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
                        // errcode 0 marks success: the label, _detail's attend flag and the global
                        // UserInfo.fircount counter are all updated before the data object is
                        // read.
                        if (errcode == 0) {
                            ((TextView) findViewById(R.id.tv_focused)).setText("已关注");
                            ((TextView) findViewById(R.id.tv_focused)).setTextColor(ContextCompat.getColor(PersonInfo.this, R.color.textColor));

                            _detail.setAttend(1);
                            UserInfo.fircount++;

                            // optInt defaults to 0, but getJSONObject throws when "data" is
                            // absent; that skips the errmsg toast, after the label and counter
                            // have already changed.
                            if (ret.getJSONObject("data").optInt("attention", 0) == 1) {
                                congratulationActivity.setAccount(_detail.getAccount()).show();
                            }

                        }
                        // The server's errmsg is toasted for every errcode, including success.
                        String errmsg = ret.getString("errmsg");
                        Toast.makeText(PersonInfo.this, errmsg, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Placed after the try/catch, so the button is enabled again even when parsing
                    // fails.
                    findViewById(R.id.layout_focus).setEnabled(true);
                }

                @Override
                public void onFailure(Throwable throwable) {

                    throwable.printStackTrace();
                    // On a network failure no toast is shown; the button is just enabled again.
                    findViewById(R.id.layout_focus).setEnabled(true);
                }
            });
        }
    }

    /**
     * Passes the account id as "id" to the recommendation list.
     */
    private void toRecommend() {
        Intent intent = new Intent(this, RecommendListActivity.class);
        intent.putExtra("id", _detail.getAccountId());
        startActivity(intent);
    }


}
