/*
 * Drives the test-taking, practice, score, history and detail screens through Robolectric and
 * checks both what they show and the rows they write. A test is started with take and answered
 * with answerAll; the database is then read with rows, and the next screen is checked with opened
 * or entered with follow. Helpers such as threeWordTest, played, toast and result are inherited
 * from AppTest. markOf, cell and mailText read the result table and the mail intent that the score
 * and detail screens build.
 */
package com.melnobex.myspelltest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;

import java.time.Duration;

public class TakeTestTest extends AppTest {
	/**
	 * The extras name the test, ask for all words with "0" or only last time's misses with "1",
	 * and fix the start time stored on the result.
	 */
	static TakingTest take(String test, String type) {
		return start(TakingTest.class, "testName", test, "TestType", type, "start_Time", "2026-01-02 10:00:00");
	}

	/** Types each answer and presses next. */
	static void answerAll(Activity test, String... answers) {
		for (String answer : answers) {
			type(test, R.id.taking_test_txt_spelling, answer);
			click(test, R.id.taking_test_btn_next);
		}
	}

	@Test
	public void wordsArePlayedAndAnsweredThenScoredGradedAndSaved() {
		// threeWordTest returns the new test's id, which is matched against Test_Id below; its
		// words cat, dog and apple have Word_Id 1, 2 and 3.
		String three = threeWordTest();
		TakingTest test = take("Three", "0");
		assertEquals(clip("cat.wav"), played());
		assertEquals("1/3", text(test, R.id.taking_test_lbl_questions_number));
		assertEquals("A small furry pet that purrs", text(test, R.id.taking_test_lbl_show_definition));
		assertNotNull(((ImageView) test.findViewById(R.id.taking_test_img_picture)).getDrawable());
		click(test, R.id.taking_test_tbt_say_sentence);
		assertEquals(clip("cat_sentence.wav"), played());

		// Next with an empty answer only shows a toast and stays on the first word.
		click(test, R.id.taking_test_btn_next);
		assertEquals(test.getString(R.string.err_spelling), toast());
		assertEquals("1/3", text(test, R.id.taking_test_lbl_questions_number));
		answerAll(test, "cat");
		assertEquals(clip("dog.wav"), played());
		type(test, R.id.taking_test_txt_spelling, "dgo");
		// Going back keeps both answers: the earlier one is shown again, and the typed one returns
		// on next.
		click(test, R.id.taking_test_btn_back);
		assertEquals("1/3", text(test, R.id.taking_test_lbl_questions_number));
		assertEquals("cat", text(test, R.id.taking_test_txt_spelling));
		click(test, R.id.taking_test_btn_next);
		assertEquals("dgo", text(test, R.id.taking_test_txt_spelling));
		click(test, R.id.taking_test_btn_next);
		assertEquals("3/3", text(test, R.id.taking_test_lbl_questions_number));
		// The trailing space and the capital still count as apple, so the score is 2 of 3, which
		// is grade C.
		answerAll(test, "Apple ");

		String[] result = rows("select Test_Id, User_Id, Score, Grade, Start_DateTime, Test_Result_Id from Test_Result")[0];
		assertEquals(three, result[0]);
		assertEquals("1", result[1]);
		assertEquals("2", result[2]);
		assertEquals("C", result[3]);
		assertEquals("2026-01-02 10:00:00", result[4]);
		// Right and wrong words go to separate tables keyed by the result id; only the wrong one
		// keeps the user's spelling.
		String[][] correct = rows("select Word_Id, Test_Result_Id from Test_Result_Correct_Words order by Word_Id");
		assertEquals(2, correct.length);
		assertEquals("1", correct[0][0]);
		assertEquals("3", correct[1][0]);
		assertEquals(result[5], correct[0][1]);
		String[] incorrect = rows("select Word_Id, User_Spelling from Test_Result_InCorrect_Words")[0];
		assertEquals("2", incorrect[0]);
		assertEquals("dgo", incorrect[1]);
		opened(test, TestScore.class);
	}

