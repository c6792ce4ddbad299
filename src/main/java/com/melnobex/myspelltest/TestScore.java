/*
 * Shows the outcome of a finished test: test name, user, grade and a "You got score/total right"
 * line, all taken from the incoming extras, plus one table row per question comparing the expected
 * word with the user's spelling. The question and userspell arrays are read side by side, so the
 * same index means the same word. The same pairs are collected into testMailWordsString, which the
 * email button puts into a plain-text send intent with the user, test, date and grade. Other
 * buttons reopen the history for this test or restart it through TestType, and the done button is
 * hidden.
 */
package com.melnobex.myspelltest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.melnobex.myspelltest.sqlite.DBHandler;

public class TestScore extends Activity {
	/**
	 * Built during onCreate as a header line followed by one "word : spelling" line per question;
	 * kept as a field so the email click handler, which runs later, can read the finished text.
	 */
	String testMailWordsString="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_score);
		DBHandler tmsDB = new DBHandler(getApplicationContext(),this.getString(R.string.DBNAME), null, 1);
		String question[]=null;
		String userinput[]=null;
		// Current user id from the last-user table; element 0 is then used through the user table
		// to get the name shown and mailed.
		String lastUserID[] = tmsDB.getSingleRecord(this.getString(R.string.tbl_Last_User), new String[]{this.getString(R.string.tbl_user_pk)},null, null, null,null,null);
		final String userName[] = tmsDB.getSingleRecord(this.getString(R.string.tbl_user), new String[]{this.getString(R.string.Const_User_Name)},this.getString(R.string.tbl_user_pk)+ "=?", lastUserID, null,null,null);
		TextView lblTestScoreShowScore=(TextView) findViewById(R.id.test_score_lbl_score);
		TextView lblTestScoreTestName=(TextView) findViewById(R.id.test_score_lbl_test_name);
		TextView lblTestScoreUserName=(TextView) findViewById(R.id.test_score_lbl_user_name);
		TextView lblTestScoreUserGrade=(TextView) findViewById(R.id.test_score_lbl_user_grade);
		//table layout code
		ScrollView scrollTable=new ScrollView(this);
		TableLayout tblTestScoreresultSheet=(TableLayout) findViewById(R.id.tableLayout1);
		Button btnTestScoreEmail=(Button) findViewById(R.id.test_score_btn_email);
		Button btnTestScoreHistory=(Button) findViewById(R.id.test_score_btn_history);
		Button btnTestScoreRetakeTest=(Button) findViewById(R.id.test_score_btn_retake_test);
		Button btnTestScoreDone=(Button) findViewById(R.id.test_score_btn_done);
		// Reused by the history handler, which adds the test name before starting it.
		final Intent testHistory=new Intent(this,TestHistory.class);
		btnTestScoreDone.setVisibility(View.GONE);
		
		//Get data from Take test screen
		final Bundle getDataFromTakeTest=this.getIntent().getExtras();
		// Labels and both arrays come only from the extras; the loop below needs question and
		// userinput to be non-null, and userinput at least as long as question.
		if(getDataFromTakeTest!=null){
			question=getDataFromTakeTest.getStringArray(this.getString(R.string.Const_question));
			userinput=getDataFromTakeTest.getStringArray(this.getString(R.string.Const_userspell));
			
			lblTestScoreTestName.setText(getDataFromTakeTest.getString(this.getString(R.string.Const_testName)));
			lblTestScoreUserName.setText(userName[0]+" ");
			lblTestScoreUserGrade.setText(getDataFromTakeTest.getString(this.getString(R.string.Const_Test_Grade)));
			
			// Score and total are shown as sent, e.g. score "7" and total "10" give "You got 7/10
			// right ".
			lblTestScoreShowScore.setText("You got "+getDataFromTakeTest.getString(this.getString(R.string.Const_Test_Score))+"/"+ getDataFromTakeTest.getString(this.getString(R.string.Const_Total))
					+" right ");
		}		
		
