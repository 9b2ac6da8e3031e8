/*
 * Card is the game's main Cocos2d-x activity and the bridge between Lua scripts and the Matrix
 * account/payment SDK. Lua calls the static entry points, such as login, store and logout. Each
 * records the running action in curAction and the Lua callback id in curCallBack, then starts an
 * SDK screen on the UI thread. SDK callbacks parse the JSON they receive and queue the result back
 * to Lua on the GL thread, then reset curAction and curCallBack. The login path runs from auth
 * code to parseAuthorizationCode, then through an HTTP lookup in onGotAuthorizationCode, then to
 * onGotUserInfo. A successful login stores mQihooUserInfo, which store and updateInfo read, so
 * they need a prior successful login.
 */
package com.cynero.myzg.sdk360;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.cynero.myzg.sdk360.thrid.QihooUserInfo;
import com.cynero.myzg.sdk360.thrid.SdkHttpListener;
import com.cynero.myzg.sdk360.thrid.SdkHttpTask;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoopay.insdk.activity.ContainerActivity;
import com.qihoopay.insdk.matrix.Matrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.OpenUDID.OpenUDID_manager;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Card extends Cocos2dxActivity {
	final static String TAG = Card.class.getSimpleName();
	/**
	 * Sent as notify_uri in every pay intent built by store.
	 */
	private final static String STORE_NOTIFYURL = "http://game-server.example:189/360/PayHandle.ashx";

	/**
	 * Set in onCreate; every static entry point dereferences it, so none may run before the
	 * activity is created.
	 */
	static Card THIS;
	static {
		System.loadLibrary("game");// 通过java代码加载CPP动态链接库so文件名
		// A no-argument Handler binds to the Looper of the thread that first initializes this
		// class, and every message it handles runs there.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:	
					// Pending results are delivered only while the window has focus; without focus
					// the message is dropped and not retried.
					if(THIS.hasWindowFocus()){
						if (mReturnInfo != null || msg.obj != null) {
							// A stored mReturnInfo wins over msg.obj and is cleared once
							// delivered, so it is sent at most once.
							if (mReturnInfo != null) {
								returnToGame(mReturnInfo);
								mReturnInfo = null;
							} else
								returnToGame((ReturnInfo) msg.obj);
						}
					}
					break;
				case 2:
					// Message 2 is sent by logout when the player chooses to continue; resumeGame
					// then schedules message 1 after one second.
					THIS.onResume();
					THIS.resumeGame();
					break;
				}
			}
		};
	}

	private static final String GAME_GLOBAL_EVENT_HANDLE = "game_global_event_handle";
	private final static String ACTION_LOGIN = "action_login";// 登录
	private final static String ACTION_LOGOUT = "action_logout";// 注销
	private final static String ACTION_STORE = "action_store";// 商城支付
	private final static String ACTION_PLAYMOVIE = "action_playmovie";// 播放视频
	private final static String ACTION_ACCOUNTCENTER = "action_accountcenter";// 账户中心
	private final static String ACTION_SAVEINFO_USER= "action_saveinfo_user";// 修改个人信息
	private final static String ACTION_FEEDBACK = "action_feedback"; // 反馈
	/**
	 * Lua callback id of the request in progress; -1 means none. There is only one slot, so a new
	 * request overwrites an older one.
	 */
	private static int curCallBack = -1;
	/**
	 * Empty or null means no SDK screen or movie is in progress; onPause reads this to decide
	 * whether Lua gets a resume event.
	 */
	private static String curAction = "";
	private static String curOrderCode = "";
	private static String mServerId;
	private static String mServerName;
	private static String mRoleName;
	private static String mRoleId;

	/**
	 * Set only by a pause that happened with no action in progress, and consumed by the next
	 * onResume.
	 */
	private boolean mCanCallLuaOnResume = false;

	/**
	 * Filled only by onGotUserInfo after a valid lookup; store and updateInfo read it without a
	 * null check.
	 */
	static QihooUserInfo mQihooUserInfo;
	private SdkHttpTask mSdkHttpTask;
	private static ReturnInfo mReturnInfo;
	static Handler mHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 保持屏幕常亮
		getOpenUDID();
		THIS = this;

		initSDK();
	}

	// 将assets中的文件拷贝到指定路径
	// filePath为assets中的文件名
	public static void copyAssets(final String filePath,
			final String targetPath, final String fileName) {
		// If mkdirs fails, the copy still runs; opening the output then throws an IOException,
		// which the catch below prints.
		File workingPath = new File(targetPath);

		if (!workingPath.exists()) {
			if (!workingPath.mkdirs()) {
				Log.e("--CopyAssets--", "cannot create directory.");
			}
		}

		File outFile = new File(workingPath, fileName);
		// Both streams are closed by try-with-resources; FileOutputStream truncates any existing
		// file, so an earlier copy is overwritten.
		try (InputStream in = getContext().getResources().getAssets()
					.open(filePath);
				OutputStream out = new FileOutputStream(outFile)) {
			byte[] buf = new byte[1024];
			int len;
			// Copies in 1024-byte chunks until read returns -1 at end of stream.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static String getOpenUDID() {
		if (!OpenUDID_manager.isInitialized()) {
			OpenUDID_manager.sync(getContext());
		}

		return OpenUDID_manager.getOpenUDID();
	}

	public static void playMovie() {
		curAction = ACTION_PLAYMOVIE;
		THIS.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setClass(Card.getContext(), PlayMovieActivity.class);
				// Request code 0 is what onActivityResult checks to clear curAction when the movie
				// closes.
				THIS.startActivityForResult(intent, 0);
			}
		});
	}

	private void callGlobalLuaFunction(final String action) {
		// Queued onto the GL thread, where the Lua state lives, rather than called from the UI
		// thread.
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(
						GAME_GLOBAL_EVENT_HANDLE, action);
			}
		});
	}

	/**
	 * Being a non-static inner class, instances can only be created with an enclosing Card.
	 */
	private class ReturnInfo {
		int callback;
		Object user;
		boolean successful;
		String info;

		public ReturnInfo(int callback, Object user, boolean successful,
				String info) {
			this.callback = callback;
			this.user = user;
			this.successful = successful;
			this.info = info;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0) {
			// Clearing the movie action lets the next pause count as a plain backgrounding and
			// raise GLOBAL_EVENT_ONRESUME.
			curAction = "";
		}
	}

	protected void onPause() {
		// A pause caused by an SDK screen or the movie leaves the flag false, so returning from
		// those screens fires no Lua resume event.
		if (curAction == null || curAction.length() == 0) {
			mCanCallLuaOnResume = true;
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Matrix.destroy(THIS);
	}

	protected void onResume() {
		super.onResume();
		if (mCanCallLuaOnResume) {
			mCanCallLuaOnResume = false;
			callGlobalLuaFunction("GLOBAL_EVENT_ONRESUME");
		}
		// Resets to null rather than ""; onPause treats both as idle.
		curAction = null;
	}

	// Reset the focus state of the game after the game is restored
	protected void resumeGame() {
		super.resumeGame();
		mHandler.sendEmptyMessageDelayed(1, 1000);
	}

	private static void returnToGame(final ReturnInfo returnInfo) {
		if (returnInfo != null) {
			THIS.runOnUiThread(new Runnable() {
				public void run() {
					// Returning succeeds, calling the LUA function with the
					// callback parameter
					String result = "";
					if (returnInfo.successful) {
						if (returnInfo.user != null) {
						} else {
							// With no user object, the Lua callback receives the info text, or
							// "10000" when it is empty. For example, info "" yields
							// {"result":"10000"}.
							result = returnInfo.info;
							if (returnInfo == null
									|| TextUtils.isEmpty(returnInfo.info))
								result = "10000";
							result = String.format("{\"result\":\"%s\"}", result);
						}
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
								returnInfo.callback, result);
					} else {
						// Callback failed, calling the LUA function
						if (returnInfo == null
								|| TextUtils.isEmpty(returnInfo.info))
							result = "10001";
						result = String.format("{\"errorCode\":\"%s\"}", result);
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
								returnInfo.callback, result);
					}
				}
			});
			// Important: reset the currently executed event
			curAction = "";
		}
	}

	// 初始化服务器及角色信息
	public static void initServerInfo(String serverId, String serverName,
			String roleId, String roleName) {
		// Only role name and role id are read later, when store builds the pay intent.
		mServerId = serverId;
		mServerName = serverName;
		mRoleId = roleId;
		mRoleName = roleName;
	}

	/**
	 * 初始化360sdk
	 */
	private void initSDK() {
		// Called from onCreate; the finish callback ignores its data.
		Matrix.init(THIS, true, new IDispatcherCallback() {
			@Override
			public void onFinished(String data) {

			}
		});
	}

	protected void doSdkSelfCheck() {
		Bundle bundle = new Bundle();
		bundle.putInt("function_code", 12);
		Intent intent = new Intent(this, ContainerActivity.class);
		intent.putExtras(bundle);
		Matrix.execute(this, intent, new IDispatcherCallback() {
			@Override
			public void onFinished(String data) {
				Log.d("demo, self check result = ", data);
				try {
					JSONObject resultJson = new JSONObject(data);
					// optString yields an empty string when error_msg is absent, so the toast may
					// be blank.
					Toast.makeText(THIS, resultJson.optString("error_msg"),
							Toast.LENGTH_LONG).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 切换账号
	 * @param successCallback Lua回调函数的名字
	 * @return
	 */
	public static String switchaccount(int successCallback) {
		// Follows the same auth code path as login, but targets ContainerActivity with a different
		// function code.
		curAction = ACTION_ACCOUNTCENTER;
		curCallBack = successCallback;
		THIS.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Bundle b = new Bundle();
				b.putBoolean("screen_orientation", true);// landscape -> true,
				// portrait -> false
				b.putBoolean("login_bg_transparent", true);// 设置登录界面背景是否透明
				b.putString("response_type", "code");
				b.putInt("function_code", 14);
				Intent intent = new Intent(THIS, ContainerActivity.class);
				intent.putExtras(b);

				Matrix.invokeActivity(THIS, intent,
						new IDispatcherCallback() {
							@Override
							public void onFinished(final String data) {
								Log.d(TAG, "mAccountSwitchCallback, data is "+ data);
								String authorizationCode = parseAuthorizationCode(data);
								THIS.onGotAuthorizationCode(authorizationCode);
							}
						});
			}
		});
		// Means only that the request was posted; the real outcome reaches Lua through
		// curCallBack.
		return "success";
	}

	/**
	 * 登录
	 * @param successCallback Lua回调函数的名字
	 * @return
	 */
	public static String login(int successCallback) {
		curAction = ACTION_LOGIN;
		curCallBack = successCallback;
		THIS.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Bundle b = new Bundle();
				b.putBoolean("screen_orientation", true);// landscape -> true,
				// portrait -> false
				b.putBoolean("login_bg_transparent", true);// 设置登录界面背景是否透明
				b.putString("response_type", "code");
				b.putInt("function_code", 1);
				// Unlike the other entry points, this intent names no target class and relies on
				// Matrix.invokeActivity to route it.
				Intent callIntent = new Intent();
				callIntent.putExtras(b);

				Matrix.invokeActivity(THIS, callIntent,
						new IDispatcherCallback() {
							@Override
							public void onFinished(final String data) {
								Log.d(TAG, "mLoginCallback, data is "+ data);
								String authorizationCode = parseAuthorizationCode(data);
								THIS.onGotAuthorizationCode(authorizationCode);
							}
						});
			}
		});
		return "success";
	}

	/**
	 * SdkHttpListener为下载用户信息的回调监听器，请注意：所有UI操作都需要在onResponse方法中进行
	 * 
	 * @param code
	 */
	public void onGotAuthorizationCode(String code) {
		// A null code from parseAuthorizationCode lands here too and reports error 10001 to Lua.
		if (TextUtils.isEmpty(code)) {
			// 第三方服务器请求Authorization Code错误（code）
			returnErrorUserInfo();
		} else {
			// 通过得到的Authorization Code（code），获取用户信息（QihooUserInfo）
			String jsonUrl = "http://game-server.example:189/360/VerifyUser.ashx?authCode=" + code;
			// Cancels any lookup still in flight so that only the latest auth code can deliver
			// user info.
			if (mSdkHttpTask != null) {
				mSdkHttpTask.cancel(true);
			}
			mSdkHttpTask = new SdkHttpTask(THIS);
			mSdkHttpTask.doGet(new SdkHttpListener() {
				@Override
				public void onResponse(String t) {
					Log.d(TAG, "onResponse=" + t);
					QihooUserInfo info = QihooUserInfo.parseJson(t);
					onGotUserInfo(info);
					// Both listener paths clear the task once they finish, so the next call finds
					// nothing to cancel.
					mSdkHttpTask = null;
				}

				@Override
				public void onCancelled() {
					// A cancelled lookup is reported as failure through onGotUserInfo(null).
					onGotUserInfo(null);
					mSdkHttpTask = null;
				}
			}, jsonUrl);
			Log.d(TAG, "url=" + jsonUrl);

		}
	}

	public void onGotUserInfo(QihooUserInfo info) {
		// 获取用户信息成功
		if (info != null && info.isValid()) {
			mQihooUserInfo = info;
			returnUserInfo(mQihooUserInfo, curCallBack);

		} else {
			// 获取用户信息失败
			returnErrorUserInfo();
		}
	}

	private static void returnUserInfo(final QihooUserInfo userInfo,	final int callback) {

		if (userInfo != null) {
			Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
				@Override
				public void run() {
					THIS.onResume();
					THIS.onWindowFocusChanged(true);

					// usertocken is always filled with an empty string. For example, id 7 and name
					// "a" give {"usertocken":"","userid":"7","nickname":"a",...}.
					String result = "{\"usertocken\":\"%s\",\"userid\":\"%s\",\"nickname\":\"%s\",\"360accesstoken\":\"%s\",\"360refreshtoken\":\"%s\"}";
					result = String.format(result, "", userInfo.getId(),
							userInfo.getName(), userInfo.getAccesstoken(),
							userInfo.getRefreshtoken());
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback,result);
					// Reset on the GL thread after Lua is called, which ends the login or switch
					// request.
					curAction = "";
					curCallBack = -1;
				}
			});
		} else {
			returnErrorUserInfo();
		}
	}

	private static void returnErrorUserInfo() {
		// Callback ids of zero or below mean no Lua function is waiting, so nothing is sent.
		if (curCallBack <= 0)
			return;
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			@Override
			public void run() {
				String result = "{\"errorCode\":%d}";
				result = String.format(result, 10001);
				// curCallBack is read when the runnable runs, not when it is queued, so a request
				// made in between would receive this error.
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(curCallBack,result);
				curAction = "";
				curCallBack = -1;
			}
		});
	}

	static String parseAuthorizationCode(String data) {
		String authorizationCode = null;

		// Returns null for empty data, a nonzero errno or missing keys; getInt and getJSONObject
		// throw JSONException on absent keys, which the catch absorbs. For example,
		// {"errno":0,"data":{"code":"ab"}} gives "ab", and {"errno":5} gives null.
		if (!TextUtils.isEmpty(data)) {
			try {
				JSONObject json = new JSONObject(data);
				int errCode = json.getInt("errno");
				if (errCode == 0) {
					JSONObject content = json.getJSONObject("data");
					if (content != null) {
						authorizationCode = content.getString("code");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		Log.d(TAG, "parseAuthorizationCode=" + authorizationCode);
		return authorizationCode;
	}

	/**
	 * 注销
	 * @param successCallback Lua回调函数的名字
	 * @return
	 */
	public static String logout(int successCallback) {
		curAction = ACTION_LOGOUT;
		curCallBack = successCallback;
		THIS.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Bundle bundle = new Bundle();
				bundle.putBoolean("screen_orientation", true);// landscape ->
				// true, portrait
				// -> false
				bundle.putInt("function_code", 9);
				Intent intent = new Intent(THIS, ContainerActivity.class);
				intent.putExtras(bundle);

				Matrix.invokeActivity(THIS, intent,
						new IDispatcherCallback() {
							@Override
							public void onFinished(final String data) {
								Log.d(TAG, "mQuitCallback, data is " + data);
								try {
									JSONObject result = new JSONObject(data);
									// A missing "which" becomes -1 and, like every value but 0,
									// takes the exit branch.
									int which = result.optInt("which", -1);
									switch (which) {
										case 0: // 继续游戏
											mHandler.sendEmptyMessage(2);
											break;
										default: // 退出游戏
											doGameKillProcessExit();
											break;
									}
								} catch (JSONException e) {
									// Data that is not JSON is only logged, so Lua receives no
									// reply and curCallBack stays set.
									e.printStackTrace();
								}
							}
						});
			}
		});
		return "success";
	}

	static void doGameKillProcessExit() {
		// Game exit game.
		Log.d(TAG, "doGameKillProcessExit");
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			@Override
			public void run() {
				// Sends {"result":"1000"} to the waiting callback but leaves curAction and
				// curCallBack as they are.
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(curCallBack,"{\"result\":\"1000\"}");
			}
		});
	}

	/**
	 * 支付
	 * @param successCallback Lua回调函数的名字
	 * @return
	 */
	public static String store(final int successCallback, final String orderId,	final String productId, final String productName, final String money) {
		curAction = ACTION_STORE;
		curCallBack = successCallback;
		// Kept statically because the SDK callback returns only an error code; returnPayInfo
		// echoes this value to Lua on success.
		curOrderCode = orderId;
		THIS.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Runs on the UI thread; mQihooUserInfo must already be set by a successful login,
				// or this throws NullPointerException.
				doSdkPay(true, true,
						mQihooUserInfo.getAccesstoken(),
						mQihooUserInfo.getId(), money, "10",//rate参数表示游戏币和人命币的兑换比例
						productName, productId,
						STORE_NOTIFYURL,
						THIS.getString(R.string.app_name), mRoleName,
						mRoleId, orderId);
			}
		});
		return "success";
	}

	private static void doSdkPay(boolean isLandScape,boolean isBgTransparent, String accessToken,
	                             String qihooUserid, String money, String rate, String productName,
	                             String productId, String notifyUrl, String appName, String roleName,
	                             String roleId, String orderId) {
		Intent intent = getPayIntent(isLandScape, true,
				accessToken,qihooUserid, money, rate, productName,productId, notifyUrl, appName, roleName, roleId, orderId);
		// Added after getPayIntent, so these two extras sit beside the bundle's values in the same
		// intent.
		intent.putExtra("function_code", 2);
		intent.putExtra("login_bg_transparent", isBgTransparent);
		Matrix.invokeActivity(THIS, intent, new IDispatcherCallback() {
			@Override
			public void onFinished(String data) {
				Log.d(TAG, "mPayCallback, data is " + data);
				try {
					JSONObject jsonRes = new JSONObject(data);
					int error_code = jsonRes.getInt("error_code");

					// Codes -1, -2 and 1 all report "1001" to Lua; only -2 and 1 pass the SDK's
					// error_msg. Any other code sends nothing and leaves curCallBack set.
					switch (error_code) {
						case -1:
							// 支付结果未知（可能已经支付成功），请查询余额是否增加以判断是否支付成功
							returnPayErrorInfo("1001", "");
							break;
						case -2:
							// 留在充值界面，对用户提示信息
							String errorMsg = jsonRes.getString("error_msg");
							returnPayErrorInfo("1001", errorMsg);
							break;
						case 0:
							// 充值成功
							returnPayInfo(curOrderCode);
							break;
						case 1:
							// 充值失败
							String errorMsg2 = jsonRes.getString("error_msg");
							returnPayErrorInfo("1001", errorMsg2);
							break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Missing error_code or unparsable data is reported as a pay failure with a
					// fixed message.
					returnPayErrorInfo("1001", "支付失败! ");
				}
			}
		});
	}

	private static void returnPayErrorInfo(final String errorCode, final String errorMsg) {
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			@Override
			public void run() {
				THIS.onResume();
				THIS.onWindowFocusChanged(true);
				// The message is concatenated without escaping. For example, code "1001" and
				// message "x" give {"errorCode":"1001", "errorStr":"x"}.
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(curCallBack,
						"{\"errorCode\":\"" + errorCode
								+ "\", \"errorStr\":\"" + errorMsg + "\"}");
				curAction = "";
				curCallBack = -1;
			}
		});
	}

	private static void returnPayInfo(final String orderCode) {
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			@Override
			public void run() {
				THIS.onResume();
				THIS.onWindowFocusChanged(true);
				// For example, order "A1" gives {"appordercode":"A1"}.
				String result = String.format("{\"appordercode\":\"%s\"}",
						orderCode);
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(curCallBack,
						result);
				curAction = "";
				curCallBack = -1;
			}
		});
	}

	private static Intent getPayIntent(boolean isLandScape, boolean isFixed, String accessToken,
                                       String qihooUserid,String money, String rate, String productName,
                                       String productId,String notifyUrl, String appName, String roleName,
                                       String roleId, String orderId) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", isLandScape);// landscape ->
		// true,
		// portrait ->
		// false
		bundle.putString("access_token",accessToken); // 获取用户信息返回值中的access_token字段
		bundle.putString("qihoo_user_id", qihooUserid); // 获取用户信息返回值中的id字段。
		// Converts yuan to fen and rounds to absorb floating error. For example, "0.1" becomes
		// 10.000000000000002, which rounds to 10; "6.5" becomes 650. A non-numeric or null money
		// throws before the intent is built.
		bundle.putString("amount", String.valueOf(Math.round(Double.parseDouble(money) * 100))); // 金额
		// 为充值金额
		// 转为分为单位
		bundle.putString("rate", rate); // 比例如果为10，则1元能兑换10个游戏币
		bundle.putString("product_name", productName); // 商品的名称
		bundle.putString("product_id", productId); // 商品的id
		bundle.putString("notify_uri", notifyUrl); // notify url
		bundle.putString("app_name", appName); // 游戏名称
		bundle.putString("app_user_name", roleName);// 用户在游戏中的角色名称
		bundle.putString("app_user_id", roleId); // 用户在游戏中的角色id
		bundle.putString("app_ext_1", ""); // 匹配曾经的支付宝签名参数，可以不传值，不影响签名结果
		bundle.putString("app_ext_2", "");
		bundle.putString("app_order_id", orderId); // 游戏的订单id
		Intent intent = new Intent(THIS, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	/**
	 * 修改个人信息
	 * @param successCallback Lua回调函数的名字
	 * @return
	 */
	public static String updateInfo(int successCallback) {
		// curCallBack is recorded, but this flow never calls it back, so it stays set until
		// another request replaces it.
		curAction = ACTION_SAVEINFO_USER;
		curCallBack = successCallback;
		THIS.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Bundle bundle = new Bundle();
				bundle.putString("access_token", mQihooUserInfo.getAccesstoken());
				bundle.putString("qihoo_user_id", mQihooUserInfo.getId());
				bundle.putInt("function_code", 11);
				Intent intent = new Intent(THIS,ContainerActivity.class);
				intent.putExtras(bundle);
				Matrix.execute(THIS, intent, new IDispatcherCallback() {
					@Override
					public void onFinished(String data) {
						Log.d("demo,anti-addiction query result = ", data);
						// Empty data skips all handling, so no toast is shown.
						boolean ret_extra = !TextUtils.isEmpty(data);
						try {
							if (ret_extra) {
								JSONObject resultJson = new JSONObject(data);
								int error_code = resultJson.getInt("error_code");
								if (error_code == 0) {
									JSONObject contentJson = resultJson.getJSONObject("content");
									JSONArray ret = contentJson.getJSONArray("ret");
									Log.d(TAG, "ret data = " + ret);

									int status;
									// Only the first entry of ret is read; an empty array throws
									// JSONException and shows the exception toast.
									JSONObject retJson = ret.getJSONObject(0);
									status = retJson.getInt("status");
									Log.d(TAG, "status = " + status);
									// Status 0 opens a second SDK screen with an empty callback; 1
									// and 2 show a minor or adult toast; any other status does
									// nothing.
									if (status == 0) {
										Bundle bundle = new Bundle();
										bundle.putBoolean("login_bg_transparent", true);// 介绍背景图是否透明
										bundle.putString("qihoo_user_id", mQihooUserInfo.getId());
										bundle.putInt("function_code", 10);
										Intent intent = new Intent(THIS, ContainerActivity.class);
										intent.putExtras(bundle);
										Matrix.invokeActivity(THIS, intent,new IDispatcherCallback() {
													@Override
													public void onFinished(final String data) {

													}
												});
									} else if (status == 1) {
										Toast.makeText(THIS, "查询结果:" + "未成年",Toast.LENGTH_SHORT).show();
									} else if (status == 2) {
										Toast.makeText(THIS, "查询结果:" + "已成年",Toast.LENGTH_SHORT).show();
									}

								} else {
									Toast.makeText(THIS,resultJson.getString("error_msg"),Toast.LENGTH_SHORT).show();
								}
							}

						} catch (JSONException e) {
							Toast.makeText(THIS, "查询出现异常",Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					}
				});
			}
		});
		return "success";
	}

	/**
	 * 显示反馈页面
	 * @return
	 */
	public static String showUmengFeedBack() {
		// Sets curAction without a callback id, and the null dispatcher callback means no result
		// comes back from this screen.
		curAction = ACTION_FEEDBACK;
		THIS.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Bundle b = new Bundle();
				b.putBoolean("screen_orientation", true);// landscape -> true,
				// portrait -> false
				b.putInt("function_code", 24);

				Intent intent = new Intent(THIS, ContainerActivity.class);
				intent.putExtras(b);

				Matrix.invokeActivity(THIS, intent, null);
			}
		});
		return "success";
	}

}