	@Test
	public void incorrectOnlyAsksTheWordsMissedLastTime() {
		threeWordTest();
		TakingTest test = take("Three", "1");
		// With no earlier result there is nothing to repeat, so a message shows and OK closes the
		// screen.
		assertEquals(test.getString(R.string.msg_no_miss_spell_words), message());
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(test.isFinishing());

		answerAll(take("Three", "0"), "cat", "dgo", "apple");
		test = take("Three", "1");
		// Only dog, missed in the previous run, is asked, and spelling it right gives A for this
		// one-word result.
		assertEquals("1/1", text(test, R.id.taking_test_lbl_questions_number));
		assertEquals(clip("dog.wav"), played());
		answerAll(test, "dog");
		assertEquals("A", rows("select Grade from Test_Result order by Test_Result_Id desc")[0][0]);
	}

	@Test
	public void gradeFollowsTheBands() {
		home();
		// Each band answers the five words with one fewer right: 5 gives A, 4 gives B, 3 gives C,
		// 2 gives D and 1 gives F.
		String[][] bands = { { "A", "cat", "dog", "apple", "house", "green" }, { "B", "cat", "dog", "apple", "house", "x" },
				{ "C", "cat", "dog", "apple", "x", "x" }, { "D", "cat", "dog", "x", "x", "x" }, { "F", "cat", "x", "x", "x", "x" } };
		for (String[] band : bands) {
			answerAll(take("Sample Test", "0"), java.util.Arrays.copyOfRange(band, 1, 6));
			assertEquals(band[0], rows("select Grade from Test_Result order by Test_Result_Id desc")[0][0]);
		}
	}

	static ImageView mark(TableRow row) {
		// The third cell of a result row holds the right or wrong mark.
		return (ImageView) row.getChildAt(2);
	}

	static int markOf(TableLayout table, int row) {
		// Compares marks by the drawable resource each was loaded from.
		return shadowOf(mark((TableRow) table.getChildAt(row)).getDrawable()).getCreatedFromResId();
	}

