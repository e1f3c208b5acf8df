package cn.com.dordaren.base.util;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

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
            // Decodes with the platform default charset and ignores any charset in the response
            // headers.
            String json = new String(
                    response.data);
            LogUtil.d(TAG, json);
            return Response.success(
                    mGson.fromJson(json, mType),
                    HttpHeaderParser.parseIgnoreCacheHeaders(response));
        } catch (JsonSyntaxException e) {
            // Only syntax errors become a ParseError. An empty body parses to null and is still
            // delivered as a success.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // Runs on Volley's delivery thread, which is the main thread by default.
        mListener.onResponse(response);
    }
}
