/*
 * Checks, through real broadcasts, how the boot side's receivers react. Boot sets the flag and
 * opens the start activity, com.startservice starts VsService, and the float actions affect only
 * an FxService that exists.
 */
package com.example.autostartservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.example.servicesetapp.MainActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BootUpReceiverTest {

    /**
     * Idling the main looper after sending makes the registered receivers run before the caller
     * asserts.
     */
    private static void send(String action) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void bootOpensTheStartActivityAndStartServiceStartsVsService() {
        Application app = RuntimeEnvironment.getApplication();
        // Static state can outlive a single test, so the flag is cleared to prove this broadcast
        // sets it.
        Constant.receiveBootUp = false;
        send("android.intent.action.BOOT_COMPLETED");

        assertTrue(Constant.receiveBootUp);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The start comes from a receiver rather than an activity, so it must carry
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        send("com.startservice");
        assertEquals(VsService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void floatActionsReachTheRunningFxServiceOnly() {
        // Before FxService runs these do nothing.
        send("com.service.SHOW_FLOAT");
        send("com.service.HIDE_FLOAT");
        send("com.service.RELOAD_CONFIG");

        // This row has showSusWindow "false", so the new service starts with its layout hidden.
        MainActivityTest.store("true", "com.user.app", "false", "30", "false", "false", "Tap me", "", "0", "1", "0");
        ServiceController<FxService> controller = Robolectric.buildService(FxService.class).create();
        FxService service = controller.get();
        assertEquals(View.GONE, service.mFloatLayout.getVisibility());

        send("com.service.SHOW_FLOAT");
        assertEquals(View.VISIBLE, service.mFloatLayout.getVisibility());
        send("com.service.HIDE_FLOAT");
        assertEquals(View.GONE, service.mFloatLayout.getVisibility());

        // Now showSusWindow is "true" with custom text; only RELOAD_CONFIG makes the running
        // service read the new row.
        MainActivityTest.store("true", "com.user.app", "false", "30", "true", "false", "New text", "", "0", "1", "0");
        send("com.service.RELOAD_CONFIG");
        assertEquals("New text", service.mFloatView.getText().toString());
        assertEquals(View.VISIBLE, service.mFloatLayout.getVisibility());
        // Tears the service down so that later tests start without it.
        controller.destroy();
    }
}
