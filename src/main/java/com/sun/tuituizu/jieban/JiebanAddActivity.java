/*
 * Composes and posts a travel-partner listing: the user picks start and end places, dates, party
 * size, sex, trip type, fee option and images, then taps save. Saving checks the required fields
 * and the content's words, uploads each local image one at a time, and posts the form to
 * "partner/list/save". On success the new record is returned as this activity's result and a share
 * dialog opens for the selected platform before the activity finishes. The shared image picker
 * reports picks back through listeners registered in onCreate and removed in onDestroy.
 */
package com.sun.tuituizu.jieban;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.zenmemex.app.utils.SensitiveWordUtils;
import com.loopj.android.http.RequestParams;
import com.renredex.imagepicker.AndroidImagePicker;
import com.renredex.imagepicker.activity.ImagePreviewDeleteActivity;
import com.renredex.imagepicker.activity.ImagesGridActivity;
import com.renredex.imagepicker.bean.ImageItem;
import com.sun.tuituizu.R;
import com.sun.tuituizu.activity.BaiduMapSelectPositonActivity;
import com.sun.tuituizu.activity.FBActionSheetDialog;
import com.sun.tuituizu.adapter.Image9ListAdapter2;
import com.sun.tuituizu.model.ConstantValue;
import com.sun.tuituizu.model.PermissionCheckUtils;
import com.sun.tuituizu.model.UploadFile;
import com.sun.tuituizu.model.UploadImageUtils;
import com.sun.tuituizu.model.UserInfo;
import com.sun.tuituizu.model.ZurenquanInfo;
import com.valnevex.lib.baseworld.activity.BaseActivity;
import com.valnevex.lib.baseworld.utils.HttpUtils;
import com.valnevex.lib.baseworld.widget.CustomDatePicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

// 发表结伴
public class JiebanAddActivity extends BaseActivity implements View.OnClickListener, AndroidImagePicker.OnImagePickCompleteListener, AndroidImagePicker.OnPictureTakeCompleteListener{

	/**
	 * Request code for the map position picker; its "name" result is written into whichever field
	 * tvAddress points at.
	 */
	public static final int GET_ADDRESS = 3;

	/**
	 * Request code for the preview-delete screen, which returns the grid index to remove.
	 */
	public static final int DELETE_IMAGE = 1;
	
	/**
	 * Images shown in the grid, with the "add" entry kept last because new images are always
	 * inserted at index 0 and the click handler treats the last position as the add button.
	 */
	private ArrayList<UploadFile> files = new ArrayList<UploadFile>();
	private Image9ListAdapter2 _adapter;
	/**
	 * The file whose upload is in flight; the success callback writes the returned url into it,
	 * which works because only one upload runs at a time.
	 */
	private UploadFile currentUpload = null;
	
	/**
	 * Target field for the map picker's result, set just before the picker is launched.
	 */
	private TextView tvAddress;

	/**
	 * Party-size options; the chosen index plus one is stored as the tag, so picking "3" (index 2)
	 * stores 3.
	 */
	public static String[] amounts = new String[]{
			"1","2","3","4","5","6","7","8","9","10","11","12","13","14",
	};

	/**
	 * Fee options; the chosen index itself is stored as the tag.
	 */
	public static String[] fees = new String[]{
		"AA制", "我支付", "商议后"
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jieban_add_activity);
    	
		// Resets the shared picker before this screen registers as its listener.
		AndroidImagePicker.getInstance().clear();
    	AndroidImagePicker.getInstance().setOnImagePickCompleteListener(this);
    	AndroidImagePicker.getInstance().setOnPictureTakeCompleteListener(this);
    	
		((Button) findViewById(R.id.app_back)).setOnClickListener(this);//设置返回按钮的点击事件
		((Button) findViewById(R.id.btn_save)).setOnClickListener(this);
		findViewById(R.id.iv_startplace).setOnClickListener(this);
		findViewById(R.id.iv_endplace).setOnClickListener(this);
		findViewById(R.id.layout_starttime).setOnClickListener(this);
		findViewById(R.id.layout_endtime).setOnClickListener(this);
		findViewById(R.id.layout_amount).setOnClickListener(this);
		findViewById(R.id.layout_sex).setOnClickListener(this);
		findViewById(R.id.layout_chuxing).setOnClickListener(this);
		findViewById(R.id.layout_fee).setOnClickListener(this);
		
