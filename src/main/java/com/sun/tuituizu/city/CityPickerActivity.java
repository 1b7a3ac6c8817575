/*
 * City picker whose list comes from the city_list string array resource. Text typed in the search
 * box filters the list as the user types. Tapping a row returns that city as the "city" extra with
 * RESULT_OK and closes the screen.
 */
package com.sun.tuituizu.city;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.sun.tuituizu.R;
import com.valnevex.lib.baseworld.activity.BaseActivity;

/**
 * The app's city picker: a list of cities that the typed text filters; the tapped city goes back
 * as the "city" extra.
 */
public class CityPickerActivity extends BaseActivity {
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_picker_activity);
		findViewById(R.id.app_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing without setResult reports RESULT_CANCELED to the caller, so no city is
				// returned.
				finish();
			}
		});
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.city_list));
		ListView lv = (ListView) findViewById(R.id.lv_city);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The city is read from the adapter, not from the raw array. After filtering, a
				// position refers to the filtered list, so the raw array would give the wrong
				// city.
				setResult(RESULT_OK, new Intent().putExtra("city", adapter.getItem(position)));
				finish();
			}
		});
		((EditText) findViewById(R.id.edt_city)).addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// ArrayAdapter's filter runs off the main thread and keeps items whose text, or a
				// word in it, starts with the typed text, ignoring case. Clearing the box shows
				// the whole list again.
				adapter.getFilter().filter(s);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void __show() {
	}
}
