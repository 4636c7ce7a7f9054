/*
 * Wraps one shared AsyncHttpClient behind a lazily created singleton and sends GET and POST
 * requests through it. Before each request it installs a PersistentCookieStore built from the
 * context captured at creation. It then resolves the path with Utils.getURL and the caller's
 * context, and hands the response handler to the client.
 */
package com.neusoft.kz.net;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.neusoft.kz.utils.Contants;
import com.neusoft.kz.utils.Utils;

public class GxMoblieClient {
	private AsyncHttpClient client;

	private Context mcontext;
	static GxMoblieClient gxMoClient = null;

	/**
	 * The context passed on the first call is kept for the life of the instance; contexts passed
	 * on later calls are ignored here.
	 */
	public static GxMoblieClient getIntance(Context context) {
		if (gxMoClient == null) {
			gxMoClient = new GxMoblieClient(context);
		}
		return gxMoClient;
	}

	private GxMoblieClient(Context context) {
		client = new AsyncHttpClient();
		client.setTimeout(Contants.DEFAULT_TIMEOUT);
		mcontext = context;

	}

	public void get(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler, Context context) {
		PersistentCookieStore pc = new PersistentCookieStore(mcontext);
		client.setCookieStore(pc);
		client.get(Utils.getURL(url, context), params, responseHandler);
	}

	public void post(String url, RequestParams params,
			ResponseHandlerInterface jr, Context context) {
		PersistentCookieStore pc = new PersistentCookieStore(mcontext);
		client.setTimeout(Contants.DEFAULT_TIMEOUT);
		client.setCookieStore(pc);
		client.post(Utils.getURL(url, context), params, jr);
	}

	public void post(String url, RequestParams params,
			ResponseHandlerInterface jr, Context context, int timeout) {
		PersistentCookieStore pc = new PersistentCookieStore(mcontext);
		// The timeout is set on the shared client, so it stays in effect for later get calls until
		// another post resets it to the default.
		client.setTimeout(timeout);
		client.setCookieStore(pc);
		client.post(Utils.getURL(url, context), params, jr);
	}

}