		// The "add" entry that opens the picker when tapped.
		files.add(new UploadFile(null, "add",null));
		GridView gv = (GridView)findViewById(R.id.imageList);
		
		int height = (int)this.getResources().getDimension(R.dimen.add_image_9_list_width);
		// The cell height is computed once and handed to the adapter for every cell.
		final int cellheight =  setGridViewHeightBasedOnChildren2(gv,files.size(),height);
		_adapter = new Image9ListAdapter2(files,this,cellheight);
		gv.setAdapter(_adapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// The last position is the add entry; the picker opens only when the permission
				// check passes.
				if (arg2 == files.size() - 1)	{
					
					if (PermissionCheckUtils.checkPermission(JiebanAddActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA})) {
		    			Intent intent = new Intent();
		    	        AndroidImagePicker.getInstance().setSelectMode(1);
		    	    	AndroidImagePicker.getInstance().setShouldShowCamera(true);
		    			intent.putExtra("isCrop", false);
		    			intent.setClass(JiebanAddActivity.this, ImagesGridActivity.class);
		    	    	JiebanAddActivity.this.startActivity(intent);
		    		}
	    		} else {
					// Any other position opens the preview-delete screen, passing its index so
					// onActivityResult can remove that same entry.
					UploadFile file = files.get(arg2);
					Intent intent = new Intent(JiebanAddActivity.this, ImagePreviewDeleteActivity.class);
					intent.putExtra("path", file.pathname);
					intent.putExtra("index", arg2);
					startActivityForResult(intent, DELETE_IMAGE);
				}
			}
		});
		
		
		initDatePicker();
	}
	
	private CustomDatePicker customDatePicker1;
	private CustomDatePicker customDatePicker2;
	private void initDatePicker() {
		// Both pickers range from the current time to a fixed upper bound.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		String now = sdf.format(new Date());

		// 初始化
		customDatePicker1 = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {

			@Override
			public void handle(String time) { // 时间选择后回调
				((TextView)findViewById(R.id.tv_starttime)).setText(time);
			}
		}, now, "2030-01-01 00:00");

		customDatePicker1.showSpecificTime(false); // 不显示时和分
		customDatePicker1.setIsLoop(false); //不允许循环滚动

		// The end picker's start bound is replaced each time it is opened, from the chosen start
		// date.
		customDatePicker2 = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {

			@Override
			public void handle(String time) { // 时间选择后回调
				((TextView) findViewById(R.id.tv_endtime)).setText(time);
			}
		}, now, "2030-01-01 00:00");

		customDatePicker2.showSpecificTime(false); // 不显示时和分
		customDatePicker2.setIsLoop(false); //不允许循环滚动
	}
	@Override
	protected void onResume() {
		super.onResume();

	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters from the shared picker so later picks no longer reach this destroyed
		// activity.
		AndroidImagePicker.getInstance().deleteOnImagePickCompleteListener(this);
    	AndroidImagePicker.getInstance().deleteOnPictureTakeCompleteListener(this);
	}
	@Override
	protected  void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		// Cancelled results and unknown request codes fall through to the superclass only.
		if (resultCode ==  Activity.RESULT_OK) {
			if (requestCode == GET_ADDRESS) {
				if (tvAddress != null)
					tvAddress.setText(data.getStringExtra("name"));
			} else if (requestCode == DELETE_IMAGE) {
				// A missing index gives -1 and skips removal.
				int index = data.getIntExtra("index", -1);
				if (index >= 0) {
	    			files.remove(index);
	                _adapter.notifyDataSetChanged();
	                // The grid height is recomputed after the list shrinks.
	                setGridViewHeightBasedOnChildren((GridView)findViewById(R.id.imageList),files.size());
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Each call uploads only the first image that has a local path but no url, then returns; the
	 * success callback stores the url and calls this method again, and once none are left
	 * saveJieban runs. With two picked images this runs three times and the third call saves. On
	 * an upload error the chain stops, but urls already stored stay set, so the next save uploads
	 * only the remaining images.
	 */
	private void uploadFileToServer() {
		
		showProgressBar("", this.getString(R.string.progress_upload_file));
		
		for(final UploadFile uploadFile : files)  {
			if (uploadFile.url == null && uploadFile.pathname != null) {
				currentUpload = uploadFile;
				new UploadImageUtils(this).upload(uploadFile.pathname,new UploadImageUtils.OnUploadImageSuccessed() {
					
					@Override
					public void onUploadImageSuccessedListener(String url) {
						if (currentUpload != null)
							currentUpload.url = url;
						uploadFileToServer();
					}
					
					@Override
					public void onUploadImageErrorListener() {
						hideProgressBar();
						Toast.makeText(JiebanAddActivity.this, "上传图片失败！", Toast.LENGTH_SHORT).show();
						
					}
				});
				return;
			}
		}
		
		saveJieban();
	}
	
	private void saveJieban() {
		String content = ((EditText) findViewById(R.id.edt_content)).getText().toString();
		
		RequestParams rp = new RequestParams();
		rp.put("id", UserInfo.user_id);
		rp.put("content", content);
		
		// Uploaded urls are joined with a trailing ";", e.g. "a;b;"; with no images an empty
		// string is sent.
		String picsrcStr = "";
		for(UploadFile uploadFile : files) {
			if (uploadFile.url != null)
				picsrcStr += uploadFile.url + ";";
		}
		rp.put("picsrcStr", picsrcStr);
		
		String startplace = ((EditText)findViewById(R.id.tv_startplace)).getText().toString();
		String endplace = ((EditText)findViewById(R.id.tv_endplace)).getText().toString();
		String _starttime = ((TextView)findViewById(R.id.tv_starttime)).getText().toString();
		String _endtime = ((TextView)findViewById(R.id.tv_endtime)).getText().toString();
		
		rp.put("startplace", startplace);
		rp.put("endplace", endplace);

		// Turns the picker's year年month月day日 text into year-month-day for the server.
		_starttime = _starttime.replace("年", "-").replace("月", "-").replace("日", "");
		rp.put("starttime", _starttime);

		_endtime = _endtime.replace("年", "-").replace("月", "-").replace("日", "");
		rp.put("endtime", _endtime);
		
		rp.put("position", UserInfo.city);
		// Option values come from the view tags set by the action sheets; if a tag was never set,
		// getTag() is null and the string "null" is sent.
		rp.put("tripnumber", findViewById(R.id.tv_amount).getTag()+"");
		rp.put("sex", findViewById(R.id.tv_sex).getTag()+"");
		rp.put("triptype", findViewById(R.id.tv_chuxing).getTag()+"");
		rp.put("charge", findViewById(R.id.tv_fee).getTag()+"");
		
		new HttpUtils().post(this, "partner/list/save", rp, new HttpUtils.HttpCompletionHandler() {
			
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject ret = new JSONObject(result);
					int errcode = ret.getInt("errcode");
					String errmsg = ret.getString("errmsg");
					// The server's message is shown whether or not the save succeeded.
					Toast.makeText(JiebanAddActivity.this, errmsg, Toast.LENGTH_SHORT).show();
					if (errcode == 0) {
						// errcode 0 means saved; the returned record is passed back to the caller
						// and used for sharing.
						ZurenquanInfo info = new ZurenquanInfo(ret.getJSONObject("data"));
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putSerializable("info", info);
						intent.putExtras(bundle);
						setResult(Activity.RESULT_OK, intent);
						
						InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
						inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						
						tongbu_zurenquan(info);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(JiebanAddActivity.this, "提交失败！", Toast.LENGTH_SHORT).show();
				}
				// Runs after both a parsed reply and a JSON error.
				hideProgressBar();
			}
			
			@Override
			public void onStart() {}
			
			@Override
			public void onFailure(Throwable arg0) {
				arg0.printStackTrace();
				hideProgressBar();
			}
		});
	}
	
	public void tongbu_zurenquan(ZurenquanInfo info) {

		
		share_by_platform(info);

	}

	/**
	 * Shares the saved content with the share link and the record's picture when present, on the
	 * platform chosen in the radio group. When no platform is checked the activity finishes
	 * without sharing; otherwise the share dialog is shown and the activity finishes right after.
	 */
	public void share_by_platform(ZurenquanInfo info) {
		OnekeyShare oks = new OnekeyShare();
		oks.setContext(this);
		oks.setTitle(info.getContent());
		oks.setText(info.getContent());
		oks.setTitleUrl(getString(R.string.share_url));
		oks.setSite(getString(R.string.share_web_name));
    	oks.setSiteUrl(getString(R.string.share_url));
		oks.setUrl(getString(R.string.share_url));
		String imgUrl = info.getPicture();
		
		if (imgUrl != null)
		{
			oks.setImageUrl(imgUrl);
		}
		
		oks.setSilent(false); 

    	RadioGroup radiogroup = (RadioGroup)findViewById(R.id.rg_share_platform);
    	
    	// With nothing checked the id matches no case, so the default branch closes the screen.
    	switch (radiogroup.getCheckedRadioButtonId()) {
		case R.id.rb_qzone:
			oks.setPlatform(QZone.NAME);
			break;
		case R.id.rb_weixin:
			oks.setPlatform(WechatMoments.NAME);
			break;
		case R.id.rb_tencent:
			oks.setPlatform(TencentWeibo.NAME);
			break;
		case R.id.rb_weibo:
			oks.setPlatform(SinaWeibo.NAME);
			break;
		default:
			// 未选择分享平台时直接关闭
			finish();
			return;
		}
    	
    	oks.setTheme(OnekeyShareTheme.SKYBLUE);
		oks.show(this);
		
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_back:
			onBackPressed();
			break;
		// Fields are checked in order and the first failure stops the save; the hint texts "出发地",
		// "目的地", "出发时间" and "结束时间" count as not chosen.
		case R.id.btn_save:
			String startplace = ((EditText)findViewById(R.id.tv_startplace)).getText().toString();
			if (startplace.equals("") || startplace.equals("出发地")) {
				Toast.makeText(this, "选择出发地！", Toast.LENGTH_SHORT).show();
				return ;
			}
			String endplace = ((EditText)findViewById(R.id.tv_endplace)).getText().toString();
			if (endplace.equals("") || endplace.equals("目的地")) {
				Toast.makeText(this, "选择目的地！", Toast.LENGTH_SHORT).show();
				return ;
			}
			String _starttime = ((TextView)findViewById(R.id.tv_starttime)).getText().toString();
			if (_starttime.equals("") || _starttime.equals("出发时间")) {
				Toast.makeText(this, "选择出发时间！", Toast.LENGTH_SHORT).show();
				return ;
			}
			String _endtime = ((TextView)findViewById(R.id.tv_endtime)).getText().toString();
			if (_endtime.equals("") || _endtime.equals("结束时间")) {
				Toast.makeText(this, "选择结束时间！", Toast.LENGTH_SHORT).show();
				return ;
			}
			
			String content = ((EditText)findViewById(R.id.edt_content)).getText().toString();
			if (content.equals("")) {
				Toast.makeText(this, "请输入内容！", Toast.LENGTH_SHORT).show();
				return ;
			}
			
			// The upload and save chain starts only when the word check returns true.
			if (SensitiveWordUtils.getInstance().check(this, content))
				uploadFileToServer();
			break;
		case R.id.btn_modify:
			startActivity(new Intent(this, JiebanAddActivity.class));
			break;
		case R.id.iv_startplace: {
      		// tvAddress is set before launching so the result lands in the start field.
      		tvAddress = (EditText)findViewById(R.id.tv_startplace);
      		startActivityForResult(new Intent(this, BaiduMapSelectPositonActivity.class), GET_ADDRESS);
      		break;
      	}

		case R.id.iv_endplace: {
      		// Same picker, but the result goes to the end field.
      		tvAddress = (EditText)findViewById(R.id.tv_endplace);
      		startActivityForResult(new Intent(this, BaiduMapSelectPositonActivity.class), GET_ADDRESS);
      		break;
      	}
		case R.id.layout_sex: {
			FBActionSheetDialog actionSheet = new FBActionSheetDialog(this, ConstantValue.sexs);
			actionSheet.setListener(new FBActionSheetDialog.OnActionSheetDialogLisenter() {

				@Override
				public void onActionSheetItemClick(int index, String text) {
					((TextView)findViewById(R.id.tv_sex)).setText(ConstantValue.sexs[index]);
					// The sex tag stores the zero-based index.
					findViewById(R.id.tv_sex).setTag(index);
				}
			});
			actionSheet.show();
			break;
		}

		case R.id.layout_fee: {
			FBActionSheetDialog actionSheet = new FBActionSheetDialog(this, fees);
			actionSheet.setListener(new FBActionSheetDialog.OnActionSheetDialogLisenter() {

				@Override
				public void onActionSheetItemClick(int index, String text) {
					((TextView)findViewById(R.id.tv_fee)).setText(fees[index]);
					findViewById(R.id.tv_fee).setTag(index);
				}
			});
			actionSheet.show();
			break;
		}

		case R.id.layout_amount: {
			FBActionSheetDialog actionSheet = new FBActionSheetDialog(this, amounts);
			actionSheet.setListener(new FBActionSheetDialog.OnActionSheetDialogLisenter() {

				@Override
				public void onActionSheetItemClick(int index, String text) {
					((TextView)findViewById(R.id.tv_amount)).setText(amounts[index]);
					// Party size stores index plus one, unlike the other options.
					findViewById(R.id.tv_amount).setTag(index+1);
				}
			});
			actionSheet.show();
			break;
		}
      	
		case R.id.layout_chuxing: {
			FBActionSheetDialog actionSheet = new FBActionSheetDialog(this, ConstantValue.triptypes);
			actionSheet.setListener(new FBActionSheetDialog.OnActionSheetDialogLisenter() {

				@Override
				public void onActionSheetItemClick(int index, String text) {
					((TextView)findViewById(R.id.tv_chuxing)).setText(ConstantValue.triptypes[index]);
					// The trip type tag stores the zero-based index.
					findViewById(R.id.tv_chuxing).setTag(index);
				}
			});
			actionSheet.show();
			break;
		}
		
      	case R.id.layout_starttime: {
      		
      		// The picker opens at the date currently shown in the field.
      		customDatePicker1.show(((TextView)findViewById(R.id.tv_starttime)).getText().toString());
      		break;
      	}
      	case R.id.layout_endtime:
      		
      		// Bounds the end picker at midnight of the chosen start date, so the end date cannot
      		// be earlier than the start.
      		customDatePicker2.setStartDate(((TextView)findViewById(R.id.tv_starttime)).getText().toString() + " 00:00");
      		customDatePicker2.show(((TextView)findViewById(R.id.tv_endtime)).getText().toString());
      		break;

		default:
			break;
		}
	}

	@Override
	public void __show() {
		
	}

	@Override
	public void onImagePickComplete(List<ImageItem> items) {
		

		for(ImageItem imageItem : items) {
			// Each item is inserted at the front, so a batch appears reversed: picks A, B give B,
			// A, add.
			files.add(0,new UploadFile(null,imageItem.name,imageItem.path));
		}
		
        _adapter.notifyDataSetChanged();
        
        GridView gv = (GridView)findViewById(R.id.imageList);
		setGridViewHeightBasedOnChildren(gv,files.size());
	}

	@Override
	public void onPictureTakeComplete(String picturePath) {
		
		// The camera photo's path is used in both constructor positions.
		files.add(0,new UploadFile(null,picturePath,picturePath));
        _adapter.notifyDataSetChanged();
        
        GridView gv = (GridView)findViewById(R.id.imageList);
		setGridViewHeightBasedOnChildren(gv,files.size());
	}
}
