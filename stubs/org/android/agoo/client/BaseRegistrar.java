/*
 * Stand-in for Umeng push's (Agoo) org.android.agoo.client.BaseRegistrar, which no registry
 * serves: the device never registers for push, so its registration id is empty.
 */
package org.android.agoo.client;

import android.content.Context;

public class BaseRegistrar {

    protected BaseRegistrar() {
    }

    /** The push device token; "" as the device is not registered. */
    public static String getRegistrationId(Context context) {
        return "";
    }
}
