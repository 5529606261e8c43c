// Stand-in for the Baidu map SDK: receives search results.
package com.baidu.mapapi;

public interface MKSearchListener {
	void onGetWalkingRouteResult(MKWalkingRouteResult result, int error);

	void onGetTransitRouteResult(MKTransitRouteResult result, int error);

	void onGetSuggestionResult(MKSuggestionResult result, int error);

	void onGetPoiResult(MKPoiResult result, int type, int error);

	void onGetDrivingRouteResult(MKDrivingRouteResult result, int error);

	void onGetBusDetailResult(MKBusLineResult result, int error);

	void onGetAddrResult(MKAddrInfo result, int error);
}
