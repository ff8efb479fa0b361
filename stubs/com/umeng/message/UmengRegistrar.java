/*
 * Stand-in for Umeng push's com.umeng.message.UmengRegistrar, which no registry serves: the device
 * never registers for push, so its registration id is empty.
 */
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

    private UmengRegistrar() {
    }

    /** The push device token; "" as the device is not registered. */
    public static String getRegistrationId(Context context) {
        return "";
    }
}
