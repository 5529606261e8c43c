// Stand-in for the Baidu map SDK: one transit plan made of bus legs.
package com.baidu.mapapi;

public class MKTransitRoutePlan {
	private final MKLine[] mLines;

	MKTransitRoutePlan(MKLine... lines) {
		mLines = lines;
	}

	public int getNumLines() {
		return mLines.length;
	}

	public MKLine getLine(int i) {
		return mLines[i];
	}
}
