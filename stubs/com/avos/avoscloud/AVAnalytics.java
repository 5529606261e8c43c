// Stand-in for the AVOS Cloud analytics SDK: there is no analytics server, so nothing is recorded.
package com.avos.avoscloud;

import android.content.Context;
import android.content.Intent;

public class AVAnalytics {

	public static void trackAppOpened(Intent intent) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String event) {
	}
}
