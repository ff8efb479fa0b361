/*
 * A Volley POST request that sends a string map as form parameters and decodes the response. If a
 * Gson Type is given, the body is deserialized into that type. Otherwise the raw response string
 * is handed to the listener as T. Volley calls getParams to build the body, parseNetworkResponse
 * on its worker thread, and deliverResponse with the parsed value.
 */
package com.calvanix.wezeit.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.calvanix.wezeit.utils.DebugUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * 通用的参数型请求
 */

public class VolleyPostRequest<T> extends Request<T> {

	private Response.Listener<T> mListener;
	private Map<String, String>  mMap;
	private Type mType;

	/**
	 * Without a Type, T must be String on the caller's side, because the raw text is cast to T
	 * unchecked.
	 */
	public VolleyPostRequest(String url, Response.Listener<T> listener,
							 Response.ErrorListener errorListener,Map<String, String> map) {
		super(Method.POST, url, errorListener);
		mListener = listener;
		mMap=map;
	}
 
	public VolleyPostRequest(String url, Type type , Response.Listener<T> listener,
							 Response.ErrorListener errorListener,Map<String, String> map) {
		super(Method.POST, url, errorListener);
		mType=type;
		mListener = listener;
		mMap=map;
	}

	
	/* (non-Javadoc)
	 * @see com.android.volley.Request#getParams()
	 */
	
	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// Volley form-encodes this map into the POST body; a null map means no body is sent.
		return mMap;
	}
	
	/* (non-Javadoc)
	 * @see com.android.volley.Request#parseNetworkResponse(com.android.volley.NetworkResponse)
	 */
	
	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			String jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			DebugUtils.d("volley2 personal2 parseNetworkResponse jsonString: " + jsonString);
			Gson gson = new Gson();
			T result = null;
			// The cast is unchecked, so a listener expecting a non-String T fails only when it
			// uses the value, not here.
			if(mType==null){
				result = (T) jsonString;
			}else {
				result = gson.fromJson(jsonString, mType);
			}
			return Response.success(result,
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		}
	}
	
	/* (non-Javadoc)
	 * @see com.android.volley.Request#deliverResponse(java.lang.Object)
	 */
	
	@Override
	protected void deliverResponse(T response) {
		mListener.onResponse(response);
	}

}
