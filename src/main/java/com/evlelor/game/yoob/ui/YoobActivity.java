/*
 * Activity subclass whose onCreate only calls the superclass implementation, adding nothing.
 */
package com.evlelor.game.yoob.ui;

import android.app.Activity;
import android.os.Bundle;

public class YoobActivity extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
