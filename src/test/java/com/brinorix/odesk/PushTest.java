/*
 * Tests GCMIntentService against PushBackend, a loopback server on port 80 that queues each form
 * posted to it. push() sends a broadcast as the push service would and takes the service start it
 * leads to. It runs that GCMIntentService by hand until it stops itself, then destroys it. The
 * tests cover registration and unregistration posts and a failed post being logged. They check
 * that a message becomes notification 50 with a receipt to count.php, and how geo messages depend
 * on the device's location.
 */
package com.brinorix.odesk;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import com.brinorix.odesk.backend.PushBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	// the message's place is London; Paris lies 343.5 km from it
	private static final double PARIS_LAT = 48.8566, PARIS_LONG = 2.3522;

	private PushBackend backend;
	private Application app;

	@Before
	public void startBackend() throws Exception {
		backend = new PushBackend(80);
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	/** Sends a broadcast as Google's push service does and runs the service it starts until it stops, then destroys it as the system does. */
	private void push(String action, String... extras) throws Exception {
		Intent intent = new Intent(action).addCategory("com.brinorix.odesk");
		// extras holds name, value pairs, so an odd count runs past the array's end.
		for (int i = 0; i < extras.length; i += 2)
			intent.putExtra(extras[i], extras[i + 1]);
		app.sendBroadcast(intent);
		// Idling delivers the broadcast, after which the service start it caused is read from the
		// shadow application.
		shadowOf(Looper.getMainLooper()).idle();
		ServiceController<GCMIntentService> controller = Robolectric.buildService(GCMIntentService.class, shadowOf(app).getNextStartedService());
		GCMIntentService service = controller.create().startCommand(0, 1).get();
		// An IntentService calls stopSelf once onHandleIntent returns, so this waits up to about
		// 10 s for that.
		for (int wait = 0; wait < 500 && !shadowOf(service).isStoppedBySelf(); wait++)
			Thread.sleep(20);
		controller.destroy();
	}

	/**
	 * Builds a message placed in London; only usingGeo and geoDistance vary between tests.
	 */
	private static String[] message(String usingGeo, String geoDistance) {
		return new String[] { "contentTitle", "New job", "contentText", "A logo to design",
				"linkUrl", "http://jobs.example/job/2", "notificationId", "7", "usingGeo", usingGeo,
				"geoLat", "51.5074", "geoLong", "-0.1278", "geoDistance", geoDistance };
	}

	private Notification notification() {
		// The notification is looked up under id 50, not under the message's notificationId of 7.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(50);
	}

	private static Location paris(String provider) {
		Location location = new Location(provider);
		location.setLatitude(PARIS_LAT);
		location.setLongitude(PARIS_LONG);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	private void assertNotifiedAndReceipted() throws Exception {
		// The notification may be posted after push() returns, so this polls for it.
		for (int wait = 0; wait < 500 && notification() == null; wait++)
			Thread.sleep(20);
		Notification notification = notification();
		assertEquals("New job", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("A logo to design", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(R.drawable.ic_launcher, notification.getSmallIcon().getResId());
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://jobs.example/job/2", open.getDataString());
		// The receipt must carry the message's notificationId, 7, and reach the backend within 10
		// seconds.
		assertEquals("/generator/count.php notification-id=7&key=YOUR_API_KEY&device-read=yes", backend.forms.poll(10, SECONDS));
	}

	@Test
	public void registrationIsPostedAndAFailedPostIsLogged() throws Exception {
		push(REGISTRATION, "registration_id", "device-1");
		assertEquals("/generator/register.php id=device-1&key=YOUR_API_KEY&app=com.brinorix.odesk", backend.forms.poll(10, SECONDS));
		// A post that reached the backend must log no error.
		assertFalse(ShadowLog.getLogsForTag("Registration").stream().anyMatch(log -> log.type == Log.ERROR));
		// With the backend stopped, the second post fails and must be logged at error level under
		// Registration.
		backend.stop();
		push(REGISTRATION, "registration_id", "device-1");
		assertTrue(ShadowLog.getLogsForTag("Registration").stream().anyMatch(log -> log.type == Log.ERROR));
	}

	@Test
	public void unregistrationIsPosted() throws Exception {
		push(REGISTRATION, "unregistered", "device-1");
		assertEquals("/generator/unregister.php id=device-1&key=YOUR_API_KEY&unregister=yes", backend.forms.poll(10, SECONDS));
	}

	@Test
	public void messageIsNotifiedAndReceipted() throws Exception {
		push(RECEIVE, message("no", ""));
		assertNotifiedAndReceipted();
	}

	@Test
	public void geoMessageIsNotifiedOnlyWithinItsDistance() throws Exception {
		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER })
			shadowOf(locationManager).setLastKnownLocation(provider, paris(provider));
		// At 343.5 km, 300 must suppress the message and 400 must let it through, so geoDistance
		// counts kilometres.
		push(RECEIVE, message("yes", "300"));
		assertNull(notification());
		// poll() without a timeout returns at once, so this only checks that no receipt has
		// arrived yet.
		assertNull(backend.forms.poll());
		push(RECEIVE, message("yes", "400"));
		assertNotifiedAndReceipted();
	}

	@Test
	public void geoMessageWithoutLocationWaitsForAFix() throws Exception {
		push(RECEIVE, message("yes", "400"));
		// a second message finds the location updates already started
		push(RECEIVE, message("yes", "400"));
		assertNull(notification());
		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// The simulated fix reaches the location listener the service left registered, which must
		// then handle the waiting message.
		shadowOf(locationManager).simulateLocation(paris(LocationManager.GPS_PROVIDER));
		assertNotifiedAndReceipted();
	}

	@Test
	public void distFromGivesMeters() {
		// London to Paris in metres, within 1000 m either way.
		assertEquals(343500, GCMIntentService.distFrom(51.5074, -0.1278, PARIS_LAT, PARIS_LONG), 1000);
	}
}
