/*
 * Stand-in for the banner ad view, as the ad service is not available here. Layouts can inflate
 * it; it loads and shows no ad.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * This stub ignores the request and any test devices added to it, unlike the real view, which
	 * loads an ad.
	 */
	public void loadAd(AdRequest request) {
	}
}
