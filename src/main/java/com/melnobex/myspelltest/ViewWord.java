/*
 * Shows one spelling word's text, sentence, definition and picture, and plays its word and
 * sentence audio clips. onCreate reads the intent extras. In preview mode the word's values come
 * straight from the extras. Otherwise the named test's words are loaded from the database, and the
 * row that matches the passed word, or row 0, is shown. The fields questionData, row,
 * preViewWordClip and preViewSantance are set once in onCreate and read later by the button
 * listeners. Each clip opens a progress dialog through audioPlayer that onCompletion closes, and
 * back navigation returns to CreateTest except in preview mode.
 */
package com.melnobex.myspelltest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.melnobex.myspelltest.sqlite.DBHandler;

import java.io.File;
import java.io.IOException;

public class ViewWord extends Activity implements OnCompletionListener {
	/**
	 * Rows from the Word table as strings; the code reads column 1 as the spelling, 2 as the word
	 * clip path, 3 as the definition, 4 as the sentence, 5 as the sentence clip path and 6 as the
	 * image path. It stays null when no test name is passed or the test is not found.
	 */
	String[][] questionData;
	/**
	 * row is the index of the displayed word in questionData; it stays 0 unless a spelling match
	 * in onCreate moves it.
	 */
	int row = 0, col = 0, scoreCount = 0;
	ProgressDialog dialog;
	/**
	 * Clip paths taken from preview extras; when one is longer than 2 characters, its play button
	 * uses the extra instead of questionData.
	 */
	String preViewWordClip = "", preViewSantance = "";
	/**
	 * testID[0] is the test's primary key, used in the queries and by the delete button; wordIDs
	 * is only checked for null before the word query runs.
	 */
	String[] testID, wordIDs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_word);
		// Makes the hardware volume keys adjust the media stream that the clips play on.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		final DBHandler db = new DBHandler(getApplicationContext(),
				getString(R.string.DBNAME), null, 1);

		final TextView viewWordSpelling = (TextView) findViewById(R.id.view_word_txt_spell);
		final TextView viewWordSentence = (TextView) findViewById(R.id.view_word_txt_sentence);
		final TextView viewWorddefinition = (TextView) findViewById(R.id.view_word_txt_definition);
		Button viewWordPlaySpell = (Button) findViewById(R.id.view_word_btn_play_spell);
		Button viewWordPlaySenetence = (Button) findViewById(R.id.view_word_btn_play_sentence);
		ImageView view = (ImageView) findViewById(R.id.view_word_img_picture);
		Button viewWordDelete = (Button) findViewById(R.id.view_word_btn_delete);

		final Bundle getDataFromTestType = getIntent().getExtras();

		// The user id is needed only by the incorrect-words query below.
		String[] userID = db.getSingleRecord(
				getString(R.string.tbl_Last_User),
				new String[] { getString(R.string.tbl_user_pk) }, null, null,
				null, null, null);

		try {

			if (getDataFromTestType != null
					&& getDataFromTestType
							.getString(getString(R.string.Const_testName)) != null) {
				testID = db.getSingleRecord(getString(R.string.tbl_Test),
						new String[] { getString(R.string.tbl_Test_pk) },
						"Test_Name = ?",
						new String[] { getDataFromTestType
								.getString(getString(R.string.Const_testName)) },
						null, null, null);
				if (testID != null) {
					// A test type other than "1" loads every word linked to the test through the
					// test-word table.
					if (!getDataFromTestType
							.getString(getString(R.string.Const_TestType))
							.equals("1")) {
						wordIDs = db.getSingleRecord(
								getString(R.string.tbl_Test_Word),
								new String[] { getString(R.string.tbl_Test_Word_pk1) },
								"Test_Id = ?", new String[] { testID[0] },
								null, null, null);
						// The word list comes from a subquery on the same test id, so wordIDs only
						// confirms that at least one link exists.
						if (wordIDs != null) {
							questionData = db
									.selectRawQuery("SELECT * FROM "
											+ getString(R.string.tbl_Words)
											+ " WHERE "
											+ getString(R.string.tbl_Words_pk)
											+ " IN (SELECT Word_Id  FROM "
											+ getString(R.string.tbl_Test_Word)
											+ " WHERE Test_Id = "
											+ testID[0] + ")");
						}
					} else {

						// Type "1" loads only the words recorded as incorrect in this user's
						// newest result for this test; MAX(Test_Result_Id) picks that newest
						// result.
						questionData = db
								.selectRawQuery("Select * from Word where word_Id IN (Select Word_Id from Test_Result_InCorrect_Words where Test_Result_Id = (Select MAX(Test_Result_Id) from Test_Result Where User_Id = "
										+ userID[0]
										+ " and  Test_Id = "
										+ testID[0] + "))");
					}
				}
			}
			// A spelling extra means preview mode. Deleting is disabled because there is no test
			// row to unlink.
			if (getDataFromTestType
					.getString(getString(R.string.Const_wordSpell)) != null) {
				viewWordDelete.setEnabled(false);
				viewWordSpelling.setText(getDataFromTestType
						.getString(getString(R.string.Const_wordSpell)));
				// Values of 2 characters or fewer count as absent here and in the checks below, so
				// the view keeps its layout text.
				if (getDataFromTestType
						.getString(getString(R.string.Const_sentence)) != null
						&& getDataFromTestType
								.getString(
										getString(R.string.Const_sentence))
								.length() > 2) {

					viewWordSentence.setText(getDataFromTestType
							.getString(getString(R.string.Const_sentence)));
				}

				if (getDataFromTestType
						.getString(getString(R.string.Const_Definition)) != null
						&& getDataFromTestType
								.getString(
										getString(R.string.Const_Definition))
								.length() > 2) {

					viewWorddefinition
							.setText(getDataFromTestType
									.getString(getString(R.string.Const_Definition)));

				}

				if (getDataFromTestType
						.getString(getString(R.string.Const_WordClip)) != null
						&& getDataFromTestType
								.getString(
										getString(R.string.Const_WordClip))
								.length() > 2) {

					// Keeping the path switches the word button to preview playback; with no
					// usable clip, the button is disabled instead.
					preViewWordClip = getDataFromTestType
							.getString(getString(R.string.Const_WordClip));

				} else {
					viewWordPlaySpell.setEnabled(false);
				}

				if (getDataFromTestType
						.getString(getString(R.string.Const_SentenceClip)) != null
						&& getDataFromTestType
								.getString(
										getString(R.string.Const_SentenceClip))
								.length() > 2) {
					preViewSantance = getDataFromTestType
							.getString(getString(R.string.Const_SentenceClip));
				} else {
					viewWordPlaySenetence.setEnabled(false);
				}

				if (getDataFromTestType
						.getString(getString(R.string.Const_Image)) != null) {
					File imgFile = new File(
							getDataFromTestType
									.getString(getString(R.string.Const_Image)));

					// A path that names no file shows nothing; the toast below appears only when
					// the image extra is missing entirely.
					if (imgFile.exists()) {
						ImageView myImage = (ImageView) findViewById(R.id.view_word_img_picture);
						// In onCreate the view is not yet laid out, so these sizes can be 0. The
						// fallback below then scales against 240 by 88.
						int targetW = myImage.getWidth();
						int targetH = myImage.getHeight();

						// Get the dimensions of the bitmap
						BitmapFactory.Options bmOptions = new BitmapFactory.Options();
						// Reads only the image dimensions into outWidth/outHeight without
						// allocating pixel memory.
						bmOptions.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(getDataFromTestType
								.getString(getString(R.string.Const_Image)),
								bmOptions);
						int photoW = bmOptions.outWidth;
						int photoH = bmOptions.outHeight;

						// Determine how much to scale down the image
						int scaleFactor = 1;
						// Integer division: a 1200x600 photo with no view size gives min(1200/240,
						// 600/88) = min(5, 6) = 5. A photo smaller than the target gives 0, which
						// the decoder treats as 1.
						if (targetW != 0 && targetH != 0) {
							scaleFactor = Math.min(photoW / targetW, photoH
									/ targetH);
						} else {
							scaleFactor = Math.min(photoW / 240, photoH
									/ 88);
						}
						// Decode the image file into a Bitmap sized to fill
						// the view
						bmOptions.inJustDecodeBounds = false;
						// Subsamples the decode by about scaleFactor in each dimension to limit
						// bitmap memory.
						bmOptions.inSampleSize = scaleFactor;
						bmOptions.inPurgeable = true;

						Bitmap myBitmap = BitmapFactory.decodeFile(
								imgFile.getAbsolutePath(), bmOptions);

						myImage.setImageBitmap(myBitmap);

					}
				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.msg_No_Picture),
							Toast.LENGTH_SHORT).show();
				}
			} else
			// show the word of the test that matches the passed spelling
			if (getDataFromTestType
					.getString(getString(R.string.Const_word)) != null) {

				// Finds the test word whose spelling equals the passed word. If none matches,
				// nothing is displayed and row stays 0.
				for (int i = 0; i < questionData.length; i++) {

					if (questionData[i][1].equals(getDataFromTestType
							.getString(getString(R.string.Const_word)))) {
						viewWordSpelling.setText(questionData[i][1]);
						// Empty sentence or definition columns are replaced by placeholder
						// messages.
						if (!questionData[i][4].equals("")) {

							viewWordSentence.setText(questionData[i][4]);
						} else {
							viewWordSentence
									.setText(getString(R.string.msg_No_Sentence));
						}

						if (!questionData[i][3].equals("")) {
							viewWorddefinition.setText(questionData[i][3]);
						} else {
							viewWorddefinition
									.setText(getString(R.string.msg_No_Definition));
						}

						File imgFile = new File(questionData[i][6]);
						if (imgFile.exists()) {
							ImageView myImage = (ImageView) findViewById(R.id.view_word_img_picture);
							int targetW = myImage.getWidth();
							int targetH = myImage.getHeight();

							// Get the dimensions of the bitmap
							BitmapFactory.Options bmOptions = new BitmapFactory.Options();
							bmOptions.inJustDecodeBounds = true;
							BitmapFactory.decodeFile(questionData[i][6],
									bmOptions);
							int photoW = bmOptions.outWidth;
							int photoH = bmOptions.outHeight;

							// Determine how much to scale down the image
							int scaleFactor = 1;
							if (targetW != 0 && targetH != 0) {
								scaleFactor = Math.min(photoW / targetW,
										photoH / targetH);
							} else {
								scaleFactor = Math.min(photoW / 240,
										photoH / 88);
							}
							// Decode the image file into a Bitmap sized to
							// fill the view
							bmOptions.inJustDecodeBounds = false;
							bmOptions.inSampleSize = scaleFactor;
							bmOptions.inPurgeable = true;

							Bitmap myBitmap = BitmapFactory.decodeFile(
									imgFile.getAbsolutePath(), bmOptions);

							myImage.setImageBitmap(myBitmap);
						} else {
							Toast.makeText(getApplicationContext(),
									getString(R.string.msg_img_not_exist),
									Toast.LENGTH_SHORT).show();
						}
						// Records the match so the play buttons read clips from the same row.
						row = i;
						break;
					}

				}
			} else {

				// row is still 0 here, so the first test word is shown.
				viewWordSpelling.setText(questionData[row][1]);
				viewWordSentence.setText(questionData[row][4]);
				viewWorddefinition.setText(questionData[row][3]);
				try {

					File imgFile = new File(questionData[row][6]);
					if (imgFile.exists()) {
						ImageView myImage = (ImageView) findViewById(R.id.view_word_img_picture);
						int targetW = myImage.getWidth();
						int targetH = myImage.getHeight();

						// Get the dimensions of the bitmap
						BitmapFactory.Options bmOptions = new BitmapFactory.Options();
						bmOptions.inJustDecodeBounds = true;
						// Because row is 0 on this path, questionData[0][6] names the same file
						// that is decoded below.
						BitmapFactory.decodeFile(questionData[0][6],
								bmOptions);
						int photoW = bmOptions.outWidth;
						int photoH = bmOptions.outHeight;

						// Determine how much to scale down the image
						int scaleFactor = 1;
						if (targetW != 0 && targetH != 0) {
							scaleFactor = Math.min(photoW / targetW, photoH
									/ targetH);
						} else {
							scaleFactor = Math.min(photoW / 240, photoH
									/ 88);
						}
						// Decode the image file into a Bitmap sized to fill
						// the view
						bmOptions.inJustDecodeBounds = false;
						bmOptions.inSampleSize = scaleFactor;
						bmOptions.inPurgeable = true;

						Bitmap myBitmap = BitmapFactory.decodeFile(
								imgFile.getAbsolutePath(), bmOptions);

						myImage.setImageBitmap(myBitmap);
					} else {
						Toast.makeText(getApplicationContext(),
								getString(R.string.msg_img_not_exist),
								Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} catch (Exception ee) {
			ee.printStackTrace();
		}

		viewWordPlaySpell.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					// A preview clip takes precedence; otherwise the clip path comes from column 2
					// of the current row.
					if (preViewWordClip.length() > 2) {
						audioPlayer(getDataFromTestType
								.getString(getString(R.string.Const_WordClip)));

					} else {
						// Guards against indexing past the word list; in that case a test-over
						// warning is shown instead of playing.
						if (row != questionData.length) {
							if (questionData[row][2] != null
									&& !questionData[row][2].equals("")) {
								audioPlayer(questionData[row][2]);
							} else {
								Toast.makeText(getApplicationContext(),
										getString(R.string.msg_clip_not_ecist),
										Toast.LENGTH_SHORT).show();
							}
						} else {
							ShowWarning(getString(R.string.msg_test_over));
						}
					}

				} catch (NullPointerException ee) {
					ee.printStackTrace();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		viewWordDelete.setOnClickListener(new OnClickListener()

		{

			@Override
			public void onClick(View v) {

				// Looks up the word by the spelling currently displayed, so it depends on the text
				// view, not on row.
				String[] wordID = db
						.getSingleRecord(
								getString(R.string.tbl_Words),
								new String[] { getString(R.string.tbl_Words_pk) },
								"Spelling = ?",
								new String[] { viewWordSpelling.getText()
										.toString() }, null, null, null);

				if (wordID != null)

				{
					// Removes only this word's link to the current test; the Word record itself is
					// not deleted here.
					db.deleteRecordsFromTable(
							getString(R.string.tbl_Test_Word),
							"Test_Id = ? and Word_Id = ?", new String[] {
									testID[0], wordID[0] });

					Toast.makeText(
							getApplicationContext(),
							"Word Deleted " + viewWordSpelling.getText().toString(),
							Toast.LENGTH_SHORT).show();
					// Clearing the views means a repeat click searches for an empty spelling.
					viewWordSpelling.setText("");
					viewWorddefinition.setText("");
					viewWordSentence.setText("");
				}
			}
		});

		viewWordPlaySenetence.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Same order as the word button: the preview sentence clip first, otherwise
					// column 5 of the current row.
					if (preViewSantance.length() > 2) {

						audioPlayer(getDataFromTestType
								.getString(getString(R.string.Const_SentenceClip)));

					} else {
						if (questionData[row][5] != null
								&& !questionData[row][5].equals("")) {
							audioPlayer(questionData[row][5]);
						} else {
							Toast.makeText(getApplicationContext(),
									getString(R.string.msg_clip_not_ecist),
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception ee) {
					ee.printStackTrace();
				}
			}
		});

	}

	/**
	 * Each call creates a new MediaPlayer and a modal progress dialog. The dialog field holds only
	 * the latest one. prepare() blocks until the clip is ready. Errors from setDataSource and
	 * prepare are printed; the clip is then not started, and its player and dialog are let go.
	 */
	public void audioPlayer(String path) {
		// set up MediaPlayer
		MediaPlayer mp = new MediaPlayer();
		dialog = ProgressDialog.show(this, getString(R.string.msg_play), "",
				true);
		// The completion callback releases the player and dismisses the dialog once the clip
		// finishes.
		mp.setOnCompletionListener(this);

		try {
			// If this fails, prepare() below throws IllegalStateException, so the second catch
			// still releases the player and dismisses the dialog.
			mp.setDataSource(path);

		} catch (IllegalArgumentException e) {

			e.printStackTrace();
		} catch (IllegalStateException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}
		try {
			// Synchronous prepare, which is why the progress dialog is shown before it.
			mp.prepare();
			mp.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			mp.release();
			dialog.dismiss();
		} catch (IOException e) {
			e.printStackTrace();
			mp.release();
			dialog.dismiss();
		}

	}

	/**
	 * Runs when the clip ends, releases its player and dismisses the dialog opened by audioPlayer.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {

		mp.stop();
		mp.release();
		dialog.dismiss();

	}

	/**
	 * Shows a modal message with an OK button; the button's listener does nothing, so clicking it
	 * just closes the alert.
	 */
	public void ShowWarning(String msg) {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);

		alertbox.setMessage(msg);
		alertbox.setPositiveButton(getString(R.string.msg_OK),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		alertbox.create();

		alertbox.show();

	}

	@Override
	public void onBackPressed() {
		Bundle responceParameter = getIntent().getExtras();

		try {
			// When not in preview mode, going back opens CreateTest for the same test with
			// Check_Flag set to false.
			if (responceParameter.getString(getString(R.string.Const_wordSpell)) == null) {
				super.onBackPressed();
				Bundle requestParameter = new Bundle();
				// Passes the same test name back so CreateTest reopens that test.
				requestParameter.putString(
						getString(R.string.Const_testName),
						responceParameter.getString(getString(R.string.Const_testName)));
				requestParameter
						.putString(getString(R.string.Const_Check_Flag),
								getString(R.string.Const_Check_false));

				startActivity(new Intent(getApplicationContext(),
						CreateTest.class).putExtras(requestParameter));
				finish();
			} else {
				super.onBackPressed();
				finish();
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		}

	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Starts an analytics session each time the activity becomes visible; it is paired with
		// onEndSession in onStop.
		FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Ends the analytics session started in onStart.
		FlurryAgent.onEndSession(this);

	}
}
