package com.brinorix.odesk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.HandlerThread;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Handles GCM callbacks. Geo-targeted messages are held in instance fields until a location fix
 * can be compared with the target point.
 */
public class GCMIntentService extends GCMBaseIntentService {
	
	private static final String TAG = "LocationFinder";
	
    private static LocationManager lm;
	private static LocationListener locationListener = null;
	// location updates arrive on this thread, as the service's own thread ends when it stops
	private static HandlerThread locationThread = null;
	private static Location currentLocation = null;
	private static String currentLocationName = "";
    
    // The minimum distance to change Updates in meters
	private static final int LOCATION_UPDATE_DISTANCE = 100;
    // The minimum time between updates in milliseconds
	private static final int LOCATION_UPDATE_TIME = 1000 * 60;
	
	private double targetLat;
	private double targetLong;
	private double targetDist;
	private String contentTitle = null;
	private String contentText = null;
	private String linkUrl = null;
	private String notificationId = null;
	private Context cntx = null;
	
	private boolean newNotification = false;
	
	public GCMIntentService() {
        // This sender id is the one GCMBaseIntentService registers under.
        super("YOUR_GCM_SENDER_ID");
    }

    @Override
    protected void onError(Context context, String errorId) {
    	Log.i("Registration", "Got Error!");
    	Log.i("Registration", context.toString() + " " + errorId.toString());
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
    	Log.i("Registration", "Got a message!");
    	Log.i("Registration", String.valueOf(intent.getStringExtra("contentTitle")));
    	Log.i("Registration", String.valueOf(intent.getStringExtra("contentText")));
    	Log.i("Registration", String.valueOf(intent.getStringExtra("usingGeo")));
    	Log.i("Registration", String.valueOf(intent.getStringExtra("geoLat")));
    	Log.i("Registration", String.valueOf(intent.getStringExtra("geoLong")));
    	Log.i("Registration", String.valueOf(intent.getStringExtra("geoDistance")));
    	
    	// Only "no" and "yes" are acted on; any other usingGeo value makes the message do nothing.
    	if (intent.getStringExtra("usingGeo").equals("no")) {
			
	    	Intent notifyIntent = new Intent (Intent.ACTION_VIEW , Uri.parse(intent.getStringExtra("linkUrl")));
			// Request code 0 and flags 0 mean an existing PendingIntent for the same URI is reused
			// as it is.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notifyIntent, 0);
			
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Uri sounduri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
					.setAutoCancel(true)
					.setContentTitle(intent.getStringExtra("contentTitle"))
					.setContentText(intent.getStringExtra("contentText"))
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentIntent(pendingIntent);
			notificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
			notificationBuilder.setSound(sounduri);
			notificationBuilder.setOnlyAlertOnce(true);
			// This later setDefaults call replaces the earlier one, leaving vibrate and lights on;
			// sound comes from setSound.
			notificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
			// Both paths post with id 50, so a newer notification replaces the one still shown.
			notificationManager.notify(50, notificationBuilder.build());
			
			// The read report is sent only once the notification has actually been posted.
			postRespond(intent.getStringExtra("notificationId"));
		
    	} else if (intent.getStringExtra("usingGeo").equals("yes")) {
    		// Set first, so any fix that arrives from here on is checked against this message's
    		// target.
    		newNotification = true;
	    	targetLat = Double.parseDouble(intent.getStringExtra("geoLat"));
	    	targetLong = Double.parseDouble(intent.getStringExtra("geoLong"));
	    	// geoDistance is in kilometres; updateLocation multiplies it by 1000 to compare it
	    	// with the meter distance.
	    	targetDist = Double.parseDouble(intent.getStringExtra("geoDistance"));
	    	contentTitle = intent.getStringExtra("contentTitle");
	    	contentText = intent.getStringExtra("contentText");
	    	linkUrl = intent.getStringExtra("linkUrl");
	    	notificationId = intent.getStringExtra("notificationId");
	    	// The context is kept because the check can run later on locationThread, after
	    	// onMessage has returned.
	    	cntx = context;
	    	
	    	LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
	        // Create an empty criteria object
	        Criteria criteria = new Criteria();
	        // Get the name of the best provider
	        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
	        // With enabledOnly true this is null when no provider is enabled, and then no cached
	        // fix is read.
	        String provider = locationManager.getBestProvider(criteria, true);
	
	        // Get Current Location
	        Location myLocation = provider == null ? null : locationManager
	                .getLastKnownLocation(provider);
	
	        if (myLocation != null) {
	        	Log.i("Location", myLocation.getLatitude() + " " + myLocation.getLongitude());
	            updateLocation(myLocation);
	        } else {
	        	Log.i("Location", "Location not available");
	        	// wait for a fix: MyLocationListener completes the pending notification
	        	startGPS();
	        }
    	}
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
    	Log.i("Registration", "Just registered!");
    	Log.i("Registration", context.toString() + registrationId.toString());
    	postData(registrationId, context.getPackageName(), true);
    }

