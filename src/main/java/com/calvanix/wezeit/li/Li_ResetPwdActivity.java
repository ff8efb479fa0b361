/*
 * Hosts the password-change screen: it shows the container layout, attaches one reset-password
 * fragment, and stores the device ID and app version on WezeitAPI for later requests.
 */
package com.calvanix.wezeit.li;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.activity.BaseActivity;
import com.calvanix.wezeit.network.WezeitAPI;
import com.calvanix.wezeit.tools.CommonUtils;

public class Li_ResetPwdActivity extends BaseActivity {
    private Li_ResetPwdFragment lirpwdfra;
    private FragmentManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.li_activity_main_resetpwd);
        super.onCreate(savedInstanceState);
        manager = getFragmentManager();
        // The fragment is looked up by its tag first, so when the activity is recreated and the
        // framework restores the fragment, a second copy is not added to the container.
        lirpwdfra = (Li_ResetPwdFragment) manager.findFragmentByTag("lirpwdfra");
        if (lirpwdfra == null) {
            lirpwdfra = new Li_ResetPwdFragment();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(R.id.mycontainer_reset,lirpwdfra,"lirpwdfra");
            transaction.commit();
        }
        //设置deviceId,和appVersion
        WezeitAPI.setDeviceId(CommonUtils.getDeviceId(Li_ResetPwdActivity.this));
        WezeitAPI.setAppVersion(CommonUtils.getVersionValue(Li_ResetPwdActivity.this));
    }
}
