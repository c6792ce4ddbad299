/*
 * Shows every stored word as a multiple-choice list for one test, named by the test-name extra,
 * with rows pre-checked for words already linked to that test. onCreate loads the test id, the
 * word spellings and the word ids into arrays that share row order, and the button, context-menu
 * and dialog handlers index into them by list position. Confirming adds Test_Word links for
 * checked words and returns to CreateTest. The context menu leads to editing a word in AddWords or
 * to deleting it after listing the tests that use it. Each path that changes data or leaves the
 * screen starts another activity and finishes this one.
 */
package com.melnobex.myspelltest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.melnobex.myspelltest.sqlite.DBHandler;

public class WordBank extends Activity {
	/**
	 * Spellings shown in the list, indexed by row position; the context-menu handlers read it to
	 * turn a row id back into a word.
	 */
	String[] wordNameListString;
	/**
	 * Handler opened in onCreate and shared with the button listeners and the delete path;
	 * editNote and deleteFile open their own.
	 */
	DBHandler db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.word_bank);
		adView = (AdView) findViewById(R.id.addwordbank);
		adRequest = new AdRequest();
		// The device from the string resource and the emulator are registered as test devices for
		// the ad request.
		adRequest.addTestDevice(getString(R.string.Addmob_Test_Device_ID));
		adRequest.addTestDevice(AdRequest.TEST_EMULATOR);
		adView.loadAd(adRequest);
		final Bundle getDataFromTestCreat = getIntent().getExtras();
		final ListView testListWordbank = (ListView) findViewById(R.id.word_bank_lst_words);
		Button btnWordBankNewWord = (Button) findViewById(R.id.word_bank_btn_newword);
		Button btnWordBankAddMultiple = (Button) findViewById(R.id.word_bank_btn_done);
		final Context contextMy = getApplicationContext();
		db = new DBHandler(getApplicationContext(), getString(R.string.DBNAME),
				null, 1);
		// Looks up the test's primary key from its name. testID[0] is used in the join
		// below and in every new Test_Word row.
		final String testID[] = db.getSingleRecord(getString(R.string.tbl_Test),
				new String[] { getString(R.string.tbl_Test_pk) },
				"Test_Name like ?",
				new String[] { getDataFromTestCreat
						.getString(getString(R.string.Const_testName)) }, null,
				null, null);
		// All spellings, sorted without regard to case. The ids query below uses the same
		// ordering, so wordIdListString[k] is the id of the word shown at row k.
		wordNameListString = db.getSingleRecord(
				getString(R.string.tbl_Words),
				new String[] { getString(R.string.Const_Spelling) }, null, null,
				null,
				null,"" + getString(R.string.Const_Spelling)+" COLLATE NOCASE");
		final String[] wordIdListString = db.getSingleRecord(
				getString(R.string.tbl_Words),
				new String[] { getString(R.string.tbl_Words_pk) }, null, null,
				null,
				null,"" + getString(R.string.Const_Spelling)+" COLLATE NOCASE");
		// Spellings of the words already assigned to this test
		String[] words = null;
		if (getDataFromTestCreat != null) {
			if (testID != null) {
				try {
					// Joins the test's links to Word in the same sort order as the list. Column 1
					// of each Word row is read as the spelling.
					String[][] rawSelect = db
							.selectRawQuery("SELECT Word.* FROM Test_Word INNER JOIN Word ON Test_Word.Word_Id = Word.Word_ID WhERE Test_Word.Test_Id = "
									+ testID[0] + " Order by Word.Spelling COLLATE NOCASE");
					if (rawSelect != null) {
						words = new String[rawSelect.length];
						for (int i = 0; i < rawSelect.length; i++) {
							words[i] = rawSelect[i][1];
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		try {
			if (wordNameListString != null) {
				ListAdapter testAdapter = new ArrayAdapter<String>(this,
						android.R.layout.simple_list_item_multiple_choice,
						wordNameListString);

				testListWordbank.setAdapter(testAdapter);
				registerForContextMenu(testListWordbank);
				testListWordbank.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

				// Checks each row whose spelling matches an assigned word, ignoring case and the
				// assigned word's surrounding spaces. For example, with words ["cat"] and rows
				// ["apple", "Cat", "dog"], i=0 scans j=0..2 and checks row 1. Starting j at i
				// relies on both lists sharing one sort order, which puts the i-th assigned word
				// at row i or later.
				for (int i = 0; i <= words.length - 1; i++) {
					for (int j = i; j < wordNameListString.length; j++) {
						if (wordNameListString[j].equalsIgnoreCase(words[i]
								.trim())) {
							testListWordbank.setItemChecked(j, true);
							testListWordbank.setSelected(true);
							testListWordbank.setFocusable(true);
						}
					}
				}
			} else {
				// With no words, one message row is shown and the list is never registered for a
				// context menu, so no long-press handler can see that row.
				ListAdapter testAdapter = new ArrayAdapter<String>(this,
						R.layout.textview_, new String[] { getString(R.string.msg_No_Words) });
				testListWordbank.setAdapter(testAdapter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		btnWordBankAddMultiple.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// ArrayAdapter reports each row's position as its id, so each checked id indexes
				// wordIdListString directly.
				long[] ids = testListWordbank.getCheckItemIds();
				try {

					for (int i = 0; i < ids.length; i++) {
						// A link is inserted only when none exists for this word and test, so
						// pressing the button twice adds no duplicates. Unchecking a row never
						// removes an existing link, because this loop only inserts.
						String[] wordID = db.getSingleRecord(
								getString(R.string.tbl_Test_Word),
								new String[] { getString(R.string.tbl_Words_pk) },
								"Word_Id = ? and Test_Id = ?",
								new String[] { wordIdListString[(int) ids[i]],
										testID[0] }, null, null, null);
						if (wordID == null) {
							ContentValues tblDataTestName = new ContentValues();
							tblDataTestName.put(
									getString(R.string.tbl_Test_pk), testID[0]);
							tblDataTestName.put(
									getString(R.string.tbl_Words_pk),
									wordIdListString[(int) ids[i]]
											+ "");
							db.insertRecord(tblDataTestName,
									getString(R.string.tbl_Test_Word),
									getString(R.string.tbl_Test_Word_pk1));

						}
					}
					// Returns to CreateTest with the same test name and the check flag set false.
					Bundle myBundle = new Bundle();
					myBundle.putString(getString(R.string.Const_testName),
							getDataFromTestCreat.getString(getString(R.string.Const_testName)));
					myBundle.putString(getString(R.string.Const_Check_Flag),
							getString(R.string.Const_Check_false));
					startActivity(new Intent(contextMy, CreateTest.class)
							.putExtras(myBundle));
					finish();
				} catch (Exception ee) {
					ee.printStackTrace();
				}
			}
		});
		btnWordBankNewWord.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens AddWords in add-word mode and records WordBank as the caller, carrying the
				// test name along.
				Bundle paramenterToAddWord = new Bundle();
				paramenterToAddWord.putString(
						getString(R.string.Const_testName),
						getDataFromTestCreat
								.getString(getString(R.string.Const_testName)));
				paramenterToAddWord.putString(
						getString(R.string.Const_activityType),
						getString(R.string.Const_AddWord));
				paramenterToAddWord.putString(getString(R.string.Const_comefrom),
						getString(R.string.ACT_WordBank));
				startActivity(new Intent(contextMy, AddWords.class)
						.putExtras(paramenterToAddWord));
				finish();
			}
		});

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		// Reached only on long-press of a list row, since the list is registered for context menus
		// only when words exist.
		inflater.inflate(R.menu.context_menu, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// For both actions, info.id is the row position, because ArrayAdapter uses positions as
		// ids.
		switch (item.getItemId()) {
		case R.id.edit:
			editNote(info.id);
			return true;
		case R.id.delete:
			try {
				Bundle FromEditTest = getIntent().getExtras();
				// Finds the word id by exact spelling, then names every test that links to it, so
				// the warning can say what the delete will affect.
				String[] checkwords = db.getSingleRecord(getString(R.string.tbl_Words), new String[]{getString(R.string.tbl_Words_pk)}, "Spelling = ?", new String[]{wordNameListString[(int) info.id]}, null, null, null);
				String[][] testNames = db.selectRawQuery("Select Test_Name from "+ getString(R.string.tbl_Test)+" where "+ getString(R.string.tbl_Test_pk)+" in (select Test_Id from "+getString(R.string.tbl_Test_Word)+" where Word_Id ="+checkwords[0]+" )");
				String testName ="";
				// Joins the names with commas, with no comma after the last. For example,
				// ["Week1"], ["Week2"] becomes "Week1, Week2", which is appended to the warning
				// text.
				for (int i=0; testNames!=null && i<testNames.length;i++){
					testName +=testNames[i][0];
					if(i!=testNames.length-1){
					testName+=", ";
					}
				}
				final Bundle recursiveActivityBundle = new Bundle();
				recursiveActivityBundle.putString(getString(R.string.Const_testName),
						FromEditTest
								.getString(getString(R.string.Const_testName)));
				recursiveActivityBundle.putString(getString(R.string.Const_Check_Flag),
						getString(R.string.Const_Check_false));
				dialogDelete(getString(R.string.warning_Delete_word)+testName, checkwords[0], null, db, recursiveActivityBundle);
			} catch (Exception ee) {
				ee.printStackTrace();
			}
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}

	/**
	 * Yes deletes the Word row and all of its Test_Word links, then reopens WordBank with the
	 * current extras so onCreate rebuilds the list from the database. No only closes the dialog.
	 */
	public void dialogDelete(String msg, final String wordID,
			final String test_id, final DBHandler db, final Bundle recursiveActivityBundle) {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(WordBank.this);
		alertbox.setMessage(msg);
		// Setting OK Button
		alertbox.setPositiveButton(getString(R.string.Const_yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (wordID != null) {
							try {
								db.deleteRecordsFromTable(
										getString(R.string.tbl_Words),
										getString(R.string.tbl_Words_pk) + "=?",
										new String[] { wordID });
								
								db.deleteRecordsFromTable(
										getString(R.string.tbl_Test_Word),
										"Word_Id = ?",
										new String[] { wordID });
								
								
								startActivity(new Intent(getApplicationContext(), WordBank.class)
								.putExtras(getIntent().getExtras()));
								finish();
							} catch (Exception ee) {
								ee.printStackTrace();
							}
						}
					}
				}).setNegativeButton(getString(R.string.Const_no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		alertbox.create();
		alertbox.show();
	}

	/**
	 * Matches rows with SQL LIKE on the spelling, which in SQLite ignores ASCII case and treats %
	 * and _ as wildcards. The word ids are read before the Word rows are deleted, then passed as
	 * the selection arguments for removing the word's Test_Word links.
	 */
	private void deleteFile(long id) {
		DBHandler db = new DBHandler(getApplicationContext(),
				getString(R.string.DBNAME), null, 1);
		String[] word_TestIDs = db.getSingleRecord(
				getString(R.string.tbl_Words),
				new String[] { getString(R.string.tbl_Words_pk) },
				"Spelling Like ?",
				new String[] { wordNameListString[(int) id] }, null, null, null);
		db.deleteRecordsFromTable(getString(R.string.tbl_Words),
				"Spelling like ?", new String[] { wordNameListString[(int) id] });

		if (word_TestIDs != null) {
			db.deleteRecordsFromTable(getString(R.string.tbl_Test_Word),
					"Word_Id = ?", word_TestIDs);
		}

		// Restarts this activity so the list is rebuilt after the delete.
		startActivity(new Intent(getApplicationContext(), WordBank.class)
				.putExtras(getIntent().getExtras()));
		finish();
	}

	private void editNote(long id) {
		Bundle editTestBundle = new Bundle(getIntent().getExtras());
		Resources rs = getResources();
		DBHandler db = new DBHandler(getApplicationContext(),
				getString(R.string.DBNAME), null, 1);
		// The column order comes from the tbl_Words_attributes array, and the indices below depend
		// on it: 0 is the word, 1 the word audio, 2 the definition, 3 the sentence, 4 the sentence
		// audio and 5 the image path.
		String[][] wordDetails = db.getMultipleRowAndColoumnRecored(
				getString(R.string.tbl_Words),
				rs.getStringArray(R.array.tbl_Words_attributes),
				"Spelling = ?",
				new String[] { wordNameListString[(int) id] }, null, null, null);
		editTestBundle.putString(getString(R.string.Const_activityType),
				getString(R.string.Const_Word_Bank));
		// If no word matches the spelling, nothing is sent and this screen stays open.
		if (wordDetails != null) {
			editTestBundle.putString(getString(R.string.Const_word),
					wordDetails[0][0]);
			editTestBundle.putString(getString(R.string.Const_testSentence),
					wordDetails[0][3]);
			editTestBundle.putString(getString(R.string.Const_testDefinition),
					wordDetails[0][2]);
			editTestBundle.putString(getString(R.string.Const_testWordPlay),
					wordDetails[0][1]);
			editTestBundle.putString(getString(R.string.Const_testSentencePlay),
					wordDetails[0][4]);
			editTestBundle.putString(getString(R.string.Const_imagePath),
					wordDetails[0][5]);
			editTestBundle.putString(getString(R.string.Const_comefrom),
					getString(R.string.ACT_WordBank));
			// Opens AddWords in word-bank mode with the copied extras, which keep the test name
			// for the way back.
			startActivity(new Intent(getApplicationContext(), AddWords.class)
			.putExtras(editTestBundle));
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// super finishes this activity; CreateTest is then started with the test name and the
		// check flag set false, as after confirming.
		super.onBackPressed();
		Bundle responceParameter = getIntent().getExtras();
		Bundle requestParameter = new Bundle();
		requestParameter.putString(getString(R.string.Const_testName),
				responceParameter
						.getString(getString(R.string.Const_testName)));
		requestParameter.putString(getString(R.string.Const_Check_Flag),
				getString(R.string.Const_Check_false));
		startActivity(new Intent(getApplicationContext(), CreateTest.class)
		.putExtras(requestParameter));
		finish();
	}

	/**
	 * OK deletes the word at row id through deleteFile; Cancel only closes the dialog.
	 */
	public void ShowWarningOC(String msg, final long id) {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(WordBank.this);
		alertbox.setMessage(msg);
		// Setting OK Button
		alertbox.setPositiveButton(getString(R.string.msg_OK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						deleteFile(id);

					}
				})
				// Setting Cancle Button
				.setNegativeButton(getString(R.string.msg_Cancle),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});

		alertbox.create();
		alertbox.show();
	}

	
	private AdView adView;
	private AdRequest adRequest;
	@Override
	protected void onStart() {
		super.onStart();
		// Opens an analytics session that onStop closes, so sessions stay paired with the visible
		// lifetime.
		FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
