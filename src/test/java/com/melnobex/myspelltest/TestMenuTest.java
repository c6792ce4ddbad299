/*
 * Opens a test's menu from the home list and checks which actions it allows and what each one
 * starts. It then checks the options screen, which saves the show settings on the Test row and
 * passes the test type on.
 */
package com.melnobex.myspelltest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;

public class TestMenuTest extends AppTest {
	/**
	 * Taps a row of the home test list and enters the screen that the tap starts.
	 */
	private static TestMain menu(MySpellTestActivity home, int row) {
		tapRow((ListView) home.findViewById(R.id.main_lst_test), row);
		return (TestMain) follow(home);
	}

	@Test
	public void menuRefusesATestWithoutWordsAndEditWithoutTheRight() {
		home();
		// A test with no words; it is listed at row 0, ahead of Sample Test.
		insert("Test", "Test_Name", "Empty", "User_Id", "1");
		TestMain menu = menu(start(MySpellTestActivity.class), 0);
		assertEquals("Empty", text(menu, R.id.testview_lbl_test_name));
		assertTrue(menu.findViewById(R.id.testview_btn_edit_test).isEnabled());
		// Both take and practice refuse it: take shows a warning toast, and practice starts
		// nothing.
		click(menu, R.id.testview_btn_take_test);
		assertEquals(menu.getString(R.string.warning_No_spelling), toast());
		click(menu, R.id.testview_btn_practice);
		assertNull(started(menu));

		// Revoking Can_Edit_Test for every user disables the edit button on the next menu.
		db().onUpdateRecord("User", values("Can_Edit_Test", "No"), null, null);
		menu = menu(start(MySpellTestActivity.class), 1);
		assertFalse(menu.findViewById(R.id.testview_btn_edit_test).isEnabled());
		click(menu, R.id.testview_btn_take_test);
		Intent take = opened(menu, TestType.class);
		assertEquals("Sample Test", take.getStringExtra("testName"));
		click(menu, R.id.testview_btn_practice);
		Intent practise = opened(menu, PracticeTest.class);
		// Practice is started with type "0".
		assertEquals("0", practise.getStringExtra("TestType"));
		click(menu, R.id.testview_btn_show_History);
		opened(menu, TestHistory.class);
	}

	@Test
	public void optionsAreSavedOnTheTestAndTheIncorrectOnlyChoiceReachesIt() {
		TestMain menu = menu(home(), 0);
		click(menu, R.id.testview_btn_take_test);
		TestType options = (TestType) follow(menu);
		CheckBox image = options.findViewById(R.id.test_type_chk_showImage);
		CheckBox sentence = options.findViewById(R.id.test_type_chk_showSentence);
		CheckBox definition = options.findViewById(R.id.test_type_chk_showDefinition);
		// All three show options start checked for a fresh test.
		assertTrue(image.isChecked() && sentence.isChecked() && definition.isChecked());

		image.setChecked(false);
		sentence.setChecked(false);
		click(options, R.id.test_type_rdo_incorrect);
		// The options are saved when start is pressed, and choosing incorrect sends type "1".
		click(options, R.id.test_type_btn_start);
		assertEquals("No", rows("select Show_Image from Test")[0][0]);
		assertEquals("No", rows("select Show_Sentence from Test")[0][0]);
		assertEquals("Yes", rows("select Show_Definition from Test")[0][0]);
		Intent take = opened(options, TakingTest.class);
		assertEquals("1", take.getStringExtra("TestType"));
		assertEquals("Sample Test", take.getStringExtra("testName"));

		// A new options screen reloads the saved checkboxes, but the incorrect choice is not kept,
		// so the type is "0" again.
		options = start(TestType.class, "testName", "Sample Test");
		assertFalse(((CheckBox) options.findViewById(R.id.test_type_chk_showImage)).isChecked());
		assertFalse(((CheckBox) options.findViewById(R.id.test_type_chk_showSentence)).isChecked());
		assertTrue(((CheckBox) options.findViewById(R.id.test_type_chk_showDefinition)).isChecked());
		click(options, R.id.test_type_btn_start);
		assertEquals("0", started(options).getStringExtra("TestType"));
	}
}
