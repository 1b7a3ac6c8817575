/*
 * Contact list built in code. It reads every phone number from the contacts provider, sorted by
 * display name, once READ_CONTACTS is granted. Tapping a row starts an SMS intent to that number,
 * with the "content" extra as the message body. On API 23 and above the permission is asked for at
 * runtime, and the list is loaded only after a grant. A refusal shows a toast and leaves the list
 * empty.
 */
package com.sun.tuituizu.jieban;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.valnevex.lib.baseworld.activity.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Invites a friend from the phone's contacts: tapping a contact opens the messaging app with
 * the invitation text ("content") addressed to that number.
 */
public class JiebanContactListActivity extends BaseActivity {
	/**
	 * Row i of the list is contacts.get(i); the click handler relies on that when it reads the
	 * number.
	 */
	private ArrayList<HashMap<String, String>> contacts = new ArrayList<HashMap<String, String>>();
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The ListView is the whole content view, so this screen has no layout resource and no
		// header.
		listView = new ListView(this);
		setContentView(listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A smsto: URI with ACTION_SENDTO opens a messaging app addressed to that number.
				// The sms_body extra pre-fills the text, and a missing "content" extra leaves it
				// blank.
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + contacts.get(position).get("number")));
				intent.putExtra("sms_body", getIntent().getStringExtra("content"));
				startActivity(intent);
			}
		});
		// Below API 23 the permission is granted at install time, so the contacts load straight
		// away.
		if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
			requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 1);
		else
			loadContacts();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only one permission is requested, so the first result decides. An empty result array
		// counts as a refusal.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			loadContacts();
		else
			Toast.makeText(this, "未开启通讯录访问权限，请在系统设置中开启！", Toast.LENGTH_SHORT).show();
	}

	private void loadContacts() {
		// The projection puts the name in column 0 and the number in column 1, which the reads
		// below depend on. The Phone table has one row per number, so a contact with two numbers
		// appears twice.
		Cursor c = getContentResolver().query(Phone.CONTENT_URI, new String[]{Phone.DISPLAY_NAME, Phone.NUMBER}, null, null, Phone.DISPLAY_NAME);
		// A null cursor skips the reads, but the adapter is still set, showing an empty list.
		if (c != null) {
			while (c.moveToNext()) {
				HashMap<String, String> contact = new HashMap<String, String>();
				contact.put("name", c.getString(0));
				contact.put("number", c.getString(1));
				contacts.add(contact);
			}
			c.close();
		}
		// SimpleAdapter copies "name" into text1 and "number" into text2 of the platform's
		// two-line item.
		listView.setAdapter(new SimpleAdapter(this, contacts, android.R.layout.simple_list_item_2,
				new String[]{"name", "number"}, new int[]{android.R.id.text1, android.R.id.text2}));
	}

	@Override
	public void __show() {
	}
}
