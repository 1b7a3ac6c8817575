/*
 * Shows scenic-spot tickets in a two-column list that loads page by page from the server, with a
 * keyword search, a rotating ad banner and order-count badges. List data goes from getDataByPage
 * or searchTicket into showInfomationList, which passes each ticket to addTicketToList; that
 * method packs tickets two to a TicketBean row, and getView draws both halves of a row. pageIndex
 * and isSearching are shared by the refresh, load-more and search paths, and they decide which of
 * those paths may run. Banner data goes from getImages to showImages to showViewPage, which starts
 * a ViewPagerTask timer; onDestroy stops that timer.
 */
package com.sun.tuituizu.tab;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.sun.tuituizu.R;
import com.sun.tuituizu.activity.WebViewActivity;
import com.sun.tuituizu.adapter.HomePageViewAdapter;
import com.sun.tuituizu.model.TicketBean;
import com.sun.tuituizu.model.TicketInfo;
import com.sun.tuituizu.model.UserInfo;
import com.sun.tuituizu.ticket.OrderListActivity;
import com.sun.tuituizu.ticket.TicketDetailActivity;
import com.sun.tuituizu.ticket.TicketMiaoShaActivity;
import com.valnevex.lib.baseworld.activity.AdapterActivity;
import com.valnevex.lib.baseworld.utils.HttpUtils;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows are TicketBean pairs; listData, adapter, listView and the refreshing/refreshed/more hooks
 * come from the AdapterActivity base.
 */
