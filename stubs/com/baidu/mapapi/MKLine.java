// Stand-in for the Baidu map SDK: one bus leg of a transit plan.
package com.baidu.mapapi;

public class MKLine {
	private final String mTitle;
	private final MKPoiInfo mOn, mOff;
	private final int mVia;

	MKLine(String title, MKPoiInfo on, MKPoiInfo off, int via) {
		mTitle = title;
		mOn = on;
		mOff = off;
		mVia = via;
	}

	public String getTitle() {
		return mTitle;
	}

	public MKPoiInfo getGetOnStop() {
		return mOn;
	}

	public MKPoiInfo getGetOffStop() {
		return mOff;
	}

	public int getNumViaStops() {
		return mVia;
	}
}
