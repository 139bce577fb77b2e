/*
 * Downloads the RSS feed named by the RSS_URL extra, parses each item into a map of title, link
 * and pubDate, and shows title and date per row through a SimpleAdapter backed by posts. Download
 * and parse run on a new thread, and the result goes to the UI thread, which fills posts and
 * notifies the adapter, or shows a failure toast. A tap opens a post's link, and a long press
 * stores link and title in FavActivity's favorites preferences.
 */
package com.brinorix.odesk.rss.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.brinorix.odesk.R;
import com.brinorix.odesk.fav.ui.FavActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Lists the posts of the feed at RSS_URL; a tap opens a post, a long press keeps it as a favourite
 *
 */
public class RssActivity extends Activity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	/**
	 * The adapter shares this list. It changes only on the UI thread, and the click handlers index
	 * it by row position.
	 */
	private List<Map<String, String>> posts = new ArrayList<Map<String, String>>();
	private SimpleAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rss);
		ListView listView = findViewById(R.id.rss_view);
		adapter = new SimpleAdapter(this, posts, R.layout.activity_rss_row,
				new String[] { "title", "pubDate" }, new int[] { R.id.listtitle, R.id.listpubdate });
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		final String url = getIntent().getStringExtra("RSS_URL");
		// fetch the feed off the main thread, then show it on the main thread
		new Thread() {
			@Override
			public void run() {
				final List<Map<String, String>> items = getPosts(url);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// items is null on any fetch or parse failure and when the root is not
						// rss; an empty feed gives an empty list and so no toast.
						if (items == null) {
							Toast.makeText(RssActivity.this, R.string.item_get_failed, Toast.LENGTH_LONG).show();
						} else {
							posts.addAll(items);
							adapter.notifyDataSetChanged();
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Fetches the feed and reads its items (title, link, pubDate) in feed order; null when the feed
	 * can't be fetched or is no RSS.
	 */
	private static List<Map<String, String>> getPosts(String url) {
		try {
			// the feed addresses hold [] in their queries, which a URI takes only escaped
			HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url.replace("[", "%5B").replace("]", "%5D")));
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(response.getEntity().getContent());
			// A well-formed XML document whose root element has another name also counts as
			// failure.
			if (!"rss".equals(document.getDocumentElement().getNodeName()))
				return null;
			List<Map<String, String>> items = new ArrayList<Map<String, String>>();
			NodeList nodes = document.getElementsByTagName("item");
			for (int i = 0; i < nodes.getLength(); i++) {
				Map<String, String> post = new HashMap<String, String>();
				for (String tag : new String[] { "title", "link", "pubDate" }) {
					NodeList values = ((Element) nodes.item(i)).getElementsByTagName(tag);
					// A missing child gives an empty string, so every post map has all three keys.
					// Only the first matching descendant counts.
					post.put(tag, values.getLength() > 0 ? values.item(0).getTextContent().trim() : "");
				}
				items.add(post);
			}
			return items;
		} catch (Exception e) {
			Log.e("RssActivity", "Feed not read: " + url, e);
			return null;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(posts.get(position).get("link"))));
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		Map<String, String> post = posts.get(position);
		SharedPreferences favorites = getSharedPreferences(FavActivity.FAVORITES, MODE_PRIVATE);
		// Keyed by link: a post already kept is not rewritten, even if its title differs now.
		boolean kept = favorites.contains(post.get("link"));
		if (!kept)
			favorites.edit().putString(post.get("link"), post.get("title")).commit();
		Toast.makeText(this, kept ? R.string.favorite_duplicate : R.string.favorite_success, Toast.LENGTH_SHORT).show();
		// Returning true consumes the long press, so no click follows it.
		return true;
	}
}
