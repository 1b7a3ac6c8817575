/*
 * Shows one gift, passed in as the "gift" extra, worded from the current user's side. When the
 * gift's sender id equals UserInfo.user_id, the screen shows the recipient's picture and nickname
 * and a sent-gift title, and hides the ok button. Otherwise it shows the sender and a
 * received-gift title. Tapping the avatar loads the other party's details and opens them, and the
 * list link opens GiftsListActivity.
 */
package com.sun.tuituizu.redbag;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sun.tuituizu.R;
import com.sun.tuituizu.dongtai.GiftsListActivity;
import com.sun.tuituizu.jieban.JiebanXiehouDetailActivity;
import com.sun.tuituizu.jieban.XiehouDetailProxy;
import com.sun.tuituizu.model.GiftInfo;
import com.sun.tuituizu.model.UserInfo;
import com.sun.tuituizu.model.XiehouInfo;
import com.valnevex.lib.baseworld.activity.BaseActivity;
import com.valnevex.lib.baseworld.widget.CircleImageView;

public class GiftDetailActivity extends BaseActivity implements View.OnClickListener {

	private GiftInfo _gift;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_detail_activity);
		((Button) findViewById(R.id.app_back)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_ok)).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_showList)).setOnClickListener(this);

		_gift = (GiftInfo) getIntent().getSerializableExtra("gift");
		if (_gift.getSendPersonPic() != null
				&& !_gift.getSendPersonPic().equals("")) {
		}
		((TextView) findViewById(R.id.tv_msg)).setText(_gift.getWords());
		if (_gift.getSendUserId().equals(UserInfo.user_id)) {
			((CircleImageView) findViewById(R.id.img_head)).setUrl(_gift
					.getRecievePersonPic());
			((TextView) findViewById(R.id.tv_text)).setText(String.format(
					"成功发送给%s的礼物", _gift.getRecieveUserNickname()));
			((TextView) findViewById(R.id.tv_list_title)).setText("发送的礼物");
			((Button) findViewById(R.id.btn_ok)).setVisibility(View.GONE);
		} else {
			((CircleImageView) findViewById(R.id.img_head)).setUrl(_gift
					.getSendPersonPic());
			((TextView) findViewById(R.id.tv_text)).setText(String.format(
					"成功收到%s的礼物", _gift.getSendUserNickname()));
			((TextView) findViewById(R.id.tv_list_title)).setText("收到的礼物");
		}

		((CircleImageView) findViewById(R.id.img_head))
				.setOnClickListener(this);

		((TextView) findViewById(R.id.tv_coin)).setText(_gift.getGiftName()
				+ "1个");
	}

	@Override
	public void __show() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_back:
			onBackPressed();
			break;
		case R.id.img_head:
			String userId;
			// Picks the other party: the recipient when the current user sent the gift, otherwise
			// the sender. This matches the picture chosen in onCreate.
			if (_gift.getSendUserId().equals(UserInfo.user_id)) {
				userId = _gift.getRecieveUserId();
			} else {
				userId = _gift.getSendUserId();
			}
			XiehouDetailProxy proxy = new XiehouDetailProxy(this);
			// The detail screen opens only from the success callback, after the proxy has fetched
			// the XiehouInfo for that user id.
			proxy.getXiehouDetail(userId,
					new XiehouDetailProxy.OnGetXiehouDetailProxyListener() {

						@Override
						public void onGetDetailSuccessed(XiehouInfo info) {
							Intent intent = new Intent(
									GiftDetailActivity.this,
									JiebanXiehouDetailActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("info", info);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});
			break;
		case R.id.tv_showList:
			Intent intent = new Intent(this, GiftsListActivity.class);
			startActivity(intent);
			break;
		}
	}

}
