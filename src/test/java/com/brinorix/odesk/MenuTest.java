/*
 * Tests the launcher in Robolectric. It checks the menu's two groups and their item counts, and
 * that tapping items starts RssActivity, FavActivity and SettingsActivity. It also checks that
 * start-up sends the GCM register intent, that the showmenu preference decides whether the pane is
 * open at start, and that the home button toggles it. start() idles the main looper, so the
 * committed fragment transaction has run before the menu is read.
 */
package com.brinorix.odesk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.brinorix.odesk.fav.ui.FavActivity;
import com.brinorix.odesk.rss.ui.RssActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	private static MainActivity start() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void launcherShowsBothGroupsExpandedAndHeaderTapLeavesThem() {
		ExpandableListView menu = start().findViewById(R.id.slidingmenu_view);
		ExpandableListAdapter adapter = menu.getExpandableListAdapter();
		assertEquals(2, adapter.getGroupCount());
		assertEquals("Rss", ((Section) adapter.getGroup(0)).getTitle());
		assertEquals(17, adapter.getChildrenCount(0));
		assertEquals("General", ((Section) adapter.getGroup(1)).getTitle());
		assertEquals(2, adapter.getChildrenCount(1));
		assertEquals("Favorites", ((SectionItem) adapter.getChild(1, 0)).getTitle());
		assertEquals("Settings", ((SectionItem) adapter.getChild(1, 1)).getTitle());
		// Flat position 0 is the Rss header, and both groups must stay expanded after tapping it.
		menu.performItemClick(null, 0, 0);
		assertTrue(menu.isGroupExpanded(0));
		assertTrue(menu.isGroupExpanded(1));
	}

	@Test
	public void itemsStartTheirScreens() {
		MainActivity activity = start();
		ExpandableListView menu = activity.findViewById(R.id.slidingmenu_view);
		// This drops whatever start-up launched, so each getNextStartedActivity below returns the
		// intent from the click just before it.
		shadowOf(activity).clearNextStartedActivities();
		// flat positions: Rss header 0, its feeds 1 to 17, General header 18, Favorites 19, Settings 20
		menu.performItemClick(null, 2, 0);
		Intent feed = shadowOf(activity).getNextStartedActivity();
		assertEquals(RssActivity.class.getName(), feed.getComponent().getClassName());
		// Brackets stay unescaped in the extra, since RssActivity escapes them only when it
		// fetches.
		assertTrue(feed.getStringExtra("RSS_URL").startsWith("https://www.odesk.com/jobs/rss?cn1[]=Accounting+%26+Consulting&cn2[]=Accounting&"));
		menu.performItemClick(null, 19, 0);
		assertEquals(FavActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		menu.performItemClick(null, 20, 0);
		assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void startRegistersForPush() {
		// GCMRegistrar.register shows up as a started service whose intent carries the sender id
		// and a PendingIntent for the app.
		Intent register = shadowOf(start()).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		assertEquals("com.google.android.gsf", register.getPackage());
		assertEquals("YOUR_GCM_SENDER_ID", register.getStringExtra("sender"));
		assertTrue(register.getParcelableExtra("app") instanceof PendingIntent);
	}

	@Test
	public void showmenuSettingOpensThePaneAtStartAndHomeTogglesIt() {
		assertTrue(start().findViewById(R.id.slidingmenu).isShown());
		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		CheckBoxPreference showmenu = (CheckBoxPreference) settings.findPreference("showmenu");
		assertTrue(showmenu.isChecked());
		// setChecked writes the preference at once, so the next start() reads false.
		showmenu.setChecked(false);
		assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("showmenu", true));
		MainActivity activity = start();
		assertFalse(activity.findViewById(R.id.slidingmenu).isShown());
		// Home goes through onOptionsItemSelected, which toggles the closed pane open.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(activity.findViewById(R.id.slidingmenu).isShown());
	}
}
