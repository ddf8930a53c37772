/*
 * Shows one of two camera barcode scanners (ZBar or ZXing), chosen in settings, and saves every
 * scanned or typed code to the SQLite "barcodes" table before asking the hosting activity to show
 * results. onCreateView sets up both preview views for the same four retail formats and wires a
 * button to a numeric-entry dialog. onResume picks the engine and starts its camera with the
 * stored flash and camera index, and onPause stops that same engine. Each result path opens a
 * fresh BarcodeData, calls writeBarcodeToDb, then closes it. writeBarcodeToDb checks the check
 * digit, looks up a country by the three-digit prefix, and either inserts a row or refreshes an
 * existing row's timestamps.
 */
package com.ixvalia.checkbarcode;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.melnykov.fab.FloatingActionButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.dm7.barcodescanner.zbar.BarcodeFormat;
import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Implements both result interfaces so that whichever engine is active reports to this fragment.
 * The isZXingScanner flag, set in onResume, decides which view the flash, camera and stop calls
 * reach.
 */
public class ScanFragment extends Fragment implements ZBarScannerView.ResultHandler,
        ZXingScannerView.ResultHandler {

    /**
     * Both previews stay in the layout, and onResume hides the one that is not selected.
     */
    private ZBarScannerView zbarScannerView;
    private ZXingScannerView zxScannerView;
    /**
     * Replaced on every write and closed right after it, so it is only usable during
     * writeBarcodeToDb.
     */
    private BarcodeData barcodeDb;
    /**
     * These two values outlive a pause, so the camera restarts with the same flash state and
     * camera on resume.
     */
    private boolean isFlashOn = false;
    private boolean isZXingScanner = false;
    private int currentCamIndex = 0;

    private static final String IS_FLASH_ON = "is_flash_led_on";
    private static final String CURRENT_CAMERA_INDEX = "current_camera_idx";

    /**
     * Created in onCreateView and required by writeBarcodeToDb for the checksum and country
     * lookup, so no result can be saved before the view exists.
     */
    BarcodeDataHelper mBarcodeHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.scaner_fragment, null);


        if (getActivity() != null) {
            // Makes the volume keys control the music stream for the whole activity while the
            // scanner is shown.
            getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);

            // Only warns; the previews are still set up when no camera exists.
            if (Camera.getNumberOfCameras() == 0)
                Toast.makeText(getActivity(), getString(R.string.havent_camera), Toast.LENGTH_LONG).show();
        }


        // ---------------- zbar scanner -------------------------------------
        zbarScannerView = (ZBarScannerView) rootView.findViewById(R.id.cameraPreview);
        // ZBar is limited to EAN-13, EAN-8, UPC-A and UPC-E, and the ZXing list below names the
        // same four so both engines accept the same codes.
        List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
        formats.add(BarcodeFormat.EAN13);
        formats.add(BarcodeFormat.EAN8);
        formats.add(BarcodeFormat.UPCA);
        formats.add(BarcodeFormat.UPCE);
        zbarScannerView.setFormats(formats);
        zbarScannerView.setAutoFocus(true);

        // -------------------- zxing scanner--------------------------------
        List<com.google.zxing.BarcodeFormat> zxFormats = new ArrayList<>();
        zxFormats.add(com.google.zxing.BarcodeFormat.EAN_13);
        zxFormats.add(com.google.zxing.BarcodeFormat.EAN_8);
        zxFormats.add(com.google.zxing.BarcodeFormat.UPC_A);
        zxFormats.add(com.google.zxing.BarcodeFormat.UPC_E);

        zxScannerView = (ZXingScannerView) rootView.findViewById(R.id.cameraZxPreview);
        zxScannerView.setFormats(zxFormats);
        zxScannerView.setAutoFocus(true);

        //----------------------------------------------------------------
        mBarcodeHelper = new BarcodeDataHelper();

        FloatingActionButton floatButtonKeyboard = (FloatingActionButton) rootView.findViewById(R.id.fabManualInput);
        // Manual entry path, for codes that the camera cannot read.
        floatButtonKeyboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                if (getActivity() != null) {
                    final EditText input = new EditText(getActivity());
                    // Brings up a numeric keyboard, so the typed text is normally digits only.
                    input.setInputType(InputType.TYPE_CLASS_NUMBER);

                    // getDimension already returns pixels. Adding 0.5f before the int cast rounds
                    // to the nearest pixel instead of truncating.
                    final int dpAsPixels = (int) (getResources().getDimension(R.dimen.screen_border_padding) + 0.5f);

                    TextView tvDescription = new TextView(getActivity());
                    tvDescription.setText(R.string.input_barcode);

                    LinearLayout ll = new LinearLayout(getActivity());
                    ll.setOrientation(LinearLayout.VERTICAL);

                    LinearLayout.LayoutParams linLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    ll.setLayoutParams(linLayoutParam);

                    ll.setPadding(dpAsPixels, 0, dpAsPixels, 0);
                    ll.addView(tvDescription);
                    ll.addView(input);

                    // Because autoDismiss is false, an invalid code leaves the dialog open with a
                    // toast, and onPositive dismisses it only after a successful save.
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.action_input_manual)
                            .positiveText(R.string.button_ok_text)
                            .negativeText(R.string.butt_cancel)
                            .customView(ll, false)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    String code = "" + input.getText();

                                    // Accepted lengths are 3, 8, 12 and 13. For example "460" has
                                    // three characters, so writeBarcodeToDb skips the checksum,
                                    // marks it real and looks up prefix 460. An empty field has
                                    // length 0 and gets the invalid-format toast.
                                    if (code.length() == 3 || code.length() == 8 ||
                                            code.length() == 12 || code.length() == 13) {
                                        try {
                                            barcodeDb = new BarcodeData(getActivity());
                                            writeBarcodeToDb(code);

                                            ((MainMaterialActivity) getActivity()).openScanResult(false);
                                        } finally {
                                            barcodeDb.close();
                                        }
                                        dialog.dismiss();
                                    } else
                                        Toast.makeText(getActivity(), getString(R.string.invalid_barcode_format), Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    dialog.dismiss();
                                }
                            })
                            .autoDismiss(false)
                            .show();
                }
            }
        });


        return rootView;
    }

    /**
     * Only stores the value; it reaches the camera at the next onResume.
     */
    public void SetFlashActive(boolean b) {
        isFlashOn = b;
    }

    /**
     * Установка камеры: передняя/задняя и т.д.
     *
     * @param which индекс камеры
     */
    public void SetCameraIdx(int which) {
        // Only stores the index; it is used at the next startCamera in onResume or switchCamera.
        currentCamIndex = which;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The choice is re-read on every resume, so a setting changed elsewhere takes effect here.
        // A value of 1 selects ZXing and any other value selects ZBar. Only the chosen preview
        // stays visible.
        isZXingScanner = SettingsFragment.getSelectedScaner(getActivity()) == 1;

        if (isZXingScanner) {
            zxScannerView.setVisibility(View.VISIBLE);
            zbarScannerView.setVisibility(View.GONE);

            zxScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
            zxScannerView.setFlash(isFlashOn);
            zxScannerView.setAutoFocus(true); // Set camera settings
            zxScannerView.startCamera(currentCamIndex);         // Start camera on resume
        } else {
            zbarScannerView.setVisibility(View.VISIBLE);
            zxScannerView.setVisibility(View.GONE);

            zbarScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
            zbarScannerView.setFlash(isFlashOn);
            zbarScannerView.setAutoFocus(true); // Set camera settings
            zbarScannerView.startCamera(currentCamIndex);         // Start camera on resume
        }
    }

    @Override
    public void onPause() {
        Log.i("scan", "scan fragment onPause");
        super.onPause();

        // Stops the engine that onResume started; the flag changes only in onResume, so it still
        // names that engine.
        if (isZXingScanner) {
            zxScannerView.stopCamera();
        } else {
            // Stop camera on pause
            zbarScannerView.stopCamera();
        }

    }


    public void switchFlash()
    {
        // Unlike SetFlashActive, this applies the new state to the running preview at once.
        isFlashOn = !isFlashOn;
        if (isZXingScanner) {
            zxScannerView.setFlash(isFlashOn);
        } else {
            zbarScannerView.setFlash(isFlashOn);
        }
    }

    public void switchCamera()
    {
        // Toggles between cameras 0 and 1; any other stored index, such as 3, becomes 0. The
        // camera is then restarted because the index is applied only in startCamera.
        currentCamIndex = (currentCamIndex == 0) ? 1 : 0;

        if (isZXingScanner) {
            zxScannerView.stopCamera();
            zxScannerView.startCamera(currentCamIndex);
        } else {
            zbarScannerView.stopCamera();
            zbarScannerView.startCamera(currentCamIndex);
        }
    }


    /**
     * Если есть вспышка
     */
    public boolean hasFlash() {
        boolean result = false;
        // Before onCreateView both views are null and the result stays false. If ZXing is selected
        // but its view is null, the ZBar view is asked instead.
        if (isZXingScanner && zxScannerView != null) {
            result = zxScannerView.isFlashSupported();
        } else if (zbarScannerView != null)
        result = zbarScannerView.isFlashSupported();

        return result;
    }

    @Override
    public void handleResult(Result rawResult) {
        // Handle scan result
        try {
            // ZBar result: the code text comes from getContents.
            if (getActivity() != null) {
                barcodeDb = new BarcodeData(getActivity());
                writeBarcodeToDb(rawResult.getContents());
            }
        } finally {
            barcodeDb.close();
        }

        // Navigation happens only while the fragment is attached to MainMaterialActivity.
        if (getActivity() != null) {
            ((MainMaterialActivity) getActivity()).openScanResult(true);
        }
    }

    @Override
    public void handleResult(com.google.zxing.Result rawResult) {
        // ZXing result: same flow as the ZBar handler, but the text comes from getText.
        try {
            if (getActivity() != null) {
                barcodeDb = new BarcodeData(getActivity());
                writeBarcodeToDb(rawResult.getText());
            }
        } finally {
            barcodeDb.close();
        }

        if (getActivity() != null) {
            ((MainMaterialActivity) getActivity()).openScanResult(true);
        }
    }

    /**
     * Сохраняет штрих-код в БД и добавляет инфу о стране если она известна
     *
     * @param code штрих-код
     */
    private void writeBarcodeToDb(String code) {
        // Codes of three characters or fewer skip the checksum and count as real.
        boolean isReal = true;

        if (code.length() > 3) {
            isReal = mBarcodeHelper.checkControlSum(code);
        }

        CountryCode myCountry = null;
        int countryNameId = 0, countryFlagId = 0;

        if (isReal) {
            // Takes the first three characters as the numeric country prefix, for example
            // "4601234567890" gives 460.
            int preffix = Integer.parseInt(code.substring(0, 3));
            myCountry = mBarcodeHelper.findCountryByCode(preffix);
        }

        // There are three outcomes. A known country stores its name and flag ids, a valid code
        // with an unknown prefix stores the unknown-country string with flag 0, and an invalid
        // code stores 0 for both.
        if (myCountry != null) {
            countryNameId = myCountry.getCountryNameStrId();
            countryFlagId = myCountry.getFlagImgId();
        } else if (isReal)
            countryNameId = R.string.country_is_unknown;


        //открываем бд
        String[] FROM = {"_id"};

        SQLiteDatabase readDb = barcodeDb.getReadableDatabase();
        // Matches an existing row by exact code text, so scanning the same code again updates that
        // row and adds no new one.
        Cursor cursor = readDb.query("barcodes", FROM, "barcode=?", new String[]{code}, null, null, null);

        // For a new code the full row is written. insertOrThrow propagates any failure to the
        // caller, whose finally block still closes barcodeDb.
        if (cursor.getCount() == 0) {

            SQLiteDatabase writeDb = barcodeDb.getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put("barcode", code);
            values.put("isreal", isReal ? 1 : 0);
            values.put("country_name", countryNameId);
            values.put("country_flag", countryFlagId);
            // The newline puts the date and the time on separate lines; scan_time stores the same
            // moment as epoch milliseconds.
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy\nHH:mm");
            String dateStr = sdf.format(Calendar.getInstance().getTime());
            values.put("date_str", dateStr);
            values.put("scan_time", System.currentTimeMillis());

            writeDb.insertOrThrow("barcodes", null, values);
            writeDb.close();
        } else if (cursor.moveToNext()) {
            int id = cursor.getInt(0);

            SQLiteDatabase writeDb = barcodeDb.getWritableDatabase();
            ContentValues values = new ContentValues();

            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy\nHH:mm");
            String dateStr = sdf.format(Calendar.getInstance().getTime());
            values.put("date_str", dateStr);
            values.put("scan_time", System.currentTimeMillis());

            // The integer id read from the cursor is joined straight into the where clause, so no
            // selection arguments are needed.
            writeDb.update("barcodes", values, "_id" + " = " + id, null);
            writeDb.close();
        }

        // Both branches close their writable handle, and the cursor and readable handle are closed
        // here whichever branch ran.
        cursor.close();
        readDb.close();

    }
}
