/* Stand-in for the channel SDK, which no registry serves: only what this app calls. */
package com.mayisdk.means;

import android.content.Context;

public class OutilTool {
	/** The resource id of name and type in packageName, 0 when there is none. */
	public static int getIdByName(String name, String type, String packageName, Context context) {
		return context.getResources().getIdentifier(name, type, packageName);
	}
}
