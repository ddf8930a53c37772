/*
 * Swaps the Scan, Last scan, History and Settings screens into one container from a drawer list,
 * and builds the action bar items for whichever screen is current. The flash and camera choices
 * live in the activity and are copied into each new Scan screen, so they outlast its replacement.
 * A camera result goes through openScanResult, which beeps and vibrates as the settings allow
 * before switching to Last scan. The stored language is applied before the layout is inflated, so
 * every string it loads comes from that locale.
 */
package com.ixvalia.checkbarcode;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.Locale;

/**
 * The launcher activity: a navigation drawer over the Scan, Last scan, History and Settings
 * screens, with the flash and camera switch items of the Scan screen.
 */
public class MainMaterialActivity extends AppCompatActivity implements NavigationDrawerCallbacks {

    /**
     * Ids for the two Scan screen items; onOptionsItemSelected tells them apart from
     * android.R.id.home by these values.
     */
    private static final int ITEM_FLASH = Menu.FIRST;
    private static final int ITEM_SWITCH_CAMERA = Menu.FIRST + 1;
    /**
     * Languages by the position SettingsFragment stores under "lang"; 0 keeps the device's.
     */
    private static final String[] LANGUAGES = {null, "en", "ru", "uk"};

    private DrawerLayout drawerLayout;
    private ListView drawerList;
    /**
     * The Scan screen while it is shown, else null.
     */
    private ScanFragment scanFragment;
    /**
     * Kept here so that they hold when the user comes back to the Scan screen.
     */
    private boolean isFlashOn = false;
    /**
     * Only ever 0 or 1, since the switch item toggles between those two ids.
     */
    private int cameraIdx = 0;
    private ToneGenerator toneGenerator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView and the getString calls below, or the drawer labels
        // would keep the device language.
        applyLanguage();
        setContentView(R.layout.main_activity);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.navigation_drawer);
        drawerList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_activated_1,
                new String[]{getString(R.string.section_scan), getString(R.string.section_last_scan),
                        getString(R.string.section_history), getString(R.string.section_settings)}));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onNavigationDrawerItemSelected(position);
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // On recreation the fragment manager restores the screen it had, so only a first start
        // selects Scan here.
        if (savedInstanceState == null) {
            onNavigationDrawerItemSelected(0);
        }
    }

    private void applyLanguage() {
        // The stored value indexes LANGUAGES and must be below its length; for example 2 gives new
        // Locale("ru"), while 0 skips the update.
        int lang = PreferenceManager.getDefaultSharedPreferences(this).getInt("lang", 0);
        if (lang > 0) {
            Resources resources = getResources();
            Configuration config = resources.getConfiguration();
            config.locale = new Locale(LANGUAGES[lang]);
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        Fragment fragment;
        // Cleared first, so that after any other position the menu rebuilt below has no flash or
        // camera items.
        scanFragment = null;
        switch (position) {
            case 0:
                scanFragment = new ScanFragment();
                // Passed before the transaction so that the new screen opens with the flash and
                // camera left from the last visit.
                scanFragment.SetFlashActive(isFlashOn);
                scanFragment.SetCameraIdx(cameraIdx);
                fragment = scanFragment;
                break;
            case 1:
                fragment = new ScanResultFragment();
                break;
            case 2:
                fragment = new ScanHistoryFragment();
                break;
            default:
                fragment = new SettingsFragment();
        }
        // replace drops the previous screen, so only one of the four is in the container at a
        // time.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        drawerList.setItemChecked(position, true);
        drawerLayout.closeDrawer(drawerList);
        // Rebuilds the menu, so that onCreateOptionsMenu sees the new scanFragment value.
        supportInvalidateOptionsMenu();
    }

    /**
     * Shows the Last scan screen. A code from the camera is announced by a beep and a vibration
     * where the settings allow them; a typed code gets neither.
     */
    public void openScanResult(boolean fromCamera) {
        if (fromCamera) {
            if (SettingsFragment.isSfxEnable(this)) {
                // Built on the first beep only, then reused; onDestroy releases it.
                if (toneGenerator == null) {
                    toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
                }
                toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
            }
            if (SettingsFragment.isVibraEnable(this)) {
                ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200);
            }
        }
        // Position 1 is Last scan, which also clears scanFragment.
        onNavigationDrawerItemSelected(1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Flash shows only when the current camera has one, and the switch item only when the
        // device has more than one camera.
        if (scanFragment != null) {
            if (scanFragment.hasFlash()) {
                menu.add(Menu.NONE, ITEM_FLASH, Menu.NONE, R.string.action_flash)
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            }
            if (Camera.getNumberOfCameras() > 1) {
                menu.add(Menu.NONE, ITEM_SWITCH_CAMERA, Menu.NONE, R.string.action_switch_camera)
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            }
        }
        // Returning true shows the menu even when it is empty, as it is off the Scan screen.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                drawerLayout.openDrawer(drawerList);
                return true;
            case ITEM_FLASH:
                // The stored flag and the fragment are flipped together, so that a later Scan
                // screen starts in the state the user saw.
                isFlashOn = !isFlashOn;
                scanFragment.switchFlash();
                return true;
            case ITEM_SWITCH_CAMERA:
                // 0 becomes 1 and 1 becomes 0, matching the two ids the fragment is told to use.
                cameraIdx = (cameraIdx == 0) ? 1 : 0;
                scanFragment.switchCamera();
                // The other camera may differ in having a torch.
                supportInvalidateOptionsMenu();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Null when no camera beep ever played in this activity.
        if (toneGenerator != null) {
            toneGenerator.release();
        }
        super.onDestroy();
    }
}
