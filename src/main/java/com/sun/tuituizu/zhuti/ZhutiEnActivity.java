/*
 * Collects a sign-up form (name, phone, sex, age, QQ, ID card) for the entry passed in the intent
 * extra info and posts it to that entry's enlist endpoint. save() checks fields in a fixed order
 * and stops at the first failure with a toast, so no request is sent. The submit button is locked
 * and relabelled while the request runs, and restored on any failure. On success the screen
 * returns RESULT_OK with the returned account and closes.
 */
package com.sun.tuituizu.zhuti;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sun.tuituizu.R;
import com.sun.tuituizu.model.AccountInfo;
import com.sun.tuituizu.model.UserInfo;
import com.sun.tuituizu.model.ZhutiInfo;
import com.sun.tuituizu.model.zh_MobileMacherUtils;
import com.valnevex.lib.baseworld.activity.BaseActivity;
import com.valnevex.lib.baseworld.utils.HttpUtils;
import com.valnevex.lib.baseworld.utils.PersonIDCardUtils;
import com.valnevex.lib.baseworld.widget.PopMenu;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ZhutiEnActivity extends BaseActivity implements View.OnClickListener {
    
	private ZhutiInfo _detail;
    
	@Override
	protected  void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.zhuti_huodong_en_activity);
		
		// Must be present in the launching intent, since save() builds the request path from its
		// id.
		_detail = (ZhutiInfo)getIntent().getSerializableExtra("info");

		((Button) findViewById(R.id.app_back)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_ok)).setOnClickListener(this);
		
		menus = new ArrayList<String[]>();
		menus.add(new String[]{"男","女"});
		_popMenu = new PopMenu(this, getResources().getDimensionPixelSize(R.dimen.red_bag_list_tv_year_width));
		_popMenu.setOnItemClickListener(popmenuItemClickListener);
		
		((TextView)findViewById(R.id.tvSex)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One option set is kept; the popup is cleared and refilled from it on every tap,
				// so items never pile up.
				_popMenu.clearAllItems();
				_popMenu.addItems(menus.get(0));
				_popMenu.showAsDropDown(v);
			}
		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.app_back:
			this.onBackPressed();
			break;
		case R.id.btn_ok:
			this.save();
			break;
		}
	}
	
	private void save() {
		
		String name = ((EditText)findViewById(R.id.edtName)).getText().toString();
		if (name.equals("")) {
			Toast.makeText(this, "请输入联系人！", Toast.LENGTH_SHORT).show();
			return;
		}
		
		String phone = ((EditText)findViewById(R.id.edtPhone)).getText().toString();
		if (phone.equals("")) {
			Toast.makeText(this, "请输入手机号码！", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The empty check runs first, so an empty number gets the more specific prompt.
		if (!zh_MobileMacherUtils.isMobileNO(phone)) {
			Toast.makeText(this, "请输入正确手机号！", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Sex is not checked; it is whatever the label shows, either its initial text or a choice
		// from the popup.
		String sex = ((TextView)findViewById(R.id.tvSex)).getText().toString();
		
		String age = ((EditText)findViewById(R.id.edtAge)).getText().toString();
		if (age.equals("")) {
			Toast.makeText(this, "请输入年龄！", Toast.LENGTH_SHORT).show();
			return;
		}
		
		String qq = ((EditText)findViewById(R.id.edtQQ)).getText().toString();
		if (qq.equals("")) {
			Toast.makeText(this, "请输入QQ！", Toast.LENGTH_SHORT).show();
			return;
		}
		
		String idcard = ((EditText)findViewById(R.id.edtIdCard)).getText().toString();
		if (idcard.equals("")) {
			Toast.makeText(this, "请输入身份证号！", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The validator returns null for a valid number and otherwise the message to show.
		String res = PersonIDCardUtils.IDCardValidate(idcard);
		if (res != null) {
			Toast.makeText(this, res, Toast.LENGTH_SHORT).show();
			return;
		}
		
		final Button btnOk = (Button)findViewById(R.id.btn_ok);
		final CharSequence okText = btnOk.getText();
		// Blocks a second submission while the request is pending; each failure path restores
		// clickability and the saved label.
		btnOk.setClickable(false);
		btnOk.setText("后台处理中，请稍后...");
		
		RequestParams rp = new RequestParams();
		rp.put("name", name);
		rp.put("phone", phone);
		rp.put("qq", qq);
		rp.put("identity", idcard);
		rp.put("sex", sex);
		rp.put("age", age);
		rp.put("account.id", UserInfo.user_id);
		
		// The entry id in the path selects which entry the sign-up is added to, and the user id is
		// sent as account.id.
		new HttpUtils().post(this, "psm/item/enlist/add/" + _detail.getId(), rp, new HttpUtils.HttpCompletionHandler() {

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject o = new JSONObject(result);
					
					// errcode 0 means success; any other code shows the server's errmsg and
					// unlocks the button for another try.
					int errcode = o.getInt("errcode");
					if (errcode == 0) {
						Toast.makeText(ZhutiEnActivity.this, "报名成功", Toast.LENGTH_SHORT).show();
						
						o = o.getJSONObject("data");
						
						Intent intent = new Intent();
						ZhutiEnActivity.this.setResult(Activity.RESULT_OK, intent);
						Bundle bundle = new Bundle();
						bundle.putSerializable("account", new AccountInfo(o.getJSONObject("account")));
						intent.putExtras(bundle);
						ZhutiEnActivity.this.finish();
					} else {
						String errmsg = o.getString("errmsg");
						Toast.makeText(ZhutiEnActivity.this, errmsg, Toast.LENGTH_SHORT).show();
						btnOk.setClickable(true);
						btnOk.setText(okText);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					btnOk.setClickable(true);
					btnOk.setText(okText);
				}
			}
			
			@Override
			public void onStart(){}
			
			@Override
			public void onFailure(Throwable arg0) {
				arg0.printStackTrace();
				btnOk.setClickable(true);
				btnOk.setText(okText);
			}
		});
		
	}
	
	private PopMenu  _popMenu;
	private ArrayList<String[]> menus;
	AdapterView.OnItemClickListener popmenuItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Reads the chosen text from the item row's textView rather than from menus, so the
			// label matches what was displayed.
			TextView tv = (TextView)view.findViewById(R.id.textView);
			String value = tv.getText().toString();

			((TextView)findViewById(R.id.tvSex)).setText(value);

			_popMenu.dismiss();
		}
	};

	@Override
	public void __show() {
	}
}
