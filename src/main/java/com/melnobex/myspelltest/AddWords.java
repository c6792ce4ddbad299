/*
 * Runs a screen for adding or editing one spelling word: its spelling, definition, sentence, a
 * spoken clip for the spelling and for the sentence, and a picture, stored through DBHandler in a
 * words table linked to a test. onCreate reads the intent extras, looks up the test's key and
 * picks one of three modes from the activity type: add, edit from the word bank, or edit from a
 * test; then it wires every button. Shared fields hold the clip paths, the image path, the mode
 * and the editFlag change marker, and the save, Next, back and delete flows all read them. Saving
 * goes through OnSaveWordButtonClick or dialogNewWord into saveWord, and leaving goes through
 * CloseActivityAndSendBackToSource, which starts the screen named by the comefrom extra. Camera
 * and gallery results arrive in onActivityResult, and the paths survive recreation through the
 * instance-state methods.
 */
package com.melnobex.myspelltest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.melnobex.myspelltest.sqlite.DBHandler;
import com.melnobex.myspelltest.support.AudioRecorder;

import java.io.File;
import java.io.IOException;

public class AddWords extends Activity implements OnCompletionListener {
	/**
	 * Content URI inserted into the media store just before the camera is launched;
	 * onActivityResult queries it to learn the file the camera wrote, and it is kept across
	 * recreation.
	 */
	Uri capturedImage;
	/**
	 * A new recorder is built on every record click, named by the trimmed field text; the Stop
	 * dialogs stop whichever recorder is the latest.
	 */
	AudioRecorder recordSpell, recordSentence;
	/**
	 * Progress dialog of the clip now playing; audioPlayer overwrites it on each call and
	 * onCompletion dismisses whatever it holds at that moment.
	 */
	ProgressDialog dialog;
	/**
	 * File path of the spelling clip, or "" when there is none; saveWord writes it into the word
	 * row and preview passes it on.
	 */
	String spellPathAddWString = "";
	String santencePathAddWordString = "";
	EditText txtAddWordSpelling, txtAddWordDefinition, txtAddWordSentence;

	ImageView imgAddWordPicture;
	Button btPreview, tbtAddWordRecordingSpell, tbtAddWordRecordingSentence,
			tbtAddWordPlaySpell, tbtAddWordPlaySentence, btAddWordCapture;
	Button btAddWordSpellDelete, btAddWordGallery, btAddWordPictureDelete,
			btAddWordSentenceDelete, btAddWordsNext, btAddWordDeleteWord,
			btAddWordSave;
	Button btRemoveFromTest, btAddWordExit;
	private Bitmap selectedImage;
	/**
	 * Request code for the camera; onActivityResult does not compare request codes and tells
	 * camera from gallery by PICTURE_CHECK instead.
	 */
	private static final int CAMERA_PIC_REQUEST = 1337;
	private static final int SELECT_PHOTO = 0;
	private static final int SELECT_PICTURE = 1;
	/**
	 * Path of the word's picture file, or "" when it has none; preview, saveWord and the instance
	 * state all read it.
	 */
	String imagePath = "";

	/**
	 * Intent extras. onCreate and the leave and delete paths dereference it, so the screen must be
	 * started with extras present.
	 */
	Bundle request;
	String[] testID;
	/**
	 * Key of the word being edited, found by the spelling extra in both edit modes; it stays null
	 * in add mode, and its first element is read only on the edit paths.
	 */
	String[] editwordID;// word id
	/**
	 * Key of the last row saveWord updated or inserted, "" until then; returning to ViewWord uses
	 * it to choose between the current and the original spelling.
	 */
	String wordCurruntID = "";
	/**
	 * Set by the text watchers and every media action and cleared after saveWord writes; saveWord
	 * writes nothing while it is false, and back asks before leaving only when it is true.
	 */
	boolean editFlag = false;// indicate that any change in any data .
	/**
	 * True once a spelling clip is taken to exist: after recording, or straight away in the edit
	 * modes. Save and Next both refuse to go on while it is false.
	 */
	boolean spellRecordingflag = false;
	/**
	 * 1 after the camera button and 2 after the gallery button; onActivityResult treats 1 as a
	 * camera result and any other value as a gallery result.
	 */
	int PICTURE_CHECK;
	/**
	 * Passed as deleteFrom by the delete-word button; -1 until onCreate picks a mode.
	 */
	int FromCheck = -1;
	/**
	 * Holds ADD_MODE or EDIT_MODE once onCreate has run; the save paths choose between insert and
	 * update by it.
	 */
	int AddorEdit = 0;

	/**
	 * Opened in onCreate under the database name resource with version 1, and shared by every
	 * save, lookup and delete below.
	 */
	DBHandler db;

	int ADD_MODE = 1, EDIT_MODE = 2;
	/**
	 * These values are passed to dialogDelete as deleteFrom; removal from a test passes 0.
	 */
	int FROM_EDIT_WORD_CREATE_TEST = 1;
	/**
	 * Only the three nonzero values have their own branch in dialogDelete.
	 */
	int FROM_EDIT_WORD_WORD_BANK = 3;
	int FROM_ADD_WORD_ANY_ACTIVITY = 4;

