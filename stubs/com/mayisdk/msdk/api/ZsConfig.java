/* Stand-in for the channel SDK, which no registry serves: only what this app calls. */
package com.mayisdk.msdk.api;

import android.app.Activity;
import android.os.Bundle;

import com.mayisdk.msdk.api.listener.ZSResultListener;

import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the channel's config file, assets/zs_config.properties, and hands its platform and kpid
 * to the listener.
 */
public class ZsConfig {
	public static final String FILE = "zs_config.properties";

	public ZsConfig(Activity activity, ZSResultListener listener) {
		Properties config = new Properties();
		try (InputStream in = activity.getAssets().open(FILE)) {
			config.load(in);
		} catch (Exception e) {
			listener.onFailture("cannot read " + FILE + ": " + e);
			return;
		}
		Bundle info = new Bundle();
		for (String key : new String[] {"platform", "kpid"}) {
			String value = config.getProperty(key, "").trim();
			if (value.isEmpty()) {
				listener.onFailture(FILE + " has no " + key);
				return;
			}
			info.putString(key, value);
		}
		listener.onSuccess(info);
	}
}
