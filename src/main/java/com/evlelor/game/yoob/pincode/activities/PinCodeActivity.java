/*
 * Shows a ten-button keypad that collects a four-digit code and returns the outcome to the caller
 * through setResult. onCreate reads its options from the intent extras and sets up the title, body
 * and close button. updateButtonsValue then wires each digit button and the delete button to
 * onButtonClicked. Each press edits pinCodeString, and onPinCodeChanged redraws the filled or
 * empty display cubes. At four digits, maxLengthEvent runs after 100 ms. In check mode it compares
 * the entry with the supplied code; in verify mode it asks for a code twice and returns the agreed
 * value.
 */
package com.evlelor.game.yoob.pincode.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlelor.game.yoob.GlobalValues;
import com.evlelor.game.yoob.R;
import com.evlelor.game.yoob.ui.UpdateUI;

public class PinCodeActivity extends Activity {

    /**
     * Keys for the texts shown. A missing title falls back to R.string.pincode_title, and a
     * missing body leaves the layout's own text.
     */
    public static final String PINCODE_TITLE_KEY = "pincode_title";
    public static final String PINCODE_BODY_KEY = "pincode_body";
    public static final String PINCODE_VERIFY_MSG_KEY = "verify_message";
    public static final String WRONG_VERIFY_MSG_KEY = "wrong_verify_message";

    /**
     * When this extra is true, the user picks a new code by entering it twice, instead of matching
     * PINCODE_KEY.
     */
    public static final String VERIFY_KEY = "verify_pinocde";
    public static final boolean VERIFY_DEFAULT = false;


    /**
     * The code that check mode must match. Both modes also build the hint shown after repeated
     * misses from it.
     */
    public static final String PINCODE_KEY = "user_code";
    public static final String TRANSPARENT_KEY = "transparent_activity";
    public static final boolean TRANSPARENT_DEFAULT = false;
    public static final String SHOW_HEADER_KEY = "show_header";
    public static final boolean SHOW_HEADER_DEFAULT = false;
    public static final String HEADER_TITLE_KEY = "header_title";


    /**
     * In verify mode, the result intent carries the chosen code under this key.
     */
    public static final String RESULT_KEY = "pincode_result";
    public static final int PINCODE_RESULT = 102;


    /**
     * View ids are built by name at runtime: "cube_0".."cube_9" for keypad buttons and
     * "display_cube_0".."display_cube_3" for the progress squares.
     */
    private final String CUBE_PREFIX = "cube_";
    private final String DISPLAY_CUBE_PREFIX = "display_cube_";
    /**
     * cubesName supplies both the id suffix and the digit a button types. buttonsValue only sets
     * the button's label, so changing it relabels keys without changing what they enter.
     */
    private final String[] cubesName = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
    private String[] buttonsValue = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
    /**
     * Entry is capped at this length, and reaching it triggers maxLengthEvent. The layout needs
     * display cubes 0 to maxLength-1.
     */
    private final int maxLength = 4;
    private String pinCodeString = "";

    private String packName;
    private TextView pinCodeBodyText;

    /**
     * Counts wrong entries shown with wrongVerifyMessage. Misses one to three show the message and
     * raise it to 3; from the fourth miss on, the hint appears.
     */
    private int attempt = 0;

