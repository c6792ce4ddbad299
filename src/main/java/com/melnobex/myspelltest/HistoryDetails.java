/*
 * Shows the stored outcome of one test attempt, identified by the result id in the extras. It
 * reads the result row plus the correct and incorrect word-id lists, then looks up the test name,
 * the user name and each word's spelling. These are merged into one array of rows, with correct
 * words first, and each row becomes a table row and a line of the email text. The email button
 * reuses that text and the result row.
 */
package com.melnobex.myspelltest;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.melnobex.myspelltest.sqlite.DBHandler;

public class HistoryDetails extends Activity {

	/**
	 * Filled while onCreate builds the table, then read later by the email button listener.
	 */
	String testMailWordsString = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_score);

		Bundle getHistoryID = getIntent().getExtras();		
		DBHandler db = new DBHandler(getApplicationContext(),	getString(R.string.DBNAME), null, 1);

		Resources resource = getResources();
		
		// Only row 0 is used. By the way it is used below, column 0 is the test id, 1 the user id,
		// 2 the score, 3 the grade and 4 the date.
		String[][] resultDetails = db.getMultipleRowAndColoumnRecored(
				getString(R.string.tbl_Test_Result),
				resource.getStringArray(R.array.tbl_Test_Result_atrributes),
				getString(R.string.tbl_Test_Result_pk)+"=?",
				new String[]{getHistoryID.getString(getString(R.string.Const_resultID))},
				null, null, null);
		 
		String[] getCorractWord = db.getSingleRecord(
				getString(R.string.tbl_Test_Result_Correct_Words),
				new String[]{getString(R.string.tbl_Words_pk)},				
				"Test_Result_Id = ?", 
				new String[]{getHistoryID.getString(getString(R.string.Const_resultID))}, null, null, null);
				
		String[] getInCorractword = db.getSingleRecord(
				getString(R.string.tbl_Test_Result_InCorrect_Words),
				new String[]{getString(R.string.tbl_Words_pk)},				
				"Test_Result_Id = ?", 
				new String[]{getHistoryID.getString(getString(R.string.Const_resultID))}, null, null, null);
				
		db.selectRawQuery("SELECT Spelling,Word_Id From " + getString(R.string.tbl_Words) + " Where Word_Id IN(select Word_Id from Test_Word where Test_Id =" + resultDetails[0][0] + ")");
				
		String[] userName = db.getSingleRecord(
				getString(R.string.tbl_user),
				new String[]{getString(R.string.Const_User_Name)},
				getString(R.string.tbl_user_pk)+"=?",
				new String[]{ resultDetails[0][1]}, null, null, null);
		
		// Typed spellings for the incorrect words; index i is matched to getInCorractword[i], so
		// both queries must return rows in the same order.
		String[] userInput = db.getSingleRecord(
				getString(R.string.tbl_Test_Result_InCorrect_Words),
				new String[]{getString(R.string.Const_User_Spelling)},
				"Test_Result_Id = ?", 
				new String[]{getHistoryID.getString(getString(R.string.Const_resultID))}, null, null, null);
		
		String[] testName = db.getSingleRecord(
				getString(R.string.tbl_Test),
				new String[]{"Test_Name" },
				getString(R.string.tbl_Test_pk)+" = ?", 
				new String[]{ resultDetails[0][0]},
				null, null, null);
		TextView lblTestScoreShowScore = (TextView) findViewById(R.id.test_score_lbl_score);
		TextView lblTestScoreTestName = (TextView) findViewById(R.id.test_score_lbl_test_name);
		TextView lblTestScoreUserName = (TextView) findViewById(R.id.test_score_lbl_user_name);
		TextView lblTestScoreUserGrade = (TextView) findViewById(R.id.test_score_lbl_user_grade);
	
		TableLayout tblTestScoreresultSheet = (TableLayout) findViewById(R.id.tableLayout1);
		
		Button btnTestScoreEmail = (Button) findViewById(R.id.test_score_btn_email);
		Button btnTestScoreHistory = (Button) findViewById(R.id.test_score_btn_history);
		Button btnTestScoreRetakeTest = (Button) findViewById(R.id.test_score_btn_retake_test);
		Button btnTestScoreDone = (Button) findViewById(R.id.test_score_btn_done);

		
		// Next free row in userInput_Create, shared by both loops so incorrect words follow the
		// correct ones.
		int j = 0;
		int totalQuestion = 0;
		if (getCorractWord != null)
			totalQuestion += getCorractWord.length;
		if (getInCorractword != null)
			totalQuestion += getInCorractword.length;
		
		// One row per answered word. Columns: word id, "1"/"0" result flag, spelling shown as the
		// user's answer, actual spelling. For example, 3 correct and 2 incorrect give 5 rows, with
		// rows 0–2 correct and rows 3–4 incorrect.
		String[][] userInput_Create = new String[totalQuestion][4];

		btnTestScoreDone.setVisibility(View.GONE);
		btnTestScoreHistory.setVisibility(View.GONE);
		btnTestScoreRetakeTest.setVisibility(View.GONE);		

		try {
			// A test or user that no longer exists leaves its label empty.
			if (testName != null)
				lblTestScoreTestName.setText(testName[0]);
			if (userName != null)
				lblTestScoreUserName.setText(userName[0] + " ");
			lblTestScoreUserGrade.setText(resultDetails[0][3] + " ");
			// The denominator is the count of linked word ids, not the stored score column.
			lblTestScoreShowScore.setText("You got " + resultDetails[0][2] + "/" + totalQuestion + " right ");

		//Making an array with correct and wrong
		
			if (getCorractWord != null) {
				for (int i = 0; i < getCorractWord.length; i++) {
					// 1 for correct
					userInput_Create[j][0] = getCorractWord[i];
					// For a correct answer the user's spelling equals the actual one, so the
					// looked-up spelling fills both columns.
					userInput_Create[j][1] = "1";
					userInput_Create[j][2] = ""; // reserved for user input
					userInput_Create[j][3] = "";// reserved for actual word
					String[] ActualWords = db
							.getSingleRecord(
									getString(R.string.tbl_Words),
									new String[] { "Spelling" },
									"Word_Id=?",
									new String[] { getCorractWord[i] }, null,
									null, null);
					if (ActualWords != null) {
						userInput_Create[j][2] = ActualWords [0];
						userInput_Create[j][3] = ActualWords [0];
					}
					j++;
				}
			}

			if (getInCorractword != null) {
				for (int i = 0; i < getInCorractword.length; i++) {
					// 0 for wrong
					userInput_Create[j][0] = getInCorractword[i];
					userInput_Create[j][1] = "0";
					// reserved for actual word
					userInput_Create[j][3] = "";
					// reserved for user input
					userInput_Create[j][2] = "";
					String[] ActualWords = db
							.getSingleRecord(
									getString(R.string.tbl_Words),
									new String[] { "Spelling" },
									"Word_Id=?",
									new String[] { getInCorractword[i] }, null,
									null, null);
					if (ActualWords != null) {
						userInput_Create[j][3] = ActualWords[0];
						// The typed spelling is taken only when the word itself still exists;
						// otherwise both text columns stay empty.
						userInput_Create[j][2] = userInput[i];

					}
					j++;

				}
			}
			/* add content to the table */
			try {
				
			/* Part for sending email */

				this.testMailWordsString = "\n[Original Word] : [User Spelling] \n";
				
				// Builds one table row and one email line per answer, in the order of
				// userInput_Create.
				for (int i = 0; i < totalQuestion; i++) {
					TableRow tbrow = new TableRow(this);
					TextView tv1 = new TextView(this);
					TextView tvuser = new TextView(this);
					ImageView img = new ImageView(this);
					tv1.setWidth(100);
					
					tvuser.setWidth(100);
					// Rows with a blank word id add no table row and no email line.
					if (!userInput_Create[i][0].trim().equalsIgnoreCase("")) {// skip rows without a word id
						tv1.setText(userInput_Create[i][3]);
						tvuser.setText(userInput_Create[i][2]);
					
						this.testMailWordsString += userInput_Create[i][3]+ " : "+userInput_Create[i][2]+ "\n";
						
						// The result flag picks the icon: "1" shows the camera_test drawable,
						// anything else shows cancel.
						if (userInput_Create[i][1].trim()
								.equalsIgnoreCase("1")) {
							img.setImageDrawable(getResources().getDrawable(
									R.drawable.camera_test));
						} else {
							img.setImageDrawable(getResources().getDrawable(
									R.drawable.cancel));
						}
						tbrow.addView(tv1);						
						tbrow.addView(tvuser);
						tbrow.addView(img);
						tblTestScoreresultSheet.addView(tbrow);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Builds a plain-text email from the test name, user, date, grade and the word list
		// collected above; a missing test or user becomes an empty string.
		btnTestScoreEmail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
		
				Intent emailIntent = new Intent(Intent.ACTION_SEND);

				emailIntent.setType("text/plain");
				emailIntent.putExtra(Intent.EXTRA_EMAIL,new String[] { "support@vendor.example" });
				String test = testName == null ? "" : testName[0];
				String user = userName == null ? "" : userName[0];
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, test + " (" + getString(R.string.app_name) + ")");
				emailIntent.putExtra(Intent.EXTRA_TEXT, "User: "+ user+ "\nTest: "+ test + "\nDate: "+ resultDetails[0][4]
						+ "\nGrade: "+ resultDetails[0][3]+ "\n"+ testMailWordsString 
						+ "\nThanks for using "+ getString(R.string.app_name) + " for Android!");

				// A chooser lets the user pick which mail app sends the message.
				HistoryDetails.this.startActivity(Intent.createChooser(emailIntent,"Send mail..."));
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
}
