/*
 * Drives the word screen through Robolectric as a user would. The helpers open it the way the test
 * editor or the word bank does, stand in for the Stop press and for the camera or gallery result,
 * and check the picture shown. Each test seeds the first-run data through home(), then checks both
 * the screen's toasts and dialogs and the Word and Test_Word rows the app writes.
 */
package com.melnobex.myspelltest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;
import java.time.Duration;

public class AddWordsTest extends AppTest {
	/** The new-word screen as the test editor's add-words dialog opens it. */
	static AddWords newWord() {
		home();
		// Sample Test is the test home() seeds, so words saved here are linked to Test_Id 1.
		return start(AddWords.class, "testName", "Sample Test", "showImage", "Yes", "showDefinition", "Yes",
				"showSentence", "Yes", "activityType", "AddWord", "comefrom", "CreateTest");
	}

	/** Records through the app's recorder and presses Stop. */
	static void record(AddWords screen, int button) {
		click(screen, button);
		// The title check makes sure the click started recording and not some other dialog; the
		// positive button then ends it. The clip is named after the text in the form: the
		// spelling, or the sentence for the sentence button.
		assertEquals(screen.getString(R.string.Const_Recording), shadowOf(dialog()).getTitle().toString());
		answer(AlertDialog.BUTTON_POSITIVE);
	}

