/*
 * Sets up the launcher. A SlidingMenu is attached over the content, its list comes from
 * SlidingMenuFragment, and the action bar's home button opens and closes it. The pane starts open
 * unless the showmenu preference is false. Each creation also asks for fine location and registers
 * with GCM under the gcm_sender_id string.
 */
package com.brinorix.odesk;

import android.Manifest.permission;
import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import com.google.android.gcm.GCMRegistrar;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * The launcher: a welcome with the sliding menu beside it, and the registration for push messages
 *
 */
public class MainActivity extends Activity {
	private SlidingMenu slidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		slidingMenu = new SlidingMenu(this);
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		slidingMenu.setMenu(R.layout.slidingmenu);
		getFragmentManager().beginTransaction().replace(R.id.slidingmenu, new SlidingMenuFragment()).commit();
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// The default is true, so on a first start with nothing saved the pane opens.
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("showmenu", true))
			slidingMenu.toggle();
		// geo messages need the device's location
		requestPermissions(new String[] { permission.ACCESS_FINE_LOCATION }, 0);
		GCMRegistrar.register(this, getString(R.string.gcm_sender_id));
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			slidingMenu.toggle();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
