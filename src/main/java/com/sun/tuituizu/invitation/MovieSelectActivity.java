package com.sun.tuituizu.invitation;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sun.tuituizu.R;
import com.sun.tuituizu.model.MovieInfo;
import com.sun.tuituizu.zurenquan.JiebanMessageProxy;
import com.valnevex.lib.baseworld.activity.AdapterActivity;
import com.valnevex.lib.baseworld.utils.HttpUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MovieSelectActivity extends AdapterActivity<MovieInfo> implements View.OnClickListener {
	
	private MovieInfo selectedMovieInfo;
	
	private int pageIndex = 0;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        moreInfomationList(pageIndex);
        
        findViewById(R.id.app_back).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.layout_delete).setOnClickListener(this);
    }
    
	/**
	 * 获取数据
	 * 
	 * @param _pageIndex
	 */
	private void getDataByPage(final int _pageIndex) {

		RequestParams rp = new RequestParams();
		rp.put("page", String.valueOf(_pageIndex));
		rp.put("rows", "10");

		new HttpUtils().post(this, "mobile/Invite/getmovie", rp,
				new HttpUtils.HttpCompletionHandler() {
					@Override
					public void onFailure(Throwable error) {

						error.printStackTrace();
						if (pageIndex == _pageIndex) {
							pageIndex = _pageIndex - 1;
						}
						Toast.makeText(MovieSelectActivity.this,
								R.string.app_loading_fail, Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(String content) {
						showInfomationList(content);

					}
				});

	}

	private void moreInfomationList(int _pageIndex) {
		getDataByPage(_pageIndex + 1);
		pageIndex = _pageIndex + 1;
	}

	private void showInfomationList(String result) {
		try {

			JSONObject ret = new JSONObject(result);

			int errcode = ret.getInt("errcode");
			if (errcode == 0) {

				JiebanMessageProxy.getInstance().update(0);
				
				JSONObject data = ret.getJSONObject("data");
				if (!data.getBoolean("emptyResult")) {
					
					JSONObject pageInfo = data.getJSONObject("pageInfo");
					boolean firstPage = pageInfo.getBoolean("firstPage");
					if (firstPage) {
						listData.clear();
						pageIndex = 1;
					}

					int idx = 0;
					JSONArray list = data.getJSONArray("results");
					for (int i = 0; i < list.length(); i++) {
						JSONObject obj = list.getJSONObject(i);
						String id = obj.getString("id");

						boolean isExists = false;
						for (MovieInfo p : listData) {
							if (p.getId().equals(id)) {
								isExists = true;
								break;
							}
						}

						if (!isExists) {
							MovieInfo invitationInfo = new MovieInfo(obj);
							if (firstPage) {
								listData.add(idx, invitationInfo);
								idx++;
							} else {
								listData.add(invitationInfo);
							}
						}
					}
				} 
					handlePage(data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
    @Override
    public void __show() {
    }

    @Override
	public Object refreshing() {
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
		setContentView(R.layout.movie_select_activity);
		
		setListView(R.id.movie_list_view);
		
		showEmptyView(1);
	}

	@Override
	protected View getView(int position, View convertView) {

		View view = convertView;

		if (view == null) {
			view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.movie_list_item, null);
		}

		MovieInfo info = listData.get(position);
		((TextView) view.findViewById(R.id.tv_movie_name)).setText(info.getName());

		return view;
	}
	
	@Override
	protected void onItemClick(AdapterView<?> av, View v, int position, long id) {
		findViewById(R.id.layout_selected).setVisibility(View.VISIBLE);
		MovieInfo info = listData.get(position - 1);
		if (info != null) {
			((TextView) findViewById(R.id.tv_movie)).setText(info.getName());
			selectedMovieInfo = info;
		}
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_back:
                super.onBackPressed();
                break;
            case R.id.btn_ok:
            	if (selectedMovieInfo != null) {
            		Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("movie", selectedMovieInfo);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
            	}
            	break;
            case R.id.layout_delete:
            	if (selectedMovieInfo != null) {
            		findViewById(R.id.layout_selected).setVisibility(View.GONE);
            		selectedMovieInfo = null;
            	}
            	break;
            default:
                break;
        }
    }
}
