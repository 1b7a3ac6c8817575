/*
 * Serves as a menu screen whose image buttons open a question list by type code, a help screen, a
 * rules screen or another main view, with an optional custom background. On each resume
 * show_background reads the file path stored under "question_bg" in the "config" preferences,
 * decodes it and sets it as layout_question_center's background, keeping the bitmap in mBitmap.
 * The static UserInfo.init_background flag carries load state across instances.
 */
package com.sun.tuituizu.tab;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sun.tuituizu.R;
import com.sun.tuituizu.activity.HelpActivity;
import com.sun.tuituizu.model.UserInfo;
import com.sun.tuituizu.question.QuestionListActivity;
import com.sun.tuituizu.question.QuestionRulesActivity;
import com.valnevex.lib.baseworld.activity.BaseActivity;
import com.valnevex.lib.baseworld.main.MainTabHelper;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class QuestionTabActivity extends BaseActivity{
	
	private Handler handler = new Handler();
	private Bitmap mBitmap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_tab_activity);
		
		((ImageView)findViewById(R.id.imageQQ)).setOnClickListener(imageClickListener);
		((ImageView)findViewById(R.id.imageWeibo)).setOnClickListener(imageClickListener);
		((ImageView)findViewById(R.id.imageWeixin)).setOnClickListener(imageClickListener);
		((ImageView)findViewById(R.id.imageIE)).setOnClickListener(imageClickListener);
		((ImageView)findViewById(R.id.imageHelp)).setOnClickListener(imageClickListener);
		((ImageView)findViewById(R.id.imageRuler)).setOnClickListener(imageClickListener);
		
		((Button)findViewById(R.id.app_back)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	private View.OnClickListener imageClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// QQ, Weibo and WeChat map to type codes 5, 1 and 6, the same codes PiaoTabActivity's
			// tabs send to QuestionListActivity; the other three cases return before that launch.
			int type = 0;
			switch (v.getId()) {
			case R.id.imageQQ: //QQ群
				type = 5;
				break;
			case R.id.imageWeibo: //新浪微博
				type = 1;
				break;
			case R.id.imageWeixin: //微信好友
				type = 6;
				break;
			case R.id.imageIE:
				// Hands off to MainTabHelper with 6 instead of starting an activity here.
				MainTabHelper.getInstance().changeVIew(6);
				return;
			case R.id.imageHelp: //推推助手
				Intent intent1 = new Intent(QuestionTabActivity.this, HelpActivity.class);
				startActivity(intent1);
				return;
			case R.id.imageRuler:
				Intent intent2 = new Intent(QuestionTabActivity.this, QuestionRulesActivity.class); //推推规则
				startActivity(intent2);
				return;
			}
			Intent intent = new Intent(QuestionTabActivity.this, QuestionListActivity.class);
			intent.putExtra("type", type);
			startActivity(intent);
		}
	};

	private void show_background(){
		// The stored background loads once per process, and again for an instance that holds no
		// bitmap yet. The flag is set even when no path is stored or the file is missing.
		if(!UserInfo.init_background || mBitmap == null){
			SharedPreferences config = getSharedPreferences("config", MODE_PRIVATE);
			String storeFileName = config.getString("question_bg", "");
			// An empty stored path means no custom background, so the layout keeps its default.
			if(!storeFileName.equals("")){
				// A missing file leaves the background unchanged and is not reported.
				try {
					FileInputStream fis = new FileInputStream(storeFileName);
					Bitmap bitmap;
					try {
						bitmap  = BitmapFactory.decodeStream(fis);
					} finally {
						// The stream is closed even if decoding throws, and a failing close is
						// ignored.
						try {
							fis.close();
						} catch (IOException e) {
						}
					}
					((LinearLayout)findViewById(R.id.layout_question_center)).setBackgroundDrawable(new BitmapDrawable(bitmap));
					// The old bitmap is recycled only after the new drawable is set, so the layout
					// no longer refers to it when it is recycled.
					if(mBitmap != null){
						mBitmap.recycle();
						mBitmap = null;
					}
					mBitmap = bitmap;
				} catch (FileNotFoundException e) {
				}
			}
			UserInfo.init_background = true;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, but show_background loads only until this instance holds a
		// bitmap.
		show_background();
	}
	
	@Override
	protected void onStop() {
		// Only defers to the base class; mBitmap stays held across stops.
		super.onStop();
	}
	
	@Override
	public void __show() {
	}
}
