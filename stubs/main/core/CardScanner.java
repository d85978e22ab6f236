// Stand-in for the camera card scanner (stubs/): a camera is a device this host doesn't have, so
// a scan reads no card and the form stays for typing.
package core;

import android.app.Activity;
import android.util.Log;

public final class CardScanner {

    private CardScanner() {
    }

    public static void startScan(Activity activity) {
        Log.i("CardScanner", "no camera: no card scanned for " + activity.getClass().getSimpleName());
    }
}
