/*
 * Bridges the hosted web page and native code in both directions. Native code pushes results to
 * the page through AndroidCallJS, which calls a named global JS function with the JSON text as one
 * quoted string argument. The small wrappers below it only fix the function name.
 * initJSCallAndroid registers an object whose annotated methods the page can call. Request methods
 * parse their string argument with stringToJson and forward it to MainActivity.instance, while
 * getters read fields of SdkTool.instance. Both directions need MainActivity.instance and its web
 * view to be set first.
 */
package com.tellaza.zgh5.jni;

import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.ValueCallback;
import com.tellaza.zgh5.sdk.SdkTool;
import com.tellaza.zgh5.tanggu.MainActivity;
import com.tellaza.zgh5.tanggu.WebViewJavaScriptFunction;
import com.tellaza.zgh5.tanggu.X5WebView;

import org.json.JSONException;
import org.json.JSONObject;

public class JniTool {
	private static final String TAG = "JniTools";
	
	/**
	 * Calls the global JS function named by method with the JSON text of param as a single string
	 * argument.
	 */
	public static void  AndroidCallJS(final String method, final JSONObject param) {
		Log.d(TAG, "AndroidCallJS--"+ method);
		Log.d(TAG, "param--"+ param);
		// The web view is read once, before the version branch, so it must already exist whenever
		// a result is pushed.
		final X5WebView webView = MainActivity.instance.mWebView;
    	int sdkInt = Build.VERSION.SDK_INT;
        // Below API 18 the script is loaded as a javascript: URL on the calling thread. From API
        // 18 on it is posted to the web view's thread and run with evaluateJavascript, and the
        // empty callback drops its return value.
        if (sdkInt < Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
			Log.d(TAG, "version < 18-----"+ sdkInt);
            webView.loadUrl("javascript:" + method + "(" + toJsStringLiteral(param) + ")");
        } else {
        	webView.post(new Runnable() {
        		@Override
        		public void run() {
        			String script = "javascript:" + method + "(" + toJsStringLiteral(param) + ")" ;
        			Log.d(TAG, script);
        			webView.evaluateJavascript(script, new ValueCallback<String>() {
        				@Override
        				public void onReceiveValue(String s) {
        				}
        	        });
        		}
        	});
        }
	}
	/**
	 * Quotes the JSON text so the page receives a string rather than an object: {"result":1}
	 * becomes "{\"result\":1}". A null param becomes the text null, and then the quoted string
	 * "null".
	 */
	private static String toJsStringLiteral(JSONObject param) {
		return JSONObject.quote(String.valueOf(param));
	}
	public static void  loginResult(JSONObject param) {
		AndroidCallJS("__login_result", param);
	}
	public static void  loginStateResult(JSONObject param) {
		AndroidCallJS("__loginState_result", param);
	}
	public static void  payResult(JSONObject param) {
		AndroidCallJS("__pay_result", param);
	}
	public static void showADResult(JSONObject param){
		AndroidCallJS("__showAD_result", param);
	}
	public static void  pageVisibility(JSONObject param) {
		AndroidCallJS("__pageVisibility", param);
	}
	public static void  testPay(JSONObject param) {
		AndroidCallJS("__testpay", param);
	}
	public static void  JniLog(JSONObject param) {
		if (param != null ) {
			Log.d(TAG, param.toString());
		} else {
			Log.d(TAG, "obj is null!!!");
		}
	}
	/**
	 * Returns null both for null input and for text that fails to parse, so the MainActivity
	 * handlers called from the bridge can receive null. JniLog logs the outcome either way.
	 */
	public static JSONObject stringToJson(String jsonStr) {
		JSONObject jsonObject = null;
		try {
			Log.d(TAG, "stringToJson:" + jsonStr);
			if (jsonStr != null) {
				jsonObject = new JSONObject(jsonStr);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JniLog(jsonObject);
		return jsonObject;
	}
    public static void initJSCallAndroid(X5WebView webView) {
    	// The object is registered under the name JniTool, so the page calls these as
    	// JniTool.login(...) and so on. Only methods marked @JavascriptInterface are reachable
    	// from the page, so onJsFunctionCalled is not.
    	webView.addJavascriptInterface(new WebViewJavaScriptFunction() {
        	@Override
            public void onJsFunctionCalled(String tag) {
            }
            @JavascriptInterface
    		public void enterGame(String params) {
    			Log.d(TAG, "-----------enterGame");
    			JSONObject jsonobj = stringToJson(params);
    			MainActivity.instance.enterGame(jsonobj);
    		}
            @JavascriptInterface
    		public void loginState(String params) {
    			JSONObject jsonobj = stringToJson(params);
    			MainActivity.instance.loginState(jsonobj);
    		}
            @JavascriptInterface
            public int getSDKPlatformSystem() {
                return 1;
            }
    		@JavascriptInterface
    		public String getPhoneInfo() {
    			return MainActivity.instance.getPhoneInfo();
    		}

    		@JavascriptInterface
    		public String getSDKPlatformID() {
    			// Both platform and aid stay empty strings until the SDK config load in SdkTool
    			// succeeds and fills them.
    			return SdkTool.instance.platform;
    		}
    		
    		@JavascriptInterface
    		public String getSDKAID() {
    			return SdkTool.instance.aid;
    		}
    		
    		@JavascriptInterface
    		public String getOpenid() {
    			// Starts as an empty string, so the page gets an empty string when loginInfo holds
    			// no uid entry.
    			String openid = "";
    			JSONObject loginInfo = SdkTool.instance.loginInfo;
    			try {
    				openid = loginInfo.getString("uid");
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
    			return openid;
    		}
    		
    		@JavascriptInterface
    		public void login(String params) {
    			JSONObject jsonobj = stringToJson(params);
    			MainActivity.instance.login(jsonobj);
    		}
    		
    		@JavascriptInterface
    		public void pay(String params) {
    			JSONObject jsonobj = stringToJson(params);
    			MainActivity.instance.pay(jsonobj);
    		}
    		
    		@JavascriptInterface
    		public void report(String params) {
    			JSONObject jsonobj = stringToJson(params);
    			MainActivity.instance.report(jsonobj);
    		}

    		@JavascriptInterface
    		public void tips(final String params) {
    			Log.d(TAG, "-----------tips---"+params);
    			// Each call stores the latest text and advances loadSection by one, on the UI thread,
    			// since the page calls in on the bridge's own thread.
    			MainActivity.instance.runOnUiThread(new Runnable() {
    				@Override
    				public void run() {
    					MainActivity.instance.tipsText =params;
    					MainActivity.instance.loadSection++;
    					MainActivity.instance.mTips.setGravity(Gravity.START);
    				}
    			});
    		}

        }, "JniTool");

    }
}
