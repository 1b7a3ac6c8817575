/*
 * Full-width dialog that fetches the gift catalogue from the server and shows it as swipeable
 * pages of up to six gifts, with a dot indicator. onCreate sizes the window and starts the
 * request. When the reply arrives, the gifts are split into pages in gift_list and showViewPage
 * builds one view per page. Each filled slot carries its gift as the view tag. Tapping a slot
 * closes this dialog and opens SendGiftWordsActivity with the account and the chosen gift.
 */
package com.sun.tuituizu.redbag;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.sun.tuituizu.R;
import com.sun.tuituizu.adapter.SendGiftPageViewAdapter;
import com.sun.tuituizu.model.AccountInfo;
import com.sun.tuituizu.model.GiftBasicInfo;
import com.valnevex.lib.baseworld.utils.HttpUtils;
import com.valnevex.widget.image.SmartImageView;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class SendGiftActivity extends Dialog implements View.OnClickListener{

	/**
	 * Account the gift is for; passed unchanged to the words dialog.
	 */
	private AccountInfo _account;	
	
	private Context _context;
	/**
	 * Host activity, used for its WindowManager and handed on to the next dialog.
	 */
	private Activity _activity;
	
	private List<View> viewList;
	
	private ViewPager view_pager;
	
	/**
	 * Gifts grouped into pages of at most six; filled by getGiftList, read by showViewPage.
	 */
	private ArrayList<ArrayList<GiftBasicInfo>> gift_list;
	
	
	public SendGiftActivity(Context context, Activity activity, int theme, AccountInfo account) {
		super(context, theme);
		_context = context;
		_activity = activity;
		_account = account;		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.send_gift_activity);
		
		WindowManager windowManager = _activity.getWindowManager();
		
        Display display = windowManager.getDefaultDisplay(); 
        WindowManager.LayoutParams lp = getWindow().getAttributes(); 
        // Setting the width to the full display width and clearing the decor padding makes the
        // dialog span the screen edge to edge.
        lp.width = display.getWidth();
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        
        getWindow().setAttributes(lp);
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
		
		// Lets the back key cancel the dialog.
		setCancelable(true);
		
		// Pages appear only after the request returns, so until then the layout shows no gifts.
		getGiftList();
	}
	
	
	private void showViewPage(){
		
		viewList = new ArrayList<View>();
		
		view_pager = (ViewPager) findViewById(R.id.vp);
	
		// The pager has no tag, so its clicks reach onClick with a null gift and do nothing.
		view_pager.setOnClickListener(this);		

		LayoutInflater inflater = getLayoutInflater();
		
		for(int i = 0;  i < gift_list.size() ; i++){
			
			View view = inflater.inflate(R.layout.send_gift_list_item, null);
			
			// Each filled slot gets this dialog as its listener and its gift as tag. Unfilled
			// slots become INVISIBLE, which keeps their space so a partial last page stays
			// aligned; for example, 8 gifts leave page 2 with slots 1 and 2 shown and slots 3 to 6
			// hidden.
			if(gift_list.get(i).size()>0){
				GiftBasicInfo gift = gift_list.get(i).get(0);
				view.findViewById(R.id.layout_gift_1).setOnClickListener(SendGiftActivity.this);
				view.findViewById(R.id.layout_gift_1).setTag(gift);
				
				((SmartImageView)view.findViewById(R.id.imageView1)).setImageUrl(gift.getUrl());
				((TextView)view.findViewById(R.id.textView1)).setText(gift.getName());
			}else{
				view.findViewById(R.id.layout_gift_1).setVisibility(View.INVISIBLE);
			}
			
			if(gift_list.get(i).size()>1){
				GiftBasicInfo gift = gift_list.get(i).get(1);
				view.findViewById(R.id.layout_gift_2).setOnClickListener(SendGiftActivity.this);
				view.findViewById(R.id.layout_gift_2).setTag(gift);
				
				((SmartImageView)view.findViewById(R.id.imageView2)).setImageUrl(gift.getUrl());
				((TextView)view.findViewById(R.id.textView2)).setText(gift.getName());
			}else{
				view.findViewById(R.id.layout_gift_2).setVisibility(View.INVISIBLE);
			}
			
			if(gift_list.get(i).size()>2){
				GiftBasicInfo gift = gift_list.get(i).get(2);
				view.findViewById(R.id.layout_gift_3).setOnClickListener(SendGiftActivity.this);
				view.findViewById(R.id.layout_gift_3).setTag(gift);
				
				((SmartImageView)view.findViewById(R.id.imageView3)).setImageUrl(gift.getUrl());
				((TextView)view.findViewById(R.id.textView3)).setText(gift.getName());
			}else{
				view.findViewById(R.id.layout_gift_3).setVisibility(View.INVISIBLE);
			}
			
			if(gift_list.get(i).size()>3){
				GiftBasicInfo gift = gift_list.get(i).get(3);
				view.findViewById(R.id.layout_gift_4).setOnClickListener(SendGiftActivity.this);
				view.findViewById(R.id.layout_gift_4).setTag(gift);
				
				((SmartImageView)view.findViewById(R.id.imageView4)).setImageUrl(gift.getUrl());
				((TextView)view.findViewById(R.id.textView4)).setText(gift.getName());
			}else{
				view.findViewById(R.id.layout_gift_4).setVisibility(View.INVISIBLE);
			}
			
			if(gift_list.get(i).size()>4){
				GiftBasicInfo gift = gift_list.get(i).get(4);
				view.findViewById(R.id.layout_gift_5).setOnClickListener(SendGiftActivity.this);
				view.findViewById(R.id.layout_gift_5).setTag(gift);
				
				((SmartImageView)view.findViewById(R.id.imageView5)).setImageUrl(gift.getUrl());
				((TextView)view.findViewById(R.id.textView5)).setText(gift.getName());
			}else{
				view.findViewById(R.id.layout_gift_5).setVisibility(View.INVISIBLE);
			}
			
			if(gift_list.get(i).size()>5){
				GiftBasicInfo gift = gift_list.get(i).get(5);
				view.findViewById(R.id.layout_gift_6).setOnClickListener(SendGiftActivity.this);
				view.findViewById(R.id.layout_gift_6).setTag(gift);
				
				((SmartImageView)view.findViewById(R.id.imageView6)).setImageUrl(gift.getUrl());
				((TextView)view.findViewById(R.id.textView6)).setText(gift.getName());
			}else{
				view.findViewById(R.id.layout_gift_6).setVisibility(View.INVISIBLE);
			}
			
			viewList.add(view);
		}
	
		SendGiftPageViewAdapter adapter = new SendGiftPageViewAdapter(viewList);
		
		view_pager.setAdapter(adapter);
		
		// The indicator draws one dot per pager page and follows swipes.
		CirclePageIndicator indicator = (CirclePageIndicator)findViewById(R.id.indicator);
		
		indicator.setViewPager(view_pager);
				
		view_pager.setCurrentItem(0);
		
	}
	
	private void getGiftList(){

		RequestParams rp = new RequestParams();
		
		HttpUtils http = new HttpUtils();
		
		http.post(_context, "gift/list", rp, new HttpUtils.HttpCompletionHandler(){
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onSuccess(String msg) {
				try {
					JSONObject ret = new JSONObject(msg);

					int errcode = ret.getInt("errcode");
					
					ret.getString("errmsg");
					
					// A non-zero errcode is dropped silently; errmsg is read but never shown.
					if(errcode==0){
						
						JSONArray list = ret.getJSONArray("data");
						
						gift_list = new ArrayList<ArrayList<GiftBasicInfo>>();
						
						ArrayList<GiftBasicInfo> _list = new ArrayList<GiftBasicInfo>();
						
						// six gifts per page
						for(int i=0;i<list.length();i++){
							
							
							// A new page starts at indices 0, 6, 12 and so on, so 13 gifts make
							// pages of 6, 6 and 1. An empty data array leaves gift_list empty and
							// the pager without pages.
							if(i%6==0){
                                _list = new ArrayList<GiftBasicInfo>();
                            
                                gift_list.add(_list);
							}
							
							GiftBasicInfo info = new GiftBasicInfo(list.getJSONObject(i));

							
							_list.add(info);
						}
						
						showViewPage();
						
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Throwable t) {
				t.printStackTrace();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		
		// Only gift slots carry a GiftBasicInfo tag; any other view gives null and is ignored.
		GiftBasicInfo gift = (GiftBasicInfo)v.getTag();
		if(gift!=null){
			
			// This dialog closes before the words dialog opens. setGift runs after show(), which
			// calls that dialog's onCreate on its first display.
			this.dismiss();
			
			SendGiftWordsActivity dialog = new SendGiftWordsActivity(_context, _activity, R.style.dialog);
			dialog.show();
			
			dialog.setGift(_account, gift);
		}
				
	}

}
