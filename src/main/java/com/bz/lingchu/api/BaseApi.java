package com.bz.lingchu.api;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 相关接口的封装
 */
public class BaseApi {
	private static String baseUrl = "http://www.api-server.example:8080/BZ_Lingchu_SSH/%s";

	public static AsyncHttpClient client = new AsyncHttpClient();
	private final static BaseApi instance = new BaseApi();

	public BaseApi() {
		client.setTimeout(30000);
	}

	/**
	 * 返回接口请求host 地址
	 */
	public static String getBaseUrl() {
		return baseUrl;
	}

	/**
	 * 返回完整的请求地址
	 * 
	 * @param url
	 */
	public static String buildUrl(String url) {
		url = String.format(baseUrl, url);
		Log.d("BASE_CLIENT", "request:" + url);
		return url;
	}

	public static void post(String url, AsyncHttpResponseHandler responseHandler) {
		client.post(buildUrl(url), responseHandler);
		log("POST " + url);
	}

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.get(buildUrl(url), params, responseHandler);
		log("GET " + url + "&" + params);
	}

	public static void log(String msg) {
		Log.d("BaseApi", msg);
	}

	/**
	 * 带参数的 post 请求
	 * 
	 * @param url
	 * @param params
	 * @param responseHandler
	 */
	public static void postWithParams(final String url,
			final RequestParams params,
			final AsyncHttpResponseHandler responseHandler) {
		client.post(buildUrl(url), params, responseHandler);
		log("POST " + url + "&" + params);
	}

}
