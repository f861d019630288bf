/*
 * Stand-in for the ad library's ad view, which no registry serves: an empty view with no network.
 */
package com.menue.adlibs.openxad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class OpenXAdView extends View {

	public OpenXAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
