package com.sun.tuituizu.invitation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.sun.tuituizu.R;
import com.sun.tuituizu.adapter.SportListAdapter;
import com.valnevex.lib.baseworld.activity.BaseActivity;

import java.util.Arrays;

public class InvitationSportsPickerActivity extends BaseActivity implements View.OnClickListener {

	private String[] listSports = new String[] { "健身", "羽毛球", "网球", "游泳", "保龄球", "高尔夫", "瑜伽", "桌球",
            "舞蹈", "乒乓球", "射箭", "骑马" };
	
	private SportListAdapter _adapter;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.invitation_sports_picker_activity);
        
        findViewById(R.id.app_back).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        
        GridView gv = (GridView) findViewById(R.id.gv_sports);
            
        _adapter = new SportListAdapter(Arrays.asList(listSports), this);
        gv.setAdapter(_adapter);
        
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        		((EditText) findViewById(R.id.edt_sports)).setText(listSports[position]);
        	}
        });
    }
    
    @Override
    public void __show() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_back:
                super.onBackPressed();
                break;
            case R.id.btn_ok:
            	String sport = ((EditText) findViewById(R.id.edt_sports)).getText().toString();
            	if (!sport.equals("")) {
            		Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("sport", sport);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
            	}
            	break;
            default:
                break;
        }
    }
}
