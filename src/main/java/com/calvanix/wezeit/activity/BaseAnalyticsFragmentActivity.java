/*
 * Gives FragmentActivity subclasses the same lifecycle reporting as BaseAnalyticsActivity. Create,
 * resume, pause and destroy are forwarded to WezeitApplication, and resume and pause also go to
 * both analytics agents. Create posts client data once per instance. Apart from the base class,
 * the two files run the same steps in the same order.
 */
package com.calvanix.wezeit.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.calvanix.wezeit.application.WezeitApplication;
import com.calvanix.wezeit.utils.DebugUtils;
import com.umeng.analytics.MobclickAgent;
import com.wbtech.ums.UmsAgent;

public class BaseAnalyticsFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        onCreateActivity2Application();
        UmsAgent.postClientData(this);
    }

    @Override
    protected void onResume() {
        // The application is notified before super.onResume, and the analytics agents after it.
        onResumeActivity2Application();
        super.onResume();
        MobclickAgent.onResume(this);
        UmsAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        DebugUtils.d("video2 column activity onpause");
        onPauseActivity2Application();
        super.onPause();
        MobclickAgent.onPause(this);
        UmsAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // The application is told of the destroy before the framework tears the activity down.
        onDestroyActivity2Application();
        super.onDestroy();
    }

    // 转发到Application
    private void onCreateActivity2Application() {
        // This casts getApplication to WezeitApplication, so the app must use that Application
        // class or the cast throws.
        WezeitApplication app = (WezeitApplication) getApplication();
        if (app != null) {
            app.onCreateActivity(this);
        }
    }

    private void onResumeActivity2Application() {
        WezeitApplication app = (WezeitApplication) getApplication();
        if (app != null) {
            app.onResumeActivity(this);
        }
    }

    private void onPauseActivity2Application() {
        WezeitApplication app = (WezeitApplication) getApplication();
        if (app != null) {
            app.onPauseActivity(this);
        }
    }

    private void onDestroyActivity2Application() {
        WezeitApplication app = (WezeitApplication) getApplication();
        if (app != null) {
            app.onDestroyActivity(this);
        }
    }
}
