/*
 * Exercises the lock service and both lock screens under Robolectric. Screen broadcasts are sent
 * through the application and the main looper is idled so the service's receiver runs, then the
 * next started activity is inspected. Activity tests open a screen with setup and check its views,
 * its back handling and whether it is finishing. The code and the test read the same default
 * preference store. The default time zone is restored after each test because one test changes it.
 */
package com.peltano.ilock.iphonscreenlock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltano.ilock.iphonscreenlock.Activity.DisablePass;
import com.peltano.ilock.iphonscreenlock.Activity.LockHasPasscode;
import com.peltano.ilock.iphonscreenlock.Activity.LockNoPasscode;
import com.peltano.ilock.iphonscreenlock.Service.MyService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    private Application app;
    private SharedPreferences prefs;
    private ServiceController<MyService> service;
    /**
     * Captured when the test object is built, before any test changes it, so tearDown can put it
     * back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Every test starts with a created and started service, so its screen receiver hears the
        // broadcasts sent below.
        service = Robolectric.buildService(MyService.class).create().startCommand(0, 1);
    }

    @After
    public void tearDown() {
        // TimeZone.setDefault is process-wide; without this, the zone set in the 24-hour test
        // would carry into later tests.
        TimeZone.setDefault(zone);
    }

    private void screen(String action) {
        app.sendBroadcast(new Intent(action));
        // Broadcasts are delivered on the main looper; idling it runs the receiver before the
        // assertions look for a started activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Class<?> started() {
        // Pops the next started activity from the application's queue; null means nothing was
        // started since the last pop.
        Intent i = shadowOf(app).getNextStartedActivity();
        return i == null ? null : classOf(i);
    }

    private static Class<?> classOf(Intent i) {
        try {
            return Class.forName(i.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // A started component whose class cannot be loaded fails the test instead of returning
            // null.
            throw new AssertionError(e);
        }
    }

    private <T extends Activity> T open(Class<T> c) {
        // setup drives the activity to resumed, so onCreate and onResume, including the first
        // showTime, have run.
        return Robolectric.buildActivity(c).setup().get();
    }

    @Test
    public void screenOffStartsLockMatchingPasscode() {
        // time_out is unset here and reads as 0, so each screen off locks at once and each step
        // only checks which class was chosen, or that none was once activate_lock is off.
        prefs.edit().putBoolean("activate_lock", true).putBoolean("enable_passcode", true).commit();
        screen(Intent.ACTION_SCREEN_OFF);
        assertEquals(LockHasPasscode.class, started());
        prefs.edit().putBoolean("enable_passcode", false).commit();
        screen(Intent.ACTION_SCREEN_OFF);
        assertEquals(LockNoPasscode.class, started());
        prefs.edit().putBoolean("activate_lock", false).commit();
        screen(Intent.ACTION_SCREEN_OFF);
        assertNull(started());
    }

    @Test
    public void timeOutLocksOnlyAfterScreenOffLongEnough() {
        // With time_out 5000, a 4 s gap stays below it, and a 5 s gap equals it and locks because
        // the service compares with >=.
        prefs.edit().putLong("time_out", 5000L).commit();
        screen(Intent.ACTION_SCREEN_OFF);
        // With a positive time_out, a screen off alone starts nothing.
        assertNull(started());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(4));
        screen(Intent.ACTION_SCREEN_ON);
        assertNull(started());
        screen(Intent.ACTION_SCREEN_OFF);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        screen(Intent.ACTION_SCREEN_ON);
        assertEquals(LockNoPasscode.class, started());
        // a second screen-on without a new screen-off starts nothing
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        screen(Intent.ACTION_SCREEN_ON);
        assertNull(started());
    }

    @Test
    public void destroyedServiceNoLongerLocks() {
        // destroy runs onDestroy, which unregisters the receiver, so the broadcast below has no
        // listener in the service.
        service.destroy();
        screen(Intent.ACTION_SCREEN_OFF);
        assertNull(started());
    }

    @Test
    public void noPasscodeShows24hTimeAndTextAndUnlocksOnClick() {
        long now = System.currentTimeMillis();
        // Hours since the epoch, modulo 24, give the current UTC hour, for example 13.
        int utcHour = (int) ((now / 3600000L) % 24);
        // With utcHour 13 the offset is +2 h, and with utcHour 20 it is -5 h; either way local
        // time reads 15:xx, so the check does not depend on the real hour.
        TimeZone.setDefault(new SimpleTimeZone((15 - utcHour) * 3600000, "T15"));
        prefs.edit().putBoolean("time_format", false).putString("unock_text", "Open me").commit();
        LockNoPasscode a = open(LockNoPasscode.class);
        String time = ((TextView) a.findViewById(R.id.tvLockTime)).getText().toString();
        // In 12-hour mode this would read 3:xx, so the match also confirms that time_format false
        // gives the 24-hour pattern.
        assertTrue(time, time.matches("15:\\d\\d"));
        TextView unlock = (TextView) a.findViewById(R.id.tvUnlockText);
        assertEquals("Open me", unlock.getText().toString());
        // Back must leave the lock screen open.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        unlock.performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void passcodeLockAsksDisablePassAndClosesOnlyOnOk() {
        LockHasPasscode a = open(LockHasPasscode.class);
        a.findViewById(R.id.tvUnlockText).performClick();
        // The click only starts DisablePass; the lock stays until a result comes back.
        assertFalse(a.isFinishing());
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(DisablePass.class, classOf(r.intent));
        assertEquals(1213, r.intent.getIntExtra("request_code", 0));
        assertEquals(1213, r.requestCode);
        // A cancelled result must not close the screen; only RESULT_OK for request 1213 reaches
        // the plain unlock.
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_CANCELED, new Intent());
        assertFalse(a.isFinishing());
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent());
        assertTrue(a.isFinishing());
    }

    @Test
    public void backgroundIsPickedPhotoWhenImageIdZero() throws Exception {
        File png = File.createTempFile("lockbg", ".png");
        png.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Both background sources are filled in to check that imageid "0" in the "pref" file wins
        // over the bundled-image flag.
        app.getSharedPreferences("pref", 0).edit().putString("ImagePath", png.getPath()).putString("imageid", "0").commit();
        prefs.edit().putInt("background_resource_id", R.drawable.bg3).putBoolean("background_resource_boolean", true).commit();
        ImageView bg = (ImageView) open(LockNoPasscode.class).findViewById(R.id.imgLockBackground);
        Bitmap shown = ((BitmapDrawable) bg.getDrawable()).getBitmap();
        // A 7 by 5 size can only come from the temp file, not from a bundled drawable.
        assertEquals(7, shown.getWidth());
        assertEquals(5, shown.getHeight());
    }

    @Test
    public void backgroundIsChosenBundledImageOtherwise() {
        // Any imageid other than "0" skips the photo branch, so the bundled id saved in the
        // default preferences is used.
        app.getSharedPreferences("pref", 0).edit().putString("imageid", "abc").commit();
        prefs.edit().putInt("background_resource_id", R.drawable.bg3).putBoolean("background_resource_boolean", true).commit();
        ImageView bg = (ImageView) open(LockNoPasscode.class).findViewById(R.id.imgLockBackground);
        // getCreatedFromResId reports which resource the drawable was loaded from.
        assertEquals(R.drawable.bg3, shadowOf(bg.getDrawable()).getCreatedFromResId());
    }
}
