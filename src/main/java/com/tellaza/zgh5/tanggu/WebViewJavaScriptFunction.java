package com.tellaza.zgh5.tanggu;

/**
 * The object registered as a JavaScript interface; its @JavascriptInterface methods are what the
 * page can call.
 */
public interface WebViewJavaScriptFunction {
	void onJsFunctionCalled(String tag);
}
