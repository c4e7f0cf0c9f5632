/*
 * Wraps one shared loopj AsyncHttpClient. get, post and postWithParams turn a relative path into a
 * full address through buildUrl, hand it to the client for asynchronous sending, and then log the
 * call. The client is static, so its timeout and request handling apply to every caller.
 */
package com.bz.lingchu.api;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * 相关接口的封装
 */
public class BaseApi {
	/**
	 * Holds a single %s that buildUrl replaces with the relative path.
	 */
	private static String baseUrl = "http://www.api-server.example:8080/BZ_Lingchu_SSH/%s";

	/**
	 * loopj shares one HttpContext between all requests, and concurrent requests then read each other's
	 * connection from it ("Connection has been shut down"): each request gets a context of its own over it.
	 */
	public static AsyncHttpClient client = new AsyncHttpClient() {
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
				HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler,
				Context context) {
			// Wrapping the shared context lets a request read the parent's attributes while its
			// own writes stay on the new BasicHttpContext.
			return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType,
					responseHandler, context);
		}
	};
	/**
	 * Declared after client so the constructor finds it set; in the reverse order setTimeout would
	 * hit null.
	 */
	private final static BaseApi instance = new BaseApi();

	public BaseApi() {
		// Every new BaseApi sets this timeout on the shared static client again.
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
		// For example, "user/list" replaces the %s, and a null path becomes "null".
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
		// The "&" join is only for the log; the client builds the real query.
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
		// Unlike get, the params go in the request body.
		client.post(buildUrl(url), params, responseHandler);
		log("POST " + url + "&" + params);
	}

}
