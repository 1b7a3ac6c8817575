/*
 * Shows an action sheet of the fixed reasons in actions for a given id. Choosing one posts that
 * reason to "report/add", with the current user as sender. The server's errmsg is then shown as a
 * toast, or a loading-failure string if the request fails.
 */
package com.sun.tuituizu.model;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sun.tuituizu.R;
import com.sun.tuituizu.activity.FBActionSheetDialog;
import com.valnevex.lib.baseworld.utils.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 举报
 *
 */
public class ReportUtils {
	/**
	 * 举报 垃圾营销 
	 * 淫秽色情 
	 * 有害信息 
	 * 违法信息
	 * 人身攻击 
	 * 冒充 
	 * 泄露隐私
	 * */
	public static String[] actions = { "垃圾营销", "淫秽色情", "有害信息", "违法信息",
			"人身攻击我", "冒充我", "泄露我的隐私" };
	private Context _context;
	private Activity _activity;
	private String _recieveId;
	public ReportUtils() {
		
	}
	/**
	 * Saves its arguments in fields that write reads later. If report is called again on the same
	 * instance before a choice is made, the earlier sheet's choice is also sent for the new id.
	 */
	public void report(Context context, Activity activity, String id) {
		_context = context;
		_activity = activity;
		_recieveId = id;
		FBActionSheetDialog actionSheet = new FBActionSheetDialog(_context, actions);
		actionSheet.setListener(new FBActionSheetDialog.OnActionSheetDialogLisenter() {
			@Override
			public void onActionSheetItemClick(int i, String text) {
				// The clicked index picks the text from actions, so the sheet's items must stay in
				// the same order as this array.
				String content = actions[i];
				write(content);
			}
		});
		actionSheet.show();
	}
	/**
	 * 举报提交
	 * */
	private void write(String words) {
		RequestParams params = new RequestParams();
		params.put("send.id", UserInfo.user_id);
		params.put("recieve.id", this._recieveId);
		params.put("words", words);
		new HttpUtils().post(this._context, "report/add", params, new HttpUtils.HttpCompletionHandler(){
			@Override
			public void onStart() {
				
			}
			@Override
			public void onSuccess(String ret) {
				try {
					JSONObject _ret = new JSONObject(ret);
					_ret.getInt("errcode");
					// The toast shows errmsg whatever errcode is. A missing errcode or errmsg key
					// throws, and no toast is shown.
					String errmsg = _ret.getString("errmsg");
					Toast.makeText(_context, errmsg, Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			@Override
			public void onFailure(Throwable arg0) {
				arg0.printStackTrace();
				Toast.makeText(_context, R.string.app_loading_fail, Toast.LENGTH_SHORT).show();
			}
		});	
	}
}
