/*
 * Shows the stored user names, sorted without regard to case, as a single-choice list and keeps
 * the chosen user in the last-user table. On create it checks the row of the last selected user;
 * if none matches, it checks the first user and records that choice. Each later tap records the
 * tapped user's key. A long press offers edit, which opens User in edit mode, and delete, which
 * after confirmation removes the user with their results and word rows and reloads this screen.
 * The history button and back both need a checked row; back then opens the main activity.
 */
package com.melnobex.myspelltest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.melnobex.myspelltest.sqlite.DBHandler;

public class UserList extends Activity
{
	private AdView adView;
    private AdRequest adRequest;
    /**
     * Names in display order. List positions and context-menu ids index into this array, so it
     * must match the adapter contents.
     */
    String[] userList;
    ListView userlstuserlist;
    
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.user_list);
        adView = (AdView) findViewById(R.id.adduserlist);
        adRequest = new AdRequest();
        adRequest.addTestDevice(getString(R.string.Addmob_Test_Device_ID));
		adRequest.addTestDevice(AdRequest.TEST_EMULATOR);   
	    adView.loadAd(adRequest);
	    
	    final DBHandler db=new DBHandler(getApplicationContext(),getString(R.string.DBNAME),null,1);
	    userlstuserlist = (ListView) findViewById(R.id.user_list_lst_userlist);	   	    
	    Button btnuserlistnewuser=(Button)findViewById(R.id.user_list_btn_new_user);
	    Button btnuserlisthistory=(Button)findViewById(R.id.user_list_btn_history);
	    final Bundle requestUSer=getIntent().getExtras();
	    // Sorting with COLLATE NOCASE keeps letter case from affecting the order; a null result is
	    // handled as having no users.
	    userList=db.getSingleRecord(getString(R.string.tbl_user),new String[]{getString(R.string.Const_User_Name)}, null, null, null, null,getString(R.string.Const_User_Name)+" COLLATE NOCASE");
	           	    
	    final Context ulcontext = getApplicationContext();
	    
	    //Listview
	    
	    try
		{	    	
		    if (userList != null)
		    {				   				    	
				// lastUserName is null when the last-user row names no existing user; then no row
				// matches below and the first user is taken.
				String[][] lastUserName=db.selectRawQuery(getString(R.string.query_fetch_name_of_Last_Selected_USer));
				// Set once a stored last user matches a row, which skips the fallback below.
				boolean userSelectionDone=false;				
				ListAdapter adapter=new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, userList);				
				userlstuserlist.setAdapter(adapter);				
				userlstuserlist.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
								
				for(int index=0;index<=userList.length-1;index++)
				{										
					// Names are compared ignoring case after trimming the list entry. With last
					// user "Ann" and list ["ann", "Bob"], row 0 is checked and the loop stops.
					if(lastUserName!=null && lastUserName[0][0].equalsIgnoreCase(userList[index].trim()))
					{
						userlstuserlist.setItemChecked(index,true);
						userlstuserlist.setSelected(true);
						userlstuserlist.setFocusable(true);						
						userSelectionDone=true;	
						break;
					}					
				}
				// No stored last user matched, so row 0 is checked and its key is written to the
				// last-user table with no where clause.
				if(!userSelectionDone)
				{					
					userlstuserlist.setItemChecked(0,true);
					String[] userid=db.getSingleRecord(getString(R.string.tbl_user), new String[]{getString(R.string.tbl_user_pk)},"User_Name = ?", new String[]{userList[0]}, null, null, getString(R.string.Const_User_Name));
					Bundle parameter=new Bundle();
					parameter.putString(getString(R.string.Const_userName), userList[0]);
					ContentValues userData=new ContentValues();
					userData.put(getString(R.string.tbl_user_pk), userid[0]) ;
					db.onUpdateRecord(getString(R.string.tbl_Last_User), userData, null, null);
				}		        
				// The context menu is registered only when users exist, so the placeholder row
				// offers no edit or delete.
				registerForContextMenu(userlstuserlist);						
						        
		    } 
		    else 
		    {
		    	// With no users, a single message row stands in for the list.
		    	ListAdapter adapter = new ArrayAdapter<String>(this,R.layout.textview_,new String[] {getString(R.string.msg_No_Users_Created) });
		    	userlstuserlist.setAdapter(adapter);
		    }
		} 
		catch (Exception e) 
		{ 
		}
	    	   
	    //OnItemClick on Listview of user
	    
	    userlstuserlist.setOnItemClickListener(new AdapterView.OnItemClickListener() 
	    {			
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
			{				
				// Rows use the built-in multiple-choice item, a CheckedTextView, so the clicked
				// view can be cast to TextView to read the name used to find the user's key.
				String[] userid=db.getSingleRecord(getString(R.string.tbl_user), new String[]{getString(R.string.tbl_user_pk)},"User_Name = ?", new String[]{((TextView)view).getText().toString()}, null, null, getString(R.string.Const_User_Name));
				Bundle parameter=new Bundle();
			    parameter.putString(getString(R.string.Const_userName), ((TextView)view).getText().toString());
			    ContentValues userData=new ContentValues();
				userData.put(getString(R.string.tbl_user_pk), userid[0]) ;
				// The last-user row is updated with no where clause, so each tap replaces the
				// stored key.
				db.onUpdateRecord(getString(R.string.tbl_Last_User), userData, null, null);							  		    
			}		    	
	    });
	    
	    //Create History button 
	    
	    btnuserlisthistory.setOnClickListener(new View.OnClickListener()
	    {		    	
			public void onClick(View v) 
			{												
				try
				{
					// getCheckedItemPosition returns -1 when no row is checked, so history opens
					// only after a selection.
					if (userlstuserlist.getCheckedItemPosition() < 0)
					{
						Toast.makeText(getApplicationContext(), getString(R.string.msg_Please_Select_User), Toast.LENGTH_SHORT).show();						
					} 
					else
					{
						Bundle requestParameter=new Bundle();
						requestParameter.putString(getString(R.string.Const_testName),"");		    				
						startActivity(new Intent(ulcontext,TestHistory.class).putExtras(requestParameter));						
					}				
				} 
				catch (Exception ee) 
				{				
					ee.printStackTrace();
				}
			}
		});
	    
	    //New User Button
	    
	    btnuserlistnewuser.setOnClickListener(new View.OnClickListener() 
	    {		    	
			public void onClick(View v) 
			{
				Bundle newBundle=new Bundle();
				// Forwards the Const_user value from this activity's own extras; requestUSer must
				// be non-null here.
				newBundle.putString(getString(R.string.Const_user), requestUSer.getString(getString(R.string.Const_user)));
				startActivity(new Intent(ulcontext,User.class).putExtras(newBundle));
				finish();
				
			}
		});	    
    }
	    
	    //context menu
	    @Override
	    public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo)
	    {
	            super.onCreateContextMenu(menu, v, menuInfo);
	            MenuInflater inflater = getMenuInflater();
	            inflater.inflate(R.menu.context_menu, menu);
	    }

	    @Override
	    public boolean onContextItemSelected(MenuItem item) 
	    {
	            // For an ArrayAdapter the item id equals the row position, so info.id indexes
	            // userList directly.
	            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	            switch(item.getItemId()) 
	            {
		            case R.id.edit:
		                    editNote(info.id);
		                    return true;
		            case R.id.delete:		                    
		                    ShowWarningOC(getString(R.string.warning_user_remove),info.id);
		                    return true;
		            default:
		                    return super.onContextItemSelected(item);
	            }
	    }

	    private void deleteFile(long id)
	    {	    
	    	// At least one user must remain. With two users the delete goes ahead; with one, a
	    	// toast refuses it.
	    	if(userList.length>1)
	    	{
	    		DBHandler db=new DBHandler(getApplicationContext(), getString(R.string.DBNAME), null, 1);
	    		try
	    		{
	    			// The name at the row position selects the user's key. A null result skips
	    			// every delete, but the screen still reloads.
	    			String[] userID=db.getSingleRecord(getString(R.string.tbl_user), new String[]{getString(R.string.tbl_user_pk)},"User_Name = ?",new String[]{userList[(int)id]},null,null,null);
		    		if(userID!=null)
		    		{
		    			// Deletes the user, then that user's results and the correct and incorrect
		    			// word rows for those results. Result ids are read before the result rows
		    			// are removed, because the word tables are cleared by those ids, one at a
		    			// time, afterwards.
		    			db.deleteRecordsFromTable(getString(R.string.tbl_user), getString(R.string.tbl_user_pk)+" = ?", userID);
		    			if(db.checkTableExistence(getString(R.string.tbl_Test_Result)))
		    			{
		    				String[] resultIDs=db.getSingleRecord(getString(R.string.tbl_Test_Result), new String[]{getString(R.string.tbl_Test_Result_pk)},getString(R.string.tbl_user_pk)+" = ?", userID, null, null, null);
		    				db.deleteRecordsFromTable(getString(R.string.tbl_Test_Result), "User_Id = ?", userID);
		    				for(int i=0; resultIDs!=null && i<resultIDs.length; i++)
		    				{
		    					db.deleteRecordsFromTable(getString(R.string.tbl_Test_Result_Correct_Words),getString(R.string.Const_result_ID)+" = ?", new String[]{resultIDs[i]});
		    					db.deleteRecordsFromTable(getString(R.string.tbl_Test_Result_InCorrect_Words),getString(R.string.Const_result_ID)+" = ?", new String[]{resultIDs[i]});
		    				}
		    				
		    			}
		    		}
		    		// Restarting this activity with the same extras rebuilds the list from the
		    		// database after the delete.
		    		startActivity(new Intent(getApplicationContext(),UserList.class).putExtras(getIntent().getExtras()));
					finish();	
	    		}
	    		catch(NullPointerException ee)
	    		{		    			
	    			ee.printStackTrace();
	    		}		    		
	    	}
	    	else
	    	{
	    		Toast.makeText(getApplicationContext(), getString(R.string.msg_Cannot_Delete_User), Toast.LENGTH_SHORT).show();
	    	}
	    }

	    /**
	     * Opens User in edit mode. The name under Const_userName makes User prefill the form, and
	     * a non-null Const_edit makes its save update instead of insert. This screen finishes, so
	     * User returns to a freshly built list.
	     */
	    private void editNote(long id)
	    {	   
	            Bundle userEdit=new Bundle();
	            userEdit.putString(getString(R.string.Const_userName),userList[(int)id]);
	            userEdit.putString(getString(R.string.Const_user),userList[(int)id]);
	            userEdit.putString(getString(R.string.Const_edit),getString(R.string.Const_Check_true));
	            startActivity(new Intent(getApplicationContext(),User.class).putExtras(userEdit));
	            finish();	            
	    }
	    
	    //Asks for confirmation before deleting the selected user
 		public void ShowWarningOC(String msg,final long id)
 		{	 			
 			// Yes deletes the user at the given row position; No closes the dialog without
 			// changes.
 			android.app.AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
 			alertbox.setMessage(msg);
 			alertbox.setPositiveButton(getString(R.string.Const_yes),new DialogInterface.OnClickListener()
 			{
 				public void onClick(DialogInterface arg0, int arg1)
 				{					
 					deleteFile(id);	 					    					    					    				 			    				 			
 				}				
 			});
 			
 			alertbox.setNegativeButton(getString(R.string.Const_no), new DialogInterface.OnClickListener() 
 			{
 				public void onClick(DialogInterface arg0, int arg1) 
 				{
 					
 				}
 			});	 			 			
 			alertbox.create();	 		       
 	        alertbox.show(); 
 		}
		
		@Override
		public void onBackPressed() 
		{
			// Back is blocked until a row is checked; then the main activity is started and this
			// one finishes.
			if(userlstuserlist.getCheckedItemPosition() < 0)
 			{
				Toast.makeText(getApplicationContext(), getString(R.string.msg_Please_Select_User), Toast.LENGTH_SHORT).show();
			}	 				
 			else
 			{	
				startActivity(new Intent(getApplicationContext(),MySpellTestActivity.class));
				finish();
 				super.onBackPressed();
 			}
		}
		
		@Override
		protected void onStart()
		{
			super.onStart();
			// Opens an analytics session that onEndSession in onStop closes.
			FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
		}
		
		@Override
		protected void onStop()
		{
			super.onStop();
			FlurryAgent.onEndSession(this);
		}
}
