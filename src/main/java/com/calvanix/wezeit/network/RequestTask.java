package com.calvanix.wezeit.network;

import android.app.Activity;

import java.util.HashMap;

/**
 * The add-user post under the name BaseFragmentActivity uses: posts the parameters to the url on a
 * background thread, stores the returned user and reports through the listener (type 103:
 * tourist registration).
 */
public class RequestTask extends AddUsertAsynTask {

    public RequestTask(Activity activity, HashMap<String, String> params, int type, String url,
                       IRegisterLogin listener) {
        // Every argument is passed on unchanged; the posting, storing and reporting all happen in
        // AddUsertAsynTask.
        super(activity, params, type, url, listener);
    }
}
