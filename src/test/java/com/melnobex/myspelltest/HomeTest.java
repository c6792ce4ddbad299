/*
 * Checks the home screen: its list of tests and its current user, the storage warning, making a
 * new test, the context menu's edit and delete, and when it sends the user to rate the app. Every
 * test first runs the seeding start through home().
 */
package com.melnobex.myspelltest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

public class HomeTest extends AppTest {
	@Test
	public void listsEveryTestWithTheLastUserAndWarnsWithoutStorage() {
		home();
		// Animals belongs to user 2, and Bob, who becomes user 2, is made the last user; the list
		// shows the tests of every owner, and New Test is off because Bob cannot edit tests.
		insert("Test", "Test_Name", "Animals", "User_Id", "2");
		insert("User", "User_Name", "Bob", "Can_Edit_Test", "No");
		db().onUpdateRecord("Last_User", values("User_Id", "2"), null, null);

		MySpellTestActivity home = start(MySpellTestActivity.class);
		assertEquals("Bob", ((Button) home.findViewById(R.id.main_btn_username)).getText().toString());
		ListView tests = home.findViewById(R.id.main_lst_test);
		assertEquals(2, tests.getCount());
		assertEquals("Animals", tests.getItemAtPosition(0).toString().trim());
		assertEquals("Sample Test", tests.getItemAtPosition(1).toString().trim());
		assertFalse(home.findViewById(R.id.main_btn_newtest).isEnabled());

		// With storage removed the screen warns, and its positive button finishes it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		home = start(MySpellTestActivity.class);
		assertEquals(home.getString(R.string.msg_No_SD_Card_Present), message());
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(home.isFinishing());
	}

	@Test
	public void newTestNameIsCheckedThenStoredWithItsOwnerAndOpensTheEditor() {
		MySpellTestActivity home = home();
		click(home, R.id.main_btn_newtest);
		nameDialog("   ");
		// A name of only spaces is refused, and a name matching Sample Test apart from case adds
		// no row.
		assertEquals(home.getString(R.string.msg_enter_test_name), toast());
		nameDialog("sample TEST");
		assertEquals(home.getString(R.string.msg_test_Created), toast());
		assertEquals(1, count("Test"));

		click(home, R.id.main_btn_newtest);
		nameDialog("Spelling Wo words");
		// The name is stored and passed to the editor cut to Spelling Wo; the user who made it
		// becomes the owner and gets an access row.
		String[][] test = rows("select Test_Id, User_Id from Test where Test_Name = 'Spelling Wo'");
		assertEquals("1", test[0][1]);
		assertEquals("1", rows("select User_Id from Test_Access where Test_Id = " + test[0][0])[0][0]);
		Intent editor = opened(home, CreateTest.class);
		assertEquals("Spelling Wo", editor.getStringExtra("testName"));
	}

	private static void nameDialog(String name) {
		((EditText) shadowOf(dialog()).getView()).setText(name);
		answer(AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void contextMenuEditsOrDeletesATestAfterAsking() {
		home();
		// A result row lets the delete check that the test's results go too.
		result("1", "1", "5");
		MySpellTestActivity home = start(MySpellTestActivity.class);
		ListView tests = home.findViewById(R.id.main_lst_test);
		contextMenu(home, tests, 0, R.id.edit);
		Intent editor = opened(home, CreateTest.class);
		assertEquals("Sample Test", editor.getStringExtra("testName"));
		assertEquals("false", editor.getStringExtra("Check_Flag"));

		home = start(MySpellTestActivity.class);
		tests = home.findViewById(R.id.main_lst_test);
		contextMenu(home, tests, 0, R.id.delete);
		assertEquals(home.getString(R.string.warning_delete_Test), message());
		// Negative keeps everything; positive deletes the test with its access, word links and
		// results but keeps the five words, then restarts home.
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(1, count("Test"));
		assertEquals(5, count("Test_Word"));

		contextMenu(home, tests, 0, R.id.delete);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, count("Test"));
		assertEquals(0, count("Test_Access"));
		assertEquals(0, count("Test_Word"));
		assertEquals(0, count("Test_Result"));
		assertEquals(5, count("Word"));
		opened(home, MySpellTestActivity.class);
	}

	@Test
	public void asksForARatingAfterTenResultsUntilRated() {
		home();
		// Nine results start nothing; the tenth makes the home screen start RateApp, whose message
		// has * replaced by Spelling Test.
		for (int i = 0; i < 9; i++) {
			result("1", "1", "5");
		}
		assertNull(started(start(MySpellTestActivity.class)));
		result("1", "1", "5");
		RateApp rate = (RateApp) follow(start(MySpellTestActivity.class));
		assertEquals(rate.getString(R.string.txtRateAppMsg).replace("*", "Spelling Test"), text(rate, R.id.txtRateAppMsg));

		// Later only finishes and records nothing, so the next home start asks again.
		click(rate, R.id.btnLater);
		assertTrue(rate.isFinishing());
		assertNull(started(rate));
		assertFalse(RateApp.isAlreadyRated(rate));
		opened(start(MySpellTestActivity.class), RateApp.class);

		rate = start(RateApp.class);
		// OK opens the store page for the app's package and marks it rated, after which home no
		// longer asks.
		click(rate, R.id.btnOK);
		Intent store = started(rate);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.melnobex.myspelltest", store.getDataString());
		assertTrue(RateApp.isAlreadyRated(rate));
		assertNull(started(start(MySpellTestActivity.class)));

		// checkActivities(true) makes starting an intent that no activity handles throw
		// ActivityNotFoundException, so this checks that OK still finishes the screen when no
		// store app is present.
		shadowOf(rate.getApplication()).checkActivities(true);
		rate = start(RateApp.class);
		click(rate, R.id.btnOK);
		assertTrue(rate.isFinishing());
	}
}
