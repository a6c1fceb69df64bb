/*
 * Stand-in for the compat toast library (not served here): hands on to android.widget.Toast.
 */
package lib.toast.compat;

import android.content.Context;
import android.widget.Toast;

public class ToastMaker {
    public static Toast makeText(Context context, String text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
