/*
 * Drives MainActivity under Robolectric through each start-up path and each request the page can
 * make. Static state in MainActivity, SdkTool and the SDK core outlives a test, so resetStatics
 * clears it before each test and stopTimers cancels the activity's three timers afterwards. start
 * builds the activity with or without storage granted. startGamePage then waits for the web view,
 * and page calls the registered "JniTool" object by reflection, as page script would. Results are
 * read from the last evaluated script, the SDK core's log tag, the progress bar and the tips text,
 * polled with waitUntil because progress comes from real-time timers.
 */
package com.tellaza.zgh5.tanggu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mayisdk.msdk.ZSwanCore;
import com.tellaza.zgh5.sdk.SdkTool;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

/** Each job of the app, run from MainActivity as Android starts it; the page's part is played through "JniTool". */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void resetStatics() {
		// Without these resets a test would begin with the previous test's activity, flags and SDK
		// objects.
		MainActivity.instance = null;
		MainActivity.isFirstEnterGame = true;
		SdkTool.instance = null;
		// The core is a process-wide singleton, so a paid answer set by one test would carry into
		// the next.
		ZSwanCore.getInstance().answerPaid(false);
	}

	@After
	public void stopTimers() {
		if (activity != null) {
			// Timer tasks keep firing on their own threads until cancelled, and would tick into
			// the next test; a timer never started is null.
			for (Timer timer : new Timer[] {activity.mTimer, activity.tipsTimer, activity.newTimer}) {
				if (timer != null) {
					timer.cancel();
				}
			}
		}
	}

	private void start(boolean storageGranted) {
		// Granting before the activity is built means start-up finds storage allowed; otherwise
		// the activity asks for it at start.
		if (storageGranted) {
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
		}
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	/** Starts with storage granted and waits for the game page. */
	private ShadowWebView startGamePage() {
		start(true);
		// The web view is not there right after setup, so its field is polled.
		waitUntil(() -> activity.mWebView != null);
		return web();
	}

	private ShadowWebView web() {
		return shadowOf((android.webkit.WebView) activity.mWebView.getView());
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The app's timers run in real time: poll, idling the main looper, for at most five seconds. */
	private static void waitUntil(BooleanSupplier done) {
		// 250 rounds of 20 ms give five seconds at most; the condition is checked again after the
		// loop, so a timeout fails with "timed out" instead of passing silently.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			pause(20);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	private static void pause(long millis) {
		try {
			// An interrupt fails the test, so a cut-short wait is never taken for a pass.
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		idle();
	}

	private <T extends View> T view(String name) {
		return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
	}

	private ProgressBar bar() {
		return view("progressBar1");
	}

	/** Sets the bar to from, again if a timer tick overwrote it, until the timers bring it to reach. */
	private void holdAtLeast(int from, int reach) {
		// Example: holdAtLeast(985, 990) pushes the bar back to 985 whenever a tick leaves it
		// lower, and returns once the timers alone bring it to 990 or more. This skips the slow
		// climb, so the range under test is reached within the five-second limit.
		waitUntil(() -> {
			if (bar().getProgress() < from) {
				bar().setProgress(from);
			}
			return bar().getProgress() >= reach;
		});
	}

	private String text(String name) {
		return ((TextView) view(name)).getText().toString();
	}

	/** Calls a method of the "JniTool" interface as the page does. */
	private Object page(String method, String... args) throws Exception {
		Object jniTool = web().getJavascriptInterface("JniTool");
		// Methods are matched by name and argument count only; the first public method found with
		// both is called.
		for (Method m : jniTool.getClass().getMethods()) {
			if (m.getName().equals(method) && m.getParameterCount() == args.length) {
				// setAccessible lets the call go through even when the registered object's class
				// is not public.
				m.setAccessible(true);
				// The return value is what the page would receive, boxed; a void method gives
				// null.
				return m.invoke(jniTool, (Object[]) args);
			}
		}
		throw new AssertionError("no JniTool." + method);
	}

	/** The last script that the app ran in the page, after the posted calls have run. */
	private String lastScript() {
		// The app's script calls are posted, so idling first makes the answer to the preceding
		// call visible.
		idle();
		// Null when the app has evaluated no script yet; one test relies on this.
		return web().getLastEvaluatedJavascript();
	}

	private static String call(String function, String json) {
		// Example: call("__pay_result", "{\"result\":0}") gives
		// javascript:__pay_result("{\"result\":0}"), with the JSON passed as one quoted, escaped
		// string argument.
		return "javascript:" + function + "(" + JSONObject.quote(json) + ")";
	}

	private static String sdkLog() {
		// The SDK core logs pay orders, reports and the floating button under this tag; joining
		// the lines lets a test search all of them at once.
		return ShadowLog.getLogsForTag("ZSwanCore").stream().map(l -> l.msg).collect(Collectors.joining("\n"));
	}

	private Properties channelConfig() throws Exception {
		Properties config = new Properties();
		// This is the same asset the channel config reader loads, so expected values come from the
		// app's own assets.
		try (InputStream in = activity.getAssets().open("zs_config.properties")) {
			config.load(in);
		}
		return config;
	}

	@Test
	public void startShowsFullScreenLoadingAtTenPercentThenCreeps() {
		start(false);
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue(view("imageView1").isShown());
		// The bar runs to 1000, so each unit is a tenth of a percent: 100 shows as 10.0% and 500
		// as 50.0%.
		assertEquals(1000, bar().getMax());
		assertEquals(100, bar().getProgress());
		assertEquals("10.0%", text("textView2"));
		// Any tick past 100 shows the first timer runs even before storage is granted.
		waitUntil(() -> bar().getProgress() > 100);
	}

	@Test
	public void firstTimerStopsAtHalf() {
		start(false);
		// Starting just below 500 makes the first timer reach its stop quickly; the 800 ms pause
		// then shows it stays there.
		holdAtLeast(499, 500);
		pause(800);
		assertEquals(500, bar().getProgress());
		assertEquals("50.0%", text("textView2"));
	}

	private void answerPrompt(int result) {
		// Idling after the answer runs whatever the activity posted in response.
		AppLauncher.answerPrompt(activity, result);
		idle();
	}

	private void denyUntilDialog() {
		// Each of five denials must bring a new request object, with no dialog yet; the sixth
		// denial shows the settings-or-quit dialog, and the SDK has still not started.
		for (int i = 0; i < 5; i++) {
			PermissionsRequest before = shadowOf(activity).getLastRequestedPermission();
			answerPrompt(PackageManager.PERMISSION_DENIED);
			assertNotSame("asked again after denial " + (i + 1), before, shadowOf(activity).getLastRequestedPermission());
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		answerPrompt(PackageManager.PERMISSION_DENIED);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(SdkTool.instance);
	}

	@Test
	public void storagePermissionIsAskedAgainThenSettingsOrQuitAreOffered() {
		start(false);
		assertEquals(Arrays.asList(STORAGE), Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
		denyUntilDialog();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		// The package: data URI points the settings screen at this app's own detail page.
		assertEquals("package:" + activity.getPackageName(), settings.getData().toString());

		// Back from settings without the permission: the dialog again; quitting finishes the app.
		controller.pause().resume();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		// A different dialog object, not the first one shown again, proves the check runs anew on
		// resume.
		assertTrue(again != dialog && again.isShowing());
		again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void returningFromSettingsWithPermissionStartsSdk() {
		start(false);
		denyUntilDialog();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Granting while the user is away, then pausing and resuming, imitates enabling storage in
		// settings; the check on resume then starts the SDK.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
		controller.pause().resume();
		// The core answers sign-in through a post, so loginInfo is set only after idling.
		idle();
		assertNotNull(SdkTool.instance.loginInfo);
	}

	@Test
	public void grantingAtThePromptStartsSdk() {
		start(false);
		assertNull(SdkTool.instance);
		// answerPrompt idles, so the posted sign-in answer has already arrived.
		answerPrompt(PackageManager.PERMISSION_GRANTED);
		assertNotNull(SdkTool.instance.loginInfo);
	}

	@Test
	public void sdkStartsReadsChannelConfigAndSignsIn() throws Exception {
		start(true);
		Properties config = channelConfig();
		SdkTool sdk = SdkTool.instance;
		// platform and kpid reach SdkTool through the config reader, which reports failure when
		// either key is blank.
		assertEquals(config.getProperty("platform"), sdk.platform);
		assertEquals(config.getProperty("kpid"), sdk.aid);
		// Each sign-in gives a new uid and a random token, so a non-empty value is the stable
		// check.
		assertFalse(sdk.loginInfo.getString("uid").isEmpty());
		assertFalse(sdk.loginInfo.getString("token").isEmpty());
		assertEquals(sdk.platform, sdk.loginInfo.getString("plantform"));
		assertTrue(sdkLog().contains("floating account button shown"));
		assertNotNull("X5 set-up started", activity.newTimer);
	}

	@Test
	public void gamePageOpensInvisibleOverLoadingScreen() {
		ShadowWebView web = startGamePage();
		// The page loads hidden behind the loading screen; only enterGame makes it visible.
		assertEquals(View.INVISIBLE, activity.mWebView.getVisibility());
		assertTrue(view("progressBar1").isShown());
		assertNotNull(web.getJavascriptInterface("JniTool"));
		// The exact URL, query included, is checked, so any change to how the page address is
		// built fails here.
		assertEquals("https://cdn.example/rhapp/index.html?log_on_off=0&vconsole=0", web.getLastLoadedUrl());
		// By the time the page exists, the bar is at least at the first timer's stop, and the
		// following wait shows a second stage climbs past it.
		assertTrue(bar().getProgress() >= 500);
		int half = bar().getProgress();
		waitUntil(() -> bar().getProgress() > half);
	}

	@Test
	public void pageBarSlowsAndStopsShortOfFull() {
		startGamePage();
		// From 985 the page-stage timer must reach 990 but never 1000; the 300 ms pause then shows
		// it has stopped, leaving the full bar to enterGame.
		holdAtLeast(985, 990);
		int stopped = bar().getProgress();
		assertTrue("" + stopped, stopped >= 990 && stopped < 1000);
		pause(300);
		assertEquals(stopped, bar().getProgress());
	}

	@Test
	public void pageLoginGetsLoginInfo() throws Exception {
		startGamePage();
		page("login", "{}");
		// The answer is the whole loginInfo object, quoted as one string argument to
		// __login_result.
		assertEquals(call("__login_result", SdkTool.instance.loginInfo.toString()), lastScript());
	}

	@Test
	public void pageQueriesAnswerFromConfigAndLogin() throws Exception {
		startGamePage();
		Properties config = channelConfig();
		// The 1 is boxed to Integer, so the method must return an int 1, not another number type.
		assertEquals(1, page("getSDKPlatformSystem"));
		assertEquals(config.getProperty("platform"), page("getSDKPlatformID"));
		assertEquals(config.getProperty("kpid"), page("getSDKAID"));
		assertEquals(SdkTool.instance.loginInfo.getString("uid"), page("getOpenid"));
		// Without READ_PHONE_STATE the phone info is an empty object; once granted it carries the
		// five fields checked below.
		assertEquals("{}", page("getPhoneInfo"));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		JSONObject phone = new JSONObject((String) page("getPhoneInfo"));
		for (String field : new String[] {"UA", "IMSI", "IMEI", "OperatorName", "NetworkState"}) {
			assertTrue(field, phone.has(field));
		}
	}

	/**
	 * objJson is a JSON string nested in the order; its gameorder and ext1 must appear in the SDK
	 * order as gameOrder and pext.
	 */
	private static final String ORDER = "{\"serverID\":\"s1\",\"rmb\":\"6\",\"chargeId\":\"c1\",\"buyTitle\":\"t\","
			+ "\"buyName\":\"n\",\"goodNum\":\"1\",\"roleLevel\":\"9\",\"roleName\":\"r\",\"roleID\":\"id\","
			+ "\"serverName\":\"sn\",\"vipLevel\":\"2\",\"objJson\":\"{\\\"gameorder\\\":\\\"G1\\\",\\\"ext1\\\":\\\"E1\\\"}\"}";

	@Test
	public void payReachesSdkAndPageGetsResult() throws Exception {
		startGamePage();
		page("pay", ORDER);
		String log = sdkLog();
		// The log holds the order map's key=value text: rmb 6 shows as money=6 and chargeId c1 as
		// goodsId=c1.
		assertTrue(log, log.contains("gameOrder=G1") && log.contains("pext=E1") && log.contains("money=6") && log.contains("goodsId=c1"));
		// After resetStatics the core answers code 0, unpaid, and the app passes that code on as
		// result.
		assertEquals(call("__pay_result", "{\"result\":0}"), lastScript());

		ZSwanCore.getInstance().answerPaid(true);
		page("pay", ORDER);
		assertEquals(call("__pay_result", "{\"result\":1}"), lastScript());
	}

	@Test
	public void payWithMissingKeyLeavesFieldsEmpty() throws Exception {
		startGamePage();
		// With serverID removed, all four fields, not only server, must be logged empty: for
		// example "money=," matches key= followed at once by a comma or closing brace.
		page("pay", ORDER.replace("\"serverID\":\"s1\",", ""));
		String log = sdkLog();
		for (String field : new String[] {"money", "gameOrder", "server", "goodsId"}) {
			assertTrue(log, log.matches("(?s).*\\b" + field + "=[,}].*"));
		}
	}

	/**
	 * type is left open so each test appends its value and the closing brace; oldZoneId is a
	 * number, the rest are strings.
	 */
	private static final String ROLE = "{\"serverID\":\"s1\",\"serverName\":\"sn\",\"roleID\":\"1001\",\"roleName\":\"r\","
			+ "\"roleLevel\":\"9\",\"roleCreatTime\":\"t1\",\"roleLevelChangeTime\":\"t2\",\"vipLevel\":\"2\",\"oldZoneId\":3,\"openId\":\"abc\",\"type\":";

	@Test
	public void reportSendsEventWithFullRoleId() throws Exception {
		startGamePage();
		page("report", ROLE + "2}");
		String log = sdkLog();
		// The roleid joins roleID, oldZoneId and openId with underscores: 1001, 3 and abc give
		// 1001_3_abc; type 2 selects loginServer.
		assertTrue(log, log.contains("sendInfoAboutGame loginServer ") && log.contains("roleid=1001_3_abc"));
	}

	@Test
	public void reportTypesSelectEventsAndUnknownSendsNothing() throws Exception {
		startGamePage();
		List<String> events = Arrays.asList("loginServerBefore", "loginServer", "createRoleInfo", "postRoleLevel", "enterGameView");
		// Types 1 to 5 map in order to the five events; clearing the log each round makes
		// startsWith see only that round's report.
		for (int type = 1; type <= 5; type++) {
			ShadowLog.clear();
			page("report", ROLE + type + "}");
			assertTrue(sdkLog(), sdkLog().startsWith("sendInfoAboutGame " + events.get(type - 1) + " "));
		}
		ShadowLog.clear();
		// Type 9 maps to no event, so nothing is sent and the log stays empty.
		page("report", ROLE + "9}");
		assertEquals("", sdkLog());
	}

	@Test
	public void tipsShowTextWithCodeNames() throws Exception {
		startGamePage();
		Thread bridge = new Thread(() -> { // the page's calls arrive on the bridge's own thread
			try {
				page("tips", "加载代码");
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		bridge.start();
		bridge.join();
		// Checked before any idle, right after the bridge thread ends, while the update posted
		// from that thread has not run.
		assertEquals("views change on the main thread only", Gravity.CENTER, ((TextView) view("tips")).getGravity());
		waitUntil(() -> text("tips").startsWith("加载代码:"));
		// The tip reads section, colon, then a name from the matching list; substring(5) skips the
		// four-character section name and the colon.
		assertTrue(Arrays.asList(activity.codeNamelist).contains(text("tips").substring(5)));
	}

	@Test
	public void tipsSectionsSwitchNameLists() throws Exception {
		startGamePage();
		// A label matching no section, here "third", shows its own text with randStr, a name from
		// the resource list.
		page("tips", "a");
		page("tips", "加载资源");
		waitUntil(() -> text("tips").startsWith("加载资源:"));
		String resource = text("tips").substring(5);
		assertTrue(resource, Arrays.asList(activity.resNamelist).contains(resource));
		page("tips", "third");
		waitUntil(() -> text("tips").startsWith("third:"));
		assertEquals("third:" + activity.randStr, text("tips"));
		assertTrue(Arrays.asList(activity.resNamelist).contains(activity.randStr));
	}

	@Test
	public void enterGameFillsBarShowsPageStopsTipsThenReportsVisibility() throws Exception {
		startGamePage();
		controller.pause().resume();
		// A pause and resume before the game evaluate no script: visibility is reported only after
		// enterGame.
		assertNull("no visibility before the game", lastScript());

		page("enterGame", "{}");
		waitUntil(() -> activity.mWebView.getVisibility() == View.VISIBLE);
		assertEquals("100.0%", text("textView2"));
		page("tips", "after");
		// Once the game is entered, tips no longer change the text, checked after 400 ms.
		pause(400);
		assertFalse(text("tips").startsWith("after"));

		controller.pause();
		// In the game, each pause and resume sends __pageVisibility with false, then true.
		assertEquals(call("__pageVisibility", "{\"visible\":false}"), lastScript());
		controller.resume();
		assertEquals(call("__pageVisibility", "{\"visible\":true}"), lastScript());
	}

	@Test
	public void accountSwitchSignsInAgainAndReloadsSameWebView() throws Exception {
		ShadowWebView web = startGamePage();
		page("enterGame", "{}");
		waitUntil(() -> activity.mWebView.getVisibility() == View.VISIBLE);
		X5WebView game = activity.mWebView;
		String firstUid = SdkTool.instance.loginInfo.getString("uid");

		Bundle user = new Bundle();
		// Code 1 is success: an account change reloads the same web view once and signs in again.
		ZSwanCore.getInstance().listener.ChangeAccountCallback(1, user);
		assertEquals(1, web.getReloadInvocations());
		page("login", "{}"); // the reloaded page asks before the new sign-in ends
		String script = lastScript();
		assertEquals(call("__login_result", SdkTool.instance.loginInfo.toString()), script);
		// The core numbers each sign-in, so the new uid must differ from the first.
		assertFalse(firstUid.equals(SdkTool.instance.loginInfo.getString("uid")));

		// A successful logout reloads once more; after 1.3 s the same web view object is still in
		// place and visible.
		ZSwanCore.getInstance().listener.LoginOutCallback(1, user);
		idle();
		assertEquals(2, web.getReloadInvocations());
		pause(1300);
		assertSame(game, activity.mWebView);
		assertEquals(View.VISIBLE, game.getVisibility());
	}

	@Test
	public void accountMenuFailuresChangeNothing() throws Exception {
		ShadowWebView web = startGamePage();
		JSONObject login = SdkTool.instance.loginInfo;
		// Code 0 means failure: neither loginInfo nor the reload count may change.
		ZSwanCore.getInstance().listener.ChangeAccountCallback(0, new Bundle());
		ZSwanCore.getInstance().listener.LoginOutCallback(0, new Bundle());
		idle();
		assertSame(login, SdkTool.instance.loginInfo);
		assertEquals(0, web.getReloadInvocations());
	}

	@Test
	public void backAsksToConfirmAndRightButtonKeepsApp() {
		start(true);
		// Back opens the core's exit confirmation; button2, the right-hand button, sends code 2,
		// so the dialog closes and the app keeps running.
		activity.onBackPressed();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		Button stay = dialog.findViewById(activity.getResources().getIdentifier("button2", "id", activity.getPackageName()));
		stay.performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void emulatorIsToldByBuildMarks() {
		start(true);
		// isEmulator reads the Build fields when called, so setting them after start takes effect.
		// A phone-like set gives false, and changing the fingerprint alone to a generic one gives
		// true.
		ShadowBuild.setFingerprint("acme/phone/phone:14/UP1A/1:user/release-keys");
		ShadowBuild.setDevice("phone");
		ShadowBuild.setModel("P1");
		ShadowBuild.setBrand("acme");
		ShadowBuild.setProduct("phone");
		ShadowBuild.setManufacturer("Acme");
		ShadowBuild.setHardware("qcom");
		assertFalse(activity.isEmulator());
		ShadowBuild.setFingerprint("generic/sdk_phone/generic:14/UP1A/1:userdebug/dev-keys");
		assertTrue(activity.isEmulator());
	}
}
