package cn.com.dordaren.base.util;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

/**
 * Volley request that parses the response body with Gson into mType and hands the result to the
 * listener.
 */
public class GsonRequest<T> extends Request<T> {
	private static final String TAG = "GsonRequest";
    protected final Gson mGson;
    protected final Type mType;
    protected final Response.Listener<T> mListener;

    /**
     * Make a request and return a parsed object from JSON.
     *
     * @param method HTTP method of the request
     * @param url URL of the request to make
     * @param type 要解析的返回值得实体类
     * @param listener listener for the parsed result
     * @param errorListener listener for errors
     */
    public GsonRequest(int method, String url, Type type,
            Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mType = type;
        this.mListener = listener;
        this.mGson = new Gson();
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes with the charset named in the response headers, UTF-8 when none is named.
            String json = new String(
                    response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            LogUtil.d(TAG, json);
            return Response.success(
                    mGson.fromJson(json, mType),
                    parseIgnoreCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            // An empty body parses to null and is still delivered as a success.
            return Response.error(new ParseError(e));
        }
    }

    /**
     * 忽略服务器的缓存头(含no-cache)，缓存3分钟内直接使用，24小时后过期
     */
    private static Cache.Entry parseIgnoreCacheHeaders(NetworkResponse response) {
        Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
        if (entry == null) {
            // no-cache/no-store时parseCacheHeaders返回null
            entry = new Cache.Entry();
            entry.data = response.data;
            entry.responseHeaders = response.headers;
        }
        long now = System.currentTimeMillis();
        entry.softTtl = now + 3 * 60 * 1000;
        entry.ttl = now + 24 * 60 * 60 * 1000;
        return entry;
    }

    @Override
    protected void deliverResponse(T response) {
        // Runs on Volley's delivery thread, which is the main thread by default.
        mListener.onResponse(response);
    }
}
