// Stand-in for GCMBroadcastReceiver of Google's GCM client library, which no registry serves: hands
// each intent of the push service on to the app's service <package>.GCMIntentService.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Holds no wake lock, unlike GCM's receiver.
		context.startService(new Intent(intent).setClassName(context, context.getPackageName() + ".GCMIntentService"));
	}
}
