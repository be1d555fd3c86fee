/*
 * Launches the app's own launcher activity under Robolectric and prints what start-up puts on
 * screen. main runs the single start test through JUnitCore, so the class also works as a program.
 * start finds the launcher through the package manager's launch intent, answers the first
 * permission prompt with answerPrompt, then lets about three seconds of real time pass while
 * draining the main looper. It then prints the progress text, the tips text and the state of the
 * web view. MainActivityTest reuses answerPrompt.
 */
package com.tellaza.zgh5.tanggu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

/**
 * The start: launches the manifest's launcher activity in Robolectric, grants storage at the
 * prompt as a user does, lets start-up run and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
	public static void main(String[] args) {
		// Each failure's trace goes to stderr; the exit code is 0 only when every test passed, so
		// a script can check it.
		Result result = JUnitCore.runClasses(AppLauncher.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The launch intent comes from the manifest's launcher entry; without one this is null and
		// the next line throws.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher =
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() runs create, start, post-create, resume and visible, so a permission request
		// made in those steps is already recorded before the prompt is answered.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

		answerPrompt(activity, PackageManager.PERMISSION_GRANTED);

		// Thirty rounds of 100 ms, about three seconds: sleeping lets real-time timers fire, and
		// idling then runs whatever sits on the main looper.
		for (int i = 0; i < 30; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("percentage: " + text(activity, "textView2"));
		System.out.println("tips: " + text(activity, "tips"));
		// The web view is read through the static MainActivity.instance; it is null when start-up
		// has not created the page yet.
		X5WebView webView = MainActivity.instance.mWebView;
		System.out.println("web view: " + (webView == null ? "none"
				: webView.getVisibility() == View.VISIBLE ? "visible" : "created, not visible yet"));
		if (webView != null) {
			// getView() is cast to the Android WebView, whose shadow records the last URL loaded.
			System.out.println("loaded: " + shadowOf((android.webkit.WebView) webView.getView()).getLastLoadedUrl());
		}
	}

	/** The user answers the last permission prompt; the answer reaches the activity as Android sends it. */
	static void answerPrompt(Activity activity, int result) {
		// Precondition: a permission was requested; otherwise prompt is null and the next lines
		// throw.
		PermissionsRequest prompt = shadowOf(activity).getLastRequestedPermission();
		if (result == PackageManager.PERMISSION_GRANTED) {
			// Granting at application level first makes later permission checks agree with the
			// answer delivered below.
			shadowOf(activity.getApplication()).grantPermissions(prompt.requestedPermissions);
		}
		// The single-element results array gives one answer, so this fits a prompt that asked for
		// one permission.
		Intent answer = new Intent()
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, prompt.requestedPermissions)
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {result});
		// Delivered through the permission-request result path, so the activity gets
		// onRequestPermissionsResult with the prompt's request code, as after a real dialog.
		shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", prompt.requestCode,
				Activity.RESULT_OK, answer);
	}

	private static CharSequence text(Activity activity, String id) {
		// getIdentifier gives 0 for an unknown name; findViewById then returns null and getText
		// throws, so the id must exist.
		int res = activity.getResources().getIdentifier(id, "id", activity.getPackageName());
		return ((TextView) activity.findViewById(res)).getText();
	}
}
