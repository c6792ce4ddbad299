/*
 * Stand-in for a banner ad request, as the ad service is not available here.
 */
package com.google.ads;

public class AdRequest {

	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	/**
	 * The device id is ignored in this stub.
	 */
	public void addTestDevice(String deviceId) {
	}
}
