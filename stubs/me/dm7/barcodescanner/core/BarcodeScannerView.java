// Stand-in for the me.dm7.barcodescanner view, written for this project; decodes with ZXing core.
package me.dm7.barcodescanner.core;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.List;

public abstract class BarcodeScannerView extends FrameLayout implements Camera.PreviewCallback {

    private final MultiFormatReader reader = new MultiFormatReader();
    private Camera camera;
    private boolean flashWished;
    private boolean autoFocusWished;

    public BarcodeScannerView(Context context) {
        super(context);
    }

    public BarcodeScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startCamera(int cameraId) {
        try {
            // Opens the camera at once on the calling thread, where the library's view opens it on
            // a separate handler thread.
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            camera = null;
            return;
        }
        applyParameters();
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    public void stopCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void setFlash(boolean flash) {
        flashWished = flash;
        if (isFlashSupported()) {
            applyParameters();
        }
    }

    public boolean isFlashSupported() {
        if (camera == null) {
            return false;
        }
        List<String> modes = camera.getParameters().getSupportedFlashModes();
        return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void setAutoFocus(boolean autoFocus) {
        autoFocusWished = autoFocus;
        if (camera != null) {
            applyParameters();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Decodes the whole preview frame, while the library's ZXing view crops each frame to its
        // viewfinder's framing rectangle.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(
                data, size.width, size.height, 0, 0, size.width, size.height, false);
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            camera.setPreviewCallback(null);
            camera.stopPreview();
            handleDecoded(result);
        } catch (ReaderException e) {
            // No code in this frame: wait for the next one.
        }
    }

    /** Limits the decoding of preview frames to these formats. */
    protected void setDecodeFormats(List<BarcodeFormat> formats) {
        reader.setHints(Collections.singletonMap(DecodeHintType.POSSIBLE_FORMATS, formats));
    }

    /** Receives the first code found after the preview has been stopped. */
    protected abstract void handleDecoded(Result result);

    private void applyParameters() {
        Camera.Parameters params = camera.getParameters();
        List<String> flashModes = params.getSupportedFlashModes();
        if (flashModes != null) {
            if (flashWished && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            } else if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }
        }
        List<String> focusModes = params.getSupportedFocusModes();
        if (autoFocusWished && focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        camera.setParameters(params);
    }
}
