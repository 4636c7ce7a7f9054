/*
 * Wraps one static AsyncHttpClient in overloaded get and post helpers. Each helper sets a
 * 30-second timeout, and most also set a Content-type header, before sending an asynchronous
 * request. Results arrive through the handler passed in, and the handler type (plain, JSON or
 * binary) picks the overload. Every helper changes settings on the same client, so whatever one
 * call sets also stays on that client for later calls.
 */
package com.neusoft.kz.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;

/**
 * http请求工具类
 */
public class HttpUtils {
	public static final String TAG = "HttpUtils";
	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String urlString, AsyncHttpResponseHandler res)
	{
		// DEFAULT_TIMEOUT is 30000, which AsyncHttpClient reads as milliseconds.
		client.setTimeout(Contants.DEFAULT_TIMEOUT); 
		client.addHeader("Content-type", "text/html;charset=UTF-8");
		client.get(urlString, res);
	}

	public static void post(String urlString, RequestParams params, AsyncHttpResponseHandler res)
	{
		client.setTimeout(Contants.DEFAULT_TIMEOUT); 
		// Form posts declare a URL-encoded body, while gets and the parameterless posts declare
		// text/html.
		client.addHeader("Content-type", "application/x-www-form-urlencoded;charset=UTF-8");
		client.post(urlString, params, res);
	}

	public static void get(String urlString, RequestParams params, AsyncHttpResponseHandler res)
	{
		client.setTimeout(Contants.DEFAULT_TIMEOUT); 
		client.addHeader("Content-type", "text/html;charset=UTF-8");
		client.get(urlString, params, res);
	}

	public static void post(boolean is_loginorregister, String urlString, RequestParams params, AsyncHttpResponseHandler res)
	{
		client.setTimeout(Contants.DEFAULT_TIMEOUT); 
		client.addHeader("Content-type", "application/x-www-form-urlencoded;charset=UTF-8");
		client.post(urlString, params, res);
	}

	//json格式 只返回JsonArray 或 JsonObject
	public static void get(String urlString, JsonHttpResponseHandler res)
	{
		client.setTimeout(Contants.DEFAULT_TIMEOUT); 
		client.addHeader("Content-type", "text/html;charset=UTF-8");
		client.get(urlString, res);
	}

	public static void post(String urlString, JsonHttpResponseHandler res)
	{
		client.setTimeout(Contants.DEFAULT_TIMEOUT); 
		client.addHeader("Content-type", "text/html;charset=UTF-8");
		client.post(urlString, res);
	}

	public static void get(String urlString, RequestParams params, JsonHttpResponseHandler res)
	{
		client.setTimeout(Contants.DEFAULT_TIMEOUT); 
		client.addHeader("Content-type", "text/html;charset=UTF-8");
		client.get(urlString, params, res);
	}

	public static void post(String urlString, RequestParams params, JsonHttpResponseHandler res)
	{
		client.setTimeout(Contants.DEFAULT_TIMEOUT); 
		client.addHeader("Content-type", "application/json;charset=UTF-8");
		client.post(urlString, params, res);
	}

	public static void post(Context mContext, String urlString, String jsonString, JsonHttpResponseHandler res)
	{
		ByteArrayEntity entity = null;
		try {
			// The JSON text is sent as its UTF-8 bytes with its own application/json type. Every
			// Java platform must support UTF-8, so the catch is not expected to run.
			entity = new ByteArrayEntity(jsonString.getBytes("UTF-8"));
			entity.setContentType(new BasicHeader("Content-Type", "application/json"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		client.setTimeout(Contants.DEFAULT_TIMEOUT); 
		// This overload passes the Context on with the request and adds no header to the client
		// itself.
		client.post(mContext, urlString, entity, "application/json",
				res);
	}

	/**
	 * 二进制数据请求
	 * @param uString
	 * @param bHandler
	 */
	public static void get(String uString, BinaryHttpResponseHandler bHandler) {
		// Binary requests set the timeout, and this get sets no Content-type of its own.
		client.setTimeout(Contants.DEFAULT_TIMEOUT);
		client.get(uString, bHandler);
	}

	public static void post(String uString, BinaryHttpResponseHandler bHandler){
		client.setTimeout(Contants.DEFAULT_TIMEOUT);
		client.addHeader("Content-type", "text/html;charset=UTF-8");
		client.post(uString,bHandler);
	}
}
