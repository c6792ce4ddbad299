/*
 * Checks the test editor and the screens it leads to, the multi-select remover and the word bank,
 * against the seeded Sample Test of five words. Each test builds the editor as the home screen's
 * Edit does and acts through AppTest's helpers. It then checks the intents the screens start and
 * the Test, Test_Word, Test_Access and Word rows they leave.
 */
package com.melnobex.myspelltest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

public class EditTestTest extends AppTest {
	static CreateTest editor() {
		// Check_Flag false is the value the home screen's Edit passes.
		return start(CreateTest.class, "testName", "Sample Test", "Check_Flag", "false");
	}

	@Test
	public void renameIsSavedDiscardedOrLeftOpen() {
		home();
		CreateTest editor = editor();
		assertEquals("Sample Test", text(editor, R.id.newtest_txt_testName));
		type(editor, R.id.newtest_txt_testName, "Renamed");
		editor.onBackPressed();
		assertEquals(editor.getString(R.string.msg_Save_Changes_test_Name), message());
		// Negative keeps the editor open with the typed name, and nothing is started.
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertNull(started(editor));
		assertEquals("Renamed", text(editor, R.id.newtest_txt_testName));

		editor.onBackPressed();
		// Neutral drops the rename, restores the field and leaves the Test row unchanged, then
		// goes home.
		answer(AlertDialog.BUTTON_NEUTRAL);
		assertEquals("Sample Test", text(editor, R.id.newtest_txt_testName));
		assertEquals("Sample Test", rows("select Test_Name from Test")[0][0]);
		opened(editor, MySpellTestActivity.class);

		editor = editor();
		// The trailing space is trimmed when the positive answer saves the name, both in the row
		// and in the field; back then goes home with no question, since opened finds the intent at
		// once.
		type(editor, R.id.newtest_txt_testName, "Renamed ");
		click(editor, R.id.newtest_btn_addWords);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Renamed", rows("select Test_Name from Test")[0][0]);
		assertEquals("Renamed", text(editor, R.id.newtest_txt_testName));
		editor.onBackPressed();
		opened(editor, MySpellTestActivity.class);
	}

	@Test
	public void addWordsOpensANewWordOrTheWordBankWithTheTest() {
		home();
		CreateTest editor = editor();
		click(editor, R.id.newtest_btn_addWords);
		assertEquals(editor.getString(R.string.msg_WTTest), message());
		// Positive opens a new word for the test with activityType AddWord; negative opens the
		// word bank.
		answer(AlertDialog.BUTTON_POSITIVE);
		Intent newWord = opened(editor, AddWords.class);
		assertEquals("Sample Test", newWord.getStringExtra("testName"));
		assertEquals("AddWord", newWord.getStringExtra("activityType"));

		editor = editor();
		click(editor, R.id.newtest_btn_addWords);
		answer(AlertDialog.BUTTON_NEGATIVE);
		Intent bank = opened(editor, WordBank.class);
		assertEquals("Sample Test", bank.getStringExtra("testName"));
	}

