/*
 * Gives plain activities the app-wide lifecycle reporting. Each of create, resume, pause and
 * destroy is forwarded to WezeitApplication, and resume and pause also go to both analytics
 * agents. Create additionally posts client data once per instance.
 */
package com.calvanix.wezeit.activity;

import android.app.Activity;
import android.os.Bundle;

import com.calvanix.wezeit.application.WezeitApplication;
import com.calvanix.wezeit.utils.DebugUtils;
import com.umeng.analytics.MobclickAgent;
import com.wbtech.ums.UmsAgent;

public class BaseAnalyticsActivity extends Activity {

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        onCreateActivity2Application();
        UmsAgent.postClientData(this);
    }

    @Override
    protected void onResume() {
        // The application hears of the resume before the framework's onResume, and the agents only
        // after it.
        onResumeActivity2Application();
        super.onResume();
        MobclickAgent.onResume(this);
        UmsAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        DebugUtils.d("video2 column activity onpause");
        // The application is told of the pause before super.onPause runs, and the agents are told
        // after it.
        onPauseActivity2Application();
        super.onPause();
        MobclickAgent.onPause(this);
        UmsAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        onDestroyActivity2Application();
        super.onDestroy();
    }

    // Forwarded to WezeitApplication
    private void onCreateActivity2Application() {
        // The cast requires the app's Application class to be WezeitApplication. The null check
        // only covers a missing application.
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
