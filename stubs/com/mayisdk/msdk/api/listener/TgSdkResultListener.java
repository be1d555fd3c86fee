/* Stand-in for the channel SDK, which no registry serves: only what this app calls. */
package com.mayisdk.msdk.api.listener;

import android.os.Bundle;

public interface TgSdkResultListener {
	void onCallback(int code, Bundle bundle);
}
