/*
 * Holds the signed-in user's session as process-wide static fields and runs the login,
 * registration, binding and logout flows against the app's account endpoints. Each login-type flow
 * posts a request and passes a successful response to checkLoginResult. That method fills the
 * static fields, starts the chat login and saves the login keys through save. The callers then
 * usually start checkBind and startLocation. Whether someone is logged in depends only on user_id
 * being non-empty. Keys saved under "config" let autoLogin replay a phone or third-party login,
 * and logout clears them along with the in-memory identity.
 */
package com.sun.tuituizu.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.DemoHelper;
import com.loopj.android.http.RequestParams;
import com.sun.tuituizu.AppApplication;
import com.sun.tuituizu.activity.LoginActivity;
import com.sun.tuituizu.activity.RegisterActivity;
import com.sun.tuituizu.interfaces.ILoginCallback;
import com.sun.tuituizu.interfaces.ILoginCheckCallback;
import com.sun.tuituizu.zurenquan.FocusMessageProxy;
import com.sun.tuituizu.zurenquan.MessageProxy;
import com.valnevex.lib.baseworld.main.MainTabHelper;
import com.valnevex.lib.baseworld.main.MsgHandler;
import com.valnevex.lib.baseworld.utils.HttpUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息, CurrentUser
 */
public class UserInfo {
	/**
	 * Codes passed as the first argument of ILoginCallback by platform login, binding and
	 * registration; phone login reports 0 on success instead.
	 */
	public static final int LOGIN_BY_PLATFORM = 2;
	public static final int REGISTER = 1;

	/**
	 * The static fields below form one shared session: checkLoginResult sets them, the rest of the
	 * app reads them, and logout resets only user_id, username, nickname, phone, password and
	 * rapidCode.
	 */
	public static String email = "";
	public static String user_id = ""; //用户ID
	public static String username = ""; //账号名称
	public static String phone = "";    //电话号码
	public static String tel = "";    //固定电话
	public static String nickname;    //昵称
	public static String birthday = ""; //生日
	public static String personPic;  //头像
	public static String qianming;  //签名

	public static int SendMessageCount = 0; //发出信息
	public static int NoReadMessageCount = 0; //未读信息

	public static int MakedTaskCount = 0; //已发推图标
	public static int OKTaskCount = 0; //执行完成
	public static int NotTaskCount = 0; //没通过
	public static int IsSign = 0; //签到1 否则为0
	public static int SignCount = 0; //签到天数
	public static String sex = "";//性别
	public static int sinaWeibo = 0;// 用于判断当前用的账号是否绑定新浪微博 1代表绑定0 代表没有绑定
	public static String sinaWeibo2 = "";//新浪微博账号
	public static int tencentWeibo = 0;// 用于判断当前用的账号是否绑定腾讯微博 1代表绑定0 代表没有绑定
	public static String tencentWeibo2 = "";//腾讯微博账号
	public static int qq = 0;// 用于判断当前用的账号是否绑定腾讯QQ 1代表绑定0 代表没有绑定
	public static String qq2 = "";//QQ账号
	public static int weixin = 0;// 用于判断当前用的账号是否绑定微信  1代表绑定0 代表没有绑定
	public static String weixin2 = "";//微信账号
	public static String yqcode;//我的邀请码
	public static String yaoqingren;//邀请人
	public static String password;//密码
	public static String percent;//达人率
	public static int nuser = 0; // 是否是新用户(新用户则输入推荐码)
	public static String auth_key;
	public static long jifen; //用户晒结积分
	public static int  psmcount;
	public static int owncount;
	public static int fircount;
	public static long register_time;
	public static int AllPoints = 0; //总积分
	public static int DuiHuanPoints = 0;//可兑换积分
	public static Boolean init_background = false; //是否初始化主界面背景
	/**
	 * Maps a platform key from the bind-check response to the bound nickname, or to null when that
	 * platform is reported unbound; checkBind fills it and isBind reads it.
	 */
	public static HashMap<String, String> bind = new HashMap<>();//各平台绑定状态
	public static int IsLogin = 0;
	/**
	 * Created once by startLocation and reused by later calls; its listener writes lat, lng, city
	 * and isLocation.
	 */
	public static LocationClient mLocationClient = null;
	public static double lat = 0; //当前经纬度
	public static double lng = 0;
	public static String city = "";
	/**
	 * True only after the last location callback gave a GPS, network or offline fix; when it is
	 * false, lat, lng and city keep their previous values.
	 */
	public static boolean isLocation = false;
	public static int islimited = 0; //不可被@
	public static String rapidCode = "";
	public static int isguide = 0;
	public static int isBindPhone = 0;
	public static int Longinfo = 0;
	public static String openId;
	/**
	 * Set to the authorised platform in loginByPlatform; save stores its name so that autoLogin
	 * can reopen the same platform.
	 */
	public static Platform platform;