	/** Plays the camera's or the gallery's part: the picture's media row, new if uri is null, holds the given file. */
	static void picture(Activity screen, Intent request, Uri uri, String file) {
		ContentResolver media = screen.getContentResolver();
		// Without an output uri, as after a gallery pick, a new media row is made; the camera's
		// EXTRA_OUTPUT uri is reused, as the camera would have written to it.
		if (uri == null) {
			uri = media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values(MediaStore.Images.Media.TITLE, "picture"));
		}
		// The DATA column ties the uri to the file path; the tests later expect that path back in
		// Image_Path.
		media.update(uri, values(MediaStore.Images.Media.DATA, file), null, null);
		// The uri comes back as the result's data, as from a camera or gallery returning
		// RESULT_OK.
		shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
	}

	static boolean shows(Activity screen, int image) {
		Drawable picture = ((ImageView) screen.findViewById(image)).getDrawable();
		// Only a BitmapDrawable with a decoded bitmap counts; an empty ImageView or another
		// drawable type gives false.
		return picture instanceof BitmapDrawable && ((BitmapDrawable) picture).getBitmap() != null;
	}

	@Test
	public void newWordIsCheckedThenSavedWithItsRecordingsAndPictureInTheTest() {
		AddWords word = newWord();
		// The spelling field drops the digits, so ra1in1 reads back as rain.
		type(word, R.id.word_txt_spelling, "ra1in1");
		assertEquals("rain", text(word, R.id.word_txt_spelling));
		type(word, R.id.word_txt_definition, "Water that falls from the clouds");
		type(word, R.id.word_txt_senetence, "The rain is cold");
		click(word, R.id.word_btn_save);
		// Saving before a spelling clip is recorded is refused with the recording error.
		assertEquals(word.getString(R.string.err_recording), toast());

		speaker();
		click(word, R.id.word_tbt_recording);
		// The back key does not dismiss the recording dialog, so recording ends only through its
		// button.
		dialog().onBackPressed();
		assertTrue(dialog().isShowing());
		answer(AlertDialog.BUTTON_POSITIVE);
		click(word, R.id.word_tbt_play);
		// The spelling clip is named after the spelling, rain.3gp in the app folder; played()
		// first waits out the screen's delay before playback.
		assertEquals(clip("rain.3gp"), played());
		record(word, R.id.word_tbt_sentenceRecording);
		click(word, R.id.word_btn_capture);
		Intent camera = started(word);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera intent carries its own output uri, which picture() fills with cat.png instead
		// of making a new row.
		picture(word, camera, (Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), file("cat.png"));
		assertTrue(shows(word, R.id.word_img_picture));

		// A definition that contains the spelling, here rain, is refused with err_defination; the
		// next one, without it, is saved.
		type(word, R.id.word_txt_definition, "The rain falls");
		click(word, R.id.word_btn_save);
		assertEquals(word.getString(R.string.err_defination), toast());
		type(word, R.id.word_txt_definition, "Water from the clouds");
		click(word, R.id.word_btn_save);
		assertEquals(word.getString(R.string.msg_WordSaved), toast());
		// Both clip columns hold the recorded paths, Image_Path holds the picture's DATA value,
		// and the Test_Word row shows the word joined test 1.
		String[] row = rows("select Word_Id, Spelling_Clip, Sentence_Clip, Image_Path, Definition from Word where Spelling = 'rain'")[0];
		assertEquals(file("rain.3gp"), row[1]);
		assertEquals(file("The rain is cold.3gp"), row[2]);
		assertEquals(file("cat.png"), row[3]);
		assertEquals("Water from the clouds", row[4]);
		assertEquals("1", rows("select Test_Id from Test_Word where Word_Id = " + row[0])[0][0]);
		// After Save the screen returns to the editor and passes the test name back.
		Intent back = opened(word, CreateTest.class);
		assertEquals("Sample Test", back.getStringExtra("testName"));
	}

	@Test
	public void editingRenamesTheWordButNotToAnotherWordsSpelling() {
		home();
		WordBank bank = start(WordBank.class, "testName", "Sample Test");
		// Row 1 of the bank is cat, so Edit opens word 1.
		contextMenu(bank, (ListView) bank.findViewById(R.id.word_bank_lst_words), 1, R.id.edit);
		AddWords word = (AddWords) follow(bank);
		assertEquals("cat", text(word, R.id.word_txt_spelling));
		assertEquals("A small furry pet that purrs", text(word, R.id.word_txt_definition));

		// DOG clashes with word 2, dog, despite the case, so both Save and Save-and-Next refuse it
		// and word 2 is left as it was.
		type(word, R.id.word_txt_spelling, "DOG");
		click(word, R.id.word_btn_save);
		assertEquals(word.getString(R.string.err_already_exist), toast());
		click(word, R.id.word_btn_Next);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(word.getString(R.string.err_already_exist), toast());
		assertEquals("dog", rows("select Spelling from Word where Word_Id = 2")[0][0]);
		type(word, R.id.word_txt_spelling, "kitten");
		click(word, R.id.word_btn_save);
		assertEquals(word.getString(R.string.msg_WordUpdated), toast());
		// A valid rename updates word 1 in place: the spelling changes, the clip path stays
		// cat.wav, and the word count stays at the seeded five.
		assertEquals("kitten", rows("select Spelling from Word where Word_Id = 1")[0][0]);
		assertEquals("/sdcard/myspelltest/cat.wav", rows("select Spelling_Clip from Word where Word_Id = 1")[0][0]);
		assertEquals(5, count("Word"));
		opened(word, WordBank.class);
	}

	@Test
	public void saveAndNextStoresTheWordAndClearsTheFormAndBackAsksToSave() {
		AddWords word = newWord();
		type(word, R.id.word_txt_spelling, "snow");
		record(word, R.id.word_tbt_recording);
		// A gallery pick brings no output uri, so picture() makes the media row.
		click(word, R.id.word_btn_gallery);
		picture(word, started(word), null, file("dog.png"));
		// Next asks msg_For_new_word; yes saves snow into test 1 and clears the form, turning Play
		// off until a new clip is recorded.
		click(word, R.id.word_btn_Next);
		assertEquals(word.getString(R.string.msg_For_new_word), message());
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("1", rows("select Test_Id from Test_Word where Word_Id = (select Word_Id from Word where Spelling = 'snow')")[0][0]);
		assertEquals("", text(word, R.id.word_txt_spelling));
		assertFalse(word.findViewById(R.id.word_tbt_play).isEnabled());
		type(word, R.id.word_txt_spelling, "ice");
		record(word, R.id.word_tbt_recording);
		click(word, R.id.word_btn_Next);
		answer(AlertDialog.BUTTON_POSITIVE);
		// A word saved with no picture stores an empty Image_Path.
		assertEquals("", rows("select Image_Path from Word where Spelling = 'ice'")[0][0]);

		type(word, R.id.word_txt_spelling, "hail");
		// Back with unsaved text asks the same question; the neutral button drops hail and returns
		// to the editor.
		word.onBackPressed();
		assertEquals(word.getString(R.string.msg_For_new_word), message());
		answer(AlertDialog.BUTTON_NEUTRAL);
		assertNull(rows("select * from Word where Spelling = 'hail'"));
		opened(word, CreateTest.class);

		// Opened from the editor's row 0, the screen edits an existing word; after Next with the
		// neutral answer, the form takes moon, which is still linked to test 1.
		word = openFromEditor(0);
		click(word, R.id.word_btn_Next);
		answer(AlertDialog.BUTTON_NEUTRAL);
		type(word, R.id.word_txt_spelling, "moon");
		record(word, R.id.word_tbt_recording);
		click(word, R.id.word_btn_Next);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("1", rows("select Test_Id from Test_Word where Word_Id = (select Word_Id from Word where Spelling = 'moon')")[0][0]);
	}

	@Test
	public void aWordIsSavedWhenItsTestIsGone() {
		home();
		// No test is named Gone, so the screen warns at once; after yes the word still saves, as
		// exactly one Word row.
		AddWords word = start(AddWords.class, "testName", "Gone", "activityType", "AddWord", "comefrom", "CreateTest");
		assertEquals(word.getString(R.string.warning_Test_Not_Exist), message());
		answer(AlertDialog.BUTTON_POSITIVE);
		type(word, R.id.word_txt_spelling, "moon");
		record(word, R.id.word_tbt_recording);
		click(word, R.id.word_btn_save);
		assertEquals(word.getString(R.string.msg_WordSaved), toast());
		assertEquals(1, rows("select * from Word where Spelling = 'moon'").length);
	}

	static AddWords openFromEditor(int row) {
		// Check_Flag false is what the home screen's Edit sends; tapping a row of the test's word
		// list opens that word for editing.
		CreateTest editor = start(CreateTest.class, "testName", "Sample Test", "Check_Flag", "false");
		tapRow((ListView) editor.findViewById(R.id.lst_crete_new_test_List), row);
		return (AddWords) follow(editor);
	}

	@Test
	public void removingFromTheTestKeepsTheWordAndDeletingRemovesIt() {
		home();
		AddWords word = openFromEditor(0);
		// The spelling is changed but not saved; removing deletes only the Test_Word link, so word
		// 1 keeps the spelling cat.
		type(word, R.id.word_txt_spelling, "kitten");
		click(word, R.id.word_btn_Remove_FromTest);
		assertEquals("Remove this word from the test Sample Test?", message());
		answer(AlertDialog.BUTTON_POSITIVE);
		assertNull(rows("select * from Test_Word where Word_Id = 1"));
		assertEquals("cat", rows("select Spelling from Word where Word_Id = 1")[0][0]);
		opened(word, CreateTest.class);

		WordBank bank = start(WordBank.class, "testName", "Sample Test");
		contextMenu(bank, (ListView) bank.findViewById(R.id.word_bank_lst_words), 1, R.id.edit);
		word = (AddWords) follow(bank);
		assertEquals("cat", text(word, R.id.word_txt_spelling));
		// cat is now in no test, so the delete warning lists no test names after its colon.
		click(word, R.id.word_btn_deleteWord);
		assertEquals("Delete this word from the word bank? It is used in: ", message());
		answer(AlertDialog.BUTTON_POSITIVE);
		assertNull(rows("select * from Word where Word_Id = 1"));

		// With cat gone, row 0 of the editor is dog; deleting from the editor removes the Word row
		// and its Test_Word link, and the unsaved rename to puppy plays no part.
		word = openFromEditor(0);
		assertEquals("dog", text(word, R.id.word_txt_spelling));
		type(word, R.id.word_txt_spelling, "puppy");
		click(word, R.id.word_btn_deleteWord);
		assertEquals(word.getString(R.string.warning_Delete_word) + "Sample Test", message());
		answer(AlertDialog.BUTTON_POSITIVE);
		assertNull(rows("select * from Word where Word_Id = 2"));
		assertNull(rows("select * from Test_Word where Word_Id = 2"));
	}

	@Test
	public void previewShowsTheUnsavedWordWithTheGalleryPicture() {
		AddWords word = newWord();
		type(word, R.id.word_txt_spelling, "snow");
		type(word, R.id.word_txt_definition, "Frozen rain");
		type(word, R.id.word_txt_senetence, "It is cold");
		record(word, R.id.word_tbt_recording);
		click(word, R.id.word_btn_gallery);
		Intent gallery = started(word);
		// The gallery button starts a chooser whose EXTRA_INTENT is the ACTION_GET_CONTENT
		// request; picture() answers the outer intent.
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) gallery.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		picture(word, gallery, null, file("dog.png"));
		assertTrue(word.findViewById(R.id.word_btn_deletePicture).isEnabled());

		// Preview shows the form as it stands without saving: delete is off, spelling play is on
		// because a clip was recorded, sentence play is off because none was, and no snow row
		// exists.
		click(word, R.id.word_btn_preview);
		ViewWord view = (ViewWord) follow(word);
		assertEquals("snow", text(view, R.id.view_word_txt_spell));
		assertEquals("Frozen rain", text(view, R.id.view_word_txt_definition));
		assertEquals("It is cold", text(view, R.id.view_word_txt_sentence));
		assertTrue(shows(view, R.id.view_word_img_picture));
		assertFalse(view.findViewById(R.id.view_word_btn_delete).isEnabled());
		assertTrue(view.findViewById(R.id.view_word_btn_play_spell).isEnabled());
		assertFalse(view.findViewById(R.id.view_word_btn_play_sentence).isEnabled());
		assertNull(rows("select * from Word where Spelling = 'snow'"));
	}

	@Test
	public void aLostClipClosesItsDialogAndAPlayedOneIsReleased() {
		AddWords word = newWord();
		type(word, R.id.word_txt_spelling, "snow");
		record(word, R.id.word_tbt_recording);
		// Setting snow.3gp on a player now throws, so neither Play here nor the preview's play
		// leaves a dialog open, and no player got a call in the wrong state, as errors stays
		// empty.
		lostClip(clip("snow.3gp"));
		click(word, R.id.word_tbt_play);
		assertFalse(dialog().isShowing());
		click(word, R.id.word_btn_preview);
		click(follow(word), R.id.view_word_btn_play_spell);
		assertFalse(dialog().isShowing());
		assertEquals("[]", errors.toString());

		speaker();
		ViewWord view = start(ViewWord.class, "testName", "Sample Test", "word", "cat", "TestType", "0");
		click(view, R.id.view_word_btn_play_spell);
		// With a one-second clip, two seconds on the main looper cover the start delay and the
		// playback; the player then reaches END, so it was released.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		// ViewWord opened with TestType 0 goes back to the editor of its test.
		view.onBackPressed();
		assertEquals("Sample Test", opened(view, CreateTest.class).getStringExtra("testName"));
	}

	@Test
	public void aLargePictureIsShownSampledAlsoAfterTheScreenIsRecreated() throws Exception {
		home();
		// A 1000 by 400 PNG is written to the app folder for the gallery to return.
		try (FileOutputStream out = new FileOutputStream(file("big.png"))) {
			Bitmap.createBitmap(1000, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddWords.class).putExtra("testName", "Sample Test")
				.putExtra("activityType", "AddWord").putExtra("comefrom", "CreateTest");
		// A controller is kept, unlike with start(), so the screen can be recreated.
		ActivityController<AddWords> screen = Robolectric.buildActivity(AddWords.class, intent).setup();
		click(screen.get(), R.id.word_btn_gallery);
		picture(screen.get(), started(screen.get()), null, file("big.png"));
		// The picture is shown at a quarter of its width, 1000 / 4 = 250, and keeps that size
		// after the screen is recreated.
		assertEquals(250, width(screen.get()));
		screen.recreate();
		assertEquals(250, width(screen.get()));
	}

	static int width(Activity screen) {
		// Fails with a ClassCastException or NullPointerException if no bitmap is shown.
		return ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.word_img_picture)).getDrawable()).getBitmap().getWidth();
	}
}
