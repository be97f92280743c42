/*
 * Shows a screen where the user flags a video by toggling up to four issue rows, typing a message
 * and submitting a report. onCreate reads the video id from the intent extra TUBE_ID and closes at
 * once if it is absent. Otherwise it binds the views, scales them from the screen size held in
 * GlobalValues, and wires the click listeners. The four toggles write into the shared choice
 * array, which the send listener reads to build a JSON object that postData sends on an AsyncTask
 * background thread. The activity calls unlock on UserAppsActivity.homeKeyLock when created and
 * lock when destroyed, so those two calls bracket its lifetime.
 */
package com.evlelor.game.yoob.models.videos.activities;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlelor.game.yoob.GlobalValues;
import com.evlelor.game.yoob.R;
import com.evlelor.game.yoob.activities.UserAppsActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportVideo extends Activity {
    /**
     * Intent extra key that the caller must set to the video id; without it onCreate finishes the
     * activity.
     */
    public static final String TUBE_ID = "tube_id";

    /**
     * Selection state of the four issue rows, where index i matches pickN and dotN with N = i + 1;
     * the send listener turns the true indices into the report's values array.
     */
    private boolean[] choice = {false, false, false, false};

    /**
     * Video id from the launching intent, sent as tubeId in the report JSON.
     */
    private String tubeID;

    private LinearLayout pick1;
    private LinearLayout pick2;
    private LinearLayout pick3;
    private LinearLayout pick4;
    private LinearLayout sendLayout;

    private ImageView dot1;
    private ImageView dot2;
    private ImageView dot3;
    private ImageView dot4;
    private ImageView exit;

    private TextView textTitle;
    private TextView textSubtitle;
    private TextView report1;
    private TextView report2;
    private TextView report3;
    private TextView report4;
    private TextView report5;
    private TextView sendReport;

    /**
     * Cached from GlobalValues in onCreate and used only by setSquareSize; pixelsToSp reads
     * GlobalValues directly instead.
     */
    private int screenWidth;
    private int screenHeight;

    private EditText userMessage;

    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_video);
        // Paired with the lock call in onDestroy; the null check lets the screen run when no lock
        // object exists.
        if (UserAppsActivity.homeKeyLock != null) {
            UserAppsActivity.homeKeyLock.unlock();
        }
        showSoftKeyboard();

        // setValues runs before getScreenWidth and getScreenHeight are read below; an exception
        // here is only printed, so layout goes on with whatever values GlobalValues already holds.
        try {
            GlobalValues.setValues(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        tubeID = getIntent().getExtras().getString(TUBE_ID);
        // Ending here skips all view binding and listener setup. The unlock above has already
        // happened, so onDestroy's lock still balances it.
        if (tubeID == null) {
            finish();
        } else {
            screenWidth = GlobalValues.getScreenWidth();
            screenHeight = GlobalValues.getScreenHeight();

            pick1 = (LinearLayout) findViewById(R.id.pick1);
            pick2 = (LinearLayout) findViewById(R.id.pick2);
            pick3 = (LinearLayout) findViewById(R.id.pick3);
            pick4 = (LinearLayout) findViewById(R.id.pick4);
            sendLayout = (LinearLayout) findViewById(R.id.send_layout);

            dot1 = (ImageView) findViewById(R.id.dot1);
            dot2 = (ImageView) findViewById(R.id.dot2);
            dot3 = (ImageView) findViewById(R.id.dot3);
            dot4 = (ImageView) findViewById(R.id.dot4);
            exit = (ImageView) findViewById(R.id.exit);

            textTitle = (TextView) findViewById(R.id.report_title);
            textSubtitle = (TextView) findViewById(R.id.report_subtitle);
            report1 = (TextView) findViewById(R.id.report_1);
            report2 = (TextView) findViewById(R.id.report_2);
            report3 = (TextView) findViewById(R.id.report_3);
            report4 = (TextView) findViewById(R.id.report_4);
            report5 = (TextView) findViewById(R.id.report_5);
            sendReport = (TextView) findViewById(R.id.send_report);
            userMessage = (EditText) findViewById(R.id.userMessage);

            // Both calls dereference the view fields, so they must come after the findViewById
            // lookups above.
            setSizes();
            setListeners();
        }
    }

    public void setListeners() {
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Each pick row flips its own choice slot and swaps its dot between the x_button and
        // circle_unselected_button drawables, so the icon tracks the array entry on every tap.
        pick1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!choice[0]){
                    choice[0] = true;
                    dot1.setImageResource(R.drawable.x_button);
                } else {
                    choice[0] = false;
                    dot1.setImageResource(R.drawable.circle_unselected_button);
                }
            }
        });
        pick2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!choice[1]){
                    choice[1] = true;
                    dot2.setImageResource(R.drawable.x_button);
                } else {
                    choice[1] = false;
                    dot2.setImageResource(R.drawable.circle_unselected_button);
                }

            }
        });
        pick3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!choice[2]){
                    choice[2] = true;
                    dot3.setImageResource(R.drawable.x_button);
                } else {
                    choice[2] = false;
                    dot3.setImageResource(R.drawable.circle_unselected_button);
                }
            }
        });
        pick4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!choice[3]){
                    choice[3] = true;
                    dot4.setImageResource(R.drawable.x_button);
                } else {
                    choice[3] = false;
                    dot4.setImageResource(R.drawable.circle_unselected_button);
                }
            }
        });
        sendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: at least one issue first, then a non-empty message; a
                // message of only spaces passes because only the exact empty string is rejected.
                if (!choice[0] && !choice[1] && !choice[2] && !choice[3]) {
                    Toast.makeText(getApplicationContext(), "Please pick an issue", Toast.LENGTH_SHORT).show();
                } else if (userMessage.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "Please enter a message", Toast.LENGTH_SHORT).show();
                } else {
                    JSONObject json = new JSONObject();
                    JSONArray jsonArray = new JSONArray();
                    try {
                        json.put("content", userMessage.getText().toString());
                        json.put("tubeId", tubeID);
                        // Adds the zero-based index of each selected row, so choosing the first
                        // and third rows yields values [0,2] alongside the content and tubeId
                        // keys.
                        for (int i = 0; i < 4; i++) {
                            if (choice[i]){
                                jsonArray.put(i);
                            }
                        }
                        json.put("values",jsonArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.e("report", "SENT REPORT");
                    Log.e("report",json.toString());
                    // postData blocks on the network, so it runs in doInBackground with the JSON
                    // passed as a string parameter; the activity finishes right after execute
                    // without waiting for the result.
                    new AsyncTask<String, Void, Void>() {
                        @Override
                        protected Void doInBackground(String... data) {
                            postData(data[0]);
                            return null;
                        }
                    }.execute(json.toString());
                    finish();
                }
            }
        });
    }

    /**
     * Every size is a fraction of the square root of the screen area, the geometric mean of width
     * and height, so portrait and landscape orientations of one screen get identical sizes.
     */
    public void setSizes() {
        setSquareSize(exit, 0.07f, 0.07f);
        setSquareSize(dot1, 0.04f, 0.04f);
        setSquareSize(dot2, 0.04f, 0.04f);
        setSquareSize(dot3, 0.04f, 0.04f);
        setSquareSize(dot4, 0.04f, 0.04f);

        textTitle.setTextSize(pixelsToSp(0.05f));
        textSubtitle.setTextSize(pixelsToSp(0.04f));
        report1.setTextSize(pixelsToSp(0.035f));
        report2.setTextSize(pixelsToSp(0.035f));
        report3.setTextSize(pixelsToSp(0.035f));
        report4.setTextSize(pixelsToSp(0.035f));
        report5.setTextSize(pixelsToSp(0.035f));
        sendReport.setTextSize(pixelsToSp(0.05f));
        userMessage.setTextSize(pixelsToSp(0.03f));
    }

    /**
     * Returns sp so that setTextSize, whose default unit is sp, scales back to the intended
     * pixels. On a 1080x1920 screen the square root of 2073600 is 1440, so p = 0.05 gives 72 px;
     * with scaledDensity 3.0 that becomes 24 sp.
     */
    public float pixelsToSp(float p) {
        int area = GlobalValues.getScreenHeight() * GlobalValues.getScreenWidth();
        float px = (float) (p * Math.sqrt(area));
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        return px / scaledDensity;
    }

    /**
     * Writes into the view's existing layout params, so the view must come from the inflated
     * layout. Pixel values are truncated toward zero: with the 1440 example, 0.07 gives 100.8 and
     * then 100 px, and 0.04 gives 57.6 and then 57 px.
     */
    public void setSquareSize(View image, float h_ratio, float w_ratio) {
        int area = screenHeight * screenWidth;
        float h_pixel = (float) (h_ratio * Math.sqrt(area));
        float w_pixel = (float) (w_ratio * Math.sqrt(area));
        image.getLayoutParams().height = (int) h_pixel;
        image.getLayoutParams().width = (int) w_pixel;
    }

    /**
     * Sends the JSON string as a single form-encoded field named report in a POST body. The call
     * blocks, and Android rejects network calls on the main thread, which is why the send listener
     * runs this inside an AsyncTask.
     */
    public void postData(String data) {
        Log.e("report", "sending: " + data);

        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost("http://api.reports.example/videoReport.php");
        Log.e("SENDING2", "http://api.reports.example/videoReport.php | " + data);
        // Protocol and I/O failures are caught with no logging or retry, and nothing is passed
        // back to the UI, which the send listener has already finished.
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<>(1);
            nameValuePairs.add(new BasicNameValuePair("report", data));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpclient.execute(httppost);
            // The whole response body is buffered in memory and decoded with the platform default
            // charset, only to be logged.
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            response.getEntity().writeTo(out);
            out.close();
            final String responseString = out.toString();

            Log.e("myapp", "Response: " + responseString);
        } catch (ClientProtocolException e) {

        } catch (IOException e) {

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Re-locks using the UserAppsActivity.userAppsActivity reference, undoing the unlock from
        // onCreate; this also runs when onCreate ended early for a missing id.
        if (UserAppsActivity.homeKeyLock != null) {
            UserAppsActivity.homeKeyLock.lock(UserAppsActivity.userAppsActivity);
        }

        super.onDestroy();
    }
    /**
     * Requests the soft keyboard for the view held in userMessage with SHOW_IMPLICIT, a hint the
     * input method may ignore.
     */
    public void showSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(userMessage, InputMethodManager.SHOW_IMPLICIT);
    }
}
