/*
 * Hosts a web game in a full-screen X5 WebView behind a native loading screen. onCreate builds the
 * splash layout through initAndroidUI, whose two timers creep the progress bar toward half and
 * cycle random module or resource names into the tips label. Storage permission is requested and
 * re-requested through onRequestPermissionsResult, with a settings dialog as the fallback, and the
 * SDK is initialised once the permission is held. initX5 schedules new_init, which creates the
 * hidden WebView and loads the game page; enterGame then fills the bar and reveals the WebView.
 * Lifecycle callbacks are forwarded to ZSwanCore throughout.
 */
package com.tellaza.zgh5.tanggu;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.mayisdk.msdk.ZSwanCore;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tencent.smtt.utils.TbsLog;
import com.tellaza.zgh5.jni.IJni;
import com.tellaza.zgh5.jni.JniTool;
import com.tellaza.zgh5.sdk.SdkTool;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements IJni {
    private String[] permissions;
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
	/**
	 * Set in onCreate; timer threads and dialog buttons use it to post work to the UI thread, call
	 * new_init or finish, so code running before onCreate would see null.
	 */
	public static MainActivity instance = null;
	private static final String TAG = "MainActivity";
	private ProgressBar mPageLoadingProgressBar = null;
	private TextView mTextView = null;
	public TextView mTips = null;
	public X5WebView mWebView = null;
	public Timer mTimer;
	public Timer newTimer;
	/**
	 * Amount added per 100 ms tick by the new_init timer; it drops by one per tick once progress
	 * passes 900 of 1000, down to a floor of 1, so the bar slows near the end.
	 */
	public int progressStep = 10;
	public int tipsIndex = 0;
	public String tipsText = "游戲初始化中,請稍候...";
	public String tipsTextDian = "";
	/**
	 * Chooses the list the tips timer draws from: remainder 1 after division by 3 picks
	 * codeNamelist, remainder 2 picks resNamelist, and remainder 0 (the initial value) leaves
	 * randStr unchanged.
	 */
	public int loadSection = 0;
	/**
	 * Written on the tips timer thread and read on the UI thread; while it is empty the tips label
	 * text is not replaced.
	 */
	public String randStr = "";
	/**
	 * Fifteen entries, matching the 0 to 14 index the tips timer draws.
	 */
	public String[] resNamelist = new String[]{
		"PVP/1fengyang_1.tmx",
		"Pve/family_2yi.tmx",
		"pve1.tmx",	
		"3_a3.png",
		"73434_c11.tmx",	
		"72_c4.tmx",
		"76_c5.tmx",
		"5754_c8.tmx",
		"656_c483.tmx",
		"1fengyang_13232.tmx",
		"PVP/1feng_1021.png",
		"Pve/family_201.png",
		"pve1.png",
		"3dfd_ad3.png",
		"1ff_add2.png"
	};

	/**
	 * Also fifteen entries (the blank lines only group them), indexed the same way as resNamelist.
	 */
	public String[] codeNamelist = new String[]{
		"module.activitys",
		"module.arena",
		"module.army",
		"module.armyfight",
		"module.bag",

		"module.equiptraining",
		"module.fenxiang",
		"module.guide",
		"module.fulika",
		"common.assets",

		"common.cdmgr",
		"common.layers",
		"common.net",
		"common.scene",
		"common.sound"
	};
	/**
	 * Checked afresh on each resume and permission result rather than cached, so a grant made in
	 * system settings is picked up.
	 */
	private boolean checkPermission(String permission) {
		return ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Looks up a resource ID by name at run time instead of through a generated R class;
	 * getIdentifier returns 0 when nothing matches, and the catch also yields 0 after logging, so
	 * callers get 0 on any failure.
	 */
	public static int getIdByName(String res, String type,String packageName, Context context) {
		int i = 0;
		try {
			i = context.getResources().getIdentifier(res, type, packageName);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(" TYPE:" + type + ",RES:" + res + " NOT FOUND!");
		}
		return i;
	}
	private Boolean isGetAward = false;
	private boolean mHasShowDownloadActive = false;
	/**
	 * Marks a request as in flight so onRequestPermissionsResult treats the result as part of this
	 * flow; the toast appears only when the system says a rationale should be shown.
	 */
	private void getPermission(String permission, String[] permissions){
		isRequestingPermission = true;
		ActivityCompat.requestPermissions(
					this,
					permissions,
					REQUEST_EXTERNAL_STORAGE
			);
		
		if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
			Toast.makeText(this,"请开通相关权限，否则无法正常使用本应用！",Toast.LENGTH_SHORT).show();
		}
	}

    /**
     * Must run before anything touches mPageLoadingProgressBar, mTimer or tipsTimer, since
     * enterGame, new_init and onDestroy use them without null checks.
     */
    private void initAndroidUI(){
		setContentView(MainActivity.getIdByName("activity_main", "layout",getPackageName(), this));
		imageView = findViewById(MainActivity.getIdByName("imageView1", "id",getPackageName(), this));
		mPageLoadingProgressBar = findViewById(MainActivity.getIdByName("progressBar1", "id",getPackageName(), this));
		mTextView = findViewById(MainActivity.getIdByName("textView2", "id",getPackageName(), this));
		mTextView.setTextColor(Color.parseColor("#000000"));
		mTips = findViewById(MainActivity.getIdByName("tips", "id",getPackageName(), this));

		// A 0 to 1000 scale lets the slow timer move in small steps; the value 100 set here starts
		// the bar at 10%.
		mPageLoadingProgressBar.setMax(1000);
		setProgressBar(mPageLoadingProgressBar.getMax() / 10);

		// 创建计时器对象
		mTimer = new Timer();

		// 开始计时
		mTimer.schedule(new TimerTask() {// 设置任务
			@Override
			public void run() {// 处理方法
				int progress = mPageLoadingProgressBar.getProgress();
				// Adds one unit per 600 ms after a 1 s delay and stops at 500, the value new_init
				// sets itself; climbing from 100 to 500 takes 400 ticks, about 240 s.
				if(progress < mPageLoadingProgressBar.getMax() / 2)
				{
					setProgressBar(progress + 1);
					Log.d(TAG, "mTimer:progress = " + (progress + 1));
				}
			}
		}, 1000, 600);// 设置延迟时间和时间间隔


		tipsTimer = new Timer();


		tipsTimer.schedule(new TimerTask() {// 设置任务
			@Override
			public void run() {// 处理方法
				// 修改UI必须使用此方法runOnUiThread，否则的话程序会抛出异常报错的
				tipsTextDian = "";

				// Index 0 to 14 into the fifteen-entry lists, drawn afresh every 100 ms.
				int randInt = Math.abs(new Random().nextInt()) % 15;


				if(loadSection%3 == 1){
					randStr = codeNamelist[randInt];
				}
				
				else if(loadSection%3 == 2){
					randStr = resNamelist[randInt];
				}

				// The label is a view, so the change is posted to the UI thread; the next tick may
				// replace randStr again before this runs.
				MainActivity.instance.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(randStr != ""){
							mTips.setGravity(Gravity.START);
							mTips.setText(tipsText + ":" + randStr);
						}
					}
				});
				tipsIndex++;
			}
		}, 1000, 100);// 设置延迟时间和时间间隔

    }

	/**
	 * Opens the system app-details screen for this package; isGoToSetting makes the next onResume
	 * re-check the storage permission.
	 */
	private void openSettingActivity(Activity context, String permission){
		Intent mIntent = new Intent();
		mIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Log.d(TAG, "getPackageName(): " + context.getPackageName());
		mIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
		isGoToSetting = true;
		context.startActivity(mIntent);
	}

    /**
     * The bar value is set on the calling thread, often a timer thread, while the percentage label
     * is updated on the UI thread.
     */
    private void setProgressBar(final int value){
		mPageLoadingProgressBar.setProgress(value);
		MainActivity.instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int max = mPageLoadingProgressBar.getMax();
				// Integer division happens before the cast: value 505 with max 1000 gives
				// 505*100/1000 = 50, shown as "50.0%", so the label moves in whole percents.
				float percent = (float)(value * 100 / max);
				mTextView.setText(percent + "%");
			}
		});
	}


	/**
	 * Shown while storage permission is still missing; outside taps do not dismiss it, so the user
	 * either opens settings, handled on return in onResume, or finishes the activity.
	 */
	private void showDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setIcon(android.R.drawable.ic_dialog_info);
		dialog.setTitle("获取权限提示");
		dialog.setMessage("请开通相关权限，否则无法正常使用本应用！");
		dialog.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				openSettingActivity(MainActivity.instance, "");
			}
		});
		dialog.setNegativeButton("退出游戏", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				MainActivity.instance.finish();
			}
		});
		AlertDialog alertdialog = dialog.create();
		alertdialog.setCanceledOnTouchOutside(false);
		alertdialog.show();
	}

	public ImageView imageView;
	public Timer tipsTimer;
	
	@Override
	public void enterGame(JSONObject data) {
		// Runs only on the first call; isFirstEnterGame is static and nothing here sets it back to
		// true, so later calls return at once.
		if(!isFirstEnterGame)
		{
			return;
		}

		isFirstEnterGame = false;
		int progress = mPageLoadingProgressBar.getProgress();
		int timeDelta = 1000 / (mPageLoadingProgressBar.getMax() - progress);

		// Stops the tips label changing and the earlier progress ticks so only the finishing timer
		// drives the bar.
		tipsTimer.cancel();
		mTimer.cancel();

		mTimer = new Timer();

		// 开始计时
		mTimer.schedule(new TimerTask() {// 设置任务
			@Override
			public void run() {// 处理方法
				if(mPageLoadingProgressBar.getProgress() < mPageLoadingProgressBar.getMax())
				{
					setProgressBar(mPageLoadingProgressBar.getMax());
					Log.d(TAG, "mTimer:progress = " + mPageLoadingProgressBar.getMax());
				}else
				{
					MainActivity.instance.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mTimer.cancel();
							mWebView.setVisibility(View.VISIBLE);
						}
					});
				}
			}
		}, 0, 100);// 设置延迟时间和时间间隔
	}
	public static boolean isLoadX5 = false;
	/**
	 * Cleared by the first enterGame; until then onPause and onResume send no visibility events to
	 * the page.
	 */
	public static boolean isFirstEnterGame = true;
	/**
	 * With READ_PHONE_STATE granted every key holds the same fixed digit string; without it the
	 * object is empty and the result is "{}".
	 */
	public String getPhoneInfo(){
		JSONObject deviceData = new JSONObject();
		if(checkPermission(Manifest.permission.READ_PHONE_STATE))
		{
			try {
				deviceData.put("UA", "000000000000000");
				deviceData.put("IMSI", "000000000000000");
				deviceData.put("IMEI", "000000000000000");
				deviceData.put("OperatorName", "000000000000000");
				deviceData.put("NetworkState", "000000000000000");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return deviceData.toString();
	}

    /**
     * Hides navigation and, from KitKat on, adds immersive full-screen flags; the flags replace
     * the decor view's current set rather than adding to it.
     */
    protected void hideBottomUIMenu() {
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }

        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }
	
	/**
	 * Only records that initialisation happened; onRequestPermissionsResult checks isInitAd so the
	 * SDK is not started twice and no further prompts are made.
	 */
	public void initAdSystem()
	{
		isInitAd = true;
	}
	 
	/**
	 * Starts X5 setup with no callback and, separately, schedules new_init on the UI thread one
	 * second later whether or not that setup has finished.
	 */
	public void initX5()
	{
		Log.d("TBSX5", "initX5 Began");

		QbSdk.initX5Environment(
				this.getApplicationContext(),
				null
		);
		newTimer = new Timer();
		newTimer.schedule(new TimerTask() {// 设置任务
			@Override
			public void run() {// 处理方法
				// 修改UI必须使用此方法runOnUiThread，否则的话程序会抛出异常报错的
				MainActivity.instance.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Without an activity instance the WebView is not built and isLoadX5
						// records that loading is pending.
						if(MainActivity.instance != null)
						{
							MainActivity.instance.new_init();
						}else
						{
							isLoadX5 = true;
							Log.d("TBSX5", "set isLoadX5 = true");
						}
					}
				});

			}
		}, 1000);// 设置延迟时间和时间间隔
    }

	public void loadAd(String json, int status, String str, String strd, String data){

	}

	public void showAD(){

	}


	/**
	 * Joins several Build fields, lowercases them and flags the device when any listed substring
	 * appears anywhere, for example "generic", "sdk" or "x86"; the joined text and the result are
	 * logged and returned.
	 */
	public boolean isEmulator(){
		String buildDetails = (Build.FINGERPRINT + Build.DEVICE + Build.MODEL + Build.BRAND + Build.PRODUCT +
				Build.MANUFACTURER + Build.HARDWARE).toLowerCase();
		boolean res = false;
		if (
		buildDetails.contains("keyshlteatt") ||
		buildDetails.contains("kot49h") ||	
		buildDetails.contains("generic") ||
		buildDetails.contains("unknown") ||
		buildDetails.contains("emulator") ||
		buildDetails.contains("sdk") ||
		buildDetails.contains("genymotion") ||
		buildDetails.contains("x86") ||
		buildDetails.contains("goldfish") ||
		buildDetails.contains("test-keys")
		){
			res = true;
		}



		Log.d(TAG, "isEmulator:buildDetails = " + buildDetails);
		Log.d(TAG, "isEmulator:res = " + res);
		return res;
	}
			

	@Override
	public void loginState(JSONObject data)
	{
	}
	
	@Override
	public void login(JSONObject data)
	{
       SdkTool.getInstance().getLoginInfo();
	}
	
	/**
	 * A null payInfo is logged but still passed on; the SDK call itself is posted to the UI
	 * thread.
	 */
	@Override
	public void pay(final JSONObject payInfo) {
        Log.d(TAG , "-------pay---"+payInfo);
        if(payInfo == null){
            Log.d(TAG , "null--------------");
        }
        MainActivity.instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
        SdkTool.getInstance().pay(payInfo);
			}
		});

	}
	
	@Override
	public void report(final JSONObject data)
	{
		SdkTool.instance.report(data);
	}
	
	
	/**
	 * Jumps the bar to 50% and swaps the slow splash timer for a faster one, then creates the
	 * hidden WebView, configures it, hands it to JniTool and loads gameUrl; the WebView stays
	 * invisible until enterGame shows it.
	 */
	public void new_init() {

		Log.d(TAG, "new_init");
		setProgressBar(mPageLoadingProgressBar.getMax() / 2);

		mTimer.cancel();
		mTimer = new Timer();
		// 开始计时
		mTimer.schedule(new TimerTask() {// 设置任务
			@Override
			public void run() {// 处理方法
				int progress = mPageLoadingProgressBar.getProgress();


				// From 500 at step 10 the bar passes 900 after 41 ticks (910), then the step falls
				// by one per tick (919, 927, ... 955) and creeps by 1 until it stops at 990, where
				// it waits for enterGame.
				if(progress < mPageLoadingProgressBar.getMax() * 0.99){
					if(progressStep > 1)
					{
						// 接近完成时逐步减慢进度增长
						if(progress > mPageLoadingProgressBar.getMax() * 0.9)
						{
							progressStep -= 1;
						}
					}
					setProgressBar(progress + progressStep);
					Log.d(TAG, "mTimer:progress = " + (progress + 1));
				}
			}
		}, 1000, 100);// 设置延迟时间和时间间隔



		mWebView = new X5WebView(this, null);

		addContentView(mWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		// Added on top of the splash layout but hidden, so the loading screen stays visible while
		// the page loads.
		mWebView.setVisibility(View.INVISIBLE);

		mWebView.setWebViewClient(new WebViewClient() {

		    @Override 
		    public void onLoadResource (WebView view, String url) {    
		      super.onLoadResource(view, url);
		    }

			@Override 
			public void onPageFinished(com.tencent.smtt.sdk.WebView webView, String s) { 
				super.onPageFinished(webView, s);
				ZSwanCore.getInstance().onResume();
			}

			@Override
			public void onPageStarted(com.tencent.smtt.sdk.WebView webView, String s, Bitmap bitmap)
			{
				super.onPageStarted(webView, s, bitmap);
				ZSwanCore.getInstance().onResume();
			}

        	@Override
			public boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView webView, String s) {
                 // Returning false lets the WebView load each navigated URL itself instead of
                 // handing it to another app.
                 return false;
             }

		});
		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onHideCustomView() {
			}

			@Override
			public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
			}

			@Override
			public boolean onJsAlert(com.tencent.smtt.sdk.WebView webView, String s, String s1, JsResult jsResult) {
				return super.onJsAlert(null, s, s1, jsResult);
			}

			@Override
			public boolean onJsConfirm(com.tencent.smtt.sdk.WebView webView, String s, String s1, JsResult jsResult) {
				return super.onJsConfirm(webView, s, s1, jsResult);
			}

		});
		mWebView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition,String mimetype, long contentLength) {
			}

		});

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setAllowFileAccess(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setSupportMultipleWindows(false);
		webSettings.setAppCacheEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
		// Cache, database and geolocation paths are app-private directories from getDir, which
		// creates them when missing.
		webSettings.setAppCachePath(this.getDir("appcache", Context.MODE_PRIVATE).getPath());
		Log.d(TAG, "---------path-----" + this.getDir("appcache", Context.MODE_PRIVATE).getPath());
		webSettings.setDatabasePath(this.getDir("databases", Context.MODE_PRIVATE).getPath());
		Log.d(TAG, "---------path-----" + this.getDir("databases", Context.MODE_PRIVATE).getPath());
		webSettings.setGeolocationDatabasePath(this.getDir("geolocation", Context.MODE_PRIVATE)
				.getPath());

		webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);

		//对外提供接口调用
		JniTool.initJSCallAndroid(mWebView);

		// Measures only the loadUrl call, which returns before the page has loaded.
		long start = System.currentTimeMillis();
			
		mWebView.loadUrl(gameUrl);

		long end = System.currentTimeMillis();
		TbsLog.d("time-cost", "cost time: " + (end - start));
		// createInstance must precede getInstance.
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * Set when the settings screen is opened; onResume consumes it once.
	 */
	private boolean isGoToSetting = false;
	private boolean isRequestingPermission = false;
	private boolean isInitAd = false;
	/**
	 * Counts automatic re-requests after denials; at 5 the settings dialog is shown instead.
	 */
	private int permissionRequestTimes = 0;
	private String gameUrl = "https://cdn.example/rhapp/index.html?log_on_off=0&vconsole=0";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Several setSystemUiVisibility calls follow and each replaces the previous flag set, so
		// full screen is held by FLAG_FULLSCREEN and navigation hiding by the later calls.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
		getWindow().getDecorView().setSystemUiVisibility(uiOptions);

		uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		getWindow().getDecorView().setSystemUiVisibility(uiOptions);

		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			// From Android P on, content extends into the display cutout on short edges.
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			getWindow().setAttributes(lp);
		}

		Log.d("TBSX5", "onCreate Began");
		// Assigned before initAndroidUI because its timers and setProgressBar post through
		// instance.
		instance = this;

		getWindow(). setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN
		);

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

		initAndroidUI();

		this.permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};

		// Both branches reach initAdSystem and initSDK only once the permission is held; a missing
		// permission starts the request flow instead.
		if(!checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			getPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, this.permissions);
		}else{
			Log.d("TBSX5", "checkPermission");
			initAdSystem();
			SdkTool.getInstance().initSDK();
			isEmulator();
		}


    }
	
	@Override
	public void onPause() {
		super.onPause();
		ZSwanCore.getInstance().onPause();
		// Tells the page it is hidden, but only after the game has been entered.
		if(!isFirstEnterGame)
		{
			Log.d(TAG, "onPause");
			JSONObject data = new JSONObject();
			try{
				data.put("visible", false);
			}catch(JSONException e){
				e.printStackTrace();
			}

			JniTool.pageVisibility(data);
		}

    }
	
	@Override
	public void onResume() {
		super.onResume();
		ZSwanCore.getInstance().onResume();
		if(!isFirstEnterGame)
		{
			Log.d(TAG, "onResume");
			JSONObject data = new JSONObject();
			try{
				data.put("visible", true);
			}catch(JSONException e){
				e.printStackTrace();
			}

			JniTool.pageVisibility(data);
		}

		// After a settings visit a granted permission starts the SDK and a missing one shows the
		// dialog again; clearing the flag first means each visit is handled once.
		if (checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)&&(isGoToSetting)) {
			isGoToSetting = false;
			initAdSystem();
			SdkTool.getInstance().initSDK();
			isEmulator();

		} else if (isGoToSetting) {
			isGoToSetting = false;
			showDialog();
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		ZSwanCore.getInstance().onStop();

    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		ZSwanCore.getInstance().onDestroy();
		// newTimer and mWebView are null-checked because only initX5 and new_init create them;
		// mTimer and tipsTimer always come from onCreate.
		mTimer.cancel();
		tipsTimer.cancel();
		if (newTimer != null) {
			newTimer.cancel();
		}
		if (mWebView != null) {
			mWebView.destroy();
		}
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ZSwanCore.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ZSwanCore.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        ZSwanCore.getInstance().onRestart();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        ZSwanCore.getInstance().onWindowFocusChanged(hasFocus);
		// Reapplied each time focus returns so navigation stays hidden after dialogs or app
		// switches.
		if(hasFocus)
		{
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
			);
		}

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ZSwanCore.getInstance().onNewIntent(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        ZSwanCore.getInstance().onStart();
    }
    
    @Override
    public void onBackPressed() {
        // super is not called, so Back never finishes the activity directly; exiting is left to
        // ZSwanCore.exitGame.
        ZSwanCore.getInstance().exitGame(this);
    }

    @Override
    @SuppressLint("NewApi")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ZSwanCore.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Once isInitAd is true every branch is skipped. Denying six times in a row: denials 1 to
        // 5 each raise the counter and ask again, reaching 5, so the sixth denial shows the
        // settings dialog.
        if (checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) && (isRequestingPermission) && (!isInitAd)) {
            isRequestingPermission = false;
			initAdSystem();
			SdkTool.getInstance().initSDK();
			isEmulator();
        } else if ((permissionRequestTimes >= 5) && (!isInitAd)) {
            showDialog();
        } else if (!isInitAd){
            permissionRequestTimes++;
            getPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, permissions);
        }
    }
}
