/*
 * Covers the user list, the screen that adds or edits a user, and deletion, reading the User,
 * Last_User and result tables after each action. The list is reached from the home username
 * button. Users are chosen, edited or deleted through taps, the context menu and confirmation
 * dialogs.
 */
package com.melnobex.myspelltest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;

public class UsersTest extends AppTest {
	/**
	 * Opens the user list from a freshly prepared home screen.
	 */
	private static UserList userList() {
		MySpellTestActivity home = home();
		click(home, R.id.main_btn_username);
		return (UserList) follow(home);
	}

	@Test
	public void listChecksTheLastUserAndPickingOneStoresItAndOpensItsHistory() {
		MySpellTestActivity home = home();
		// anna gets User_Id 2; she is listed first, and the checked row is Student, the last user.
		insert("User", "User_Name", "anna", "Can_Edit_Test", "No");
		click(home, R.id.main_btn_username);
		UserList list = (UserList) follow(home);
		ListView users = list.findViewById(R.id.user_list_lst_userlist);
		assertEquals("anna", users.getItemAtPosition(0));
		assertEquals("Student", users.getItemAtPosition(1));
		assertEquals(1, users.getCheckedItemPosition());

		tapRow(users, 0);
		// Tapping a user stores them as the last user.
		assertEquals("2", rows("select User_Id from Last_User")[0][0]);
		click(list, R.id.user_list_btn_history);
		Intent history = opened(list, TestHistory.class);
		// An empty testName asks the history for all of this user's tests.
		assertEquals("", history.getStringExtra("testName"));
	}

	@Test
	public void newUserNeedsAFreeNameAndKeepsTheEditRightAsChecked() {
		UserList list = userList();
		click(list, R.id.user_list_btn_new_user);
		User user = (User) follow(list);
		CheckBox right = user.findViewById(R.id.user_chk_right);
		assertTrue(right.isEnabled());

		// A name of only spaces is refused, and names are compared without regard to case, so
		// STUDENT clashes with Student; no row is added.
		type(user, R.id.user_txt_username, "  ");
		click(user, R.id.user_ibt_save1);
		assertEquals(user.getString(R.string.warning_user_not_blank), toast());
		type(user, R.id.user_txt_username, "STUDENT");
		click(user, R.id.user_ibt_save1);
		assertEquals(user.getString(R.string.warning_user_exist), toast());
		assertEquals(1, count("User"));

		// The name is trimmed before saving, and the checked right is stored as Yes.
		type(user, R.id.user_txt_username, "Bob ");
		right.setChecked(true);
		click(user, R.id.user_ibt_save1);
		assertEquals("Yes", rows("select Can_Edit_Test from User where User_Name = 'Bob'")[0][0]);
		opened(user, UserList.class);

		// With only the user extra, saving still adds a row for Cid, and the unchecked right is
		// stored as No.
		user = start(User.class, "user", "Student");
		type(user, R.id.user_txt_username, "Cid");
		click(user, R.id.user_ibt_save1);
		assertEquals("No", rows("select Can_Edit_Test from User where User_Name = 'Cid'")[0][0]);

		// With no last user stored, the screen still saves and returns to the list.
		db().deleteTable("Last_User");
		user = start(User.class);
		type(user, R.id.user_txt_username, "Dee");
		click(user, R.id.user_ibt_save1);
		assertEquals(1, rows("select * from User where User_Name = 'Dee'").length);
		opened(user, UserList.class);
	}

	@Test
	public void editedUserKeepsItsRowAndATakenNameIsRefused() {
		UserList list = userList();
		insert("User", "User_Name", "Bob", "Can_Edit_Test", "No");
		// Edit from the context menu of row 0 loads Student with its edit right checked.
		contextMenu(list, (ListView) list.findViewById(R.id.user_list_lst_userlist), 0, R.id.edit);
		User user = (User) follow(list);
		assertEquals("Student", text(user, R.id.user_txt_username));
		CheckBox right = user.findViewById(R.id.user_chk_right);
		assertTrue(right.isChecked());

		// Another user's name is refused even in a different case; the user's own row is then
		// updated in place, keeping User_Id 1 and the count at 2.
		type(user, R.id.user_txt_username, "bob");
		click(user, R.id.user_ibt_save1);
		assertEquals(user.getString(R.string.warning_user_exist), toast());
		type(user, R.id.user_txt_username, "Stu");
		right.setChecked(false);
		click(user, R.id.user_ibt_save1);
		assertEquals("Stu", rows("select User_Name from User where User_Id = 1")[0][0]);
		assertEquals("No", rows("select Can_Edit_Test from User where User_Id = 1")[0][0]);
		assertEquals(2, count("User"));
	}

	@Test
	public void deletingAUserRemovesTheirResultsButNeverTheLastUser() {
		UserList list = userList();
		String bob = insert("User", "User_Name", "Bob", "Can_Edit_Test", "No");
		String kept = result("1", "1", "5");
		String gone = result("1", bob, "4");
		String alsoGone = result("1", bob, "3");
		// Creates the correct-words table, then gives each of the three results one row.
		table(R.string.tbl_Test_Result_Correct_Words, R.string.tbl_Test_Result_Correct_Words_pk, R.array.tbl_Test_Result_Correct_Words_attributes);
		insert("Test_Result_Correct_Words", "Test_Result_Id", gone, "Word_Id", "1");
		insert("Test_Result_Correct_Words", "Test_Result_Id", alsoGone, "Word_Id", "2");
		insert("Test_Result_Correct_Words", "Test_Result_Id", kept, "Word_Id", "1");
		list = start(UserList.class, "user", "Student");
		ListView users = list.findViewById(R.id.user_list_lst_userlist);

		// Row 0 is Bob. Cancelling keeps him; confirming deletes him together with both his
		// results and their correct-words rows, leaving only the kept result.
		contextMenu(list, users, 0, R.id.delete);
		assertEquals(list.getString(R.string.warning_user_remove), message());
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(2, count("User"));
		contextMenu(list, users, 0, R.id.delete);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, count("User"));
		assertEquals(kept, rows("select Test_Result_Id from Test_Result")[0][0]);
		assertEquals(kept, rows("select Test_Result_Id from Test_Result_Correct_Words")[0][0]);
		assertEquals(1, count("Test_Result_Correct_Words"));

		// Deleting restarts the list; removing the only remaining user is refused with a toast,
		// and the list stays open.
		list = (UserList) follow(list);
		users = list.findViewById(R.id.user_list_lst_userlist);
		contextMenu(list, users, 0, R.id.delete);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(list.getString(R.string.msg_Cannot_Delete_User), toast());
		assertEquals(1, count("User"));
		assertFalse(list.isFinishing());
	}
}
