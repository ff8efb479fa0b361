/*
 * Sends signed POST requests that change a user's personal data and reports each outcome to a
 * single listener. Both request methods build the same URL and signed parameter map, differ only
 * in how the reply body is parsed, and route parsed replies through a shared handler that checks
 * the status before calling the listener. The listener comes from the constructor or the setter;
 * with the Context constructor it stays null until the setter runs, and until then results are
 * dropped.
 */
package com.calvanix.wezeit.network;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.calvanix.wezeit.entity.ChangePersonalInfoResult;
import com.calvanix.wezeit.entity.NetData;
import com.calvanix.wezeit.interfac.OnDataRequestListener;
import com.calvanix.wezeit.utils.DebugUtils;

import java.lang.reflect.Type;
import java.util.Map;

public class PersonalDataRequest extends BaseDataRequest {

	private OnDataRequestListener<ChangePersonalInfoResult> mOnChangeUserDataRequestListener;

	private Context mContext;

	public PersonalDataRequest(Context context) {
		mContext = context;
	}

	public PersonalDataRequest(OnDataRequestListener<ChangePersonalInfoResult> dataReqListener) {
		mOnChangeUserDataRequestListener = dataReqListener;
	}

	public void requestChangeUserData(Map<String, String> params) {
		String url = WezeitAPI.getChangeUserDataUrl();
		Map map = WezeitAPI.convertUrlMap2SignedMap(url, params);

		DebugUtils.d("personal2 requestChangeUserData url: " + url);
		DebugUtils.showMapData(map);

		Type type = new TypeToken<NetData>() {
		}.getType();

		VolleyPostRequest<NetData> request = new VolleyPostRequest<NetData>(url, type,
				new Response.Listener<NetData>() {

					@Override
					public void onResponse(NetData arg0) {
						// The reply is parsed as raw NetData, so its payload is replaced with an
						// empty ChangePersonalInfoResult and the listener receives a blank object,
						// not server data.
						arg0.setDatas(new ChangePersonalInfoResult());
						handleChangePersonalInfoRequestSuccess(arg0);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						// Used only when Volley passes no error object; otherwise the error's own
						// text is reported.
						String errorMsg = "network error";
						if (arg0 != null) {
							errorMsg = arg0.toString();
						}
						if (mOnChangeUserDataRequestListener != null) {
							mOnChangeUserDataRequestListener.onDataRequsetFailed(errorMsg);
						}
					}
				}, map);
		request(request);
	}

	public void requestChangeInviteCardData(Map<String, String> params) {
		// Same endpoint as requestChangeUserData; only the response typing differs.
		String url = WezeitAPI.getChangeUserDataUrl();
		Map map = WezeitAPI.convertUrlMap2SignedMap(url, params);
		DebugUtils.d("personal2 requestChangeUserData url: " + url);

		// The payload is parsed into ChangePersonalInfoResult here, so the listener receives
		// whatever fields the server returned.
		Type type = new TypeToken<NetData<ChangePersonalInfoResult>>() {
		}.getType();

		VolleyPostRequest<NetData<ChangePersonalInfoResult>> request = new VolleyPostRequest<NetData<ChangePersonalInfoResult>>(
				url, type, new Response.Listener<NetData<ChangePersonalInfoResult>>() {

					@Override
					public void onResponse(NetData<ChangePersonalInfoResult> arg0) {
						handleChangePersonalInfoRequestSuccess(arg0);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						String errorMsg = "network error";
						if (arg0 != null) {
							errorMsg = arg0.toString();
						}
						if (mOnChangeUserDataRequestListener != null) {
							mOnChangeUserDataRequestListener.onDataRequsetFailed(errorMsg);
						}
					}
				}, map);
		request(request);
	}

	private void handleChangePersonalInfoRequestSuccess(NetData<ChangePersonalInfoResult> data) {
		DebugUtils.d("personal2 handleSimpleRequestSuccess data null: " + (data == null));

		// Only a status exactly equal to "ok" (case-sensitive) succeeds; a null reply or a status
		// such as "OK" or "fail" reports "status error".
		if (data == null || !"ok".equals(data.getStatus())) {
			DebugUtils.d("personal2 request data error");
			if (mOnChangeUserDataRequestListener != null) {
				mOnChangeUserDataRequestListener.onDataRequsetFailed("status error");
			}
		} else if (mOnChangeUserDataRequestListener != null) {
			mOnChangeUserDataRequestListener.onDataRequsetSuccess(data.getDatas());
		}
	}

	public void setOnChangeUserDataRequestListener(
			OnDataRequestListener<ChangePersonalInfoResult> dataRequestListener) {
		mOnChangeUserDataRequestListener = dataRequestListener;
	}

}
