/*
 * Checks the Settings screen: the sound and vibration boxes and the stored values they set, the
 * link to the store page, and the language spinner. A language choice is stored, a restart alarm
 * is scheduled and the process exits; a stored language then names the drawer entries at the next
 * start.
 */
package com.ixvalia.checkbarcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    private static String firstDrawerEntry(MainMaterialActivity activity) {
        ListView drawer = (ListView) activity.findViewById(R.id.navigation_drawer);
        return drawer.getAdapter().getItem(0).toString();
    }

    private static String startWithLanguage(int lang) {
        // The language is stored before the activity starts, since onCreate reads it only once.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("lang", lang).commit();
        return firstDrawerEntry(TestApp.start());
    }

    @Test
    public void soundAndVibrationBoxesStoreTheirState() {
        MainMaterialActivity activity = TestApp.start();
        activity.onNavigationDrawerItemSelected(3);
        View screen = TestApp.shown(activity).getView();
        CheckBox sound = (CheckBox) screen.findViewById(R.id.checkBoxSfx);
        CheckBox vibration = (CheckBox) screen.findViewById(R.id.checkBoxVibra);
        // Both settings are on before the user touches them.
        assertTrue(sound.isChecked() && vibration.isChecked());

        // Each box changes only its own setting.
        sound.performClick();
        assertFalse(SettingsFragment.isSfxEnable(activity));
        assertTrue(SettingsFragment.isVibraEnable(activity));
        vibration.performClick();
        assertFalse(SettingsFragment.isVibraEnable(activity));
        sound.performClick();
        assertTrue(SettingsFragment.isSfxEnable(activity));
    }

    @Test
    public void otherAppsOpensStorePage() {
        MainMaterialActivity activity = TestApp.start();
        activity.onNavigationDrawerItemSelected(3);
        TestApp.shown(activity).getView().findViewById(R.id.buttonOtherApps).performClick();

        TestApp.assertOpened(activity, "http://play.google.com/store/apps/developer?id=Sample+Studio");
    }

    @Test
    public void choosingRussianStoresItAndSchedulesRestart() {
        MainMaterialActivity activity = TestApp.start();
        activity.onNavigationDrawerItemSelected(3);
        Spinner lang = (Spinner) TestApp.shown(activity).getView().findViewById(R.id.spinnerLang);

        SecurityManager previous = System.getSecurityManager();
        // Choosing a language ends the process, so System.exit is turned into an exception the
        // test can catch.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            lang.setSelection(2);
            TestApp.shown(activity);
        } catch (SecurityException exit) {
            // The process would exit with status 1.
            assertEquals("exit 1", exit.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }

        // Spinner position 2 is stored as is, the index applyLanguage uses.
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(activity).getInt("lang", 0));
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // A restart alarm must be scheduled before the exit.
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void storedLanguageIsAppliedAtStart() {
        // Positions 2 and 3 give the Russian and Ukrainian drawer labels.
        assertEquals("Сканирование", startWithLanguage(2));
        assertEquals("Сканування", startWithLanguage(3));
    }

    @Test
    public void defaultLanguageFollowsDevice() {
        RuntimeEnvironment.setQualifiers("uk");
        // Position 0 keeps the device locale, here set to Ukrainian.
        assertEquals("Сканування", startWithLanguage(0));
    }
}
