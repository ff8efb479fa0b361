package com.calvanix.wezeit.activity;

import android.app.Activity;
import android.os.Bundle;

import com.calvanix.wezeit.application.WezeitApplication;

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


}
