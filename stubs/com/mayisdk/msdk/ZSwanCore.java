/*
 * Stand-in for the channel SDK's core, which no registry serves: its sign-in, billing and report
 * servers are not here. Only what this app calls. Answers come on the main thread, as posts.
 */
package com.mayisdk.msdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bravaRa.view.com.dialog.SimpleBaseDialog;
import com.mayisdk.msdk.api.listener.TgPlatFormListener;
import com.mayisdk.msdk.api.listener.TgSdkResultListener;

import java.util.HashMap;
import java.util.UUID;

public class ZSwanCore {
	private static final String TAG = "ZSwanCore";
	private static ZSwanCore instance;
	/** The app's listener; the real SDK's account menu sends it ChangeAccountCallback and LoginOutCallback. */
	public TgPlatFormListener listener;
	private boolean paid;
	private int signIns;

	public static synchronized ZSwanCore getInstance() {
		if (instance == null) {
			instance = new ZSwanCore();
		}
		return instance;
	}

	private static void post(Runnable answer) {
		new Handler(Looper.getMainLooper()).post(answer);
	}

	public void init(Activity activity, String appKey, TgPlatFormListener listener) {
		this.listener = listener;
		post(() -> listener.InitCallback(1, new Bundle()));
	}

	/** No sign-in server here: every sign-in succeeds as a new user with a new token. */
	public void login(Activity activity) {
		Bundle user = new Bundle();
		user.putString("uid", String.valueOf(++signIns));
		user.putString("token", UUID.randomUUID().toString());
		post(() -> listener.LoginCallback(1, user));
	}

	/** Billing stand-in: unpaid, unless a test's own call to answerPaid has said otherwise. */
	public void pay(Activity activity, HashMap<String, String> order) {
		Log.d(TAG, "pay " + order);
		int code = paid ? 1 : 0;
		post(() -> listener.payCallback(code, new Bundle()));
	}

	public void answerPaid(boolean paid) {
		this.paid = paid;
	}

	/** The channel's report server is not here: the report is logged. */
	public void sendInfoAboutGame(String key, HashMap<String, String> info) {
		Log.d(TAG, "sendInfoAboutGame " + key + " " + info);
	}

	public void showFolatcent() {
		Log.d(TAG, "floating account button shown");
	}

	/** Asks to confirm; the left button (code 1) exits, the right one (code 2) stays. */
	public void exitGame(Activity activity) {
		new SimpleBaseDialog(activity, "确定要退出游戏吗？", "退出", "取消", new TgSdkResultListener() {
			@Override
			public void onCallback(int code, Bundle bundle) {
				listener.ExitCallback(code, bundle);
			}
		}).show();
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	public void onStart() {
	}

	public void onRestart() {
	}

	public void onNewIntent(Intent intent) {
	}

	public void onConfigurationChanged(Configuration newConfig) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onWindowFocusChanged(boolean hasFocus) {
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}
}
