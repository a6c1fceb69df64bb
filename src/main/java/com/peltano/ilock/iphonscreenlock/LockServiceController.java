package com.peltano.ilock.iphonscreenlock;

import android.content.Context;
import android.content.Intent;

import com.peltano.ilock.iphonscreenlock.Service.MyService;

/**
 * Restarts the lock service so that it runs with the current settings.
 */
public class LockServiceController {
    public static void refresh(Context context) {
        Intent intent = new Intent(context, MyService.class);
        // Stop before start: starting a running service only calls onStartCommand again and keeps
        // its state.
        context.stopService(intent);
        context.startService(intent);
    }
}
