/*
 * Drives the settings screen end to end and checks what it writes to the shared config row, read
 * back through the boot side's getData at the same provider uri. The helpers store a row directly
 * in the database, fake which processes are running, and click views with the main looper idled
 * afterwards. The row's eight served fields are, in order: bootUpStart, appName, protectStart,
 * protectStartTime, showSusWindow, contentUseDefault, the custom content and the boot-up time. The
 * label and the two spinner ids are stored but not served.
 */
package com.example.servicesetapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.autostartservice.R;
import com.example.autostartservice.VsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * VsService reads this uri too, so both sides see one row.
     */
    static final Uri CONFIG = Uri.parse("content://com.example.servicesetapp.MyProvider/config");

    /** Writes row 1 as the settings screen stores it, seeding it when it is missing. */
    public static void store(String bootUpStart, String appName, String protectStart, String protectStartTime,
            String showSusWindow, String contentUseDefault, String diyContent, String appLabel,
            String protectTimeId, String bootuptime, String bootuptimeId) {
        // Opens the database under the name and version that MyProvider uses, so the provider
        // serves what is written here.
        DBHelper helper = new DBHelper(RuntimeEnvironment.getApplication(), "stu", null, 1);
        helper.insert(1, bootUpStart, appName, protectStart, protectStartTime, showSusWindow,
                contentUseDefault, diyContent, appLabel, protectTimeId, bootuptime, bootuptimeId);
        // The update runs after the insert, so the values are written whether or not row 1 already
        // existed.
        helper.update(1, bootUpStart, appName, protectStart, protectStartTime, showSusWindow,
                contentUseDefault, diyContent, appLabel, protectTimeId, bootuptime, bootuptimeId);
        // Closing releases this helper; the provider opens its own.
        helper.close();
    }

    private static MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String[] saved() {
        // Goes through the ContentResolver and MyProvider, so it returns the eight served fields,
        // not the whole row.
        return com.example.autostartservice.MainActivity.getData(
                RuntimeEnvironment.getApplication().getContentResolver(), CONFIG);
    }

    /** Sets the running processes: the settings screen's own and, when bootSide, the boot side's. */
    private static void running(boolean bootSide) {
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>();
        // The settings screen's own process is always listed; with only this one, confirm treats
        // the boot side as not running.
        processes.add(new ActivityManager.RunningAppProcessInfo("com.example.autostartservice:settings", 1, null));
        if (bootSide) {
            processes.add(new ActivityManager.RunningAppProcessInfo("com.example.autostartservice", 2, null));
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE)).setProcesses(processes);
    }

    private static void click(MainActivity activity, int id) {
        // Idling afterwards lets anything the click posted to the main looper run before the test
        // asserts.
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static boolean checked(MainActivity activity, int id) {
        return ((RadioButton) activity.findViewById(id)).isChecked();
    }

    @Test
    public void firstLaunchSeedsTheRowAndLaterLaunchesShowTheStoredRow() {
        MainActivity first = open();
        // No row existed, so opening the screen seeds one with boot start "false".
        assertEquals("false", saved()[0]);
        assertTrue(checked(first, R.id.rb_nobootupstart) && checked(first, R.id.rb_contentdefault));
        // Default content is disabled while the floating window is off.
        assertFalse(first.findViewById(R.id.rb_contentdefault).isEnabled());

        store("true", "com.user.app", "true", "180", "true", "false", "hello", "User App", "2", "8", "4");
        MainActivity activity = open();

        assertTrue(checked(activity, R.id.rb_yesbootupstart) && checked(activity, R.id.rb_yesprotect));
        assertTrue(checked(activity, R.id.rb_yesshow) && checked(activity, R.id.rb_contentdiy));
        // The field shows the stored label, "User App", not the package name.
        assertEquals("User App", ((EditText) activity.findViewById(R.id.et_setapppackage)).getText().toString());
        // Spinner positions come from the stored ids "2" and "4", not from the time values.
        assertEquals(2, ((Spinner) activity.findViewById(R.id.sp_setprotecttime)).getSelectedItemPosition());
        assertEquals(4, ((Spinner) activity.findViewById(R.id.sp_bootuptime)).getSelectedItemPosition());
        assertTrue(activity.findViewById(R.id.rb_contentdefault).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.et_suscontent).getVisibility());
        assertEquals("hello", ((EditText) activity.findViewById(R.id.et_suscontent)).getText().toString());
    }

    private static List<String> names(GridView grid) {
        List<String> names = new ArrayList<String>();
        ListAdapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Builds each item view through the adapter and reads its label, giving the labels in
            // adapter order.
            View item = adapter.getView(i, null, grid);
            names.add(((TextView) item.findViewById(R.id.name_gv_tv)).getText().toString());
        }
        return names;
    }

    @Test
    public void explorePicksAnInstalledAppAndShowsSystemAppsOnlyWhenTicked() {
        AppManagerTest.install("com.user.app", "User App", 0);
        AppManagerTest.install("com.system.app", "System App", android.content.pm.ApplicationInfo.FLAG_SYSTEM);
        MainActivity activity = open();

        // With the box unticked, the picker lists user apps only.
        click(activity, R.id.btn_explore);
        GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gv_app);
        assertTrue(names(grid).contains("User App"));
        assertFalse(names(grid).contains("System App"));

        ((CheckBox) activity.findViewById(R.id.show_system_app_check_box)).setChecked(true);
        // Exploring again after ticking the box rebuilds the list with system apps included.
        click(activity, R.id.btn_explore);
        grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gv_app);
        List<String> all = names(grid);
        assertTrue(all.contains("System App"));

        int position = all.indexOf("User App");
        // Clicking an item fills the field with its label, stores its package in Constant.appName
        // and dismisses the dialog.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
        assertEquals("User App", ((EditText) activity.findViewById(R.id.et_setapppackage)).getText().toString());
        assertEquals("com.user.app", Constant.appName);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void confirmSavesTheRowStartsTheServicesAndCloses() {
        // protectStartTime and the boot-up time start empty, so the values asserted below can come
        // only from the spinner choices.
        store("false", "com.user.app", "false", "", "false", "true", "", "User App", "0", "", "0");
        MainActivity activity = open();
        click(activity, R.id.rb_yesbootupstart);
        click(activity, R.id.rb_yesprotect);
        ((Spinner) activity.findViewById(R.id.sp_setprotecttime)).setSelection(1);
        ((Spinner) activity.findViewById(R.id.sp_bootuptime)).setSelection(3);
        // Only the settings process runs, so confirm must also open the boot side's start
        // activity.
        running(false);

        click(activity, R.id.btn_sure);

        String[] row = saved();
        assertEquals("true", row[0]);
        assertEquals("com.user.app", row[1]);
        assertEquals("true", row[2]);
        // Spinner position 1 saves "60" for protection, and position 3 saves "5" for the boot
        // delay.
        assertEquals("60", row[3]);
        assertEquals("5", row[7]);
        Application app = RuntimeEnvironment.getApplication();
        List<String> actions = new ArrayList<String>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        // Confirm both asks the boot side to start VsService and tells a running FxService to
        // reload.
        assertTrue(actions.contains("com.startservice") && actions.contains("com.service.RELOAD_CONFIG"));
        assertEquals(com.example.autostartservice.MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The screen also starts VsService directly.
        assertEquals(VsService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // With the boot side already running, confirm does not open its start activity again.
        MainActivity again = open();
        // The boot side is now listed as running.
        running(true);
        click(again, R.id.btn_sure);
        assertNull(shadowOf(again).getNextStartedActivity());
        assertTrue(again.isFinishing());
    }

    @Test
    public void confirmKeepsTheScreenOpenForMissingInputAndCancelSavesNothing() {
        MainActivity activity = open();
        // Custom content with empty text is rejected first, before the target app is checked.
        click(activity, R.id.rb_contentdiy);
        click(activity, R.id.btn_sure);
        assertEquals(activity.getString(R.string.floating_window_custom_content_cannot_be_empty),
                ShadowToast.getTextOfLatestToast());
        // A failed check leaves the screen open.
        assertFalse(activity.isFinishing());

        click(activity, R.id.rb_contentdefault);
        click(activity, R.id.btn_sure);
        assertEquals(activity.getString(R.string.the_target_program_cannot_be_empty),
                ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // No broadcast went out for either rejected confirm.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());

        MainActivity other = open();
        click(other, R.id.rb_yesbootupstart);
        // Cancel closes without writing, so row[0] stays "false" even though boot start was
        // ticked.
        click(other, R.id.btn_cancel);
        assertTrue(other.isFinishing());
        assertEquals("false", saved()[0]);
    }

    @Test
    public void floatingWindowAndContentChoicesToggleTheContentOptions() {
        MainActivity activity = open();
        click(activity, R.id.rb_yesshow);
        // Showing the window enables the custom content choice and turns its label black.
        assertTrue(activity.findViewById(R.id.rb_contentdiy).isEnabled());
        assertEquals(activity.getColor(R.color.black),
                ((TextView) activity.findViewById(R.id.tv_suscontent)).getCurrentTextColor());

        click(activity, R.id.rb_contentdiy);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.et_suscontent).getVisibility());
        click(activity, R.id.rb_contentdefault);
        // The field becomes INVISIBLE rather than GONE, so it keeps its space in the layout.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.et_suscontent).getVisibility());

        click(activity, R.id.rb_noshow);
        // Hiding the window disables the custom content choice again and turns the label gray.
        assertFalse(activity.findViewById(R.id.rb_contentdiy).isEnabled());
        assertEquals(activity.getColor(R.color.gray),
                ((TextView) activity.findViewById(R.id.tv_suscontent)).getCurrentTextColor());
    }

    @Test
    public void providerServesTheSavedRowAndUpdatesIt() {
        store("true", "com.user.app", "true", "300", "true", "false", "hi", "User App", "3", "8", "4");

        String[] row = saved();
        // Only eight fields are served; the label and both spinner ids are left out.
        assertEquals("true,com.user.app,true,300,true,false,hi,8", String.join(",", row));

        ContentValues values = new ContentValues();
        values.put("appName", "com.other.app");
        int changed = RuntimeEnvironment.getApplication().getContentResolver()
                .update(CONFIG, values, "_id=?", new String[] {"1"});
        assertEquals(1, changed);
        assertEquals("com.other.app", saved()[1]);
        // The settings activity's own getData returns the provider's updated value too.
        assertEquals("com.other.app", open().getData()[1]);
    }
}
