/*
 * Sends every realtime request through one shared static client, which puts the base address in
 * front of the relative url it is given. The static block gives that client a single-thread
 * executor, so requests from all callers run strictly one after another.
 */
package com.melrobex.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.concurrent.Executors;

/**
 * One client for the realtime server; urls are relative to its base, e.g. "?code=10011&line=1".
 */
public class AsyncHttpClientUtils {

	private static final String BASE_URL = "http://data.example/szbus/realtime";

	private static AsyncHttpClient client = new AsyncHttpClient();
	static {
		// The client keeps one HttpContext for all its requests, and two requests running at once
		// read each other's connection from it ("Adapter is detached"), so they run one at a time.
		client.setThreadPool(Executors.newSingleThreadExecutor());
	}

	/**
	 * Returns at once; responseHandler is called when this request finishes, after any queued
	 * before it.
	 */
	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.get(BASE_URL + url, params, responseHandler);
	}
}
