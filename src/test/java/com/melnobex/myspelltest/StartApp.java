/*
 * Opens whatever activity the manifest marks as launcher, follows at most one activity it starts
 * in turn, and prints the username button and the test list rows. It asserts nothing, so it fails
 * only when a step throws.
 */
package com.melnobex.myspelltest;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.Button;
import android.widget.ListView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app as a device would: external storage mounted, the launcher activity opened, and
 * the restart it asks for on first run followed. Prints what the home screen shows.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		// Set before the activity is built, so its setup already sees the storage as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity home = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		// Only the first started intent is followed, and it is always built as
		// MySpellTestActivity, whatever component it names.
		Intent next = shadowOf(home).getNextStartedActivity();
		if (next != null) {
			home = Robolectric.buildActivity(MySpellTestActivity.class, next).setup().get();
		}
		// The casts assume the screen reached holds these views; if it does not, findViewById
		// returns null and the call throws.
		System.out.println("User: " + ((Button) home.findViewById(R.id.main_btn_username)).getText());
		ListView tests = home.findViewById(R.id.main_lst_test);
		for (int i = 0; i < tests.getCount(); i++) {
			System.out.println("Test: " + String.valueOf(tests.getItemAtPosition(i)).trim());
		}
	}
}
