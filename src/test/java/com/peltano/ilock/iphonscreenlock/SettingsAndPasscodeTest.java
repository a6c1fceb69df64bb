/*
 * Drives the settings screen and the passcode screens under Robolectric, with clicks on real views
 * and results handed back by hand. A passcode flow in these tests goes like this: click a settings
 * row, take the DisablePass request it starts, open DisablePass with that intent, type digits on
 * its top fragment, then pass DisablePass's result back to the settings with answer(). Default
 * preferences are set before screens open and checked afterwards. AppFlags statics are set
 * explicitly in the tests whose outcome depends on them.
 */
package com.peltano.ilock.iphonscreenlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.peltano.ilock.iphonscreenlock.Activity.ChangePassCodeActivity;
import com.peltano.ilock.iphonscreenlock.Activity.DisablePass;
import com.peltano.ilock.iphonscreenlock.Activity.SettingActivity;
import com.peltano.ilock.iphonscreenlock.Service.MyService;
import com.peltano.ilock.iphonscreenlock.passcode.PasscodeFragment;
import com.peltano.ilock.iphonscreenlock.passcode.PasscodeFragment2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndPasscodeTest {
    /**
     * Button ids in digit order, so KEYS[d] is the button for digit d.
     */
    private static final int[] KEYS = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4,
            R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9};
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    private SettingActivity openSettings() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Drops any activity started while the screen opened, so later checks see only what a
        // test's clicks start; started services stay queued.
        shadowOf(app).clearNextStartedActivities();
        return activity;
    }

    private static void idle() {
        // Runs work posted to the main looper, such as fragment transactions, before the test
        // reads views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a settings row and returns the DisablePass request it starts, checked for its code. */
    private static Intent clickForPasscode(SettingActivity settings, int row, int requestCode) {
        settings.findViewById(row).performClick();
        ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
        // The request is checked three ways: the target class, the request code of the call, and
        // the request_code extra that DisablePass receives.
        assertEquals(DisablePass.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        assertEquals(requestCode, started.intent.getIntExtra("request_code", 0));
        return started.intent;
    }

    private void assertLockServiceRefreshed() {
        // Pops one MyService start from the queue; if nothing was started, the call on null fails
        // the test.
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    private static DisablePass openDisablePass(Intent intent) {
        // Built with the request intent, so the screen sees the same request_code extra that the
        // settings sent.
        DisablePass activity = Robolectric.buildActivity(DisablePass.class, intent).setup().get();
        idle();
        return activity;
    }

    private static View topFragmentView(DisablePass activity) {
        // Returns the view of whatever fragment sits in R.id.fragment now, so a call after a
        // fragment swap returns the new one.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment).getView();
    }

    private static void enter(View root, String code) {
        for (char digit : code.toCharArray()) {
            // Only the characters 0 to 9 are valid; any other character gives an index outside
            // KEYS.
            root.findViewById(KEYS[digit - '0']).performClick();
        }
    }

    /** Hands the passcode screen's answer back to the settings, as the system does. */
    private static void answer(SettingActivity settings, Intent request, Activity passcodeScreen) {
        ShadowActivity screen = shadowOf(passcodeScreen);
        // Passes the code and intent that the passcode screen set as its result, as the system
        // does when that screen finishes.
        shadowOf(settings).receiveResult(request, screen.getResultCode(), screen.getResultIntent());
    }

    private static int shownResource(View root, int imageId) {
        // Reports which drawable resource the ImageView with that id shows.
        return shadowOf(((ImageView) root.findViewById(imageId)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void launcherShowsStoredStateAndCountsOpenings() {
        prefs.edit().putBoolean("enable_passcode", true).putBoolean("enable_sound", false).commit();
        // The test runs with overlay drawing allowed before the settings screen opens.
        ShadowSettings.setCanDrawOverlays(true);
        SettingActivity settings = openSettings();
        assertLockServiceRefreshed();
        assertTrue(((CheckBox) settings.findViewById(R.id.cbPassCode)).isChecked());
        assertFalse(((CheckBox) settings.findViewById(R.id.cbSound)).isChecked());
        // cbVibrate and cbActivate were never written, so these checks expect them to show as on
        // by default.
        assertTrue(((CheckBox) settings.findViewById(R.id.cbVibrate)).isChecked());
        assertTrue(((CheckBox) settings.findViewById(R.id.cbActivate)).isChecked());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.menuChangePass).getVisibility());

        prefs.edit().putBoolean("enable_passcode", false).commit();
        settings = openSettings();
        assertEquals(View.GONE, settings.findViewById(R.id.menuChangePass).getVisibility());
        // Both openings in this test are expected to be counted.
        assertEquals(2, settings.getOpenCount());
    }

    @Test
    public void activateFlipsTheSettingAndAlternatesServiceRefresh() {
        SettingActivity settings = openSettings();
        // activateToggle is set before the first click; that click is expected to restart the
        // service and the second one not to, so the refresh alternates.
        AppFlags.activateToggle = true;
        settings.findViewById(R.id.menuActivate).performClick();
        assertFalse(prefs.getBoolean("activate_lock", true));
        assertFalse(((CheckBox) settings.findViewById(R.id.cbActivate)).isChecked());
        assertLockServiceRefreshed();

        settings.findViewById(R.id.menuActivate).performClick();
        assertTrue(prefs.getBoolean("activate_lock", false));
        // Null here means the second click started no service.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void passcodeOnTakesTheCodeTwiceAndAMismatchClearsOnlyTheRepeat() {
        SettingActivity settings = openSettings();
        // With no passcode stored, the passcode row is expected to ask with 1276.
        Intent request = clickForPasscode(settings, R.id.menuPass, 1276);
        DisablePass screen = openDisablePass(request);
        View root = topFragmentView(screen);
        // The first four digits move the screen to the repeat prompt.
        enter(root, "1234");
        assertEquals(app.getString(R.string.repeat_enter_passcode), ((TextView) root.findViewById(R.id.tvTitle)).getText().toString());
        // A mismatched repeat keeps the screen open and empties the dots while the first entry is
        // kept, so typing 1234 once more completes.
        enter(root, "5678");
        assertFalse(screen.isFinishing());
        assertEquals(R.drawable.passcode_dot_hollow, shownResource(root, R.id.lock_passcode_dot0));
        enter(root, "1234");
        assertTrue(screen.isFinishing());

        // Once the result reaches the settings, the code is stored, the checkbox is on and the
        // change row shows.
        answer(settings, request, screen);
        assertEquals("1234", prefs.getString("passcode", null));
        assertTrue(prefs.getBoolean("enable_passcode", false));
        assertTrue(((CheckBox) settings.findViewById(R.id.cbPassCode)).isChecked());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.menuChangePass).getVisibility());
    }

    @Test
    public void passcodeOffTakesTheStoredCode() {
        // With a passcode stored and enabled, the same row is expected to ask with 1213, and
        // DisablePass to show PasscodeFragment2.
        prefs.edit().putBoolean("enable_passcode", true).putString("passcode", "2468").commit();
        SettingActivity settings = openSettings();
        Intent request = clickForPasscode(settings, R.id.menuPass, 1213);
        DisablePass screen = openDisablePass(request);
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof PasscodeFragment2);
        enter(topFragmentView(screen), "2468");
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        answer(settings, request, screen);
        assertFalse(prefs.getBoolean("enable_passcode", true));
        assertEquals(View.GONE, settings.findViewById(R.id.menuChangePass).getVisibility());
    }

    @Test
    public void wrongCodeShowsTryAgainVibratesAndClearsTheDotsASecondLater() {
        prefs.edit().putString("passcode", "2468").commit();
        DisablePass screen = openDisablePass(new Intent(app, DisablePass.class).putExtra("request_code", 1213));
        View root = topFragmentView(screen);
        // 1111 against the stored 2468: the title should change to try again and a 200 ms
        // vibration run, the same length that signalWrongPasscode uses.
        enter(root, "1111");
        assertFalse(screen.isFinishing());
        assertEquals(app.getString(R.string.try_again), ((TextView) root.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(200, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // The fourth dot stays filled until one second of looper time passes, then it is hollow.
        assertEquals(R.drawable.passcode_dot_soild, shownResource(root, R.id.lock_passcode_dot3));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(R.drawable.passcode_dot_hollow, shownResource(root, R.id.lock_passcode_dot3));

        // With enable_vibrate false a second wrong entry must not vibrate; reset clears the
        // earlier vibration so isVibrating reflects only this attempt.
        prefs.edit().putBoolean("enable_vibrate", false).commit();
        shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).reset();
        enter(root, "1111");
        assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    @Test
    public void changePasscodeAsksTheOldCodeThenTheNewOneTwice() {
        prefs.edit().putBoolean("enable_passcode", true).putString("passcode", "2468").commit();
        SettingActivity settings = openSettings();
        Intent request = clickForPasscode(settings, R.id.menuChangePass, 1243);
        DisablePass screen = openDisablePass(request);
        // Entering the old code 2468 is expected to swap the top fragment to PasscodeFragment once
        // the looper is idled.
        enter(topFragmentView(screen), "2468");
        idle();
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof PasscodeFragment);
        assertFalse(screen.isFinishing());
        // Eight digits are the new code 1357 followed by its repeat.
        enter(topFragmentView(screen), "13571357");
        assertTrue(screen.isFinishing());

        answer(settings, request, screen);
        // Only the four-digit code is stored, not the eight digits typed.
        assertEquals("1357", prefs.getString("passcode", null));
    }

    @Test
    public void lockTypeDialogStoresTheTypeAndAskForANewCodeOnlyWhenItChanges() {
        SettingActivity settings = openSettings();
        // Picking the pad image stores type_lock 1 and, because the type changed, starts a
        // passcode request with 1276.
        settings.findViewById(R.id.menuTypeLock).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.imgTypePad).performClick();
        assertEquals(1, prefs.getInt("type_lock", -1));
        Intent request = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(1276, request.getIntExtra("request_code", 0));

        settings.findViewById(R.id.menuTypeLock).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.imgTypePad).performClick();
        // Picking the same type again starts nothing.
        assertNull(shadowOf(settings).getNextStartedActivityForResult());

        View root = topFragmentView(openDisablePass(request));
        assertEquals(View.VISIBLE, root.findViewById(R.id.layout_padlock).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.layout_passcodelock).getVisibility());
        View pad = root.findViewById(R.id.imgColor3);
        // A touch down on one colour pad counts as one entry, which fills the first dot.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(R.drawable.passcode_dot_soild, shownResource(root, R.id.lock_passcode_dot0));

        // Reopening with type_lock 0 is expected to show the number pad instead of the colour pad.
        prefs.edit().putInt("type_lock", 0).commit();
        root = topFragmentView(openDisablePass(request));
        assertEquals(View.GONE, root.findViewById(R.id.layout_padlock).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.layout_passcodelock).getVisibility());
    }

    @Test
    public void colourPadShuffleStopsWhenItsScreenCloses() {
        // type_lock 1 selects the colour pad in each of the three screens below.
        prefs.edit().putInt("type_lock", 1).commit();
        Intent newCode = new Intent(app, DisablePass.class).putExtra("request_code", 1276);
        Intent oldCode = new Intent(app, DisablePass.class).putExtra("request_code", 1213);
        for (ActivityController<?> screen : new ActivityController<?>[]{
                Robolectric.buildActivity(ChangePassCodeActivity.class),
                Robolectric.buildActivity(DisablePass.class, newCode),
                Robolectric.buildActivity(DisablePass.class, oldCode)}) {
            screen.setup();
            idle();
            // After the screen is destroyed, three seconds of looper time pass; a next task time
            // of zero means no shuffle task is still scheduled.
            screen.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        }
    }

    private static void pick(int position) {
        // Clicks a row of the latest list dialog, passing a row view built by its adapter and
        // using the position as the id too.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void timeFormatAndTimeoutDialogsStoreThePick() {
        prefs.edit().putLong("time_out", 10000L).commit();
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.menuTimeFormat).performClick();
        // With time_format false at open, row 1 is expected to be checked, so picking row 0 should
        // store true.
        assertEquals(1, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCheckedItemPosition());
        pick(0);
        assertTrue(prefs.getBoolean("time_format", false));

        settings.findViewById(R.id.menuTimeout).performClick();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Seven timeout choices; the stored 10000 ms is expected at row 2, and row 5 is expected
        // to store 60000.
        assertEquals(7, list.getCount());
        assertEquals(2, list.getCheckedItemPosition());
        pick(5);
        assertEquals(60000L, prefs.getLong("time_out", 0L));
    }

    @Test
    public void unlockTextDialogIgnoresAnEmptyEntry() {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.menuUnlockText).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText edit = (EditText) dialog.findViewById(R.id.edtUnlock);
        assertEquals(app.getString(R.string.slidetounlock), edit.getText().toString());
        // An empty entry is expected to keep the dialog open and write no "unock_text".
        edit.setText("");
        dialog.findViewById(R.id.btnOk).performClick();
        assertTrue(dialog.isShowing());
        assertFalse(prefs.contains("unock_text"));
        edit.setText("Open up");
        dialog.findViewById(R.id.btnOk).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Open up", prefs.getString("unock_text", null));
    }

    @Test
    public void soundAndVibrateRowsFlipTheirSettings() {
        SettingActivity settings = openSettings();
        // soundToggle is set true so this first click is expected to also restart the lock service
        // and clear the flag.
        AppFlags.soundToggle = true;
        settings.findViewById(R.id.menuSound).performClick();
        assertFalse(prefs.getBoolean("enable_sound", true));
        assertFalse(((CheckBox) settings.findViewById(R.id.cbSound)).isChecked());
        assertLockServiceRefreshed();
        assertFalse(AppFlags.soundToggle);

        settings.findViewById(R.id.menuVibrate).performClick();
        assertFalse(prefs.getBoolean("enable_vibrate", true));
        assertFalse(((CheckBox) settings.findViewById(R.id.cbVibrate)).isChecked());
    }

    @Test
    public void changePassCodeActivityReturnsTheRepeatedCodeAndCancelErasesThenCloses() {
        ChangePassCodeActivity activity = Robolectric.buildActivity(ChangePassCodeActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // Cancel after 9 and 0 erases the 0, leaving 9; then 876 completes 9876, and 9876 again is
        // the matching repeat, which gives RESULT_OK with result 9876.
        enter(root, "90");
        root.findViewById(R.id.btnCancel).performClick();
        assertEquals(R.drawable.passcode_dot_hollow, shownResource(root, R.id.lock_passcode_dot1));
        enter(root, "876");
        enter(root, "9876");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("9876", shadowOf(activity).getResultIntent().getStringExtra("result"));

        activity = Robolectric.buildActivity(ChangePassCodeActivity.class).setup().get();
        // Cancel with no digits entered is expected to close the screen.
        activity.findViewById(R.id.btnCancel).performClick();
        assertTrue(activity.isFinishing());
    }
}
