/*
 * Runs a search screen that posts the typed term and a type number to "mobile/account/search" and
 * fills the inherited list with HomeSearchInfo rows. With type 0, every reply replaces the list
 * and results are grouped under title rows, with a "more" row after any group that holds exactly
 * three items. Tapping that row restarts this screen with the group's type and the term, where
 * pages of ten load by pulling from the end. The field, its edit listener and the clear button all
 * write the shared term, and pageIndex is shared by requests, their failure handler and more().
 * Tapping a result fetches its detail and then opens a detail screen.
 */
package com.sun.tuituizu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.loopj.android.http.RequestParams;
import com.sun.tuituizu.R;
import com.sun.tuituizu.jieban.JiebanXiehouDetailActivity;
import com.sun.tuituizu.jieban.XiehouDetailProxy;
import com.sun.tuituizu.model.HomeSearchInfo;
import com.sun.tuituizu.model.XiehouInfo;
import com.valnevex.lib.baseworld.activity.AdapterActivity;
import com.valnevex.lib.baseworld.utils.HttpUtils;
import com.valnevex.lib.baseworld.widget.CircleImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeSearchActivity extends AdapterActivity<HomeSearchInfo> implements View.OnClickListener{
    /**
     * Last page requested; 0 marks an unpaged request, which sends no page or rows parameters.
     */
    private int pageIndex = 0;
    /**
     * 0 asks for the grouped all-type search; a positive value, passed from a tapped "more" row,
     * asks for that one type only.
     */
    private int mType = 0;
    /**
     * Current search text: first the "term" extra, then kept equal to the field by
     * EditChangedListener, and set to "" by the clear button.
     */
    private String term = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.layout_clear).setOnClickListener(this);

        mType = getIntent().getIntExtra("type", 0);
        term = getIntent().getStringExtra("term");

        // Enter Action Search
        ((EditText) findViewById(R.id.edt_search)).addTextChangedListener(new EditChangedListener());
        ((EditText) findViewById(R.id.edt_search)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // The search key clears the shown rows and sends an unpaged request with the
                // current term; returning false leaves the editor's own handling of the action in
                // place.
                if(actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    listData.clear();
                    if (adapter != null) adapter.notifyDataSetChanged();
                    getDataByPage(0);
                    hideKeyboard(v.getWindowToken());
                }
                return false;
            }
        });

        // Init ListView & Field
        mStrNullMessage = "";

        // A term in the intent, as onItemClick passes for a "more" row, loads page 1 at once and
        // lets a pull from the end call more() for later pages; without one, pulling is off and
        // the field takes focus for typing.
        if(term != null) {
            ((EditText) findViewById(R.id.edt_search)).setText(term);
            getDataByPage(1);
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            findViewById(R.id.layout_clear).setVisibility(View.VISIBLE);
        }
        else
        {
            listView.setMode(PullToRefreshBase.Mode.DISABLED);
            ((EditText) findViewById(R.id.edt_search)).requestFocus();
            findViewById(R.id.layout_clear).setVisibility(View.GONE);

        }
    }

    private void getDataByPage(final int _pageIndex)
    {
        // Stored before the request so the failure callback can tell whether a newer request has
        // since replaced it.
        pageIndex = _pageIndex;

        RequestParams rp = new RequestParams();

        // Page 0 sends only term and type; any higher page adds page and rows=10.
        if(_pageIndex > 0) {
            rp.put("page", String.valueOf(pageIndex));
            rp.put("rows", String.valueOf(10));
        }
        rp.put("term", term);
        rp.put("type", String.valueOf(mType));
        Log.i("getDataByPage", rp.toString());

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.post(this, "mobile/account/search", rp, new HttpUtils.HttpCompletionHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String result) {
                showInfomationList(result);
            }

            @Override
            public void onFailure(Throwable throwable) {
                throwable.printStackTrace();
                // Steps back only if no newer request changed pageIndex meanwhile, so a late
                // failure cannot undo a newer count; for example page 3 failing while pageIndex is
                // still 3 sets it to 2.
                if (_pageIndex > 0 && pageIndex == _pageIndex) {
                    pageIndex = _pageIndex - 1;
                }
                Toast.makeText(HomeSearchActivity.this, R.string.app_loading_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     *  项目列表Json数据处理
     *
     * @param result
     */
    private void showInfomationList(String result)
    {
        try {
            JSONObject ret = new JSONObject(result);

            int errcode = ret.getInt("errcode");
            // A nonzero errcode drops the reply silently: rows and page state stay as they were.
            if(errcode != 0)
            {
            }
            else
            {
                JSONObject data = ret.getJSONObject("data");
                // Grouped replies replace the list; typed pages are appended to it.
                if(mType == 0) {
                    listData.clear();
                    if (adapter != null) adapter.notifyDataSetChanged();
                }

                boolean emptyResult = data.getBoolean("emptyResult");
                if(!emptyResult) {
                    JSONArray list = data.getJSONArray("results");
                    // t is the type of the group being filled and c the number of items added to
                    // it; t starts at 0, so a first item of type 0 joins without a title row.
                    int t = 0;
                    int c = 0;
                    for (int i = 0, isize = list.length(); i < isize; i++) {

                        HomeSearchInfo searchInfo = new HomeSearchInfo(list.getJSONObject(i));
                        // Items already listed with the same id and type are skipped and do not
                        // count toward c.
                        if(!checkObjectExists(searchInfo)) {
                            if(mType > 0)
                                listData.add(searchInfo);
                            else {
                                if (searchInfo.getType() == t) {
                                    listData.add(searchInfo);
                                    c++;
                                } else {
                                    // A change of type closes the group: if it held exactly three
                                    // items a "more" row for it goes in first, then a title row
                                    // for the new type. Types 1,1,1,2 give: title 1, three items,
                                    // more 1, title 2, item.
                                    if (t > 0 && c == 3)
                                        listData.add(new HomeSearchInfo(t, true));
                                    listData.add(new HomeSearchInfo(searchInfo.getType(), false));
                                    listData.add(searchInfo);
                                    c = 1;
                                    t = searchInfo.getType();
                                }
                                // The last item closes its group without a type change, so a group
                                // that ends the reply with exactly three items gets its "more" row
                                // here.
                                if (i == isize - 1 && c == 3) {
                                    listData.add(new HomeSearchInfo(searchInfo.getType(), true));
                                }
                            }
                        }

                    }
                    if (adapter != null) adapter.notifyDataSetChanged();
                }

                // Runs for empty and non-empty results alike once errcode is 0.
                handlePage(data);
            }
        }catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            // A NullPointerException during parsing ends with this toast, while malformed JSON is
            // only logged.
            Toast.makeText(this, "加载失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Linear scan over listData matching id and type; title and "more" rows have no id, so they
     * never match and only real results are deduplicated. A reply of n items over m rows costs
     * about n·m comparisons.
     */
    private boolean checkObjectExists(HomeSearchInfo object)
    {
        boolean result = false;
        for(HomeSearchInfo info : listData)
        {
            if(info.getId() != null && info.getId().equals(object.getId()) && info.getType() == object.getType()) {
                result = true;
                break;
            }
        }

        return result;
    }

    @Override
    public Object refreshing() {
        return null;
    }

    @Override
    public void __show() {

    }

    @Override
    public void refreshed(Object obj) {

    }

    @Override
    public void more() {

        // Loads the page after the last one requested; a failed page is asked for again. A
        // keyboard search resets the count to 0.
        getDataByPage(pageIndex + 1);
    }

    @Override
    protected void setLayoutView() {
        setContentView(R.layout.home_search_activity);
        setListView(R.id.search_list_view);
    }

    @Override
    protected View getView(int position, View convertView) {
        // Reuses the recycled row; all three sections are hidden first because it may have shown a
        // different kind of row.
        View view = convertView;

        if(view == null)
            view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.home_search_list_item, null);

        HomeSearchInfo info = listData.get(position);

        view.findViewById(R.id.layout_detail).setVisibility(View.GONE);
        view.findViewById(R.id.layout_more).setVisibility(View.GONE);
        view.findViewById(R.id.layout_title).setVisibility(View.GONE);

        // Rows without an id are the title and "more" rows built in showInfomationList, told apart
        // by isMore.
        if(info.getId() == null) { // 分组标题或显示更多
            if(info.isMore()) {
                view.findViewById(R.id.layout_more).setVisibility(View.VISIBLE);
                ((TextView)view.findViewById(R.id.tv_searchmore)).setText(info.getDesc());
            }
            else
            {
                view.findViewById(R.id.layout_title).setVisibility(View.VISIBLE);
                ((TextView)view.findViewById(R.id.tv_title)).setText(info.getDesc());
            }
        }
        else
        {
            view.findViewById(R.id.layout_detail).setVisibility(View.VISIBLE);

            // Type 1 shows the term-marked description in the name slot and hides the description
            // line; other types show the nickname with the marked description beneath. Both use
            // the current term, which differs from the searched one if the field was edited since.
            if (info.getType() ==  1) {
                ((TextView) view.findViewById(R.id.tv_nickname)).setText(info.getSpannedDesc(term));
                view.findViewById(R.id.tv_desc).setVisibility(View.GONE);
            } else {
                ((TextView) view.findViewById(R.id.tv_nickname)).setText(info.getNickname());
                view.findViewById(R.id.tv_desc).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.tv_desc)).setText(info.getSpannedDesc(term));
            }

            String imgUrl = info.getImgUrl();
            CircleImageView imageView = ((CircleImageView) view.findViewById(R.id.img_preview_pic));
            imageView.setUrl(imgUrl);
        }
        return view;
    }

    @Override
    protected void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // Positions from the list run one ahead of listData indices, so 1 is subtracted.
        HomeSearchInfo info = listData.get(position-1);

        // Opens a fresh search limited to this group's type with the current term, and finishes
        // this screen so back does not return to the grouped list.
        if(info.isMore())
        {
            Intent intent = new Intent(this, HomeSearchActivity.class);
            intent.putExtra("type", info.getType());
            intent.putExtra("term", term);
            startActivity(intent);
            finish();
        }
        else if(info.getId() != null)
        {
            // The detail screen opens only after the detail fetch succeeds, with the fetched
            // XiehouInfo passed as a serializable extra.
            XiehouDetailProxy proxy = new XiehouDetailProxy(this);
            proxy.getXiehouDetail(info.getId(), new XiehouDetailProxy.OnGetXiehouDetailProxyListener() {
                @Override
                public void onGetDetailSuccessed(XiehouInfo info) {
                    Intent intent = new Intent(HomeSearchActivity.this, JiebanXiehouDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("info", info);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.layout_clear:
                // Setting the field to "" fires afterTextChanged, which stores "" in term but
                // never hides the button, so it is hidden here.
                term = "";
                ((EditText) findViewById(R.id.edt_search)).setText(term);
                v.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Copies the field into term on every edit, so a search uses whatever is typed; it shows the
     * clear button for non-empty text and never hides it.
     */
    class EditChangedListener implements TextWatcher
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            term = s.toString();
            if(term.length() > 0)
                findViewById(R.id.layout_clear).setVisibility(View.VISIBLE);
        }
    }
}
