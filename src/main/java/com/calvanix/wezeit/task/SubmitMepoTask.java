package com.calvanix.wezeit.task;

import android.content.Context;

import com.calvanix.wezeit.network.AddMepoTask;
import com.calvanix.wezeit.network.WezeitAPI;

import java.util.HashMap;

/**
 * Creates the picture post of MepoPublishActivity on the server (mepo/add) once its picture is
 * uploaded, through network.AddMepoTask; the parameters come from MepoRequestBuilder, signed.
 */
public class SubmitMepoTask extends AddMepoTask {

    public SubmitMepoTask(Context context, final SubmitCallback callback, HashMap<String, String> params) {
        // callback must be non-null; both results are passed on as AddMepoTask reports them.
        super(context, WezeitAPI.getAddMepoUrl(), new IAddMepo() {
            @Override
            public void onAddMepoSuccess() {
                callback.onSubmitSuccess();
            }

            @Override
            public void onAddMepoFailed(String error) {
                callback.onSubmitFailed(error);
            }
        }, signedWithUrl(params), 12);
    }

    /** The form signed together with the address's own parameters, as the server checks it. */
    private static HashMap<String, String> signedWithUrl(HashMap<String, String> params) {
        // Works on a copy, so the caller's map is left as given. A sign already in it is dropped
        // before convertUrlMap2SignedMap signs again.
        HashMap<String, String> form = new HashMap<String, String>(params);
        form.remove(WezeitAPI.KEY_SIGN);
        return WezeitAPI.convertUrlMap2SignedMap(WezeitAPI.getAddMepoUrl(), form);
    }
}
