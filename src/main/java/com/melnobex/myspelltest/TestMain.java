/*
 * Hub screen for one test, named by the Const_testName extra: it shows the name and routes to
 * taking the test, practising, viewing its history or editing it. onCreate resolves the current
 * user from the last-user table to read their edit right, and resolves the test name to its id and
 * then to that test's word ids. Take-test and practice go ahead only when the word lookup returned
 * an array; otherwise a no-spelling toast is shown. Each forwarded screen gets the test name read
 * back from the label. Back always returns to the main menu activity.
 */
package com.melnobex.myspelltest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.melnobex.myspelltest.sqlite.DBHandler;

public class TestMain extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.textview);
		// Built once and reused by the take-test handler, which adds its extras to this same
		// intent on each click.
		final Intent testType=new Intent(this,TestType.class);
		Bundle getDataFromPreviousActivity=this.getIntent().getExtras();
		final DBHandler tmsDB= new DBHandler(this.getApplicationContext(), this.getString(R.string.DBNAME), null, 1);
		final TextView lblTestMainTestName=(TextView) findViewById(R.id.testview_lbl_test_name);
		// Captured as final so the click handlers can build their intents from it.
		final Context appContext=getApplicationContext();
		Button btTestMainEditTest=(Button) findViewById(R.id.testview_btn_edit_test);
		Button btTestMainPractice=(Button) findViewById(R.id.testview_btn_practice);
		Button btTestMainShowHistory=(Button) findViewById(R.id.testview_btn_show_History);
		Button btTestMainTakeTest=(Button) findViewById(R.id.testview_btn_take_test);
		
		String lastuid[] = tmsDB.getSingleRecord(this.getString(R.string.tbl_Last_User), new String[]{this.getString(R.string.tbl_user_pk)},null, null, null,null,null);
    	// Reads the can-edit column for the current user; any value other than Const_yes, compared
    	// ignoring case, disables the edit button.
    	String userRights[] = tmsDB.getSingleRecord(this.getString(R.string.tbl_user), new String[]{this.getString(R.string.Const_Can_Edit_Test)},"user_ID = ?", lastuid, null,null,null);
		String testName=getDataFromPreviousActivity.getString(this.getString(R.string.Const_testName));
		final String testID[]=tmsDB.getSingleRecord(this.getString(R.string.tbl_Test), new String[]{this.getString(R.string.tbl_Test_pk)}, "Test_Name = ?", new String[]{testName}, null, null, null);
		// Word ids of this test, taken from the test-word table; a null result here is what blocks
		// take-test and practice below.
		final String wordIDs[]=tmsDB.getSingleRecord(this.getString(R.string.tbl_Test_Word), new String[]{this.getString(R.string.tbl_Test_Word_pk1)}, "Test_Id = ?", new String[]{testID[0]}, null, null, null);
		if(!(userRights[0].equalsIgnoreCase(this.getString(R.string.Const_yes)))){
			btTestMainEditTest.setEnabled(false);
		}
		if(getDataFromPreviousActivity!=null ){
			lblTestMainTestName.setText(testName);
		}
		//test view - take test
		btTestMainTakeTest.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// wordIDs was captured at creation, so words added later are not seen until this
				// screen is created again.
				if(wordIDs!=null){
					Bundle bindDataToIntentTestType=new Bundle();
					// The name is read back from the label, so every target screen gets exactly
					// the text shown here.
					bindDataToIntentTestType.putString(getString(R.string.Const_testName),lblTestMainTestName.getText().toString());
					testType.putExtras(bindDataToIntentTestType);
					TestMain.this.startActivity(testType);
				}else{
					Toast.makeText(TestMain.this, TestMain.this.getString(R.string.warning_No_spelling), Toast.LENGTH_SHORT).show();
				}
			}
		});
		//test view - Edit test
		btTestMainEditTest.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle requestParameter=new Bundle();
				requestParameter.putString(TestMain.this.getString(R.string.Const_testName),lblTestMainTestName.getText().toString());
				// Passes the false check-flag constant with the name; this screen then closes, so
				// leaving the editor does not come back here.
				requestParameter.putString(TestMain.this.getString(R.string.Const_Check_Flag), TestMain.this.getString(R.string.Const_Check_false));
				TestMain.this.startActivity((new Intent(appContext,CreateTest.class)).putExtras(requestParameter));
				TestMain.this.finish();
			}
		});
		//test view - show history
		btTestMainShowHistory.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					// A failure starting the history screen is only printed; the user sees no
					// message.
					try{
						Bundle requestParameter=new Bundle();
						requestParameter.putString(TestMain.this.getString(R.string.Const_testName),lblTestMainTestName.getText().toString());
						TestMain.this.startActivity((new Intent(appContext,TestHistory.class)).putExtras(requestParameter));
					}catch (Exception ee) {
						ee.printStackTrace();
					}
			}
		});
		//Test view - Practice Test
		btTestMainPractice.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(wordIDs!=null){
					Bundle requestParameter=new Bundle();
					requestParameter.putString(TestMain.this.getString(R.string.Const_testName), lblTestMainTestName.getText().toString());
					requestParameter.putString(TestMain.this.getString(R.string.Const_activity), TestMain.this.getString(R.string.ACT_PracticeTest));
					// Test type "0" is the same value TestType sends when the incorrect-only
					// option is not chosen.
					requestParameter.putString(TestMain.this.getString(R.string.Const_TestType),"0");
					TestMain.this.startActivity((new Intent(appContext,PracticeTest.class)).putExtras(requestParameter));
				}else{
					Toast.makeText(TestMain.this, TestMain.this.getString(R.string.warning_No_spelling), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	//for go directly to main menu activity screen
	public void onBackPressed() {
        super.onBackPressed();
        // A new main-menu instance is started and this screen finished, whatever screen lay below
        // it.
        startActivity(new Intent(getApplicationContext(),MySpellTestActivity.class));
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
