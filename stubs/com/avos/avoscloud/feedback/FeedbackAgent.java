// Stand-in for the AVOS Cloud feedback SDK: there is no feedback server; the thread is kept on the device.
package com.avos.avoscloud.feedback;

import android.content.Context;

public class FeedbackAgent {

	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	public FeedbackThread getDefaultThread() {
		return new FeedbackThread(context);
	}

	/** With no server there is nothing to fetch: the thread on the device is already current. */
	public void sync() {
	}
}
