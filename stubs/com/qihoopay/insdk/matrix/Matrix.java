/*
 * Stand-in for the 360 SDK (sign-in, pay, quit dialog, anti-addiction, feedback): each
 * request starts the SDK's screen, ContainerActivity, and is answered as its user would,
 * from the Java system properties qihoo.account (the account that signs in; empty: the
 * user closes the screen), qihoo.quit (the quit dialog's choice, 0 continues the game)
 * and qihoo.status (anti-addiction: 0 not registered, 1 minor, 2 adult). Pay always
 * answers unpaid. The last request and its callback are kept, so that a test can answer
 * it otherwise.
 */
package com.qihoopay.insdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoopay.insdk.activity.ContainerActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class Matrix {
	/** The code of a sign-in: this prefix and the account, as the game-server stand-in reads it. */
	public static final String CODE_PREFIX = "qihoo_";

	public static boolean initialized;
	public static Intent lastIntent;
	public static IDispatcherCallback lastCallback;

	public static void init(Activity activity, boolean isLandscape, IDispatcherCallback callback) {
		initialized = true;
	}

	public static void destroy(Context context) {
		initialized = false;
	}

	public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
		Intent screen = new Intent(intent).setClass(context, ContainerActivity.class);
		context.startActivity(screen);
		lastIntent = screen;
		lastCallback = callback;
		if (callback == null) {
			return;
		}
		switch (screen.getIntExtra("function_code", 0)) {
		case 1: // sign in
		case 14: // switch account
			callback.onFinished(signIn(System.getProperty("qihoo.account", "player")));
			break;
		case 2: // pay
			callback.onFinished("{\"error_code\":1,\"error_msg\":\"not paid\"}");
			break;
		case 9: // quit dialog
			callback.onFinished("{\"which\":" + Integer.parseInt(System.getProperty("qihoo.quit", "0")) + "}");
			break;
		case 10: // real-name registration
			callback.onFinished("{\"error_code\":0}");
			break;
		}
	}

	public static void execute(Context context, Intent intent, IDispatcherCallback callback) {
		lastIntent = intent;
		lastCallback = callback;
		if (intent.getIntExtra("function_code", 0) != 11) {
			return;
		}
		String userId = intent.getStringExtra("qihoo_user_id");
		if (TextUtils.isEmpty(userId)) {
			callback.onFinished("{\"error_code\":1,\"error_msg\":\"no qihoo_user_id\"}");
			return;
		}
		int status = Integer.parseInt(System.getProperty("qihoo.status", "2"));
		callback.onFinished("{\"error_code\":0,\"content\":{\"ret\":[{\"qid\":" + JSONObject.quote(userId)
				+ ",\"status\":" + status + "}]}}");
	}

	private static String signIn(String account) {
		if (TextUtils.isEmpty(account)) {
			return "{\"errno\":-1,\"errmsg\":\"closed\"}";
		}
		try {
			String code = CODE_PREFIX + URLEncoder.encode(account, "UTF-8");
			return "{\"errno\":0,\"data\":{\"code\":" + JSONObject.quote(code) + "}}";
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
