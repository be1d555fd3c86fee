/* Stand-in for the channel SDK, which no registry serves: only what this app calls. */
package com.mayisdk.msdk.api.listener;

import android.os.Bundle;

public interface ZSResultListener {
	void onSuccess(Bundle infoData);
	void onFailture(String msg);
}
