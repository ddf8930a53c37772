// Stand-in for the me.dm7.barcodescanner view, written for this project; decodes with ZXing core.
package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.util.AttributeSet;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.List;

import me.dm7.barcodescanner.core.BarcodeScannerView;

public class ZXingScannerView extends BarcodeScannerView {

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private ResultHandler resultHandler;

    public ZXingScannerView(Context context) {
        super(context);
    }

    public ZXingScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    public void setFormats(List<BarcodeFormat> formats) {
        setDecodeFormats(formats);
    }

    @Override
    protected void handleDecoded(Result result) {
        if (resultHandler != null) {
            // Calls the handler at once and keeps it set, while the library clears it and calls it
            // on the main thread.
            resultHandler.handleResult(result);
        }
    }
}
