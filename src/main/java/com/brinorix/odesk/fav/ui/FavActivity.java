/*
 * Shows the favourites in the favorites SharedPreferences file, which maps each post's link to its
 * title, as a plain list of titles. A tap opens the link at that row with ACTION_VIEW. links and
 * the title list are built in the same key order, so a row's position indexes both.
 */
package com.brinorix.odesk.fav.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.brinorix.odesk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lists the kept posts by title; a tap opens a post
 *
 */
public class FavActivity extends Activity implements AdapterView.OnItemClickListener {
	/** The SharedPreferences that keep the favourites, each post's link with its title. */
	public static final String FAVORITES = "favorites";
	private List<String> links;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fav);
		Map<String, ?> favorites = getSharedPreferences(FAVORITES, MODE_PRIVATE).getAll();
		// Key order is whatever the map yields, not the order posts were kept, and the list is
		// read only once per creation.
		links = new ArrayList<String>(favorites.keySet());
		List<Object> titles = new ArrayList<Object>();
		for (String link : links)
			titles.add(favorites.get(link));
		ListView listView = findViewById(R.id.fav_view);
		listView.setAdapter(new ArrayAdapter<Object>(this, android.R.layout.simple_list_item_1, titles));
		listView.setOnItemClickListener(this);
		if (links.isEmpty())
			Toast.makeText(this, R.string.no_favorites, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(links.get(position))));
	}
}
