/*
 * Static helpers that build Volley requests, add them to one shared RequestQueue and return them.
 * The String and Gson variants of get and post share private factory methods that attach
 * parameters and set caching. GET parameters are moved into the query string by withQuery, POST
 * form parameters are supplied through getParams, and postJson sends a raw string body as JSON.
 * display loads an image into an ImageView through the same queue.
 */
package cn.com.dordaren.base.util;

import android.widget.ImageView;

import cn.com.dordaren.base.app.BaseApp;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * @description HTTP请求工具类
 * 
 */
public class VolleyUtils {

	private static final String TAG = "VolleyUtils";

	/**
	 * Built when the class first loads, using the BaseApp instance as its context. Every request
	 * made here, and any caller of getQueue, share this queue.
	 */
	private static RequestQueue mQueue = Volley
			.newRequestQueue(BaseApp.getInstance());

	/** GET请求 ***/
	public static StringRequest get(String url,
			final Map<String, String> mParams, Listener<String> listener,
			ErrorListener errorListener) {
		// The map still goes to the factory, but for GET only the query string built by withQuery
		// carries the parameters.
		StringRequest mRequest = getStringRequest(Method.GET, withQuery(url, mParams), mParams,
				listener, errorListener);
		mQueue.add(mRequest);
		return mRequest;
	}

	/** GET请求 ***/
	public static <T> GsonRequest<T> get(String url,
			final Map<String, String> mParams, Type type,
			Listener<T> listener, ErrorListener errorListener) {
		// GET Gson requests are never cached here, because false is passed for shouldCache.
		GsonRequest<T> mRequest = getGsonRequest(Method.GET, withQuery(url, mParams), mParams,
				type, listener, errorListener, false);
		mQueue.add(mRequest);
		return mRequest;
	}

	/** GET参数按UTF-8编码拼到URL后，Volley只把getParams()作为POST/PUT的body发送 ***/
	private static String withQuery(String url, Map<String, String> mParams) {
		// A null or empty map leaves the URL unchanged.
		if (mParams == null || mParams.isEmpty()) {
			return url;
		}
		StringBuilder query = new StringBuilder(url);
		// For example, a/b?x=1 with {k: "v w"} becomes a/b?x=1&k=v+w. Without an existing ? the
		// first pair starts with ?. Keys and values are form-encoded, so a space becomes +. Pairs
		// follow the map's iteration order.
		char separator = url.contains("?") ? '&' : '?';
		try {
			for (Map.Entry<String, String> entry : mParams.entrySet()) {
				query.append(separator).append(URLEncoder.encode(entry.getKey(), "UTF-8"))
						.append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				separator = '&';
			}
		} catch (UnsupportedEncodingException uee) {
			// UTF-8 support is required on every Java platform, so this wrap only satisfies the
			// checked exception.
			throw new RuntimeException(uee);
		}
		return query.toString();
	}

	/** POST请求 ***/
	public static StringRequest post(String url,
			final Map<String, String> mParams, Listener<String> listener,
			ErrorListener errorListener) {
		StringRequest mRequest = getStringRequest(Method.POST, url, mParams,
				listener, errorListener);
		mQueue.add(mRequest);
		return mRequest;
	}

	/** POST请求 ***/
	public static <T> GsonRequest<T> post(String url,
			final Map<String, String> mParams, Type type,
			Listener<T> listener, ErrorListener errorListener, boolean shouldCache) {
		// Only this overload and the postJson overload with shouldCache pass the caller's cache
		// flag through. The other overloads pass false.
		GsonRequest<T> mRequest = getGsonRequest(Method.POST, url, mParams,
				type, listener, errorListener, shouldCache);
		mQueue.add(mRequest);
		return mRequest;
	}

	/** POST请求 ***/
	public static <T> GsonRequest<T> post(String url,
			final Map<String, String> mParams, Type type,
			Listener<T> listener, ErrorListener errorListener) {
		GsonRequest<T> mRequest = getGsonRequest(Method.POST, url, mParams,
				type, listener, errorListener, false);
		mQueue.add(mRequest);
		return mRequest;
	}

	/** POST请求 ***/
	public static <T> GsonRequest<T> postJson(String url,
			final String mParams, Type type,
			Listener<T> listener, ErrorListener errorListener, boolean shouldCache) {
		GsonRequest<T> mRequest = getGsonRequest(Method.POST, url, mParams,
				type, listener, errorListener, shouldCache);
		mQueue.add(mRequest);
		return mRequest;
	}

	/** POST请求 ***/
	public static <T> GsonRequest<T> postJson(String url,
			final String mParams, Type type,
			Listener<T> listener, ErrorListener errorListener) {
		GsonRequest<T> mRequest = getGsonRequest(Method.POST, url, mParams,
				type, listener, errorListener, false);
		mQueue.add(mRequest);
		return mRequest;
	}

