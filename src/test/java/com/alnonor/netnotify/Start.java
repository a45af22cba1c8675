package com.alnonor.netnotify;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.PopupMenu;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start under Robolectric, the Android host here: opens the activity that the
 * manifest names as launcher and prints what the main screen shows. Not a test of the suite;
 * run it alone with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	/** Starts the manifest's launcher activity as the device would, and runs the work it posts. */
	static MainActivity open() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		MainActivity main = (MainActivity) Robolectric.buildActivity(launcher, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	@Test
	public void start() throws Exception {
		MainActivity main = open();
		System.out.println(main.getTitle());
		System.out.println("Download: " + main.txt_download.getText());
		System.out.println("Upload: " + main.txt_upload.getText());
		print("Speed notification", main.tog_start_stop);
		print("Usage tracking", main.toggle_track);
		Menu menu = new PopupMenu(main, main.txt_download).getMenu();
		main.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++)
			System.out.println("Menu: " + menu.getItem(i).getTitle());
	}

	static void print(String what, ToggleButton toggle) {
		System.out.println(what + ": " + (toggle.isChecked() ? "on" : "off") + " [" + toggle.getText() + "]");
	}
}