    /**
     * Method called on device unregistred
     * */
    @Override
    protected void onUnregistered(Context context, String registrationId) {
    	postData(registrationId, null, false);
    }
    
    /**
     * Line breaks are dropped. If reading fails, the text read so far is returned.
     */
    private StringBuilder inputStreamToString(InputStream is) {
		String line = "";
		StringBuilder total = new StringBuilder();
		
		// Wrap a BufferedReader around the InputStream
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));

		// Read response until the end
		try {
			while ((line = rd.readLine()) != null) { 
				total.append(line); 
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Return full string
		return total;
	}
    
    public void startGPS() {
    	
    	// lm is static, so the listener and thread are created once per process; later calls only
    	// re-request updates for them.
    	if (lm == null) {
	    	lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
	    	
	    	locationListener = new MyLocationListener();
	    	locationThread = new HandlerThread(TAG);
	    	locationThread.start();
	
			if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				Log.i(TAG, "starting up GPS location provider...");
				lm.requestLocationUpdates( LocationManager.GPS_PROVIDER, LOCATION_UPDATE_TIME, LOCATION_UPDATE_DISTANCE, locationListener, locationThread.getLooper());
				currentLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				// getLastKnownLocation may return null; updateLocation ignores null.
				updateLocation(currentLocation);
			}
	
			if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				Log.i(TAG, "starting up Network location provider...");
				lm.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, LOCATION_UPDATE_TIME, LOCATION_UPDATE_DISTANCE, locationListener, locationThread.getLooper());
				currentLocation = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				// If the GPS fix already handled the pending message, newNotification is false and
				// this fix changes nothing.
				updateLocation(currentLocation);
			}
    	} else {
    		// try to re-enable the enabled providers
			if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				Log.i(TAG, "starting up GPS location provider...");
				lm.requestLocationUpdates( LocationManager.GPS_PROVIDER, LOCATION_UPDATE_TIME, LOCATION_UPDATE_DISTANCE, locationListener, locationThread.getLooper());
				Log.i(TAG, "get Last known location");
				currentLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				updateLocation(currentLocation);
				Log.i(TAG, String.valueOf(currentLocation));
			}
			
			if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				Log.i(TAG, "starting up Network location provider...");
				lm.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, LOCATION_UPDATE_TIME, LOCATION_UPDATE_DISTANCE, locationListener, locationThread.getLooper());
				Log.i(TAG, "get Last known location");
				currentLocation = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				Log.i(TAG, String.valueOf(currentLocation));
				updateLocation(currentLocation);
			}
    	}
		
    }
    
    private void updateLocation(Location loc) {
    	if (loc != null) {
    		
    		try {
        		String latlon = "Lat:" + loc.getLatitude() + 
				          " Lon:" + loc.getLongitude();
        		
        		String locText = "You are at: " + latlon;
    
        		Log.d(TAG, locText);
        		
        		// Each geo message is checked against one fix only; the flag is cleared below
        		// whether or not the target is in range.
        		if (newNotification) {
        			Log.i(TAG, "new notification found!");
        			double distance = distFrom(targetLat, targetLong, loc.getLatitude(), loc.getLongitude());
        			Log.i(TAG, "Distance: " + String.valueOf(distance));
        			// Example: geoDistance 2.5 gives a 2500 m radius.
        			if (distance <= targetDist * 1000) {

        				Intent notifyIntent = new Intent (Intent.ACTION_VIEW , Uri.parse(linkUrl));
        				PendingIntent pendingIntent = PendingIntent.getActivity(cntx, 0, notifyIntent, 0);
        				
        				NotificationManager notificationManager = (NotificationManager) cntx.getSystemService(Context.NOTIFICATION_SERVICE);
        				Uri sounduri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        				NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(cntx)
        						.setAutoCancel(true)
        						.setContentTitle(contentTitle)
        						.setContentText(contentText)
        						.setSmallIcon(R.drawable.ic_launcher)
        						.setContentIntent(pendingIntent);
        				notificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
        				notificationBuilder.setSound(sounduri);
        				notificationBuilder.setOnlyAlertOnce(true);
        				notificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        				// Shares id 50 with the immediate path, so it replaces any notification
        				// already shown.
        				notificationManager.notify(50, notificationBuilder.build());
        				
        				postRespond(notificationId);
        			}
        			
        			// Cleared after the check, so later fixes are ignored until the next geo
        			// message.
        			newNotification = false;
        		}
        		
        		
    		} catch (Exception e) {
    			Log.e(TAG, "Could not notify", e);
    		}
    	}
    }
    
    private class MyLocationListener implements LocationListener {
        public void onLocationChanged(Location loc) {
			// Fixes are ignored unless a geo message is waiting.
			if (loc != null && newNotification) {
            	updateLocation(loc);
			}
		}
	
		public void onProviderDisabled(String provider) {
		    Log.i(TAG, "provider disabled: " + provider);
		    
		}
	
		public void onProviderEnabled(String provider) {
		    Log.i(TAG, "provider enabled: " + provider);
		}
	
		public void onStatusChanged(String provider, int status, Bundle extras) {
		    Log.i(TAG, "status changed: " + provider + "=" + status);
		}
	
		public void updateStatus() {
		    Log.i(TAG, "status updated");
		}
	}
    
    // Haversine distance between two coordinates, returned in meters
    public static double distFrom(double lat1, double lng1, double lat2, double lng2) {
        // The radius is in miles and is converted at the end. Example: 1 degree of latitude gives
        // 0.017453 rad × 3958.75 ≈ 69.09 miles × 1609 ≈ 111,170 m.
        double R = 3958.75; // in miles
        double dLat = Math.toRadians(lat2-lat1); 
        double dLng = Math.toRadians(lng2-lng1); 
        double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
                   Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
                   Math.sin(dLng/2) * Math.sin(dLng/2); 
        // c is the central angle in radians; atan2 keeps it correct near 0 and near antipodal
        // points.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a)); 
        double dist = R * c;

        int METER_CONVERSION = 1609;

        	return (dist * METER_CONVERSION);
    	}
    
    /**
     * Reports to the server that notification id was shown. Only IOException is caught; the
     * response body is read and discarded.
     */
    public void postRespond(String id) {
    	
    	HttpClient httpclient = new DefaultHttpClient();
    	HttpPost httppost = new HttpPost("http://push.example/generator/count.php");
    	
    	try {
    	    // Add your data
    	    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
    	    nameValuePairs.add(new BasicNameValuePair("notification-id", id));
    	    nameValuePairs.add(new BasicNameValuePair("key", "YOUR_API_KEY"));
    	    nameValuePairs.add(new BasicNameValuePair("device-read", "yes"));
    	    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

    	    // Execute HTTP Post Request
    	    HttpResponse response = httpclient.execute(httppost);
    	    
    	    // Reads the body only to consume it; the content is not used.
    	    inputStreamToString(response.getEntity().getContent());

    	} catch (IOException e) {
    		Log.e("Registration", "Could not post the read report", e);
    	}
    	
    }
    
    /**
     * Registers the id when register is true, otherwise unregisters it. appName is sent only when
     * registering.
     */
    public void postData(String id, String appName, boolean register) {
    	
    	// Create a new HttpClient and Post Header
    	HttpClient httpclient = new DefaultHttpClient();
    	
    	if (register) {
    		HttpPost httppost = new HttpPost(this.getResources().getString(R.string.gcm_register_url));
        	
        	try {
        	    // Add your data
        	    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        	    nameValuePairs.add(new BasicNameValuePair("id", id));
        	    nameValuePairs.add(new BasicNameValuePair("key", "YOUR_API_KEY"));
        	    nameValuePairs.add(new BasicNameValuePair("app", appName));
        	    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
    
        	    // Execute HTTP Post Request
        	    HttpResponse response = httpclient.execute(httppost);
        	    
        	    String res = inputStreamToString(response.getEntity().getContent()).toString();
                // Failures are only logged, so the app gets no signal if the server did not record
                // the id.
                Log.d("RESPONSE", res);
        	    
        	} catch (IOException e) {
        		Log.e("Registration", "Could not post the device id", e);
        	}
    	} else {
    		HttpPost httppost = new HttpPost(this.getResources().getString(R.string.gcm_unregister_url));
        	
        	try {
        	    // Add your data
        	    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
        	    nameValuePairs.add(new BasicNameValuePair("id", id));
        	    nameValuePairs.add(new BasicNameValuePair("key", "YOUR_API_KEY"));
        	    nameValuePairs.add(new BasicNameValuePair("unregister", "yes"));
        	    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
    
        	    // Execute HTTP Post Request
        	    HttpResponse response = httpclient.execute(httppost);
        	    
        	    String res = inputStreamToString(response.getEntity().getContent()).toString();
                Log.d("RESPONSE", res);
        	    
        	} catch (IOException e) {
        		Log.e("Registration", "Could not post the device id", e);
        	}
    	}
    	
    }

}
