/*
 * Lists the current user's scenery ticket orders from "mobile/SceneryOrder/getlist", ten per page,
 * filtered by a mark value chosen with one of four tab layouts. mark starts from the "mark" intent
 * extra and afterwards comes from the tapped tab's tag. A tab change clears listData and reloads
 * page 1, and responses that arrive for an earlier mark are dropped. Each row derives its ticket
 * count and button label from the order's mark. A row tap fetches the full order and opens
 * TicketOrderDetailActivity, while the button of a mark-1 order opens TicketPayActivity instead.
 * Results from those screens either remove the order or set it to mark 2. A
 * BROADCAST_CLOSE_ORDER_LIST_ACTIVITY broadcast finishes the activity.
 */
package com.sun.tuituizu.ticket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.sun.tuituizu.R;
import com.sun.tuituizu.model.ModelBase;
import com.sun.tuituizu.model.OrderInfo;
import com.sun.tuituizu.model.UserInfo;
import com.valnevex.lib.baseworld.activity.AdapterActivity;
import com.valnevex.lib.baseworld.utils.HttpUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListActivity extends AdapterActivity<OrderInfo> implements View.OnClickListener {

    /**
     * Any broadcast sent with this action while the activity is registered closes it.
     */
    public static final String BROADCAST_CLOSE_ORDER_LIST_ACTIVITY = "com.tuituizu.BROADCAST_CLOSE_ORDER_LIST_ACTIVITY";

    /**
     * These request codes let onActivityResult tell a return from the detail screen apart from a
     * return from the pay screen.
     */
    private static int REQUEST_DELETE_ORDER = 1;
    private static int REQUEST_PAY = 2;

    /**
     * Set by clicks on a row or its button. getOrderDetail reads it, and so does the pay-result
     * branch in onActivityResult.
     */
    private OrderInfo mSelectedOrderInfo;

    private Button mAppBackButton = null;

    private int pageIndex = 0;
    /**
     * The current filter. 0 means all orders and is left out of the request.
     */
    private int mark;
    private String _command = "mobile/SceneryOrder/getlist";
    /**
     * Holds the four tab layouts. Each tab's tag is a number string that updateView and onClick
     * compare against mark.
     */
    private ArrayList<View> _listCatalogView = new ArrayList<View>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        findViewById(R.id.layout1).setOnClickListener(this);
        findViewById(R.id.layout2).setOnClickListener(this);
        findViewById(R.id.layout3).setOnClickListener(this);
        findViewById(R.id.layout4).setOnClickListener(this);

        _listCatalogView.add(findViewById(R.id.layout1));
        _listCatalogView.add(findViewById(R.id.layout2));
        _listCatalogView.add(findViewById(R.id.layout3));
        _listCatalogView.add(findViewById(R.id.layout4));

        Intent i = this.getIntent();
        // Without the extra, mark is 0, so the tab tagged 0 is highlighted and all orders are
        // requested.
        mark = i.getIntExtra("mark", 0);
        updateView();
        mAppBackButton = (Button) findViewById(R.id.app_back);
        mAppBackButton.setOnClickListener(this);

        mStrNullMessage = "暂时没有购票记录";

        getDataByPage(1);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BROADCAST_CLOSE_ORDER_LIST_ACTIVITY);
        // Registered here and unregistered in onDestroy, so the two calls stay paired for the
        // activity's lifetime.
        registerReceiver(receiver, intentFilter);
    }

    /**
     * The intent's contents are ignored; receiving the action alone finishes the activity.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //关闭activity
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering the receiver registered in onCreate keeps it from being leaked with the
        // destroyed activity.
        unregisterReceiver(receiver);
    }

    private void getDataByPage(final int _pageIndex) {
        // Pages are requested 10 rows at a time, starting at page 1. pageIndex is stepped back if
        // the request fails, so more() asks for a failed page again.
        pageIndex = _pageIndex;
        // The mark is captured at request time so the callback can tell whether the tab changed.
        // For example, if mark switches from 0 to 1 while page 1 of mark 0 is loading, the late
        // response has requestMark 0, differs from mark 1, and is ignored.
        final int requestMark = this.mark;

        HttpUtils client = new HttpUtils();
        RequestParams rp = new RequestParams();
        rp.put("page", String.valueOf(pageIndex));
        rp.put("rows", String.valueOf(10));
        rp.put("userId", UserInfo.user_id);
        if (this.mark > 0) {//0-全部订单，1-待支付订单，2-已完成,包括待消费，4-申诉中，5-驳回退款，6-退款成功，7-退款失败
            rp.put("mark", String.valueOf(this.mark));
        }
        client.post(this, _command, rp, new HttpUtils.HttpCompletionHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String result) {
                Log.i("message", result);
                if (requestMark != mark)
                    return;
                // Page 1 replaces the rows, so they are cleared before appending; later pages
                // append to them.
                if (_pageIndex == 1) {
                    listData.clear();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
                showInfomationList(result);
            }

            @Override
            public void onFailure(Throwable error) {
                error.printStackTrace();
                // pageIndex is stepped back only if no newer request has changed it meanwhile. For
                // example, when page 3 fails with pageIndex still 3, it becomes 2 and the next
                // more() asks for 3 again.
                if (pageIndex == _pageIndex)
                    pageIndex = _pageIndex - 1;
                Toast.makeText(OrderListActivity.this, R.string.app_loading_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showInfomationList(String result) {
        try {
            JSONObject ret = new JSONObject(result);
            // The response may or may not wrap its page in a "data" object, and both forms are
            // accepted.
            if (ret.has("data")) {
                ret = ret.getJSONObject("data");
            }
            // A missing "emptyResult" key throws JSONException, which moves the empty view to
            // state 3.
            boolean emptyResult = ret.getBoolean("emptyResult");
            if (!emptyResult) {
                JSONArray list = ret.getJSONArray("results");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject json = list.getJSONObject(i);
                    OrderInfo exchange = new OrderInfo(json);
                    // Orders whose id is already listed are skipped, so overlapping pages or
                    // repeated responses never add a row twice.
                    if (!checkObjectExists(exchange))
                        listData.add(exchange);
                }
            }

            handlePage(ret);

        } catch (JSONException e) {
            e.printStackTrace();
            showEmptyView(3);
        } catch (NullPointerException e) {
            Toast.makeText(this, "加载失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Scans listData linearly and compares ids with equals. If an existing item's id is null, the
     * NullPointerException reaches showInfomationList's handler.
     */
    private boolean checkObjectExists(OrderInfo object) {
        for (OrderInfo item : listData) {
            if (item.getId().equals(object.getId()))
                return true;
        }
        return false;
    }

    private void moreInfomationList(int _pageIndex) {
        int newPageIndex = _pageIndex + 1;
        getDataByPage(newPageIndex);
    }

    /**
     * The callback updates the order that was selected when the request was made. Only
     * errcode 0 opens the detail screen; any other code does
     * nothing.
     */
    private void getOrderDetail() {
        if (mSelectedOrderInfo != null) {
            final OrderInfo order = mSelectedOrderInfo;
            RequestParams rp = new RequestParams();
            rp.put("id", order.getId());
            new HttpUtils().post(OrderListActivity.this, "mobile/SceneryOrder/getSceneryOrder", rp, new HttpUtils.HttpCompletionHandler() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject json = new JSONObject(result);
                        int errcode = json.getInt("errcode");
                        if (errcode == 0) {
                            JSONObject data = json.getJSONObject("data");
                            // order is the same object held in listData, through the row's tag, so
                            // the fetched fields also update the listed row.
                            order.updateByJson(data);
                            Intent intent = new Intent(OrderListActivity.this, TicketOrderDetailActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("order", order);
                            intent.putExtras(bundle);
                            // Started with REQUEST_DELETE_ORDER so that a RESULT_OK return
                            // carrying this order removes it from the list.
                            startActivityForResult(intent, REQUEST_DELETE_ORDER);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    error.printStackTrace();
                    Toast.makeText(OrderListActivity.this, R.string.app_loading_fail, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public Object refreshing() {
        // Reloads page 1 itself and returns null, so the non-null branch of refreshed is not
        // reached from here.
        getDataByPage(1);
        return null;
    }

    @Override
    public void refreshed(Object obj) {
        if (obj != null) {
            listData.clear();
            pageIndex = 0;
            showInfomationList((String) obj);
        }
    }

    @Override
    public void more() {
        moreInfomationList(pageIndex);
    }

    @Override
    protected void setLayoutView() {
        setContentView(R.layout.order_list_activity);
        setListView(R.id.order_list_view);
        // Shows empty state 1 until the first response arrives.
        showEmptyView(1);
    }

    @Override
    protected View getView(int position, View convertView) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.order_list_item, null);
        }

        OrderInfo info = listData.get(position);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_SceneryName);
        tvTitle.setText(info.getSceneryName());

        TextView tvDHPhone = (TextView) view.findViewById(R.id.tv_DHPhone);
        tvDHPhone.setText("购票电话：" + info.getBookingmobile());

        int quantity;
        // The count shown depends on mark. For completed orders it is total minus true and false
        // quantities, so 5 tickets with 1 true and 1 false shows 3. Marks 4, 5 and 7 show the
        // refund quantity, mark 6 shows the false quantity, and any other mark shows the total.
        switch (info.getMark()) {
            case 2://已完成
                quantity = info.getQuantity() - info.getTrueQuantity() - info.getFalseQuantity();
                break;
            case 4://4-申诉中
            case 5://5-驳回退款
            case 7://7-退款失败
                quantity = info.getRefundQuantity();
                break;
            case 6://6-退款成功
                quantity = info.getFalseQuantity();
                break;
            default:
                quantity = info.getQuantity();
                break;
        }

        TextView tvTicektCount = (TextView) view.findViewById(R.id.tv_TickentCount);
        tvTicektCount.setText(String.valueOf(quantity) + "张");

        TextView tvTime = (TextView) view.findViewById(R.id.tv_time);
        tvTime.setText("购票时间：" + info.getBookdate());

        String imgUrl = listData.get(position).getLogourl();
        ImageView iv = (ImageView) view.findViewById(R.id.imgOrder);
        // The logo is center-cropped, and the default image shows while it loads.
        Glide
                .with(this)
                .load(imgUrl)
                .centerCrop()
                .placeholder(R.drawable.default_image)
                .crossFade()
                .into(iv);

        TextView btn_detail = (TextView) view.findViewById(R.id.btn_detail);
        // Mark 1 gets a pay label and marks 4 to 7 get refund-state labels; every other mark gets
        // the details label.
        switch (listData.get(position).getMark()) {
            case 1:
                btn_detail.setText("付款");
                break;
            case 4:
                btn_detail.setText("审核中");
                break;
            case 5:
                btn_detail.setText("审核失败");
                break;
            case 6:
                btn_detail.setText("已退款");
                break;
            case 7:
                btn_detail.setText("退款失败");
                break;
            default:
                btn_detail.setText("详情");
                break;
        }

        // Recycled views are re-tagged on every bind, so the listeners read the order currently
        // shown in that row rather than a stale one.
        view.setTag(info);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectedOrderInfo = (OrderInfo) v.getTag();
                getOrderDetail();
            }
        });

        btn_detail.setTag(info);
        btn_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectedOrderInfo = (OrderInfo) v.getTag();
                // Only mark-1 orders open the pay screen under REQUEST_PAY; every other mark
                // behaves like a row tap.
                switch (mSelectedOrderInfo.getMark()) {
                    case 1:
                        Intent intent = new Intent(OrderListActivity.this, TicketPayActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("order", mSelectedOrderInfo);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, REQUEST_PAY);
                        break;
                    default:
                        getOrderDetail();
                        break;
                }
            }
        });
        return view;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns without RESULT_OK change nothing here.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_DELETE_ORDER) {
                OrderInfo order = (OrderInfo) data.getSerializableExtra("order");
                if (order != null) {
                    // The loop removes the first order with a matching id and breaks at once,
                    // since continuing the for-each after a removal would throw
                    // ConcurrentModificationException.
                    for (ModelBase info : listData) {
                        if (((OrderInfo) info).getId().equals(order.getId())) {
                            listData.remove(info);
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            } else if (requestCode == REQUEST_PAY) {
                Button btn = (Button) findViewById(R.id.btn_refund);
                btn.setText("退款");
                // Setting mark 2 makes the row recompute its count through the completed branch
                // and fall back to the default button label.
                mSelectedOrderInfo.setMark(2);
                adapter.notifyDataSetChanged();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    }

    @Override
    public void __show() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_back:
                this.onBackPressed();
                break;
            case R.id.layout1:
            case R.id.layout2:
            case R.id.layout3:
            case R.id.layout4:
                // The tab's tag must be an integer string, or Integer.valueOf throws
                // NumberFormatException.
                this.mark = Integer.valueOf(v.getTag().toString());
                this.updateView();
                // Rows are cleared before the request so the previous tab's orders are not left
                // showing while the new ones load.
                listData.clear();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                this.getDataByPage(1);
                break;
            default:
                break;
        }
    }

    private void updateView() {
        for (View v : this._listCatalogView) {
            // Integer.valueOf compared with the int field unboxes, so tag values are compared, not
            // object identity.
            if (Integer.valueOf(v.getTag().toString()) == this.mark) {
                this.setButtonSelected(v);
            } else
                this.setButtonNormal(v);
        }
    }

    private void setButtonNormal(View view) {
        // Each tab layout must contain a TextView tagged "101"; its color marks whether the tab is
        // selected.
        TextView text = (TextView) view.findViewWithTag("101");
        text.setTextColor(ContextCompat.getColor(this, R.color.textColor));
    }

    private void setButtonSelected(View view) {
        TextView text = (TextView) view.findViewWithTag("101");
        text.setTextColor(ContextCompat.getColor(this, R.color.pink));
    }
}