	/**
	 * The layout is inflated and every view found before the mode is chosen, because each mode
	 * branch enables, disables and fills those views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.word);
		// Lets the hardware volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		request = getIntent().getExtras();
		Intent intent = new Intent(this, AddWords.class);
		Resources res = getResources();

		txtAddWordSpelling = (EditText) findViewById(R.id.word_txt_spelling);
		txtAddWordSentence = (EditText) findViewById(R.id.word_txt_senetence);
		txtAddWordDefinition = (EditText) findViewById(R.id.word_txt_definition);
		imgAddWordPicture = (ImageView) findViewById(R.id.word_img_picture);
		tbtAddWordRecordingSpell = (Button) findViewById(R.id.word_tbt_recording);
		tbtAddWordRecordingSentence = (Button) findViewById(R.id.word_tbt_sentenceRecording);
		tbtAddWordPlaySpell = (Button) findViewById(R.id.word_tbt_play);

		tbtAddWordPlaySentence = (Button) findViewById(R.id.word_tbt_playSenetence);

		btAddWordCapture = (Button) findViewById(R.id.word_btn_capture);
		btAddWordSpellDelete = (Button) findViewById(R.id.word_btn_delete_spell);
		btAddWordGallery = (Button) findViewById(R.id.word_btn_gallery);
		btAddWordPictureDelete = (Button) findViewById(R.id.word_btn_deletePicture);
		btAddWordSave = (Button) findViewById(R.id.word_btn_save);
		btAddWordDeleteWord = (Button) findViewById(R.id.word_btn_deleteWord);
		btAddWordSentenceDelete = (Button) findViewById(R.id.word_btn_deleteSentence);
		btAddWordsNext = (Button) findViewById(R.id.word_btn_Next);
		btRemoveFromTest = (Button) findViewById(R.id.word_btn_Remove_FromTest);

		btPreview = (Button) findViewById(R.id.word_btn_preview);
		imgAddWordPicture.setImageBitmap(null);

		db = new DBHandler(getApplicationContext(), getString(R.string.DBNAME),
				null, 1);
		// The test name from the extras is the only key used to find the test row.
		String testName = request
				.getString(getString(R.string.Const_testName));

		// Holds the primary key of the test named in the extras, or null when no such test exists.
		// testID[0] is used for saving and removing; without it a word is saved
		// in no test.
		testID = db.getSingleRecord(getString(R.string.tbl_Test),
				new String[] { getString(R.string.tbl_Test_pk) },
				"Test_Name = ?", new String[] { testName }, null, null, null);
		txtAddWordSpelling.requestFocus();

		// Working for Add new Words.
		if (request.getString(getString(R.string.Const_activityType))
				.equalsIgnoreCase(getString(R.string.Const_AddWord))) {
			// The activity type extra picks the mode: AddWord gives an empty form in add mode,
			// Word_Bank edits with remove-from-test disabled, and any other value edits a word of
			// a test. equalsIgnoreCase is called on the extra, so a missing type throws here.
			setViewforAddNewWord();

		}// Word Bank Page
		else if (request.getString(getString(R.string.Const_activityType))
				.equalsIgnoreCase(getString(R.string.Const_Word_Bank))) {
			// FromCheck decides which rows a later delete removes and which screen opens
			// afterwards.
			FromCheck = FROM_EDIT_WORD_WORD_BANK;
			editFlag = false;
			AddorEdit = EDIT_MODE;
			btRemoveFromTest.setEnabled(false);
			spellRecordingflag = true;
			// The stored row is found by the spelling the screen was opened with, so a later
			// rename still updates this same row.
			editwordID = db.getSingleRecord(getString(R.string.tbl_Words),
					new String[] { getString(R.string.tbl_Words_pk) },
					"Spelling = ?", new String[] { request
							.getString(getString(R.string.Const_word)) }, null,
					null, null);
			txtAddWordSpelling.setText(request
					.getString(getString(R.string.Const_word)));
			txtAddWordDefinition
					.setText(request
							.getString(getString(R.string.Const_testDefinition)));
			txtAddWordSentence.setText(request
					.getString(getString(R.string.Const_testSentence)));
			// A sentence clip path longer than 3 characters counts as present, e.g. "" (length 0)
			// disables play and delete; the extra must be non-null or length() throws.
			if (request.getString(getString(R.string.Const_testSentencePlay))
					.length() > 3) {
				tbtAddWordPlaySentence.setEnabled(true);
				btAddWordSentenceDelete.setEnabled(true);
			} else {

				btAddWordSentenceDelete.setEnabled(false);
				tbtAddWordPlaySentence.setEnabled(false);
			}
			// The clip paths are copied from the extras, so saving without recording again keeps
			// the stored clips.
			santencePathAddWordString = request.getString(getString(R.string.Const_testSentencePlay));
			spellPathAddWString = request.getString(getString(R.string.Const_testWordPlay));

			imagePath = request
					.getString(getString(R.string.Const_imagePath));
			try {
				// Two passes: the first decode reads only the dimensions, the second decodes a
				// sampled-down bitmap, which is then turned upright by the EXIF matrix.
				if (new File(imagePath).exists()) {

					// Views are not laid out yet during onCreate, so these widths are normally 0
					// and the fallback divisors below are used.
					int targetW = imgAddWordPicture.getWidth();
					int targetH = imgAddWordPicture.getHeight();
					BitmapFactory.Options bmOptions = new BitmapFactory.Options();
					bmOptions.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(imagePath, bmOptions);
					int photoW = bmOptions.outWidth;
					int photoH = bmOptions.outHeight;
					int scaleFactor;
					if ((targetW != 0) && (targetH != 0)) {
						// Integer division, taking the smaller of the two ratios. Example: a
						// 2448x3264 photo with no layout size gives min(2448/240, 3264/88) =
						// min(10, 37) = 10; the decoder rounds that down to a power of two, 8. A
						// photo smaller than the divisors gives 0, which the decoder treats as 1.
						scaleFactor = Math.min(photoW / targetW, photoH
								/ targetH);
					} else {
						scaleFactor = Math.min(photoW / 240, photoH / 88);
					}

					bmOptions.inJustDecodeBounds = false;
					bmOptions.inSampleSize = scaleFactor;
					bmOptions.inPurgeable = true;
					// The rotation comes from the file's EXIF tag; createBitmap applies it to a
					// copy, so a photo stored sideways is shown upright.
					Matrix mat = setOrientation(imagePath);
					Bitmap myBitmap = BitmapFactory.decodeFile(imagePath,
							bmOptions);
					Bitmap correctBmp = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(),
							mat, true);
					imgAddWordPicture.setImageBitmap(correctBmp);
				} else {

					// With no picture file there is nothing to delete, so the delete-picture
					// button is disabled.
					btAddWordPictureDelete.setEnabled(false);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// work for edit Words.
		else {
			// Same as the word-bank branch, except that remove-from-test stays enabled and deletes
			// return to CreateTest.
			FromCheck = FROM_EDIT_WORD_CREATE_TEST;
			editFlag = false;
			AddorEdit = EDIT_MODE;
			spellRecordingflag = true;
			editwordID = db.getSingleRecord(getString(R.string.tbl_Words),
					new String[] { getString(R.string.tbl_Words_pk) },
					"Spelling = ?", new String[] { request
							.getString(getString(R.string.Const_word)) }, null,
					null, null);
			txtAddWordSpelling.setText(request
					.getString(getString(R.string.Const_word)));
			txtAddWordDefinition
					.setText(request
							.getString(getString(R.string.Const_testDefinition)));
			txtAddWordSentence.setText(request
					.getString(getString(R.string.Const_testSentence)));

			// The same rule as in the word-bank branch: more than 3 characters means a sentence
			// clip exists.
			if (request.getString(getString(R.string.Const_testSentencePlay))
					.length() > 3) {
				tbtAddWordPlaySentence.setEnabled(true);
				btAddWordSentenceDelete.setEnabled(true);
			} else {
				tbtAddWordPlaySentence.setEnabled(false);
				btAddWordSentenceDelete.setEnabled(false);
				

			}
			santencePathAddWordString = request.getString(getString(R.string.Const_testSentencePlay));
			spellPathAddWString = request.getString(getString(R.string.Const_testWordPlay));
			imagePath = request
					.getString(getString(R.string.Const_imagePath));
			try {
				if (new File(imagePath).exists()) {

					int targetW = imgAddWordPicture.getWidth();
					int targetH = imgAddWordPicture.getHeight();
					BitmapFactory.Options bmOptions = new BitmapFactory.Options();
					bmOptions.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(imagePath, bmOptions);
					int photoW = bmOptions.outWidth;
					int photoH = bmOptions.outHeight;
					int scaleFactor;
					if ((targetW != 0) && (targetH != 0)) {
						scaleFactor = Math.min(photoW / targetW, photoH
								/ targetH);
					} else {
						scaleFactor = Math.min(photoW / 240, photoH / 88);
					}

					bmOptions.inJustDecodeBounds = false;
					bmOptions.inSampleSize = scaleFactor;
					bmOptions.inPurgeable = true;
					Matrix mat = setOrientation(imagePath);
					Bitmap myBitmap = BitmapFactory.decodeFile(imagePath,
							bmOptions);
					Bitmap correctBmp = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(),
							mat, true);
					imgAddWordPicture.setImageBitmap(correctBmp);
				} else {

					btAddWordPictureDelete.setEnabled(false);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		try {
			// After recreation with a saved capture URI, the picture is redrawn from imagePath and
			// the screen is marked changed. onRestoreInstanceState runs only after onCreate
			// returns, so imagePath here still holds the value set above.
			if (savedInstanceState != null
					&& savedInstanceState.getParcelable(getString(R.string.Const_uri))!=null) {

				capturedImage = (Uri) savedInstanceState
						.getParcelable(getString(R.string.Const_uri));

				Matrix mat;
				if (new File(imagePath).exists()) {

					int targetW = imgAddWordPicture.getWidth();
					int targetH = imgAddWordPicture.getHeight();
					BitmapFactory.Options bmOptions = new BitmapFactory.Options();
					bmOptions.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(imagePath, bmOptions);
					int photoW = bmOptions.outWidth;
					int photoH = bmOptions.outHeight;
					int scaleFactor;
					if ((targetW != 0) && (targetH != 0)) {
						scaleFactor = Math.min(photoW / targetW, photoH
								/ targetH);
					} else {
						scaleFactor = Math.min(photoW / 240, photoH / 88);
					}

					bmOptions.inJustDecodeBounds = false;
					bmOptions.inSampleSize = scaleFactor;
					bmOptions.inPurgeable = true;
					mat = setOrientation(imagePath);
					Bitmap myBitmap = BitmapFactory.decodeFile(imagePath,
							bmOptions);

					Bitmap correctBmp = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(),
							mat, true);
					imgAddWordPicture.setImageBitmap(correctBmp);
					editFlag = true;
				} else {

					btAddWordPictureDelete.setEnabled(false);
				}
			}
			// With no matching test, a warning is shown with a null word key, so its OK button
			// only closes it.
			if (testID == null) {

				ShowWarning(
						getString(R.string.warning_Test_Not_Exist),
						null,
						null,
						null, 0, null);

			}

		} catch (Exception e) {

		}

		// The fields are filled before these watchers are attached, so loading a word in an edit
		// mode does not mark it changed; typing afterwards does.
		txtAddWordDefinition.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				editFlag = true;
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {

			}

		});

		txtAddWordSentence.addTextChangedListener(new TextWatcher() {

			@SuppressWarnings("static-access")
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				editFlag = true;
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {
			
			}

		});
		txtAddWordSpelling.addTextChangedListener(new TextWatcher() {

			
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				editFlag = true;
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// Since the rewritten text triggers this same watcher again, a field holding several
			// non-letters is cleaned one character per pass until only letters remain.
			public void afterTextChanged(Editable s) {
				
					// The first non-letter found is removed wherever it occurs, e.g. "cat1" becomes
					// "cat" and "pla2net" "planet"; setText fires this watcher again with the new
					// text, which removes the next one.
					String spelling=txtAddWordSpelling.getText().toString();
					int textlength=txtAddWordSpelling.getText().toString().length();
					  for(int i = 0; i<textlength; i++) {
						  if(!(Character.isLetter(spelling.charAt(i)))) 
						  	{
							  txtAddWordSpelling.setText(spelling.replace(String.valueOf(spelling.charAt(i)),"").trim());
							  break;
						  	}
						  	 
					    }
					  txtAddWordSpelling.setSelection(txtAddWordSpelling.getText().toString().length(), txtAddWordSpelling.getText().toString().length());//prevents cursor from going at start due to above replacement
				
				}
				
			

		});
		// Next offers to save the current word before clearing the form for another; the test key
		// is null when no test was found.
		btAddWordsNext.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				dialogNewWord(getString(R.string.msg_For_new_word),
						testID == null ? null : testID[0], db);
			}

		});

		// play sentence
		tbtAddWordPlaySentence.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				ProgressDialog dialog = ProgressDialog.show(AddWords.this,
						getString(R.string.msg_play), "", true);
				// An empty path gives only a toast; otherwise audioPlayer shows a dialog of its
				// own, and this one is dismissed once audioPlayer returns.
				if (santencePathAddWordString.equalsIgnoreCase("")) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.err_recording_1),
							Toast.LENGTH_SHORT).show();
				} else {
					audioPlayer(santencePathAddWordString);
					dialog.dismiss();
				}
			}
		});

		btPreview.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				try {
					// Preview needs at least 2 non-blank characters, e.g. "a" gives a toast. The
					// bundle carries the unsaved field values and paths, so ViewWord shows the
					// form as it is now, not the stored row.
					if (txtAddWordSpelling.getText().toString().trim().length() > 1) {

						Bundle viewWordBundle = new Bundle();
						viewWordBundle.putString(
								getString(R.string.Const_wordSpell),
								txtAddWordSpelling.getText().toString());
						viewWordBundle.putString(
								getString(R.string.Const_sentence),
								txtAddWordSentence.getText().toString());
						viewWordBundle.putString(
								getString(R.string.Const_Definition),
								txtAddWordDefinition.getText().toString());
						viewWordBundle.putString(
								getString(R.string.Const_WordClip),
								spellPathAddWString);
						viewWordBundle.putString(
								getString(R.string.Const_SentenceClip),
								santencePathAddWordString);
						viewWordBundle.putString(
								getString(R.string.Const_Image), imagePath);

						startActivity(new Intent(getApplicationContext(),
								ViewWord.class).putExtras(viewWordBundle));
					} else {

						Toast.makeText(getApplicationContext(),
								getString(R.string.err_preview),Toast.LENGTH_SHORT).show();
					}
				} catch (Exception ee) {
					ee.printStackTrace();
				}

			}

		});

		tbtAddWordPlaySpell.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// Play is guarded by spellRecordingflag rather than by the path itself.
				if (spellRecordingflag) {
					audioPlayer(spellPathAddWString);
				} else {

					Toast.makeText(getApplicationContext(),
							getString(R.string.err_recording_1),
							Toast.LENGTH_SHORT).show();
				}
			}

		});

		btAddWordCapture.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				try {
					// An empty media-store entry is inserted, titled with a path built from the
					// spelling, and the camera is asked to write the full image into it; its URI
					// is kept so onActivityResult can find the file.
					editFlag = true;

					PICTURE_CHECK = 1;
					String fileName = Environment
							.getExternalStorageDirectory().getAbsolutePath()
							+ "\\myspelltest\\"
							+ txtAddWordSpelling.getText().toString();
					ContentValues values = new ContentValues();
					values.put(MediaStore.Images.Media.TITLE, fileName);
					Uri mCapturedImageURI = getContentResolver().insert(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							values);
					capturedImage = mCapturedImageURI;
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
					startActivityForResult(intent, CAMERA_PIC_REQUEST);
				} catch (Exception ee) {
					ee.printStackTrace();
				}

			}
		});

		tbtAddWordRecordingSentence.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// A sentence must be entered before recording, since the recorder is named by the
				// trimmed sentence text.
				if (txtAddWordSentence.getText().toString() != null
						&& !(txtAddWordSentence.getText().toString().trim()
								.equals(""))) {

					recordSentence = new AudioRecorder(txtAddWordSentence
							.getText().toString().trim());
					try {
						editFlag = true;

						// The path is taken once recording has started, and is kept when the clip
						// is stopped through the Stop dialog.
						recordSentence.start();
						santencePathAddWordString = recordSentence.getPath();

						tbtAddWordPlaySentence.setEnabled(true);
						showProcessSantence(txtAddWordSentence.getText()
								.toString());

						btAddWordSentenceDelete.setEnabled(true);
						btAddWordSentenceDelete.setVisibility(View.VISIBLE);
					} catch (IOException e) {
						e.printStackTrace();
					}

				} else {

					Toast.makeText(getApplicationContext(),
							getString(R.string.err_sentence),Toast.LENGTH_SHORT)
							.show();
				}

			}
		});

		tbtAddWordRecordingSpell.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// The spelling must be non-blank before recording, since the recorder is named by
				// the trimmed spelling.
				if (txtAddWordSpelling.getText().toString() != null
						&& !(txtAddWordSpelling.getText().toString().trim()
								.equals(""))) {
					recordSpell = new AudioRecorder(txtAddWordSpelling
							.getText().toString().trim());
					try {

						recordSpell.start();
						// Set once recording has started; the flag is what lets save and "next"
						// go ahead.
						spellRecordingflag = true;
						spellPathAddWString = recordSpell.getPath();

						tbtAddWordPlaySpell.setEnabled(true);

						btAddWordSpellDelete.setVisibility(View.VISIBLE);
						btAddWordSpellDelete.setEnabled(true);
						editFlag = true;
						showProcess(txtAddWordSpelling.getText().toString());
					} catch (IOException e) {

						e.printStackTrace();
					}

				} else {

					Toast.makeText(getApplicationContext(),
							getString(R.string.err_spelling),Toast.LENGTH_SHORT)
							.show();
				}

			}
		});

		btAddWordGallery.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// PICTURE_CHECK = 2 sends the result down the gallery branch of onActivityResult.
				PICTURE_CHECK = 2;
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);

				startActivityForResult(
						Intent.createChooser(intent, "Select Picture"),
						SELECT_PICTURE);

			}
		});

		btAddWordSave.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				OnSaveWordButtonClick();

			}
		});

		btAddWordDeleteWord.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				try {

					// Finds the word's id by the spelling it was opened with, so an unsaved
					// rename still finds the stored row.
					String[] checkwords = db.getSingleRecord(
							getString(R.string.tbl_Words),
							new String[] { getString(R.string.tbl_Words_pk) },
							"Spelling = ?", new String[] { request
									.getString(getString(R.string.Const_word)) }, null, null, null);
					// Collects the names of every test that links to this word, e.g. tests "A" and
					// "B" give "A, B", which is appended to the delete warning. If no word row
					// matched, checkwords is null, the exception is caught below, and no dialog is
					// shown.
					String[][] testNames = db
							.selectRawQuery("Select " + "Test_Name"
									+ " from "
									+ getString(R.string.tbl_Test)
									+ " where "
									+ getString(R.string.tbl_Test_pk)
									+ " in (select Test_Id from "
									+ getString(R.string.tbl_Test_Word)
									+ " where Word_Id =" + checkwords[0] + " )");
					String testName = "";
					for (int i = 0; testNames != null && i < testNames.length; i++) {

						testName = testName + testNames[i][0];
						if (i != testNames.length - 1) {
							testName = testName + ", ";
						}

					}

					// The dialog opens only while the button's label is the delete text.
					if (btAddWordDeleteWord.getText().toString()
							.equalsIgnoreCase(getString(R.string.Const_delete))) {

						Bundle recursiveActivityBundle = new Bundle();
						recursiveActivityBundle
								.putString(
										getString(R.string.Const_testName),
										request.getString(getString(R.string.Const_testName)));
						recursiveActivityBundle.putString(getString(R.string.Const_Check_Flag), getString(R.string.Const_Check_false));
						dialogDelete(
								getString(R.string.warning_Delete_word)
										+ testName, checkwords[0], null, db,
								FromCheck, recursiveActivityBundle);
					}

				} catch (Exception ee) {
					ee.printStackTrace();

				}

			}

		});

		btRemoveFromTest.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// deleteFrom 0 reaches the final branch of dialogDelete, which removes only the
				// link between this word and this test and keeps the word row.
				String[] checkwords = db.getSingleRecord(
						getString(R.string.tbl_Words),
						new String[] { getString(R.string.tbl_Words_pk) },
						"Spelling = ?", new String[] { request
								.getString(getString(R.string.Const_word)) }, null, null, null);
				Bundle recursiveActivityBundle = new Bundle();
				recursiveActivityBundle
						.putString(
								getString(R.string.Const_testName),
								request.getString(getString(R.string.Const_testName)));
				recursiveActivityBundle.putString(getString(R.string.Const_Check_Flag), getString(R.string.Const_Check_false));
				dialogDelete(
						getString(R.string.warning_remove_from_test)
								+ " "
								+ request
										.getString(getString(R.string.Const_testName))
								+ "?", checkwords[0], testID == null ? null : testID[0], db, 0,
						recursiveActivityBundle);

			}
		});

		btAddWordSpellDelete.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// Only the reference is cleared; with the flag false, save and Next refuse until
				// the spelling is recorded again.
				spellPathAddWString = "";
				spellRecordingflag = false;
				tbtAddWordPlaySpell.setEnabled(false);
				btAddWordSpellDelete.setEnabled(false);
				editFlag = true;

			}
		});

		btAddWordSentenceDelete.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Clearing the path makes saveWord store "" for the sentence clip.
				santencePathAddWordString = "";
				tbtAddWordPlaySentence.setEnabled(false);
				btAddWordSentenceDelete.setEnabled(false);
				editFlag = true;

			}
		});

		btAddWordPictureDelete.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Clearing imagePath makes saveWord store "" for the picture.
				imgAddWordPicture.setImageDrawable(null);
				btAddWordPictureDelete.setEnabled(false);
				imagePath = "";
				editFlag = true;

			}
		});

	}

	/**
	 * Checks run in order: the spelling is non-empty, the definition does not contain the spelling
	 * (e.g. "cat" with "a cat purrs" is refused), and a spelling clip exists. Then the outcome
	 * depends on whether another row already has this spelling and on the mode.
	 */
	private void OnSaveWordButtonClick() {
		if (txtAddWordSpelling.getText().toString() != null
				&& !(txtAddWordSpelling.getText().toString().equals(""))) {

			if (!(txtAddWordDefinition.getText().toString()
					.contains(txtAddWordSpelling.getText().toString().trim()))) {
				if (spellRecordingflag) {

					// SQLite LIKE without wildcards matches the whole text, ignoring case for
					// ASCII letters, so "Cat" finds a stored "cat"; the watcher keeps wildcard
					// characters out of the spelling.
					String[] checkwords = db.getSingleRecord(
							getString(R.string.tbl_Words),
							new String[] { getString(R.string.tbl_Words_pk) },
							"Spelling like ?", new String[] { txtAddWordSpelling
									.getText().toString() }, null, null, null);

					if (checkwords != null) {

						if (AddorEdit == EDIT_MODE) {
							// Editing "cat" into "Cat" finds its own row, so the keys match and
							// the row is updated; a match on another word's key is refused.
							if (checkwords[0].equals(editwordID[0])) {

								saveWord(editwordID[0], txtAddWordSpelling
										.getText().toString(),
										txtAddWordDefinition.getText()
												.toString(),
										txtAddWordSentence.getText().toString(),
										testID == null ? null : testID[0], db);
								Toast.makeText(getApplicationContext(),
										getString(R.string.msg_WordUpdated),Toast.LENGTH_SHORT)
										.show();
								CloseActivityAndSendBackToSource();
							} else {

								Toast.makeText(getApplicationContext(),
										getString(R.string.err_already_exist),
										Toast.LENGTH_SHORT).show();

							}
						} else if (AddorEdit == ADD_MODE) {
							Toast.makeText(getApplicationContext(),
									getString(R.string.err_already_exist),
									Toast.LENGTH_SHORT).show();

						}
					} else if (checkwords == null) {

						// No row has this spelling: add mode inserts a new row and links it to the
						// test.
						if (AddorEdit == ADD_MODE) {
							saveWord(null, txtAddWordSpelling.getText()
									.toString(), txtAddWordDefinition.getText()
									.toString(), txtAddWordSentence.getText()
									.toString(), testID == null ? null : testID[0], db);
							btRemoveFromTest.setEnabled(true);
							
							btAddWordDeleteWord.setEnabled(true);
							Toast.makeText(getApplicationContext(),
									getString(R.string.msg_WordSaved),Toast.LENGTH_SHORT)
									.show();
							CloseActivityAndSendBackToSource();
						}

						else if (AddorEdit == EDIT_MODE) {
							// In an edit mode a spelling no other row has is a rename, so the
							// original row is updated under the new spelling.
							saveWord(editwordID[0], txtAddWordSpelling
									.getText().toString(),
									txtAddWordDefinition.getText().toString(),
									txtAddWordSentence.getText().toString(),
									testID == null ? null : testID[0], db);

							Toast.makeText(getApplicationContext(),
									getString(R.string.msg_WordUpdated),Toast.LENGTH_SHORT)
									.show();
							CloseActivityAndSendBackToSource();

						}
					}

				} else {

					Toast.makeText(getApplicationContext(),
							getString(R.string.err_recording),Toast.LENGTH_SHORT)
							.show();
				}

			} else {

				Toast.makeText(getApplicationContext(),
						getString(R.string.err_defination),Toast.LENGTH_SHORT).show();
			}

		} else {
			Toast.makeText(getApplicationContext(),
					getString(R.string.err_spelling),Toast.LENGTH_SHORT).show();
		}
	}
	  
