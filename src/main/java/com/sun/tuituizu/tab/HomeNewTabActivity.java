/*
 * Runs the home tab: a two-column staggered list of xiehou entries loaded page by page from the
 * server, shortcut labels that switch the main tab host, and a left fling that opens the full
 * xiehou screen. onCreate also does one-off startup work: the first-launch guide, a pending news
 * push, a test-server warning and an update check. The update check runs on background threads
 * that read a text file over HTTP and pass the parsed fields to the Handler, which shows a
 * download dialog on the main thread. The paging state (pageIndex, loading, listData) is shared
 * between the scroll listener and the network callbacks.
 */
package com.sun.tuituizu.tab;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.loopj.android.http.RequestParams;
import com.sun.tuituizu.AppApplication;
import com.sun.tuituizu.R;
import com.sun.tuituizu.activity.GuideActivity;
import com.sun.tuituizu.activity.HomeSearchActivity;
import com.sun.tuituizu.activity.TuituizuActivity;
import com.sun.tuituizu.jieban.JiebanXiehouActivity;
import com.sun.tuituizu.jieban.JiebanXiehouAdapterRecyclerView;
import com.sun.tuituizu.jieban.JiebanXiehouDetailActivity;
import com.sun.tuituizu.model.PushReceiverData;
import com.sun.tuituizu.model.UserInfo;
import com.sun.tuituizu.model.VersionUtils;
import com.sun.tuituizu.model.XiehouInfo;
import com.sun.tuituizu.updateapk.DownLoadApk;
import com.valnevex.lib.baseworld.activity.BaseActivity;
import com.valnevex.lib.baseworld.main.MainTabHelper;
import com.valnevex.lib.baseworld.utils.HttpUtils;
import com.valnevex.lib.baseworld.widget.LazyScrollView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类描述的是：首页
 */
