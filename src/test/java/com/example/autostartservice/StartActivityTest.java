/*
 * Checks the boot side's start activity. It starts VsService and FxService when the stored row
 * names a target app, and in every case it finishes at once.
 */
package com.example.autostartservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.example.servicesetapp.MainActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    private static MainActivity start() {
        // setup runs the activity through create, start and resume, so its launch work is done
        // when this returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startsBothServicesWhenATargetAppIsSaved() {
        MainActivityTest.store("true", "com.user.app", "false", "30", "true", "true", "", "User App", "0", "1", "0");
        Application app = RuntimeEnvironment.getApplication();

        MainActivity activity = start();

        assertEquals(app.getString(R.string.info), ShadowToast.getTextOfLatestToast());
        // Services come out in start order: VsService before FxService.
        assertEquals(VsService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(FxService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startsNothingWithoutARowOrWithAnEmptyAppName() {
        Application app = RuntimeEnvironment.getApplication();
        // No row is stored yet; the activity still finishes, and it starts nothing.
        assertTrue(start().isFinishing());
        assertNull(shadowOf(app).getNextStartedService());

        // An empty appName counts as no target, even with boot start and the window switched on.
        MainActivityTest.store("true", "", "false", "30", "true", "true", "", "", "0", "1", "0");
        assertTrue(start().isFinishing());
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(ShadowToast.getLatestToast());
    }
}