	static String cell(TableLayout table, int row, int col) {
		return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(col)).getText().toString();
	}

	static String mailText(Activity screen, int button) {
		// The button must start a chooser that wraps an ACTION_SEND intent; the mail text is
		// returned for further checks.
		click(screen, button);
		Intent chooser = started(screen);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void scoreShowsEachWordMarkedAndOffersMailHistoryAndRetake() {
		threeWordTest();
		TakingTest test = take("Three", "0");
		answerAll(test, "cat", "dgo", "apple");
		TestScore score = (TestScore) follow(test);
		// The trailing spaces in these labels are part of the expected text.
		assertEquals("You got 2/3 right ", text(score, R.id.test_score_lbl_score));
		assertEquals("C", text(score, R.id.test_score_lbl_user_grade));
		assertEquals("Student ", text(score, R.id.test_score_lbl_user_name));
		TableLayout table = score.findViewById(R.id.tableLayout1);
		assertEquals(3, table.getChildCount());
		assertEquals("dog", cell(table, 1, 0));
		assertEquals("dgo", cell(table, 1, 1));
		// A right word is marked with camera_test and a wrong one with cancel; the done button is
		// hidden on this screen.
		assertEquals(R.drawable.camera_test, markOf(table, 0));
		assertEquals(R.drawable.cancel, markOf(table, 1));
		assertEquals(View.GONE, score.findViewById(R.id.test_score_btn_done).getVisibility());

		String mail = mailText(score, R.id.test_score_btn_email);
		assertTrue(mail, mail.contains("Grade: C") && mail.contains("dog : dgo") && mail.contains("cat : cat"));
		click(score, R.id.test_score_btn_history);
		Intent history = opened(score, TestHistory.class);
		assertEquals("Three", history.getStringExtra("testName"));
		click(score, R.id.test_score_btn_retake_test);
		Intent retake = opened(score, TestType.class);
		assertEquals("Three", retake.getStringExtra("testName"));
	}

	@Test
	public void historyListsTheUsersResultsForOneTestOrAllAndOpensTheirDetails() {
		threeWordTest();
		answerAll(take("Three", "0"), "cat", "dgo", "apple");
		// These extra results belong to users 1 and 2. History shows only the current user's rows,
		// so the Three list has 1, and the all-tests list, started with an empty name, has 2.
		result("1", "1", "5");
		result("1", "2", "3");

		TestHistory history = start(TestHistory.class, "testName", "Three");
		assertEquals("Student", text(history, R.id.test_history_lbl_username));
		assertEquals(View.GONE, history.findViewById(R.id.test_history_no_history).getVisibility());
		ListView results = history.findViewById(R.id.test_history_lst_testdetails);
		assertEquals(1, results.getCount());
		View row = results.getAdapter().getView(0, null, results);
		assertEquals("Three", ((TextView) row.findViewById(R.id.custom_list_testName)).getText().toString());
		assertEquals("2", ((TextView) row.findViewById(R.id.custom_list_score)).getText().toString());
		assertEquals("C", ((TextView) row.findViewById(R.id.custom_list_grade)).getText().toString());
		assertEquals(2, ((ListView) start(TestHistory.class, "testName", "").findViewById(R.id.test_history_lst_testdetails)).getCount());

		// Tapping a row opens its details, where the grade label gains a trailing space and right
		// words are listed before the wrong one.
		tapRow(results, 0);
		HistoryDetails details = (HistoryDetails) follow(history);
		assertEquals("Three", text(details, R.id.test_score_lbl_test_name));
		assertEquals("You got 2/3 right ", text(details, R.id.test_score_lbl_score));
		assertEquals("C ", text(details, R.id.test_score_lbl_user_grade));
		TableLayout table = details.findViewById(R.id.tableLayout1);
		assertEquals(3, table.getChildCount());
		assertEquals("apple", cell(table, 1, 1));
		assertEquals(R.drawable.camera_test, markOf(table, 1));
		assertEquals("dog", cell(table, 2, 0));
		assertEquals("dgo", cell(table, 2, 1));
		assertEquals(R.drawable.cancel, markOf(table, 2));
		assertTrue(mailText(details, R.id.test_score_btn_email).contains("dog : dgo"));

		// A result pointing at a test id with no row still yields a mail that names the user.
		String testGone = result("9", "1", "4");
		assertTrue(mailText(start(HistoryDetails.class, "resultID", testGone), R.id.test_score_btn_email).contains("User: Student"));
	}

	@Test
	public void aClipThatCannotBePlayedClosesItsDialog() {
		threeWordTest();
		// lostClip makes the first word's clip fail to play; after a second of idling, the playing
		// dialog must be closed in both screens, and errors must stay empty.
		lostClip(clip("cat.wav"));
		take("Three", "0");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(dialog().isShowing());
		start(PracticeTest.class, "testName", "Three", "activity", "PracticeTest", "TestType", "0");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(dialog().isShowing());
		assertEquals("[]", errors.toString());
	}

	@Test
	public void practiceMovesOnOnlyAfterARightSpellingAndEndsAfterTheLast() {
		threeWordTest();
		PracticeTest practice = start(PracticeTest.class, "testName", "Three", "activity", "PracticeTest", "TestType", "0");
		assertEquals(clip("cat.wav"), played());
		answerAll(practice, "cta");
		// A wrong spelling shows the right one and keeps the same word; the check ignores case,
		// and the field is cleared on moving on.
		assertEquals("The correct spelling is: cat. Try again!", toast());
		assertEquals("1/3", text(practice, R.id.taking_test_lbl_questions_number));
		answerAll(practice, "Cat");
		assertEquals("2/3", text(practice, R.id.taking_test_lbl_questions_number));
		assertEquals("", text(practice, R.id.taking_test_txt_spelling));
		answerAll(practice, "dog", "apple");
		// After the last right answer the practice ends with a toast and the screen finishes.
		assertEquals(practice.getString(R.string.msg_Practice_Test_Over), toast());
		assertTrue(practice.isFinishing());
	}
}