public class HomeNewTabActivity extends BaseActivity
        implements View.OnClickListener, GestureDetector.OnGestureListener, View.OnTouchListener {
    /**
     * These are Handler message codes: SUCCESS carries the parsed update map, and KILLTHREAD asks
     * the handler to stop th2.
     */
    public final static int SUCCESS = 5;
    private PackageInfo pInfo;
    public final static int KILLTHREAD = 1;

    RecyclerView recyclerView;

    private LazyScrollView mScrollView;

    private GestureDetector detector;
    private View loadingView;

    JiebanXiehouAdapterRecyclerView xiehouAdapterRecyclerView;

    /**
     * Passed to the adapter when it is created; getXiehouList only appends to it and reports the
     * new range.
     */
    private List<XiehouInfo> listData = new ArrayList<XiehouInfo>();
    private boolean mToXiehou = false;
    /**
     * Reset to false in onResume; while it is true, mXiehouClick opens nothing.
     */
    private boolean mToLogin = false;
    /**
     * Next page to request, starting at 1; it advances only when a page returns at least one item.
     */
    private int pageIndex = 1;
    /**
     * Set in onStart of a request and cleared on success or failure, so scroll events during a
     * request don't start a second one.
     */
    private boolean loading = false;
    private int[] buttons = {R.id.tv_xiehou, R.id.tv_jieban, R.id.tv_invite, R.id.tv_nearby};

    private View.OnClickListener mXiehouClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            XiehouInfo xiehouInfo = (XiehouInfo) v.getTag();
            // Needs an XiehouInfo stored as the clicked view's tag; because of short-circuiting,
            // UserInfo.check runs only after the other two conditions pass.
            if (xiehouInfo != null && !mToLogin && UserInfo.check(HomeNewTabActivity.this)) {
                Intent intent = new Intent(HomeNewTabActivity.this, JiebanXiehouDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("info", xiehouInfo);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_tab_new_activity);
        detector = new GestureDetector(this);
        // Touches on the list go to onTouch and then to the gesture detector, so a fling over the
        // list reaches onFling.
        findViewById(R.id.recycler_view).setOnTouchListener(this);
        loadingView = findViewById(R.id.layout_loading);
        loadingView.setVisibility(View.GONE);

        // 线程
        th2 = new Thread(new MyRunnable2());
        // th2 only decides whether to start the update check; see MyRunnable2.
        th2.start();

        getPackageInfo();



        findViewById(R.id.tv_xiehou).setOnClickListener(this);
        findViewById(R.id.tv_jieban).setOnClickListener(this);
        findViewById(R.id.tv_invite).setOnClickListener(this);
        findViewById(R.id.tv_nearby).setOnClickListener(this);
        findViewById(R.id.layout_search).setOnClickListener(this);

        final SharedPreferences sp = this.getSharedPreferences("config",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        String first = sp.getString("first", "");
        // An empty value means the key was never written, i.e. the app is on its first launch; the
        // flag is committed before the guide opens, so the guide shows once.
        if (first.equals("")) {
            editor.putString("first", "yes");
            editor.commit();
            startActivity(new Intent(this, GuideActivity.class));
        }

        // 推送
        if (PushReceiverData.data != null) {
            try {
                // Only pushes of type news are acted on; a missing type or id throws
                // JSONException, which is logged and skipped.
                if (PushReceiverData.data.getString("type").equals("news")) {
                    Intent intent = new Intent(this, TuituizuActivity.class);
                    int ContentId = PushReceiverData.data.getInt("id");
                    intent.putExtra("ContentId", ContentId);
                    startActivity(intent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // 提示
        showTestingDialog();

        // 邂逅列表
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);


        // 创建一个线性布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // 创建一个瀑布流布局管理器，参数1表示列数，参数2 表示滚动方向
        StaggeredGridLayoutManager layoutManager2 = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager2);

        // 创建适配器实例
        xiehouAdapterRecyclerView = new JiebanXiehouAdapterRecyclerView(listData);
        recyclerView.setAdapter(xiehouAdapterRecyclerView);



        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            boolean isSlidingToLast;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                // This cast depends on the staggered manager set above.
                StaggeredGridLayoutManager manager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                // 当不滚动时
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //获取最后一个可见的ItemPosition
                    int[] lastVisiblePositions = manager.findLastVisibleItemPositions(new int[manager.getSpanCount()]);
                    // With two spans, each column reports its own last visible position, so the
                    // largest is taken; for example, {17, 18} gives 18.
                    int lastVisiblePos = getMaxElem(lastVisiblePositions);
                    // Loads more when scrolling stops within two items of the end after a downward
                    // scroll; for example, with 20 items and last position 18, 18 >= 20 - 2
                    // triggers getXiehouList.
                    int totalItemCount = manager.getItemCount();

                    // 判断是否滚动到底部
                    if (lastVisiblePos >= totalItemCount - 2 && isSlidingToLast) {
                        //加载更多功能的代码
                        getXiehouList();
                    }
                }
            }


            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Records the direction of the last scroll step, so scrolling upward near the end
                // does not trigger a load.
                if (dy > 0) {//向下滑动
                    isSlidingToLast = true;
                } else {
                    isSlidingToLast = false;
                }
            }
        });

        // Requests the first page; later pages come from the scroll listener.
        getXiehouList();
    }

    /**
     * 方法描述：获取数组中的最大值
     *
     * @param arr 数组
     * @return int
     */
    private int getMaxElem(int[] arr) {
        int size = arr.length;
        // Starting from Integer.MIN_VALUE means an empty array returns Integer.MIN_VALUE.
        int maxVal = Integer.MIN_VALUE;
        for (int i = 0; i < size; i++) {
            if (arr[i] > maxVal)
                maxVal = arr[i];
        }
        return maxVal;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to the screen re-enables item clicks.
        mToXiehou = false;
        mToLogin = false;
    }

    private void getPackageInfo() {
        try {
            PackageManager pManager = this.getPackageManager();
            pInfo = pManager.getPackageInfo(this.getPackageName(), 0);

            // versionName stays null if the package lookup fails.
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private String versionName;

    /**
     * Created in a field initializer while the activity is built on the main thread, so its
     * messages, and the dialog they show, are handled there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == SUCCESS) {
                HashMap<String, String> map = (HashMap<String, String>) msg.obj;
                String vname = map.get("VNAME");
                int force = Integer.parseInt(map.get("force"));
                String vcont = map.get("VCONTENT");
                // The latest name is stored before the comparison, so it is recorded even when no
                // dialog is shown.
                VersionUtils.getInstance().mLatestVersionUpdate = vname;

                // Any difference in name shows the dialog, not only a higher version; the
                // isFinishing check keeps it from being attached to a closing activity.
                if (!vname.equals(versionName) && !HomeNewTabActivity.this.isFinishing()) {
                    DownLoadApk dialog = new DownLoadApk(HomeNewTabActivity.this, HomeNewTabActivity.this, R.style.dialog, vcont,
                            force); // 创建Dialog并设置样式主题
                    dialog.show();
                }
            }
            if (msg.what == KILLTHREAD) {
                try {
                    // Interrupts th2 and then waits on this thread for it to end.
                    th2.interrupt();
                    th2.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private Thread th2;

    public class MyRunnable2 implements Runnable {
        @Override
        public void run() {
            SharedPreferences sp2 = HomeNewTabActivity.this.getSharedPreferences("PageFinish",
                    Context.MODE_PRIVATE);

            // The update check starts only once the PageFinish preferences hold isFinish as true;
            // otherwise th2 simply ends.
            boolean isFinish = sp2.getBoolean("isFinish", false);
            if (isFinish) {
                Thread th = new Thread(new MyRunnable());
                th.start();
            }
            if (sp2.getBoolean("isFinish", false)) {
                // The handler then interrupts and joins th2 from the main thread.
                handler.sendEmptyMessage(HomeNewTabActivity.KILLTHREAD);
            }
        }
    }

    public class MyRunnable implements Runnable {
        @Override
        public void run() {
            try {
                // Drops the last 10 characters of mDomain and appends the path of the update file.
                String urlString = AppApplication.mDomain.substring(0, AppApplication.mDomain.length() - 10)
                        + "/app/updateapp/update.txt";
                HttpGet getRequest = new HttpGet(urlString);
                getRequest.setHeader("Content-type", "text/html;charset=UTF-8");
                HttpClient client = new DefaultHttpClient();
                HttpResponse response = client.execute(getRequest);
                int status = response.getStatusLine().getStatusCode();
                if (status == 200) {
                    InputStream is = response.getEntity().getContent();
                    BufferedReader br = new BufferedReader(new InputStreamReader(is, "utf-8"));
                    String xmlString = "";// 读到的全部内容
                    // Lines are joined without separators, so the file's line breaks vanish;
                    // multi-line text must use literal \n sequences, which are turned into
                    // newlines below.
                    String temp = br.readLine();
                    while (temp != null) {
                        xmlString += temp;
                        temp = br.readLine();// 读取下一行
                    }

                    // Fields are separated by # in the order version code, name, download URL,
                    // content and an optional force flag; for example, a#b#c#d gives force "0".
                    String[] ss = xmlString.split("#");
                    // With fewer than four fields, the thread ends silently without sending a
                    // message.
                    if (ss.length < 4) {
                        return;
                    }
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("VCODE", ss[0]);
                    map.put("VNAME", ss[1]);
                    map.put("VURL", ss[2]);
                    map.put("VCONTENT", ss[3].replace("\\n", "\n"));
                    if (ss.length > 4) {
                        map.put("force", ss[4]);
                    } else {
                        map.put("force", "0");
                    }
                    // UI work is left to the handler because this code runs on a background
                    // thread.
                    Message msg = Message.obtain();
                    msg.what = SUCCESS;
                    msg.obj = map;
                    handler.sendMessage(msg);

                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void __show() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_search:
                startActivity(new Intent(this, HomeSearchActivity.class));
                break;
            case R.id.tv_invite:
                // These labels switch tabs inside the main host instead of starting activities.
                MainTabHelper.getInstance().changeVIew(10);
                break;
            case R.id.tv_jieban:
                MainTabHelper.getInstance().changeVIew(12);
                break;
            case R.id.tv_nearby:
                MainTabHelper.getInstance().changeVIew(11);
                break;
        }
    }

    /**
     * Shows a one-button warning dialog whenever mDomain does not contain the server string
     * checked below; the button only cancels the dialog.
     */
    public void showTestingDialog() {
        // 不是正式服务器时提示
        if (!AppApplication.mDomain.contains("203.0.113.19:8080")) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            alertBuilder.setTitle("提示").setMessage("当前使用的服务器是测试服务器，如要发布，请联系管理员切换正式服务器！")
                    .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            alertBuilder.create().show();
        }
    }

    private void getXiehouList() {
        // Guards against overlapping page requests; loading is set only once onStart runs.
        if (loading)
            return;
        RequestParams rp = new RequestParams();
        // Sends the current user id and the next page number.
        rp.put("ownerId", UserInfo.user_id);
        rp.put("page", pageIndex);
        HttpUtils h = new HttpUtils();
        h.post(this, "mobile/account/pagexiehou", rp, new HttpUtils.HttpCompletionHandler() {

            @Override
            public void onStart() {
                loading = true;
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(String result) {
                loading = false;
                try {
                    JSONObject ret = new JSONObject(result);
                    int errcode = ret.getInt("errcode");
                    if (errcode == 0) {
                        JSONArray list = ret.getJSONObject("data").getJSONArray("results");
                        // Remembers the old size so only the appended range is announced; for
                        // example, 10 old items plus 6 new ones notifies an insert at 10 with
                        // count 6.
                        int n = listData.size();
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject xiehou = list.getJSONObject(i);
                            XiehouInfo xiehouInfo = new XiehouInfo(xiehou);
                            listData.add(xiehouInfo);
                        }
                        // An empty page leaves pageIndex unchanged, so the next scroll asks for
                        // the same page again.
                        if (list.length() > 0) {
                            pageIndex++;
                        }
                        xiehouAdapterRecyclerView.notifyItemRangeInserted(n, listData.size() - n);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The loading view is hidden after parse errors and a nonzero errcode too.
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Throwable arg0) {
                arg0.printStackTrace();
                // Clearing loading lets the next scroll retry the same page.
                loading = false;
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event); // 请把触摸事件处理全权委托给手势处理类
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // 当手指按下时回调
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        // 当手指在触摸屏上按下之后，并且既没有移动（滑动）也没有抬起，就会回调这个方法
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // 当手指在触摸屏上按下之后，立即抬起時，就会回调这个方法
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // e1：滑动的开始点
        // e2：滑动的结束点
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // 当手指在触摸屏上长按时，就会回调这个方法
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // e1：滑动的开始点
        // e2：滑动的结束点
        // velocityX：水平方向上的速度，像素/秒
        // velocityY：垂直方向上的速度，像素/秒
        float a = velocityX;
        float b = velocityY;
        a = Math.abs(a);
        b = Math.abs(b);
        // Horizontal speed must dominate and point left; for example, velocityX -800 with
        // velocityY 300 opens JiebanXiehouActivity, while a rightward or mostly vertical fling
        // does nothing.
        if (a > b) {
            if (velocityX < 0) {
                startActivity(new Intent(this, JiebanXiehouActivity.class));
            }
        }
        // Always reports the fling as unhandled.
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Feeds list touches to the same detector and returns its result.
        return detector.onTouchEvent(event);
    }
}
