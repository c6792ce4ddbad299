/*
 * Shows one spelling test's words, lets the user rename the test, and routes to adding, editing or
 * removing words, deleting the test or choosing which users may access it. onCreate turns the test
 * name passed in the extras into the test key, its linked word keys and finally the spellings in
 * words, then picks the list style. Every action first requires a non-blank name not used by
 * another test, then calls onSaveTest, which may prompt to save a rename, and ActiviyAfterSave
 * branches on the FROM_ code of the action. The handlers share testID, words, OrigTestName and
 * testNameEdited, and keep the latest dialog in alert so onPause can dismiss it.
 */
package com.melnobex.myspelltest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.melnobex.myspelltest.sqlite.DBHandler;

public class CreateTest extends Activity{
	/**
	 * Codes telling onSaveTest and ActiviyAfterSave which action started the save;
	 * ActiviyAfterSave compares them one after another with ==, so each value must stay distinct,
	 * and only FROM_btnDeleteWholeTest skips the rename prompt.
	 */
	static int FROM_btnDeleteWholeTest = 1;
	static int FROM_addWordsToTest = 2;
	static int FROM_btnRemoveWords = 3;
	static int FROM_editNote = 4;
	static int FROM_onBackPressed = 5;

	static int FROM_RemoveWordsContextMenu = 6;

	/**
	 * Opened in onCreate and used by most handlers; onBackPressed, the rename prompt and the
	 * delete prompt each open their own DBHandler instead.
	 */
	DBHandler db;

