/*
 * Starts AppLockService whenever this receiver fires; the service reads CLOSE_LOCK itself to
 * decide whether to monitor.
 */
package com.sollanix.AppliGuardMan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent serviceIntent = new Intent(context, AppLockService.class);
		serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startService(serviceIntent);
	}

}
