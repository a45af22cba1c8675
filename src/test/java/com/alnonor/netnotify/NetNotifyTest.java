/*
 * Drives the app under Robolectric as a user would: each test opens the launcher activity through
 * Start.open, clicks toggles, buttons or menu items, and then checks the shared "state"
 * preferences, screen text, toasts, notifications and broadcasts. Robolectric queues the services
 * and activities that the app asks to start without running them, so runStartedService and
 * openStartedActivity take the next queued intent, check its target class and build it. Traffic is
 * simulated by setting the TrafficStats shadow counters between sleeps. Background threads are
 * awaited by polling (awaitNotification, the text loop) or by joining every live thread of a class
 * (awaitEnd).
 */
package com.alnonor.netnotify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;

/** Each job from the app's start, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class NetNotifyTest {
	Application app = RuntimeEnvironment.getApplication();
	SharedPreferences state = app.getSharedPreferences("state", Context.MODE_PRIVATE);

	@Test
	public void startShowsSavedTotalsAndToggles() throws Exception {
		// Download_Startup 2.5 with unit " MB" is expected to show as "2.50 MB". Upload is left
		// unset and shows ".00 KB", so a zero total is formatted with no leading zero and in KB.
		state.edit().putFloat("Download_Startup", 2.5f).putString("Download_Startup_String", " MB")
				.putBoolean("state", true).putBoolean("track", false).commit();
		MainActivity main = Start.open();
		assertEquals("2.50 MB", main.txt_download.getText().toString());
		assertEquals(".00 KB", main.txt_upload.getText().toString());
		assertTrue(main.tog_start_stop.isChecked());
		assertFalse(main.toggle_track.isChecked());
		assertTrue(registered(main.speed_receiver));
	}

	@Test
	public void speedNotificationFollowsTheCurrentRateAndStops() throws Exception {
		MainActivity main = Start.open();
		// The counters are zeroed before the service runs, so its first reading is zero and later
		// readings count as new traffic.
		ShadowTrafficStats.setTotalRxBytes(0);
		ShadowTrafficStats.setTotalTxBytes(0);
		main.tog_start_stop.performClick();
		assertTrue(state.getBoolean("state", false));
		assertEquals("Speed monitoring started", ShadowToast.getTextOfLatestToast());
		runStartedService(Notification_Thread.class);
		// This sleep gives the thread time to take its zero reading before the counters jump.
		// Without it, the jump could become its starting point and no rate would show.
		Thread.sleep(400);
		// The title is expected to read 2,500,000 bytes as "2 MB/s" and the 400,000 bytes set next
		// as "400 KB/s": 1000-based units with the fraction dropped.
		ShadowTrafficStats.setTotalRxBytes(2_500_000);
		ShadowTrafficStats.setTotalTxBytes(400_000);
		Notification notification = awaitNotification("Download : 2 MB/s");
		assertEquals("Upload : 400 KB/s", shadowOf(notification).getContentText());
		assertEquals(R.drawable.ic_launcher, notification.getSmallIcon().getResId());
		assertEquals(MainActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		// After a pass in MB/s, 1 KB/s is shown in KB/s.
		Thread.sleep(300);
		// 2,501,000 − 2,500,000 = 1,000 new bytes, expected as "1 KB/s".
		ShadowTrafficStats.setTotalRxBytes(2_501_000);
		awaitNotification("Download : 1 KB/s");

		main.tog_start_stop.performClick();
		assertFalse(state.getBoolean("state", true));
		assertEquals("Speed monitoring stopped", ShadowToast.getTextOfLatestToast());
		// The notification thread must have exited before the empty notification list is checked.
		awaitEnd(Notification_Thread.Mythread.class);
		assertEquals(0, shadowOf(notifications()).size());
	}

	@Test
	public void usageTrackingShowsAndSavesTotalsAndStops() throws Exception {
		// A refresh_time of 1, the setting that screen reports in seconds, keeps the tracking
		// loop's waits short.
		state.edit().putBoolean("track", false).putInt("refresh_time", 1).commit();
		MainActivity main = Start.open();
		ShadowTrafficStats.setTotalRxBytes(0);
		ShadowTrafficStats.setTotalTxBytes(0);
		main.toggle_track.performClick();
		assertTrue(state.getBoolean("track", false));
		runStartedService(Service_Log.class);
		Thread.sleep(300);
		// Switched off and on again within one sleep: the traffic is still counted once.
		main.toggle_track.performClick();
		main.toggle_track.performClick();
		// The second "on" click queued another start of Service_Log, which has to be run as well.
		runStartedService(Service_Log.class);
		Thread.sleep(100);
		ShadowTrafficStats.setTotalRxBytes(2_500_000);
		ShadowTrafficStats.setTotalTxBytes(400_000);
		// Polls up to 300 times at 10 ms and idles the main looper each time, so that anything the
		// tracking thread posts reaches the screen. The loop stops as soon as the download text
		// changes.
		for (int i = 0; i < 300 && main.txt_download.getText().toString().equals(".00 KB"); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// 2,500,000 bytes are shown as "2.50 MB" and 400,000 as "400.00 KB", and the same value
		// and unit pairs are saved under the *_Startup keys.
		assertEquals("2.50 MB", main.txt_download.getText().toString());
		assertEquals("400.00 KB", main.txt_upload.getText().toString());
		assertEquals(2.5f, state.getFloat("Download_Startup", 0), 0);
		assertEquals(" MB", state.getString("Download_Startup_String", null));
		assertEquals(400f, state.getFloat("Upload_Startup", 0), 0);
		assertEquals(" KB", state.getString("Upload_Startup_String", null));

		main.toggle_track.performClick();
		assertFalse(state.getBoolean("track", true));
		assertEquals(Service_Log.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertFalse(registered(main.speed_receiver));
		awaitEnd(Service_Log.TrackThread.class);
		// The long totals are in thousands of bytes: 2,500,000 / 1000 = 2500 and 400,000 / 1000 =
		// 400.
		assertEquals(2500, state.getLong("download_long", 0));
		assertEquals(400, state.getLong("upload_long", 0));
	}

	@Test
	public void resetZeroesTheTotals() throws Exception {
		state.edit().putLong("download_long", 2500).putLong("upload_long", 400).putFloat("Download_Startup", 2.5f)
				.putString("Download_Startup_String", " MB").putFloat("Upload_Startup", 400).commit();
		MainActivity main = Start.open();
		main.btn_reset.performClick();
		assertEquals(0, state.getLong("download_long", -1));
		assertEquals(0, state.getLong("upload_long", -1));
		assertEquals(0, state.getFloat("Download_Startup", -1), 0);
		assertEquals(" KB", state.getString("Download_Startup_String", null));
		assertEquals(".00 KB", main.txt_download.getText().toString());
		assertEquals(".00 KB", main.txt_upload.getText().toString());
	}

	@Test
	public void refreshShowsTheSavedValuesAndListensAgain() throws Exception {
		MainActivity main = Start.open();
		// Unregistering first means the later check proves that the refresh item registered the
		// receiver again.
		main.unregisterReceiver(main.speed_receiver);
		state.edit().putFloat("Upload_Startup", 0.5f).putString("Upload_Startup_String", " GB").commit();
		shadowOf(main).clickMenuItem(R.id.item_refresh);
		assertEquals(".50 GB", main.txt_upload.getText().toString());
		assertTrue(registered(main.speed_receiver));
	}

	@Test
	public void settingSavesTheRefreshTime() throws Exception {
		MainActivity main = Start.open();
		shadowOf(main).clickMenuItem(R.id.item_setting);
		Setting setting = openStartedActivity(main, Setting.class);
		setting.edit_time.setText("5");
		setting.btn_set.performClick();
		assertEquals(5, state.getInt("refresh_time", 0));
		assertEquals("Refresh rate set to 5 seconds", ShadowToast.getTextOfLatestToast());
		// An empty entry must leave the saved 5 unchanged.
		setting.edit_time.setText("");
		setting.btn_set.performClick();
		assertEquals(5, state.getInt("refresh_time", 0));
	}

	@Test
	public void helpShowsTheHelpDialog() throws Exception {
		MainActivity main = Start.open();
		shadowOf(main).clickMenuItem(R.id.item_help);
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		assertEquals("HELP", shadowOf(help).getTitle().toString().trim());
		assertTrue(shows(help.getWindow().getDecorView(), R.string.help));
	}

	@Test
	public void aboutOpensTheAboutScreen() throws Exception {
		MainActivity main = Start.open();
		shadowOf(main).clickMenuItem(R.id.item_about);
		About about = openStartedActivity(main, About.class);
		assertTrue(shows(about.getWindow().getDecorView(), R.string.about));
	}

	/** Totals of exactly 1000 KB stay KB; above that MB, above 1,000,000 GB, each scaled. */
	@Test
	public void trackedTotalsScaleToTheirUnit() throws Exception {
		assertEquals(" KB, KB", new Service_Log().checkInputString(1000, 1000));
		// The totals are seeded in KB. Download 1001 is expected as 1001 / 1000 = 1.001 MB, and
		// upload 1,000,001 as 1,000,001 / 1,000,000 = 1.000001 GB.
		state.edit().putLong("download_long", 1001).putLong("upload_long", 1_000_001).putInt("refresh_time", 1).commit();
		Robolectric.buildService(Service_Log.class).create().startCommand(0, 1);
		Thread.sleep(300);
		// Clearing track is what this test relies on to let TrackThread finish before the
		// broadcast is read.
		state.edit().putBoolean("track", false).commit();
		awaitEnd(Service_Log.TrackThread.class);
		// Only the first broadcast is checked, the one sent on the thread's first pass.
		Intent sent = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals(1.001, sent.getDoubleExtra("download", 0), 1e-9);
		assertEquals(" MB", sent.getStringExtra("DownloadStr"));
		assertEquals(1.000001, sent.getDoubleExtra("upload", 0), 1e-9);
		assertEquals(" GB", sent.getStringExtra("UploadStr"));
	}

	/** Does the host's part: runs the service that the app asked to start. */
	<T extends Service> void runStartedService(Class<T> type) {
		// Each call takes one queued start request, in the order the app made them. A mismatch in
		// class fails at once.
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		Robolectric.buildService(type, intent).create().startCommand(0, 1);
	}

	/** Does the host's part: opens the activity that the app asked to start. */
	<T extends Activity> T openStartedActivity(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Compares by identity against every receiver currently registered with the application.
	 */
	boolean registered(BroadcastReceiver receiver) {
		for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers())
			if (wrapper.broadcastReceiver == receiver)
				return true;
		return false;
	}

	NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Polls notification id 1 up to 300 times at 10 ms, about 3 s. Notifications with other titles
	 * are skipped. On timeout it throws an AssertionError naming the expected title.
	 */
	Notification awaitNotification(String title) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			Notification notification = shadowOf(notifications()).getNotification(1);
			if (notification != null && title.equals(shadowOf(notification).getContentTitle().toString()))
				return notification;
			Thread.sleep(10);
		}
		throw new AssertionError("no notification titled " + title);
	}

	/**
	 * Joins each live thread of the given class for up to 5 s and fails if one is still running.
	 * If no such thread exists, it passes at once.
	 */
	static void awaitEnd(Class<? extends Thread> type) throws InterruptedException {
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (type.isInstance(thread)) {
				thread.join(5000);
				assertFalse(thread.isAlive());
			}
	}

	/**
	 * findViewsWithText with FIND_VIEWS_WITH_TEXT matches views whose text contains the string,
	 * ignoring case. Any single match counts as shown.
	 */
	static boolean shows(View root, int text) {
		ArrayList<View> found = new ArrayList<>();
		root.findViewsWithText(found, root.getContext().getString(text), View.FIND_VIEWS_WITH_TEXT);
		return !found.isEmpty();
	}
}
