/*
 * Static wrappers that pass GET and PUT requests to one shared asynchronous HTTP client. Each call
 * returns at once, and its result reaches the given response handler.
 */
package com.dranotor.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class HttpWorker {

	private static AsyncHttpClient httpclient = new AsyncHttpClient();

	public static void get(String urlString, RequestParams params,
			AsyncHttpResponseHandler res) {
		httpclient.get(urlString, params, res);
	}

	public static void put(String urlString, RequestParams params,
			AsyncHttpResponseHandler res) {
		httpclient.put(urlString, params, res);
	}
	
	public static void get(String uString, BinaryHttpResponseHandler bHandler) {
		httpclient.get(uString, bHandler);
	}

}
