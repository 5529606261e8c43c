// Stand-in for the Baidu map SDK: transit search planned on a small built-in network.
package com.baidu.mapapi;

import android.os.Handler;
import android.os.Looper;
import java.util.Arrays;
import java.util.List;

public class MKSearch {
	// Mirrors the app's shipped database: "name longitude latitude" and
	// "line stop stop ..." (buses run both ways).
	static final String[] STOPS = { "火车站 120.6100 31.3300",
			"北寺塔 120.6170 31.3220", "察院场 120.6200 31.3110",
			"乐桥 120.6220 31.3050", "三元坊 120.6230 31.2970",
			"南门 120.6250 31.2880", "石路 120.6000 31.3160",
			"广济桥 120.6080 31.3140", "相门 120.6350 31.3110",
			"东环路 120.6480 31.3100", "新区站 120.5800 31.3200",
			"狮山路 120.5650 31.3000", "吴中商城 120.6300 31.2750",
			"宝带桥 120.6350 31.2650" };
	static final String[] LINES = { "1路 火车站 北寺塔 察院场 乐桥 三元坊 南门",
			"2路 石路 广济桥 察院场 相门 东环路", "快线1号 火车站 石路 新区站 狮山路",
			"3路 南门 吴中商城 宝带桥", "4路 北寺塔 广济桥 石路" };
	static final int MAX_PLANS = 5;

	private MKSearchListener mListener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		mListener = listener;
		return listener != null;
	}

	/** The stand-in plans one way whatever the policy. */
	public int setTransitPolicy(int policy) {
		return 0;
	}

	/**
	 * city is ignored in this stub, and start and end snap to the nearest built-in stop, whereas
	 * the Baidu SDK searches the named city from the points given; the listener runs only once the
	 * main looper handles the posted result.
	 */
	public int transitSearch(String city, MKPlanNode start, MKPlanNode end) {
		final MKSearchListener listener = mListener;
		if (listener == null)
			return -1;
		final MKTransitRouteResult result = plan(start, end);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onGetTransitRouteResult(result, result == null ? 100 : 0);
			}
		});
		return 0;
	}

	// Direct rides first, then one-change rides; null when there is no plan.
	static MKTransitRouteResult plan(MKPlanNode start, MKPlanNode end) {
		String s = nearest(start), e = nearest(end);
		if (s == null || e == null || s.equals(e))
			return null;
		MKTransitRouteResult result = new MKTransitRouteResult();
		List<MKTransitRoutePlan> plans = result.mPlans;
		for (String a : LINES) {
			List<String> la = Arrays.asList(a.split(" "));
			if (la.contains(s) && la.contains(e))
				plans.add(new MKTransitRoutePlan(leg(la, s, e)));
		}
		for (String a : LINES)
			for (String b : LINES) {
				List<String> la = Arrays.asList(a.split(" "));
				List<String> lb = Arrays.asList(b.split(" "));
				if (a == b || !la.contains(s) || !lb.contains(e))
					continue;
				for (String t : la.subList(1, la.size()))
					if (lb.contains(t) && !t.equals(s) && !t.equals(e))
						plans.add(new MKTransitRoutePlan(leg(la, s, t), leg(lb, t, e)));
			}
		while (plans.size() > MAX_PLANS)
			plans.remove(MAX_PLANS);
		return plans.isEmpty() ? null : result;
	}

	private static MKLine leg(List<String> line, String from, String to) {
		int i = line.indexOf(from), j = line.indexOf(to), n = line.size() - 1;
		String title = line.get(0) + "(" + line.get(i < j ? 1 : n) + "-"
				+ line.get(i < j ? n : 1) + ")";
		return new MKLine(title, poi(from), poi(to), Math.abs(i - j));
	}

	private static MKPoiInfo poi(String name) {
		MKPoiInfo p = new MKPoiInfo();
		for (String stop : STOPS) {
			String[] f = stop.split(" ");
			if (f[0].equals(name)) {
				p.name = name;
				p.pt = new GeoPoint((int) Math.round(Double.parseDouble(f[2]) * 1E6),
						(int) Math.round(Double.parseDouble(f[1]) * 1E6));
			}
		}
		return p;
	}

	private static String nearest(MKPlanNode node) {
		if (node == null || node.pt == null)
			return null;
		String best = null;
		double bestD = Double.MAX_VALUE;
		for (String stop : STOPS) {
			String[] f = stop.split(" ");
			double dx = Double.parseDouble(f[1]) * 1E6 - node.pt.getLongitudeE6();
			double dy = Double.parseDouble(f[2]) * 1E6 - node.pt.getLatitudeE6();
			if (dx * dx + dy * dy < bestD) {
				bestD = dx * dx + dy * dy;
				best = f[0];
			}
		}
		return best;
	}
}
