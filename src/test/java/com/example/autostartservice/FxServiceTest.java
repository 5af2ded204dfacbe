/*
 * Exercises the floating button service: its overlay, content and visibility taken from the stored
 * row, dragging, click-to-open, and the worker that hides the button while the target app is on
 * top. The helpers here install launchable apps and fake the top task, and VsServiceTest uses them
 * too. Each test builds its service through create, which records the controller so the @After
 * method can tear it down.
 */
package com.example.autostartservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.example.servicesetapp.AppManagerTest;
import com.example.servicesetapp.MainActivityTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FxServiceTest {

    private ServiceController<FxService> controller;

    /** Installs an app with one launcher activity, pkg + ".Main". */
    public static void installLaunchable(String pkg) throws PackageManager.NameNotFoundException {
        // Without the launcher activity and its MAIN/LAUNCHER filter below,
        // getLaunchIntentForPackage finds nothing and the app counts as not installed.
        AppManagerTest.install(pkg, "User App", 0);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(main, filter);
    }

    /** Makes pkg the package of the top activity. */
    public static void putOnTop(String pkg) {
        // getRunningTasks(1) then returns this single task, whose topActivity package is pkg.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(pkg, pkg + ".Main");
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
    }

    private FxService create(String app, String show, String useDefault, String text) {
        // The arguments follow MainActivityTest.store's order: boot start on, protection off at
        // "30", label "User App".
        MainActivityTest.store("true", app, "false", "30", show, useDefault, text, "User App", "0", "1", "0");
        controller = Robolectric.buildService(FxService.class).create();
        return controller.get();
    }

    @After
    public void destroy() {
        // The controller is still null when a test fails before create runs.
        if (controller != null) {
            controller.destroy();
        }
    }

    @Test
    public void showsTheSavedContentInAnOverlayAndFollowsTheSavedVisibility() throws Exception {
        installLaunchable("com.user.app");
        FxService service = create("com.user.app", "true", "true", "");
        WindowManager wm = (WindowManager) service.getApplication().getSystemService(Context.WINDOW_SERVICE);

        // The layout must already have been added to the window manager by create, not just built.
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().contains(service.mFloatLayout));
        // With default content on, the button shows "User App", the label that both the row and
        // the installed package carry.
        assertEquals("User App", service.mFloatView.getText().toString());
        assertEquals(View.VISIBLE, service.mFloatLayout.getVisibility());

        MainActivityTest.store("true", "com.user.app", "false", "30", "false", "false", "Tap me", "User App", "0", "1", "0");
        // reloadConfig is called directly, without a broadcast, to reread the new row.
        service.reloadConfig();
        assertEquals("Tap me", service.mFloatView.getText().toString());
        assertEquals(View.GONE, service.mFloatLayout.getVisibility());
    }

    @Test
    public void dragMovesTheButtonUnderTheFinger() {
        FxService service = create("com.user.app", "true", "false", "Tap me");
        long now = SystemClock.uptimeMillis();
        // A single ACTION_MOVE with no ACTION_DOWN before it is enough to move the window.
        service.mFloatView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 500, 600, 0));

        WindowManager.LayoutParams params = (WindowManager.LayoutParams) service.mFloatLayout.getLayoutParams();
        // The button is centred under the touch point: x is 500 minus half its width, and y is 600
        // minus half its height minus a further 25.
        assertEquals(500 - service.mFloatView.getMeasuredWidth() / 2, params.x);
        assertEquals(600 - service.mFloatView.getMeasuredHeight() / 2 - 25, params.y);
    }

    @Test
    public void clickOpensTheInstalledTargetAppAndHides() throws Exception {
        // com.missing.app is never installed, so the click opens nothing and the button stays
        // shown.
        FxService service = create("com.missing.app", "true", "false", "Tap me");
        service.mFloatView.performClick();
        assertNull(shadowOf(service).getNextStartedActivity());
        assertEquals(View.VISIBLE, service.mFloatLayout.getVisibility());

        installLaunchable("com.user.app");
        // No reloadConfig runs before the next click, so the click itself must pick up the newly
        // stored app name.
        MainActivityTest.store("true", "com.user.app", "false", "30", "true", "false", "Tap me", "User App", "0", "1", "0");
        service.mFloatView.performClick();
        Intent started = shadowOf(service).getNextStartedActivity();
        assertEquals("com.user.app.Main", started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Opening the app also hides the button.
        assertEquals(View.GONE, service.mFloatLayout.getVisibility());
    }

    @Test
    public void workerHidesTheButtonWhileTheTargetAppIsOnTop() throws Exception {
        // A service destroyed before this one must not stop its worker.
        create("com.user.app", "true", "false", "Tap me");
        controller.destroy();
        FxService service = create("com.user.app", "true", "false", "Tap me");
        assertEquals(View.VISIBLE, service.mFloatLayout.getVisibility());
        // Once the target is on top, the worker on its own thread should hide the button.
        putOnTop("com.user.app");

        // The worker checks once a second on its own thread and posts to the main looper.
        long deadline = System.currentTimeMillis() + 3000;
        // Polls for up to 3 s of real time, giving the worker several chances; each pass runs
        // whatever it has posted.
        while (service.mFloatLayout.getVisibility() == View.VISIBLE && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.GONE, service.mFloatLayout.getVisibility());
    }
}
