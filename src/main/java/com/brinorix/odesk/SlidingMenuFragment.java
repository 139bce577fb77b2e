/*
 * Builds a two-section navigation menu as an expandable list: a section of job RSS feeds and a
 * general section with favorites and settings. Every group is expanded when the view is created
 * and cannot be collapsed. When a child is tapped, the host's sliding menu is toggled and the
 * item's activity is started with the item's key and value as an extra. createMenu builds fresh
 * objects on each call: onCreateView uses one list for the adapter, and onChildClick builds
 * another and indexes it by position, so both must come out in the same order. The host activity
 * must be a MainActivity.
 */
package com.brinorix.odesk;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.brinorix.odesk.fav.ui.FavActivity;
import com.brinorix.odesk.rss.ui.RssActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates the sliding menu fragment
 *
 */
public class SlidingMenuFragment extends Fragment implements ExpandableListView.OnChildClickListener {
	/**
	 * Package-private; assigned in onCreateView and used only there.
	 */
	ExpandableListView sectionListView;
	/**
	 * Looked up again from the host activity on every child click rather than cached at creation.
	 */
	private SlidingMenu slidingMenu;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The order of sections and items in this list fixes the group and child positions that
		// onChildClick later resolves against a second createMenu result.
		List<Section> sectionList = createMenu();
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		// The filter below multiplies each RGB channel by 0x7a/0xff, about 0.48, and adds nothing,
		// so a white background becomes grey 0x7a7a7a.
		View view = inflater.inflate(R.layout.slidingmenu_fragment, container, false);
		// tint the background of the menu view
		view.getBackground().setColorFilter(new LightingColorFilter(0x7a7a7a, 0));
		// create the list of sections in the sliding menu
		sectionListView = view.findViewById(R.id.slidingmenu_view);
	    // Hides the expand/collapse arrow, since groups never change state after the loop below.
	    sectionListView.setGroupIndicator(null);
		// Uses the activity as context, which is available here because onCreateView runs while
		// the fragment is attached.
		SectionListAdapter sectionListAdapter = new SectionListAdapter(getActivity(), sectionList);
		sectionListView.setAdapter(sectionListAdapter);
		// consume group clicks so groups cannot be collapsed
		sectionListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning true consumes the click, so the list's default expand/collapse never
				// runs and groups stay as the loop below leaves them.
				return true;
			}
	        
	    });
		// call back method when the section item is clicked
		sectionListView.setOnChildClickListener(this);
		// expand group when the slide menu appeared
	    int count = sectionListAdapter.getGroupCount();
	    // With createMenu's two sections, count is 2 and groups 0 and 1 are expanded.
	    for ( int position = 0; position < count; position++ )
	    	sectionListView.expandGroup(position);
		return view;
	}
	
	/**
	 * Returns a new list each call with no caching. Each addSectionItem call passes a label, a
	 * null, the activity class to launch, an extra key and an extra value, in that order.
	 */
	static List<Section> createMenu() {
		List<Section> sectionList = new ArrayList<Section>();
		// rss section
		Section oRssSection = new Section("Rss", "rss");
		// general section
		Section oGeneralSection = new Section("General", "book");

		// Every RSS item uses the key "RSS_URL" with its feed URL as the value, so RssActivity
		// receives the URL under that key. "Home" is child 0 of group 0.
		oRssSection.addSectionItem("Home", null, RssActivity.class, "RSS_URL", 
								"https://www.odesk.com/jobs/rss?nbs=1&g=&q=");
		oRssSection.addSectionItem("Accounting",null, RssActivity.class, "RSS_URL", 
				"https://www.odesk.com/jobs/rss?cn1[]=Accounting+%26+Consulting&cn2[]=Accounting&t[]=0&t[]=1&dur[]=0&dur[]=1&dur[]=13&dur[]=26&dur[]=none&wl[]=10&wl[]=30&wl[]=none&tba[]=1-9&tba[]=10-&exp[]=1&exp[]=2&exp[]=3&amount[]=Min&amount[]=Max&sortBy=s_ctime+desc");
		oRssSection.addSectionItem("Customer Service", null, RssActivity.class, "RSS_URL", 
				"https://www.odesk.com/jobs/rss?cn1[]=Customer+Service&t[]=0&t[]=1&dur[]=0&dur[]=1&dur[]=13&dur[]=26&dur[]=none&wl[]=10&wl[]=30&wl[]=none&tba[]=1-9&tba[]=10-&exp[]=1&exp[]=2&exp[]=3&amount[]=Min&amount[]=Max&sortBy=s_ctime+desc");
		oRssSection.addSectionItem("Data Entry", null, RssActivity.class, "RSS_URL", 
				"https://www.odesk.com/jobs/rss?cn1[]=Admin+Support&cn2[]=Data+Entry&t[]=0&t[]=1&dur[]=0&dur[]=1&dur[]=13&dur[]=26&dur[]=none&wl[]=10&wl[]=30&wl[]=none&tba[]=1-9&tba[]=10-&exp[]=1&exp[]=2&exp[]=3&amount[]=Min&amount[]=Max&sortBy=s_ctime+desc");
		oRssSection.addSectionItem("Personal Assistant (VA)", null, RssActivity.class, "RSS_URL", 
				"https://www.odesk.com/jobs/rss?cn1[]=Admin+Support&cn2[]=Personal+%2F+Virtual+Assistant&t[]=0&t[]=1&dur[]=0&dur[]=1&dur[]=13&dur[]=26&dur[]=none&wl[]=10&wl[]=30&wl[]=none&tba[]=1-9&tba[]=10-&exp[]=1&exp[]=2&exp[]=3&amount[]=Min&amount[]=Max&sortBy=s_ctime+desc");
		oRssSection.addSectionItem("Telemarketing", null, RssActivity.class, "RSS_URL", 
				"https://www.odesk.com/jobs/rss?cn1[]=Sales+%26+Marketing&cn2[]=Telemarketing+%26+Telesales&t[]=0&t[]=1&dur[]=0&dur[]=1&dur[]=13&dur[]=26&dur[]=none&wl[]=10&wl[]=30&wl[]=none&tba[]=1-9&tba[]=10-&exp[]=1&exp[]=2&exp[]=3&amount[]=Min&amount[]=Max&sortBy=s_ctime+desc");
		oRssSection.addSectionItem("Transcription", null, RssActivity.class, "RSS_URL", 
				"https://www.odesk.com/jobs/rss?cn1[]=Admin+Support&cn2[]=Transcription&t[]=0&t[]=1&dur[]=0&dur[]=1&dur[]=13&dur[]=26&dur[]=none&wl[]=10&wl[]=30&wl[]=none&tba[]=1-9&tba[]=10-&exp[]=1&exp[]=2&exp[]=3&amount[]=Min&amount[]=Max&sortBy=s_ctime+desc");
		// The three translation items share the same filters and differ only in the skills query.
		oRssSection.addSectionItem("Translation pg 1",null, RssActivity.class, "RSS_URL", 
				"https://www.odesk.com/jobs/rss?t[]=0&t[]=1&dur[]=0&dur[]=1&dur[]=13&dur[]=26&dur[]=none&wl[]=10&wl[]=30&wl[]=none&tba[]=1-9&tba[]=10-&exp[]=1&exp[]=2&exp[]=3&amount[]=Min&amount[]=Max&q=skills%3A%28translation-english-chinese%29&sortBy=s_ctime+desc");
		oRssSection.addSectionItem("Translation pg 2",null, RssActivity.class, "RSS_URL", 
				"https://www.odesk.com/jobs/rss?t[]=0&t[]=1&dur[]=0&dur[]=1&dur[]=13&dur[]=26&dur[]=none&wl[]=10&wl[]=30&wl[]=none&tba[]=1-9&tba[]=10-&exp[]=1&exp[]=2&exp[]=3&amount[]=Min&amount[]=Max&q=skills%3A%28translation-chinese-english%29&sortBy=s_ctime+desc");
		oRssSection.addSectionItem("Translation pg 3",null, RssActivity.class, "RSS_URL", 
				"https://www.odesk.com/jobs/rss?t[]=0&t[]=1&dur[]=0&dur[]=1&dur[]=13&dur[]=26&dur[]=none&wl[]=10&wl[]=30&wl[]=none&tba[]=1-9&tba[]=10-&exp[]=1&exp[]=2&exp[]=3&amount[]=Min&amount[]=Max&q=skills%3A%28translation-english-malay%29&sortBy=s_ctime+desc");
		oRssSection.addSectionItem("Graphic Design", null, RssActivity.class, "RSS_URL", 
				"https://www.odesk.com/jobs/rss?cn1[]=Design+%26+Creative&cn2[]=Graphic+Design&t[]=0&t[]=1&dur[]=0&dur[]=1&dur[]=13&dur[]=26&dur[]=none&wl[]=10&wl[]=30&wl[]=none&tba[]=1-9&tba[]=10-&exp[]=1&exp[]=2&exp[]=3&amount[]=Min&amount[]=Max&sortBy=s_ctime+desc");
		oRssSection.addSectionItem("Logo Design", null, RssActivity.class, "RSS_URL", 
				"https://www.odesk.com/jobs/rss?cn1[]=Design+%26+Creative&cn2[]=Logo+Design+%26+Branding&t[]=0&t[]=1&dur[]=0&dur[]=1&dur[]=13&dur[]=26&dur[]=none&wl[]=10&wl[]=30&wl[]=none&tba[]=1-9&tba[]=10-&exp[]=1&exp[]=2&exp[]=3&amount[]=Min&amount[]=Max&sortBy=s_ctime+desc");
		oRssSection.addSectionItem("Illustration", null, RssActivity.class, "RSS_URL", 
				"https://www.odesk.com/jobs/rss?cn1[]=Design+%26+Creative&cn2[]=Illustration&t[]=0&t[]=1&dur[]=0&dur[]=1&dur[]=13&dur[]=26&dur[]=none&wl[]=10&wl[]=30&wl[]=none&tba[]=1-9&tba[]=10-&exp[]=1&exp[]=2&exp[]=3&amount[]=Min&amount[]=Max&sortBy=s_ctime+desc");
		oRssSection.addSectionItem("Video Production", null, RssActivity.class, "RSS_URL", 
				"https://www.odesk.com/jobs/rss?cn1[]=Design+%26+Creative&cn2[]=Video+Production&t[]=0&t[]=1&dur[]=0&dur[]=1&dur[]=13&dur[]=26&dur[]=none&wl[]=10&wl[]=30&wl[]=none&tba[]=1-9&tba[]=10-&exp[]=1&exp[]=2&exp[]=3&amount[]=Min&amount[]=Max&sortBy=s_ctime+desc");
		oRssSection.addSectionItem("Animation", null, RssActivity.class, "RSS_URL", 
				"https://www.odesk.com/jobs/rss?cn1[]=Design+%26+Creative&cn2[]=Animation&t[]=0&t[]=1&dur[]=0&dur[]=1&dur[]=13&dur[]=26&dur[]=none&wl[]=10&wl[]=30&wl[]=none&tba[]=1-9&tba[]=10-&exp[]=1&exp[]=2&exp[]=3&amount[]=Min&amount[]=Max&sortBy=s_ctime+desc");
		oRssSection.addSectionItem("Presentations", null, RssActivity.class, "RSS_URL", 
				"https://www.odesk.com/jobs/rss?cn1[]=Design+%26+Creative&cn2[]=Presentations&t[]=0&t[]=1&dur[]=0&dur[]=1&dur[]=13&dur[]=26&dur[]=none&wl[]=10&wl[]=30&wl[]=none&tba[]=1-9&tba[]=10-&exp[]=1&exp[]=2&exp[]=3&amount[]=Min&amount[]=Max&sortBy=s_ctime+desc");
		oRssSection.addSectionItem("Audio Production", null, RssActivity.class, "RSS_URL", 
				"https://www.odesk.com/jobs/rss?cn1[]=Design+%26+Creative&cn2[]=Audio+Production&t[]=0&t[]=1&dur[]=0&dur[]=1&dur[]=13&dur[]=26&dur[]=none&wl[]=10&wl[]=30&wl[]=none&tba[]=1-9&tba[]=10-&exp[]=1&exp[]=2&exp[]=3&amount[]=Min&amount[]=Max&sortBy=s_ctime+desc");
		
		// general section items
		oGeneralSection.addSectionItem("Favorites", null, FavActivity.class, "", 
						"");
		// Both general items pass an empty key and value, so onChildClick still adds an extra,
		// just with an empty key. Favorites is child 0 and Settings child 1 of group 1.
		oGeneralSection.addSectionItem("Settings", null, SettingsActivity.class, "", 
				"");
		
		// Adding order sets group positions: Rss is 0 and General is 1.
		sectionList.add(oRssSection);
		sectionList.add(oGeneralSection);
		
		return sectionList;
	}
	
	/**
	 * Runs for taps on items inside a group; group header taps never reach here because they are
	 * consumed above.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// closes the menu on screen, which the activity holds
		slidingMenu = ((MainActivity) getActivity()).getSlidingMenu();
        // toggle flips the menu's state; the tap happens while the menu is showing, so this hides
        // it before the new activity starts.
        slidingMenu.toggle();
		// Looks the item up in a freshly built menu instead of the adapter, so both lists must
		// match. For example, group 1 and child 1 resolve to Settings and launch SettingsActivity.
		SectionItem oSectionItem = createMenu().get(groupPosition).getSectionItems().get(childPosition);
		Class<?> activity = oSectionItem.getActivity();
		String name = oSectionItem.getName();
		String value = oSectionItem.getValue();
		// The item's name field is used as the extra's key and its value field as the extra's
		// value.
		startActivity(new Intent(getActivity(),activity).putExtra(name, value));
		// The new activity has already been started above; this only tells the list the click is
		// not counted as handled.
		return false;
	}
}