	/**
	 * Starts the analytics session, which onStop ends, so each visible period is one session.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		FlurryAgent.onStartSession(this,getString(R.string.flurry_key));
	}
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	
	

	/**
	 * Puts the buttons into the empty add state and switches to add mode. It leaves the text
	 * fields alone; its callers clear them first, and editFlag is reset last, so the watcher
	 * events from that clearing do not count as changes.
	 */
	protected void setViewforAddNewWord() {
		btAddWordSentenceDelete.setVisibility(View.VISIBLE);
		btAddWordDeleteWord.setVisibility(View.VISIBLE);
		btAddWordPictureDelete.setVisibility(View.VISIBLE);
		btAddWordSpellDelete.setVisibility(View.VISIBLE);
		btRemoveFromTest.setVisibility(View.VISIBLE);
		btRemoveFromTest.setEnabled(false);
		btAddWordDeleteWord.setEnabled(false);
		btAddWordSentenceDelete.setEnabled(false);
		btAddWordPictureDelete.setEnabled(false);
		btAddWordSpellDelete.setEnabled(false);
		tbtAddWordPlaySpell.setEnabled(false);
		tbtAddWordPlaySentence.setEnabled(false);
		FromCheck = FROM_ADD_WORD_ANY_ACTIVITY;
		AddorEdit = ADD_MODE;
		editFlag = false;
	}

