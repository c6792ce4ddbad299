/*
 * Runs one spelling test. It loads the test's words from the local database, plays each word's
 * audio, collects a typed spelling per question, then scores, grades and stores the result before
 * opening the score screen. onCreate reads the test name, type and start time from the launching
 * intent. It picks either all words linked to the test or the words misspelled in the user's
 * latest result, and reads the test's image, sentence and definition flags. The fields row,
 * userspellcount and countWord track the current question, and the Back and Next handlers move
 * them together; Next on the last question compares all answers. Audio starts after a short delay
 * with a progress dialog that onCompletion closes, and the per-question arrays survive recreation
 * through onSaveInstanceState and onRestoreInstanceState.
 */
package com.melnobex.myspelltest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.melnobex.myspelltest.sqlite.DBHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TakingTest extends Activity implements OnCompletionListener{
	// position and score counters
	int row = 0, col = 0, scoreCount = 0, incorrectIndex = 0, userspellcount=0;
	private AdRequest adRequest;
	private AdView adView;
	/**
	 * Each per-question array is sized to questionData.length in onCreate. userspell[i] holds the
	 * answer typed for question i and question[i] the word text from column 1. correctans and
	 * incorrectans hold word ids from column 0, packed from the front, and incorrectspell pairs
	 * index-for-index with incorrectans.
	 */
	String[]correctans,userspell,incorrectans,incorrectspell,question,testID,wordIDs;
	Button tbtTakingTestSaySentence,tbtTakingTestSayWord;
	int countWord;
	/**
	 * Holds the most recently decoded picture; decodeSampledBitmapFromResource recycles the
	 * previous one before replacing it.
	 */
	Bitmap wordImage;
	/**
	 * Each row is a full Word row. The code reads column 0 as the word id, 1 as the word text, 2
	 * as the word audio path, 3 as the definition, 5 as the sentence audio path, 6 as the image
	 * file path, and 7 as the value passed to audioPlayer's createdBy.
	 */
	String[][] questionData;
	/**
	 * Set from the test's Show_Image, Show_Sentence and Show_Definition columns, in that order, by
	 * the loop after the database queries.
	 */
	boolean showImage=false,saySentence=false,showDefinition=false;
	/**
	 * Replaced on each playback and dismissed by onCompletion or by cancelling it.
	 */
	ProgressDialog dialog;
	/**
	 * Kept so the Yes handler and onPause can close the exit-confirmation dialog.
	 */
	private AlertDialog alert;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.taking_test);
		// Volume keys then adjust the music stream that MediaPlayer playback uses.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Create an ad.
	    adView = (AdView) findViewById(R.id.addtakingtest);
	    // Create an ad request.
	    adRequest =new AdRequest();
	    adRequest.addTestDevice(getString(R.string.Addmob_Test_Device_ID));
	    adRequest.addTestDevice(AdRequest.TEST_EMULATOR);
	    // Start loading the ad in the background.
	    adView.loadAd(adRequest);
		// The same handler is captured by the Next listener to write the result rows.
		DBHandler db=new DBHandler(getApplicationContext(), getString(R.string.DBNAME),null , 1);
		final Bundle getDataFromTestType=getIntent().getExtras();

		final Resources source=getResources();
		final Intent intentScoreActivity=new Intent(this, TestScore.class);
		// The start time is stored with the result and forwarded to the score screen.
		final String start_datentime=getDataFromTestType.getString(getString(R.string.Const_start_Time));
		int test_id;
		// A single Options object is shared by every image decode, and
		// decodeSampledBitmapFromResource overwrites its fields on each call.
		final BitmapFactory.Options options = new BitmapFactory.Options();
		String []userID;
		TextView view = (TextView) findViewById(R.id.taking_test_lbl_feedbackcaption);
		final TextView lblTakingTestTestName=(TextView) findViewById(R.id.taking_test_lbl_testname);
		final TextView lblTakingTestNoOfQuestion=(TextView) findViewById(R.id.taking_test_lbl_questions_number);
		final EditText txtTakingTestUserSpelling=(EditText) findViewById(R.id.taking_test_txt_spelling);
		tbtTakingTestSaySentence=(Button) findViewById(R.id.taking_test_tbt_say_sentence);
		tbtTakingTestSayWord=(Button) findViewById(R.id.taking_test_tbt_say_word);
		final Button btnTakingTestNext=(Button) findViewById(R.id.taking_test_btn_next);
		final Button btnTakingTestBack=(Button) findViewById(R.id.taking_test_btn_back);
		ImageView imgPicture=(ImageView) findViewById(R.id.taking_test_img_picture);
		TextView lblTakingTestShowDefinition=(TextView) findViewById(R.id.taking_test_lbl_show_definition);
		final Button btnTakingTestScore=(Button) findViewById(R.id.taking_test_btn_score);
		// Takes the first column of the last-user table as the current user's id; it is used in
		// the misspelled-words query.
		userID=db.getSingleRecord(getString(R.string.tbl_Last_User), new String[] {getString(R.string.tbl_user_pk)}, null, null, null, null, null);
		// Turns off keyboard suggestions so the typed spelling is not offered corrections.
		txtTakingTestUserSpelling.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		String [][]testPrivleges = null;
		// The score button stays hidden, and scoring runs from the Next button instead.
		btnTakingTestScore.setVisibility(View.GONE);
		
			if(getDataFromTestType!=null){

					lblTakingTestTestName.setText(getDataFromTestType.getString(getString(R.string.Const_testName)));
					// Looks up the test id by name, and the first returned id is used throughout.
					testID=db.getSingleRecord(getString(R.string.tbl_Test), new String[] {getString(R.string.tbl_Test_pk)},"Test_Name = ?", new String[]{getDataFromTestType.getString(getString(R.string.Const_testName))}, null, null, null);
					// Returns one row whose three columns, in this order, drive the flag loop
					// below.
					testPrivleges=db.selectRawQuery("select Show_Image,Show_Sentence,Show_Definition from "+getString(R.string.tbl_Test)+" where Test_Id = "+testID[0]);
					
					if(testID!=null){
						//spell test
						if(!getDataFromTestType.getString(getString(R.string.Const_TestType)).equals("1")){
							// Any test type other than "1" uses every word linked to the test,
							// ordered by Test_Word_Id.
							wordIDs=db.getSingleRecord(getString(R.string.tbl_Test_Word), new String[]{getString(R.string.tbl_Test_Word_pk1)}, "Test_Id = ?", new String[]{testID[0]}, null, null, null);
						if (wordIDs!=null) {
							questionData=db.selectRawQuery("SELECT Word.* FROM Test_Word INNER JOIN Word ON Test_Word.Word_Id = Word.Word_ID WhERE Test_Word.Test_Id = "+testID[0]+" Order by Test_Word.Test_Word_Id");
							
						}if(questionData==null){
							
							// Passing 1 closes the activity when OK is pressed, since there is
							// nothing to ask.
							ShowWarning(getString(R.string.warning_No_spelling),1);
						}
					}else {
						// words misspelled in the user's last result for this test
						try {
							// The innermost query finds the user's latest result for this test
							// (highest Test_Result_Id). The middle query takes that result's
							// misspelled word ids, and the outer query loads those Word rows.
							questionData=db.selectRawQuery("Select * from Word where word_Id IN (Select Word_Id from Test_Result_InCorrect_Words where Test_Result_Id = (Select MAX(Test_Result_Id) from Test_Result Where User_Id = "+userID[0]+" and  Test_Id = "+testID[0]+"))");
							} catch (NullPointerException e) {
								e.printStackTrace();
							}catch (Exception e) {
									e.printStackTrace();
								}
						if(questionData==null){
							// With no misspelled words to retest, the warning closes the activity
							// on OK.
							ShowWarning(getString(R.string.msg_no_miss_spell_words),1);
						}
					}
				}
		}
			if (testPrivleges!=null) {
				// Index i selects the column: 0 is image, 1 is sentence and 2 is definition. Each
				// value is compared to the yes string ignoring case, and any other value clears
				// the flag.
				for(int i=0;i<testPrivleges[0].length;i++){
					if(testPrivleges[0][i].equalsIgnoreCase(getString(R.string.Const_yes))){
						
						switch (i) {
						case 0:
							showImage=true;
							break;
						case 1:
							saySentence=true;
							break;
						case 2:
							showDefinition=true;
							break;

						default:
							break;
						}
					}else {
						switch (i) {
						case 0:
							showImage=false;
							break;
						case 1:
							saySentence=false;
							break;
						case 2:
							showDefinition=false;
							break;

						default:
							break;
						}
					}
				}
			}
		/* Creating arrays for storing data*/
		test_id=Integer.parseInt(testID[0]);
		try {
			
		// The arrays are allocated only when questions exist. Everything below, including the
		// restore, runs inside the try, so an exception is printed and the screen stays as far as
		// it was drawn.
		if(questionData!=null){
			correctans=new String[questionData.length];
			incorrectspell=new String[questionData.length];
			userspell=new String[questionData.length];
			question=new String[questionData.length];
			incorrectans=new String[questionData.length];
			for(int i=0;i<questionData.length;i++){
				question[i]=questionData[i][1];
			}
		
		// A first launch starts at row 0 and plays the word automatically; the restored path below
		// draws the saved question without playing it.
		if(savedInstanceState==null){
		countWord=row+1;
		lblTakingTestNoOfQuestion.setText(countWord+"/"+questionData.length);
		// Both branches play column 2, the word clip, and differ only in the second argument
		// passed.
		if (questionData[row][7].equals("")) {

			audioPlayer(questionData[row][2],"");
		}else {

			audioPlayer(questionData[row][2],questionData[row][7]);
		}
		// The sentence button is shown only when the test enables sentences.
		if (saySentence) {
			if (questionData[row][5].equalsIgnoreCase("")) {
						tbtTakingTestSaySentence.setEnabled(true);
				}else{
				tbtTakingTestSaySentence.setEnabled(true);
				}
			tbtTakingTestSaySentence.setVisibility(View.VISIBLE);
		}else {
			tbtTakingTestSaySentence.setVisibility(View.GONE);
		}
		if (showDefinition) {
			lblTakingTestShowDefinition.setText(questionData[row][3]);
		}else {
			// The label is hidden once here; later navigation only updates its text when
			// showDefinition is set.
			lblTakingTestShowDefinition.setVisibility(View.GONE);
		}
		if(showImage){
			// The image path is column 6. A missing file clears the picture so the previous word's
			// image does not stay on screen.
			File imgFile=new File(questionData[row][6]);
			if(imgFile.exists()){
				// The view sizes passed here do not affect the decode, because the sample size
				// always targets 200 by 200.
				decodeSampledBitmapFromResource(options, getResources(), imgFile.getAbsolutePath(), imgPicture.getHeight(), imgPicture.getWidth());
				imgPicture.setImageBitmap(wordImage);
		    	}else {
		    		imgPicture.setImageBitmap(null);
				}
			}else {
				imgPicture.setImageBitmap(null);
			}
		}else{
			// Called directly to reload row, the counters and the arrays before drawing, which
			// replaces the arrays just allocated with the saved ones.
			onRestoreInstanceState(savedInstanceState);	
			countWord=row+1;
			lblTakingTestNoOfQuestion.setText(countWord+"/"+questionData.length);
			if (saySentence) {
				if (questionData[row][5].equalsIgnoreCase("")) {
							tbtTakingTestSaySentence.setEnabled(true);
					}else{
					tbtTakingTestSaySentence.setEnabled(true);
					}
				tbtTakingTestSaySentence.setVisibility(View.VISIBLE);
			}else {
				tbtTakingTestSaySentence.setVisibility(View.GONE);
			}
			if (showDefinition) {
				lblTakingTestShowDefinition.setText(questionData[row][3]);
			}else {
				lblTakingTestShowDefinition.setVisibility(View.GONE);
			}
			if(showImage){
				File imgFile=new File(questionData[row][6]);
				if(imgFile.exists()){
					decodeSampledBitmapFromResource(options, getResources(), imgFile.getAbsolutePath(), imgPicture.getHeight(), imgPicture.getWidth());
					imgPicture.setImageBitmap(wordImage);

			    	}else {
			    		imgPicture.setImageBitmap(null);
					}
				}else {
					imgPicture.setImageBitmap(null);
				}

			}
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		tbtTakingTestSayWord.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// row equals questionData.length only after the final Next has moved past the last
				// question.
				if(row!=questionData.length){
				// An empty word path shows a toast instead of playing.
				if (questionData[row][2].equals("")||questionData[row][2]==null) {
					Toast.makeText(getApplicationContext(), getString(R.string.msg_clip_not_ecist), Toast.LENGTH_SHORT).show();
				}else {
					audioPlayer(questionData[row][2],"");
				}
				}else {
					ShowWarning(getString(R.string.msg_test_over), 0);
				}
			}
		});
		
		tbtTakingTestSaySentence.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The sentence clip path is column 5.
				if (questionData[row][5].equals("")) {
					Toast.makeText(TakingTest.this, R.string.msg_No_Sentence_Recording, Toast.LENGTH_SHORT).show();
				}else {
					audioPlayer(questionData[row][5],questionData[row][7]);
				}
			}
		});
	
		btnTakingTestBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Back first saves the current text into the current question's slot, so it
				// reappears when moving forward again.
				userspell[userspellcount]=txtTakingTestUserSpelling.getText().toString();
				// At the first question only the toast shows, though the text has still been
				// saved.
				if(userspellcount!=0){
				userspellcount--;
				countWord--;
				row--;
				
				lblTakingTestNoOfQuestion.setText(countWord+"/"+questionData.length);
				// The earlier answer is restored and selected, so typing replaces it.
				txtTakingTestUserSpelling.setText(userspell[userspellcount]);
				txtTakingTestUserSpelling.selectAll();
				if (showDefinition) {
					lblTakingTestShowDefinition.setText(questionData[row][3]);
				}
				if(showImage){
					File imgFile=new File(questionData[row][6]);
					if(imgFile.exists()){
						decodeSampledBitmapFromResource(options, getResources(), imgFile.getAbsolutePath(), imgPicture.getHeight(), imgPicture.getWidth());
						imgPicture.setImageBitmap(wordImage);

				    	}else {
				    		imgPicture.setImageBitmap(null);
						}
					}else {
						imgPicture.setImageBitmap(null);
					}
				
				
				if (saySentence) {
					if (questionData[row][5].equalsIgnoreCase("")) {
								tbtTakingTestSaySentence.setEnabled(true);
						}else{
						tbtTakingTestSaySentence.setEnabled(true);
					}
					tbtTakingTestSaySentence.setVisibility(View.VISIBLE);
				}
			}else {
				Toast.makeText(TakingTest.this, getString(R.string.msg_Reached_Begining_Of_Test), Toast.LENGTH_SHORT).show();
			}
			}
		});
		btnTakingTestNext.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Empty answers are refused with a toast, so an answer is required before moving
				// on or scoring.
				if(txtTakingTestUserSpelling.getText().toString()!=null && !txtTakingTestUserSpelling.getText().toString().equals("")){
				// Stores the answer and advances userspellcount to row+1, and the row++ in the
				// non-final branch brings the two back into step.
				userspell[userspellcount++]=txtTakingTestUserSpelling.getText().toString();

					// The last question triggers scoring of every stored answer.
					if(row==questionData.length-1){
						
						scoreCount=0;incorrectIndex=0;
						for(int i=0;i<questionData.length;i++){
							// Both sides are trimmed and compared case-insensitively. For example,
							// a stored "Cat " matches a typed " cat".
							if(questionData[i][1].trim().equalsIgnoreCase(userspell[i].trim())){
								// Correct ids are packed from the front. For example, with 5 words
								// where the 2nd and 4th are wrong, correctans is
								// [id0,id2,id4,null,null], incorrectans is
								// [id1,id3,null,null,null], and scoreCount ends at 3.
								correctans[scoreCount++]=questionData[i][0];
							}else {
								// The wrong spelling goes at the same index as its word id, so the
								// two arrays pair up when inserted.
								incorrectspell[incorrectIndex]=userspell[i];
								incorrectans[incorrectIndex++]=questionData[i][0];
							}
						}
						lblTakingTestNoOfQuestion.setText(""+(row+1)+"/"+questionData.length);
						// Moving row past the end makes the row!=questionData.length check below
						// skip drawing.
						row++;
						btnTakingTestScore.setEnabled(true);
						btnTakingTestScore.setVisibility(View.GONE);						
						String grade="";
						int total=questionData.length;
						// Integer division truncates, so 7 of 9 correct gives 700/9 = 77. Grade
						// thresholds come from string resources parsed as ints and are checked
						// from A downward.
						int percent=(scoreCount*100)/total;
						if(percent>=Integer.parseInt(getString(R.string.tbl_grade_A))){
							grade= getString(R.string.Const_Grade_A);
						}else if(percent<Integer.parseInt(getString(R.string.tbl_grade_A)) && percent>=Integer.parseInt(getString(R.string.tbl_grade_B))){
							grade= getString(R.string.Const_Grade_B);
						}else if(percent<Integer.parseInt(getString(R.string.tbl_grade_B)) && percent>=Integer.parseInt(getString(R.string.tbl_grade_C))){
							grade= getString(R.string.Const_Grade_C);
						}else if(percent<Integer.parseInt(getString(R.string.tbl_grade_C)) && percent>=Integer.parseInt(getString(R.string.tbl_grade_D))){
							grade= getString(R.string.Const_Grade_D);
						}else if(percent<Integer.parseInt(getString(R.string.tbl_grade_F))){
							// If no band matches, grade stays the empty string.
							grade= getString(R.string.Const_Grade_F);
						}
					// The user id is read again at scoring time.
					String []userID=db.getSingleRecord(getString(R.string.tbl_Last_User), new String[] {getString(R.string.tbl_user_pk)}, null, null, null, null, null);
					// Called for each of the three result tables before any insert, with each
					// table's name, key and attribute list taken from resources.
					db.onCreate(getString(R.string.tbl_Test_Result),getString(R.string.tbl_Test_Result_pk), source.getStringArray(R.array.tbl_Test_Result_atrributes));
					db.onCreate(getString(R.string.tbl_Test_Result_Correct_Words), getString(R.string.tbl_Test_Result_Correct_Words_pk), source.getStringArray(R.array.tbl_Test_Result_Correct_Words_attributes));
					db.onCreate(getString(R.string.tbl_Test_Result_InCorrect_Words),getString(R.string.tbl_Test_Result_InCorrect_Words_pk) , source.getStringArray(R.array.tbl_Test_Result_InCorrect_Words_attributes));
					ContentValues testresultdata=new ContentValues();
					String resString[]=source.getStringArray(R.array.tbl_Test_Result_atrributes);
					testresultdata.put(getString(R.string.tbl_Test_pk), ""+test_id);
					testresultdata.put(getString(R.string.tbl_user_pk), userID[0]);
					testresultdata.put(getString(R.string.Const_Test_Score), ""+scoreCount);
					testresultdata.put(getString(R.string.Const_Test_Grade), grade);
					testresultdata.put(getString(R.string.Const_Test_Start_DateTime), start_datentime);
					// The finish date is stored as month-day-year under attribute index 5 of the
					// Test_Result attribute list.
					SimpleDateFormat formate=new SimpleDateFormat("MM-dd-yyyy");
					String date=formate.format(new Date());
					testresultdata.put(resString[5], date);
					// The new result row's id links the word rows below and is passed to the score
					// screen.
					long id=db.insertRecord(testresultdata, getString(R.string.tbl_Test_Result), getString(R.string.tbl_Test_Result_pk));
					String correcrtblattr[]=source.getStringArray(R.array.tbl_Test_Result_Correct_Words_attributes);
					String incorrectattrr[]=source.getStringArray(R.array.tbl_Test_Result_InCorrect_Words_attributes);
					//Inserting into correct table
					for(int i=0;i<correctans.length;i++){
						// The loop stops at the first null, because ids were packed from the front
						// and the remaining slots are unused.
						if(correctans[i]!=null && !correctans[i].equals("")){
							ContentValues correctData=new ContentValues();
							correctData.put(correcrtblattr[0], id);
							correctData.put(correcrtblattr[1], correctans[i]);
							db.insertRecord(correctData, getString(R.string.tbl_Test_Result_Correct_Words), getString(R.string.tbl_Test_Result_Correct_Words_pk));
						}else {
							break;
						}
					}
					//Inserting into incorrect table
					for(int i=0;i<incorrectans.length;i++){
						if(incorrectans[i]!=null && !incorrectans[i].equals("")){
							ContentValues  incorrectData=new ContentValues();
							incorrectData.put(incorrectattrr[0], id);
							incorrectData.put(incorrectattrr[1], incorrectans[i]);
							// incorrectspell[i] is the user's spelling for the word id in
							// incorrectans[i].
							incorrectData.put(incorrectattrr[2], incorrectspell[i]);
							db.insertRecord(incorrectData, getString(R.string.tbl_Test_Result_InCorrect_Words), getString(R.string.tbl_Test_Result_InCorrect_Words_pk));
						}else {
							break;
						}
						
					}
					// Carries the name, ids, score, grade, start time, total and the full arrays
					// to TestScore; the user id key is sent empty.
					Bundle testScoreBundle=new Bundle();
					testScoreBundle.putString(getString(R.string.Const_testName),lblTakingTestTestName.getText().toString());
					testScoreBundle.putString(getString(R.string.tbl_Test_pk),""+test_id);//pass testid
					testScoreBundle.putString(getString(R.string.tbl_user_pk),"");//Userid
					testScoreBundle.putString(getString(R.string.Const_Test_Score),""+scoreCount );//pass result
					testScoreBundle.putString(getString(R.string.Const_Test_Grade), grade);//pass result
					testScoreBundle.putString(getString(R.string.Const_Test_Start_DateTime), start_datentime);
					testScoreBundle.putString(getString(R.string.Const_Total), ""+questionData.length);
					testScoreBundle.putStringArray(getString(R.string.Const_question),question);
					testScoreBundle.putStringArray(getString(R.string.Const_correctans),correctans);
					testScoreBundle.putStringArray(getString(R.string.Const_incorrectans),incorrectans);
					testScoreBundle.putString(getString(R.string.Const_result_ID), ""+id);
					testScoreBundle.putStringArray(getString(R.string.Const_userspell),userspell);
					intentScoreActivity.putExtras(testScoreBundle);
					startActivity(intentScoreActivity);
					// Finishing removes the completed test from the back stack, so Back from the
					// score screen does not return to it.
					finish();
				
				}else {
					// Not the last question: advance to the next one.
					countWord++;
					lblTakingTestNoOfQuestion.setText(countWord+"/"+questionData.length);
					row++;
		
					// A non-null slot means the user came back through this question earlier, so
					// that answer is shown and selected.
					if (userspell[userspellcount]!=null) {
						txtTakingTestUserSpelling.setText(userspell[userspellcount]);
						txtTakingTestUserSpelling.selectAll();
					}else {
						txtTakingTestUserSpelling.setText("");
					}
				}
					try {
					// After scoring, row equals the length and nothing is drawn. Otherwise the
					// word plays automatically only when the box is empty, so revisited questions
					// are not replayed.
					if(row!=questionData.length){
							if (!questionData[row][2].equals("")&&questionData[row][2]!=null){
								if (txtTakingTestUserSpelling.getText().toString().equals("")){
									audioPlayer(questionData[row][2],"");//play word
									}
						}
					if (showDefinition) {
						lblTakingTestShowDefinition.setText(questionData[row][3]);
					}
					if(showImage){
						File imgFile=new File(questionData[row][6]);
						if(imgFile.exists()){
							decodeSampledBitmapFromResource(options, getResources(), imgFile.getAbsolutePath(), imgPicture.getHeight(), imgPicture.getWidth());
							imgPicture.setImageBitmap(wordImage);

					    	}else {
					    		imgPicture.setImageBitmap(null);
							}
						}else {
							imgPicture.setImageBitmap(null);
						}
					if (saySentence)
					{
						if (questionData[row][5].equalsIgnoreCase("")){
						tbtTakingTestSaySentence.setEnabled(true);
						}else{
						tbtTakingTestSaySentence.setEnabled(true);
					}
						tbtTakingTestSaySentence.setVisibility(View.VISIBLE);
					}

				}} catch (Exception e) {
					e.printStackTrace();
				}
			}else {
				Toast.makeText(TakingTest.this, getString(R.string.err_spelling), Toast.LENGTH_SHORT).show();
			}
			}
			
		});
	}
	/**
	 * Plays the clip at path after a 500 ms delay posted to a handler on the calling thread, with
	 * a cancelable progress dialog shown meanwhile. An empty path plays nothing, and createdBy is
	 * not read. Each call creates a new MediaPlayer and overwrites the dialog field.
	 */
	public void audioPlayer(final String path,final String createdBy){ 
		//set up MediaPlayer 
		if (!path.equalsIgnoreCase("")) {
			final Handler handlerTimer = new Handler();
			handlerTimer.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					MediaPlayer mp=new MediaPlayer();
					// The dialog stays up until onCompletion or a cancel closes it.
					dialog = ProgressDialog.show(TakingTest.this, getString(R.string.msg_play), "", true);
					dialog.setCancelable(true);
			        // Until playback starts, cancelling only releases the player; the listener set
			        // after start also stops it.
			        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						

						@Override
						public void onCancel(DialogInterface dialog) {
							mp.release();
							dialog.dismiss();
						}
					});
					// This activity's onCompletion releases the player and closes the dialog when
					// the clip ends.
					mp.setOnCompletionListener(TakingTest.this);
					try {
						mp.setDataSource(path);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// A clip that can't be set or prepared is not started; its player is released
					// and its dialog closed.
					try {
						// prepare blocks until the clip is ready. On failure, onCompletion is
						// called directly to release the player and close the dialog.
						mp.prepare();
						mp.start();
					} catch (IllegalStateException e) {
						e.printStackTrace();
						onCompletion(mp);
					} catch (IOException e) {
						e.printStackTrace();
						onCompletion(mp);
					}
					// Once started, cancelling stops playback before releasing the player.
					dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface dialog) {
							mp.stop();
							mp.release();
							dialog.dismiss();
						}
					}); 
				}
			}, 500);
		
		}

	}
	/**
	 * Releases the given player and dismisses the current dialog; any exception from either is
	 * printed rather than thrown.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		try {
			mp.release();
			dialog.dismiss();
		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}
	/**
	 * Shows a one-button message. A nonzero finish closes the activity when OK is pressed, and 0
	 * leaves it open.
	 */
	public void ShowWarning(String msg,final int finish){
		 AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
			//setup alert box
			alertbox.setMessage(msg);
			 alertbox.setPositiveButton(getString(R.string.msg_OK),new DialogInterface.OnClickListener() {
			
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (finish!=0) {
						finish();
					}
				}
					
			});
		//display the alert box
			
			alertbox.create();
			alertbox.show();
				
		}
	public void ShowWarningExitTest(){
		

		
		
	}
	 /**
	  * Back does not leave directly: Yes closes the dialog and finishes, and No does nothing.
	  * super is not called, so the activity closes only through Yes.
	  */
	 @Override
	    public void onBackPressed () {
		 AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
			alertbox.setMessage(getString(R.string.warning_Exit_Test));
			alertbox.setPositiveButton(getString(R.string.Const_yes), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						if (alert != null && alert.isShowing()) {
							alert.dismiss();
						}
						finish();

					} catch (Exception e) {
					}
				}
			})
			.setNeutralButton(getString(R.string.Const_no), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
		 // Kept in the field so onPause can close it when the activity leaves the foreground.
		 alert=alertbox.create();
		 alert.show();
	    }
	 /**
	  * Android calls this only for changes the activity declares it handles; it shows a toast
	  * naming the new orientation.
	  */
	 @Override
	 public void onConfigurationChanged(Configuration newConfig) {
	     super.onConfigurationChanged(newConfig);

	     if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
	    	 Toast.makeText(this, "landscape", Toast.LENGTH_SHORT).show();
	     if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
	          Toast.makeText(this, "portrait", Toast.LENGTH_SHORT).show();
	     }
	 }
	 /**
	  * Reads back the counters and arrays with the same keys onSaveInstanceState writes.
	  * questionData is not saved; onCreate reloads it from the database. It is also called
	  * directly from onCreate.
	  */
	 @Override
	 protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		row=savedInstanceState.getInt(getString(R.string.Const_row));
		col=savedInstanceState.getInt(getString(R.string.Const_col));
		scoreCount=savedInstanceState.getInt(getString(R.string.Const_scoreCount));
		countWord=savedInstanceState.getInt(getString(R.string.Const_countWord));
		incorrectIndex=savedInstanceState.getInt(getString(R.string.Const_incorrectIndex));
		userspellcount=savedInstanceState.getInt((getString(R.string.Const_userspellcount)));
		question=savedInstanceState.getStringArray(getString(R.string.Const_question));
		userspell=savedInstanceState.getStringArray(getString(R.string.Const_userspell));
		correctans=savedInstanceState.getStringArray(getString(R.string.Const_correctans));
		incorrectans=savedInstanceState.getStringArray(getString(R.string.Const_incorrectans));
		incorrectspell=savedInstanceState.getStringArray(getString(R.string.Const_incorrectspell));
		
	}
	 /**
	  * Every key here must match one read in onRestoreInstanceState.
	  */
	 @Override
	 protected void onSaveInstanceState(Bundle outState) {
		 outState.putInt(getString(R.string.Const_row), row);
		 outState.putInt(getString(R.string.Const_col), col);
		 outState.putInt(getString(R.string.Const_scoreCount), scoreCount);
		 outState.putInt(getString(R.string.Const_countWord), countWord);
		 outState.putInt(getString(R.string.Const_incorrectIndex), incorrectIndex);
		 outState.putInt(getString(R.string.Const_userspellcount), userspellcount);
		 outState.putStringArray(getString(R.string.Const_correctans), correctans);
		 outState.putStringArray(getString(R.string.Const_incorrectans), incorrectans);
		 outState.putStringArray(getString(R.string.Const_incorrectspell), incorrectspell);
		 outState.putStringArray(getString(R.string.Const_userspell),userspell);
		 outState.putStringArray(getString(R.string.Const_question),question);
		 super.onSaveInstanceState(outState);
	}

     /**
      * Decode a sampled-down bitmap from the specified image file into
      * wordImage, reading the image bounds first to pick the sample size
      */
	public void decodeSampledBitmapFromResource(Options options,
			Resources res, String file, int reqWidth, int reqHeight) {
		// Bounds are read from a separate stream first. If opening or reading fails, height and
		// width stay 0, calculateInSampleSize returns 1, and a full-size decode is tried.
		int height = 0;
		int width = 0;
		try {
			InputStream in = new FileInputStream(file);
			BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
			boundsOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(in, null, boundsOptions);
			height = boundsOptions.outHeight;
			width = boundsOptions.outWidth;
			in.close();
		} catch (IOException e) {

		}
		// The shared options are reused, and inJustDecodeBounds is cleared again before the real
		// decode.
		options.inJustDecodeBounds = true;
		options.inDither = false;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inTempStorage = new byte[32 * 1024];
		// The requested size is fixed at 200 by 200. For example, a 1600 wide by 1200 high image
		// gives round(1600/200) = 8, decoding to about 200 by 150.
		options.inSampleSize = calculateInSampleSize(options, 200, 200, height,
				width);
		options.inJustDecodeBounds = false;
		// The previous bitmap's memory is freed before the new decode.
		if (wordImage != null) {
			wordImage.recycle();
			wordImage = null;
		}

		// decodeFile returns null for an unreadable file, and the caller then shows no picture.
		wordImage = BitmapFactory.decodeFile(file, options);
	}

	/**
	 * Returns 1 when the image fits the requested size. Otherwise it divides the larger side by
	 * its requested size and rounds, so 450 wide by 300 high against 200 gives round(2.25) = 2,
	 * and 250 against 200 rounds to 1. The options parameter is not read.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight, int height, int width) {
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			if (width < height) {
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
		}
		return inSampleSize;
	}
	@Override
	protected void onStart() {
		super.onStart();
		// The analytics session opens in onStart and closes in onStop.
		FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
	}
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	@Override
	protected void onPause() {
		// Closes the exit dialog when the activity pauses.
		if (alert != null && alert.isShowing()) {
			alert.dismiss();
		}
		super.onPause();
	}
}
