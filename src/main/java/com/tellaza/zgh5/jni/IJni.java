package com.tellaza.zgh5.jni;

import org.json.JSONObject;

/**
 * What the page asks of the app through JniTool.
 */
public interface IJni {
	void enterGame(JSONObject data);
	void loginState(JSONObject data);
	void login(JSONObject data);
	void pay(JSONObject payInfo);
	void report(JSONObject data);
}
