package com.peltano.ilock.iphonscreenlock.Activity;

import android.content.Intent;

/**
 * The lock screen with a passcode: unlocking asks DisablePass (1213) for the stored passcode
 * first, and only its RESULT_OK closes the screen.
 */
public class LockHasPasscode extends LockNoPasscode {

    /**
     * 1213 goes both in the extra, which DisablePass reads, and in the request code checked below.
     */
    @Override
    protected void unlock() {
        Intent intent = new Intent(this, DisablePass.class);
        intent.putExtra("request_code", 1213);
        startActivityForResult(intent, 1213);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as RESULT_CANCELED, leaves the screen open.
        if (requestCode == 1213 && resultCode == RESULT_OK) {
            super.unlock();
        }
    }
}
