/*
 * Shows the current user's past test results in a list, for one named test or for every test, and
 * opens a detail screen for a tapped row. onCreate reads the user id from the last-user table and
 * looks up that user's name. It then queries the result table twice with the same filter: history
 * holds the displayed columns and resultID holds each result's primary key. An empty test name in
 * the incoming extras selects the all-tests query, and a tapped row's position picks the key
 * passed on to HistoryDetails. An ad banner is loaded on creation, and an analytics session is
 * opened in onStart and closed in onStop.
 */
package com.melnobex.myspelltest;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.melnobex.myspelltest.sqlite.DBHandler;

public class TestHistory extends Activity {
	/**
	 * One row per result, with columns in the order of the tbl_Test_Result_atrributes array;
	 * column 0 is used as the test id, column 2 is parsed as an integer, and columns 3 and 5 are
	 * passed to each list item. Null means nothing to show.
	 */
	String history[][];
	/**
	 * Result primary keys from a second query with the same filter as history; the click handler
	 * indexes it by list position.
	 */
	String resultID[];
	private AdView adView;
	private AdRequest adRequest;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_history);
		DBHandler tmsDB = new DBHandler(getApplicationContext(),this.getString(R.string.DBNAME), null, 1);
		// Only element 0 is used, as the current user's id bound into every query that follows.
		String lastuid[] = tmsDB.getSingleRecord(this.getString(R.string.tbl_Last_User), new String[]{this.getString(R.string.tbl_user_pk)},null, null, null,null,null);
		String userName[] = tmsDB.getSingleRecord(this.getString(R.string.tbl_user), new String[]{this.getString(R.string.Const_User_Name)},"user_ID = ?", lastuid, null,null,null);
		TextView lblTestHistoryUserName = (TextView) findViewById(R.id.test_history_lbl_username);
		final ListView lstTestHistoryTestDetails=(ListView) findViewById(R.id.test_history_lst_testdetails);
		TextView lblNoHistory=(TextView) findViewById(R.id.test_history_no_history);
		Resources source=this.getResources();
		
		String testID[];
		Bundle getDatafromPreviousactivity=this.getIntent().getExtras();
		
		//for adMob start
		adView = (AdView)this.findViewById(R.id.addtesthistory);
		adRequest =new AdRequest();
		adRequest.addTestDevice(getString(R.string.Addmob_Test_Device_ID));
		adRequest.addTestDevice(AdRequest.TEST_EMULATOR);
		adView.loadAd(adRequest);
		
		//Get Last user details
		lblTestHistoryUserName.setText(userName[0]);
		// Any exception here, including a missing extras bundle, is printed and leaves history as
		// it was (null on first creation), so the no-history label stays visible.
		try{
			//checking for the all type of history
			if (!(getDatafromPreviousactivity.getString(this.getString(R.string.Const_testName)).equalsIgnoreCase(""))){

				// testID[0] is bound with the user id below to limit results to this one test.
				testID=tmsDB.getSingleRecord(this.getString(R.string.tbl_Test), new String[]{this.getString(R.string.tbl_Test_pk)}, "Test_Name = ?", new String[]{getDatafromPreviousactivity.getString("testName")}, null, null, null);
				// If the result table has never been created, history is set to null instead of
				// querying a missing table.
				if(tmsDB.checkTableExistence(this.getString(R.string.tbl_Test_Result))){
					history = tmsDB.getMultipleRowAndColoumnRecored(this.getString(R.string.tbl_Test_Result),source.getStringArray(R.array.tbl_Test_Result_atrributes), "User_Id =? and Test_Id = ?", new String[]{lastuid[0],testID[0]}, null, null,null);
					resultID =tmsDB.getSingleRecord(this.getString(R.string.tbl_Test_Result), new String[]{this.getString(R.string.tbl_Test_Result_pk)}, "User_Id =? and Test_Id = ?", new String[]{lastuid[0],testID[0]}, null, null, null);
				}else{
					history=null;
				}

			}else{
				// The test name is empty, so every result of the user is listed, across all tests.
				if(tmsDB.checkTableExistence(this.getString(R.string.tbl_Test_Result))){
					history = tmsDB.getMultipleRowAndColoumnRecored(this.getString(R.string.tbl_Test_Result),source.getStringArray(R.array.tbl_Test_Result_atrributes), "User_Id =?", new String[]{lastuid[0]}, null, null, null);
					resultID =tmsDB.getSingleRecord(this.getString(R.string.tbl_Test_Result), new String[]{this.getString(R.string.tbl_Test_Result_pk)}, "User_Id =? ", new String[]{lastuid[0]}, null, null, null);
				}else{
					history=null;
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}

		// code to display the history in list view.
		try{	
			// With history null the no-history label stays shown and no adapter is set.
			if(history!=null){
				lblNoHistory.setVisibility(View.GONE);
				TestWithScoreGradeDate testWithScoreGradeDates[]=new TestWithScoreGradeDate[history.length];
				String test[]=new String[history.length];
				// Each row's test id in column 0 is turned back into a test name with one extra
				// query per row; a column 2 value that is not an integer throws, and the catch
				// below then skips the whole list.
				for (int i = 0 ; i < history.length; i++) {
					String testName[]= tmsDB.getSingleRecord(this.getString(R.string.tbl_Test), new String[]{this.getString(R.string.Const_Test_Name)}, this.getString(R.string.tbl_Test_pk)+"=?", new String[]{history[i][0]}, null, null, null);
					testWithScoreGradeDates[i]=new TestWithScoreGradeDate(testName[0], Integer.parseInt(history[i][2]), history[i][3], history[i][5]);
				}
			TestWithScoreGradeDateAdaptor testAdapter=new TestWithScoreGradeDateAdaptor(TestHistory.this, R.layout.custom_list,testWithScoreGradeDates);
			lstTestHistoryTestDetails.setAdapter(testAdapter);
			}
			// Attached whether or not history loaded; with no adapter there are no rows to tap.
			lstTestHistoryTestDetails.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					Bundle historyID= new Bundle();
					// The tapped position is used directly as an index into resultID.
					historyID.putString(getString(R.string.Const_resultID), resultID[position]);
					// The result key is the only extra HistoryDetails receives.
					TestHistory.this.startActivity((new Intent((TestHistory.this).getApplicationContext(), HistoryDetails.class)).putExtras(historyID));
				}
			});
		}catch (NullPointerException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Runs the default back handling, then finishes this screen.
	 */
	public void onBackPressed() {
        super.onBackPressed();
        finish();
	}
	/**
	 * Each visible period of this screen is one analytics session, opened here and closed in
	 * onStop.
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