	/**
	 * Returns true when logged in; otherwise opens LoginActivity for a result with request code 0
	 * and returns false, so the caller should stop and wait for that result.
	 */
	public static Boolean check(Activity activity) {
		if (isLogin()) return true;
		Intent intent = new Intent(activity, LoginActivity.class);
		activity.startActivityForResult(intent, 0);
		return false;
	}

	/**
	 * 检测是否已经登录
	 *
	 * @return
	 */
	public static boolean isLogin() {
		// Login state depends on user_id alone: checkLoginResult sets it and logout resets it to
		// an empty string, so it must never be null.
		return !user_id.equals("");
	}

	/**
	 * Guards against overlapping bind attempts; bindByPlatform sets it at start and clears it in
	 * its complete, error and cancel outcomes.
	 */
	private static boolean isBinding = false;

	/**
	 * 检测登录结果，并设置UserInfo
	 *
	 * @param result
	 * @return 1 ：成功 ；0：取得数据出错；100：请填写您中的手机号码
	 */
	public static int checkLoginResult(final Context context, String result) {
		// The result starts as success. It becomes 100 when the response has no usable mobile
		// number, and 0 on a non-zero errcode or any JSON error, including a missing required key.
		int nResult = 1;
		// The message is sent to MsgHandler only in the JSON error path, carrying the
		// parse-failure text.
		Message message = new Message();
		message.what = 0x00;
		try {
			JSONObject out = new JSONObject(result);
			int errcode = out.getInt("errcode");
			if (errcode == 0) {
				out = out.getJSONObject("data");
				if (out != null) {
					String mobile = out.optString("mobile");

					// optString gives "" for a missing key, and a server null can arrive as the
					// text "null". For example, {"mobile":"null"} returns 100 without changing any
					// session field.
					if (mobile == null || mobile.equals("") || mobile.equals("null")) {
						nResult = 100;
					} else {
						// user_id is written first. If a later getString hits a missing key, the
						// catch returns 0, but the fields already assigned keep their new values,
						// so isLogin then reports true.
						user_id = out.getString("id");
						nickname = out.getString("nickname");
						username = out.getString("username");
						MainTabHelper.getInstance().setTabLoginButtonCaptions(0, nickname);
						jifen = out.getInt("shengjifen");//晒结积分
						DuiHuanPoints = out.getInt("yongjifen");
						AllPoints = out.getInt("zongjifen");
						// Uses the unread count already in memory, which this response does not
						// update, to decide the tip on tab 3.
						if (NoReadMessageCount > 0) {
							MainTabHelper.getInstance().setTips(3, true);
						}
						sex = out.getString("sex");
						phone = out.getString("mobile");
						email = out.getString("email");
						sinaWeibo2 = out.getString("weiboaccount");
						tencentWeibo2 = out.getString("tencentWeibo");
						qq2 = out.getString("qqaccount");
						weixin2 = out.getString("weixinaccount");
						yqcode = out.getString("yqcode");
						islimited = out.getInt("islimited");
						qianming = out.getString("qianming");
						// personPic keeps its previous value, such as the icon set by
						// loginByPlatform, unless the response carries a non-empty picture that is
						// not "null".
						if (out.has("personPic") && !out.getString("personPic").equals("") && !out.getString("personPic").equals("null")) {
							personPic = out.getString("personPic");
						}
						password = out.getString("password");
						percent = out.getString("percent");
						// Keys read with opt* are optional and fall back to "" or 0; the getString
						// and getInt keys above are required.
						rapidCode = out.optString("rapidCode");
						isguide = out.optInt("isguide", 0);
						isBindPhone = out.optInt("isbinding", 0);
						Longinfo = out.optInt("longinfo", 0);
						psmcount = out.optInt("psmcount");
						owncount = out.optInt("owncount");
						fircount = out.optInt("fircount");
						// Once the profile is loaded, focus messages are fetched and the chat
						// login starts asynchronously using the password just stored, so password
						// must be assigned before this point.
						FocusMessageProxy.getInstance().getMessage(AppApplication.getInstance().getApplicationContext());
						loginToHuanxin();

						// Registers the current user's chat profile under the password value, the
						// same id that loginToHuanxin logs in with.
						HuanxinInfo user = new HuanxinInfo();
						user.setHx_id(password);
						user.setUser_id(user_id);
						user.setNickname(nickname);
						user.setPicture(personPic);
						DemoHelper.getInstance().addUser(password, user);

						// Saves the platform, mobile and rapid code; because user_id is now set,
						// save takes its logged-in branch.
						save(context);

					}
				} else {
					nResult = 0;
				}
			} else {
				nResult = 0;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			message.obj = "JSON解析失败！";
			nResult = 0;
			MsgHandler.sendMsg(context, message); //发送消息
		}
		return nResult;
	}

	public static void save(Context context) {
		/** 保存配置信息 */
		SharedPreferences settings = context.getApplicationContext().getSharedPreferences("config", Context.MODE_PRIVATE); //读取配置信息
		SharedPreferences.Editor editor = settings.edit();
		if (UserInfo.isLogin()) {
			// An empty platform name makes autoLogin skip the platform login.
			if (platform == null)
				editor.putString("platform", "");
			else
				editor.putString("platform", platform.getName());
			editor.putString("mobile", phone);
			editor.putString("rapidcode", rapidCode);
		} else {
			editor.putString("platform", "");
			editor.putString("mobile", "");
			editor.putString("rapidcode", "");
		}
		// commit writes synchronously, so the values are stored before save returns.
		editor.commit();
	}

	/**
	 * Revokes the platform authorisation and clears the saved keys, but leaves the in-memory
	 * session fields as they are; logout is what resets those.
	 */
	public static void logoutByPlatform(Context context, Platform platform) {
		platform.removeAccount(true);
		SharedPreferences settings = context.getApplicationContext().getSharedPreferences("config", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("platform", "");
		editor.putString("mobile", "");
		editor.putString("rapidcode", "");
		editor.commit();
	}

	/**
	 * Phone login takes priority and needs both mobile and rapidcode to be non-empty. A saved
	 * mobile with an empty rapidcode falls through to the platform branch, and with no platform
	 * saved nothing happens. Results are not reported because the callback is null.
	 */
	public static void autoLogin(Context context) {
		SharedPreferences settings = context.getApplicationContext().getSharedPreferences("config", Context.MODE_PRIVATE);
		String platformName = settings.getString("platform", "");
		String mobile = settings.getString("mobile", "");
		String rapidcode = settings.getString("rapidcode", "");
		if (!mobile.equals("") && !rapidcode.equals("")) {
			RequestParams rp = new RequestParams();
			rp.put("mobile", mobile);
			rp.put("code", rapidcode);
			loginByPhone(context, rp, null);
		} else if (!platformName.equals("")) {
			loginByPlatform(context, ShareSDK.getPlatform(platformName), null);
		}
	}


	/**
	 * Posts the phone number and rapid code to the rapid-login endpoint. On success it starts
	 * checkBind and startLocation, then notifies the callback with code 0. If checkLoginResult
	 * rejects the response, it forwards that code (0 or 100). If the request itself fails, it
	 * reports 0 with the error message. callback may be null.
	 */
	public static void loginByPhone(final Context context, RequestParams rp, final ILoginCallback callback) {
		HttpUtils http = new HttpUtils();
		http.post(context, "mobile/account/phoneRapid", rp, new HttpUtils.HttpCompletionHandler() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String result) {
				Log.i("login", "response received");
				// checkLoginResult both validates the response and fills the session, so it must
				// run before any callback.
				int ret = UserInfo.checkLoginResult(context, result);
				if (ret == 1) {
					checkBind(context, null); //检测绑定状态
					startLocation(context);
					if (callback != null) callback.onSuccess(0, result);
				} else {
					if (callback != null) callback.onFailure(ret, result);
				}
			}

			@Override
			public void onFailure(Throwable error) {
				error.printStackTrace();
				// A transport failure is reported as code 0, the same code as a bad response.
				if (callback != null)
					callback.onFailure(0, error.getMessage());
			}
		});
	}

