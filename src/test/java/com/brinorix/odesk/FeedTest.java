/*
 * Tests RssActivity and FavActivity against a loopback HTTP server that answers each request path
 * with the test resource of that name. open() starts RssActivity through its RSS_URL extra and
 * polls until the list fills or a toast appears. Between sleeps it runs the main looper, so the
 * background thread's UI callback is delivered. The tests check parsed rows and a tap's intent,
 * two failure cases, and the favourite round trip from a long press to FavActivity.
 */
package com.brinorix.odesk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brinorix.odesk.fav.ui.FavActivity;
import com.brinorix.odesk.rss.ui.RssActivity;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {
	private HttpServer server;
	private String address;

	@Before
	public void serveFeed() throws Exception {
		// Port 0 lets the system pick a free port, which address reads back after start.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			// A path with no such resource gives a null stream, so the handler throws before
			// sending any headers.
			byte[] body = getClass().getResourceAsStream(exchange.getRequestURI().getPath()).readAllBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		address = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/** Starts RssActivity as the menu does and waits until the feed is shown or has failed. */
	private RssActivity open(String url) throws InterruptedException {
		RssActivity activity = Robolectric.buildActivity(RssActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RssActivity.class).putExtra("RSS_URL", url)).setup().get();
		ListView list = activity.findViewById(R.id.rss_view);
		// Gives up after 500 rounds of 20 ms, about 10 s, and returns whatever is shown then,
		// leaving the failure to the assertions.
		for (int wait = 0; wait < 500 && list.getCount() == 0 && ShadowToast.getLatestToast() == null; wait++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return activity;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static String toast(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void feedListsItsPostsInOrderAndTapOpensPost() throws Exception {
		RssActivity activity = open(address + "/feed.xml");
		ListView list = activity.findViewById(R.id.rss_view);
		assertEquals(2, list.getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("Translate a manual", text(first, R.id.listtitle));
		assertEquals("Fri, 11 Dec 2026 09:00:00 +0000", text(first, R.id.listpubdate));
		assertEquals("Design a logo", text(list.getAdapter().getView(1, null, list), R.id.listtitle));
		list.performItemClick(null, 1, 1);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://jobs.example/job/2", view.getDataString());
	}

	@Test
	public void feedThatFailsShowsFailureAndEmptyList() throws Exception {
		// Port 1 on loopback is expected to refuse the connection, and /hosts is a served resource
		// that getPosts is expected to reject.
		for (String url : new String[] { "http://127.0.0.1:1/feed.xml", address + "/hosts" }) {
			// Reset each round, because open() stops waiting as soon as any toast exists.
			ShadowToast.reset();
			RssActivity activity = open(url);
			assertEquals(toast(R.string.item_get_failed), ShadowToast.getTextOfLatestToast());
			assertEquals(0, ((ListView) activity.findViewById(R.id.rss_view)).getCount());
		}
	}

	@Test
	public void longPressKeepsPostOnceAndFavoritesListAndOpenIt() throws Exception {
		Activity empty = Robolectric.setupActivity(FavActivity.class);
		// This runs before any favourite is kept and relies on Robolectric giving each test fresh
		// preferences.
		assertEquals(toast(R.string.no_favorites), ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) empty.findViewById(R.id.fav_view)).getCount());

		ShadowToast.reset();
		ListView list = open(address + "/feed.xml").findViewById(R.id.rss_view);
		// The listener is called directly with a null view, which onItemLongClick never reads.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		assertEquals(toast(R.string.favorite_success), ShadowToast.getTextOfLatestToast());
		// The second press on the same post must find its link already stored.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		assertEquals(toast(R.string.favorite_duplicate), ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		Activity favorites = Robolectric.setupActivity(FavActivity.class);
		ListView kept = favorites.findViewById(R.id.fav_view);
		assertEquals(1, kept.getCount());
		assertEquals("Translate a manual", kept.getItemAtPosition(0));
		// A non-empty favourites list shows no toast.
		assertNull(ShadowToast.getLatestToast());
		kept.performItemClick(null, 0, 0);
		assertEquals("http://jobs.example/job/1", shadowOf(favorites).getNextStartedActivity().getDataString());
	}
}