	/**
	 * 请求定制
	 * 
	 * @param method
	 *            请求方式
	 * @param url
	 *            地址
	 * @param mParams
	 *            请求参数
	 * @param listener
	 *            请求结果监听
	 * @param errorListener
	 *            错误结果监听
	 * @return
	 */
	private static StringRequest getStringRequest(int method, String url,
			final Map<String, String> mParams, Listener<String> listener,
			ErrorListener errorListener) {
		StringRequest mRequest = new StringRequest(method, url, listener,
				errorListener) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				// A fresh copy is taken each time Volley asks for parameters, so changes the
				// caller makes to its map before that moment are still sent. A null map falls back
				// to Volley's default.
				return mParams == null ? super.getParams() : new HashMap<>(
						mParams);
			}

			@Override
			public String getPostBodyContentType() {
				return super.getPostBodyContentType();
			}
		};
		// String requests are never cached, whatever the caller does.
		mRequest.setShouldCache(false);
		return mRequest;
	}

	/**
	 * 请求定制
	 * 
	 * @param method
	 *            请求方式
	 * @param url
	 *            地址
	 * @param mParams
	 *            请求参数
	 * @param listener
	 *            请求结果监听
	 * @param errorListener
	 *            错误结果监听
	 * @return
	 */
	private static <T> GsonRequest<T> getGsonRequest(int method, String url,
			final Map<String, String> mParams, Type type,
			Listener<T> listener, ErrorListener errorListener, boolean shouldCache) {
		// Logs the full URL, including any GET query that withQuery added.
		LogUtil.d(TAG, url);
		GsonRequest<T> mRequest = new GsonRequest<T>(method, url, type,
				listener, errorListener) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> params = mParams == null ? super.getParams() : new HashMap<>(
						mParams);	
				// The caller's map is logged each time Volley asks for parameters.
				if (mParams != null)
					LogUtil.d(TAG, mParams.toString());
				return params;
			}

		};
		// When caching is on, GsonRequest gives stored entries a 3-minute soft TTL and a 24-hour
		// TTL, whatever the server's cache headers say.
		mRequest.setShouldCache(shouldCache);
		return mRequest;
	}

	/**
	 * 请求定制
	 * 
	 * @param method
	 *            请求方式
	 * @param url
	 *            地址
	 * @param mParams
	 *            请求参数
	 * @param listener
	 *            请求结果监听
	 * @param errorListener
	 *            错误结果监听
	 * @return
	 */
	private static <T> GsonRequest<T> getGsonRequest(int method, String url,
			final String mParams, Type type,
			Listener<T> listener, ErrorListener errorListener, boolean shouldCache) {
		LogUtil.d(TAG, url);
		GsonRequest<T> mRequest = new GsonRequest<T>(method, url, type,				
				listener, errorListener) {
			@Override
			public byte[] getBody() throws AuthFailureError {
				try {
					if (mParams != null)
						LogUtil.d(TAG, mParams.toString());
					// A null string produces no body. Otherwise the string is sent as its UTF-8
					// bytes.
					byte[] data = mParams == null ? null : mParams.getBytes("UTF-8");
					return data;
				} catch (UnsupportedEncodingException uee) {
					throw new RuntimeException(uee);
				}
			}

			@Override
			public String getBodyContentType(){
				// Replaces the form content type Volley would otherwise declare, because the body
				// is the caller's string sent as-is.
				return "application/json";
			}

		};
		mRequest.setShouldCache(shouldCache);
		
		return mRequest;
	}

	public static void display(ImageView imageView, String imageUrl) {
		// Zero bounds select the unscaled load in the overload below.
		display(imageView, imageUrl, 0, 0);
	}

	public static void display(ImageView imageView, String imageUrl,
			int maxWidth, int maxHeight) {

		// A new ImageLoader and BitmapCache are created on each call. Only the request queue is
		// shared between calls.
		ImageLoader imageLoader = new ImageLoader(mQueue, new BitmapCache());

		// Passing 0 for both the default and error resources means the listener sets no
		// placeholder and no error image on the view.
		ImageListener listener = ImageLoader.getImageListener(imageView, 0, 0);

		// Both bounds must be non-zero to scale. For example, display(v, url, 200, 0) takes the
		// else branch and loads the image at full size.
		if (maxWidth != 0 && maxHeight != 0) {
			imageLoader.get(imageUrl, listener, maxWidth, maxHeight);
		} else {
			imageLoader.get(imageUrl, listener);
		}
	}

	/**
	 * Gives access to the shared queue, for requests built outside this class.
	 */
	public static RequestQueue getQueue() {
		return mQueue;
	}
}
