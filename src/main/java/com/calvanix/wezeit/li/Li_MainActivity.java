/*
 * Hosts the login and phone-binding screens in one container and hands the device id and app
 * version to WezeitAPI each time it is created. On first creation it adds one fragment chosen by
 * the intent. On recreation it only gets the FragmentManager and relies on the framework to
 * restore the fragment added earlier.
 */
package com.calvanix.wezeit.li;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.network.WezeitAPI;
import com.calvanix.wezeit.tools.CommonUtils;

public class Li_MainActivity extends Activity{

	private FragmentManager manager;
	
	/**
	 * Only the first-creation branches assign these, so both stay null after a recreation.
	 */
	private Li_LoginFragment loginFragment;
	private Li_BindNumFragment bindNumFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.li_activity_main);
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		String bundle = intent.getStringExtra("tag");
		// On first creation, any "tag" other than exactly "bindphone", including a missing one
		// (null), opens the login fragment; on recreation the restored fragment is kept.
		if (savedInstanceState != null) {
			manager = getFragmentManager();
		} else if (!"bindphone".equals(bundle)) {
			loginFragment = new Li_LoginFragment();
			manager = getFragmentManager();
			FragmentTransaction ft = manager.beginTransaction();
			ft.add(R.id.mycontainer, loginFragment, "loginfra");
			ft.commit();
		} else {
			bindNumFragment = new Li_BindNumFragment(false);
			manager = getFragmentManager();
			FragmentTransaction ft1 = manager.beginTransaction();
			ft1.add(R.id.mycontainer,bindNumFragment,"bnfra");
			ft1.commit();
		}
		
		// Runs on recreation too, so the API state is set again each time the activity is rebuilt.
		WezeitAPI.setDeviceId(CommonUtils.getDeviceId(this));
		WezeitAPI.setAppVersion(CommonUtils.getVersionValue(this));
	}
	
}
