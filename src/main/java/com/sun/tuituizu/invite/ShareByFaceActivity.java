/*
 * Shows a fixed QR code image and three share targets. QQ and WeChat share the same title, text,
 * app download link and logo through ShareUtils. layout_pengyou instead opens ShareByHtml5Activity
 * with an int "type" extra of 1.
 */
package com.sun.tuituizu.invite;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.sun.tuituizu.R;
import com.sun.tuituizu.model.ShareUtils;
import com.valnevex.lib.baseworld.activity.BaseActivity;

public class ShareByFaceActivity extends BaseActivity implements View.OnClickListener{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_by_android_activity);
		((ImageView)findViewById(R.id.iv_qr_code)).setImageResource( R.drawable.invite_by_qr_code);
		((Button)findViewById(R.id.app_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// All three targets route to onClick below, which tells them apart by view id.
		findViewById(R.id.layout_pengyou).setOnClickListener(this);
		findViewById(R.id.layout_weixin).setOnClickListener(this);
		findViewById(R.id.layout_qq).setOnClickListener(this);
	}

	@Override
	public void __show() {
			
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_qq:
				// The final argument passed to ShareUtils.qq is null.
				ShareUtils.qq(this,"结伴旅游", "　　放飞心灵，邂逅浪漫，免费交友，免费旅游！","http://a.app.qq.com/o/simple.jsp?pkgname=com.sun.tuituizu", "http://www.travel-share.example/app/logo.png", null);
				break;
			case R.id.layout_pengyou:
				Intent i1 = new Intent(this,ShareByHtml5Activity.class);
				// "type" is passed as the int 1 here, unlike the String "type" extras that
				// FaceToFaceTypeActivity sends.
				i1.putExtra("type",1);
				startActivity(i1);
				break;
			case R.id.layout_weixin:
				// WeChat uses ShareUtils.weixin2 with the same content as the QQ share and a null
				// final argument.
				ShareUtils.weixin2(this, "结伴旅游","　　放飞心灵，邂逅浪漫，免费交友，免费旅游！","http://a.app.qq.com/o/simple.jsp?pkgname=com.sun.tuituizu", "http://www.travel-share.example/app/logo.png", null);
				break;
		}
	}
}
