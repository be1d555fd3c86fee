package com.tellaza.zgh5.sdk;

import org.json.JSONObject;

/**
 * The channel SDK as the app drives it.
 */
public interface ISdk {
	void initSDK();
	void login();
	void pay(JSONObject object);
	void onResume();
	void onPause();
}
