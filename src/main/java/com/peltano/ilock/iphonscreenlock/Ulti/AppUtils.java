/*
 * Static helpers for the screens: opening the app's store page, sharing its web link as plain
 * text, and the feedback for a wrong passcode. That feedback is a vibration gated by
 * enable_vibrate and a sideways shake of the dot views. No state is kept between calls.
 */
package com.peltano.ilock.iphonscreenlock.Ulti;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

public class AppUtils {
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=";

    /**
     * Opens the app's store page in the store app, or in a browser when nothing handles market:.
     */
    public static void rateApp(Context context) {
        String packageName = context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // A null from resolveActivity means no installed app handles market: URIs, so the web
        // store page is used; without this check startActivity would throw
        // ActivityNotFoundException.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE + packageName));
        }
        context.startActivity(intent);
    }

    public static void shareApp(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, STORE_PAGE + packageName);
        // A null title gives the system chooser its default title.
        context.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * A short vibration, while "enable_vibrate" (default true) is on.
     */
    public static void signalWrongPasscode(Context context) {
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("enable_vibrate", true)) {
            ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200);
        }
    }

    /**
     * Shakes the passcode dots sideways.
     */
    public static void animatePasscodeDots(Context context, View... dots) {
        // 10 dp converted to pixels, for example 30 px at density 3.0.
        int distance = (int) (10 * context.getResources().getDisplayMetrics().density);
        for (View dot : dots) {
            // Each dot gets its own animation object, so all the dots shake at once and
            // independently.
            TranslateAnimation shake = new TranslateAnimation(-distance, distance, 0, 0);
            shake.setDuration(500);
            // CycleInterpolator(3) repeats the left-right swing three times within the 500 ms.
            shake.setInterpolator(new CycleInterpolator(3));
            dot.startAnimation(shake);
        }
    }
}
