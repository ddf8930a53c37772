package com.ixvalia.checkbarcode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

/**
 * Starts the app as its launcher does and drives what a user and the camera give it.
 */
final class TestApp {

    private TestApp() {
    }

    static MainMaterialActivity start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(MainMaterialActivity.class, launch).setup().get();
    }

    static Fragment shown(MainMaterialActivity activity) {
        // Long enough for the next frame, which rebuilds the action bar's items.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Asserts that the activity last started a view intent for the address. */
    static void assertOpened(Activity activity, String address) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(address, intent.getDataString());
    }

    /** Types text into the latest dialog's field and presses its positive button. */
    static MaterialDialog confirm(String text) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.getCustomView()).getChildAt(1)).setText(text);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        return dialog;
    }

    /** Types a code in on the Scan screen's floating button; returns the dialog. */
    static MaterialDialog type(MainMaterialActivity activity, String code) {
        // A second passes between codes, so that each has its own scan time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.onNavigationDrawerItemSelected(0);
        shown(activity).getView().findViewById(R.id.fabManualInput).performClick();
        return confirm(code);
    }

    /** Adds a camera; with a torch, its parameters list the torch flash mode. */
    static void addCamera(int id, boolean torch) {
        org.robolectric.shadows.ShadowCamera.addCameraInfo(id, new Camera.CameraInfo());
        Camera camera = Camera.open(id);
        if (torch) {
            shadowOf(camera.getParameters()).setSupportedFlashModes("off", "torch");
        }
        camera.release();
    }

    /** An NV21 frame of the camera's 640x480 preview showing the code. */
    static byte[] frame(String code, BarcodeFormat format) throws WriterException {
        BitMatrix matrix = new MultiFormatWriter().encode(code, format, 480, 200);
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        Arrays.fill(frame, 640 * 480, frame.length, (byte) 128);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                if (matrix.get(x, y)) {
                    frame[(y + 140) * 640 + x + 80] = 0;
                }
            }
        }
        return frame;
    }

    /** The stored row of a code as "isreal country_name country_flag comment", or null. */
    static String row(String code) {
        BarcodeData db = new BarcodeData(RuntimeEnvironment.getApplication());
        Cursor cursor = db.getReadableDatabase().rawQuery(
                "select isreal, country_name, country_flag, comment from barcodes where barcode = ?",
                new String[]{code});
        String row = cursor.moveToNext() ? cursor.getInt(0) + " " + cursor.getInt(1) + " "
                + cursor.getInt(2) + " " + cursor.getString(3) : null;
        cursor.close();
        db.close();
        return row;
    }
}
