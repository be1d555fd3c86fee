/*
 * Drives login, payment, data reports and exit for the web game through the ZSwanCore SDK, and
 * relays the outcomes to the page through JniTool. initSDK starts a chain: a successful core init
 * loads ZsConfig, and a successful config load fills platform and aid and then starts login. A
 * failure at either step exits the app. Later SDK events all arrive at the single
 * TgPlatFormListener set up in init, which updates isLogin and loginInfo and pushes login and pay
 * results to the page. Requests from the page come in through pay, report and getLoginInfo, all of
 * which expect MainActivity.instance to be set.
 */
package com.tellaza.zgh5.sdk;

import android.os.Bundle;
import android.util.Log;

import com.mayisdk.msdk.ZSwanCore;
import com.mayisdk.msdk.api.ZsConfig;
import com.mayisdk.msdk.api.listener.TgPlatFormListener;
import com.mayisdk.msdk.api.listener.ZSResultListener;
import com.tellaza.zgh5.jni.JniTool;
import com.tellaza.zgh5.tanggu.MainActivity;
import com.tellaza.zgh5.tanggu.X5WebView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkTool implements ISdk {
	/**
	 * A shared instance created lazily by getInstance. JniTool reads platform, aid and loginInfo
	 * directly from it, so those fields hold real data only after init and login have run.
	 */
	public static SdkTool instance = null;
	private static final String TAG = "SdkTool";
    private boolean isLogin;
    /**
     * Set when the page asks for login data before login has finished, so that LoginCallback
     * pushes the result once it arrives.
     */
    private boolean isWaitLogin;
    /**
     * Null until the first successful login. That null is what lets LoginCallback create the web
     * view on the first login only.
     */
    public JSONObject loginInfo;
    public String platform = "";
    public String aid = "";
    public static SdkTool getInstance() {
        if (instance == null) {
        	instance = new SdkTool();
        }
        return instance;
    }
    
    @Override
    public void initSDK() {
    	Log.d("TBSX5", "initSDK");
        init();
    }
    
    /**
     * Finishes the activity and then ends the whole process, so no code after a call to this
     * should be relied on.
     */
    private void exitApp() {
    	MainActivity.instance.finish();
    	System.exit(0);
 
    }
    
    private void init(){
    	ZSwanCore.getInstance().init(MainActivity.instance, "", new TgPlatFormListener() {
			@Override
			public void InitCallback(int code, Bundle pengPingSDKUtils) {
				if(code == 1){
					System.out.println("初始化成功  ");
                    // The config is loaded only after the core init succeeds. Login starts only
                    // after the config supplies platform and aid.
                    new ZsConfig(MainActivity.instance, new ZSResultListener() {@Override
                        public void onSuccess(Bundle infoData) {
                            platform = infoData.getString("platform");
                            aid =infoData.getString("kpid");
                            login();
                        }
                        @Override
                        public void onFailture(String msg) {
                            System.out.println("配置文件解析失败");
                            exitApp();
                        }
                    });
				}else{
					System.out.println("初始化失败");
					exitApp();
				}
			}

			@Override
			public void LoginCallback(int code, Bundle userResult) {
				System.out.println("LoginCallback：code"+code);
				if(code == 1){
					System.out.println("登陆成功");
					ZSwanCore.getInstance().showFolatcent();
					System.out.println("返回数据数据"+userResult.getString("uid")+ "\n" + "token="+userResult.getString("token"));
					isLogin = true;
					// The new data goes into a local variable with the same name as the field. It
					// is copied to the field only after the null check below, so that check still
					// sees the previous login.
					JSONObject loginInfo = new JSONObject();
					Log.d(TAG, "userResult.playerId = "+ userResult.getString("uid"));
					try {
						loginInfo.put("uid", userResult.getString("uid"));
						loginInfo.put("token", userResult.getString("token"));
						loginInfo.put("plantform", platform);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (SdkTool.this.loginInfo == null) {
						MainActivity.instance.initX5();
					}
					SdkTool.this.loginInfo = loginInfo;
					// If the page asked for login data earlier, it was told to wait; this is where
					// the result is delivered.
					if (isWaitLogin) {
						JniTool.loginResult(SdkTool.this.loginInfo);
					}

				}else{
					System.out.println("登陆失败");
					// A failed login immediately starts another one, with no limit on the number
					// of retries.
					login();

				}
			}

			@Override
			public void ChangeAccountCallback(int code,
					Bundle userResult) {
				
				if(code == 1){
				ZSwanCore.getInstance().showFolatcent();
				System.out.println("切换账号成功");
				System.out.println("返回数据数据"+userResult.getString("uid")+ "\n" + "token="+userResult.getString("token"));
                // A successful account switch is handled like a logout: the page is reloaded under
                // the new login.
                reLogin();
				}else{
					System.out.println("切换账号失败");
				}
			}

			@Override
			public void ExitCallback(int code, Bundle pengPingExitInfos) {
				if(code == 1){
					System.out.println("退出成功");
					exitApp();

				}else{
					System.out.println("退出失败");
				}
			}

			@Override
			public void payCallback(int code, Bundle payInfo) {
				System.out.println("code = "+code);
				JSONObject payInfoObject = new JSONObject();
				if(code == 1){
					System.out.println("支付成功");
					try {
						payInfoObject.put("result", 1);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					System.out.println("支付失败");

					try {
						payInfoObject.put("result", 0);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The page always gets a result, 1 for code 1 and 0 for any other code.
				JniTool.payResult(payInfoObject);

			}

			@Override
			public void LoginOutCallback(int code, Bundle logoutInfo) {

				if(code == 1){
					System.out.println("注销成功");
                    reLogin();
				}else{
					System.out.println("注销失败");

				}
		}
	});
	}
    
	/**
	 * Clears isLogin so getLoginInfo waits instead of returning the old account, then starts a new
	 * login and reloads the page so it asks again. loginInfo keeps the previous account until
	 * LoginCallback replaces it.
	 */
	private void reLogin() {
    	isLogin = false;
        //重新登录
    	login();
        X5WebView webView = MainActivity.instance.mWebView;
        if (webView != null) {
    		//调用网页刷新接口
    		webView.reload();
        }
    }
    
    /**
     * Answers at once if already logged in. Otherwise it sets isWaitLogin and lets LoginCallback
     * answer later through the same loginResult call.
     */
    public void getLoginInfo() {
    	Log.d(TAG, "getLoginInfo");
    	Log.d(TAG, "isLogin = " + isLogin);
        if (isLogin) {
        	JniTool.loginResult(this.loginInfo);
        } else {
            isWaitLogin = true;
        }
    }
    
    @Override
    public void pay(JSONObject object) {
    	String serverID = "";
    	String money = "";
    	String chargeId = "";
    	String buyTitle = "";
    	String buyName = "";
    	String goodNum = "";
    	String roleLevel = "";
    	String roleName = "";
    	String roleID = "";
    	String serverName = "";
    	String extraJson = "";
    	String gameOrder = "";
    	String pext = "";
    	String vip="";
    	
    	HashMap<String, String>map = new HashMap<String, String>();
    	
        // Each key is read once for logging and again for use. A missing key throws at its log
        // line, so that field and every later one keep the empty default, and the payment is still
        // sent with whatever was read.
        try {
			Log.d(TAG, object.getString("serverID"));
			Log.d(TAG, object.getString("rmb"));
			Log.d(TAG, object.getString("chargeId"));
			Log.d(TAG, object.getString("buyTitle"));
			Log.d(TAG, object.getString("buyName"));
			Log.d(TAG, object.getString("goodNum"));
			Log.d(TAG, object.getString("roleLevel"));
			Log.d(TAG, object.getString("roleName"));
			Log.d(TAG, object.getString("roleID"));
			Log.d(TAG, object.getString("serverName"));
			Log.d(TAG, object.getString("objJson"));
			Log.d(TAG, object.getString("vipLevel"));
			
			serverID = object.getString("serverID");
			money = object.getString("rmb");
			chargeId = object.getString("chargeId");
			buyTitle = object.getString("buyTitle");
			buyName = object.getString("buyName");
			goodNum = object.getString("goodNum");
			roleLevel = object.getString("roleLevel");
			roleName = object.getString("roleName");
			roleID = object.getString("roleID");
			serverName = object.getString("serverName");
			extraJson = object.getString("objJson");
			vip = object.getString("vipLevel");
			// objJson is itself JSON text, and its gameorder and ext1 entries become gameOrder and
			// pext.
			JSONObject jsonObject = new JSONObject(extraJson);
			//得到透传的参数
			gameOrder = jsonObject.getString("gameorder");
			pext = jsonObject.getString("ext1");
			Log.d(TAG, "---- " + pext);
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
    	
		// Page field names are mapped to SDK names here: rmb becomes money, chargeId becomes
		// goodsId, buyTitle becomes goodName, buyName becomes gooddescribe and ext1 becomes pext.
		map.put("gameOrder", gameOrder);
		map.put("server", serverID);
		map.put("money", money);
		map.put("goodsId", chargeId);
		map.put("goodName", buyTitle);
		map.put("gooddescribe", buyName);
		map.put("goodsNum", goodNum);
		map.put("roleLevel", roleLevel);
		map.put("rolename", roleName);
		map.put("roleid", roleID);
		map.put("serverName", serverName);
		map.put("pext", pext);
		map.put("vipLevel", vip);

        
		ZSwanCore.getInstance().pay(MainActivity.instance,map);
    }

    @Override
    public  void login(){
		// Only starts the SDK login; its outcome comes back through LoginCallback.
		ZSwanCore.getInstance().login(MainActivity.instance);
    }
    
    public void report(JSONObject object) {
    	String serverID = "";
    	String serverName = "";
    	String roleID = "";
    	String roleName = "";
    	String roleLevel = "";
    	String roleCreatTime = ""; 
    	String roleLevelChangeTime = "";
    	int oldZoneId = 0;
    	String openId = "";
    	int  type = 0;
    	String vipLevel="";
    	HashMap<String, String>map = new HashMap<String, String>();
    	String key = null;
        // type is read before oldZoneId and openId, so a payload missing either of those is still
        // reported, with 0 or an empty string in the role id. A key missing before type leaves
        // type at 0, and nothing is sent.
        try {
			Log.d(TAG, object.getString("serverID"));
			Log.d(TAG, object.getString("serverName"));
			Log.d(TAG, object.getString("roleID"));
			Log.d(TAG, object.getString("roleName"));
			Log.d(TAG, object.getString("roleLevel"));
			Log.d(TAG, object.getString("roleCreatTime"));
			Log.d(TAG, object.getString("roleLevelChangeTime"));
			Log.d(TAG, object.getString("vipLevel"));
			Log.d(TAG, object.getString("type"));

			serverID = object.getString("serverID");
			serverName = object.getString("serverName");
			roleID = object.getString("roleID");
			roleName = object.getString("roleName");
			roleLevel = object.getString("roleLevel");
			roleCreatTime = object.getString("roleCreatTime");
			roleLevelChangeTime = object.getString("roleLevelChangeTime");
			vipLevel = object.getString("vipLevel");
			type = object.getInt("type");
			oldZoneId = object.getInt("oldZoneId");
			openId = object.getString("openId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
		// For example, roleID 1001, oldZoneId 3 and openId abc give 1001_3_abc, which is sent as
		// roleid.
		String fullRoleID = roleID + "_" + oldZoneId + "_" + openId;


		map.put("serverId", serverID);
		map.put("serverName", serverName);
        map.put("roleid", fullRoleID);
		map.put("rolename", roleName);
		map.put("roleLevel", roleLevel);
		map.put("roleCTime", roleCreatTime);
		map.put("roleLevelMTime", roleLevelChangeTime);
		map.put("vip", vipLevel);
		
		
		// Types 1 to 5 select the event key; any other value leaves key null.
		switch (type) {
		case 1:
			key = "loginServerBefore";
			break;
		case 2:
			key = "loginServer";
			break;
		case 3:
			key = "createRoleInfo";
			break;
		case 4:
			key = "postRoleLevel";
			break;
		case 5:
			key = "enterGameView";
			serverID = serverID + "_" + oldZoneId + "_" + openId;
			break;
		default:
			break;
		}

		Log.d(TAG, "report:serverID:" + serverID);
		Log.d(TAG, "report:serverName:" + serverName);
		Log.d(TAG, "report:roleID:" + roleID);
		Log.d(TAG, "report:roleName:" + roleName);
		Log.d(TAG, "report:roleLevel:" + roleLevel);
		Log.d(TAG, "report:roleCreatTime:" + roleCreatTime);
		Log.d(TAG, "report:roleLevelChangeTime:" + roleLevelChangeTime);
		Log.d(TAG, "report:vipLevel:" + vipLevel);
		Log.d(TAG, "report:" + map.toString());
		// Nothing reaches the SDK when no event key was chosen.
		if (key != null) {
			ZSwanCore.getInstance().sendInfoAboutGame(key,map);
		}
    }

	/**
	 * The ISdk lifecycle hooks have no work to do here.
	 */
	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}
}
