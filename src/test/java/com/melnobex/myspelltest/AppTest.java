/*
 * Base for the app's Robolectric tests. Every test starts with mounted external storage, reaches
 * the app's database through a new DBHandler on each call, and moves between screens by building
 * activities from the intents they start. Static helpers stand in for the user (clicks, typing,
 * dialog buttons, list taps and context menus), each idling the main looper so posted work is done
 * before checks. Other helpers stand in for the speaker through ShadowMediaPlayer hooks whose
 * players and errors are kept in static lists.
 */
package com.melnobex.myspelltest;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melnobex.myspelltest.sqlite.DBHandler;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Assert;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Shared steps: a device with external storage, the app's database, screens and dialogs. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	static DBHandler db() {
		// Each call opens a fresh handler on the app's database file, version 1, so tests see the
		// rows the screens have written.
		return new DBHandler(RuntimeEnvironment.getApplication(), "myspelltest.db", null, 1);
	}

	static String[][] rows(String sql) {
		// When nothing matches, the tests' assertNull checks expect null here, not an empty array.
		return db().selectRawQuery(sql);
	}

	/** Creates a table of the app's schema from its name, key and column resources. */
	static void table(int name, int key, int columns) {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		// name, key and columns are resource ids; the schema comes from the app's strings and
		// string array.
		db().onCreate(res.getString(name), res.getString(key), res.getStringArray(columns));
	}

	static ContentValues values(String... pairs) {
		ContentValues row = new ContentValues();
		// Pairs are column, value; an odd count throws ArrayIndexOutOfBoundsException on the last
		// key.
		for (int i = 0; i < pairs.length; i += 2) {
			row.put(pairs[i], pairs[i + 1]);
		}
		return row;
	}

	/** Inserts a row given as column, value pairs and returns its id. */
	static String insert(String table, String... values) {
		// insertRecord's result is returned as a string so it can be passed on as an extra or a
		// column value.
		return String.valueOf(db().insertRecord(values(values), table, null));
	}

	/** Saves a result of the given test for the given user, as taking a test does. */
	static String result(String testId, String userId, String score) {
		// The Test_Result table is created on every call, before the insert; the grade and date
		// are fixed.
		table(R.string.tbl_Test_Result, R.string.tbl_Test_Result_pk, R.array.tbl_Test_Result_atrributes);
		return insert("Test_Result", "Test_Id", testId, "User_Id", userId, "Score", score, "Grade", "C", "Test_Date", "01-02-2026");
	}

	static int count(String table) {
		return Integer.parseInt(rows("select count(*) from " + table)[0][0]);
	}

	/** Runs the first start, which seeds the default user, test and words, and returns the home screen it restarts. */
	static MySpellTestActivity home() {
		// The first start starts the home screen again after seeding; following that intent
		// completes the first run, and a third start gives a screen that shows the seeded data.
		follow(start(MySpellTestActivity.class));
		return start(MySpellTestActivity.class);
	}

	/**
	 * Static, so it outlives a single test; speaker() clears it.
	 */
	static final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	/**
	 * After the first run, adds the test "Three" of the sample words cat, dog and apple, showing
	 * all hints, with their files where the first run copied them; the speaker plays any clip.
	 */
	static String threeWordTest() {
		home();
		String dir = Environment.getExternalStorageDirectory().getAbsolutePath();
		// The seed stores paths under /sdcard, while the first run copies the files to the storage
		// directory, so the three path columns are rewritten to point at the copies.
		db().getWritableDatabase().execSQL("update Word set Spelling_Clip = replace(Spelling_Clip, '/sdcard', ?),"
				+ " Sentence_Clip = replace(Sentence_Clip, '/sdcard', ?), Image_Path = replace(Image_Path, '/sdcard', ?)",
				new Object[] { dir, dir, dir });
		// Test_Status 0 with all three hints on; the owner is user 1, the seeded Student.
		String test = insert("Test", "Test_Name", "Three", "Show_Image", "Yes", "Show_Sentence", "Yes",
				"Show_Definition", "Yes", "User_Id", "1", "Test_Status", "0");
		for (String word : new String[] { "1", "2", "3" }) {
			insert("Test_Word", "Test_Id", test, "Word_Id", word);
		}
		speaker();
		return test;
	}

	/** Plays the speaker's part: any clip plays for a second, and each player is kept. */
	static void speaker() {
		players.clear();
		// Every data source reports a duration of 1000 ms and 0 ms of preparation, so any clip
		// prepares and plays for one second.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// This listener replaces any earlier one, such as the one lostClip sets.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	/** Errors the speaker reported for calls a player could not take, such as starting a player that is not prepared. */
	static final List<Integer> errors = new ArrayList<Integer>();

	/** Plays the speaker's part for a clip that is gone: setting it fails, and wrong calls are reported as errors. */
	static void lostClip(DataSource clip) {
		errors.clear();
		// Setting this DataSource on a player throws the IOException; other clips are not
		// affected.
		ShadowMediaPlayer.addException(clip, new IOException("no clip"));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			// EMULATE turns a call made in the wrong state into an error callback instead of an
			// exception, so such calls show up in errors as their what codes.
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
			player.setOnErrorListener((mp, what, extra) -> errors.add(what));
		});
	}

	/** The clip the speaker was given last, after the delay the screens wait before playing. */
	static DataSource played() {
		// 600 ms covers the screens' delay before playing; players.get throws if no player was
		// created since speaker().
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		return players.get(players.size() - 1).getDataSource();
	}

	static DataSource clip(String name) {
		// Same path as file(name); AudioRecorder's recordings land there under the name plus .3gp.
		return DataSource.toDataSource(file(name));
	}

	static String file(String name) {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/myspelltest/" + name;
	}

	/** Starts a screen with extras given as key, value pairs. */
	static <T extends Activity> T start(Class<T> screen, String... extras) {
		Bundle bundle = new Bundle();
		for (int i = 0; i < extras.length; i += 2) {
			// All extras are strings; an odd count throws on the last key.
			bundle.putString(extras[i], extras[i + 1]);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		// An intent without extras gets no bundle, so the screen sees no extras at all.
		if (extras.length > 0) {
			intent.putExtras(bundle);
		}
		// setup() takes the screen through create, start and resume.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Opens the screen that the given one started last. */
	static Activity follow(Activity from) {
		// getNextStartedActivity takes the intent off the queue, so started, opened and follow
		// each see an intent only once; with none queued, next is null and this step fails.
		Intent next = shadowOf(from).getNextStartedActivity();
		try {
			// The class is loaded from the intent's component name, so the intent must name its
			// activity explicitly.
			return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static Intent started(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	/** The intent that the given screen started last, checked to open the given screen. */
	static Intent opened(Activity from, Class<? extends Activity> screen) {
		Intent next = started(from);
		// Class names are compared, since the intent carries only the component.
		Assert.assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		// Idling runs what the click posted, such as dialogs or database work, before the caller
		// checks.
		ShadowLooper.idleMainLooper();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * setText passes through the field's input filters but does not idle the looper.
	 */
	static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	static String message() {
		return shadowOf(dialog()).getMessage().toString();
	}

	static AlertDialog dialog() {
		// The newest AlertDialog, whether or not it is still showing.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** Presses a button of the newest dialog, e.g. AlertDialog.BUTTON_POSITIVE. */
	static void answer(int button) {
		// The press goes through the button's click handler, then idling lets the dialog's action
		// finish.
		dialog().getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Taps row i of a list through its own click handler. */
	static void tapRow(ListView list, int i) {
		// A fresh row view is built from the adapter, since the list may have no children laid
		// out; the item id also comes from the adapter.
		View row = list.getAdapter().getView(i, null, list);
		list.performItemClick(row, i, list.getAdapter().getItemId(i));
		ShadowLooper.idleMainLooper();
	}

	/** Long-presses row i of a list and chooses the context menu item with the given id. */
	static void contextMenu(Activity screen, ListView list, int i, int itemId) {
		// Idling first lets the list lay out its children; getChildAt takes a visible child index,
		// which equals the adapter position only while the list is scrolled to the top.
		ShadowLooper.idleMainLooper();
		screen.openContextMenu(list.getChildAt(i));
		// The context menu shows as a dialog whose adapter holds the MenuItems; the item is picked
		// by id, and a missing id fails the test.
		Adapter items = shadowOf(dialog()).getAdapter();
		for (int k = 0; k < items.getCount(); k++) {
			if (((MenuItem) items.getItem(k)).getItemId() == itemId) {
				shadowOf(dialog()).clickOnItem(k);
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		throw new AssertionError("no menu item " + itemId);
	}
}