	/**
	 * Holds only the most recently created dialog, which is the one onPause dismisses.
	 */
	private AlertDialog alert;
	EditText testName;
	/**
	 * Test key as element 0 of a one-column lookup; it stays null when there are no extras or no
	 * test has the passed name.
	 */
	String[] testID;
	/**
	 * Spellings in link order; a list position, or an adapter id, which for ArrayAdapter equals
	 * the position, indexes this array in editNote and delete.
	 */
	String[] words;
	/**
	 * Used only to check that at least one Test_Word row links the test before the join runs.
	 */
	String[] wordIDs;
	/**
	 * True while the add-words dialog is up; saved with the instance state so
	 * onRestoreInstanceState can rebuild the dialog.
	 */
	boolean bAddwordsPopUpShown ;
	/**
	 * Name as last loaded or saved; the rename prompt's No button and the delete path put it back
	 * into the field.
	 */
	String OrigTestName;
	/**
	 * Set by the text watcher on any change and cleared once the rename prompt is answered;
	 * onSaveTest only prompts when it is true.
	 */
	boolean testNameEdited;
	boolean saveFlag = false;
	ArrayAdapter<String> testAdapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_test);
		final Context mycontext = this.getApplicationContext();
		final Intent wordListIntent = new Intent(this, ViewWord.class);
		final Intent addWordIntent = new Intent(this, AddWords.class);
		final Resources createTestSource = getResources();
		final Bundle requestParameterTest = getIntent().getExtras();
		final ListView lstCreatetestList = (ListView) findViewById(R.id.lst_crete_new_test_List);
		String testWords = getString(R.string.tbl_Words);
		testName = (EditText) findViewById(R.id.newtest_txt_testName);
		// Every DBHandler in this class is opened with the same database name and version 1.
		db = new DBHandler(getApplicationContext(), getString(R.string.DBNAME), null, 1);
		String testInfo[] =db.getSingleRecord(getString(R.string.tbl_Test),new String[] {getString(R.string.Const_Test_Name)}, null,null, null, null, null);
		final Button addWordsToTest = (Button) findViewById(R.id.newtest_btn_addWords);
		final Button btnRemoveWords = (Button) findViewById(R.id.newtest_btn_delete);
		Button btUserSetting = (Button) findViewById(R.id.newtest_btn_user_setting);
		Button btnDeleteWholeTest  = (Button) findViewById(R.id.newtest_btn_delete_test);
		btnRemoveWords.setText(getString(R.string.Const_Remove_Words_From_Test));
		// Reset before the try, so with no extras the original name is empty.
		OrigTestName = "";
		testNameEdited = false;
		
		
		// Chain of lookups: name to test key, key to word keys, key to joined Word rows; each step
		// runs only when the previous one found something, so words stays null for an unknown test
		// or a test with no words.
		try{

			if(requestParameterTest !=null){
				testName.setText(requestParameterTest.getString(getString(R.string.Const_testName)));
				OrigTestName = requestParameterTest.getString(getString(R.string.Const_testName));
				testID = db.getSingleRecord(getString(R.string.tbl_Test), new String[] {getString(R.string.tbl_Test_pk)}, 
						"Test_Name = ?", new String[] {requestParameterTest.getString(getString(R.string.Const_testName))}, null, null, null);
				if(testID!=null){
					wordIDs = db.getSingleRecord(getString(R.string.tbl_Test_Word), new String[] {getString(R.string.tbl_Words_pk)}, "Test_Id = ?", 
							new String[] {testID[0]}, null, null, null);
					if(wordIDs!=null){
						// Ordering by Test_Word_Id keeps words in the order they were linked, so
						// list positions follow that order.
						String testWordQuery = "SELECT Word.* FROM Test_Word INNER JOIN Word ON Test_Word.Word_Id = Word.Word_ID WhERE Test_Word.Test_Id = "+testID[0] + " Order by Test_Word.Test_Word_Id";
						String tempWords[][]=  db.selectRawQuery(testWordQuery);
						if(tempWords!=null){
							words= new String[tempWords.length];
							for(int i=0;i<tempWords.length;i++){
								// Column 1 of each joined Word row is taken as the spelling;
								// editNote and delete later look words up by this value in the
								// Spelling column.
								words[i] = tempWords[i][1];
							}
						}
					}
				}
			}
		}
		catch (Exception ex){ex.printStackTrace();}
		
		
		try{
			
			// The check flag chooses a checkbox list without the delete-test button. Any other
			// value, a missing flag or no extras give a plain list.
			if(requestParameterTest != null && requestParameterTest.getString(getString(R.string.Const_Check_Flag)) != null){

				if((requestParameterTest.getString(getString(R.string.Const_Check_Flag)).equalsIgnoreCase(getString(R.string.Const_Check_true)))){
				
					if(words!=null) {
						
						// Checkbox rows use the platform multiple-choice layout, and the
						// whole-test delete button is hidden only in this mode.
						testAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_multiple_choice,words);
						lstCreatetestList.setAdapter(testAdapter);
						btnRemoveWords.setVisibility(View.VISIBLE);
						btnDeleteWholeTest.setVisibility(View.GONE);
						lstCreatetestList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
						registerForContextMenu(lstCreatetestList);
					}
					else{
					//----- No words are attached to the test ------
			        		
						btnRemoveWords.setVisibility(View.GONE);
						// A single empty row keeps the list present; the item click listener skips
						// rows whose text is empty, so this row never starts an edit.
						testAdapter = new ArrayAdapter<String>(this,R.layout.textview_, new String[]{""});
						lstCreatetestList.setAdapter(testAdapter);
					}
				}
				else{
					
					if(words!=null){
						testAdapter = new ArrayAdapter<String>(this, R.layout.textview_, words);
						lstCreatetestList.setAdapter(testAdapter); 
						btnRemoveWords.setVisibility(View.VISIBLE);
						registerForContextMenu(lstCreatetestList);
					}
					else{
					//----- No words are attached to the test ------
			        		
						btnRemoveWords.setVisibility(View.GONE);
						testAdapter = new ArrayAdapter<String>(this,R.layout.textview_, new String[]{""});
						lstCreatetestList.setAdapter(testAdapter);
					}
				}
			}
			else{
				if(words!=null){
					testAdapter = new ArrayAdapter<String>(this, R.layout.textview_, words);
					lstCreatetestList.setAdapter(testAdapter); 
					btnRemoveWords.setVisibility(View.VISIBLE);
					registerForContextMenu(lstCreatetestList);
				}
				else{
				//----- No words are attached to the test ------
		        		
					btnRemoveWords.setVisibility(View.GONE);
					testAdapter = new ArrayAdapter<String>(this,R.layout.textview_, new String[]{""});
					lstCreatetestList.setAdapter(testAdapter);
				}
			}

			// Hides the access button when the user table returns at most one key; if the lookup
			// returns null, the length read throws and the empty catch leaves the button shown.
			String [] user = db.getSingleRecord(getString(R.string.tbl_user), new String[] { getString(R.string.tbl_user_pk) }, null, null,
					null, null, null);
			if(user.length <= 1) /*--- for single user-----*/
			{
				btUserSetting.setVisibility(View.GONE);
			}

		}
		catch(Exception ex){
		}


		lstCreatetestList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// Both row layouts used here produce TextView rows, which this cast relies on.
				TextView v=(TextView)view;
				// An empty row is the placeholder; any other row's position indexes words and goes
				// to editNote.
				if(!v.getText().toString().equalsIgnoreCase(""))
				{
					try
					{
						editNote(position);
					}
					catch (Exception e) {

						e.printStackTrace();
					}
				}
			}
		});

		btnDeleteWholeTest.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				EditText txtTestname = (EditText) findViewById(R.id.newtest_txt_testName);
				// Only a non-blank trimmed name continues; a blank one gets a toast and nothing
				// else happens.
				if((txtTestname.getText().toString().trim()!=null) && !((txtTestname.getText().toString().trim()).equals("")))
				{
					// Another test (a different key) whose name matches under LIKE blocks the
					// action; SQLite's LIKE ignores ASCII case, so renaming to "WEEK1" clashes
					// with an existing "Week1". The other action handlers repeat this check.
					String[] checkTest = db.getSingleRecord(getString(R.string.tbl_Test), new String[] {getString(R.string.tbl_Test_pk)}, 
							"Test_Name like ? and " + getString(R.string.tbl_Test_pk) +" != ?", 
							new String[] {txtTestname.getText().toString().trim(), testID[0]}, null, null, null);
					if(checkTest == null)
					{
						// -1 means no word is involved; this path drops any unsaved rename and
						// goes straight to the delete confirmation.
						onSaveTest(txtTestname.getText().toString().trim(), FROM_btnDeleteWholeTest,-1);
					}
					else
					{
						Toast.makeText(getApplicationContext(), getString(R.string.err_already_exist_test), Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					Toast.makeText(getApplicationContext(), getString(R.string.msg_enter_test_name), Toast.LENGTH_SHORT).show();
				}
			}
		});

		addWordsToTest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				EditText txtTestname = (EditText) findViewById(R.id.newtest_txt_testName);
				if((txtTestname.getText().toString().trim()!=null) && !((txtTestname.getText().toString().trim()).equals("")))
				{
					String[] checkTest = db.getSingleRecord(getString(R.string.tbl_Test), new String[] {getString(R.string.tbl_Test_pk)}, 
							"Test_Name like ? and " + getString(R.string.tbl_Test_pk) +" != ?", 
							new String[] {txtTestname.getText().toString().trim(), testID[0]}, null, null, null);
					if(checkTest == null)
					{
						// Continues to the add-words dialog, after the rename prompt if the name
						// was edited.
						onSaveTest(txtTestname.getText().toString().trim(), FROM_addWordsToTest,-1);
					}
					else
					{
						Toast.makeText(getApplicationContext(), getString(R.string.err_already_exist_test), Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					Toast.makeText(getApplicationContext(), getString(R.string.msg_enter_test_name), Toast.LENGTH_SHORT).show();
				}
			}
		});

		btnRemoveWords.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if((testName.getText().toString().trim()!=null) && !((testName.getText().toString().trim()).equals("")))
				{
					String[] checkTest = db.getSingleRecord(getString(R.string.tbl_Test), new String[] {getString(R.string.tbl_Test_pk)}, 
							"Test_Name like ? and " + getString(R.string.tbl_Test_pk) +" != ?", 
							new String[] {testName.getText().toString().trim(), testID[0]}, null, null, null);
					if(checkTest == null)
					{
						// Continues to the DeleteWords screen, after the rename prompt if needed.
						onSaveTest(testName.getText().toString().trim(),FROM_btnRemoveWords, -1);
					}
					else
					{
						Toast.makeText(getApplicationContext(), getString(R.string.err_already_exist_test), Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					Toast.makeText(getApplicationContext(), getString(R.string.msg_enter_test_name), Toast.LENGTH_SHORT).show();
				}
			}
		});

		btUserSetting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try
				{
					// Called with the access table's name, key and column list before the dialog
					// reads that table, as the add-words dialog does for its own tables.
					db.onCreate(getString(R.string.tbl_Test_Access),
							getString(R.string.tbl_Test_Access_pk),
							createTestSource.getStringArray(R.array.tbl_Test_Access_attrbutes));

					String[] user = db.getSingleRecord(getString(R.string.tbl_user), new String[] { getString(R.string.tbl_user_pk) }, null, null,
							null, null, null);
					// The dialog opens only when more than one user exists, matching onCreate
					// hiding the button otherwise.
					if(user.length > 1) /*--- for multiple users-----*/
					{
						user_Setting(getString(R.string.Const_Select_User),db,null);
					}
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
		});

		testName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// The watcher is attached after onCreate sets the initial name, so loading does
				// not count as an edit; any later setText does fire it.
				testNameEdited = true;

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);
		// Restoring the name field fires the watcher, so the name counts as edited only if it
		// differs from the test's name.
		testNameEdited = !testName.getText().toString().equals(OrigTestName);

		// When the add-words dialog was up before the restart, it is built again here.
		bAddwordsPopUpShown = savedInstanceState.getBoolean(getString(R.string.Const_Add_Words_Popup_Shown));
		if (bAddwordsPopUpShown)
		{
			Bundle parameter = new Bundle();
			// Uses OrigTestName, not the field text, so an unsaved rename is not passed on.
			parameter.putString(getString(R.string.Const_testName), OrigTestName);
			parameter.putString(getString(R.string.Const_showImage), getString(R.string.Const_yes));
			parameter.putString(getString(R.string.Const_showDefinition), getString(R.string.Const_yes));
			parameter.putString(getString(R.string.Const_showSentence), getString(R.string.Const_yes));
			addWords_Dailog(getString(R.string.msg_WTTest), db,parameter);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
		// Stored so onRestoreInstanceState can decide whether to reopen the add-words dialog.
		outState.putBoolean(getString(R.string.Const_Add_Words_Popup_Shown), bAddwordsPopUpShown);
		outState.putString(getString(R.string.Const_Test_Name), OrigTestName);
		super.onSaveInstanceState(outState);
		
	}

	@Override
	protected void onStart(){
		super.onStart();
        // Analytics session opened here and closed in onStop, so the two calls stay paired with
        // the visible lifetime.
        FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
    }

    @Override
    protected void onStop(){
       super.onStop();
       FlurryAgent.onEndSession(this);
    }
	
	public void ShowWarning(String msg) {

		// Plain message with an OK button that only closes it; the dialog is kept in alert for
		// onPause.
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		alertbox.setMessage(msg);
		alertbox.setPositiveButton(getString(R.string.msg_OK), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
		alert = alertbox.create();
		alert.show();
	}

	/**
	 * id is the context menu's adapter id, which for ArrayAdapter equals the row position, so it
	 * indexes words; it runs the same name checks as the buttons before confirming removal.
	 */
	public void RemoveWordFromTestContextMenu(long id) {

		if((testName.getText().toString().trim()!=null) && !((testName.getText().toString().trim()).equals("")))
		{
			String[] checkTest = db.getSingleRecord(getString(R.string.tbl_Test), new String[] {getString(R.string.tbl_Test_pk)}, 
					"Test_Name like ? and " + getString(R.string.tbl_Test_pk) +" != ?", 
					new String[] {testName.getText().toString().trim(), testID[0]}, null, null, null);
			if(checkTest == null)
			{
				onSaveTest(testName.getText().toString().trim(), FROM_RemoveWordsContextMenu, (int) id);
			}
			else
			{
				Toast.makeText(getApplicationContext(), getString(R.string.err_already_exist_test), Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			Toast.makeText(getApplicationContext(), getString(R.string.msg_enter_test_name), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.option_manu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Context mycontext = getApplication();
		// opt_cancel is consumed here; other ids reach the superclass.
		switch (item.getItemId()) {
		case R.id.opt_cancel:
			cancel(mycontext);
			return true;
		case R.id.opt_select:
			select(mycontext);
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	

	/**
	 * Opens DeleteWords with the typed name and the check flag set to true, then closes this
	 * screen.
	 */
	private void select(Context mycontext) {

		EditText testname = (EditText) findViewById(R.id.newtest_txt_testName);
		Intent intent = new Intent(mycontext, DeleteWords.class);
		Bundle parameter = new Bundle();
		parameter.putString(getString(R.string.Const_testName), testname.getText().toString());
		parameter.putString(getString(R.string.Const_Check_Flag), getString(R.string.Const_Check_true));
		intent.putExtras(parameter);
		startActivity(intent);
		finish();
	}

	private void cancel(Context mycontext) {

		
	}

	private void delete(long selectedWordId) {

		// Finds the word key by spelling; when several Word rows share a spelling, only the first
		// returned key is used.
		String[] wordID = db.getSingleRecord(getString(R.string.tbl_Words), new String[] {getString(R.string.tbl_Words_pk)}, 
				"Spelling = ?", new String[] {words[(int) selectedWordId]}, null, null, null);
		if (wordID != null)
		{
			// Removes only the link between this test and the word; the Word row itself is not
			// deleted here.
			db.deleteRecordsFromTable(getString(R.string.tbl_Test_Word),
					"Test_Id = ? and Word_Id = ?", new String[]{testID[0],wordID[0]});

			// Reopen this screen so the word list is reloaded
			Bundle createTestParameter = new Bundle(getIntent().getExtras());
			createTestParameter.putString(getString(R.string.Const_testName), testName.getText().toString());
			testAdapter.notifyDataSetChanged();
			startActivity(new Intent(getApplicationContext(), CreateTest.class).putExtras(createTestParameter));
			finish();
		}
	}

	/**
	 * Two choices: create a new word (AddWords in add mode) or pick from the word bank (WordBank);
	 * either choice finishes this screen.
	 */
	public void addWords_Dailog(String msg, final DBHandler db, final Bundle parameter) {

		android.app.AlertDialog.Builder alertbox = new AlertDialog.Builder(CreateTest.this);
		alertbox.setMessage(msg);
		final Resources source = getResources();
		// Set before the dialog is shown so a restart while it is open rebuilds it.
		bAddwordsPopUpShown = true;
		alertbox.setPositiveButton(getString(R.string.msg_new_word), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface arg0, int arg1)
			{
				try
				{
					bAddwordsPopUpShown = false;
					// The Words table and the Test_Word table are passed to onCreate before
					// AddWords is started.
					db.onCreate(getString(R.string.tbl_Words), getString(R.string.tbl_Words_pk),
							source.getStringArray(R.array.tbl_Words_attributes));
					db.onCreate(getString(R.string.tbl_Test_Word), getString(R.string.tbl_Test_Word_pk1),
							source.getStringArray(R.array.tbl_Test_Word_attribute));

					// Tells AddWords to add a word and that it was started from this screen.
					parameter.putString(getString(R.string.Const_activityType), getString(R.string.Const_AddWord));
					parameter.putString(getString(R.string.Const_comefrom), getString(R.string.ACT_CreateTest));
					startActivity(new Intent(getApplicationContext(), AddWords.class).putExtras(parameter));
					arg0.dismiss();
					CreateTest.this.finish();
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}).setNegativeButton(getString(R.string.Const_Word_Bank), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface arg0, int arg1)
			{
				// The word bank opens only if the Words table exists; otherwise a warning explains
				// that the bank is empty.
				if (db.checkTableExistence(getString(R.string.tbl_Words)))
				{
					try
					{
						arg0.dismiss();
						bAddwordsPopUpShown = false;
						startActivity(new Intent(getApplicationContext(), WordBank.class).putExtras(parameter));
						CreateTest.this.finish();
					}
					catch (Exception ex)
					{
						ShowWarning(getString(R.string.msg_WordSaved));
						ex.printStackTrace();
					}
				}
				else
				{
					ShowWarning(getString(R.string.msg_empty_bank));
				}
			}
		});
		alert = alertbox.create();
		alert.show();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.context_menu_words, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		boolean result = true;
		AdapterView.AdapterContextMenuInfo info;
		// info.id is the adapter id of the long-pressed row, equal to its position in words.
		info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch(item.getItemId()) {
		case R.id.editword:
			editNote(info.id);
			break;
		case R.id.deleteword:
			RemoveWordFromTestContextMenu(info.id);
			break;
		default:
			result = super.onContextItemSelected(item);
			break;

		}
		return result;
	}

	/**
	 * Same non-blank and duplicate name checks as the buttons, then onSaveTest with the word index
	 * for the FROM_editNote branch.
	 */
	private void editNote(long selectedWordId) {
		
		if((testName.getText().toString().trim()!=null) && !((testName.getText().toString().trim()).equals("")))
		{
			String[] checkTest = db.getSingleRecord(getString(R.string.tbl_Test), new String[] {getString(R.string.tbl_Test_pk)}, 
					"Test_Name like ? and " + getString(R.string.tbl_Test_pk) +" != ?", 
					new String[] {testName.getText().toString().trim(), testID[0]}, null, null, null);
			if(checkTest == null)
			{
				onSaveTest(testName.getText().toString().trim(), FROM_editNote, (int) selectedWordId);
			}
			else
			{
				Toast.makeText(getApplicationContext(), getString(R.string.err_already_exist_test), Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			Toast.makeText(getApplicationContext(), getString(R.string.msg_enter_test_name), Toast.LENGTH_SHORT).show();
		}
	
	}

	public void user_Setting (String msg,final DBHandler db,Bundle parameter){
		
		android.app.AlertDialog.Builder alertbox = new AlertDialog.Builder(CreateTest.this);
		alertbox.setMessage(msg);
		alertbox.setIcon(R.drawable.camera_test);
		
		// Owner key of the test, read from the test row; it serves as the selection argument that
		// leaves the owner out of the list.
		final String  [] ownerTest = db.getSingleRecord(getString(R.string.tbl_Test), new String[] {getString(R.string.tbl_user_pk)},
				getString(R.string.tbl_Test_pk)+ " = ?", testID, null, null, null);
		
		// Names and keys come from the same filter and the same ordering by user name, so index i
		// of lstUserAdp and of lstUserID is one user.
		final String [] lstUserAdp = db.getSingleRecord(getString(R.string.tbl_user), new String[] { getString(R.string.Const_User_Name) }, 
				getString(R.string.tbl_user_pk)+ "!= ?", ownerTest, null, null,
				getString(R.string.Const_User_Name));

		final String [] lstUserID = db.getSingleRecord(getString(R.string.tbl_user), new String[] { getString(R.string.tbl_user_pk) },
				getString(R.string.tbl_user_pk)+ "!= ?", ownerTest, null, null,
				getString(R.string.Const_User_Name));

		String [] authorizedUser = db.getSingleRecord(getString(R.string.tbl_Test_Access), new String[] { getString(R.string.tbl_user_pk) },
				"Test_ID = ?", testID, null, null,
				null);

		final ListView lstUser = new ListView(getApplicationContext());
		try{
			ListAdapter testAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_multiple_choice,lstUserAdp);
			lstUser.setAdapter(testAdapter);
			lstUser.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		// Pre-checks each row whose user already has an access row for this test; for example,
		// with users Ann (owner), Ben and Cal and an access row for Cal, only row 1 (Cal) starts
		// checked.
		if(authorizedUser!=null){
			for(int authUser=0;authUser<authorizedUser.length;authUser++){
				for(int allUser=0;allUser<lstUserID.length;allUser++){
					if(authorizedUser[authUser].equals(lstUserID[allUser])){
						lstUser.setItemChecked(allUser,true);
					}
				}
			}
		}
		alertbox.setView(lstUser);
		}

		catch (Exception ex){
			ex.printStackTrace();
		}
		Resources source = getResources();
		alertbox.setPositiveButton(getString(R.string.Const_save), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface arg0, int arg1) {

				 // Save rebuilds access from scratch: it deletes every access row for the test,
				 // then inserts the owner, then one row per checked user.
				 db.deleteRecordsFromTable(getString(R.string.tbl_Test_Access), "Test_ID = ? ", testID);
				 ContentValues test_Access = new ContentValues();
				 test_Access.put(getString(R.string.tbl_Test_pk) , ""+testID[0]);
				 test_Access.put(getString(R.string.tbl_user_pk) , ownerTest[0]);
				 db.insertRecord(test_Access, getString(R.string.tbl_Test_Access), getString(R.string.tbl_Test_Access_pk));
					
				 // For ArrayAdapter the item ids are positions, so each id indexes lstUserID; in
				 // the example above, checking Ben inserts access rows for Ann and Ben.
				 long [] ids= lstUser.getCheckItemIds();
				 
				 try{for( int i = 0 ; i < ids.length; i++ )
					{
						ContentValues tblDataTestName = new ContentValues();
						tblDataTestName.put("User_ID", ""+lstUserID[(int) ids[i]]);
						tblDataTestName.put("Test_ID", testID[0]);
						db.insertRecord(tblDataTestName, getString(R.string.tbl_Test_Access), getString(R.string.tbl_Test_Access_pk));
					 }
				 }
				 catch (Exception ex){
					 
					 ex.printStackTrace();
				 }

			}
		}).setNegativeButton(getString(R.string.msg_Cancle), new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
		alert = alertbox.create();
		alert.show();

	}
	
	
	@Override
	public void onBackPressed() {
		
		// Back runs the same name checks; a blank or clashing name keeps the user on this screen
		// with a toast instead of leaving.
		EditText txtTestName = (EditText) findViewById(R.id.newtest_txt_testName);
		DBHandler db;
		String [] checkTest;
		
		if((txtTestName.getText().toString().trim()!=null) && !((txtTestName.getText().toString().trim()).equals("")))
		{
			// Opens its own handler, which shadows the field for this method.
			db = new DBHandler(getApplicationContext(), getString(R.string.DBNAME), null, 1);
			checkTest = db.getSingleRecord(getString(R.string.tbl_Test), new String[] {getString(R.string.tbl_Test_pk)}, 
					"Test_Name like ? and " + getString(R.string.tbl_Test_pk) +" != ?", 
					new String[] {txtTestName.getText().toString().trim(), testID[0]}, null, null, null);
			if(checkTest == null)
			{
				// After any rename prompt, the FROM_onBackPressed branch opens the main screen.
				onSaveTest(txtTestName.getText().toString().trim(), FROM_onBackPressed, -1);
			}
			else
			{
				Toast.makeText(getApplicationContext(), getString(R.string.err_already_exist_test), Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			Toast.makeText(getApplicationContext(), getString(R.string.msg_enter_test_name), Toast.LENGTH_SHORT).show();
		}
			
	}
/** warning of delete test */
	public void ShowWarningDeleteTest(String msg) {
		// Confirms deleting the whole test; Yes deletes the Test row by key and opens
		// MySpellTestActivity, No does nothing.
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		alertbox.setMessage(msg);
		alertbox.setPositiveButton(getString(R.string.Const_yes),
				new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						
						try{
							
							Bundle testEdit = new Bundle();
							testEdit.putString(getString(R.string.Const_testName), testID[0]);
							DBHandler db = new DBHandler(getApplicationContext(), getString(R.string.DBNAME), null, 1);
							// The delete is keyed on testID[0], the key loaded in onCreate, not on
							// the name in the field.
							db.deleteRecordsFromTable(getString(R.string.tbl_Test),
									getString(R.string.tbl_Test_pk)+" =?", new String[]{testID[0]});
							Intent myintent = new Intent(getApplicationContext(), MySpellTestActivity.class);
							startActivity(myintent);
							finish();
							
						}catch(Exception ex){ex.printStackTrace();}

					}

		}).setNegativeButton(getString(R.string.Const_no), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				
			}
		});
		alert = alertbox.create();
		alert.show();
	}
	
	@Override
	protected void onPause() {
		
		// Dismissing the open dialog before pausing keeps it from outliving the window; the
		// add-words dialog is rebuilt later from the saved flag.
		if(alert != null)
		{
			if(alert.isShowing())
			{
				alert.dismiss();
			}
		}

		super.onPause();
	}

	/**
	 * Runs the requested action, but first asks whether an edited name should be saved;
	 * originatedFrom picks the action and id carries the word index for edit and remove.
	 */
	public void onSaveTest(final String strTestName , final int originatedFrom, final int id) {
		
		// Every action except deleting the test passes through the rename prompt when the name was
		// edited.
		if(originatedFrom != FROM_btnDeleteWholeTest)
		{
			if(testNameEdited)
			{
				// Ask whether the changed test name should be saved before continuing
				android.app.AlertDialog.Builder alertbox = new AlertDialog.Builder(CreateTest.this);
				alertbox.setMessage(getString(R.string.msg_Save_Changes_test_Name));
				alertbox.setPositiveButton(getString(R.string.Const_yes), new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						try
						{
							DBHandler db = new DBHandler(getApplicationContext(), getString(R.string.DBNAME), null, 1);
							// Updated before the database write, so a failing update still leaves
							// the field showing the new name.
							OrigTestName = strTestName;
							ContentValues valuesForUpdateTest = new ContentValues();
							valuesForUpdateTest.put(getString(R.string.Const_Test_Name), strTestName);
							// Rewrites the test's name by key; testID serves directly as the
							// selection arguments.
							db.onUpdateRecord(getString(R.string.tbl_Test), valuesForUpdateTest, getString(R.string.tbl_Test_pk) + "=?", testID);
							// setText fires the watcher and sets the flag again, so it has to be
							// cleared after this call, not before.
							testName.setText(OrigTestName);
							testNameEdited = false;
							ActiviyAfterSave(originatedFrom,id);
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}
					}
				}).setNeutralButton(getString(R.string.Const_no), new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// No throws away the edit by restoring the saved name, then continues the
						// action.
						testName.setText(OrigTestName);
						testNameEdited = false;
						ActiviyAfterSave(originatedFrom,id);
					}
				}).setNegativeButton(getString(R.string.Const_Cancle), new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});
				alert = alertbox.create();
				alert.show();
			}
			else
			{
				ActiviyAfterSave(originatedFrom,id);
			}
		} 
		else if(originatedFrom == FROM_btnDeleteWholeTest)
		{
			// Delete always drops an unsaved rename, then shows the delete confirmation.
			testName.setText(OrigTestName);
			testNameEdited = false;
			ActiviyAfterSave(originatedFrom,id);
		}

	}
	
	/**
	 * Runs the action chosen by originatedFrom once the name question is settled; id is used only
	 * by the edit and context-menu remove branches.
	 */
	private void ActiviyAfterSave(final int originatedFrom,final int id)
	{
		
		if(originatedFrom == FROM_addWordsToTest)
		{
			Bundle parameter = new Bundle();
			// Once the prompt is answered the field holds OrigTestName, so this is the saved name.
			parameter.putString(getString(R.string.Const_testName), testName.getText().toString());
			parameter.putString(getString(R.string.Const_showImage), getString(R.string.Const_yes));
			parameter.putString(getString(R.string.Const_showDefinition), getString(R.string.Const_yes));
			parameter.putString(getString(R.string.Const_showSentence), getString(R.string.Const_yes));
			addWords_Dailog(getString(R.string.msg_WTTest),db,parameter);
		}
		else if(originatedFrom == FROM_btnRemoveWords)
		{
			select(getApplicationContext());
		}
		else if(originatedFrom == FROM_btnDeleteWholeTest)
		{
			ShowWarningDeleteTest(getString(R.string.warning_delete_Test));
		}
		
		else if(originatedFrom == FROM_editNote)
		{
			Bundle editTestBundle = new Bundle(getIntent().getExtras());
			Resources source = getResources();
			// Reads the full Word row for the chosen spelling; the columns are then read by
			// position in the order of tbl_Words_attributes, and if no row matches the screen
			// stays open.
			String[][] wordDetails = db.getMultipleRowAndColoumnRecored(getString(R.string.tbl_Words), source.getStringArray(R.array.tbl_Words_attributes), 
					"Spelling = ?", new String[] {words[id]}, null, null, null);
			editTestBundle.putString(getString(R.string.Const_activityType), getString(R.string.Const_EditWord));
			if(wordDetails !=null){
				editTestBundle.putString(getString(R.string.Const_testName), testName.getText().toString());
				editTestBundle.putString(getString(R.string.tbl_Test_pk), testID[0]);
				editTestBundle.putString(getString(R.string.Const_word), wordDetails[0][0]);
				editTestBundle.putString(getString(R.string.Const_testSentence), wordDetails[0][3]);
				editTestBundle.putString(getString(R.string.Const_testDefinition), wordDetails[0][2]);
				editTestBundle.putString(getString(R.string.Const_testWordPlay), wordDetails[0][1]);
				editTestBundle.putString(getString(R.string.Const_testSentencePlay), wordDetails[0][4]);
				editTestBundle.putString(getString(R.string.Const_imagePath), wordDetails[0][5]);
				editTestBundle.putString(getString(R.string.Const_comefrom), getString(R.string.ACT_CreateTest));
				startActivity(new Intent(getApplicationContext(), AddWords.class).putExtras(editTestBundle));
				finish();
			}
		}
		else if(originatedFrom == FROM_onBackPressed)
		{
			// Opens the main screen, then closes this one.
			startActivity(new Intent(getApplicationContext(), MySpellTestActivity.class));
			finish();
			super.onBackPressed();
		}
		else if(originatedFrom == FROM_RemoveWordsContextMenu)
		{
			// Context menu removal asks for confirmation before delete removes the link.
			ShowWarningRemoveWordsFromTest(id);
		}
		
	}
	
	private void ShowWarningRemoveWordsFromTest(final int id)
	{
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		// The question includes the name currently in the field, after any rename prompt was
		// handled.
		alertbox.setMessage(getString(R.string.warning_remove_from_test)+" "+testName.getText().toString()+"?");
		alertbox.setPositiveButton(getString(R.string.Const_yes),new DialogInterface.OnClickListener(){
			@Override
				public void onClick(DialogInterface arg0, int arg1) {
					
					// id is the word's position in words, passed through from the context menu.
					delete(id);

			}

		}).setNegativeButton(getString(R.string.Const_no), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				
			}
		});
		alert = alertbox.create();
		alert.show();
	} 
}
