/*
 * Refreshes the lock widget on every widget update by starting the service, then sending STOP
 * right after when the stored close-lock flag is set, so the widget ends up drawn in the state the
 * preferences hold.
 */
package com.sollanix.AppliGuardMan;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * Home-screen widget that shows whether the lock is on. {@link AppLockService} draws it: starting
 * the service draws it on, and the STOP broadcast draws it off.
 */
public class AppLockWidget extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		context.startService(new Intent(context, AppLockService.class));
		// Read on every update, so a lock turned off earlier stays off after the widget is
		// redrawn.
		if (context.getSharedPreferences(Constant.APPLOCK, Context.MODE_PRIVATE)
				.getBoolean(Constant.CLOSE_LOCK, Constant.CLOSE_LOCK_DEF)) {
			context.sendBroadcast(new Intent(Constant.STOP));
		}
	}
}
