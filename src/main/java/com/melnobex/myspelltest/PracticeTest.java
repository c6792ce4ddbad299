/*
 * Runs a practice spelling test. onCreate looks up the test chosen on the previous screen and
 * loads its words from the local database. It then plays each word's audio and shows its picture
 * while the user types a spelling. The Next handler checks the typed text against the stored word
 * and moves row forward only on a match, so the user retypes until the spelling is right; after
 * the last word the activity finishes. The progress counters are saved and restored across
 * configuration changes. audioPlayer, onCompletion and the shared dialog field work together so
 * that each clip's progress dialog closes when playback ends, fails or is cancelled.
 */
package com.melnobex.myspelltest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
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

/**
 * Implements the completion listener so that every MediaPlayer created in audioPlayer reports back
 * to onCompletion, which releases it and closes the dialog.
 */
public class PracticeTest extends Activity implements MediaPlayer.OnCompletionListener{
	
	
	/**
	 * Index of the current word in questionData; Next only advances it while it is below the last
	 * index, so it stays between 0 and length-1.
	 */
	int row =0;
	int col =0;
	/**
	 * Number of words answered correctly, which is also the next free slot in correctans.
	 */
	int scoreCount=0;
	/**
	 * Next free slot in the parallel arrays incorrectans and incorrectspell.
	 */
	int incorrectIndex=0;
	/**
	 * Next free slot in userspell; every accepted spelling is stored there in order.
	 */
	int userspellcount=0;
	/**
	 * One-based number of the current word, shown as "n/total"; for example, row 0 of 10 words
	 * shows "1/10".
	 */
	int countWord;
	/**
	 * One row per word from the Word table; the code reads column 0 as the word id, 1 as its
	 * spelling, 2 as the word audio path, 5 as the sentence audio path and 6 as the picture path.
	 */
	String[][] questionData;
	String[] testID;
	String[] 	wordIDs;
	String[] correctans;
	String[] incorrectans;
	String[] incorrectspell;
	String[] question;
	String[] userspell;
	private AdView adView;
	private AdRequest adRequest;
	/**
	 * Bitmap currently shown for the word; it is recycled before each new decode replaces it.
	 */
	Bitmap wordImage;
	/**
	 * Progress dialog of the most recent clip; audioPlayer overwrites it for every clip and
	 * onCompletion dismisses it.
	 */
	ProgressDialog dialog;
	/**
	 * Exit confirmation dialog, kept so that onPause and the Yes handler can dismiss it.
	 */
	private AlertDialog alert;
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.taking_test);
        
        //Setup admob
        adView = (AdView)findViewById(R.id.addtakingtest);
        // Marks the configured test device and the emulator as test devices for the ad request.
        adRequest = new AdRequest();
        adRequest.addTestDevice(getString(R.string.Addmob_Test_Device_ID));
		adRequest.addTestDevice(AdRequest.TEST_EMULATOR);
        adView.loadAd(adRequest);
        
		// Makes the volume keys adjust the media stream while this screen is in front, even
		// between clips.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        /**----------------------- Getting All the resources --------------------------------- **/
        final DBHandler db = new DBHandler(getApplicationContext(),getString(R.string.DBNAME),null,1);
		// Extras from the launching screen carry the test name and the test type; without them no
		// words load and questionData stays null.
		Bundle getDataFromTestType = this.getIntent().getExtras();
		final ImageView myImage = (ImageView)findViewById(R.id.taking_test_img_picture);
		final TextView lblTakingTestTestName = (TextView)findViewById(R.id.taking_test_lbl_testname);
		final TextView lblTakingTestNoOfQuestion = (TextView)findViewById(R.id.taking_test_lbl_questions_number);
		final EditText txtTakingTestUserSpelling = (EditText)findViewById(R.id.taking_test_txt_spelling);
		final Button tbtTakingTestSaySentence  = (Button)findViewById(R.id.taking_test_tbt_say_sentence);
		final Button tbtTakingTestSayWord  = (Button)findViewById(R.id.taking_test_tbt_say_word);
		final Button btnTakingTestNext  = (Button)findViewById(R.id.taking_test_btn_next);
		final Button btnTakingTestScore  = (Button)findViewById(R.id.taking_test_btn_score);
		final BitmapFactory.Options options= new BitmapFactory.Options();
		//Getting Userid of the last logged in user
		String userID[] = db.getSingleRecord(getString(R.string.tbl_Last_User), new String[] {getString(R.string.tbl_user_pk)}, null, null, null, null, null);
		
		//Setting Button to visibility gone
		btnTakingTestScore.setVisibility(View.GONE);
		
		//Loading the words of the selected test
		if(getDataFromTestType!=null){
		lblTakingTestTestName.setText(getDataFromTestType.getString(getString(R.string.Const_testName)));
		testID= db.getSingleRecord(getString(R.string.tbl_Test), new String[]{getString(R.string.tbl_Test_pk)}, "Test_Name = ?", new String[] { getDataFromTestType.getString("testName") }, null, null, null);
		
		if(testID!=null)
		{
			// A test type of "1" reloads only the words the user got wrong last time; any other
			// value loads the whole test.
			if(!(getDataFromTestType.getString(getString(R.string.Const_TestType))).equals("1"))//Not a retest
			{
				// wordIDs only confirms that the test has at least one linked word before the join
				// below runs.
				wordIDs= db.getSingleRecord(getString(R.string.tbl_Test_Word), new String[]{getString(R.string.tbl_Test_Word_pk1)}, "Test_Id = ?", new String[] { testID[0] }, null, null, null);
				if(wordIDs!=null)
				{
					// The join returns the test's words in Test_Word_Id order, so they are asked
					// in that order.
					questionData = db.selectRawQuery("SELECT Word.* FROM Test_Word INNER JOIN Word ON Test_Word.Word_Id = Word.Word_ID WhERE Test_Word.Test_Id = "+testID[0]+" Order by Test_Word.Test_Word_Id") ;
				}
			}
			else
			{
				//Getting the incorrect words
				questionData=db.selectRawQuery("Select * from Word where word_Id IN (Select Word_Id from Test_Result_InCorrect_Words where Test_Result_Id = (Select MAX(Test_Result_Id) from Test_Result Where User_Id = "+userID[0]+" and  Test_Id = "+testID[0]+"))");
			}
			
			// A null result shows a warning whose OK button, given 1, closes the activity.
			if(questionData==null)
			{	
				ShowWarning(getString(R.string.warning_No_spelling),1);
			}
		}
		}
		// Errors while setting up the first word are only logged, so the button listeners below
		// are still installed.
		try
		{
			if(questionData!=null)
			{
				//Intializing all string required
				incorrectans = new String[questionData.length];
				correctans = new String[questionData.length];
				incorrectspell= new String[questionData.length];
				userspell= new String[questionData.length];
				question= new String[questionData.length];
				// question holds each word's spelling at the same index as its row in
				// questionData.
				for(int t=0;t<questionData.length;t++)
				{
					question[t]=questionData[t][1];
				}
				if(savedInstanceState==null)//Starting the test from the first word
				{
					// Playback starts about 500 ms later, because audioPlayer posts it with a
					// delay.
					audioPlayer(questionData[row][2]);
					countWord =row+1;
					lblTakingTestNoOfQuestion.setText(countWord+"/"+questionData.length);
					File imgFile = new  File(questionData[row][6]);
					if(imgFile.exists())
					{
					   // The image is decoded to roughly 200x200 whatever view size is passed
					   // here.
					   decodeSampledBitmapFromResource(options,getResources(),imgFile.getAbsolutePath(),myImage.getHeight(),myImage.getWidth());
					   myImage.setImageBitmap(wordImage);
					}
					else
						myImage.setImageBitmap(null);
				}
				else
				{
					// Restores row and the counters first so the label and picture below show the
					// saved word; unlike a fresh start, the word audio is not replayed.
					onRestoreInstanceState(savedInstanceState);
					
					//If screen orientation is changed, then it will pick up from here
					countWord =row+1;
					lblTakingTestNoOfQuestion.setText(countWord+"/"+questionData.length);
					File imgFile = new  File(questionData[row][6]);
					if(imgFile.exists())
					{
					   decodeSampledBitmapFromResource(options,getResources(),imgFile.getAbsolutePath(),myImage.getHeight(),myImage.getWidth());
					   myImage.setImageBitmap(wordImage);
					}
					else
						myImage.setImageBitmap(null);
				}
			}
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
		}

		//Say Word button click will start here 
		tbtTakingTestSayWord.setOnClickListener(new View.OnClickListener() {
			// Replays the current word's audio; the else branch passes 0 to ShowWarning, so
			// dismissing the message keeps the activity open.
			@Override
			public void onClick(View v) {
				// Repeat the word using this button
				if(row!=questionData.length)//If new word is available
				{
					audioPlayer(questionData[row][2]);
				}
				else
					ShowWarning(getString(R.string.msg_test_over),0);
			}
		});
        
        //Say sentence button click will start here
        tbtTakingTestSaySentence.setOnClickListener(new View.OnClickListener() {
			
			// Plays the current word's sentence recording from column 5; an empty path shows a
			// toast instead.
			@Override
			public void onClick(View v) {
				// Repeat the use of the word using this button
				if(questionData[row][5].equals(""))
				{
					Toast.makeText(PracticeTest.this,R.string.msg_No_Sentence_Recording,Toast.LENGTH_SHORT).show();
				}
				else
				{
					audioPlayer(questionData[row][5]);
				}
			}
		});
        
        //Next button click will start here 
        btnTakingTestNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Any exception while handling the click is caught and dropped without logging.
				try
				{
					// Empty input only shows the err_spelling toast; nothing is scored or
					// advanced.
					if(txtTakingTestUserSpelling.getText().toString()!=null && !txtTakingTestUserSpelling.getText().toString().equals(""))
					{
						// Matching ignores case and trims the typed text, so " Cat " matches a
						// stored "cat". On a mismatch the else branch shows the correct spelling,
						// selects the text for retyping and leaves row unchanged.
						if(questionData[row][1].equalsIgnoreCase(txtTakingTestUserSpelling.getText().toString().trim()))
						{
							// Stores the text exactly as typed, without trimming.
							userspell[userspellcount++]= txtTakingTestUserSpelling.getText().toString();
							//If it's the next word
							if(row!=questionData.length-1)
							{
								/**If the value in the database matches the user entry*/
								if(questionData[row][1].equalsIgnoreCase(txtTakingTestUserSpelling.getText().toString().trim())){
									// Records the word id at the next correct slot and then bumps
									// the count.
									correctans[scoreCount]=questionData[row][0];
									scoreCount++;
				
								}
								else{
									incorrectspell[incorrectIndex]= txtTakingTestUserSpelling.getText().toString();
									incorrectans[incorrectIndex++]=questionData[row][0];
									Toast.makeText(getApplicationContext(), "The correct spelling is: " + questionData[row][1]+". Try again!",Toast.LENGTH_SHORT).show();
								}	
								// The counter and label move before row, so the two stay one
								// apart; going from row 0 to row 1 shows "2/10".
								countWord++;
								lblTakingTestNoOfQuestion.setText(countWord+"/"+questionData.length);
								row++;
								// Clearing the box readies it for the next word's spelling.
								txtTakingTestUserSpelling.setText("");//Clearing the textbox
								try
								{
									
									// The next word's audio plays only when its path is non-empty.
									if(questionData[row][2].equalsIgnoreCase("")|| questionData[row][2]==null)
									{
										
									}
									else if(!questionData[row][2].equalsIgnoreCase(""))
									{
										
										audioPlayer(questionData[row][2]);
									}
									// Shows the next word's picture; a missing file clears the
									// image view.
									File imgFile = new  File(questionData[row][6]);
									if(imgFile.exists())
									{
										decodeSampledBitmapFromResource(options,getResources(),imgFile.getAbsolutePath(),myImage.getHeight(),myImage.getWidth());
										myImage.setImageBitmap(wordImage);
									}
									else
										myImage.setImageBitmap(null);
									// The sentence button is disabled when the new word has no
									// sentence recording and enabled otherwise.
									if(questionData[row][5].equalsIgnoreCase(""))
									{
										tbtTakingTestSaySentence.setEnabled(false);
									}
									else
									{
										tbtTakingTestSaySentence.setEnabled(true);
									}
									
								}catch(Exception ee)
								{
									ee.printStackTrace();
								}
								
								
							}
							//if the test is over 
							else
							{
								// The last word is scored the same way, then the activity closes
								// instead of advancing.
								if(questionData[row][1].equalsIgnoreCase(txtTakingTestUserSpelling.getText().toString().trim())){
									correctans[scoreCount]=questionData[row][0];
									scoreCount++;
				
								}
								else{
									incorrectspell[incorrectIndex]= txtTakingTestUserSpelling.getText().toString();
									incorrectans[incorrectIndex++]=questionData[row][0];
								}	
								// The Score button is enabled only when the Next button's text
								// equals Const_Score; the activity finishes right after either
								// way.
								if(btnTakingTestNext.getText().toString().equals(getString(R.string.Const_Score)))
									btnTakingTestScore.setEnabled(true);
								Toast.makeText(PracticeTest.this, getString(R.string.msg_Practice_Test_Over), Toast.LENGTH_SHORT).show();
								finish();
							}
							
						}
						else
						{
							// Focusing and selecting the wrong text lets the user overwrite it in
							// one go.
							txtTakingTestUserSpelling.requestFocus();
							txtTakingTestUserSpelling.selectAll();
							Toast.makeText(getApplicationContext(), "The correct spelling is: " + questionData[row][1]+". Try again!",Toast.LENGTH_SHORT).show();
						}
					}
					else
					{
						Toast.makeText(PracticeTest.this,getString(R.string.err_spelling),Toast.LENGTH_SHORT).show();
					}
					
				}
				catch(Exception ee)
				{
				}	
			}
		
		});
        
        //Score button click will start here 
        btnTakingTestScore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The Score button only closes the activity; onCreate hides it at the start.
				finish();
			}
		});
    }
    
    /**
     * 
     * @param path contains the full path of the file to be played
     * Audio Player
     */
    public void audioPlayer(final String path)
    {
        //set up MediaPlayer
    	if(!path.equalsIgnoreCase(""))
    	{
    		// The handler posts to the calling thread, so playback setup runs on the main thread
    		// after a 500 ms delay; path must be non-null, and an empty path does nothing.
    		Handler  handlerTimer = new Handler();
    		handlerTimer.postDelayed(new Runnable() {
				@Override
				public void run() {
					
		        		// Each clip gets its own player, which onCompletion or the cancel listener
		        		// later releases.
		        		final MediaPlayer mp = new MediaPlayer();
		        		// Making the dialog cancellable lets the back key cancel it, which
		        		// triggers the listener below.
		        		dialog = ProgressDialog.show(PracticeTest.this,getString(R.string.msg_play), "", true);
		        		dialog.setCancelable(true);
		        		mp.setOnCompletionListener(PracticeTest.this);
		        		
		        		try {
		        			mp.setDataSource(path);
		        		} catch (IllegalArgumentException e) {
		        			e.printStackTrace();
		        		} catch (IllegalStateException e) {
		        			e.printStackTrace();
		        		} catch (IOException e) {
		        			e.printStackTrace();
		        		}
		        		try {
		        			// prepare() loads the file synchronously on the main thread before
		        			// playback starts. A clip that can't be set or prepared is not
		        			// started; its player is released and its dialog closed.
		        			mp.prepare();
		        			mp.start();
		        		} catch (IllegalStateException e) {
		        			e.printStackTrace();
		        			onCompletion(mp);
		        		} catch (IOException e) {
		        			e.printStackTrace();
		        			onCompletion(mp);
		        		}
	        		
		        		// Cancelling stops and releases this clip's player and closes its dialog.
		        		dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		        		{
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
     * On completion listner for the mediaoplayer
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
		try
		{
			// Releases the finished or failed player, then closes the current dialog; the finally
			// block dismisses again if the dialog is still showing after an exception.
			mp.release();
			dialog.dismiss();
		}catch(Exception ee){
			ee.printStackTrace();
		}
		finally{
			if (dialog.isShowing()) {
				dialog.dismiss();
		     }
		}
	}
    
    /**
     * Error dialog box
     * @param msg Warning which contain the type of warning msg to display
     * @param finish which contains whether to finish the activity or not
     */
    public void ShowWarning(String msg, final int finish)
    {
    	
    	AlertDialog.Builder alertbox= new AlertDialog.Builder(PracticeTest.this);
    	   alertbox.setMessage(msg);
    	   alertbox.setPositiveButton(getString(R.string.msg_OK), new DialogInterface.OnClickListener()
    	   {
    	      @Override
    	      public void onClick(DialogInterface dialog, int which) {
    	    	  	// Any nonzero value closes the activity when OK is pressed, for example 1 from
    	    	  	// the no-words warning.
    	    	  	if(finish!=0)
    	    	  		finish();
    	      }
    	    });

    	    alertbox.create();
    	    alertbox.show(); 
    	
    }
    
    
    /**
     * Onbackpressed Dialog box
     */
    @Override
    public void onBackPressed()
    {
    	// Back does not leave right away; it asks for confirmation first.
    	AlertDialog.Builder alertbox= new AlertDialog.Builder(PracticeTest.this);
		   alertbox.setMessage(getString(R.string.warning_Exit_Practice));
		   alertbox.setPositiveButton(getString(R.string.Const_yes), new DialogInterface.OnClickListener()
		   {
		      @Override
		      public void onClick(DialogInterface dialog, int which) {
		    	  	try
		    	  	{
		    	  		// The confirmation dialog is dismissed before finishing so that its window
		    	  		// is closed with the activity.
		    	  		if(alert!=null)
	    	  		    	if(alert.isShowing())
	    	  		    		alert.dismiss();
		    	  		finish();
		    	  	}
		    	  	catch(Exception ee)
		    	  	{}
		      
		      }
		    }).setNeutralButton(getString(R.string.Const_no), new DialogInterface.OnClickListener() {
	            // "No" only closes the dialog and the test continues.
	            public void onClick(DialogInterface dialog, int id) {
	            	
	            }
		    });
		    // Keeping the created dialog lets onPause dismiss it.
		    alert = alertbox.create();
		    alert.show(); 
    	
    }
	
    
	
    //Restoring information when the screen orientation changes
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);
      // Keys must match those written in onSaveInstanceState. questionData is not saved; onCreate
      // reloads it from the database.
      row = savedInstanceState.getInt(getString(R.string.Const_row));
      col = savedInstanceState.getInt(getString(R.string.Const_col));
      scoreCount = savedInstanceState.getInt(getString(R.string.Const_scoreCount));
     
      countWord = savedInstanceState.getInt(getString(R.string.Const_countWord));
      incorrectIndex = savedInstanceState.getInt(getString(R.string.Const_incorrectIndex));
      userspellcount = savedInstanceState.getInt(getString(R.string.Const_userspellcount));
      question = savedInstanceState.getStringArray(getString(R.string.Const_question));
      userspell = savedInstanceState.getStringArray(getString(R.string.Const_userspell));
      correctans = savedInstanceState.getStringArray(getString(R.string.Const_correctans));
      incorrectans = savedInstanceState.getStringArray(getString(R.string.Const_incorrectans));
      incorrectspell = savedInstanceState.getStringArray(getString(R.string.Const_incorrectspell));
    }
    
    //Saving information when the screen orientation changes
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
      outState.putStringArray(getString(R.string.Const_userspell), userspell);
      outState.putStringArray(getString(R.string.Const_question), question);
      // Saves the counters and answer arrays so a rotation resumes at the same word with the same
      // score.
      super.onSaveInstanceState(outState);
    }
    	
    /**
     * Decodes the image file into wordImage, sampled down to about 200x200
     * @param options 
     * @param res
     * @param file 
     * @param reqWidth
     * @param reqHeight
     */
    public  void  decodeSampledBitmapFromResource(BitmapFactory.Options options,Resources res, String file,int reqWidth, int reqHeight) {

			// Raw height and width of image
		    int width = 0;
		    // Width and height stay 0 if the file cannot be read; calculateInSampleSize then
		    // returns 1 and the image decodes at full size.
		    int height = 0;
    	
		    try
			{
				InputStream in = new FileInputStream(file);
				// First decode with inJustDecodeBounds=true to check dimensions
				BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
			    boundsOptions.inJustDecodeBounds = true;
			    // The bounds-only pass reads the image dimensions without allocating pixels.
			    BitmapFactory.decodeStream(in,null,boundsOptions);
			    width = boundsOptions.outWidth;
			    height = boundsOptions.outHeight;
			    in.close();
			}catch (IOException e){}
		    // The caller's options are reused for the real decode; inJustDecodeBounds is switched
		    // off again before decoding.
		    options.inJustDecodeBounds = true;
		    options.inDither=false;                     //Disable Dithering mode
		    options.inPurgeable=true;                   //Tell to gc that whether it needs free memory, the Bitmap can be cleared
		    options.inInputShareable=true;              //Which kind of reference will be used to recover the Bitmap data after being clear, when it will be used in the future
		    // Gives the decoder a 32 KB scratch buffer.
		    options.inTempStorage=new byte[32 * 1024]; 

		    // Calculate inSampleSize
		    options.inSampleSize = calculateInSampleSize(options, 200, 200,height,width);
		    // The sample size above targets 200x200 rather than reqWidth and reqHeight.
		    Log.v("SampleSize", options.inSampleSize+" ");
		    options.inJustDecodeBounds = false;
		    // The previous bitmap's pixels are freed before the next one is decoded.
		    if(wordImage!=null)
		    {
		    	wordImage.recycle();
		    	wordImage=null;
		    }
		    // decodeFile returns null for an undecodable file, and that null then clears the image
		    // view.
		    wordImage = BitmapFactory.decodeFile(file,options);
	}
    
    /**
     * Needed to display image
     * @param options
     * @param reqWidth
     * @param reqHeight
     * @param height
     * @param width
     * @return
     */
    public static int calculateInSampleSize(
                BitmapFactory.Options options, int reqWidth, int reqHeight, int height,int width) {
            // The larger side picks the divisor, rounded to the nearest integer. For example, a
            // 1600 wide by 1200 high image gives round(1600/200)=8, a 450 by 300 image gives
            // round(2.25)=2, and images within 200x200 keep 1.
            int inSampleSize = 1;
            if (height > reqHeight || width > reqWidth) {
                if(width < height)
                	inSampleSize = Math.round((float)height / (float)reqHeight);
                else
                	inSampleSize = Math.round((float)width / (float)reqWidth);
            }

		    return inSampleSize;
	}
    

	@Override
	protected void onStart() {
		super.onStart();
		 // Starts an analytics session while the screen is visible; onStop ends it, so each
		 // session is paired.
		 FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		
	}

    
    @Override
    protected void onPause() {
    	// Closes the exit dialog when the activity pauses so that it is not left showing over a
    	// paused screen.
    	if (alert != null) 
    	{
    	 if(alert.isShowing())
    		alert.dismiss();
    	}
     	super.onPause();
    }
}