	@Test
	public void wordsAreRemovedOneByContextMenuOrSeveralBySelection() {
		home();
		CreateTest editor = editor();
		ListView words = editor.findViewById(R.id.lst_crete_new_test_List);
		assertEquals("cat", words.getItemAtPosition(0));
		// Row 0 is cat, word 1: only its Test_Word link goes, and all five words remain.
		contextMenu(editor, words, 0, R.id.deleteword);
		assertEquals("Remove this word from the test Sample Test?", message());
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("2,3,4,5", ids("select Word_Id from Test_Word"));
		assertEquals(5, count("Word"));

		// The editor restarts itself after the removal, so the new instance is followed.
		editor = (CreateTest) follow(editor);
		RoboMenu options = new RoboMenu(editor);
		// A RoboMenu stands in for the options menu so that opt_select is chosen through the
		// screen's own handlers.
		editor.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, options);
		editor.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, options.findItem(R.id.opt_select));
		DeleteWords select = (DeleteWords) follow(editor);
		ListView list = select.findViewById(R.id.lst_crete_new_test_List);
		assertEquals(ListView.CHOICE_MODE_MULTIPLE, list.getChoiceMode());
		assertEquals("dog", list.getItemAtPosition(0));
		// With cat gone, rows 0 and 2 are words 2 and 4; removing them leaves 3 and 5, and the
		// editor is reopened with Check_Flag false.
		tapRow(list, 0);
		tapRow(list, 2);
		click(select, R.id.newtest_btn_delete);
		assertEquals("3,5", ids("select Word_Id from Test_Word"));
		Intent back = opened(select, CreateTest.class);
		assertEquals("false", back.getStringExtra("Check_Flag"));
	}

	static String ids(String sql) {
		// order by 1 is appended, so the query must not carry its own order clause; it must also
		// match a row, since rows returns null for none. Ids are joined with commas.
		StringBuilder ids = new StringBuilder();
		for (String[] row : rows(sql + " order by 1")) {
			ids.append(ids.length() > 0 ? "," : "").append(row[0]);
		}
		return ids.toString();
	}

	@Test
	public void sharingStoresTheCheckedUsersAccess() {
		home();
		// Bob and Cid get ids 2 and 3, after the seeded Student.
		insert("User", "User_Name", "Bob", "Can_Edit_Test", "No");
		insert("User", "User_Name", "Cid", "Can_Edit_Test", "No");
		CreateTest editor = editor();
		assertEquals(View.VISIBLE, editor.findViewById(R.id.newtest_btn_user_setting).getVisibility());
		click(editor, R.id.newtest_btn_user_setting);
		// The sharing dialog's view is a list of users, and row 1 is Cid; saving keeps owner 1,
		// adds 3 and leaves Bob out.
		ListView users = (ListView) shadowOf(dialog()).getView();
		assertEquals("Cid", users.getItemAtPosition(1));
		tapRow(users, 1);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("1,3", ids("select User_Id from Test_Access where Test_Id = 1"));
	}

	@Test
	public void aWordOpensForEditingAndTheWholeTestCanBeDeleted() {
		home();
		CreateTest editor = editor();
		// Row 1 is dog; the edit intent carries its seeded clip path, still under /sdcard, and
		// comefrom CreateTest so the word screen returns to the editor.
		tapRow((ListView) editor.findViewById(R.id.lst_crete_new_test_List), 1);
		Intent edit = opened(editor, AddWords.class);
		assertEquals("EditWord", edit.getStringExtra("activityType"));
		assertEquals("dog", edit.getStringExtra("word"));
		assertEquals("/sdcard/myspelltest/dog.wav", edit.getStringExtra("testWordPlay"));
		assertEquals("CreateTest", edit.getStringExtra("comefrom"));

		editor = editor();
		click(editor, R.id.newtest_btn_delete_test);
		assertEquals(editor.getString(R.string.warning_delete_Test), message());
		answer(AlertDialog.BUTTON_POSITIVE);
		// Deleting the only test leaves no Test row and sends the editor home.
		assertEquals(0, count("Test"));
		opened(editor, MySpellTestActivity.class);
	}

	@Test
	public void wordBankChecksTheTestsWordsAndAddsCheckedOnesOnce() {
		home();
		// zebra becomes word 6 and shows at position 5, after the five seeded words.
		String zebra = insert("Word", "Spelling", "zebra");
		WordBank bank = start(WordBank.class, "testName", "Sample Test");
		ListView list = bank.findViewById(R.id.word_bank_lst_words);
		assertEquals("zebra", list.getItemAtPosition(5));
		// The five words already in Sample Test open checked; checking zebra and pressing Done
		// adds one link, six in all, so the existing links are not doubled.
		assertEquals("{0=true, 1=true, 2=true, 3=true, 4=true}", list.getCheckedItemPositions().toString());
		tapRow(list, 5);
		click(bank, R.id.word_bank_btn_done);
		assertEquals(6, count("Test_Word"));
		assertEquals("1", rows("select count(*) from Test_Word where Word_Id = " + zebra + " and Test_Id = 1")[0][0]);
		opened(bank, CreateTest.class);
	}

	@Test
	public void wordBankDeletesAWordEverywhereOpensItForEditingAndMakesNewWords() {
		home();
		// Word 3 is put into a second test so that the delete warning has two names to list.
		String other = insert("Test", "Test_Name", "Other", "User_Id", "1");
		insert("Test_Word", "Test_Id", other, "Word_Id", "3");
		insert("Word", "Spelling", "zebra");
		WordBank bank = start(WordBank.class, "testName", "Sample Test");
		ListView list = bank.findViewById(R.id.word_bank_lst_words);
		assertEquals("apple", list.getItemAtPosition(0));
		contextMenu(bank, list, 0, R.id.delete);
		// Deleting removes the word and its links in every test, leaving five words counting the
		// inserted zebra.
		assertEquals("Delete this word from the word bank? It is used in: Sample Test, Other", message());
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(5, count("Word"));
		assertNull(rows("select * from Test_Word where Word_Id = 3"));
		opened(bank, WordBank.class);

		bank = start(WordBank.class, "testName", "Sample Test");
		list = bank.findViewById(R.id.word_bank_lst_words);
		// With apple gone, zebra is at position 4; for a word in no test the warning lists nothing
		// after the colon.
		assertEquals("zebra", list.getItemAtPosition(4));
		contextMenu(bank, list, 4, R.id.delete);
		assertEquals("Delete this word from the word bank? It is used in: ", message());
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(4, count("Word"));
		opened(bank, WordBank.class);

		bank = start(WordBank.class, "testName", "Sample Test");
		contextMenu(bank, (ListView) bank.findViewById(R.id.word_bank_lst_words), 0, R.id.edit);
		Intent edit = opened(bank, AddWords.class);
		// Edit from the bank sends activityType Word Bank, with a space, while a new word from the
		// bank sends comefrom WordBank.
		assertEquals("Word Bank", edit.getStringExtra("activityType"));
		assertEquals("cat", edit.getStringExtra("word"));
		click(bank, R.id.word_bank_btn_newword);
		Intent newWord = started(bank);
		assertEquals("AddWord", newWord.getStringExtra("activityType"));
		assertEquals("WordBank", newWord.getStringExtra("comefrom"));
	}
}
