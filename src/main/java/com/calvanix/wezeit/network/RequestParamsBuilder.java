package com.calvanix.wezeit.network;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Parameters and address of the signed device (tourist) request that BaseFragmentActivity sends:
 * the time in seconds and the device id, signed with WezeitAPI.SIGN_KEY.
 */
public class RequestParamsBuilder {

    /**
     * The text whose MD5 is the signature: the unsigned parameters sorted by key, joined as
     * "k1=v1&k2=v2", followed by the sign key (as CommonUtils.getSignature builds it).
     */
    public static String buildSignSource(String timestamp, String deviceId) {
        TreeMap<String, String> sorted = new TreeMap<String, String>(
                WezeitAPI.getTouristUrlMd5Map(timestamp, deviceId));
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        sb.append(WezeitAPI.SIGN_KEY);
        return sb.toString();
    }

    public static HashMap<String, String> buildSignedParams(String timestamp, String deviceId, String sign) {
        return WezeitAPI.getTouristUrlMap(timestamp, deviceId, sign);
    }

    public static String getRequestUrl() {
        return WezeitAPI.getTouristUrl();
    }
}