	/**
	 * Handled the same way as loginByPhone, but posts to the plain phone endpoint instead of the
	 * rapid one.
	 */
	public static void login(final Context context, RequestParams rp, final ILoginCallback callback) {
		HttpUtils http = new HttpUtils();
		http.post(context, "mobile/account/phone", rp, new HttpUtils.HttpCompletionHandler() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String result) {
				Log.i("login", "response received");
				int ret = UserInfo.checkLoginResult(context, result);
				if (ret == 1) {
					checkBind(context, null); //检测绑定状态
					startLocation(context);
					if (callback != null) callback.onSuccess(0, result);
				} else {
					if (callback != null) callback.onFailure(ret, result);
				}
			}

			@Override
			public void onFailure(Throwable error) {
				error.printStackTrace();
				if (callback != null)
					callback.onFailure(0, error.getMessage());
			}
		});
	}

	/**
	 * Posts the registration and treats a response in login form as success; every outcome reports
	 * REGISTER as the code. Unlike the login methods, callback is called without a null check, so
	 * it must be supplied.
	 */
	public static void register(final Context context, RequestParams params, final ILoginCallback callback) {
		HttpUtils http = new HttpUtils();

		http.post(context, "mobile/account/regist", params, new HttpUtils.HttpCompletionHandler() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String result) {
				Log.i("Register", "response received");
				// A registration response that checkLoginResult accepts also logs the user in, but
				// checkBind and startLocation are not started here.
				int ret = UserInfo.checkLoginResult(context, result);
				if (ret == 1)
					callback.onSuccess(REGISTER, result);
				else
					callback.onFailure(REGISTER, result);
			}

			@Override
			public void onFailure(Throwable error) {
				error.printStackTrace();
				callback.onFailure(REGISTER, error.getMessage());
			}
		});
	}

	/**
	 * Authorises through the given third-party platform, then posts its user id, name, gender,
	 * icon and follower count to the open-login endpoint, where the server's errcode decides the
	 * outcome. The listener must be attached before showUser, which starts the authorisation.
	 */
	public static void loginByPlatform(final Context context, Platform platform, final ILoginCallback callback) {
		platform.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onComplete(Platform authedPlatform, int i, HashMap<String, Object> hashMap) {
				Log.i("Login", "UserId:" + authedPlatform.getDb().getUserId());
				Log.i("Login", "UserName:" + authedPlatform.getDb().getUserName());
				Log.i("Login", "UserGender:" + authedPlatform.getDb().getUserGender());

				// Stored before the server replies so that save, called inside checkLoginResult,
				// can record this platform's name.
				UserInfo.platform = authedPlatform;
				// Only a SinaWeibo authorisation keeps its token for SinaWeiboRepost; any other
				// platform clears it.
				if (authedPlatform.getName().equals(SinaWeibo.NAME)) {
					SinaWeiboRepost.token = authedPlatform.getDb().getToken();
				} else {
					SinaWeiboRepost.token = null;
				}

				RequestParams rp = new RequestParams();
				rp.put("nickname", authedPlatform.getDb().getUserName());
				rp.put("openId", authedPlatform.getDb().getUserId());
				rp.put("type", authedPlatform.getName());
				rp.put("followerCount", authedPlatform.getDb().get("followerCount"));
				if (authedPlatform.getDb().getUserGender() != null)
					rp.put("gender", authedPlatform.getDb().getUserGender());
				else
					rp.put("gender", "");
				rp.put("personPic", authedPlatform.getDb().getUserIcon());
				// The platform icon becomes the avatar at once; checkLoginResult replaces it only
				// with a non-empty server picture.
				personPic = authedPlatform.getDb().getUserIcon();

				HttpUtils http = new HttpUtils();
				http.post(context, "mobile/account/open", rp, new HttpUtils.HttpCompletionHandler() {
					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(Throwable error) {
						error.printStackTrace();
						// Without a callback, as when autoLogin calls this method, a network
						// failure is shown to the user as a toast instead.
						if (callback != null)
							callback.onFailure(LOGIN_BY_PLATFORM, error.getMessage());
						else
							Toast.makeText(context, "服务器连接失败，请稍候再试！", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(String result) {
						Log.i("login", "response received");
						try {
							JSONObject out = new JSONObject(result);
							int errcode = out.getInt("errcode");
							String errormsg = out.getString("errmsg");

							// 0 completes the login, 10007 opens RegisterActivity without calling
							// the callback, 10108 reports failure code 1, and any other code
							// reports LOGIN_BY_PLATFORM.
							switch (errcode) {
							case 0: //登录成功
								int checkResult = UserInfo.checkLoginResult(context, result);
								if (checkResult == 1) {
									// Here the callback hears of success before checkBind and
									// startLocation are started, the reverse of the phone login
									// order.
									if (callback != null) callback.onSuccess(LOGIN_BY_PLATFORM, errormsg);

									checkBind(context, null); //检测绑定状态
									startLocation(context); //获取定位
								} else {
									if (callback != null) callback.onFailure(checkResult, result);
								}
								break;
							case 10007: //微博登录的用户需要注册才能登录
								Intent intent = new Intent(context, RegisterActivity.class);
								context.startActivity(intent);
								break;
							case 10108://微信账号或密码错误
								if (callback != null) callback.onFailure(1, result);
								break;
							default:
								if (callback != null) callback.onFailure(LOGIN_BY_PLATFORM, result);
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if (callback != null) callback.onFailure(LOGIN_BY_PLATFORM, "JSON解析失败");
						}
					}
				});
			}

			@Override
			public void onError(Platform authedPlatform, int i, Throwable throwable) {
				if (callback != null)
					callback.onFailure(LOGIN_BY_PLATFORM, throwable != null ? throwable.getMessage() : "");
			}

			@Override
			public void onCancel(Platform authedPlatform, int i) {
				Log.i("Login", "onCancel");
			}
		});

		// SSO is turned off, and showUser(null) starts authorisation for the platform's current
		// user; the result arrives in the listener above.
		platform.SSOSetting(false);
		platform.showUser(null);
	}

	/**
	 * Links a third-party account to the logged-in user. After authorisation, it posts the current
	 * username together with the platform's user id, type and nickname to the bind endpoint. A
	 * second call made while one is pending returns at once.
	 */
	public static void bindByPlatform(final Context context, final Platform platform, final ILoginCallback callback) {
		if (isBinding) return;
		isBinding = true;
		platform.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onComplete(Platform authedPlatform, int i, HashMap<String, Object> hashMap) {
				isBinding = false;
				JSONObject params = new JSONObject();
				try {
					params.put("username", authedPlatform.getDb().getUserId());
					params.put("nickname", authedPlatform.getDb().getUserName());
					params.put("openId", authedPlatform.getDb().getToken());
					params.put("type", authedPlatform.getName());
					params.put("followerCount", authedPlatform.getDb().get("followerCount"));

					if (authedPlatform.getDb().getUserGender() != null)
						params.put("gender", authedPlatform.getDb().getUserGender());
					else
						params.put("gender", "");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// The request carries the session username, so the user must be logged in before
				// binding.
				RequestParams rp = new RequestParams();
				rp.put("username", username);
				rp.put("sanfangid", authedPlatform.getDb().getUserId());
				rp.put("sanfangtype", authedPlatform.getName());
				rp.put("nickname", authedPlatform.getDb().getUserName());

				HttpUtils http = new HttpUtils();
				http.post(context, "mobile/account/bind", rp, new HttpUtils.HttpCompletionHandler() {
					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(String result) {
						Log.i("bind", "response received");
						try {
							JSONObject out = new JSONObject(result);
							int errcode = out.getInt("errcode");
							String errormsg = out.getString("errmsg");

							switch (errcode) {
							case 0: //绑定成功
								// A successful bind response goes through checkLoginResult, so it
								// refreshes the whole session the same way a login does.
								int checkResult = UserInfo.checkLoginResult(context, result);
								if (checkResult == 1) {
									if (callback != null) callback.onSuccess(LOGIN_BY_PLATFORM, errormsg);
								} else {
									if (callback != null) callback.onFailure(checkResult, result);
								}
								break;
							case 10007: //微博登录的用户需要注册才能登录
								Intent intent = new Intent(context, RegisterActivity.class);
								context.startActivity(intent);
								break;
							default:
								if (callback != null) callback.onFailure(LOGIN_BY_PLATFORM, errormsg);
								//解授权
								platform.removeAccount(true);
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if (callback != null) callback.onFailure(LOGIN_BY_PLATFORM, "JSON解析失败");
						}
					}

					@Override
					public void onFailure(Throwable error) {
						error.printStackTrace();
						if (callback != null) {
							if (error != null)
								callback.onFailure(LOGIN_BY_PLATFORM, error.getMessage());
						}
					}
				});
			}

			@Override
			public void onError(Platform authedPlatform, int i, Throwable throwable) {
				// Clearing the flag here lets a later bind try again; the callback is not told
				// about the error.
				isBinding = false;
			}

			@Override
			public void onCancel(Platform authedPlatform, int i) {
				Log.i("Login", "onCancel");
				isBinding = false;
			}
		});

		platform.SSOSetting(false);
		platform.showUser(null);
	}

	/**
	 * 退出登录
	 *
	 * @param context
	 */
	public static void logout(final Context context) {
		// Nothing happens when no user is logged in.
		if (user_id.equals(""))
			return;
		RequestParams rp = new RequestParams();
		rp.put("id", user_id);
		HttpUtils http = new HttpUtils();
		// The server logout runs in the background; its success only clears the saved keys a
		// second time.
		http.post(context, "mobile/account/logout", rp, new HttpUtils.HttpCompletionHandler() {

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(String result) {
				SharedPreferences settings = context.getApplicationContext().getSharedPreferences("config", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("platform", "");
				editor.putString("mobile", "");
				editor.putString("rapidcode", "");
				editor.commit();
			}

			@Override
			public void onFailure(Throwable error) {
				error.printStackTrace();
			}
		});
		// The session is cleared right away, without waiting for the server, so isLogin is false
		// as soon as logout returns.
		user_id = "";
		username = "";
		nickname = null;
		phone = "";
		password = null;
		rapidCode = "";
		// With user_id now empty, save takes its logged-out branch and blanks the saved login
		// keys.
		save(context);
	}

	/**
	 * 检测OpenID登录状态
	 *
	 * @param name
	 * @param callback
	 */
	public static void checkLoginUID(final Context context, String name, final ILoginCheckCallback callback) {
		// Looks up the platform by name and passes it straight to the callback; no network request
		// is made, and callback must be non-null.
		Platform platform = ShareSDK.getPlatform(name);
		callback.onSuccess(platform);
	}

	/**
	 * 检测用户绑定状态
	 *
	 * @param callback
	 */
	public static void checkBind(final Context context, final ILoginCallback callback) {
		// Sends the current user_id, so it should run after a successful login.
		RequestParams rp = new RequestParams();
		rp.put("id", user_id);
		HttpUtils http = new HttpUtils();
		http.post(context, "mobile/account/bind/check", rp, new HttpUtils.HttpCompletionHandler() {
			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject out = new JSONObject(result);
					int errcode = out.getInt("errcode");
					if (errcode == 0) { //成功
						JSONArray data = out.getJSONArray("data");
						for (int i = 0; i < data.length(); i++) {
							// Each entry's key becomes a map key. A value of 1 stores its nickname
							// and any other value stores null, so an entry {"key":k,"value":0}
							// makes isBind(k) false and getBindNickname(k) return "". Keys absent
							// from the response keep their old entries.
							if (data.getJSONObject(i).getInt("value") == 1)
								bind.put(data.getJSONObject(i).getString("key"), data.getJSONObject(i).getString("nickname"));
							else
								bind.put(data.getJSONObject(i).getString("key"), null);
						}
						if (callback != null)
							callback.onSuccess(1, "");
					} else { //失败
						if (callback != null)
							callback.onFailure(1, out.getString("errmsg"));
					}
				} catch (JSONException e) {
					// A malformed response is only logged; the callback is not called.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error) {
				error.printStackTrace();
				if (callback != null) {
					if (error != null)
						callback.onFailure(1, error.getMessage());
				}
			}
		});
	}



	/**
	 * 启动定位
	 *
	 * @param context
	 */
	public static void startLocation( Context context) {
		// The client and its listener are created once; later calls reuse them and only re-apply
		// the options and restart.
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(context);
			mLocationClient.registerLocationListener(new BDLocationListener() {
				@Override
				public void onReceiveLocation(BDLocation bdLocation) {
					//如果获得经纬度，则停止...
					if (bdLocation.getLocType() == BDLocation.TypeGpsLocation
							|| bdLocation.getLocType() == BDLocation.TypeNetWorkLocation
							|| bdLocation.getLocType() == BDLocation.TypeOffLineLocation) {
						lat = bdLocation.getLatitude();
						lng = bdLocation.getLongitude();
						city = bdLocation.getCity();
						isLocation = true;
					} else {
						isLocation = false;
					}

					// The client stops after the first callback whatever its type, so each
					// startLocation call yields one reading.
					mLocationClient.stop();
				}
			}); //注册监听函数
		}

		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		int span = 1000;
		// A 1000 ms scan span would repeat requests, but the stop in the listener ends the run
		// after the first result.
		option.setScanSpan(span);
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		option.setLocationNotify(true);
		option.setIsNeedLocationDescribe(true);
		option.setIsNeedLocationPoiList(true);
		option.setIgnoreKillProcess(false);
		option.SetIgnoreCacheException(false);
		option.setEnableSimulateGps(false);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	/**
	 * 检测是否已经绑定各个平台
	 *
	 * @param platformName 平台名称
	 * @return 是否绑定
	 */
	public static boolean isBind(String platformName) {
		// A platform counts as bound only when checkBind stored a non-null nickname for it;
		// unknown names count as unbound.
		return bind.containsKey(platformName) && bind.get(platformName) != null;
	}

	/**
	 * 取得绑定后的昵称
	 *
	 * @param platformName 平台名称
	 * @return 绑定后的昵称
	 */
	public static String getBindNickname(String platformName) {
		// Unbound or unknown platforms give an empty string rather than null.
		return isBind(platformName) ? bind.get(platformName) : "";
	}

	public static void loginToHuanxin() {
		// Logs in to the chat service using the password field as both account and secret, so
		// password must be set first. onError does nothing, so a failed chat login leaves the app
		// session unchanged.
		EMChatManager.getInstance().login(password, password, new EMCallBack() {
			@Override
			public void onSuccess() {
				DemoHelper.getInstance().setCurrentUserName(username);
				// 注册群组和联系人监听
				DemoHelper.getInstance().registerGroupAndContactListener();

				// ** manually load all local groups and conversations
				EMGroupManager.getInstance().loadAllGroups();
				EMChatManager.getInstance().loadAllConversations();

				//设置当前用户的昵称
				boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(AppApplication.currentUserNick.trim());
				// A failed nickname update is only logged, and the rest of the setup continues.
				if (!updatenick) {
					Log.e("LoginActivity", "update current user nick fail");
				}

				//从服务器端获取当前用户信息
				DemoHelper.getInstance().getUserProfileManager().asyncGetCurrentUserInfo();
				// Message data is refreshed last, once the chat account and its profile request
				// are in place.
				MessageProxy.updateUser();
				MessageProxy.getMessage(AppApplication.getInstance().getApplicationContext());
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String message) {
			}
		});
	}
}