	/**
	 * Branches on PICTURE_CHECK, not on requestCode. On RESULT_OK the file path is read from the
	 * media store's DATA column; any other result changes nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		Cursor cursor;

		Button deletCapturedImage = (Button) findViewById(R.id.word_btn_deletePicture);
		// Camera result: the path comes from the entry inserted before the capture.
		if (PICTURE_CHECK == 1) {
			switch (resultCode) {
			case RESULT_OK:
				try {
					String[] projection = { MediaStore.Images.Media.DATA };
					cursor = managedQuery(capturedImage, projection, null,
							null, null);

					int column_index_data = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String newImage = cursor.getString(column_index_data);
					Bitmap myBitmap = null;
					Bitmap correctBmp = null;
					File imgFile = new File(newImage);
					Matrix mat; 
					// A file that exists and holds more than 1 byte becomes the new picture and
					// enables delete; otherwise the previous imagePath is redrawn.
					if (imgFile.exists() && (imgFile.length() > 1)) {

						ImageView myImage = (ImageView) findViewById(R.id.word_img_picture);
						// Once the screen is laid out, the real view size sets the scale. Example:
						// a 200x150 view and a 2448x3264 photo give min(12, 21) = 12, rounded by
						// the decoder to 8.
						int targetW = myImage.getWidth();
						int targetH = myImage.getHeight();
						BitmapFactory.Options bmOptions = new BitmapFactory.Options();
						bmOptions.inJustDecodeBounds = true;
						int photoW;
						int photoH;
						int scaleFactor;
						
							imagePath = newImage;
							BitmapFactory.decodeFile(imagePath, bmOptions);
							photoW = bmOptions.outWidth;
							photoH = bmOptions.outHeight;
							if ((targetW != 0) && (targetH != 0)) {
								scaleFactor = Math.min(photoW / targetW, photoH
										/ targetH);
							} else {
								scaleFactor = Math.min(photoW / 240, photoH / 88);
							}

							bmOptions.inJustDecodeBounds = false;
							bmOptions.inSampleSize = scaleFactor;
							bmOptions.inPurgeable = true;
							mat = setOrientation(imagePath);
							myBitmap = BitmapFactory.decodeFile(imagePath, bmOptions);

							correctBmp = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(),
									mat, true);

							myImage.setImageBitmap(correctBmp);
							deletCapturedImage.setEnabled(true);
					
					} else {

						// The camera file is missing or empty, so the earlier picture is decoded
						// again and imagePath is left unchanged.
						ImageView myImage = (ImageView) findViewById(R.id.word_img_picture);

						// Get the dimensions of the View
						int targetW = myImage.getWidth();
						int targetH = myImage.getHeight();

						// Get the dimensions of the bitmap
						BitmapFactory.Options bmOptions = new BitmapFactory.Options();
						bmOptions.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(imagePath, bmOptions);
						int photoW = bmOptions.outWidth;
						int photoH = bmOptions.outHeight;

						// Determine how much to scale down the image
						int scaleFactor;
						if ((targetW != 0) && (targetH != 0)) {
							scaleFactor = Math.min(photoW / targetW, photoH
									/ targetH);
						} else {
							scaleFactor = Math.min(photoW / 240, photoH / 88);
						}
						// Decode the image file into a Bitmap sized to fill the
						// view
						bmOptions.inJustDecodeBounds = false;
						bmOptions.inSampleSize = scaleFactor;
						bmOptions.inPurgeable = true;
						mat = setOrientation(imagePath);
						myBitmap = BitmapFactory.decodeFile(imagePath, bmOptions);
						correctBmp = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(),
								mat, true);
						myImage.setImageBitmap(correctBmp);

					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			case RESULT_CANCELED:
			default:
			}
		} else {
			// Gallery result: the chosen item's URI comes from the returned intent's data.
			switch (resultCode) {
			case RESULT_OK:
				try {
					Bitmap correctBmp=null;
					Bitmap myBitmap=null;
					Uri selectedImage = imageReturnedIntent.getData();
					String[] projection = { MediaStore.Images.Media.DATA };
					cursor = managedQuery(selectedImage, projection, null, null,
							null);

					int column_index_data = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();

					String newImage = cursor.getString(column_index_data);
					File imgFile = new File(newImage);
					Matrix mat;
					// The same rule as for the camera: an existing file of more than 1 byte
					// becomes the new picture.
					if (imgFile.exists() && (imgFile.length() > 1)) {

						ImageView myImage = (ImageView) findViewById(R.id.word_img_picture);

						// Get the dimensions of the View
						int targetW = myImage.getWidth();
						int targetH = myImage.getHeight();

						BitmapFactory.Options bmOptions = new BitmapFactory.Options();
						bmOptions.inJustDecodeBounds = true;
						
							imagePath = newImage;
							BitmapFactory.decodeFile(imagePath, bmOptions);
							int photoW = bmOptions.outWidth;
							int photoH = bmOptions.outHeight;
							// Determine how much to scale down the image
							int scaleFactor;
							if ((targetW != 0) && (targetH != 0)) {
								scaleFactor = Math.min(photoW / targetW, photoH
										/ targetH);
							} else {
								scaleFactor = Math.min(photoW / 240, photoH / 88);
							}

							// Decode the image file into a Bitmap sized to fill the
							// view
							bmOptions.inJustDecodeBounds = false;
							bmOptions.inSampleSize = scaleFactor;
							bmOptions.inPurgeable = true;
							mat = setOrientation(imagePath);
							myBitmap = BitmapFactory.decodeFile(imagePath, bmOptions);

							correctBmp = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(),
									mat, true);
							myImage.setImageBitmap(correctBmp);
							deletCapturedImage.setEnabled(true);
						
					}

					else {

						ImageView myImage = (ImageView) findViewById(R.id.word_img_picture);

						// Get the dimensions of the View
						int targetW = myImage.getWidth();
						int targetH = myImage.getHeight();

						BitmapFactory.Options bmOptions = new BitmapFactory.Options();
						bmOptions.inJustDecodeBounds = true;

						int photoW = bmOptions.outWidth;
						int photoH = bmOptions.outHeight;
						// Determine how much to scale down the image
						int scaleFactor;
						if ((targetW != 0) && (targetH != 0)) {
							scaleFactor = Math.min(photoW / targetW, photoH
									/ targetH);
						} else {
							scaleFactor = Math.min(photoW / 240, photoH / 88);
						}

						// Decode the image file into a Bitmap sized to fill the
						// view
						bmOptions.inJustDecodeBounds = false;
						bmOptions.inSampleSize = scaleFactor;
						bmOptions.inPurgeable = true;
						mat = setOrientation(imagePath);
						myBitmap = BitmapFactory.decodeFile(imagePath, bmOptions);
						correctBmp = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(),
								mat, true);
						myImage.setImageBitmap(correctBmp);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			case RESULT_CANCELED:
			default:
			}

		}

	}

	/**
	 * Shows an OK dialog. With a null wordID, OK only closes it; otherwise a nonzero deleteFrom
	 * deletes the word row, while 0 removes the test link and returns to CreateTest with the given
	 * bundle.
	 */
	public void ShowWarning(String msg, final String wordID,
			final String test_id, final DBHandler db, final int deleteFrom,
			final Bundle recursiveActivityBundle) {

		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);

