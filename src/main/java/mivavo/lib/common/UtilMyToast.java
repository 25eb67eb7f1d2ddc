package mivavo.lib.common;

import android.app.Activity;
import android.widget.Toast;

public class UtilMyToast {
    /** Shows the text in a long toast; it may be called from any thread. */
    public static void showMyMessage(final Activity activity, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
