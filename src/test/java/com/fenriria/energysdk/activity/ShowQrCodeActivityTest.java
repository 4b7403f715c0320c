/*
 * Robolectric tests of how ShowQrCodeActivity handles the system brightness settings. Each test
 * starts from brightness 100 in automatic mode. open() then grants or denies the WRITE_SETTINGS
 * app op and launches the activity with a content extra. With permission, the activity must raise
 * brightness to 255 in manual mode and put both settings back by the end of its lifecycle. Without
 * it, the activity must ask once for the settings screen and leave brightness alone.
 */
package com.fenriria.energysdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;

import energy.api.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ShowQrCodeActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    @Before
    public void setUp() {
        // Clears the AppConfig singleton so no state from another test carries over before the
        // package name is loaded.
        AppConfig.instance = null;
        AppConfig.getInstance().loadPackageName(context);
        // Starting values that differ from what the screen sets, so both the change and the
        // restore can be seen.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 100);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
    }

    private ActivityController<ShowQrCodeActivity> open(boolean mayWriteSettings) {
        AppOpsManager appOps = context.getSystemService(AppOpsManager.class);
        // Robolectric's AppOps shadow decides what the activity sees when it checks for permission
        // to write system settings.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), context.getPackageName(),
                mayWriteSettings ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
        Intent intent = new Intent(context, ShowQrCodeActivity.class).putExtra("BUNDLE_CONTENT", "0200012345");
        // setup() runs create, start and resume.
        return Robolectric.buildActivity(ShowQrCodeActivity.class, intent).setup();
    }

    private int setting(String name) throws Settings.SettingNotFoundException {
        return Settings.System.getInt(resolver, name);
    }

    @Test
    public void closeImageFinishes() {
        ActivityController<ShowQrCodeActivity> screen = open(true);
        screen.get().closeImage.performClick();
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void withoutWriteSettingsAsksOnceAndLeavesBrightness() throws Exception {
        ActivityController<ShowQrCodeActivity> screen = open(false);
        // The first activity started must be the manage-write-settings screen for this package.
        Intent ask = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, ask.getAction());
        assertEquals("package:" + context.getPackageName(), ask.getDataString());
        // Coming back from that screen must not start a second request.
        screen.pause().resume();
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
        assertEquals(100, setting(Settings.System.SCREEN_BRIGHTNESS));
    }

    @Test
    public void withWriteSettingsRaisesBrightnessAndRestoresIt() throws Exception {
        ActivityController<ShowQrCodeActivity> screen = open(true);
        assertEquals(255, setting(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, setting(Settings.System.SCREEN_BRIGHTNESS_MODE));
        // After pause, resume and full teardown, both settings must be back at their starting
        // values.
        screen.pause().resume().pause().stop().destroy();
        assertEquals(100, setting(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, setting(Settings.System.SCREEN_BRIGHTNESS_MODE));
    }
}
