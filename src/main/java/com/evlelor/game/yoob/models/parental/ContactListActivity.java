/*
 * Shows the device's contacts as a selectable list for a child profile passed in the launching
 * intent, and returns the selection to the caller. onCreate starts a chain of ContactsTask runs.
 * Each run reads the next page from one shared cursor sorted by display name, in the background,
 * and appends the phone numbers to one growing list. On the UI thread it then either builds the
 * ContactListAdapter, seeded with the profile's saved selections, or reloads it, and starts the
 * next run until the cursor is exhausted and closed. The add button returns the adapter's
 * selection with RESULT_OK; skip and back return RESULT_CANCELED.
 */
package com.evlelor.game.yoob.models.parental;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.evlelor.game.yoob.GlobalValues;
import com.evlelor.game.yoob.R;
import com.evlelor.game.yoob.activities.UserAppsActivity;
import com.evlelor.game.yoob.adapter.ContactListAdapter;
import com.evlelor.game.yoob.analytics.MyAnalytics;
import com.evlelor.game.yoob.profile.Profile;
import com.evlelor.game.yoob.profile.ProfilesManager;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactListActivity extends Activity {

	private ListView contactList;
	public static int ACTIVITY_RESULT_CODE = 137;
	public static final String PROFILE_KEY = "child_profile";
	public static final String SELECTED_CONTACTS = "selected_contacts";
	public static final String NEW_CONTACT_LIST = "new_contact_list";
	/**
	 * Must be set before the first onPostExecute, which reads its selected contacts to build the
	 * adapter.
	 */
	private Profile currentProfile;
	private ProfilesManager profilesManager;
	private ContactListAdapter adapter;
	/**
	 * Holds a copy of the accumulated list made on each page, so the adapter's data is not the
	 * list that the next background run keeps appending to.
	 */
	private ArrayList<HashMap<String, String>> newList;
	/**
	 * Kept so the inner task can pass the activity to the adapter, since inside the task "this" is
	 * the task.
	 */
	private Context ctx;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		((MyAnalytics) getApplication()).getTracker(MyAnalytics.TrackerName.APP_TRACKER);
		setContentView(R.layout.activity_contact_list);
		ctx = this;
		
		profilesManager = new ProfilesManager(this);
		
		Bundle extras = getIntent().getExtras();
		
		if(extras != null) {
			try {
				currentProfile = extras.getParcelable(PROFILE_KEY);
				// getParcelable returns null when the key is absent, and instanceof is false for
				// null, so a missing profile also ends the activity here.
				if(!(currentProfile instanceof Profile)) {
					finish();
					return;
				}
			}catch (Exception e) { e.printStackTrace(); }

			contactList = (ListView) findViewById(R.id.contact_list);
			ContactsTask contactTask = new ContactsTask();
			// Null third and fourth parameters tell doInBackground to start a new list and open a
			// new cursor; the adapter is still null at this point.
			contactTask.execute(adapter, contactList, null, null);
			
			((TextView) findViewById(R.id.add_contacts)).setTextSize(pixelsToSp(0.035f));
			((TextView) findViewById(R.id.add_contacts)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
		
					// Until the first page has built the list there is no selection to hand back.
					if(adapter == null) return;
					Intent resultIntent = new Intent();
					resultIntent.putExtra(NEW_CONTACT_LIST, adapter.selectedContactsToString());
					setResult(RESULT_OK, resultIntent);
					finish();
				}
			});
			
			((TextView) findViewById(R.id.skip)).setTextSize(pixelsToSp(0.035f));
			
			((TextView) findViewById(R.id.skip)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
		
					Intent resultIntent = new Intent();
					setResult(RESULT_CANCELED, resultIntent);
					finish();
				}
			});
			
			try {
				UserAppsActivity.homeKeyLock.unlock();
			} catch (Exception e) { e.printStackTrace(); }
	
		} else {
			finish();
		}
	}
	
	@Override
    public void onBackPressed() {
		Intent resultIntent = new Intent();
        setResult(RESULT_CANCELED, resultIntent);
        // The result has to be set before the activity finishes for the caller to receive it.
        super.onBackPressed();
        finish();
    }

	/**
	 * Parses text shaped like a HashMap's toString of true values into a map of those keys; an
	 * empty string gives an empty map.
	 */
	public HashMap stringToMap(String hashMap) {
		HashMap<String, Boolean> inputMap = new HashMap<String, Boolean>();
		
		if(hashMap.length() == 0) {
			return inputMap;
		}
		
		// Dropping the first character and the last six ("=true}") turns "{a=true, b=true}" into
		// "a=true, b", which splits into "a" and " b".
		String[] keyValues = hashMap.substring(1, hashMap.length()-6).split("=true,");
		for(int i=0;i<keyValues.length;i++) {
			// Every key after the first keeps the space that followed the comma, so it is stripped
			// here.
			if(keyValues[i].charAt(0) == ' ') {
				keyValues[i] = keyValues[i].substring(1, keyValues[i].length());
			}
			inputMap.put(keyValues[i], true);
		}
		
		return inputMap;
	}
		
    /**
     * Scales text to the screen diagonal: on 1080x1920 the square root of the area is 1440, and
     * 0.035 of that is 50.4 px, which becomes 16.8 sp at a scaled density of 3.
     */
    public float pixelsToSp(float ratio) {
   	 
        int size = GlobalValues.getScreenHeight()*GlobalValues.getScreenWidth();
        float pixels = (float) (ratio*Math.sqrt(size));
        
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        return (pixels / scaledDensity);
    }
    
   @Override
    protected void onStart() {
	   // Reports activity start and stop to Google Analytics so screen sessions are tracked.
	   GoogleAnalytics.getInstance(this).reportActivityStart(this);
	   super.onStart();
	 }

	 @Override
	 protected void onStop() {
		 GoogleAnalytics.getInstance(this).reportActivityStop(this);
		 super.onStop();
	 }	 
	
	/**
	 * Reads the contacts table unsorted and makes one map per phone number. A contact that throws
	 * while being read is skipped silently.
	 */
	public ArrayList<HashMap<String, String>> getContacts() {
				
		ArrayList<HashMap<String, String>> contacts = new ArrayList<HashMap<String, String>>();
		int contactsAdded = 0;
		 getContentResolver();
		 Cursor cur = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
	                
		 while(cur.moveToNext()) {
			 
			 // The limit is only checked between contacts, so a contact with several numbers can
			 // push the result past ten entries.
			 if(contactsAdded > 9) {
				 break;
			 }
			 
	         try {
	             String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
	        	 String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
	        	 String picture = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));
	        	 cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

	             if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0 ) {
	            	 
	            	 
	    	    	// Runs a separate query for each contact to get its phone rows.
	    	    	Cursor pCur = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID +" = "+ id, null, null);
	    	    	while(pCur.moveToNext()) {
	    	    		 String phoneNo = pCur.getString(pCur.getColumnIndex("data1"));
	    	    		         	    		        
	    	    		HashMap<String, String> map = new HashMap<String, String>();
	    	    		map.put("icon", picture); map.put("name", name); map.put("number", phoneNo);
	    	    		
	    	    		contactsAdded++;
	    	    		
	    	    		contacts.add(map);	    	    		
	    	    	}
	    	    	pCur.close();	    	    
	             }

	         } catch(Exception e) {
	          	  
	         }
	     }
		 cur.close();
		 
		 return contacts;
	}
	
	/**
	 * Reads one page into the given list, stopping once five or more numbers have been added since
	 * this call. For example, contacts with 2, 2 and 2 numbers raise the count to 2, 4 and 6, and
	 * the check before the fourth contact stops the page at six entries.
	 */
	public Object[] getContacts(ArrayList<HashMap<String, String>> contacts, Cursor cur) {
				
		int contactsAdded = 0;	                
		Object[] data = new Object[2];
		
		// check the page limit before advancing so the next page starts at the first unread row
		while(contactsAdded <= 4 && cur.moveToNext()) {
			 
	         try {
	             String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
	        	 String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
	        	 String picture = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));
	        	 cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

	             if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0 ) {
	            	 
	    	    	Cursor pCur = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID +" = "+ id, null, null);
	    	    	while(pCur.moveToNext()) {
	    	    		 String phoneNo = pCur.getString(pCur.getColumnIndex("data1"));
	    	    		         	    		        
	    	    		 // Numbers containing a comma are left out and do not count toward the
	    	    		 // page limit.
	    	    		 if(phoneNo.contains(",")) {
	    	    			 continue;
	    	    		 }
	    	    		 
	    	    		HashMap<String, String> map = new HashMap<String, String>();
	    	    		map.put("icon", picture); map.put("name", name); map.put("number", phoneNo);
	    	    		
	    	    		contactsAdded++;
	    	    		
	    	    		contacts.add(map);	    	    		
	    	    	}
	    	    	pCur.close();	    	    
	             }

	         } catch(Exception e) {
	          	  
	         }
	     }
		 
		// Returning the same cursor lets the next run resume from the row where this page stopped.
		data[0] = contacts;
		data[1] = cur;
		return data;
	}
	
	/**
	 * Loads one page per run; params[2] is the list to append to and params[3] the cursor to
	 * continue from, both null for the first page.
	 */
	protected class ContactsTask extends AsyncTask<Object, Void, Object[]> {

		private ContactListAdapter taskAdapter;
		private ListView taskContactList;
		private ArrayList<HashMap<String, String>> contactData;
		private Cursor cursor;
		
		@Override
		protected void onPreExecute() {
			
			
			super.onPreExecute();
		}
		
		@Override
		protected Object[] doInBackground(Object... params) {
			
			if(params[2] == null) {
				contactData = new ArrayList<HashMap<String, String>>();
			} else {
				contactData = (ArrayList<HashMap<String, String>>) params[2];
			}
			
			if(params[3] == null) {
				// Sorting by display name makes the pages arrive in name order across the whole
				// chain.
				cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, 
			           null, ContactsContract.Contacts.DISPLAY_NAME + " ASC");
			} else {
				cursor = (Cursor) params[3];
			}
		
			return getContacts(contactData, cursor);
		}
		
		@Override
		protected void onPostExecute(Object[] result) {
						
			newList = new ArrayList<HashMap<String, String>>((ArrayList<HashMap<String, String>>) result[0]);
			
			// Only the first page finds no adapter on the list; later pages reload the existing
			// one with the longer list.
			if(contactList.getAdapter() == null) {
				
				adapter = new ContactListAdapter(ctx, newList, currentProfile.getSelectedContacts());
				contactList.setAdapter(adapter);
				
			} else {
				adapter.reload(newList);
			}
		
			// Returning false leaves every touch unconsumed, so scrolling and item clicks still
			// work.
			contactList.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					return false;
				}
			});
				
			// Set again after each page, replacing the previous listener; each click toggles the
			// row in the adapter and redraws.
			contactList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
					try {
		    			
						adapter.onItemClicked(position);
						adapter.notifyDataSetChanged();
		    			
		    		} catch(Exception e) { e.printStackTrace(); }
				}
			});
			
			// moveToNext only probes for another row, and moveToPrevious steps back so the next
			// page's moveToNext lands on that row; with no row left, the cursor is closed.
			if(((Cursor) result[1]).moveToNext()) {
				((Cursor) result[1]).moveToPrevious();
				
				// An AsyncTask instance can execute only once, so each page needs a new task,
				// given the accumulated list and the open cursor.
				ContactsTask contactTask = new ContactsTask();
				contactTask.execute(adapter, contactList, result[0], result[1]);
			} else {
				((Cursor) result[1]).close();
			}
			
			super.onPostExecute(result);
		}
		
	}
}
