/*
 * Times VsService's two jobs on the shadow clock. The delayed boot launch runs only once per set
 * boot flag. The protect loop reopens the target app while another package is on top. The file
 * also checks that creating the service schedules the Wi-Fi watchdog. Rows are written with
 * MainActivityTest.store before each start, because the service rereads them on every start.
 */
package com.example.autostartservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.example.servicesetapp.MainActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VsServiceTest {

    private static Intent after(long seconds) {
        // Advances the main looper's clock, running whatever comes due, then returns the next
        // started activity, or null.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void opensTheTargetAppOnceBootUpTimeSecondsAfterBoot() throws Exception {
        FxServiceTest.installLaunchable("com.user.app");
        // bootuptime "5" makes the launch due 5 s after this start.
        MainActivityTest.store("true", "com.user.app", "false", "30", "false", "true", "", "User App", "0", "5", "3");
        Constant.receiveBootUp = true;
        ServiceController<VsService> controller = Robolectric.buildService(VsService.class).create();

        // Called directly with a null intent, which VsService never reads.
        assertEquals(android.app.Service.START_STICKY, controller.get().onStartCommand(null, 0, 1));
        assertFalse(Constant.receiveBootUp);
        // At 4 s the launch is not yet due; one more second reaches 5 s and opens .Main.
        assertNull(after(4));
        Intent started = after(1);
        assertEquals("com.user.app.Main", started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Without a new boot, a later start opens nothing; onDestroy drops a pending boot start.
        controller.startCommand(0, 2);
        assertNull(after(10));
        Constant.receiveBootUp = true;
        controller.startCommand(0, 3);
        controller.destroy();
        assertNull(after(10));
    }

    @Test
    public void protectionReopensTheTargetAppWhenItIsNotOnTopUntilSwitchedOff() throws Exception {
        FxServiceTest.installLaunchable("com.user.app");
        // Boot start is off, and protection checks every "30" seconds.
        MainActivityTest.store("false", "com.user.app", "true", "30", "false", "true", "", "User App", "0", "5", "3");
        Constant.receiveBootUp = true;
        ServiceController<VsService> controller = Robolectric.buildService(VsService.class).create().startCommand(0, 1);
        // With boot start off, the flag is left unconsumed.
        assertTrue(Constant.receiveBootUp);

        FxServiceTest.putOnTop("com.user.app");
        // At 30 s the check finds the target on top, opens nothing, and reposts for 60 s.
        assertNull(after(30));
        FxServiceTest.putOnTop("com.other.app");
        assertNull(after(29));
        // Trace: 30 s + 29 s = 59 s, which is not yet due. The check at 60 s sees com.other.app
        // and reopens the target, and so does the one at 90 s.
        assertEquals("com.user.app.Main", after(1).getComponent().getClassName());
        assertEquals("com.user.app.Main", after(30).getComponent().getClassName());

        MainActivityTest.store("false", "com.user.app", "false", "30", "false", "true", "", "User App", "0", "5", "3");
        // This start removes the loop and, with protection now off, does not repost it.
        controller.startCommand(0, 2);
        assertNull(after(120));
        controller.destroy();
    }

    @Test
    public void createStartsTheWifiWatchdog() {
        ServiceController<VsService> controller = Robolectric.buildService(VsService.class).create();

        // CheckWifi's first check is due on its own looper one second later.
        List<Duration> due = new ArrayList<Duration>();
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().equals("CheckWifi")) {
                due.add(shadowOf(looper).getNextScheduledTaskTime());
            }
        }
        // Uptime in ms plus 1000 must be among the watchdog loopers' next due times; watchdogs
        // left by earlier tests may add other entries, hence contains.
        assertTrue(due.contains(Duration.ofMillis(SystemClock.uptimeMillis() + 1000)));
        controller.destroy();
    }
}
