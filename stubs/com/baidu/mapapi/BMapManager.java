// Stand-in for the Baidu map SDK: map manager without a server, just a started flag.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	private boolean mStarted;

	public BMapManager(Context context) {
	}

	/**
	 * This stub ignores the key and never calls the listener, whereas the Baidu SDK checks the key
	 * and reports through the listener.
	 */
	public boolean init(String key, MKGeneralListener listener) {
		return true;
	}

	public boolean start() {
		mStarted = true;
		return true;
	}

	public boolean stop() {
		mStarted = false;
		return true;
	}

	public void destroy() {
		mStarted = false;
	}
}