public class ScenicListTabActivity extends AdapterActivity<TicketBean>
        implements View.OnClickListener, AbsListView.OnScrollListener, TextView.OnEditorActionListener,View.OnFocusChangeListener{

    /**
     * Last page loaded successfully, starting at 0 before any reply; more() sends it to
     * moreInfomationList, which adds one.
     */
    private int pageIndex = 0;
    private int pageSize = 10;
    private ViewPager view_pager;
    /**
     * Banner ImageViews handed to the pager adapter; showImages appends to it, and ViewPagerTask
     * wraps around using its size.
     */
    private ArrayList<ImageView> imageSource = new ArrayList<ImageView>();
    /**
     * Keyed by the ImageView object itself, so onClick can look up the link of the banner view
     * that was tapped.
     */
    private HashMap<Object, String> adUrls = new HashMap<Object, String>();
    /**
     * Banner index the timer moved to last; the executor thread writes it and the UI-thread
     * runnable reads it.
     */
    private int curr_page = 0;
    /**
     * Set true by a successful keyword search and false when the search text is cleared; while
     * true, refresh and load-more are skipped so paged rows don't mix with search hits.
     */
    private Boolean isSearching = false;
    /**
     * Created in showViewPage and shut down in onDestroy.
     */
    private ScheduledExecutorService scheduled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 键盘相关设置
        ((EditText) findViewById(R.id.edt_search)).setOnFocusChangeListener(this);
        ((EditText) findViewById(R.id.edt_search)).setOnEditorActionListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);

        // Pages start at 1; onSuccess for page 1 empties listData before it adds rows.
        getDataByPage(1);
        ((LinearLayout) findViewById(R.id.layout_tab1)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.layout_tab2)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.layout_tab3)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.layout_tab4)).setOnClickListener(this);
        // The ad request runs on its own and doesn't depend on the list request.
        getImages();

        //进入界面时隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // mDensity is stored for scrollState's dp conversions.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        mDensity = dm.density;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on each resume, so the badge counts are fetched again after the user comes back
        // from another screen.
        getOrdersStatus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((EditText) findViewById(R.id.edt_search)).clearFocus();
    }

    @Override
    protected void onDestroy() {
        if (scheduled != null) {
            // Stops the banner timer so ViewPagerTask stops posting page changes to this activity.
            scheduled.shutdownNow();
        }
        super.onDestroy();
    }

    private void getDataByPage(final int _pageIndex) {
        // Recorded once the request succeeds, so after a failure more() asks for the same page
        // again.
        RequestParams rp = new RequestParams();
        rp.put("page", String.valueOf(_pageIndex));
        // The page size is sent as the fixed string "10".
        rp.put("rows", "10");// 开始分页
        new HttpUtils().post(this, "mobile/Scenery/getlist", rp, new HttpUtils.HttpCompletionHandler() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String result) {
                pageIndex = _pageIndex;
                // Page 1 means a fresh load (start, refresh or cleared search), so old rows go
                // first and the adapter is told at once that the list is empty.
                if (_pageIndex == 1) {
                    listData.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                // Tickets whose id is already shown are skipped by addTicketToList, so a repeated
                // page adds nothing.
                showInfomationList(result);
            }

            @Override
            public void onFailure(Throwable throwable) {
                throwable.printStackTrace();
                Toast.makeText(ScenicListTabActivity.this, R.string.app_loading_fail, Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * Takes the last page loaded and asks for the one after it.
     */
    private void moreInfomationList(int _pageIndex) {
        getDataByPage(_pageIndex+1);
    }

    /**
     * Expects {errcode, data:{emptyResult, results[]}}; a nonzero errcode is dropped without a
     * message, and a JSON error is only printed.
     */
    private void showInfomationList(String result) {
        try {
            JSONObject ret = new JSONObject(result);
            int errcode = ret.getInt("errcode");
            if (errcode == 0) {
                JSONObject data = ret.getJSONObject("data");
                boolean emptyResult = data.getBoolean("emptyResult");
                if (emptyResult == false) {
                    JSONArray list = data.getJSONArray("results");
                    for (int i = 0; i < list.length(); i++) {

                        JSONObject ticket = list.getJSONObject(i);
                        TicketInfo ticketInfo = new TicketInfo(ticket);
                        addTicketToList(ticketInfo);
                    }
                }
                // handlePage is called whether or not emptyResult is set, so the base gets the
                // data object for every successful reply.
                handlePage(data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //列表多列显示需注意的地方
    private void addTicketToList(TicketInfo info) {
        // Fills the last row's right slot before it opens a new row. For example, with rows [A|B]
        // and [C|-], adding D gives [C|D], and adding E then makes [E|-].
        if (!checkObjectExists(info)) {
            TicketBean lastBean = null;
            if (listData.size() > 0) {
                lastBean = listData.get(listData.size() - 1);
            }
            // A new row is needed when the list is empty or the last row already has both slots
            // filled.
            if (lastBean == null || lastBean.getRightInfo() != null) {
                lastBean = new TicketBean();
                listData.add(lastBean);
            }
            if (lastBean.getLeftInfo() == null) {
                lastBean.setLeftInfo(info);
            } else {
                lastBean.setRightInfo(info);
            }
        }
    }

    /**
     * Linear scan over every row that compares both slots by id with equals, so each add costs
     * time in proportion to the number of rows.
     */
    private boolean checkObjectExists(TicketInfo object) {
        boolean exists = false;
        for (TicketBean bean : listData) {
            if ((bean.getLeftInfo() != null && bean.getLeftInfo().getId().equals(object.getId())) ||
                    (bean.getRightInfo() != null && bean.getRightInfo().getId().equals(object.getId()))) {
                exists = true;
                break;
            }
        }
        return exists;
    }

    /**
     * 显示订单状态
     */
    private void getOrdersStatus() {
        // When no one is logged in nothing is sent, and the badges keep their current state.
        if (UserInfo.isLogin()) {
            RequestParams rp = new RequestParams();
            rp.put("id", UserInfo.user_id);
            new HttpUtils().post(this, "mobile/SceneryOrder/getSceneryOrderMark",
                    rp, new HttpUtils.HttpCompletionHandler() {

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject ret = new JSONObject(result);
                                int errcode = ret.getInt("errcode");
                                if (errcode == 0) {
                                    JSONObject data = ret.getJSONObject("data");

                                    // Missing keys default to 0, which hides the badge.
                                    int obligations = data.optInt("obligations", 0);
                                    int employ = data.optInt("employ", 0);
                                    int reimburse = data.optInt("reimburse", 0);
                                    // The first argument is the view tag of a button inside
                                    // relativeLayout2, not a position.
                                    showBadge(1, obligations);
                                    showBadge(2, employ);
                                    showBadge(8, reimburse);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            throwable.printStackTrace();
                            Toast.makeText(ScenicListTabActivity.this, R.string.app_loading_fail, Toast.LENGTH_SHORT).show();
                        }

                    });
        }
    }

    @Override
    public Object refreshing() {
        // Starts the request itself and returns null, so refreshed() does nothing. The page-1
        // reply replaces the list in onSuccess. Search results are not reloaded.
        if (!isSearching) {
            getDataByPage(1);
        }
        return null;
    }

    @Override
    public void refreshed(Object obj) {
        // A non-null reply is handled as a full first page: rows are dropped and pageIndex is
        // reset before parsing.
        if (obj != null) {
            listData.clear();
            pageIndex = 0;
            showInfomationList((String) obj);
        }
    }

    @Override
    public void more() {
            // pageIndex holds the last page loaded, so this asks for the next one. For example,
            // after page 1 it requests page 2.
            if (!isSearching) {
                moreInfomationList(pageIndex);
            }
    }

    @Override
    public void __show() {

    }

    @Override
    protected void setLayoutView() {
        setContentView(R.layout.scenic_list_tab_activity);
        // The list view has getRefreshableView, which scrollState uses.
        setListView(R.id.scenic_list_view);
        listView.setOnScrollListener(this);
        showEmptyView(1);
    }

    @Override
    protected View getView(int position, View convertView) {
        // Recycled views are bound again on every call, so both halves get their visibility and
        // content set every time.
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.ticket_list_2_item, null);
        }
        // 每行中显示两个信息
        TicketBean bean = listData.get(position);
        updateListItemView(view.findViewById(R.id.leftView), bean.getLeftInfo());
        // The right slot is null in a last row with an odd ticket count; updateListItemView then
        // hides that half.
        updateListItemView(view.findViewById(R.id.rightView), bean.getRightInfo());

        return view;
    }

    private void updateListItemView(View view, TicketInfo info) {
        if (info == null) {
            // INVISIBLE instead of GONE keeps the empty half's space, so the left cell keeps its
            // width.
            view.setVisibility(View.INVISIBLE);
            return;
        }
        view.setVisibility(View.VISIBLE);

        String name = info.getTitle();
        // Titles longer than 18 characters are cut. For example, a 20-character title becomes its
        // first 18 characters plus "...".
        if (name.length() > 18)
            name = name.substring(0, 18) + "...";
        ((TextView) view.findViewWithTag("102")).setText(name);
        //最低价格显示
        ((TextView) view.findViewWithTag("103")).setText(String.format("￥%.2f",info.getDiscountPrice()));
        //通过Glide异步加载图片
        String imgUrl = info.getLogourl();
        ImageView iv =  (ImageView)view.findViewById(R.id.img_ticket);
        // Glide shows default_image until the download is done, and with(this) ties the request to
        // this activity's lifecycle.
        Glide.with(this).load(imgUrl).centerCrop().placeholder(R.drawable.default_image).crossFade().into(iv);
        // The ticket is kept in the view's tag so the click handler reads whichever ticket was
        // bound last, even after the view is recycled.
        view.setTag(info);

        // 设置点击事件
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ScenicListTabActivity.this, TicketDetailActivity.class);
                Bundle bundle = new Bundle();
                TicketInfo ticket = (TicketInfo) v.getTag();
                // buyType 1 is set on the list's own TicketInfo object before it is put into the
                // extras.
                ticket.setBuyType(1);
                bundle.putSerializable("ticket", ticket);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    }

    // OnClickListener 事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel: {
                ((EditText) findViewById(R.id.edt_search)).setText("");
                findViewById(R.id.btn_cancel).setVisibility(View.GONE);
                searchTicket();
                //把软键盘隐藏
                if(getCurrentFocus()!=null){
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                break;
            }
            case R.id.vp: {
                // The key is the banner ImageView that was tapped.
                String url = adUrls.get(v);
                // An empty link makes the ad do nothing when tapped.
                if (!url.equals("")) {
                    // One fixed address opens TicketMiaoShaActivity; any other link opens in
                    // WebViewActivity through the "url" extra.
                    if (url.equals("http://m.shop.example")) {
                        startActivity(new Intent(this, TicketMiaoShaActivity.class));
                    } else {
                        Intent intent = new Intent(this, WebViewActivity.class);
                        intent.putExtra("url", url);
                        startActivity(intent);
                    }
                }
                break;
            }
            case R.id.layout_tab1:
            case R.id.layout_tab2:
            case R.id.layout_tab3:
            case R.id.layout_tab4: {
                // Opens the order list only when UserInfo.check returns true.
                if (UserInfo.check(this)) {
                    // The tab's view tag is read as an int and passed as the "mark" extra; a
                    // non-numeric tag would throw NumberFormatException.
                    int tag = Integer.valueOf(v.getTag().toString());
                    Intent intent = new Intent(this, OrderListActivity.class);
                    intent.putExtra("mark", tag);
                    startActivity(intent);
                }
                break;
            }
        }
    }


    /**
     * 根据景点的关键字查找门票信息
     */
    private void searchTicket() {
        String name = ((EditText) findViewById(R.id.edt_search)).getText().toString();

        // An empty keyword goes back to paging; any other keyword sends one search request that
        // isn't paged.
        if (name.equals("")) {
            //清空输入时，显示其他门票数据
            isSearching = false;
            // Emptied at once and filled again when the page-1 reply comes.
            listData.clear();
            getDataByPage(1);
        } else {
            RequestParams rp = new RequestParams();
            rp.put("SceneryName", name);
            new HttpUtils().post(this, "mobile/Scenery/getSceneryName", rp, new HttpUtils.HttpCompletionHandler() {

                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(String result) {
                    // The flag changes only after a successful reply, so a failed search keeps the
                    // mode that was active before.
                    isSearching = true;
                    listData.clear();
                    showInfomationList(result);
                }

                @Override
                public void onFailure(Throwable throwable) {
                    throwable.printStackTrace();
                    Toast.makeText(ScenicListTabActivity.this, R.string.app_loading_fail, Toast.LENGTH_SHORT).show();
                }

            });
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The cancel button is shown only while the search field has focus.
        if (v == findViewById(R.id.edt_search)) {
            if (v.hasFocus()) {
                findViewById(R.id.btn_cancel).setVisibility(View.VISIBLE);

            } else {
                findViewById(R.id.btn_cancel).setVisibility(View.GONE);
            }
        }
    }

    // 搜索键盘响应事件
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        //在输入框按下键盘“搜索”按钮后搜索景点信息
        if(actionId == EditorInfo.IME_ACTION_SEARCH){
            searchTicket();
        }
        //把软键盘隐藏
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        // Returning false lets the default handling of the editor action go ahead.
        return false;
    }

    /**
     * Asks for ads of type "scgg"; each result gives an image address ("imageurl") and a link
     * ("url").
     */
    public void getImages() {

        RequestParams rp = new RequestParams();
        rp.put("type", "scgg");
        new HttpUtils().post(this,"mobile/guanggao/info", rp,
                new HttpUtils.HttpCompletionHandler() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            JSONArray ads = json.getJSONArray("results");
                            final HashMap<String, String> images = new HashMap<String, String>();
                            for (int i = 0; i < ads.length(); i++) {

                                JSONObject ad = ads.getJSONObject(i);
                                String NavigateUrl = ad.getString("url");

                                // The map is keyed by image address, so two ads with the same
                                // image become one entry and the later link wins.
                                images.put(ad.getString("imageurl"), NavigateUrl);
                            }
                            // showImages creates views, so it is posted to the UI thread.
                            ScenicListTabActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showImages(images);
                                }
                            });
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

    public void showImages(final HashMap<String, String> images) {
        int size = images.size();

            // Entries come in HashMap order, so the banner order may differ from the server's
            // order.
            Iterator<Map.Entry<String, String>> it = images.entrySet()
                    .iterator();
            adUrls.clear();
            while (it.hasNext()) {
                Map.Entry<String, String> me = it.next();
                final String imgUrl = me.getKey();
                final String url = me.getValue();
                if (imgUrl != null) {
                    ImageView image = new ImageView(this);

                    imageSource.add(image);
                    // Every banner gets the id vp so onClick sends all of them to the vp case.
                    image.setId(R.id.vp);
                    image.setOnClickListener(this);
                    adUrls.put(image, url);
                    Glide.with(this).load(imgUrl).centerCrop().crossFade().into(image);
                }
            }
            showViewPage();

    }


    private void showViewPage() {
        // A new adapter, indicator binding and executor are set up on each call.
        view_pager = (ViewPager) findViewById(R.id.vp);
        view_pager.setOnClickListener(this);
        HomePageViewAdapter adapter = new HomePageViewAdapter();
        adapter.setImageList(imageSource);
        view_pager.setAdapter(adapter);
        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(view_pager);
        view_pager.setCurrentItem(0);
        scheduled = Executors
                .newSingleThreadScheduledExecutor();
        ViewPagerTask pagerTask = new ViewPagerTask();
        // The first move happens 10 seconds after the call and then every 10 seconds at a fixed
        // rate.
        scheduled.scheduleAtFixedRate(pagerTask, 10, 10, TimeUnit.SECONDS);
    }

    private class ViewPagerTask implements Runnable {
        @Override
        public void run() {
            // Wraps back to the start. For example, with 3 images the index goes 0, 1, 2, 0.
            curr_page = (curr_page + 1) % imageSource.size();
            // setCurrentItem changes views, so it is posted from the timer thread to the UI
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view_pager.setCurrentItem(curr_page);
                }
            });
        }
    }

    public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest value. For example, 7dp at density 1.5
        // gives 10.5 + 0.5 = 11px.
        return (int) (dpValue * scale + 0.5f);
    }

    public int px2dip(float pxValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // For example, 15px at density 1.5 gives 10 + 0.5 = 10.5, which becomes 10dp.
        return (int) (pxValue / scale + 0.5f);
    }

    public void setLayoutY(View view, int y) {
        ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(
                view.getLayoutParams());
        // Keeps the left and right margins, sets the top margin to y and the bottom margin to the
        // layout height plus y, then wraps the result as LinearLayout params.
        margin.setMargins(margin.leftMargin, y, margin.rightMargin, margin.height + y);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(margin);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Last state reported by onScrollStateChanged; onScroll reads it.
     */
    private int mCurrentScrollState;

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem,
                               int visibleItemCount, int totalItemCount) {
        // Only runs while the user drags or the list flings.
        if (mCurrentScrollState == SCROLL_STATE_TOUCH_SCROLL
                || mCurrentScrollState == SCROLL_STATE_FLING) {
            final View c = view.getChildAt(1);
            if (c != null) {
                int firstVisiblePosition = view.getFirstVisiblePosition();
                // Estimates the scroll offset as the first visible position times a child's
                // height, minus the second child's top.
                int i = -c.getTop() + firstVisiblePosition * c.getHeight();
                final View v = view.getChildAt(0);
                int scrollTop;
                if (v != null) {
                    scrollTop = v.getTop();
                }
            }
        }
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        mCurrentScrollState = scrollState;
    }

    private float mDensity;

    /**
     * Shrinks the banner's grandparent as the list scrolls. Here h is the pager height in dp plus
     * 40, and the new height is h minus half the scroll in dp. For example, a 300px pager at
     * density 2 gives h = 190; y = 100px gives dpY = 50, so the height becomes 165dp, which is
     * 330px.
     */
    public void scrollState(int y, int firstVisiblePosition, int scrollTop) {
        if (view_pager != null) {
            // A negative offset counts as 0, which keeps the full height.
            if (y < 0) {
                y = 0;
            }
            View parent = (View) view_pager.getParent().getParent();
            int dpY = px2dip(y);
            int h = (int) (view_pager.getHeight() / mDensity + 40);
            // Capping at 2h makes the smallest height h - h = 0, never negative.
            if (dpY > h * 2) {
                dpY = h * 2;
            }
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) parent.getLayoutParams();
            linearParams.height = dip2px(h - dpY / 2);
            parent.setLayoutParams(linearParams);

            // After the resize, the list is pinned again at the same first position and offset so
            // it doesn't jump.
            listView.getRefreshableView().setSelectionFromTop(
                    firstVisiblePosition, scrollTop);
        }
    }

    /**
     * 显示角标的数字
     */
    private void showBadge(int tag, int number) {

        // Looks up a button by the tag string inside relativeLayout2. Within that button, tag
        // "101" is the badge and "102" is its number; if no button has the tag, nothing happens.
        View layout = findViewById(R.id.relativeLayout2);
        View btn = layout.findViewWithTag(String.valueOf(tag));
        if (btn != null) {
            View badgeView = btn.findViewWithTag("101");
            TextView badgeTextView = (TextView) btn.findViewWithTag("102");

            // Zero or negative counts hide the badge with INVISIBLE, which keeps its space in the
            // layout.
            if (number > 0) {
                badgeView.setVisibility(View.VISIBLE);
                badgeTextView.setText(String.valueOf(number));
            } else {
                badgeView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