		LayoutInflater inflater = getLayoutInflater();
		testMailWordsString="\n[Original Word] : [User Spelling] \n";
		// One pass both adds a table row and appends the mail line for each question, so the
		// screen and the email list words in the same order.
		for (int i = 0; i < question.length; i++)
		{
			testMailWordsString =testMailWordsString+question[i]+" : "+userinput[i]+"\n";
			
			// Inflating with the table as parent but without attaching gives the row the table's
			// layout params; it is added by addView at the end of the pass.
			TableRow tbrow = (TableRow)inflater.inflate(R.layout.test_score_table_row, tblTestScoreresultSheet, false);
			TextView Col1 = (TextView) tbrow.findViewById(R.id.test_score_lbl_question);  
			Col1.setText(question[i]);
			TextView Col2 = (TextView) tbrow.findViewById(R.id.test_score_lbl_answer);  
			Col2.setText(userinput[i]);
			ImageView Colimg=(ImageView) tbrow.findViewById(R.id.test_score_img_symbol);
			// Correct means equal after trimming both sides and ignoring case, so " Apple" and
			// "apple" match; a match shows the camera_test drawable and a miss shows cancel.
			if(question[i].trim().equalsIgnoreCase(userinput[i].trim())){
				Colimg.setImageDrawable(getResources().getDrawable(R.drawable.camera_test));
			}else{
				Colimg.setImageDrawable(getResources().getDrawable(R.drawable.cancel));
			}
			
			tblTestScoreresultSheet.addView(tbrow);
		}
		//test score - Done
		btnTestScoreDone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Ends the whole app process, not only this screen; the button is hidden at
				// creation.
				android.os.Process.killProcess(android.os.Process.myPid());
				
			}
		});
		//test score - history
		btnTestScoreHistory.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					Bundle historyBundle =new Bundle();
					// Sends only the test name, so TestHistory lists results for this test alone;
					// this screen then closes.
					historyBundle.putString(TestScore.this.getString(R.string.Const_testName), getDataFromTakeTest.getString(TestScore.this.getString(R.string.Const_testName)));
					TestScore.this.startActivity(testHistory.putExtras(historyBundle));
					
					TestScore.this.finish();
			}
		});
		// Test score - email report
		btnTestScoreEmail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("text/plain");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@spellapp.example"});
				// The subject is the test name followed by the app name in parentheses.
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getDataFromTakeTest.getString(TestScore.this.getString(R.string.Const_testName))+" ("+TestScore.this.getString(R.string.app_name)+")"
				);
				// The body date is the test's start date-time extra, not the time the mail is
				// sent.
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, 
				"User: "+userName[0]+"\n"+
				"Test: "+getDataFromTakeTest.getString(TestScore.this.getString(R.string.Const_testName))+"\n"+
				"Date: "+getDataFromTakeTest.getString(TestScore.this.getString(R.string.Const_Test_Start_DateTime))+"\n"+
				"Grade: "+getDataFromTakeTest.getString(TestScore.this.getString(R.string.Const_Test_Grade))+"\n"+
				testMailWordsString+"\n"+
				"Thanks for using "+TestScore.this.getString(R.string.app_name)+" for Android!"
				);
				// The chooser lets the user pick which app sends the message, under the title
				// "Send mail...".
				TestScore.this.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
			}
		});
		//test score - retake test
		btnTestScoreRetakeTest.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Retaking goes back through TestType so the options can be chosen again, rather
				// than straight into the test.
				Bundle bindDataToIntentTestType=new Bundle();
				bindDataToIntentTestType.putString(TestScore.this.getString(R.string.Const_testName),getDataFromTakeTest.getString(TestScore.this.getString(R.string.Const_testName)));
				TestScore.this.startActivity((new Intent(TestScore.this.getApplicationContext(),TestType.class)).putExtras(bindDataToIntentTestType));
				TestScore.this.finish();
			}
		});
	}
	/**
	 * Runs the default back handling, then finishes this screen.
	 */
	public void onBackPressed() {
        super.onBackPressed();
        finish();
}
	/**
	 * Analytics session opened here and closed in onStop.
	 */
	@Override
	  protected void onStart() {
	   super.onStart();
	   //required for flurry. 
	   FlurryAgent.onStartSession(this, this.getString(R.string.flurry_key));
	  }

	@Override
	  protected void onStop() {
	   super.onStop();
	   //required for flurry.
	   FlurryAgent.onEndSession(this);
	  }
}
