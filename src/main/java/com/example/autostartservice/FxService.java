/*
 * Shows a draggable floating button over other apps. Its label and visibility come from the config
 * row read through MainActivity.getData, and tapping it launches the configured package's launcher
 * activity. onCreate publishes the instance in sFxService, builds the window, and starts a worker
 * thread. Once a second, that thread checks whether the configured package is in front and posts
 * show or hide messages to a main-looper handler, so view changes happen on the UI thread.
 * onDestroy clears isrun to end the worker loop and removes the window.
 */
package com.example.autostartservice;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.List;

public class FxService extends Service {

	private static final String TAG = "FxService";

	private FloatHandler floatHandler;
	private static final int SHOW_FLOAT = 1;
	private static final int HIDE_FLOAT = 2;
	/**
	 * Static handle that BootUpReceiver uses to reach the live service; null when none exists.
	 */
	public static FxService sFxService;
	/**
	 * Loop condition for ServiceWorker. Set to false in onDestroy to end the thread.
	 */
	public boolean isrun = true;
	private ContentResolver cr;
	private Uri uri;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "oncreat");
		cr = getContentResolver();
		uri = Uri.parse("content://com.example.servicesetapp.MyProvider/config");
		sFxService = this;
		createFloatView();
		// The handler must exist before the worker starts, because the worker posts to it on its
		// first pass.
		floatHandler = new FloatHandler(Looper.getMainLooper());
		Thread thr = new Thread(new ServiceWorker());
		thr.start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "onStartCommand");
		// START_STICKY asks the system to recreate the service if it is killed.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	// 悬浮窗
	WindowManager.LayoutParams wmParams;
	WindowManager mWindowManager;
	LinearLayout mFloatLayout;
	Button mFloatView;

	private void createFloatView() {
		wmParams = new WindowManager.LayoutParams();
		mWindowManager = (WindowManager) getApplication().getSystemService(WINDOW_SERVICE);
		// API 26 and later require TYPE_APPLICATION_OVERLAY for windows drawn over other apps.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0新特性
			wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		}

		wmParams.format = PixelFormat.RGBA_8888;
		// Not focusable, so key input still goes to the app underneath.
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

		// Top-left gravity makes x and y offsets from the screen's top-left corner.
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;

		// Starts at 80% across and 30% down. For example, a 1080×1920 screen gives x=864, y=576.
		wmParams.x = (int) (getResources().getDisplayMetrics().widthPixels * 0.8);
		wmParams.y = (int) (getResources().getDisplayMetrics().heightPixels * 0.3);

		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		mFloatLayout = (LinearLayout) LayoutInflater.from(getApplication()).inflate(
				R.layout.float_layout, null);

		mWindowManager.addView(mFloatLayout, wmParams);
		Log.i(TAG, "mFloatLayout-->left" + mFloatLayout.getLeft());
		Log.i(TAG, "mFloatLayout-->right" + mFloatLayout.getRight());
		Log.i(TAG, "mFloatLayout-->top" + mFloatLayout.getTop());
		Log.i(TAG, "mFloatLayout-->bottom" + mFloatLayout.getBottom());

		mFloatView = mFloatLayout.findViewById(R.id.float_id);

		// Measuring with UNSPECIFIED gives the button a measured size, which the touch handler
		// uses to centre it under the finger.
		mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED));

		Log.i(TAG, "Width/2--->" + mFloatView.getMeasuredWidth() / 2);

		Log.i(TAG, "Height/2--->" + mFloatView.getMeasuredHeight() / 2);

		mFloatView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// Centres the button on the touch point, 25 px higher. For example, touch
					// (500,400) with a 200×80 button gives x=400, y=335.
					wmParams.x = (int) event.getRawX() - mFloatView.getMeasuredWidth() / 2;
					wmParams.y = (int) event.getRawY() - mFloatView.getMeasuredHeight() / 2
							- 25;
					mWindowManager.updateViewLayout(mFloatLayout, wmParams);
				}
				// Returning false leaves the event unconsumed, so the click listener still fires
				// after a drag.
				return false;
			}
		});
		mFloatView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Slot 1 holds appName, which is used as a package name.
				String tpackage = MainActivity.getData(cr, uri)[1];
				openApp(tpackage);
			}
		});
		// Applies the configured label and visibility once the view exists.
		reloadConfig();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "FxService--onDestroy");
		// Drops pending show or hide messages so none reach the view after it is removed.
		floatHandler.removeCallbacksAndMessages(null);
		isrun = false;
		if (mFloatLayout != null) {
			mWindowManager.removeView(mFloatLayout);
		}
		if (sFxService != null) {
			sFxService = null;
		}
	}

	public void show() {
		mFloatLayout.setVisibility(View.VISIBLE);
	}

	public void hide() {
		mFloatLayout.setVisibility(View.GONE);
	}

	public void reloadConfig() {
		String[] strings = MainActivity.getData(cr, uri);
		// Slot 0 is bootUpStart and slot 5 is contentUseDefault. "true" uses the target app's
		// label; otherwise slot 6 supplies custom text.
		if (!TextUtils.isEmpty(strings[0])) {
			if (strings[5].equals("true")) {
				PackageInfo packageInfo = null;
				PackageManager pm = getPackageManager();
				try {
					packageInfo = pm.getPackageInfo(strings[1], 0);
				} catch (PackageManager.NameNotFoundException e) {

				}

				// An unknown package leaves the label unchanged.
				if (packageInfo != null) {
					ApplicationInfo appInfo = packageInfo.applicationInfo;
					mFloatView.setText(appInfo.loadLabel(pm));
				}
			} else {
				mFloatView.setText(strings[6]);
			}
		}

		// Slot 4, showSusWindow, decides visibility. An empty config row ("") hides the button.
		if (strings[4].equals("true")) {
			show();
		} else {
			hide();
		}
	}

	/**
	 * Static, with the service passed in msg.obj, so the handler holds no implicit reference to an
	 * instance.
	 */
	private static class FloatHandler extends Handler {
		public FloatHandler(Looper l) {
			super(l);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_FLOAT:
				((FxService) msg.obj).show();
				break;
			case HIDE_FLOAT:
				((FxService) msg.obj).hide();
				break;
			}
		};
	}

	private void openApp(String tpackage){
		PackageInfo pi = null;
		try {
			pi = getPackageManager().getPackageInfo(tpackage, 0);
		} catch (Exception e){
		}
		if (pi == null) {
			return;
		}

		Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
		resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		resolveIntent.setPackage(pi.packageName);

		PackageManager pManager = getPackageManager();

		List<ResolveInfo> apps = pManager.queryIntentActivities(resolveIntent, 0);

		// The first matching launcher activity is used. If none matches, nothing is started.
		ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
		if (ri != null) {
			String packageName = ri.activityInfo.packageName;

			String className = ri.activityInfo.name;

			Intent intent = new Intent(Intent.ACTION_MAIN);

			intent.addCategory(Intent.CATEGORY_LAUNCHER);

			ComponentName cn = new ComponentName(packageName, className);

			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			intent.setComponent(cn);
			startActivity(intent);

			// Hidden after launch. While the launched app stays in front, the worker keeps it
			// hidden.
			hide();
		}

	}

	class ServiceWorker implements Runnable {

		@Override
		public void run() {

			while (isrun) {
				// If the configured app is in front, the button is hidden. Otherwise it is shown
				// only when showSusWindow is "true" and there is something to display. When
				// showSusWindow is not "true", no message is sent and the current visibility
				// stays.
				if (!isTopActivity(MainActivity.getData(cr, uri)[1])) {
					String[] strings = MainActivity.getData(cr, uri);
					if (strings[4].equals("true")) {
						if (strings[5].equals("true") ||
								(strings[6] != null && !strings[6].equals(""))) {
							floatHandler.obtainMessage(SHOW_FLOAT, FxService.this).sendToTarget();
						} else {
							floatHandler.obtainMessage(HIDE_FLOAT, FxService.this).sendToTarget();
						}
					}
				} else {
					floatHandler.obtainMessage(HIDE_FLOAT, FxService.this).sendToTarget();
				}

				try {
					Thread.sleep(1000);
				} catch (Exception e) {

				}
			}
		}
	}

	private boolean isTopActivity(String packageName) {
		try {
			ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			// Only the top task is asked for. A package-name match means the configured app is in
			// front.
			List<ActivityManager.RunningTaskInfo> tasksInfo = manager.getRunningTasks(1);
			if (tasksInfo.size() > 0) {
				String pckName = tasksInfo.get(0).topActivity.getPackageName();
				if (packageName.equals(pckName)) {
					return true;
				}
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
