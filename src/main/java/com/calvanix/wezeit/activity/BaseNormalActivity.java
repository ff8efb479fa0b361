package com.calvanix.wezeit.activity;

import android.app.Activity;
import android.os.Bundle;

import com.calvanix.wezeit.application.WezeitApplication;
import com.umeng.analytics.MobclickAgent;
import com.wbtech.ums.UmsAgent;

/**
 * Same lifecycle reporting as BaseFragmentActivity, for plain activities; keep the two in step.
 */
public class BaseNormalActivity extends Activity
{
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    WezeitApplication application = (WezeitApplication) getApplication();
    if (application != null)
    {
      application.onActivityCreated(this);
    }
  }


  @Override
  protected void onResume()
  {
    // A null application only skips the report; the superclass call still runs.
    WezeitApplication application = (WezeitApplication) getApplication();
    if (application != null)
    {
      application.onActivityResumed(this);
    }
    super.onResume();
  }


  @Override
  protected void onPause()
  {
    WezeitApplication application = (WezeitApplication) getApplication();
    if (application != null)
    {
      application.onActivityPaused(this);
    }
    super.onPause();
  }


  @Override
  protected void onDestroy()
  {
    WezeitApplication application = (WezeitApplication) getApplication();
    if (application != null)
    {
      application.onActivityDestroyed(this);
    }
    super.onDestroy();
  }


  // Analytics hooks of the other version's screens, called by them from the matching lifecycle
  // step (the same agents BaseAnalyticsActivity reports to).

  protected void onBaseCreate()
  {
    UmsAgent.postClientData(this);
  }


  protected void onBaseResume()
  {
    MobclickAgent.onResume(this);
    UmsAgent.onResume(this);
  }


  protected void onBasePause()
  {
    MobclickAgent.onPause(this);
    UmsAgent.onPause(this);
  }


  // The agents keep nothing per screen, so there is nothing to release.
  protected void onBaseDestroy()
  {
  }


  // The same hooks under the names MepoSelectActivity calls them by.

  protected void afterCreate()
  {
    onBaseCreate();
  }


  protected void afterResume()
  {
    onBaseResume();
  }


  protected void afterPause()
  {
    onBasePause();
  }


  protected void beforeDestroy()
  {
    onBaseDestroy();
  }
}
