/*
 * Drives the launcher activity through the drawer, the action bar items and openScanResult. The
 * tests check which screen is shown after each step, that the flash and switch items follow the
 * cameras set up and the current screen, that the flash and camera choices come back with the Scan
 * screen, and that beep and vibration happen only for camera codes that the settings allow.
 */
package com.ixvalia.checkbarcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToneGenerator;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainMaterialActivityTest {

    @Test
    public void launcherShowsScanScreen() {
        assertTrue(TestApp.shown(TestApp.start()) instanceof ScanFragment);
    }

    @Test
    public void drawerShowsEachScreen() {
        MainMaterialActivity activity = TestApp.start();
        ListView drawer = (ListView) activity.findViewById(R.id.navigation_drawer);
        assertEquals(4, drawer.getAdapter().getCount());
        Class<?>[] screens = {ScanResultFragment.class, ScanHistoryFragment.class, SettingsFragment.class,
                ScanFragment.class};
        // Starts away from Scan so that every click changes the screen, and ends on position 0 to
        // show Scan is made again.
        int[] positions = {1, 2, 3, 0};
        for (int i = 0; i < positions.length; i++) {
            shadowOf(drawer).performItemClick(positions[i]);
            assertEquals(screens[i], TestApp.shown(activity).getClass());
        }
    }

    /** The action bar item with this title, or null where the bar has none. */
    private static View item(MainMaterialActivity activity, String title) {
        TestApp.shown(activity);
        ArrayList<View> found = new ArrayList<>();
        // Action items are found by their title text; a missing item leaves the list empty and the
        // helper returns null.
        activity.getWindow().getDecorView().findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    @Test
    public void flashItemOnlyWithTorch() {
        TestApp.addCamera(0, false);
        // With a camera that has no torch the Flash item must be absent.
        assertNull(item(TestApp.start(), "Flash"));

        TestApp.addCamera(0, true);
        MainMaterialActivity activity = TestApp.start();
        assertNotNull(item(activity, "Flash"));
        // Only camera id 0 exists, so there is no second camera to switch to.
        assertNull(item(activity, "Switch camera"));
        // Leaving Scan clears scanFragment, so the items must go.
        activity.onNavigationDrawerItemSelected(2);
        assertNull(item(activity, "Flash"));
    }

    @Test
    public void flashAndCameraHoldWhenScanComesBack() {
        TestApp.addCamera(0, true);
        TestApp.addCamera(1, true);
        MainMaterialActivity activity = TestApp.start();
        item(activity, "Flash").performClick();
        item(activity, "Switch camera").performClick();
        // After the switch the Scan screen opens camera 1.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        activity.onNavigationDrawerItemSelected(3);
        TestApp.shown(activity);
        Camera camera = Camera.open(1);
        // Setting camera 1 to off while Settings is shown means the torch seen later must come
        // from the flash state the activity kept.
        camera.getParameters().setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        camera.release();
        activity.onNavigationDrawerItemSelected(0);
        TestApp.shown(activity);

        // A new Scan screen must open camera 1 again, not the default 0.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        camera = Camera.open(1);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
    }

    @Test
    public void beepAndVibrationFollowSettingsForCameraCodesOnly() {
        MainMaterialActivity activity = TestApp.start();
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);

        activity.openScanResult(false);
        assertTrue(TestApp.shown(activity) instanceof ScanResultFragment);
        // A typed code (false) plays no tone and starts no vibration, yet still opens Last scan.
        assertEquals(0, ShadowToneGenerator.getPlayedTones().size());
        assertFalse(shadowOf(vibrator).isVibrating());

        activity.openScanResult(true);
        // Sound and vibration are on by default, so a camera code gives exactly one tone.
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        assertTrue(shadowOf(vibrator).isVibrating());

        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean("sfx", false).putBoolean("vibra", false).commit();
        // Cleared so that the next check sees only a vibration started by the following call.
        vibrator.cancel();
        activity.openScanResult(true);
        // Still one tone: with sound off no new tone is played.
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        assertFalse(shadowOf(vibrator).isVibrating());
    }
}
