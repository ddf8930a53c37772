// Stand-in for the me.dm7.barcodescanner view, written for this project; decodes with ZXing core.
package me.dm7.barcodescanner.zbar;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.core.BarcodeScannerView;

public class ZBarScannerView extends BarcodeScannerView {

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private ResultHandler resultHandler;

    public ZBarScannerView(Context context) {
        super(context);
    }

    public ZBarScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    public void setFormats(List<BarcodeFormat> formats) {
        List<com.google.zxing.BarcodeFormat> zxingFormats = new ArrayList<>();
        for (BarcodeFormat format : formats) {
            zxingFormats.add(format.toZxing());
        }
        setDecodeFormats(zxingFormats);
    }

    @Override
    protected void handleDecoded(com.google.zxing.Result result) {
        if (resultHandler != null) {
            // Wraps only the decoded text, while the library's ZBar result also carries the
            // barcode format.
            resultHandler.handleResult(new Result(result.getText()));
        }
    }
}
