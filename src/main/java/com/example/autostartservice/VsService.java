/*
 * Runs the boot-side guard. Each start command rereads the shared config row. When the boot flag
 * is set, it schedules a one-shot delayed launch of the target app. It also restarts a repeating
 * check that reopens the app whenever another package's activity is on top. Both jobs are
 * Runnables posted to one main-looper Handler, so they never run at the same time and onDestroy
 * can cancel them together. onCreate also starts a CheckWifi watchdog, once per service instance.
 */
package com.example.autostartservice;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.List;

/**
 * Guard service, started by MainActivity and by the com.startservice broadcast. It opens the
 * target app once after boot and, while protection is on, brings it back whenever it is not on top.
 * It also runs the Wi-Fi watchdog.
 */
public class VsService extends Service {

	/**
	 * Created in onCreate; every delayed job goes through it, so it must exist before
	 * onStartCommand posts anything.
	 */
	private Handler handler;
	private String appName = "";
	private long protectMillis;

	private final Runnable bootStart = new Runnable() {
		@Override
		public void run() {
			openApp();
		}
	};

	/**
	 * Looks only at the top task and then reposts itself, so it repeats every protectMillis until
	 * removeCallbacks stops it.
	 */
	private final Runnable protect = new Runnable() {
		@Override
		public void run() {
			List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager) getSystemService(
					ACTIVITY_SERVICE)).getRunningTasks(1);
			// An empty task list also counts as not on top, so the app is reopened.
			if (tasks.isEmpty() || !appName.equals(tasks.get(0).topActivity.getPackageName())) {
				openApp();
			}
			handler.postDelayed(this, protectMillis);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler(Looper.getMainLooper());
		new CheckWifi(this).start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Read on each start, so a confirm on the settings screen applies its new settings.
		String[] strings = MainActivity.getData(getContentResolver(),
				Uri.parse("content://com.example.servicesetapp.MyProvider/config"));
		appName = strings[1];
		// The flag is consumed only when boot start is enabled; with strings[0] "false" it stays
		// set, and a later start can still act on it.
		if (Constant.receiveBootUp && strings[0].equals("true")) {
			Constant.receiveBootUp = false;
			// strings[7] is the boot delay in seconds, e.g. "5" posts the launch 5000 ms later.
			handler.postDelayed(bootStart, Long.parseLong(strings[7]) * 1000);
		}
		// Removing first keeps at most one protect loop alive across repeated starts, and leaves
		// none when protection is now off.
		handler.removeCallbacks(protect);
		if (strings[2].equals("true")) {
			// e.g. strings[3] "30" gives 30000 ms; each repost reads this field again.
			protectMillis = Long.parseLong(strings[3]) * 1000;
			handler.postDelayed(protect, protectMillis);
		}
		// The intent is never read, so a sticky restart that passes a null intent still works.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels both the pending boot start and the protect loop.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void openApp() {
		// An app that is not installed has no launch intent and is not opened.
		Intent intent = getPackageManager().getLaunchIntentForPackage(appName);
		if (intent != null) {
			// A Service has no activity task of its own, so the launch needs
			// FLAG_ACTIVITY_NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}
}
