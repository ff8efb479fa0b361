/*
 * Reports each lifecycle step (create, resume, pause, destroy) of a fragment-based screen to the
 * application object, skipping the report when no application is available. It also provides
 * shared helpers. One loading dialog is created on first use and reused. The login dialog screen
 * is started for a result, and the returned action is passed to a listener registered beforehand
 * with setLoginCallback. A request can be sent signed with the current time and the device id.
 */
package com.calvanix.wezeit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.calvanix.wezeit.application.WezeitApplication;
import com.calvanix.wezeit.callback.LoginRegisterListener;
import com.calvanix.wezeit.dialog.LoadingDialog;
import com.calvanix.wezeit.network.RequestParamsBuilder;
import com.calvanix.wezeit.network.RequestTask;
import com.calvanix.wezeit.tools.CommonUtils;

import java.util.HashMap;

public class BaseFragmentActivity extends FragmentActivity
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


  /**
   * Stays null until setLoginCallback is called; onActivityResult then skips the notification.
   */
  LoginRegisterListener loginCallback;


  public final void setLoginCallback(LoginRegisterListener callback)
  {
    loginCallback = callback;
  }


  /**
   * Does nothing when no dialog has been created yet or when it is already hidden.
   */
  static void dismissLoadingDialog(BaseFragmentActivity activity)
  {
    if (activity.loadingDialog != null && activity.loadingDialog.isShowing())
    {
      activity.loadingDialog.dismiss();
    }
  }


  /**
   * Later calls reuse the same dialog, replace its cancel listener and change its message, but
   * call show() only when it is hidden.
   */
  protected final void showProgressDialog(int msgId)
  {
    if (loadingDialog == null)
    {
      loadingDialog = new LoadingDialog(this);
    }
    loadingDialog.setCancelListener(new DialogCancelListener(this));
    final LoadingDialog dialog = loadingDialog;
    dialog.setMessage(msgId);

    if (!dialog.isShowing())
    {
      dialog.show();
    }
  }


  /**
   * Null until the first showProgressDialog call creates it.
   */
  LoadingDialog loadingDialog;


  /**
   * The action travels in an extra, and request code 102 is what onActivityResult matches on.
   */
  protected final void startLoginActivity(int action)
  {
    Intent i = new Intent(this, LoginDialogActivity.class);
    i.putExtra("key_intent_login_register_target", action);
    startActivityForResult(i, 102);
  }


  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 102 && data != null)
    {
      // When the returned intent lacks the extra, the action defaults to 5.
      int action = data.getIntExtra(
              "key_intent_login_register_target",
              5);
      if (loginCallback != null)
      {
        loginCallback.onLoginRegisterSuccess(action);
      }
    }
  }


  // Sends a request signed with the current timestamp (in seconds) and the device id.
  static void sendSignedRequest(BaseFragmentActivity activity)
  {
    // Whole seconds since the epoch, so 1700000123456 ms becomes "1700000123".
    String timestamp = String.valueOf(System.currentTimeMillis() / 1000L);
    String deviceId = CommonUtils.getDeviceId(activity);
    // The signature is a hash of a source built from the same timestamp and device id that are
    // sent as parameters, so the two stay consistent.
    HashMap<String, String> params = RequestParamsBuilder.buildSignedParams(timestamp, deviceId,
            CommonUtils.hash(RequestParamsBuilder.buildSignSource(timestamp, deviceId)));
    String url = RequestParamsBuilder.getRequestUrl();
    new RequestTask(activity, params, 103, url, new SignedRequestCallback(activity)).execute(new Integer[0]);
  }


}
