/*
 * Fills one layout from intent extras and reports the user's choice through the activity result,
 * so a caller that started it for a result reads the answer there.
 */
package com.evlelor.game.yoob.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evlelor.game.yoob.R;

/**
 * A small dialog with a text and one button (dialog_type 0) or two (3 delete, 4 save, 5 exit).
 * The first button answers RESULT_OK; the second one and Back answer RESULT_CANCELED.
 */
public class DialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_activity);
		// Set first so Back, or any close before a tap, answers cancelled.
		setResult(RESULT_CANCELED);

		int type = getIntent().getIntExtra("dialog_type", 0);
		TextView body = (TextView) findViewById(R.id.dialog_body);
		TextView button = (TextView) findViewById(R.id.dialog_button);
		TextView button2 = (TextView) findViewById(R.id.dialog_button2);

		body.setText(getIntent().getStringExtra("dialog_body"));
		String buttonText = getIntent().getStringExtra("dialog_button_text");
		// Without a text extra, each button keeps the text from the layout.
		if (buttonText != null) {
			button.setText(buttonText);
		}
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});

		// Only type 0 hides the second button; every other value shows it, not just 3, 4 and 5.
		if (type == 0) {
			button2.setVisibility(View.GONE);
		} else {
			String buttonText2 = getIntent().getStringExtra("dialog_button_text2");
			if (buttonText2 != null) {
				button2.setText(buttonText2);
			}
			button2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setResult(RESULT_CANCELED);
					finish();
				}
			});
		}
	}
}
