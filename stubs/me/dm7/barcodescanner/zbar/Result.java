// Stand-in for the me.dm7.barcodescanner view, written for this project; decodes with ZXing core.
package me.dm7.barcodescanner.zbar;

public class Result {

    private final String contents;

    public Result(String contents) {
        this.contents = contents;
    }

    public String getContents() {
        return contents;
    }
}
