package com.alnonor.netnotify;

import android.app.Activity;
import android.os.Bundle;

/**
 * About screen, opened from the main screen's About menu item.
 */
public class About extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
	}
}
