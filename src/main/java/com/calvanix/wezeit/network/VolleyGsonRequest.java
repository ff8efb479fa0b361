/*
 * A generic Volley request that decodes the response body as text using the charset from the
 * headers, deserializes it with Gson, and passes the result to a listener. The target is given
 * either as a Class or as a reflective Type for generic shapes. The two-argument-shorter
 * constructors default the method to GET.
 */
package com.calvanix.wezeit.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.calvanix.wezeit.utils.DebugUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

/**
 * 通用的应答结果是JsonObject的请求
 */

public class VolleyGsonRequest<T> extends Request<T> {
	private final Response.Listener<T> mListener;

	/**
	 * Only one of mClass and mType is set by each constructor; parseNetworkResponse tries mClass
	 * first.
	 */
	private Class<T> mClass = null;
	private Type mType; 

	public VolleyGsonRequest(int method, String url, Class<T> clazz,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		mClass = clazz;
		mListener = listener;
	}
	public VolleyGsonRequest(int method, String url,Type type,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		mType=type;
		mListener = listener;
	}

	public VolleyGsonRequest(String url, Class<T> clazz,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		this(Method.GET, url, clazz, listener, errorListener);
	}
	public VolleyGsonRequest(String url, Type type,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		this(Method.GET, url, type, listener, errorListener);
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			String jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			DebugUtils.d("discovery2 volley2 jsonString: " + jsonString);
			Gson gson = new Gson();
			// If neither target was set, a null result is still delivered as success.
			T result = null;
			if(mClass!=null)
				 result = gson.fromJson(jsonString, mClass);
			else if(mType!=null)
				result=gson.fromJson(jsonString, mType);
			return Response.success(result,
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		mListener.onResponse(response);
	}
}