    /**
     * Null until the first full entry in verify mode. It then holds that entry for comparison with
     * later ones.
     */
    private String selectedPin;
    private String userCode;
    private boolean verify;
    private String verifyMessage;
    private String wrongVerifyMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pin_code_activity);

        // The immersive flags exist from API 19; older versions keep the normal system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        }
        packName = getPackageName();
        // The starting intent must carry extras, because bundle is used without a null check.
        Bundle bundle = getIntent().getExtras();
        userCode = bundle.getString(PINCODE_KEY);
        boolean showHeader = bundle.getBoolean(SHOW_HEADER_KEY, SHOW_HEADER_DEFAULT);
        final boolean transparent = bundle.getBoolean(TRANSPARENT_KEY, TRANSPARENT_DEFAULT);

        verify = bundle.getBoolean(VERIFY_KEY, VERIFY_DEFAULT);

        String headerTitle = bundle.getString(HEADER_TITLE_KEY);
        String pinCodeTitle = bundle.getString(PINCODE_TITLE_KEY);
        String pinCodeBody = bundle.getString(PINCODE_BODY_KEY);


        verifyMessage = bundle.getString(PINCODE_VERIFY_MSG_KEY);
        wrongVerifyMessage = bundle.getString(WRONG_VERIFY_MSG_KEY);


        // The background is shown unless the caller asks for transparency; the default is false,
        // so it is shown.
        if (!transparent) {
            try {
                findViewById(R.id.pincode_background).setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (pinCodeTitle == null) {
            pinCodeTitle = getString(R.string.pincode_title);
        }

        try {
            // Header setup gets the showHeader flag and title. Any exception is only logged, so
            // the screen still opens.
            UpdateUI.update(PinCodeActivity.this, showHeader, headerTitle);
        } catch (Exception e) {
            e.printStackTrace();
        }

        pinCodeBodyText = (TextView) findViewById(R.id.pincode_body);
        ((TextView) findViewById(R.id.pincode_title)).setTextSize(GlobalValues.getPinCodeTitleSize());

        try {

            ((TextView) findViewById(R.id.pincode_title)).setText(pinCodeTitle);
            if (pinCodeBody != null) {
                pinCodeBodyText.setText(pinCodeBody);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ImageView xButton = ((ImageView) findViewById(R.id.x_button));
        // The close button becomes a square about 7% of the geometric mean of the screen sides.
        setSquareSize(xButton, .07f, .07f);

        xButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // Must run after setContentView, because it looks up views by id.
        updateButtonsValue();
    }

    private void onButtonClicked(String buttonValue, boolean delete) throws Exception {

        // Delete on an empty entry cancels and finishes. Execution then carries on: the delete
        // leaves "" unchanged, and onPinCodeChanged just empties cube 0.
        if (buttonValue.equals("") && pinCodeString.length() == 0) {
            Intent resultIntent = new Intent();
            PinCodeActivity.this.setResult(RESULT_CANCELED, resultIntent);
            PinCodeActivity.this.finish();
        }
        if (buttonValue != null) {

            if (!delete) {
                // Digits beyond maxLength are dropped.
                if (pinCodeString.length() < maxLength) {
                    pinCodeString = pinCodeString + buttonValue;
                }
            } else {
                // Delete removes the last digit. On an empty entry the string stays "".
                pinCodeString = pinCodeString.length() > 0 ? pinCodeString.substring(0, pinCodeString.length() - 1) : pinCodeString;
            }
            onPinCodeChanged(delete);
        }

    }

    /**
     * After an add, every cube up to the current length is filled again. After a delete, only the
     * cube indexed by the new length is emptied: going from "123" to "12" empties display_cube_2.
     */
    private void onPinCodeChanged(boolean delete) {
        if (pinCodeString != null) {
            final int pinCodeLength = pinCodeString.length();
            if (!delete) {
                for (int i = 0; i < pinCodeLength && i < maxLength; i++) {
                    try {
                        int elementId = getResources().getIdentifier(DISPLAY_CUBE_PREFIX + cubesName[i], "id", packName);
                        ((ImageView) findViewById(elementId)).setImageResource(R.drawable.pincode_cube);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // The length itself is the id suffix, which works because cubesName holds plain
                // digits.
                int elementId = getResources().getIdentifier(DISPLAY_CUBE_PREFIX + pinCodeLength, "id", packName);
                ((ImageView) findViewById(elementId)).setImageResource(R.drawable.empty_pincode_cube);
            }
            if (pinCodeLength >= maxLength) {
                // The Handler binds to the UI thread's looper. The 100 ms delay lets the fourth
                // cube appear filled before the check clears the display or finishes.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PinCodeActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                maxLengthEvent();
                            }
                        });
                    }
                }, 100);
            }
        }
    }

    private void maxLengthEvent() {

        if (!verify) {
            // If no PINCODE_KEY extra was given, userCode is null and never matches, so check mode
            // can then end only by cancelling.
            if (pinCodeString.equals(userCode)) {
                Intent resultIntent = new Intent();
                PinCodeActivity.this.setResult(RESULT_OK, resultIntent);
                PinCodeActivity.this.finish();
            } else {
                // Nothing is shown without wrongVerifyMessage, and attempt never rises, so the
                // hint never appears either.
                if (pinCodeBodyText != null && wrongVerifyMessage != null) {
                    try {
                        if (attempt >= 3) {
                            // The hint is the code plus 1501, so its answer is the code: "1234"
                            // shows "2735 - 1501 = ?". A code like "0042" gives 1543, whose
                            // difference is 42. A non-numeric code throws, and the exception is
                            // caught, leaving the previous text.
                            int challenge = Integer.parseInt(userCode) + 1501;
                            pinCodeBodyText.setText(challenge + " - 1501 = ?");
                        } else {
                            pinCodeBodyText.setText(wrongVerifyMessage);
                            attempt++;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The entry is reset so the user can type again while the screen stays open.
                clear();
            }

        } else {
            // The first pass stores the entry and asks for it again. verifyMessage is shown only
            // when wrongVerifyMessage is also set.
            if (selectedPin == null) {
                selectedPin = pinCodeString;
                if (verifyMessage != null && wrongVerifyMessage != null) {
                    try {
                        pinCodeBodyText.setText(verifyMessage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                clear();
            } else {
                if (pinCodeString.equals(selectedPin)) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra(RESULT_KEY, selectedPin);
                    PinCodeActivity.this.setResult(RESULT_OK, resultIntent);
                    PinCodeActivity.this.finish();
                } else {
                    // selectedPin is kept after a mismatch, so later entries are compared with the
                    // first choice, which only cancelling discards. The hint here also comes from
                    // userCode, which may be absent in this mode; parseInt then throws, the
                    // exception is caught, and the old text stays.
                    if (pinCodeBodyText != null && wrongVerifyMessage != null) {
                        try {
                            if (attempt >= 3) {
                                int challenge = Integer.parseInt(userCode) + 1501;
                                pinCodeBodyText.setText(challenge + " - 1501 = ?");
                            } else {
                                pinCodeBodyText.setText(wrongVerifyMessage);
                                attempt++;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    clear();
                }
            }
        }

    }

    /**
     * Resets the entry and empties all four display cubes. Ids that are not found (0) are skipped.
     */
    private void clear() {
        pinCodeString = "";
        for (int i = 0; i < maxLength; i++) {
            try {
                int elementId = getResources().getIdentifier(DISPLAY_CUBE_PREFIX + cubesName[i], "id", packName);
                if (elementId > 0) {
                    ((ImageView) findViewById(elementId)).setImageResource(R.drawable.empty_pincode_cube);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks up each cube_N button by name and skips ids that are missing. position is copied into
     * a final local so each listener keeps its own index.
     */
    private void updateButtonsValue() {
        int totalButtons = cubesName.length;
        for (int i = 0; i < totalButtons; i++) {
            final int position = i;
            int elementId = getResources().getIdentifier(CUBE_PREFIX + cubesName[i], "id", packName);
            if (elementId > 0) {
                try {
                    TextView cube = (TextView) findViewById(elementId);
                    cube.setTextSize(GlobalValues.getPinCodeButtonsSize());
                    cube.setText(buttonsValue[i]);
                    cube.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                onButtonClicked(cubesName[position], false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The layout must contain delete_button, because the lookup result is used directly.
        findViewById(R.id.delete_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    onButtonClicked("", true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Back and the close button both end with RESULT_CANCELED and an empty intent.
     */
    @Override
    public void onBackPressed() {
        Intent resultIntent = new Intent();
        PinCodeActivity.this.setResult(RESULT_CANCELED, resultIntent);
        PinCodeActivity.this.finish();
    }

    /**
     * Sizes come from the square root of height times width. On a 1920x1080 screen that root is
     * 1440, and 0.07 × 1440 = 100.8, truncated to 100 px. The existing layout params are changed
     * without requestLayout, which takes effect when this is called in onCreate before the first
     * layout pass.
     */
    public void setSquareSize(View view, float heightRatio, float widthRatio) {

        float height = (float) (heightRatio * Math.sqrt(GlobalValues.getScreenHeight() * GlobalValues.getScreenWidth()));
        float width = (float) (widthRatio * Math.sqrt(GlobalValues.getScreenHeight() * GlobalValues.getScreenWidth()));
        view.getLayoutParams().height = (int) (height);
        view.getLayoutParams().width = (int) (width);

    }
}
