/*
 * Shows a language picker for a child profile and returns the chosen language tag to the activity
 * that started it. onCreate closes the screen unless the intent carries a Profile under
 * PROFILE_KEY. It then starts a chain of ContactsTask runs. Each run reads a batch of contacts
 * from a shared cursor, and its onPostExecute builds the LanguageListAdapter on the first pass,
 * reloads it on later passes, and starts the next run until the cursor is used up. The
 * set_language button returns RESULT_OK with the adapter's language under NEW_LANG; skip and back
 * return RESULT_CANCELED with no extras, and back also reapplies the saved CURRENT_LANGUAGE
 * locale.
 */
package com.evlelor.game.yoob.models.parental;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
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
import com.evlelor.game.yoob.adapter.LanguageListAdapter;
import com.evlelor.game.yoob.analytics.MyAnalytics;
import com.evlelor.game.yoob.framework.app.Preference;
import com.evlelor.game.yoob.profile.Profile;
import com.evlelor.game.yoob.profile.ProfilesManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class SelectLanguageActivity extends Activity {

    /**
     * Extra key for the Profile parcel; SettingsActivity uses it when it launches this screen.
     */
    public static final String PROFILE_KEY = "child_profile";
    /**
     * Result extra key for the chosen language tag; SettingsActivity reads it and saves it under
     * CURRENT_LANGUAGE.
     */
    public static final String NEW_LANG="new_lang";
    /**
     * SettingsActivity passes this to startActivityForResult and matches it in onActivityResult,
     * so it must differ from the other request codes checked there.
     */
    public static int ACTIVITY_RESULT_CODE = 140;

    private Profile currentProfile;
    private ProfilesManager profilesManager;
    private Context ctx;
    private Activity act;

    private LanguageListAdapter adapter;
    private ListView contactList;
    /**
     * Copy of all contacts read so far. Each onPostExecute rebuilds it, and every batch after the
     * first passes it to adapter.reload.
     */
    private ArrayList<HashMap<String, String>> newList;
    Preference preference;

    /**
     * Parallel with langTags: index i in each array names the same language, so both must keep the
     * same length and order (12 entries now).
     */
    private String[] langNames={"English","Português","Deutsch","Español","Français","हिंदी","Italiano","עברית","日本語","\ud55c\uad6d\uc5b4\u202b","Русский","العربية"};
    /**
     * A tag saved under CURRENT_LANGUAGE is turned into a Locale on back. The adapter receives
     * these tags together with the stored tag.
     */
    private String[] langTags={"en","pt","de","es","fr","hi","it","iw","ja","ko","ru","ar"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MyAnalytics)this.getApplication()).getTracker(MyAnalytics.TrackerName.APP_TRACKER);
        setContentView(R.layout.activity_select_language);

        ctx = this;
        act = this;

        profilesManager = new ProfilesManager(this);
        preference=GlobalValues.getPreference();

        // With no extras, or a parcel that is not a Profile (a null parcel also fails instanceof),
        // the screen closes before any views are wired. An exception from getParcelable is only
        // printed, and setup goes on.
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            try {
                currentProfile = extras.getParcelable(PROFILE_KEY);
                if(!(currentProfile instanceof Profile)){
                    finish();
                    return;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            finish();
            return;
        }

        contactList = (ListView) findViewById(R.id.contact_list);
        // doInBackground reads only params[2] and params[3]. Passing null for both makes this
        // first run open a new cursor and a new list.
        ContactsTask contactTask = new ContactsTask();
        contactTask.execute(adapter, contactList, null,null);

        ((TextView)findViewById(R.id.set_language)).setTextSize(pixelsToSp(0.035f));
        ((TextView)findViewById(R.id.set_language)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Until the first batch has built the list there is no language to hand back.
                if(adapter == null) return;
                Intent resultIntent = new Intent();
                resultIntent.putExtra(NEW_LANG, adapter.getLanguage());
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });

        ((TextView)findViewById(R.id.skip)).setTextSize(pixelsToSp(0.035f));
        ((TextView)findViewById(R.id.skip)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent resultIntent = new Intent();
                setResult(RESULT_CANCELED, resultIntent);
                finish();
            }
        });

        // Any exception from the unlock is printed and ignored, so the screen still opens.
        try{
            UserAppsActivity.homeKeyLock.unlock();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {
        // Leaving by back applies the language last saved under CURRENT_LANGUAGE to this app's
        // Resources, so screens shown next load their strings in it. If nothing is saved, or the
        // read throws, the configuration stays as it is.
        String myLan=null;
        try {
            myLan=preference.getString("CURRENT_LANGUAGE",null);
        }catch (Exception e){
            e.printStackTrace();
        }
        if(myLan!=null)
        {
            Locale myLocale = new Locale(myLan);
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.locale = myLocale;
            res.updateConfiguration(conf, dm);
        }
        Intent resultIntent = new Intent();
        setResult(RESULT_CANCELED, resultIntent);
        super.onBackPressed();
        finish();
    }

    /**
     * Parses text of the form {a=true, b=true} into a map with every key set to true. It drops the
     * first character and the last six, splits on "=true," and strips one leading space from each
     * item. Example: "{a=true, b=true}" becomes "a=true, b", then "a" and " b", giving keys a and
     * b. Empty input gives an empty map.
     */
    public HashMap stringToMap(String input) {
        HashMap<String,Boolean> hashMap = new HashMap<>();
        if(input.length() != 0){
            String[] items=input.substring(1, input.length() - 6).split("=true,");
            for(int i = 0; i<items.length; i++){
                if(items[i].charAt(0) == ' '){
                    items[i] = items[i].substring(1, items[i].length());
                }
                hashMap.put(items[i],true);
            }
        }
        return hashMap;
    }

    @Override
    protected void onStart() {
        GoogleAnalytics.getInstance(SelectLanguageActivity.this).reportActivityStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        GoogleAnalytics.getInstance(SelectLanguageActivity.this).reportActivityStop(this);
        super.onStop();
    }

    /**
     * Turns a fraction of the screen size into a text size in sp: the fraction is multiplied by
     * sqrt(height*width) pixels, then divided by scaledDensity. Example: 1080x1920 gives
     * sqrt(2073600) = 1440, then 0.035*1440 = 50.4 px, which is 16.8 sp at scaledDensity 3.
     */
    public float pixelsToSp(float pixels) {
        int targetSize = GlobalValues.getScreenHeight()*GlobalValues.getScreenWidth();
        pixels = (float) (pixels*Math.sqrt(targetSize));
        float scaledDensity =  getResources().getDisplayMetrics().scaledDensity;
        return pixels/scaledDensity;
    }

    /**
     * Reads contacts from the first row and returns one map (icon, name, number) per phone number.
     * The limit of 10 is checked only before moving to the next contact, so a contact with several
     * numbers can push the count past 10. Any contact whose row throws is skipped silently.
     */
    public ArrayList<HashMap<String, String>> getContacts(){

        ArrayList<HashMap<String, String>> contactData = new ArrayList<HashMap<String, String>>();

        ContentResolver cr = getContentResolver();
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                null, null, null, null);
        int i=0;
        while (cur.moveToNext() && i < 10) {
            try {
                String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                String icon = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));

                String has_number = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                // HAS_PHONE_NUMBER is parsed as an integer, and only contacts with a value above 0
                // get a phone query by their id.
                if(Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0){

                    Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id,
                            null,
                            null);

                    while (pCur.moveToNext()) {
                        String phone = pCur.getString(pCur.getColumnIndex(
                                ContactsContract.CommonDataKinds.Phone.NUMBER));

                        HashMap<String ,String> data = new HashMap<String, String>();
                        data.put("icon", icon);
                        data.put("name", name);
                        data.put("number", phone);
                        i++;
                        contactData.add(data);
                    }
                    pCur.close();
                }
            }catch (Exception e){}
        }
        cur.close();

        return contactData;
    }

    /**
     * Batch step used by ContactsTask. It appends to contactData starting from the cursor's
     * current row and returns {contactData, cur}, with the cursor still open and resting on the
     * last row read. Numbers that contain a comma are left out and not counted. Example: contacts
     * with 3 and then 2 numbers bring i to 5, so the loop ends after two rows.
     */
    public Object[] getContacts(ArrayList<HashMap<String, String>> contactData, Cursor cur){

        Object obj[] = new Object[2];

        ContentResolver cr = getContentResolver();
        int i=0;
        // Stops after about 5 numbers. As above, the check runs only between contacts, and before
        // advancing, so the next batch starts at the first unread row.
        while (i < 5 && cur.moveToNext()) {
            try {
                String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                String icon = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));

                String has_number = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                if(Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0){

                    Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id,
                            null,
                            null);

                    while (pCur.moveToNext()) {
                        String phone = pCur.getString(pCur.getColumnIndex(
                                ContactsContract.CommonDataKinds.Phone.NUMBER));

                        if(!phone.contains(",")) {
                            HashMap<String, String> data = new HashMap<String, String>();
                            data.put("icon", icon);
                            data.put("name", name);
                            data.put("number", phone);
                            i++;
                            contactData.add(data);
                        }
                    }
                    pCur.close();
                }
            }catch (Exception e){}
        }

        obj[0] = contactData;
        obj[1] = cur;

        return obj;
    }

    /**
     * Each run loads one batch, and its onPostExecute starts the next run with the same list and
     * cursor, so batches run one after another rather than in parallel.
     */
    protected class ContactsTask extends AsyncTask<Object, Void, Object[]> {

        private ArrayList<HashMap<String, String>> contactData;
        private ListView listView;
        private ContactListAdapter listAdapter;
        private Cursor cur;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object[] doInBackground(Object... params) {

            // A null list and cursor mark the first run of the chain. Later runs receive the
            // growing list and the open cursor from the previous batch.
            if(params[2] == null) {
                contactData = new ArrayList<HashMap<String, String>>();
            }else{
                contactData = (ArrayList<HashMap<String, String>>) params[2];
            }

            if(params[3] == null) {
                ContentResolver cr = getContentResolver();
                // Contacts are sorted by display name ascending, which fixes the order in which
                // batches read them.
                cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, ContactsContract.Data.DISPLAY_NAME + " ASC");
            }else{
                cur = (Cursor) params[3];
            }

            return getContacts(contactData, cur);
        }

        @Override
        protected void onPostExecute(Object[] objects) {

            // The copy is taken on the UI thread before the next run starts appending to the same
            // list in the background.
            newList = new ArrayList((ArrayList)objects[0]);
            // When the ListView has no adapter, this is the first batch. The language adapter is
            // built with the stored tag, or with null if none is saved or the read throws. Later
            // batches only pass the contact list to reload.
            if(contactList.getAdapter() == null){

                String langTag=null;
                try {
                    langTag=preference.getString("CURRENT_LANGUAGE",null);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }

                adapter = new LanguageListAdapter(act, ctx, langNames, langTags,langTag);
                contactList.setAdapter(adapter);
            }else{
                adapter.reload(newList);
            }

            // Returning false leaves each touch unconsumed, so scrolling and item clicks still
            // reach the ListView.
            contactList.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return false;
                }
            });

            // The listeners are set again after every batch, each one replacing the last. A click
            // is passed to the adapter by position and the list is redrawn; any exception is
            // printed.
            contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        adapter.onItemClicked(position);
                        adapter.notifyDataSetChanged();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

            // More rows left: step back and load the next batch
            if(((Cursor) objects[1]).moveToNext()){
                ((Cursor) objects[1]).moveToPrevious();
                ContactsTask contactTask = new ContactsTask();
                contactTask.execute(adapter, contactList, objects[0], objects[1]);
            }else{
                ((Cursor) objects[1]).close();
            }

            super.onPostExecute(objects);
        }
    }
}
