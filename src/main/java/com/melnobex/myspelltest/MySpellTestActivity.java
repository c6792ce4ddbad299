/*
 * Main screen of the spelling-test app, built almost entirely in onCreate. On first run, when no
 * user table exists, it copies bundled asset files to external storage, seeds a default user, test
 * and five words, then restarts itself; otherwise it reads the last active user, shows that name
 * on the user button and lists every test name in alphabetical order. The fields lastLogin,
 * testName and testNameListString are filled in onCreate and later read by the click listeners,
 * the context menu and the delete and edit helpers. Tapping a test opens TestMain, the user button
 * opens UserList, and the new-test button opens a name dialog that inserts the test before
 * launching CreateTest. newTestNameShown is saved with the instance state so a recreated screen
 * reopens that dialog.
 */
package com.melnobex.myspelltest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputFilter;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.melnobex.myspelltest.sqlite.DBHandler;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class MySpellTestActivity extends Activity {
	
	/**
	 * Application context kept for editNote, which starts CreateTest from it.
	 */
	Context mycontext;
	/**
	 * lastLogin holds the one-column primary key row from the last-user table, and its [0] is
	 * passed as the user ID for new tests. testNameListString is built in the same order as
	 * testName, so one list position indexes both arrays.
	 */
	String[] lastLogin=null, userName=null, testNameListString; //variable to display name of test on the left panel
	/**
	 * Rows from the sorted Test_Name query; column 0 of each row is a test name, and list
	 * positions and context-menu ids index into it.
	 */
	String[][] testName=null;	
	/**
	 * True while the new-test name dialog is open; saved in onSaveInstanceState so
	 * onRestoreInstanceState can reopen the dialog.
	 */
	boolean newTestNameShown;
	/**
	 * Most recent dialog built by take_Input or ShowWarningNoSD; onPause dismisses it and the
	 * no-SD OK button closes it.
	 */
	private AlertDialog alert;
	/**
	 * Result-row threshold for the rating prompt: 9 stored results show nothing, while 10 or more
	 * show RateApp unless it reports an earlier rating.
	 */
	private final  static int RATE_TESTS_COUNT = 10;
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.main);        
        
        //Check for SD card presence
        Boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		// The dialog does not block, so the rest of onCreate still runs; its OK button finishes
		// the activity.
		if(!isSDPresent)
		{
			ShowWarningNoSD(this.getString(R.string.msg_No_SD_Card_Present));
		}
        
        // Declaring the control objects in the view        
        final ListView testList=(ListView)findViewById(R.id.main_lst_test);
        
        //Creating a nullbundle used to pull data passed to it by other activities
        final Bundle userParameter= getIntent().getExtras();
        
        //declaring the components with which this class (user) communicates
        final Intent callUserActivity= new Intent(this, User.class);
        
        // Built for every launch but started only when the result count check below passes.
        Intent RateAppActivity = new Intent(MySpellTestActivity.this, RateApp.class);
        
        //declaring components with which this class (test) communicates
        final Intent callTestActivity=new Intent (this, CreateTest.class);
        final Button btuser=(Button)findViewById(R.id.main_btn_username);
        final Button bttest=(Button)findViewById(R.id.main_btn_newtest);
        // One handler, database name from resources and version 1, shared by this method and
        // captured by the new-test button listener.
        final DBHandler db=new DBHandler(getApplicationContext(), getString(R.string.DBNAME), null, 1);
        final Intent testViewActivity= new Intent(MySpellTestActivity.this, TestMain.class);
        final Context maincontext=getApplicationContext();
        final Resources source=getResources();
        mycontext = getApplicationContext();
        
        //Ask for a rating once enough tests have been taken
        if(db.checkTableExistence(getString(R.string.tbl_Test_Result)))
        {
        	// Selecting Count(*) returns the row count as a string in slot 0, which is why it goes
        	// through Integer.parseInt.
        	String[] testCount = db.getSingleRecord(getString(R.string.tbl_Test_Result), new String[]{"Count(*)"}, null, null, null,null, null);
            if(testCount!=null)
            {
            	if(Integer.parseInt(testCount[0]) >= RATE_TESTS_COUNT && !RateApp.isAlreadyRated(MySpellTestActivity.this)) 
            	{
            		//Shows Rate the App pop-up window   
            		startActivity(RateAppActivity);				
            	}            
            }
        }
        
        //if asked by the caller, set the media volume to maximum
        if (userParameter !=null)
        {
	        // The volume is raised only when the caller's extras hold this key set to true; a
	        // missing key or false leaves it alone.
	        if (userParameter.containsKey(getString(R.string.Const_Set_Volume_Max)))
	        {
	        	if (userParameter.getBoolean(getString(R.string.Const_Set_Volume_Max)) == true)
	            {
	            	AudioManager adio=(AudioManager)getSystemService(Context.AUDIO_SERVICE);
	            	// The stream is set only when it is below maximum; FLAG_SHOW_UI makes the
	            	// system show its volume panel.
	            	if(adio.getStreamVolume(AudioManager.STREAM_MUSIC)!= adio.getStreamMaxVolume(AudioManager.STREAM_MUSIC))
	            		adio.setStreamVolume(AudioManager.STREAM_MUSIC, adio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_SHOW_UI);	            	
	            	// Hardware volume keys then adjust the music stream while this screen is in
	            	// front.
	            	setVolumeControlStream(AudioManager.STREAM_MUSIC);            	
	            }
	        }
        }
        
        // All database setup shares one catch: any exception is printed and the rest of the setup
        // is skipped, but the listeners below are still installed.
        try{
        	// A missing user table marks a first run, which takes the seeding branch.
        	if(db.checkTableExistence(getString(R.string.tbl_user)))
        	{
        		//Select the user which was made last active
        		lastLogin=db.getSingleRecord(getString(R.string.tbl_Last_User), new String[]{this.getString(R.string.tbl_user_pk)}, null, null, null, null, null);        		
        		//set the user's name at the top of the screen
        		btuser.setText(db.getSingleRecord(getString(R.string.tbl_user),source.getStringArray(R.array.tbl_user_attributes), "user_ID = ?",lastLogin, null, null, null)[0]);
        	}
        	else
        	{
        		// Assets are copied before seeding; createUserNTest starts a fresh instance and
        		// finishes this one, but the rest of this onCreate still runs on the current
        		// instance.
        		createFiles();
        		createUserNTest(db);
        	}
        	//if coming from user activity, set the user name
        	if(userParameter!=null)
        	{
        		// A name handed back by the user screen takes priority over the name read from the
        		// database.
        		if (userParameter.containsKey(getString(R.string.Const_userName)))
        			btuser.setText(userParameter.getString(getString(R.string.Const_userName)));        		
        	}
        	if (db.checkTableExistence(getString(R.string.tbl_user)))
        	{
        		// With no last-user row the user button is disabled, and the item click listener
        		// then refuses to open tests.
        		if(db.checkTableExistence(getString(R.string.tbl_Last_User)))
        		{
        			lastLogin=db.getSingleRecord(getString(R.string.tbl_Last_User), new String[]{this.getString(R.string.tbl_user_pk)}, null, null, null, null, null);
        			if(lastLogin!=null)
	        		userName=db.getSingleRecord(getString(R.string.tbl_user), new String[]{this.getString(R.string.Const_User_Name)}, "User_Id = ?", lastLogin, null, null, null);
	        		else
	        			btuser.setEnabled(false);
        		}
        	}
        	else
        	{
        		// Reached only when the user table still does not exist at this point; the table
        		// is created empty and the user button stays off.
        		btuser.setEnabled(false);
        		db.onCreate(getString(R.string.tbl_user), getString(R.string.tbl_user_pk),source.getStringArray(R.array.tbl_user_attributes));
        	}
        	if (db.checkTableExistence(getString(R.string.tbl_Test)))
        	{
        		db.getSingleRecord(getString(R.string.tbl_Test_Access), new String[]{this.getString(R.string.tbl_Test_pk)}, "User_ID = ?", lastLogin, null, null, null);
        		// A null result means no test rows were read, in which case the else branch
        		// creates the test table.
        		testName=db.selectRawQuery("Select Test_Name from "+getString(R.string.tbl_Test) +" order by Test_Name");
        		if(testName!=null)
        		{
        			// Each name is padded with trailing spaces, five when the result table exists
        			// and eight otherwise; for example, "Animals" becomes "Animals" plus five
        			// spaces.
        			testNameListString = new String[testName.length];
        			for (int i=0; i<testName.length; i++)
                	{
        				//Whether Test result table exists.
                		if(db.checkTableExistence(getString(R.string.tbl_Test_Result)))
                		{
                			//Test names with score records
                			try{
                			testNameListString[i]=testName[i][0]+"     ";
                				}catch(NullPointerException e){e.printStackTrace();}
                		}
                		else
                		{					
                				//Test names without score records
                				testNameListString[i]=testName[i][0]+"        ";
                		}
                	}
        		}
        		else
        			db.onCreate(getString(R.string.tbl_Test), getString(R.string.tbl_Test_pk), (source.getStringArray(R.array.tbl_Test_attributes)));	
        		//Fill test list view with above populated list
        		try{
        			// A null array means no tests were read; the single placeholder message is
        			// then shown, and the click listener recognises it by its text.
        			if(testNameListString!=null)
        			{
        			ArrayAdapter<String> testAdapter=new ArrayAdapter<String>(this, R.layout.textview_, testNameListString);
        			testList.setAdapter(testAdapter);
        				//If this user is configured to edit tests then let him have access 
        				try{
        					// If the user's edit flag is not the yes string (any case), the
        					// new-test button is disabled and no context menu is registered;
        					// otherwise long-press editing and deleting are enabled. A missing
        					// user row throws, which is printed and leaves both in their default
        					// state.
        					if(!db.getSingleRecord(getString(R.string.tbl_user), new String[]{getString(R.string.Const_Can_Edit_Test)}, "user_ID = ?", lastLogin, null, null, null)[0].equalsIgnoreCase(getString(R.string.Const_yes)))
        						bttest.setEnabled(false);
        					else
        						registerForContextMenu(testList);
        				}catch (Exception e){e.printStackTrace();}
        				
        			}
        			else
        			{
        				// The placeholder is the only row; its text is what onItemClick compares
        				// against.
        				String[] noTest={this.getString(R.string.msg_test_not_created)};
        				ArrayAdapter<String> testAdapter=new ArrayAdapter<String>(this, R.layout.textview_, noTest);
            			testList.setAdapter(testAdapter);
        			}
        		}catch (Exception e){e.printStackTrace();}            	            	
        	}
        }catch (Exception e){e.printStackTrace();}
        
        //executes when the user picks a test from the list
        testList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			// The placeholder row is ignored by comparing its text, and a disabled user button
			// means there is no active user, so a warning is shown instead of the test.
			@Override
			public void onItemClick(AdapterView<?> parent, View view,	int position, long id) {
				// position indexes testName. The new screen starts before
				// finish(), so this screen leaves the back stack.
				if(!((TextView)view).getText().toString().equalsIgnoreCase(MySpellTestActivity.this.getString(R.string.msg_test_not_created)))
				if (btuser.isEnabled())
				{
					Bundle requestToTestView = new Bundle();
					// The adapter was built in testName order, so position gives the matching name
					// row.
					requestToTestView.putString(MySpellTestActivity.this.getString(R.string.Const_testName), testName[position][0]);
					testViewActivity.putExtras(requestToTestView);
					startActivity(testViewActivity);
					finish();
				}
				else
				{
					ShowWarning(MySpellTestActivity.this.getString(R.string.msg_plz_select_User_First), null);//Tell the user to select the which person is going to take test
				}
			}

		});	
                
        // Hands the current button text to UserList and closes this screen, which UserList is
        // expected to relaunch.
        btuser.setOnClickListener(new View.OnClickListener()
		{
        	@Override
        	public void onClick(View v)
			{
        		// The key comes from Const_user, while the name coming back is read under
        		// Const_userName in onCreate.
        		Bundle bundleUser=new Bundle();
        		bundleUser.putString(MySpellTestActivity.this.getString(R.string.Const_user), btuser.getText().toString());
				startActivity(new Intent(maincontext,UserList.class).putExtras(bundleUser));
				finish();
				
			}		
		});

        bttest.setOnClickListener(new View.OnClickListener()
		{
        	@Override
        	public void onClick(View v)
			{
				// lastLogin is read at click time, so it holds whatever onCreate last stored.
				take_Input(MySpellTestActivity.this.getString(R.string.msg_enter_test_name),callTestActivity,db, lastLogin[0]);		 			
			}		
		});
    }
    
    /**
     * Modal message with an OK button; with a null intent OK only closes the dialog, otherwise it
     * starts that intent for a result with request code 0.
     */
    public void ShowWarning(String msg, final Intent callIntent)
    {
    	AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		alertbox.setMessage(msg);
		alertbox.setPositiveButton(this.getString(R.string.msg_OK), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if (callIntent!=null)
				{
					Bundle request=new Bundle();
					request.putString(MySpellTestActivity.this.getString(R.string.Const_calling), MySpellTestActivity.this.getString(R.string.Const_main));
					startActivityForResult (callIntent, 0);
				}
			}			
		});
		alertbox.create();
		
		alertbox.show();
    }
    
    @Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation!=Configuration.ORIENTATION_LANDSCAPE)
		{
			int orientation=newConfig.orientation;
		}
	}
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
    {
            super.onCreateContextMenu(menu, v, menuInfo);
            MenuInflater inflater = getMenuInflater();
            // Menu with edit and delete items, handled in onContextItemSelected; it is registered
            // only for users allowed to edit tests.
            inflater.inflate(R.menu.context_menu, menu);
    }
    
    @Override
    protected void onStart() 
    {
      super.onStart();
      // Each onStart opens an analytics session and the matching onStop ends it, so sessions
      // follow the screen's visible periods; the key comes from a string resource.
      FlurryAgent.onStartSession(this, getString(R.string.flurry_key)); 
    }
    
    @Override
    protected void onStop() 
    {
      super.onStop();
      FlurryAgent.onEndSession(this);
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
            boolean isCalled=true;
            // ArrayAdapter uses the position as the item id, so info.id indexes testName and
            // testNameListString.
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            switch (item.getItemId()) {
            case R.id.edit:
            	editNote(info.id);
                    break;
            case R.id.delete:
            	 // Deleting asks for confirmation first; deleteFile runs only from the yes button.
            	 ShowWarningOC(getString(R.string.warning_delete_Test),info.id);
                    break;
            default:
            	// Unknown items are passed to the superclass and its return value is used.
            	isCalled=super.onContextItemSelected(item);
            }
            return isCalled;
    }
    
    /**
     * Deletes a test from the database: finds its primary key by name, removes matching rows from
     * the test, access, test-word and result tables, then restarts the screen. Rows in the words
     * table itself are left; only their links to the test are removed.
     */
    private void deleteFile(long id) {
    	Bundle testEdit=new Bundle();
		testEdit.putString(getString(R.string.Const_testName), testNameListString[(int) id]);
		// A new handler is opened because the one built in onCreate is local to that method.
		DBHandler db=new DBHandler(getApplicationContext(), getString(R.string.DBNAME), null, 1);
		//get test Id of the test name
		String[] testID=db.getSingleRecord(getString(R.string.tbl_Test),new String[]{getString(R.string.tbl_Test_pk)},"Test_Name = ?",new String[] {testName[(int) id][0]}, null, null, null);
		//delete the tuple from test and test access tbl
		db.deleteRecordsFromTable(getString(R.string.tbl_Test), getString(R.string.tbl_Test_pk)+" =?",testID);
		// Access, link and result rows are matched by the same test ID string array found above.
		db.deleteRecordsFromTable(getString(R.string.tbl_Test_Access), getString(R.string.tbl_Test_pk)+"=?",testID);
		//Delete test's record from test-word table
		db.deleteRecordsFromTable(getString(R.string.tbl_Test_Word), getString(R.string.tbl_Test_pk)+"=?",testID);
		//delete test's test results
		db.deleteRecordsFromTable(getString(R.string.tbl_Test_Result), getString(R.string.tbl_Test_pk)+"=?",testID);
		//call mySpellTestActivity again to update test list
		startActivity(new Intent(getApplicationContext(),MySpellTestActivity.class));
		// Finishing after the restart removes the instance whose list still shows the deleted
		// test.
		finish();		
	}

	/**
	 * Opens CreateTest for an existing test, passing its name and the check flag set to the
	 * Const_Check_false string.
	 */
	private void editNote(long id) {
		Bundle testEdit=new Bundle();
		testEdit.putString(getString(R.string.Const_testName), testName[(int) id][0]);
		testEdit.putString(getString(R.string.Const_Check_Flag), getString(R.string.Const_Check_false));
		startActivity(new Intent(mycontext, CreateTest.class).putExtras(testEdit));
		finish();
	}

	/**
     * Asks for the name of a new test and creates it.
     * @param msg input message on the input dialog
     * @param callIntent refered activity or caller activity
     * @param db database handler
     * @param userID id of the user owning the new test
     */
	public void take_Input(String msg,final Intent callIntent,final DBHandler db, final String userID)
	{		
		// Each call builds a new dialog with its own text field; an empty entry calls this method
		// again, giving a fresh dialog.
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		alertbox.setMessage(msg);
		Resources source = getResources();
		
		final EditText inputTestName=new EditText(getApplicationContext());
		Intent callTestActivity=new Intent(MySpellTestActivity.this, CreateTest.class);
		//Limiting the number of characters in test name 
		int maxLength=12;
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(maxLength);
		inputTestName.setFilters(FilterArray);

		// Set before the dialog is shown so a state save taken while it is open records it.
		newTestNameShown=true;
		alertbox.setView(inputTestName);
        alertbox.setPositiveButton(this.getString(R.string.Const_create_test), new DialogInterface.OnClickListener() {    @Override
        public void onClick(DialogInterface dialog, int whichButton)
        {
        	if (callIntent!=null)
        	{
		        	ContentValues testContent= new ContentValues();
		        	Resources createTestSource=MySpellTestActivity.this.getResources();
		        	String[] testAttribute=createTestSource.getStringArray(R.array.tbl_Test_attributes);
		        	int i=0;
		        	//check whether a test with this name already exists
		        	String[] checkTest=db.getSingleRecord(MySpellTestActivity.this.getString(R.string.tbl_Test), new String[]{MySpellTestActivity.this.getString(R.string.tbl_Test_pk)}, "Test_Name like ?", new String[]{inputTestName.getText().toString().trim()}, null, null, null);
		        	if (checkTest==null)
		        	{
		        	    //if test name is not empty
		        		try{
		        			// A name that is empty after trimming goes to the else branch, which
		        			// shows a toast and reopens the dialog.
		        			if(inputTestName.getText().toString().trim()!=null && !inputTestName.getText().toString().trim().equals(""))
		        			{
		        				// Six values are put in the order of tbl_Test_attributes, with i
		        				// running 0 to 5: name, three yes flags, the owner's user ID and
		        				// "0", the same layout that createUserNTest uses.
		        				testContent.put(testAttribute[i++], inputTestName.getText().toString().trim());
			        			testContent.put(testAttribute[i++], MySpellTestActivity.this.getString(R.string.Const_yes));
				        		testContent.put(testAttribute[i++], MySpellTestActivity.this.getString(R.string.Const_yes));
				        		testContent.put(testAttribute[i++], MySpellTestActivity.this.getString(R.string.Const_yes));
				        		testContent.put(testAttribute[i++], userID);
				        		testContent.put(testAttribute[i++], "0");
				        		
				        		// Only a positive new row ID continues; otherwise nothing further
				        		// happens and the button closes the dialog.
				        		long test_ID=db.insertRecord(testContent, MySpellTestActivity.this.getString(R.string.tbl_Test), MySpellTestActivity.this.getString(R.string.tbl_Test_pk));
				        		if (test_ID>0)
				        		{
				        			//Now create a table (test_Access to record information related to accesses of the tests between different users
				        			db.onCreate(MySpellTestActivity.this.getString(R.string.tbl_Test_Access),MySpellTestActivity.this.getString(R.string.tbl_Test_Access_pk), createTestSource.getStringArray(R.array.tbl_Test_Access_attrbutes));
				        	        
				        			//Record Test and user association
				                	ContentValues test_Access=new ContentValues();
				                	// The new test ID is stored as a string next to the owning
				                	// user's ID to record ownership.
				                	test_Access.put(MySpellTestActivity.this.getString(R.string.tbl_Test_pk), ""+test_ID);
				                	test_Access.put(MySpellTestActivity.this.getString(R.string.tbl_user_pk), userID);
				                	db.insertRecord(test_Access, MySpellTestActivity.this.getString(R.string.tbl_Test_Access), MySpellTestActivity.this.getString(R.string.tbl_Test_Access_pk));
				                	
				                	//call the caller activity
				                	Bundle request=new Bundle();
				        			request.putString(MySpellTestActivity.this.getString(R.string.Const_calling), MySpellTestActivity.this.getString(R.string.Const_main));
				        			// The trimmed name is passed on, exactly as it was stored.
				        			request.putString(MySpellTestActivity.this.getString(R.string.Const_testName), inputTestName.getText().toString().trim());
				        			callIntent.putExtras(request);
				        			// Cleared before dismissing so a later state save does not
				        			// reopen the dialog.
				        			newTestNameShown=false;
				        			dialog.dismiss();
				        			startActivityForResult (callIntent, 0);
				        			// The main screen is finished once CreateTest has been
				        			// started.
				        			finish();//To close the previous open activity
				        		}
				        	}
		        			else
		        			{
		        				// The retry uses the CreateTest intent built at the top of this
		        				// call and lastLogin[0] instead of the userID argument.
		        				Toast.makeText(getApplicationContext(), getString(R.string.msg_enter_test_name), Toast.LENGTH_SHORT).show();
		        				take_Input(getString(R.string.msg_enter_test_name),callTestActivity,db,lastLogin[0]);
		        			}		        		
			        	}
		        	catch(Exception e){e.printStackTrace();}
		        	}
		        	else
	        		Toast.makeText(getApplicationContext(), getString(R.string.msg_test_Created), Toast.LENGTH_SHORT).show();
        	}
        } })            

        .setNegativeButton(this.getString(R.string.Const_Cancle), new DialogInterface.OnClickListener() {  
            @Override
            public void onClick(DialogInterface dialog, int whichButton){
            	// Cancelling clears the flag so a recreated screen does not bring the dialog back.
            	newTestNameShown=false;
        	dialog.dismiss();
            	
        } });	
		
		// Kept in alert so onPause can dismiss it.
		alert=alertbox.create();
		alert.show();
	}
	
	@Override
	protected void onPause()
	{
		// The open dialog is dismissed on pause; newTestNameShown keeps its value, so a restored
		// instance can still reopen the name dialog.
		if(alert !=null && alert.isShowing()==true)
			alert.dismiss();
		super.onPause();		
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		Intent callTestActivity=new Intent(MySpellTestActivity.this, CreateTest.class);
		DBHandler db=new DBHandler(getApplicationContext(), getString(R.string.DBNAME), null, 1);
        
		// Android calls this only with saved state, so the bundle is non-null; onCreate has
		// already run and set lastLogin, which the reopened dialog uses.
		newTestNameShown=savedInstanceState.getBoolean(getString(R.string.Const_Create_Test_Shown));
		if(newTestNameShown==true)
			take_Input(getString(R.string.msg_enter_test_name),callTestActivity, db, lastLogin[0]);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stored before calling super so the flag is part of the saved bundle.
		outState.putBoolean(getString(R.string.Const_Create_Test_Shown), newTestNameShown);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Blocking notice shown when external storage is not mounted; OK hides and dismisses the
	 * dialog held in alert, then finishes the activity.
	 */
	public void ShowWarningNoSD(String msg)
    {
    	AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		alertbox.setMessage(msg);
		alertbox.setPositiveButton(this.getString(R.string.msg_OK), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				MySpellTestActivity.this.alert.hide();
				MySpellTestActivity.this.alert.dismiss();
				MySpellTestActivity.this.finish();
			}			
		});
		alert=alertbox.create();
		alert.show();
    }
	
	/**
	 * Yes/no confirmation for deleting the test at list id; no does nothing beyond the dialog
	 * closing.
	 */
	public void ShowWarningOC(String msg,final long id)
    {
    	AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		alertbox.setMessage(msg);
		alertbox.setPositiveButton(this.getString(R.string.Const_yes), new DialogInterface.OnClickListener() 
		{			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				deleteFile(id);
			}			
		}).setNegativeButton(this.getString(R.string.Const_no), new DialogInterface.OnClickListener()
		{			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}			
		});
		alertbox.create();
		alertbox.show();
    }
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	/**
	 * Seeds a first run: creates the user table and inserts the first user, then, if that insert
	 * returns a nonzero ID, creates the last-user and test tables, records that user as last
	 * active with the Const_time value, and inserts a default test they own. If the test row gets
	 * a positive ID, it also creates the access, words and test-word tables, links the test to the
	 * user, and inserts five words, each linked to the test. Finally the screen restarts so
	 * onCreate reads the seeded rows.
	 */
	public void createUserNTest(DBHandler db)
	{
		ContentValues test_Access=new ContentValues();//for Test_Access table
		Resources source = getResources();
		db.onCreate(getString(R.string.tbl_user), getString(R.string.tbl_user_pk),source.getStringArray(R.array.tbl_user_attributes));        		
		ContentValues cv = new ContentValues(); 
		String[] tbl_user= source.getStringArray(R.array.tbl_user_attributes);
		cv.put(tbl_user[0], this.getString(R.string.user_first));
		cv.put(tbl_user[1], this.getString(R.string.right));
		// The new user's row ID becomes the owner in the test row and the key stored in the
		// last-user and access tables.
		long id = db.insertRecord(cv, getString(R.string.tbl_user), getString(R.string.tbl_user_pk));
		if (id!=0)
		{

			db.onCreate(getString(R.string.tbl_Last_User), getString(R.string.tbl_Last_User_pk),source.getStringArray(R.array.tbl_Last_User_attributes));
			db.onCreate(getString(R.string.tbl_Test), getString(R.string.tbl_Test_pk),(source.getStringArray(R.array.tbl_Test_attributes)));
			ContentValues lastuserData = new ContentValues();
			
			String[] lastloginattributes=source.getStringArray(R.array.tbl_Last_User_attributes);
			lastuserData.put(lastloginattributes[0], id+"");
			lastuserData.put(lastloginattributes[1], getString(R.string.Const_time));
			db.insertRecord(lastuserData, getString(R.string.tbl_Last_User), getString(R.string.tbl_Last_User_pk));
			
			ContentValues testContent= new ContentValues();
	    	String[] testAttribute=source.getStringArray(R.array.tbl_Test_attributes);
	    	
			testContent.put(testAttribute[0], getString(R.string.default_test));
			testContent.put(testAttribute[1], getString(R.string.Const_yes));
			testContent.put(testAttribute[2], getString(R.string.Const_yes));
			testContent.put(testAttribute[3], getString(R.string.Const_yes));
			testContent.put(testAttribute[4], Long.toString(id));
			// The same six-column layout as take_Input: name, three yes flags, owner ID and "0".
			testContent.put(testAttribute[5], "0");
			
			long test_ID=db.insertRecord(testContent, getString(R.string.tbl_Test), getString(R.string.tbl_Test_pk));

			if (test_ID>0)
			{
				db.onCreate(getString(R.string.tbl_Test_Access),getString(R.string.tbl_Test_Access_pk), source.getStringArray(R.array.tbl_Test_Access_attrbutes));
				db.onCreate(getString(R.string.tbl_Words), getString(R.string.tbl_Words_pk), source.getStringArray(R.array.tbl_Words_attributes));
				db.onCreate(getString(R.string.tbl_Test_Word), getString(R.string.tbl_Test_Word_pk1), source.getStringArray(R.array.tbl_Test_Word_attribute));
	        	
				test_Access.put(getString(R.string.tbl_Test_pk), ""+test_ID);
				test_Access.put(getString(R.string.tbl_user_pk), id);
				db.insertRecord(test_Access, getString(R.string.tbl_Test_Access), getString(R.string.tbl_Test_Access_pk));
				String[] tbl_attStrings = source.getStringArray(R.array.tbl_Words_attributes);
				ContentValues wordData=new ContentValues();
				
				String[] spellings = source.getStringArray(R.array.word_spellings);
				String[] spellclip = source.getStringArray(R.array.word_spell_clip) ;
				String[] definition = source.getStringArray(R.array.word_definition);
				String[] sentence = source.getStringArray(R.array.word_sentence);
				String[] sentence_clip = source.getStringArray(R.array.word_sentence_clip);
				String[] imagePath = source.getStringArray(R.array.word_image);
				
				// Five words are taken from six parallel resource arrays at the same index, so
				// each array needs at least five entries; wordData is reused, and every key is
				// overwritten on each pass.
				for(int ii=0; ii<5; ii++)
				{
					wordData.put(tbl_attStrings[0], spellings[ii]);
					wordData.put(tbl_attStrings[1], spellclip[ii]);
					wordData.put(tbl_attStrings[2], definition[ii]);
					wordData.put(tbl_attStrings[3], sentence[ii]);
					wordData.put(tbl_attStrings[4], sentence_clip[ii]);
					wordData.put(tbl_attStrings[5], imagePath[ii]);
					// Every seeded word records the user_first string in the seventh column.
					wordData.put(tbl_attStrings[6], this.getString(R.string.user_first));
	        		
					// The returned word ID is linked to the default test through a test-word row.
					long wordID=db.insertRecord(wordData, this.getString(R.string.tbl_Words), this.getString(R.string.tbl_Words_pk));

					
					ContentValues tblDataTestName = new ContentValues();
					tblDataTestName.put(getString(R.string.tbl_Test_pk), test_ID);
					tblDataTestName.put(getString(R.string.tbl_Words_pk), wordID);
					
					db.insertRecord(tblDataTestName, this.getString(R.string.tbl_Test_Word), this.getString(R.string.tbl_Test_Word_pk1));
				}
			}
			// Restarting makes onCreate run again with the user table in place, so it takes the
			// normal display path.
			startActivity(new Intent(getApplicationContext(),MySpellTestActivity.class));
			finish();
		}
	}
	
	/**
	 * Copies the first line of an asset file to the app folder on external storage, if the file does not exist yet.
	 * @param file_Name name of the asset file
	 * @return an empty string
	 */
	public String createFilesAtStartUp(String file_Name)
	{
		// Only the first line is copied, through readLine. createNewFile returns false for an
		// existing file, so an existing copy is never overwritten, and result stays empty.
		AssetManager assetmanager=this.getAssets();
		String new_create_file_name=Environment.getExternalStorageDirectory().getAbsolutePath()+"/myspelltest/"+file_Name;
		String result="";
		try (InputStream inputStream = assetmanager.open(file_Name);
				BufferedReader bufure= new BufferedReader(new InputStreamReader(inputStream))) {
			File newFile=new File(new_create_file_name);
			if (newFile.createNewFile())
			{
				// Writes into the file that createNewFile just made empty.
				FileWriter fstream = new FileWriter(new_create_file_name);
				try (BufferedWriter out = new BufferedWriter(fstream)) {
					out.write(bufure.readLine());
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}	
		return result;
		
	}
	
	//Copies the predefined asset files to the app folder on external storage
	public void createFiles() {	    

	    // Creates the myspelltest folder if needed, then copies every file listed under the
	    // PreDefFiles asset folder into it with the same name; a failure on one file is printed
	    // and the loop moves on.
	    AssetManager assetManager = this.getAssets();
	    String[] files=null;
	    
	    File wordFile= new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/myspelltest");
        if (!wordFile.exists())
        	wordFile.mkdirs();

	    try {
	        files = assetManager.list("PreDefFiles");
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	    
	    for(String filename : files) {
	        try (InputStream in = assetManager.open("PreDefFiles/"+ filename);
	          OutputStream out = new FileOutputStream(Environment.getExternalStorageDirectory().getAbsolutePath()+"/myspelltest/"+filename)) {
	          copyFile(in, out);
	          out.flush();
	        } catch(Exception e) {
	            e.printStackTrace();
	        }       
	    }
	}

	private void copyFile(InputStream in, OutputStream out) throws IOException {
		    // Copies in chunks of up to 1024 bytes until read returns -1, writing only the count
		    // just read; a 2500-byte asset goes out as 1024, 1024 and 452 bytes.
		    byte[] buffer = new byte[1024];
		    int read;
		    while((read = in.read(buffer)) != -1){
		      out.write(buffer, 0, read);
		    }
	}	
}
