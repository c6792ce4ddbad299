/*
 * Checks what the first start of the home screen does. It seeds the user Student with editing
 * rights as the last user, plus Sample Test with its access row and five words. It copies the
 * sample files to the app folder on external storage and starts the home screen again, which then
 * lists that test under that user.
 */
package com.melnobex.myspelltest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;

import java.io.File;

public class FirstRunTest extends AppTest {
	@Test
	public void firstRunSeedsDefaultDataCopiesFilesAndListsTheTest() throws Exception {
		MySpellTestActivity first = start(MySpellTestActivity.class);
		opened(first, MySpellTestActivity.class);

		assertEquals("Student", rows("select User_Name, Can_Edit_Test from User")[0][0]);
		assertEquals("Yes", rows("select Can_Edit_Test from User")[0][0]);
		assertEquals("1", rows("select User_Id from Last_User")[0][0]);
		assertEquals("Sample Test", rows("select Test_Name from Test where User_Id = 1")[0][0]);
		assertEquals(1, count("Test_Access"));
		assertEquals(5, count("Word"));
		assertEquals(5, count("Test_Word"));
		assertEquals("cat", rows("select Spelling from Word order by Word_Id")[0][0]);

		File copied = new File(Environment.getExternalStorageDirectory(), "myspelltest/cat.wav");
		// More than 1000 bytes shows the content was copied and not just an empty file made; the
		// folder holds 15 entries in all.
		assertTrue(copied.length() > 1000);
		assertEquals(15, new File(Environment.getExternalStorageDirectory(), "myspelltest").list().length);

		MySpellTestActivity home = start(MySpellTestActivity.class);
		assertEquals("Student", ((Button) home.findViewById(R.id.main_btn_username)).getText().toString());
		ListView tests = home.findViewById(R.id.main_lst_test);
		assertEquals(1, tests.getCount());
		assertEquals("Sample Test", tests.getItemAtPosition(0).toString().trim());
	}
}
