// Stand-in for the Umeng analytics SDK: there is no server. Online parameters are read from the
// shared preferences "umeng_online_config" kept on the device; nothing is recorded.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static final String ONLINE_CONFIG = "umeng_online_config";

	/** With no server there is nothing to update; the stored parameters stay as they are. */
	public static void updateOnlineConfig(Context context) {
	}

	/** The stored value of an online parameter, or "" when it is not set. */
	public static String getConfigParams(Context context, String key) {
		return context.getSharedPreferences(ONLINE_CONFIG, Context.MODE_PRIVATE).getString(key, "");
	}

	/**
	 * Umeng counts session time between onResume and onPause; both are empty here.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
