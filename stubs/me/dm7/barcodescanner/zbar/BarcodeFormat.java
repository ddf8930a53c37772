// Stand-in for the me.dm7.barcodescanner view, written for this project; decodes with ZXing core.
package me.dm7.barcodescanner.zbar;

public enum BarcodeFormat {
    EAN13(com.google.zxing.BarcodeFormat.EAN_13),
    EAN8(com.google.zxing.BarcodeFormat.EAN_8),
    UPCA(com.google.zxing.BarcodeFormat.UPC_A),
    UPCE(com.google.zxing.BarcodeFormat.UPC_E);

    private final com.google.zxing.BarcodeFormat zxingFormat;

    BarcodeFormat(com.google.zxing.BarcodeFormat zxingFormat) {
        this.zxingFormat = zxingFormat;
    }

    com.google.zxing.BarcodeFormat toZxing() {
        return zxingFormat;
    }
}
