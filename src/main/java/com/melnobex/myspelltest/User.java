/*
 * Shows a form for creating or editing one user: a name field, and a checkbox saved as a yes or no
 * rights value in the user table. onCreate reads the incoming extras, prefills the form when a
 * user name is passed, and keeps that user's key in editUserID for the save handler. Saving checks
 * the trimmed name, rejects duplicates, then inserts or updates the row and returns to UserList
 * with the caller's Const_user value. Back also returns to UserList, and onStart and onStop open
 * and close an analytics session for each visible period.
 */
package com.melnobex.myspelltest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.melnobex.myspelltest.sqlite.DBHandler;

public class User extends Activity
{
	private AdView adView;
    private AdRequest adRequest;
    /**
     * Key of the user being edited, looked up in onCreate from the Const_userName extra. When it
     * is null the duplicate check covers every row; otherwise it skips this key, and an update
     * uses it as the where argument.
     */
    String[] editUserID;
    
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.user);
        adView = (AdView) findViewById(R.id.adduser);
        adRequest = new AdRequest();
        // Registering test devices makes ad requests from them, and from the emulator, receive
        // test ads.
        adRequest.addTestDevice(getString(R.string.Addmob_Test_Device_ID));
		adRequest.addTestDevice(AdRequest.TEST_EMULATOR);   
	    adView.loadAd(adRequest);
	    
	    final EditText usertxtname=(EditText)findViewById(R.id.user_txt_username);	    
	    ImageButton userbtnsave=(ImageButton)findViewById(R.id.user_ibt_save1);
	    final Intent callIntent = new Intent(this,CreateTest.class);
	    final CheckBox userchkrights=(CheckBox)findViewById(R.id.user_chk_right);
	    final Bundle request=getIntent().getExtras();
	    final DBHandler db=new DBHandler(getApplicationContext(),getString(R.string.DBNAME),null,1);
	    final Resources source=getResources();
	    final Bundle lastBundle=new Bundle();
	    try
	    {
	    	// Copies the caller's Const_user value into the bundle later passed back to UserList.
	    	// With no extras, request is null, the exception is printed and the bundle stays
	    	// empty.
	    	lastBundle.putString(getString(R.string.Const_user), request.getString(getString(R.string.Const_user)));
	    }
	    catch(Exception ee)
	    {
	    	ee.printStackTrace();
	    }
	    
	    ListView view = (ListView) findViewById(R.id.user_list_lst_userlist);   	   
	    db.getSingleRecord(getString(R.string.tbl_user), new String[]{"User_Name"}, null, null,null,null, null);
	    
	    try
	    {
	    	// When verifyTable returns false for the user table and its attribute list, the rights
	    	// box is checked and disabled, so the saved user gets rights. A box that is already
	    	// checked is left enabled.
	    	if (!db.verifyTable(getString(R.string.tbl_user),source.getStringArray(R.array.tbl_user_attributes)))
	    	{
	    		if(!userchkrights.isChecked())
	    		{
	    			userchkrights.setChecked(true);
	    			userchkrights.setEnabled(false);
	    		}		   			
	    	}
		      
		    // A non-empty Const_userName extra loads that user's key and stored rights value. A
		    // missing extra throws, the empty catch swallows it, and the form stays blank.
		    if(request.getString(getString(R.string.Const_userName)).length()>=1)
		    {
		    	editUserID=db.getSingleRecord(getString(R.string.tbl_user), new String[]{getString(R.string.tbl_user_pk)}, "User_Name = ?",new String[]{request.getString(getString(R.string.Const_userName))}, null, null, null);
		    	String[] userRight=db.getSingleRecord(getString(R.string.tbl_user), new String[]{getString(R.string.Const_Can_Edit_Test)}, "User_Name = ?",new String[]{request.getString(getString(R.string.Const_userName))}, null, null, null);
		    	if(editUserID!=null)
		    	{ 	      		     			     				    	    		    	    		        	    	
		    		usertxtname.setText(request.getString(getString(R.string.Const_userName)));		    		    	    				    	    	
		    	}
		    	if(userRight!=null)
		    	{	    		
		    		// The stored value is matched to Const_yes ignoring case, so any other value,
		    		// including Const_no, clears the box.
		    		if(userRight[0].equalsIgnoreCase(getString(R.string.Const_yes)))
		    		{
		    			userchkrights.setChecked(true);		    		
		    		}
		    		else
		    		{
		    			userchkrights.setChecked(false);		    		
		    		}
		    	}
		    }
	    }
	    catch(Exception e)
	    {		    			    
	    }	    	   
	    
	    try
	    {
	    	userbtnsave.setOnClickListener(new View.OnClickListener()
	    	{
	    		public void onClick(View v) 
	    		{
	    			try
					{
	    				// Blank or whitespace-only names are rejected. The duplicate check and
	    				// the stored name both use the trimmed text.
	    				if(!usertxtname.getText().toString().trim().equalsIgnoreCase(""))
	    				{
	    					String[] userCheck = null;
	    					// Duplicate-name check. In edit mode the row being edited is excluded
	    					// by key, so keeping the same name is allowed. NOCASE ignores ASCII
	    					// case, so "Ann" and "ann" count as the same name.
	    					if(editUserID==null)
	    					{
	    						userCheck=db.getSingleRecord(getString(R.string.tbl_user), new String[]{getString(R.string.tbl_user_pk)}, "User_Name = ? COLLATE NOCASE", new String[]{usertxtname.getText().toString().trim()}, null, null, null);	    						
	    					}
	    					else
	    					{
	    						userCheck=db.getSingleRecord(getString(R.string.tbl_user), new String[]{getString(R.string.tbl_user_pk)}, "User_Name = ? COLLATE NOCASE and "+getString(R.string.tbl_user_pk)+" != ?", new String[]{usertxtname.getText().toString().trim(),editUserID[0]}, null, null, null);	    						
	    					}
	    							    							    					 			    							    						    					
	    					// A null result means no other row has this name, so the values are
	    					// built. Otherwise a warning is shown and nothing is saved.
	    					if(userCheck==null)
	    					{	    						
	    						final ContentValues cv=new ContentValues();
	    						// The first entry of the user attribute array names the name
	    						// column, and the second names the rights column.
	    						String tbl_user[]=source.getStringArray(R.array.tbl_user_attributes);
	    						cv.put(tbl_user[0], usertxtname.getText().toString().trim());
	    						if(userchkrights.isChecked())
	    						{    			    										    							
	    							cv.put(tbl_user[1],getString(R.string.Const_yes));
	    						}
	    						else
					    		{
					    			cv.put(tbl_user[1],getString(R.string.Const_no));				    							    			
					    		}
	    						try 
	    						{
	    							// No extras or a missing Const_edit extra means a new user;
	    							// otherwise the row whose key is in editUserID is updated.
	    							if(request==null || request.getString(getString(R.string.Const_edit))==null)
	    							{
	    								// A return of zero from insertRecord is treated as
	    								// failure; it only shows an error toast and keeps the form
	    								// open.
	    								if (db.insertRecord(cv, getString(R.string.tbl_user), getString(R.string.tbl_user_pk)) != 0)
		    							{
	    									// If the last-user table does not exist yet, it is
	    									// created first. Control then returns to UserList.
	    									if (!db.checkTableExistence(getString(R.string.tbl_Last_User)))
	    									{
	    										String[] attributes=source.getStringArray(R.array.tbl_Last_User_attributes);
	    										db.onCreate(getString(R.string.tbl_Last_User),getString(R.string.tbl_Last_User_pk), attributes);
	    									}
	    									// lastBundle carries Const_user to UserList, whose
	    									// new-user button reads that extra from its own
	    									// intent.
	    									startActivity(new Intent(getApplicationContext(),UserList.class).putExtras(lastBundle));
	    									finish();
			    						}
		    							else
		    							{
			    							Toast.makeText(getApplicationContext(), getString(R.string.err_create_user), Toast.LENGTH_SHORT).show();		    								
			    						}
	    							}
	    							else
	    							{
	    								// The update matches the primary key against editUserID,
	    								// so the row keeps its key while its name and rights
	    								// change.
	    								db.onUpdateRecord(getString(R.string.tbl_user), cv, getString(R.string.tbl_user_pk)+" = ?", editUserID);
	    								startActivity(new Intent(getApplicationContext(),UserList.class).putExtras(lastBundle));
		    							finish();
	    							}
	    								    							   							    					
								} 	    					
	    						catch (Exception ee) 
	    						{															
									ee.printStackTrace();
								}	    							    						    				    						
	    					}
	    					else
	    					{
	    						Toast.makeText(getApplicationContext(), getString(R.string.warning_user_exist), Toast.LENGTH_SHORT).show();
	    					}   						    					       		    					    							
	    				}
	    				else	    				
	    				{	    						    						
	    					Toast.makeText(getApplicationContext(), getString(R.string.warning_user_not_blank), Toast.LENGTH_SHORT).show();			    					
	    				}
					} 	    				    					    			    				 
	    			catch(Exception ee)
	    			{				
						ee.printStackTrace();
					} 			    				    					    				    				
	    		}
	    	});
	    } 
	    catch(Exception ee)
		{
	    	ee.printStackTrace();
	    }
	    
    }
	    
	    //Function to take input for creating a test	    
	   public void take_Input(String msg,final Intent callIntent,final DBHandler db)
		{				    		    		
			// Asks for a test name in a dialog. On confirm with a non-empty name, a test row is
			// inserted with that name, three Const_yes values and "0", in the order of the test
			// attribute array, and a positive new key is shown in a toast. Whenever callIntent is
			// non-null, CreateTest is then started for a result with Const_calling set to
			// Const_main and the typed name. A blank name therefore shows a warning but still
			// opens CreateTest with an empty test name.
			AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
			alertbox.setMessage(msg);
			final EditText inputTestName = new EditText(getApplicationContext());
			alertbox.setView(inputTestName);
			alertbox.setPositiveButton(getString(R.string.Const_create_test),new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface arg0, int arg1)
				{
					if(callIntent!=null)
					{							
						final ContentValues testContent=new ContentValues();
						final String[] testAttribute=getResources().getStringArray(R.array.tbl_Test_attributes);
						int index=0;
						try 
					    {
							if(inputTestName.getText().toString()!=null && !inputTestName.getText().toString().equals(""))
							{
								testContent.put(testAttribute[index++],inputTestName.getText().toString());
								testContent.put(testAttribute[index++], getString(R.string.Const_yes));
								testContent.put(testAttribute[index++],  getString(R.string.Const_yes));							
								testContent.put(testAttribute[index++], getString(R.string.Const_yes));							
								testContent.put(testAttribute[index++],"0");
								long test_ID=db.insertRecord(testContent, getString(R.string.tbl_Test),getString(R.string.tbl_Test_pk));
								if(test_ID>0)
								{
									Toast.makeText(getApplicationContext(), test_ID+"", Toast.LENGTH_SHORT).show();
								}
							}							
							else
							{
								Toast.makeText(getApplicationContext(), getString(R.string.msg_enter_test_name), Toast.LENGTH_SHORT).show();    
							}    							
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					    Bundle request=new Bundle();
					    request.putString(getString(R.string.Const_calling), getString(R.string.Const_main));
					    request.putString(getString(R.string.Const_testName), inputTestName.getText().toString());
						callIntent.putExtras(request);
					    startActivityForResult(callIntent, 0);					    
					}
				}				
			});
			 
			alertbox.setNegativeButton(getString(R.string.msg_Cancle), new DialogInterface.OnClickListener() 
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
			try
			{
				// The default back handling finishes this activity; UserList is then started with
				// the extras this activity received.
				super.onBackPressed();
				Bundle userListBundle=this.getIntent().getExtras();
				startActivity(new Intent(getApplicationContext(),UserList.class).putExtras(userListBundle));
				finish();
			} 
			catch (Exception ee) 
			{
				ee.printStackTrace();
			}
		}
		
		
		@Override
		protected void onStart()
		{
			super.onStart();
			// Each onStart opens an analytics session that the matching onStop closes, so the
			// calls stay paired for each visible period.
			FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
		}
		
		@Override
		protected void onStop()
		{
			super.onStop();
			FlurryAgent.onEndSession(this);
		}	
	
}
