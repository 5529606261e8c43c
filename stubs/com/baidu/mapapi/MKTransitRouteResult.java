// Stand-in for the Baidu map SDK: the plans found by a transit search.
package com.baidu.mapapi;

import java.util.ArrayList;
import java.util.List;

public class MKTransitRouteResult {
	final List<MKTransitRoutePlan> mPlans = new ArrayList<MKTransitRoutePlan>();

	public int getNumPlan() {
		return mPlans.size();
	}

	public MKTransitRoutePlan getPlan(int i) {
		return mPlans.get(i);
	}
}
