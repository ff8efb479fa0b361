package com.calvanix.wezeit.util;

import com.calvanix.wezeit.network.WezeitAPI;
import com.calvanix.wezeit.tools.CommonUtils;

import java.util.HashMap;

/**
 * Signs a fully built request of the mood and mepo screens in place: adds the time and the
 * signature over every parameter (the whole-signed form of network.WezeitAPI).
 */
public class MoodRequestSigner {

    public static void sign(HashMap<String, String> params) {
        if (params == null) {
            return;
        }
        // An existing time is kept and signed as given.
        if (!params.containsKey("time")) {
            // Seconds, e.g. 1700000000123 ms gives "1700000000".
            params.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        }
        // Added last, so the signature covers the time as well.
        params.put(WezeitAPI.KEY_SIGN, CommonUtils.getSignature(params));
    }
}
