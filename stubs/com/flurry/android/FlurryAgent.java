/*
 * Stand-in for the analytics agent, which is not available here: it records nothing and sends
 * nothing.
 */
package com.flurry.android;

import android.content.Context;

public class FlurryAgent {

	/**
	 * The empty body ignores the key and starts no session, unlike the real agent.
	 */
	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}
}
