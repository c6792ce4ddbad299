/*
 * Lets the user choose how one test will run: all words or only incorrect ones, and whether to
 * show image, sentence and definition. On creation the test name from the extras is shown, and the
 * stored Show_Image, Show_Sentence and Show_Definition values for that test pre-check the boxes.
 * On start, all three box states are written back to the test row as yes or no constants.
 * TakingTest is then opened with the test name, a test type of "1" or "0" and a start timestamp,
 * and this screen finishes.
 */
package com.melnobex.myspelltest;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.melnobex.myspelltest.sqlite.DBHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

//#################################################################################################
//Test View - Take Test.
//Description: Chooses the test options before taking a test.
//#################################################################################################
public class TestType extends Activity {
	private AdView adView;
	private AdRequest adRequest;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_type);
		//AdMob start
		adView = (AdView)this.findViewById(R.id.addtesttype);
		// Requests from the configured test device and from the emulator are marked as test ad
		// requests.
		adRequest =new AdRequest();
		adRequest.addTestDevice(getString(R.string.Addmob_Test_Device_ID));
		adRequest.addTestDevice(AdRequest.TEST_EMULATOR);
		adView.loadAd(adRequest);
		
		Bundle getDatafromTestView = this.getIntent().getExtras();
		final TextView txtTestTypeTestName=(TextView) findViewById(R.id.test_type_txt_testname);
		Button btTestTypeStart=(Button) findViewById(R.id.test_type_btn_start);
		RadioGroup	group=(RadioGroup) findViewById(R.id.test_type_rdg_testtypeperent);
		RadioButton rdbTestTypeAll=(RadioButton) findViewById(R.id.test_type_rdo_all);		
		final RadioButton rdbTestTypeIncorrect=(RadioButton) findViewById(R.id.test_type_rdo_incorrect);		
		final CheckBox chkTestTypeImage=(CheckBox) findViewById(R.id.test_type_chk_showImage);
		final CheckBox chkTestTypeDefinition=(CheckBox) findViewById(R.id.test_type_chk_showDefinition);
		final CheckBox chkTestTypeSentense=(CheckBox) findViewById(R.id.test_type_chk_showSentence);
		// Final so the start handler can write the chosen options back to the test table.
		final DBHandler tmsDB = new DBHandler(this.getApplicationContext(),this.getString(R.string.DBNAME), null, 1);
		final Intent intentTeckingTest=new Intent(this,TakingTest.class);
		String testID[];
		
		// Without extras the name label keeps its layout text and no box is pre-checked; the start
		// button then updates rows matching that text.
		if(getDatafromTestView!=null){
			txtTestTypeTestName.setText(getDatafromTestView.getString(this.getString(R.string.Const_testName)));
			testID=tmsDB.getSingleRecord(this.getString(R.string.tbl_Test), new String[]{this.getString(R.string.tbl_Test_pk)}, "Test_Name = ?", new String[]{getDatafromTestView.getString(this.getString(R.string.Const_testName))}, null, null,null);
			// Columns come back in select order, which the checks below index as image 0, sentence
			// 1, definition 2.
			String testPrivleges[][]=tmsDB.selectRawQuery("select Show_Image,Show_Sentence,Show_Definition from "+this.getString(R.string.tbl_Test)+" where Test_Id = "+testID[0]);
			// Boxes are only ever checked here, never cleared; a missing row or null value throws,
			// the error is printed, and any remaining boxes keep their layout state.
			try{
				if(testPrivleges[0][0].equalsIgnoreCase(this.getString(R.string.Const_yes))){
					chkTestTypeImage.setChecked(true);
				}
				if(testPrivleges[0][1].equalsIgnoreCase(this.getString(R.string.Const_yes))){
					chkTestTypeSentense.setChecked(true);
				}
				if(testPrivleges[0][2].equalsIgnoreCase(this.getString(R.string.Const_yes))){
					chkTestTypeDefinition.setChecked(true);
				}
			}catch (Exception ee) {
				ee.printStackTrace();
			}
		}

		//test view - start button 
				btTestTypeStart.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {	
				// The start time uses the device's default time zone and a 24-hour hour field.
				SimpleDateFormat formate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String date=formate.format(new Date());	
				final Bundle bindDataToTakingTest=new Bundle();
				// Incorrect-only sends type "1"; the all option, or no option checked, sends "0".
				if(rdbTestTypeIncorrect.isChecked()){
					bindDataToTakingTest.putString(TestType.this.getString(R.string.Const_TestType),"1");
				}else{
					bindDataToTakingTest.putString(TestType.this.getString(R.string.Const_TestType),"0");					
				}
		        // Each of the three flags is put every time, so the update rewrites all three
		        // columns with the user's last choice, and the next visit pre-checks the boxes
		        // from it.
		        final ContentValues values = new ContentValues();
				if(chkTestTypeImage.isChecked()){
					values.put(TestType.this.getString(R.string.Const_show_Image), TestType.this.getString(R.string.Const_yes));
				}else{
					values.put(TestType.this.getString(R.string.Const_show_Image), TestType.this.getString(R.string.Const_no));
				}
				if(chkTestTypeSentense.isChecked()){
					values.put(TestType.this.getString(R.string.Const_show_Sentence), TestType.this.getString(R.string.Const_yes));
				}else{
					values.put(TestType.this.getString(R.string.Const_show_Sentence), TestType.this.getString(R.string.Const_no));
				}
				if(chkTestTypeDefinition.isChecked()){
					values.put(TestType.this.getString(R.string.Const_show_Definition), TestType.this.getString(R.string.Const_yes));
					
				}else{
					values.put(TestType.this.getString(R.string.Const_show_Definition), TestType.this.getString(R.string.Const_no));
					
				}
				// Rows are matched on Test_Name against the label text, not on the test id read at
				// creation.
				tmsDB.onUpdateRecord(TestType.this.getString(R.string.tbl_Test), values, "Test_Name = ?", new String[]{txtTestTypeTestName.getText().toString()});
				bindDataToTakingTest.putString(TestType.this.getString(R.string.Const_testName),txtTestTypeTestName.getText().toString());
				bindDataToTakingTest.putString(TestType.this.getString(R.string.Const_start_Time),date);
				intentTeckingTest.putExtras(bindDataToTakingTest);
				// This screen finishes after starting the test, so back from TakingTest does not
				// return to the options.
				TestType.this.startActivity(intentTeckingTest);
				TestType.this.finish();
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
