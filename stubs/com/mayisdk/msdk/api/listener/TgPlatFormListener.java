/* Stand-in for the channel SDK, which no registry serves: only what this app calls. */
package com.mayisdk.msdk.api.listener;

import android.os.Bundle;

/** The channel's answers to init, sign-in, account menu, exit and pay; code 1 is success. */
public interface TgPlatFormListener {
	void InitCallback(int code, Bundle bundle);
	void LoginCallback(int code, Bundle bundle);
	void ChangeAccountCallback(int code, Bundle bundle);
	void ExitCallback(int code, Bundle bundle);
	void payCallback(int code, Bundle bundle);
	void LoginOutCallback(int code, Bundle bundle);
}
