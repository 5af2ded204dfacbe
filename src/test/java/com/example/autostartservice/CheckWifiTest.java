/*
 * Drives the Wi-Fi watchdog with no network, advancing the shadow clock hour by hour, until its
 * check count gives up.
 */
package com.example.autostartservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CheckWifiTest {

    /** Moves the clock on and lets the watchdog's own looper run what has come due. */
    static void advance(long amount, TimeUnit unit) {
        ShadowLooper.idleMainLooper(amount, unit);
        // The clock is shared, but other loopers run their due tasks only when idled, so the
        // CheckWifi thread needs this explicit pass.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper()) {
                shadowOf(looper).idle();
            }
        }
    }

    @Test
    public void twelveFailedChecksWithoutABackupGiveUpTheReboot() throws InterruptedException {
        // Watchdogs of earlier tests share the check count and the shadowed network: end them.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().equals("CheckWifi")) {
                // Quitting and joining each old watchdog thread ensures that none of them is still
                // counting checks during this test.
                looper.quit();
                looper.getThread().join();
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, every check sees isNetworkAvailable return false.
        shadowOf(cm).setActiveNetworkInfo(null);
        new CheckWifi(app).start();

        // Each check runs an hour after the previous one ran: eleven in eleven hours.
        for (int hour = 0; hour < 11; hour++) {
            // Trace: the first check is due 1 s after start, so in these eleven hours checks run
            // at 0h+1s through 10h+1s. The twelfth, due at 11h+1s, runs in the next advance.
            advance(1, TimeUnit.HOURS);
        }
        assertNotEquals(Integer.MAX_VALUE, CheckWifi.rebootCount);
        advance(1, TimeUnit.HOURS);
        // Integer.MAX_VALUE marks the count as given up, and no broadcast was sent along the way.
        assertEquals(Integer.MAX_VALUE, CheckWifi.rebootCount);
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }
}
