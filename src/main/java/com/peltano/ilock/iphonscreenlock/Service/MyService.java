/*
 * Listens for screen-off and screen-on broadcasts from onCreate to onDestroy and decides when to
 * start a lock activity. A time_out of 0 locks on screen off. A positive time_out records the off
 * time and locks on the next screen on only if the gap reached time_out. showLockScreen then
 * checks activate_lock and picks the passcode or plain lock screen from enable_passcode.
 */
package com.peltano.ilock.iphonscreenlock.Service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.peltano.ilock.iphonscreenlock.Activity.LockHasPasscode;
import com.peltano.ilock.iphonscreenlock.Activity.LockNoPasscode;

/**
 * The lock service: while it runs, the lock screen comes up once the screen has been off for
 * "time_out" milliseconds, at once on screen off when that is 0.
 */
public class MyService extends Service {
    /**
     * elapsedRealtime of the last screen off, or -1 when none is pending; elapsedRealtime keeps
     * counting in deep sleep, so the gap includes time the device slept.
     */
    private long screenOffAt = -1;

    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Read on every broadcast, so a new time_out applies without restarting the service.
            long timeOut = PreferenceManager.getDefaultSharedPreferences(context).getLong("time_out", 0L);
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                screenOffAt = SystemClock.elapsedRealtime();
                if (timeOut == 0) {
                    showLockScreen();
                }
            } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                // Example: with time_out 5000 and the screen off at 10000, a screen on at 15000
                // gives a gap of 5000 and locks, while one at 14000 does not; screenOffAt >= 0
                // keeps a screen on with no recorded off from locking.
                if (timeOut > 0 && screenOffAt >= 0 && SystemClock.elapsedRealtime() - screenOffAt >= timeOut) {
                    showLockScreen();
                }
                // Cleared after every screen on, so a second screen on without a new off cannot
                // lock again.
                screenOffAt = -1;
            }
        }
    };

    private void showLockScreen() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // activate_lock counts as true before the setting is ever saved, so locking works by
        // default.
        if (!prefs.getBoolean("activate_lock", true)) {
            return;
        }
        Class<?> lockScreen = prefs.getBoolean("enable_passcode", false) ? LockHasPasscode.class : LockNoPasscode.class;
        Intent intent = new Intent(this, lockScreen);
        // A service has no task of its own, so starting an activity from it needs NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, and that
        // recreation runs onCreate again, which re-registers the receiver.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
