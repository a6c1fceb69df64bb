/*
 * Shows a full-screen lock view over the keyguard with a background, a clock and date, and an
 * unlock label whose click runs unlock(). The background is read from two preference stores.
 * onCreate loads the default preferences into prefs before anything reads them. onResume paints
 * the time at once and then registers the minute-tick receiver, and onPause unregisters it, so the
 * clock only updates while the screen is in the foreground. unlock() is protected and overridable,
 * so a subclass can put its own step before the shared sound, vibration and finish.
 */
package com.peltano.ilock.iphonscreenlock.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltano.ilock.iphonscreenlock.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The lock screen without a passcode: the lock background, the time, the date and the unlock
 * text; a click on the text unlocks.
 */
public class LockNoPasscode extends AppCompatActivity {
    /**
     * Default shared preferences, assigned in onCreate; protected so subclasses read the same
     * store, and null until onCreate has run.
     */
    protected SharedPreferences prefs;
    private TextView timeText;
    private TextView dateText;

    /**
     * Runs on each minute tick while registered between onResume and onPause; it redraws the date
     * as well, so a day change shows at the next tick.
     */
    private final BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showTime();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SHOW_WHEN_LOCKED lets this window appear above the system keyguard, and
        // FLAG_FULLSCREEN hides the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_lock_screen);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // The photo picked in the settings is current while "pref" imageid is "0"; a bundled
        // background chosen later writes "abc" there.
        ImageView background = (ImageView) findViewById(R.id.imgLockBackground);
        SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
        // The "pref" file is checked first, so a picked photo wins even when
        // background_resource_boolean is also true; a missing imageid reads as "" and falls
        // through to the next branches.
        if ("0".equals(pref.getString("imageid", ""))) {
            background.setImageBitmap(BitmapFactory.decodeFile(pref.getString("ImagePath", "")));
        } else if (prefs.getBoolean("background_resource_boolean", false)) {
            // background_resource_id is read only when the flag says it was saved; bg1 is used if
            // the id key itself is absent.
            background.setImageResource(prefs.getInt("background_resource_id", R.drawable.bg1));
        } else {
            background.setImageResource(R.drawable.bg1);
        }

        timeText = (TextView) findViewById(R.id.tvLockTime);
        dateText = (TextView) findViewById(R.id.tvLockDate);
        TextView unlockText = (TextView) findViewById(R.id.tvUnlockText);
        // Falls back to the bundled slide-to-unlock string when "unock_text" was never written.
        unlockText.setText(prefs.getString("unock_text", getString(R.string.slidetounlock)));
        unlockText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unlock();
            }
        });
    }

    private void showTime() {
        // time_format true selects a 12-hour pattern with no AM/PM marker, so 15:07 shows as 3:07;
        // false, the default, shows 15:07.
        String timePattern = prefs.getBoolean("time_format", false) ? "h:mm" : "HH:mm";
        Date now = new Date();
        // A new formatter on each call takes the default locale and time zone at that moment, so a
        // change in either shows at the next tick.
        timeText.setText(new SimpleDateFormat(timePattern, Locale.getDefault()).format(now));
        // Full weekday name, full month name and the day number without padding, in the device
        // locale.
        dateText.setText(new SimpleDateFormat("EEEE, MMMM d", Locale.getDefault()).format(now));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Painting before registering fills the clock at once instead of waiting up to a minute
        // for the first tick.
        showTime();
        registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    @Override
    protected void onPause() {
        // Pairs with the register in onResume; the receiver is only registered while the screen is
        // resumed.
        unregisterReceiver(timeTickReceiver);
        super.onPause();
    }

    /**
     * Gives the click sound and the vibration that the settings ask for, and closes the screen.
     */
    protected void unlock() {
        // Both feedback switches count as on when their keys were never written.
        if (prefs.getBoolean("enable_sound", true)) {
            ((AudioManager) getSystemService(AUDIO_SERVICE)).playSoundEffect(AudioManager.FX_KEY_CLICK);
        }
        if (prefs.getBoolean("enable_vibrate", true)) {
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(50);
        }
        // Closing here is what ends the lock, since back is ignored below.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back does not close the lock screen.
    }
}
