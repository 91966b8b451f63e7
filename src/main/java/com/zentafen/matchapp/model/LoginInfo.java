package com.zentafen.matchapp.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login answer: "success" with a session id, or "error" with none.
 */
public class LoginInfo {
	private String result;
	private String sessionId;

	public LoginInfo(JSONObject json) throws JSONException {
		result = json.getString("result");
		sessionId = json.optString("sessionid", null);
	}

	public String getResult() {
		return result;
	}

	public String getSessionId() {
		return sessionId;
	}
}
