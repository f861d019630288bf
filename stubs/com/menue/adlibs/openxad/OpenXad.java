/*
 * Stand-in for the banner ad library, which no registry serves: it starts nothing and shows no ad.
 */
package com.menue.adlibs.openxad;

import android.app.Activity;

public class OpenXad {

	public OpenXad(Activity activity) {
	}

	public void Start(String appId, Activity activity, int interval) {
	}
}
