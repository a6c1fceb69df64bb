/*
 * Stand-in for the custom toast library (not served here): hands on to android.widget.Toast.
 */
package custom.toast.view;

import android.content.Context;
import android.widget.Toast;

public class CustomToast {
    public static Toast makeText(Context context, String text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
