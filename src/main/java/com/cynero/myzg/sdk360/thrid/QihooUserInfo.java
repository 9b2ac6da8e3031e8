/*
 * Holds a 360 user parsed from the game server's JSON answer: id, name and two tokens. parseJson
 * returns null for empty or malformed text. isValid then tells a real user from an error answer,
 * which parses but carries no id.
 */
package com.cynero.myzg.sdk360.thrid;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏服务器验证授权码后返回的360用户信息
 */
public class QihooUserInfo {
	private String id;
	private String name;
	private String accesstoken;
	private String refreshtoken;

	public static QihooUserInfo parseJson(String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			JSONObject obj = new JSONObject(json);
			QihooUserInfo info = new QihooUserInfo();
			// optString turns a missing key into an empty string, so an answer like
			// {"error":"invalid authCode"} yields an object whose isValid() is false.
			info.id = obj.optString("id");
			info.name = obj.optString("name");
			info.accesstoken = obj.optString("access_token");
			info.refreshtoken = obj.optString("refresh_token");
			return info;
		} catch (JSONException e) {
			return null;
		}
	}

	public boolean isValid() {
		return !TextUtils.isEmpty(id);
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAccesstoken() {
		return accesstoken;
	}

	public String getRefreshtoken() {
		return refreshtoken;
	}
}
