/*
 * Feeds preview frames to the scanner view of the chosen engine and checks what a decoded code
 * stores and shows. The standard and the ZXing engines are both covered, and the view of the
 * chosen engine must be the visible one. It also checks the manual entry dialog, which refuses a
 * code of the wrong length and stores a valid one without a beep, and the toast shown when there
 * is no camera.
 */
package com.ixvalia.checkbarcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.zxing.BarcodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import me.dm7.barcodescanner.core.BarcodeScannerView;

@RunWith(RobolectricTestRunner.class)
public class ScanFragmentTest {

    /** Shows a frame to the visible scanner view as the camera would, and returns the shown screen. */
    private static View scan(MainMaterialActivity activity, int viewId, byte[] frame) {
        BarcodeScannerView view = (BarcodeScannerView) TestApp.shown(activity).getView().findViewById(viewId);
        assertEquals(View.VISIBLE, view.getVisibility());
        // The frame goes to the view as a camera preview callback would deliver it.
        view.onPreviewFrame(frame, Camera.open(0));
        return TestApp.shown(activity).getView();
    }

    @Test
    public void standardEngineStoresScannedCode() throws Exception {
        TestApp.addCamera(0, false);
        MainMaterialActivity activity = TestApp.start();

        // A 640x480 NV21 frame takes 1.5 bytes a pixel; all zeros decodes nothing, so the Scan
        // screen must stay.
        scan(activity, R.id.cameraPreview, new byte[640 * 480 * 3 / 2]);
        assertTrue(TestApp.shown(activity) instanceof ScanFragment);
        View result = scan(activity, R.id.cameraPreview, TestApp.frame("4006381333931", BarcodeFormat.EAN_13));

        // Expects the code stored as real, with the Germany name and flag and a null comment.
        assertEquals("1 " + R.string.de + " " + R.drawable.germany + " null", TestApp.row("4006381333931"));
        // The code view shows the digits followed by a space.
        assertEquals("4006381333931 ", ((TextView) result.findViewById(R.id.textViewCode)).getText().toString());
    }

    @Test
    public void zxingEngineChosenInSettingsStoresScannedCode() throws Exception {
        TestApp.addCamera(0, false);
        MainMaterialActivity activity = TestApp.start();
        activity.onNavigationDrawerItemSelected(3);
        ((Spinner) TestApp.shown(activity).getView().findViewById(R.id.spinnerScunner)).setSelection(1);
        activity.onNavigationDrawerItemSelected(0);

        scan(activity, R.id.cameraZxPreview, TestApp.frame("96385074", BarcodeFormat.EAN_8));

        // This code gets the unknown-country string and flag id 0.
        assertEquals("1 " + R.string.country_is_unknown + " 0 null", TestApp.row("96385074"));
    }

    @Test
    public void typedCodeOfValidLengthIsStoredWithoutBeep() {
        MainMaterialActivity activity = TestApp.start();

        // Five digits is not an allowed length, so a toast appears and the dialog stays open on
        // the Scan screen.
        MaterialDialog dialog = TestApp.type(activity, "40063");
        assertEquals("A barcode has 3, 8, 12 or 13 digits", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertTrue(TestApp.shown(activity) instanceof ScanFragment);
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(dialog.isShowing());

        dialog = TestApp.type(activity, "4006381333931");
        assertFalse(dialog.isShowing());
        assertTrue(TestApp.shown(activity) instanceof ScanResultFragment);
        assertEquals("1 " + R.string.de + " " + R.drawable.germany + " null", TestApp.row("4006381333931"));
        // A typed code is stored without any tone.
        assertEquals(0, ShadowToneGenerator.getPlayedTones().size());
    }

    @Test
    public void noCameraShowsToast() {
        // No camera was added, so the screen warns and nothing is stored.
        TestApp.start();
        assertEquals("This device has no camera", ShadowToast.getTextOfLatestToast());
        assertNull(TestApp.row("4006381333931"));
    }
}
