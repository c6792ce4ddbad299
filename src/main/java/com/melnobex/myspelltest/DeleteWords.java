/*
 * Shows the words of one saved test and lets the user remove some of them from that test. onCreate
 * looks up the test by the name passed in the extras, loads its Word_Id list and the joined Word
 * rows, and fills the list. The listeners and onBackPressed all go back to CreateTest with the
 * test name and a false check flag. The delete listener needs the fields testID and wordIDs that
 * onCreate fills, and it needs the list rows to be in the same order as wordIDs.
 */
package com.melnobex.myspelltest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.melnobex.myspelltest.sqlite.DBHandler;

public class DeleteWords extends Activity {

	/**
	 * Labels for the list rows, taken from the second column of each joined Word row, in
	 * Test_Word_Id order; stays null when the test has no words.
	 */
	String[] words;
	/**
	 * Word_Id values linked to the test; the delete listener indexes this array by list row
	 * position.
	 */
	String[] wordIDs;
	/**
	 * Primary-key lookup result for the named test; only element 0 is used.
	 */
	String[] testID;
	/**
	 * Lets the add-words listener proceed without a test name in the extras and allows the
	 * table-creation branch.
	 */
	boolean saveFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_test);

		Context curruntContext = getApplicationContext();
		Intent wordActivity = new Intent(DeleteWords.this, ViewWord.class);
		Resources createTestSource = getResources();
		DBHandler db = new DBHandler(getApplicationContext(),
				getString(R.string.DBNAME), null, 1);

		EditText testName = (EditText) findViewById(R.id.newtest_txt_testName);

		Bundle requestParameterTest = getIntent().getExtras();
		ListView lstCreatetestList = (ListView) findViewById(R.id.lst_crete_new_test_List);
		String WordTable = getString(R.string.tbl_Words);

		// The name is only shown here, so the field is made non-editable.
		testName.setFocusable(false);

		testName.setGravity(Gravity.CENTER_HORIZONTAL);
		// With no extras, words stays null and the list falls back to a single empty row, or gets
		// no adapter if the flag read below throws.
		if (requestParameterTest != null) {
			try {
				testName.setText(requestParameterTest
						.getString(getString(R.string.Const_testName)));

				testID = db.getSingleRecord(getString(R.string.tbl_Test),
						new String[] { getString(R.string.tbl_Test_pk) },
						"Test_Name = ?", new String[] { testName.getText().toString() },
						null, null, null);
				if (testID != null) {
					wordIDs = db.getSingleRecord(getString(R.string.tbl_Test_Word),
							new String[] { getString(R.string.tbl_Words_pk) },
							"Test_Id = ?", new String[] { testID[0] }, null,
							null, null);
					if (wordIDs != null) {
						// The join is ordered by Test_Word_Id so row i of the list lines up with a
						// stable link order.
						String[][] questionData = db
								.selectRawQuery("SELECT Word.* FROM Test_Word INNER JOIN Word ON Test_Word.Word_Id = Word.Word_ID WhERE Test_Word.Test_Id = "
										+ testID[0]+" Order by Test_Word.Test_Word_Id");
						if (questionData != null) {
							words = new String[questionData.length];
							for (int i = 0; i < questionData.length; i++) {
								words[i] = questionData[i][1];
							}
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// get reference of buttons on the view
		Button addWordsToTest = (Button) findViewById(R.id.newtest_btn_addWords);
		Button testDelete = (Button) findViewById(R.id.newtest_btn_delete);
		Button btUserSetting = (Button) findViewById(R.id.newtest_btn_user_setting);
		Button btnDeleteWholeTest = (Button) findViewById(R.id.newtest_btn_delete_test);

		// set visibility of buttons

		addWordsToTest.setVisibility(View.GONE);
		testDelete.setVisibility(View.VISIBLE);
		testDelete
				.setText(getString(R.string.Const_Remove_Words_From_Test));

		db.getSingleRecord(getString(R.string.tbl_Test),
				new String[] { getString(R.string.Const_Test_Name) }, null,
				null, null, null, null);
		try {
			// A true check flag turns on delete mode: the rows get checkboxes and the settings and
			// delete-test buttons are hidden. Any other flag shows plain text rows. Null extras
			// throw here, the exception is caught, and the list is left without an adapter.
			if (requestParameterTest.getString(
					getString(R.string.Const_Check_Flag)).equals(
					getString(R.string.Const_Check_true))) {

				if (words != null) {

					ListAdapter testAdapter = new ArrayAdapter<String>(this,
							android.R.layout.simple_list_item_multiple_choice,
							words);

					lstCreatetestList.setAdapter(testAdapter);
					btUserSetting.setVisibility(View.GONE);
					btnDeleteWholeTest.setVisibility(View.GONE);
					lstCreatetestList
							.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				} else {
					// With no words, one empty row stands in so the list is never left blank.
					ListAdapter testAdapter = new ArrayAdapter<String>(this,
							R.layout.textview_, new String[] { "" });
					lstCreatetestList.setAdapter(testAdapter);
				}

			} else {
				if (words != null) {
					ListAdapter testAdapter = new ArrayAdapter<String>(this,
							R.layout.textview_, words);
					lstCreatetestList.setAdapter(testAdapter);
				} else {
					ListAdapter testAdapter = new ArrayAdapter<String>(this,
							R.layout.textview_, new String[] { "" });
					lstCreatetestList.setAdapter(testAdapter);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// implement on click listeners
		addWordsToTest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// If the Words table already exists, the test name and three "yes" display options
				// are sent to WordBank. Otherwise the tables are created and ViewWord is opened
				// with an extra first-user activity marker.
				if (db.checkTableExistence(WordTable)) {

					try {
						if ((saveFlag == true || requestParameterTest
								.getString(getString(R.string.Const_testName)) != null)) {

							Bundle parameter = new Bundle();

							parameter.putString(
									getString(R.string.Const_testName), testName
											.getText().toString());

							parameter.putString(
									getString(R.string.Const_showImage),
									getString(R.string.Const_yes));
							parameter.putString(
									getString(R.string.Const_showDefinition),
									getString(R.string.Const_yes));
							parameter.putString(
									getString(R.string.Const_showSentence),
									getString(R.string.Const_yes));

							startActivity(new Intent(curruntContext,
									WordBank.class).putExtras(parameter));
							finish();
						} else
							ShowWarning(getString(R.string.msg_Save_Test));
					} catch (Exception ee) {
						ShowWarning(getString(R.string.msg_Save_Test));
						ee.printStackTrace();
					}
				} else {
					// Creating tables on demand is only allowed once the test has been saved;
					// otherwise the user is asked to save first.
					if (saveFlag == true) {
						try {
							// Create the tabels if does not exist
							db.onCreate(getString(R.string.tbl_Words),
									getString(R.string.tbl_Words_pk),
									createTestSource
											.getStringArray(R.array.tbl_Words_attributes));
							db.onCreate(
									getString(R.string.tbl_Test_Word),
									getString(R.string.tbl_Test_Word_pk1),
									createTestSource
											.getStringArray(R.array.tbl_Test_Word_attribute));

							// getText().toString() does not return null, so the empty-string check
							// is what actually blocks a missing test name.
							if (testName.getText().toString() != null
									&& !testName.getText().toString()
											.equals("")) {

								Bundle parameter = new Bundle();

								parameter.putString(
										getString(R.string.Const_testName),
										testName.getText().toString());

								parameter.putString(
										getString(R.string.Const_showImage),
										getString(R.string.Const_yes));
								parameter
										.putString(
												getString(R.string.Const_showDefinition),
												getString(R.string.Const_yes));
								parameter.putString(
										getString(R.string.Const_showSentence),
										getString(R.string.Const_yes));
								parameter
										.putString(
												getString(R.string.Const_activity),
												getString(R.string.Const_FirstUser));
								wordActivity.putExtras(parameter);

								startActivity(wordActivity);
								finish();

							} else {
								Toast.makeText(
										getApplicationContext(),
										getString(R.string.msg_Please_Enter_Test_Name),
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception ee) {
							ee.printStackTrace();
						}

					} else
						ShowWarning(getString(R.string.msg_Please_save_the_test));

				}// end of inner else

			}
		});

		// deleteWords
		testDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// ArrayAdapter reports each row's position as its item id, so for example checking
				// rows 0 and 2 gives {0, 2}. That deletes the Test_Word links for wordIDs[0] and
				// wordIDs[2].
				long[] ids = lstCreatetestList.getCheckItemIds();
				try {
					for (int i = 0; i < ids.length; i++) {
						db.deleteRecordsFromTable(
								getString(R.string.tbl_Test_Word),
								"Test_Id=? and Word_Id = ?", 
								new String[]{testID[0], wordIDs[(int)ids[i]]});
					}

					// After deleting, control returns to CreateTest with the flag set to false, so
					// the edit screen opens in its normal mode.
					Bundle myBundle = new Bundle();

					myBundle.putString(
							getString(R.string.Const_testName),
							requestParameterTest
									.getString(getString(R.string.Const_testName)));

					myBundle.putString(getString(R.string.Const_Check_Flag),
							getString(R.string.Const_Check_false));
					startActivity(new Intent(curruntContext, CreateTest.class)
							.putExtras(myBundle));
					finish();
				} catch (Exception ee) {

					ee.printStackTrace();
				}
			}
		});

	}

	/**
	 * The analytics session opened here is paired with the one closed in onStop.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Shows a message dialog whose OK button only dismisses it.
	 */
	public void ShowWarning(String msg) {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(DeleteWords.this);
		alertbox.setMessage(msg);

		// add a positive button to the alert box and assign a click listener
		alertbox.setPositiveButton(getString(R.string.msg_OK),
				new DialogInterface.OnClickListener() {

					// click listener on the alert box
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});
		// show the alert box
		alertbox.create();
		alertbox.show();
	}

	// implements the select button functionality
	private void select(Context mycontext) {

		EditText testname = (EditText) findViewById(R.id.newtest_txt_testName);

		Intent intent = new Intent(mycontext, CreateTest.class);
		Bundle parameter = new Bundle();

		parameter.putString(getString(R.string.Const_testName), testname
				.getText().toString());
		parameter.putString(getString(R.string.Const_Check_Flag),
				getString(R.string.Const_Check_true));

		intent.putExtras(parameter);

		startActivity(intent);
	}

	// implements the Cancel button functionality
	private void cancel(Context mycontext) {

		finish();

	}

	// implements the delete button
	private void delete(Context mycontext) {

	}

	/**
	 * Reopens CreateTest with the original test name and a false flag. finish runs before super so
	 * this screen is closed instead of simply popped.
	 */
	@Override
	// Override the back press
	public void onBackPressed() {
		Bundle editTestBundle = getIntent().getExtras();
		Bundle saveStateOfEditTest = new Bundle();

		saveStateOfEditTest.putString(getString(R.string.Const_testName),
				editTestBundle.getString(getString(R.string.Const_testName)));

		saveStateOfEditTest.putString(getString(R.string.Const_Check_Flag),
				getString(R.string.Const_Check_false));

		startActivity(new Intent(getApplicationContext(), CreateTest.class)
				.putExtras(saveStateOfEditTest));

		finish();
		super.onBackPressed();
	}
}