		alertbox.setMessage(msg);

		alertbox.setPositiveButton(getString(R.string.msg_OK),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						if (wordID != null) {
							if (deleteFrom != 0) {
							
									db.deleteRecordsFromTable(
											getString(R.string.tbl_Words),
											getString(R.string.tbl_Words_pk)
													+ "=?",
											new String[] { wordID });
								
								

							} else {
								
									db.deleteRecordsFromTable(
											getString(R.string.tbl_Test_Word),
											"Test_Id = ? and Word_Id = ?",
											new String[] { test_id, wordID });
									startActivity(new Intent(
											getApplicationContext(),
											CreateTest.class)
											.putExtras(recursiveActivityBundle));
									finish();
								
							}
						}

					}
				});

		alertbox.create();
		alertbox.show();
	}

	/**
	 * The Stop button stops recordSpell and then the dialog closes, so recordSpell must already be
	 * set when this is shown. Back does not close it, so recording always ends through Stop.
	 */
	public void showProcess(String msg) {
		ProgressDialog alertbox;

		alertbox = new ProgressDialog(this);
		alertbox.setTitle(getString(R.string.Const_Recording));
		alertbox.setProgressStyle(android.R.attr.progressBarStyleSmall);
		alertbox.setCancelable(false);
		alertbox.setButton(getString(R.string.Const_Stop), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					recordSpell.stop();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		});

		alertbox.show();
	}

	/**
	 * Same flow as showProcess, but Stop stops recordSentence, which must be set before this is
	 * shown.
	 */
	public void showProcessSantence(String msg) {
		ProgressDialog alertbox;

		alertbox = new ProgressDialog(this);
		alertbox.setTitle(getString(R.string.Const_Recording));
		alertbox.setCancelable(false);

		alertbox.setButton(getString(R.string.Const_Stop), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					recordSentence.stop();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		});

		alertbox.show();
	}

	/**
	 * Plays one clip file with a cancelable progress dialog. The finished player comes back
	 * through onCompletion, which stops and releases it and dismisses the dialog.
	 */
	public void audioPlayer(String path) {
		// set up MediaPlayer
		final MediaPlayer mp = new MediaPlayer();
		// The dialog is stored in the field so that onCompletion can close it.
		dialog = ProgressDialog.show(AddWords.this, getString(R.string.msg_play), "", true);
		mp.setOnCompletionListener(this);

		try {
			dialog.setCancelable(true);
			mp.setDataSource(path);

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A clip that can't be set or prepared is not started; its player is released and its
		// dialog closed.
		try {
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
		// Cancelling the dialog with back stops and releases the player before playback ends.
		dialog.setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				mp.stop();
				mp.release();
				dialog.dismiss();
			}
		});
	}

	
	@Override
	public void onCompletion(MediaPlayer mp) {
		mp.stop();
		mp.release();
		dialog.dismiss();
	}

	/**
	 * Unsaved changes bring up the save dialog; with none, the screen returns straight to the one
	 * that opened it.
	 */
	@Override
	public void onBackPressed() {

		if (editFlag) {

			dialogOnBackPressed();
		} else {
	
			CloseActivityAndSendBackToSource();
		}

	}
	
	/**
	 * The comefrom extra picks the destination: CreateTest with the check flag false, WordBank, or
	 * ViewWord; any other value just finishes. Each carries the test name, so the next screen
	 * reopens on the same test.
	 */
	public void CloseActivityAndSendBackToSource(){
		
		Bundle recursiveActivityBundle = new Bundle();
		
		Bundle reqBundle = getIntent().getExtras();
		recursiveActivityBundle.putString(
				getString(R.string.Const_testName),
				request.getString(getString(R.string.Const_testName)));
		EditText txtWord=(EditText)findViewById(R.id.word_txt_spelling);
		if (reqBundle.getString(getString(R.string.Const_comefrom)).equalsIgnoreCase(
				getString(R.string.ACT_CreateTest))) {

			recursiveActivityBundle.putString(getString(R.string.Const_Check_Flag), getString(R.string.Const_Check_false));
			startActivity(new Intent(getApplicationContext(),
					CreateTest.class).putExtras(recursiveActivityBundle));
			finish();

		} else if (reqBundle.getString(getString(R.string.Const_comefrom)).equalsIgnoreCase(
				getString(R.string.ACT_WordBank))) {

			startActivity(new Intent(getApplicationContext(),
					WordBank.class).putExtras(recursiveActivityBundle));
			finish();
		}

		else if (reqBundle.getString(getString(R.string.Const_comefrom)).equalsIgnoreCase(
				getString(R.string.ACT_ViewWord))) {
			recursiveActivityBundle.putString(
					getString(R.string.Const_testName),reqBundle.getString(getString(R.string.Const_testName)));
			// After a save, ViewWord is given the spelling as now typed, so it finds the renamed
			// row; without a save it gets the spelling the screen opened with.
			if (!wordCurruntID.equals("")) {
				recursiveActivityBundle.putString(
						getString(R.string.Const_word),
						txtWord.getText().toString()
							);
			} else {
				recursiveActivityBundle.putString(
						getString(R.string.Const_word),
						reqBundle.getString(getString(R.string.Const_word)));

			}
			// Tells ViewWord which kind of view to show, using the value "0".
			recursiveActivityBundle.putString(
					getString(R.string.ACT_TestType),"0");
			startActivity(new Intent(getApplicationContext(),
					ViewWord.class).putExtras(recursiveActivityBundle));
			finish();

		} else {
			finish();
		}
		
	}
	
	
	/**
	 * Writes the word row from the given texts and the current clip and image paths. The column
	 * names come from a resource array in a fixed order: spelling, spelling clip, definition,
	 * sentence, sentence clip, picture; that array's order must match these indices.
	 */
	public void saveWord(String wordID, String word, String definition,
			String sentence, String testID, DBHandler db) {

		String[] tbl_attStrings = getResources().getStringArray(
				R.array.tbl_Words_attributes);
		ContentValues wordData = new ContentValues();
		wordData.put(tbl_attStrings[0], word);
		wordData.put(tbl_attStrings[1], spellPathAddWString);
		wordData.put(tbl_attStrings[2], definition);
		wordData.put(tbl_attStrings[3], sentence);
		wordData.put(tbl_attStrings[4], santencePathAddWordString);
		wordData.put(tbl_attStrings[5], imagePath);
		// An existing key is updated only in edit mode with pending changes; with editFlag false
		// nothing is written.
		if (wordID != null) {

			if ((AddorEdit == EDIT_MODE) && (editFlag == true)) {

				wordCurruntID = wordID;
				db.onUpdateRecord(getString(R.string.tbl_Words), wordData,
						getString(R.string.tbl_Words_pk) + "=?",
						new String[] { wordID });
				editFlag = false;
			}
		} else {

			if (editFlag) {

				// Inserting needs pending changes. Example: the insert returns 42, a link row
				// (testID, 42) is added, and wordCurruntID becomes "42". A null testID is put as a
				// null value in the link row.
				long id = db.insertRecord(wordData,
						getString(R.string.tbl_Words),
						getString(R.string.tbl_Words_pk));
				wordCurruntID = Long.toString(id);
				ContentValues tblDataTestName = new ContentValues();
				tblDataTestName.put(getString(R.string.tbl_Test_pk), testID);
				tblDataTestName
						.put(getString(R.string.tbl_Words_pk),
								id);
				db.insertRecord(tblDataTestName,
						getString(R.string.tbl_Test_Word),
						getString(R.string.tbl_Test_Word_pk1));
				// Clearing the flag means a second call with no new edits writes nothing.
				editFlag = false;

			}
		}
	}

	/**
	 * Before the views are dropped, background drawables are detached and the view tree emptied,
	 * then a garbage collection is requested.
	 */
	@Override
	protected void onDestroy() {

		super.onDestroy();

		unbindDrawables(findViewById(R.id.relativeLayout1));
		System.gc();
	}

	/**
	 * Depth-first: each child's drawables are detached before its parent removes all its children,
	 * and removal comes after the loop, so the indices stay valid while it runs.
	 */
	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}

	/**
	 * Runs after onCreate, so the saved paths and flags replace the values taken from the extras,
	 * and the buttons are enabled to match.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		capturedImage = (Uri) savedInstanceState.getParcelable(getString(R.string.Const_uri));
		PICTURE_CHECK = savedInstanceState.getInt(getString(R.string.Const_picture));
		imagePath = savedInstanceState.getString(getString(R.string.Const_imagePath));
		spellPathAddWString = savedInstanceState.getString(getString(R.string.Const_audio));
		santencePathAddWordString = savedInstanceState
				.getString(getString(R.string.Const_audioSentance));
		Button btPlay = (Button) findViewById(R.id.word_tbt_play);
		Button btPlaySantence = (Button) findViewById(R.id.word_tbt_playSenetence);
		Button btAddWordSpellDelete = (Button) findViewById(R.id.word_btn_delete_spell);
		Button btAddWordPictureDelete = (Button) findViewById(R.id.word_btn_deletePicture);
		Button btAddWordSentenceDelete = (Button) findViewById(R.id.word_btn_deleteSentence);
		spellRecordingflag = savedInstanceState
				.getBoolean(getString(R.string.Const_audioSpellingFlag));
		// A path longer than 3 characters counts as a clip, the same rule onCreate uses for the
		// sentence.
		if (spellPathAddWString.length() > 3) {
			btPlay.setEnabled(true);
			btAddWordSpellDelete.setEnabled(true);
		}
		if(santencePathAddWordString.length() > 3) {
			btPlaySantence.setEnabled(true);
			btAddWordSentenceDelete.setEnabled(true);
		}
		File imgFile = new File(imagePath);
		if (imgFile.exists()) {

			// Sampled down for the 240x88 fallback size and turned by its EXIF rotation, as in
			// onCreate; the view is not laid out yet here.
			BitmapFactory.Options bmOptions = new BitmapFactory.Options();
			bmOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, bmOptions);
			bmOptions.inJustDecodeBounds = false;
			// Example: a 2448x3264 photo gives min(2448/240, 3264/88) = 10, which the decoder
			// rounds to 8.
			bmOptions.inSampleSize = Math.min(bmOptions.outWidth / 240, bmOptions.outHeight / 88);
			Bitmap myBitmap = BitmapFactory.decodeFile(imgFile
					.getAbsolutePath(), bmOptions);
			ImageView myImage = (ImageView) findViewById(R.id.word_img_picture);
			myImage.setImageBitmap(Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(),
					setOrientation(imagePath), true));
			btAddWordPictureDelete.setEnabled(true);
		}

	}

	/**
	 * These six values are read back by onRestoreInstanceState, and the URI also by onCreate's
	 * check on recreation.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
		outState.putParcelable(getString(R.string.Const_uri), capturedImage);
		outState.putInt(getString(R.string.Const_picture), PICTURE_CHECK);
		outState.putString(getString(R.string.Const_imagePath), imagePath);
		outState.putString(getString(R.string.Const_audio), spellPathAddWString);
		outState.putString(getString(R.string.Const_audioSentance), santencePathAddWordString);
		outState.putBoolean(getString(R.string.Const_audioSpellingFlag), spellRecordingflag);
		super.onSaveInstanceState(outState);
	}

	/**
	 * deleteFrom picks the action. FROM_EDIT_WORD_WORD_BANK and FROM_EDIT_WORD_CREATE_TEST delete
	 * the word and all its test links, then return with the original extras.
	 * FROM_ADD_WORD_ANY_ACTIVITY deletes this test's link and the word. Any other value removes
	 * only this test's link.
	 */
	public void dialogDelete(String msg, final String wordID,
			final String test_id, final DBHandler db, final int deleteFrom,
			final Bundle recursiveActivityBundle) {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);

		alertbox.setMessage(msg);
		Resources res = getResources();

		alertbox.setPositiveButton(
				getString(R.string.Const_yes),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,
							int which) {
						// A null wordID makes Yes do nothing.
						if (wordID != null) {
							try {
								if (deleteFrom == FROM_EDIT_WORD_WORD_BANK) {
									db.deleteRecordsFromTable(
											getString(R.string.tbl_Words),
											getString(R.string.tbl_Words_pk)
													+ "=?",
											new String[] { wordID });
									db.deleteRecordsFromTable(
											getString(R.string.tbl_Test_Word),
											"Word_Id = ?",
											new String[] { wordID });
									// The original extras are passed on, so the word bank opens
									// with the same arguments this screen received.
									startActivity(new Intent(
											getApplicationContext(),
											WordBank.class)
											.putExtras(getIntent()
													.getExtras()));
									finish();
								} else if (deleteFrom == FROM_EDIT_WORD_CREATE_TEST) {
									db.deleteRecordsFromTable(
											getString(R.string.tbl_Words),
											getString(R.string.tbl_Words_pk)
													+ "=?",
											new String[] { wordID });
									db.deleteRecordsFromTable(
											getString(R.string.tbl_Test_Word),
											"Word_Id = ?",
											new String[] { wordID });
									startActivity(new Intent(
											getApplicationContext(),
											CreateTest.class)
											.putExtras(getIntent()
													.getExtras()));
									finish();

								}

								else if (deleteFrom == FROM_ADD_WORD_ANY_ACTIVITY) {

									// The test link is deleted first, then the word row.
									db.deleteRecordsFromTable(
											getString(R.string.tbl_Test_Word),
											"Test_Id = ? and Word_Id = ?",
											new String[] { test_id, wordID });
									db.deleteRecordsFromTable(
											getString(R.string.tbl_Words),
											getString(R.string.tbl_Words_pk)
													+ "=?",
											new String[] { wordID });
									startActivity(new Intent(
											getApplicationContext(),
											CreateTest.class)
											.putExtras(recursiveActivityBundle));
									finish();

								}

								else {
									db.deleteRecordsFromTable(
											getString(R.string.tbl_Test_Word),
											"Test_Id = ? and Word_Id = ?",
											new String[] { test_id, wordID });
									startActivity(new Intent(
											getApplicationContext(),
											CreateTest.class)
											.putExtras(recursiveActivityBundle));
									finish();

								}
							} catch (Exception ee) {
								ee.printStackTrace();

							}
						}

					}
				})
				.setNegativeButton(
						getString(R.string.Const_no),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {

							}
						});

		alertbox.create();
		alertbox.show();

	}

	
	
	/**
	 * Turns the EXIF orientation tag into a rotation matrix. Only the 90, 180 and 270 rotations
	 * set an angle; normal, mirrored or missing tags give 0, an identity matrix. Example:
	 * ORIENTATION_ROTATE_90 rotates by 90, so a 3264x2448 image is drawn 2448x3264. If the file
	 * cannot be read, the trace is printed and the identity matrix is returned.
	 */
	public Matrix setOrientation(String imagePath){
		ExifInterface ei;
		int angle = 0;
		int orientation;
		Matrix mat = new Matrix();
		try {
			ei = new ExifInterface(imagePath);
			orientation  = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			
			switch (orientation) {
			    case ExifInterface.ORIENTATION_ROTATE_90:
			        angle = 90;
			        break;
			    case ExifInterface.ORIENTATION_ROTATE_180:
			        angle = 180;
			        break;
			    case ExifInterface.ORIENTATION_ROTATE_270:
			        angle = 270;
			        break;}
			
				mat.postRotate(angle);
			
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		return mat;
		
	}
	/**
	 * Yes saves the current word and clears the form; No clears it without saving; Cancel leaves
	 * everything as it is.
	 */
	public void dialogNewWord(String msg,final String testID, final DBHandler db) {
		
		// Its checks match OnSaveWordButtonClick, but a successful Yes stays on this screen with
		// an empty form instead of leaving it.
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		alertbox.setMessage(msg);
	

		alertbox.setPositiveButton(
				getString(R.string.Const_yes),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,
							int which) {
						try {
							if (txtAddWordSpelling.getText().toString() != null
									&& !(txtAddWordSpelling.getText()
											.toString().equals(""))) {

								if (!(txtAddWordDefinition.getText()
										.toString()
										.contains(txtAddWordSpelling
												.getText()
												.toString().trim()))) {
									// The same case-insensitive spelling lookup as on Save.
									if (spellRecordingflag) {
										String[] checkwords = db
												.getSingleRecord(
														getString(R.string.tbl_Words),
														new String[] { getString(R.string.tbl_Words_pk) },
														"Spelling like ?",
														new String[] { txtAddWordSpelling
																.getText()
																.toString() },
														null, null,
														null);

										// A spelling that another word has is refused, as Save
										// refuses it, and the form is kept. The update branch is
										// taken only with pending changes to the edited word.
										if (checkwords != null
												&& (AddorEdit != EDIT_MODE || !checkwords[0].equals(editwordID[0]))) {
											Toast.makeText(getApplicationContext(),
													getString(R.string.err_already_exist),
													Toast.LENGTH_SHORT).show();
											return;
										}
										if (checkwords != null
												&& editFlag) {

											saveWord(
													checkwords[0],
													txtAddWordSpelling
															.getText()
															.toString(),
													txtAddWordDefinition
															.getText()
															.toString(),
													txtAddWordSentence
															.getText()
															.toString(),
													testID, db);
											Toast.makeText(
															getApplicationContext(),
															getString(R.string.msg_WordUpdated),Toast.LENGTH_SHORT)
													.show();

										}

										// A new word, also one entered after Next in an edit
										// mode, is inserted.
										else if (checkwords == null
												&& AddorEdit == ADD_MODE) {

											try {
												saveWord(
														null,
														txtAddWordSpelling
																.getText()
																.toString(),
														txtAddWordDefinition
																.getText()
																.toString(),
														txtAddWordSentence
																.getText()
																.toString(),
														testID, db);
											} catch (Exception e) {
												e.printStackTrace();
											}
											Toast.makeText(
															getApplicationContext(),
															getString(R.string.msg_WordSaved),Toast.LENGTH_SHORT)
													.show();

										}

										else if (request
												.getString(getString(R.string.Const_activityType))
												.equals(getString(R.string.Const_EditWord))
												|| request.getString(getString(R.string.Const_activityType))
														.equals(getString(R.string.Const_Word_Bank))) {

											try {
												saveWord(
														editwordID[0],
														txtAddWordSpelling
																.getText()
																.toString(),
														txtAddWordDefinition
																.getText()
																.toString(),
														txtAddWordSentence
																.getText()
																.toString(),
														testID, db);
											} catch (Exception e) {
												e.printStackTrace();
											}
											Toast.makeText(
															getApplicationContext(),
															getString(R.string.msg_WordSaved),Toast.LENGTH_SHORT)
													.show();
										}

										// The form is reset even when no branch above wrote a row.
										// These setText calls fire the watchers, which set
										// editFlag; setViewforAddNewWord then clears it and
										// switches to add mode, so the next word is inserted.
										txtAddWordSpelling.setText("");
										txtAddWordSentence.setText("");
										txtAddWordDefinition.setText("");
										spellRecordingflag = false;
										santencePathAddWordString = "";
										spellPathAddWString = "";
										imagePath = "";
										imgAddWordPicture
												.setImageDrawable(null);
										txtAddWordSpelling.requestFocus();
										setViewforAddNewWord();

									} else {

										Toast.makeText(
														getApplicationContext(),
														getString(R.string.err_recording),Toast.LENGTH_SHORT)
												.show();
									}

								} else {

									Toast.makeText(
													getApplicationContext(),
													getString(R.string.err_defination),Toast.LENGTH_SHORT)
											.show();
								}

							} else {

								Toast.makeText(
										getApplicationContext(),
										getString(R.string.err_spelling),Toast.LENGTH_SHORT)
										.show();
							}
						} catch (Exception ee) {
							ee.printStackTrace();

						}

					}
				})

				.setNeutralButton(
						getString(R.string.Const_no),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {

								// No throws away the current entries without saving and readies
								// the form in the same way as a successful Yes.
								txtAddWordSpelling.setText("");
								txtAddWordSentence.setText("");
								txtAddWordDefinition.setText("");
								spellRecordingflag = false;
								santencePathAddWordString = "";
								spellPathAddWString = "";
								imagePath = "";
								imgAddWordPicture.setImageDrawable(null);
								txtAddWordSpelling.requestFocus();
								setViewforAddNewWord();

							}
						})
				.setNegativeButton(
						getString(R.string.Const_Cancle),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {

							}
						});

		alertbox.create();
		alertbox.show();

	}

	/**
	 * Reuses the new-word message. Yes runs the Save path, which leaves only when a save succeeds,
	 * so a failed check keeps the user here with a toast; No leaves without saving; Cancel keeps
	 * everything as it is.
	 */
	public void dialogOnBackPressed() {

		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		alertbox.setMessage(getString(R.string.msg_For_new_word));

		alertbox.setPositiveButton(
				getString(R.string.Const_yes),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						try {
							OnSaveWordButtonClick();

						} catch (Exception ee) {
							ee.printStackTrace();

						}

					}
				})

				.setNeutralButton(
						getString(R.string.Const_no),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								CloseActivityAndSendBackToSource();

							}
						})
				.setNegativeButton(
						getString(R.string.Const_Cancle),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {

							}
						});

		alertbox.create();
		alertbox.show();

	}

}
