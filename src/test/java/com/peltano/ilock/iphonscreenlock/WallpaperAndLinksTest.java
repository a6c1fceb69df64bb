/*
 * Exercises SettingActivity, ActivityGallery and FullImageActivity under Robolectric. It checks
 * which intent each settings row starts, what each button of the wallpaper dialog stores, where a
 * picked gallery photo's path ends up, and how back presses and permission results are handled.
 * setUp resets the shared wallpaper record and builds a fresh SettingActivity for every test. The
 * click helper and the openSetDialog/press pair drive the views; press must follow openSetDialog
 * because it reads the activity that openSetDialog saves in full.
 */
package com.peltano.ilock.iphonscreenlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.TextView;

import com.peltano.ilock.iphonscreenlock.Activity.ActivityGallery;
import com.peltano.ilock.iphonscreenlock.Activity.FullImageActivity;
import com.peltano.ilock.iphonscreenlock.Activity.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperAndLinksTest.RecordingWallpaperManager.class)
public class WallpaperAndLinksTest {
    /**
     * Store page prefix; the rate and share tests expect it followed by the app's package name.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";
    private Application app;
    private SettingActivity activity;
    private String pkg;

    /**
     * Returns the same one-row cursor with a single DATA column whatever URI, projection or
     * selection is asked for, so any content URI under its authority resolves to that one file
     * path.
     */
    public static class PhotoProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{"/sdcard/DCIM/pic.jpg"});
            return c;
        }
        @Override public String getType(Uri u) { return "image/jpeg"; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Robolectric 4.18.1's ShadowWallpaperManager needs an API 36 class, absent from SDK 35. */
    @Implements(WallpaperManager.class)
    public static class RecordingWallpaperManager {
        /**
         * Last bitmap set with the FLAG_SYSTEM bit; it is static and so outlives a single test,
         * which is why setUp clears it.
         */
        static Bitmap home;
        /**
         * Records the bitmap only when which includes FLAG_SYSTEM, so a lock-only call leaves home
         * untouched; the nonzero return stands for a successful set.
         */
        @Implementation protected int setBitmap(Bitmap b, Rect crop, boolean backup, int which) {
            if ((which & WallpaperManager.FLAG_SYSTEM) != 0) home = b;
            return 1;
        }
    }

    @Before
    public void setUp() {
        // Without this reset, a bitmap recorded by an earlier home-screen test would make the
        // later assertNull checks fail.
        RecordingWallpaperManager.home = null;
        app = RuntimeEnvironment.getApplication();
        pkg = app.getPackageName();
        // Overlay drawing is allowed before setup() runs, so the activity is created with that
        // permission already in place.
        ShadowSettings.setCanDrawOverlays(true);
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * Returns the next intent queued by the click, or null if it started nothing; each call takes
     * one intent off the queue.
     */
    private Intent click(int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private SharedPreferences defaults() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private String pref(String key) {
        return app.getSharedPreferences("pref", 0).getString(key, null);
    }

    private FullImageActivity full;

    /**
     * Opens the full-image preview for the bundled image at index, clicks its set button and
     * returns the dialog that shows; the activity is kept in full for press and the assertions.
     */
    private Dialog openSetDialog(int index) {
        full = Robolectric.buildActivity(FullImageActivity.class,
                new Intent(app, FullImageActivity.class).putExtra("id", index)).setup().get();
        full.findViewById(R.id.preview_set).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    /**
     * After the button click, a countdown is queued on AsyncTask's default serial executor, so
     * once the latch opens any work the button queued earlier on that executor has run; idling the
     * main looper then delivers results posted back to the UI thread.
     */
    private void press(Dialog d, int button) throws InterruptedException {
        d.findViewById(button).performClick();
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(d.isShowing());
        assertTrue(full.isFinishing());
    }

    @Test
    public void bundledWallpaperGridOpensPreviewForClickedPosition() {
        Intent gallery = click(R.id.menuWallpaperInLay);
        assertEquals(ActivityGallery.class.getName(), gallery.getComponent().getClassName());
        ActivityGallery g = Robolectric.buildActivity(ActivityGallery.class, gallery).setup().get();
        GridView grid = (GridView) g.findViewById(R.id.gallery_gridView);
        // Nine bundled wallpapers; clicking position 4 must pass 4 as the "id" extra to the
        // preview.
        assertEquals(9, grid.getAdapter().getCount());
        // performItemClick needs an item view, so one is made from the adapter for that position.
        grid.performItemClick(grid.getAdapter().getView(4, null, grid), 4, grid.getAdapter().getItemId(4));
        Intent preview = shadowOf(g).getNextStartedActivity();
        assertEquals(FullImageActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(4, preview.getIntExtra("id", -1));
    }

    @Test
    public void lockScreenButtonStoresSelectionOnly() throws Exception {
        // Lock screen only: index 6 stores backgroundIds[6] and the flag in default preferences
        // and "abc" under "imageid" in the "pref" file, while no home wallpaper is set.
        press(openSetDialog(6), R.id.btnSetLockScreeen);
        assertEquals(full.backgroundIds[6].intValue(), defaults().getInt("background_resource_id", 0));
        assertTrue(defaults().getBoolean("background_resource_boolean", false));
        assertEquals("abc", pref("imageid"));
        assertNull(RecordingWallpaperManager.home);
    }

    @Test
    public void homeScreenButtonSetsWallpaperOnly() throws Exception {
        // Home screen only: the wallpaper is set but neither preference file is written.
        press(openSetDialog(2), R.id.btnSetHomeScreeen);
        assertNotNull(RecordingWallpaperManager.home);
        assertFalse(defaults().contains("background_resource_id"));
        assertFalse(defaults().contains("background_resource_boolean"));
        assertNull(pref("imageid"));
    }

    @Test
    public void bothButtonSetsWallpaperAndSelection() throws Exception {
        // Both: the wallpaper and the same preferences as the lock-screen case, here for index 8.
        press(openSetDialog(8), R.id.btnSetBothScreeen);
        assertNotNull(RecordingWallpaperManager.home);
        assertEquals(full.backgroundIds[8].intValue(), defaults().getInt("background_resource_id", 0));
        assertTrue(defaults().getBoolean("background_resource_boolean", false));
        assertEquals("abc", pref("imageid"));
    }

    @Test
    public void cancelButtonStoresNothing() throws Exception {
        // Cancel still dismisses the dialog and finishes the activity, since press asserts both,
        // but nothing is stored.
        press(openSetDialog(0), R.id.btnCancelSetScreen);
        assertNull(RecordingWallpaperManager.home);
        assertFalse(defaults().contains("background_resource_id"));
        assertNull(pref("imageid"));
    }

    @Test
    public void pickedGalleryPhotoStoresItsPath() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Registered under the authority used by the result URI below, so the activity's lookup
        // reaches PhotoProvider.
        Robolectric.buildContentProvider(PhotoProvider.class).create("test.photos");
        activity.findViewById(R.id.menuWallpaperGallery).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick =
                shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        assertEquals(1, pick.requestCode);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://test.photos/images/7")));
        assertEquals("/sdcard/DCIM/pic.jpg", pref("ImagePath"));
        assertEquals("0", pref("imageid"));

        // API 22 is below API 23, where runtime permissions begin; the test expects the click
        // still to start exactly one pick intent at that level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        // Empties the started-activity queue, so the next reads see only what this second click
        // starts.
        shadowOf(app).clearNextStartedActivities();
        activity.findViewById(R.id.menuWallpaperGallery).performClick();
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // A null here proves the click queued one intent and no more.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void disableLockAndLauncherRowsOpenTheirPages() {
        // Disable lock asks the system for a new password screen; the launcher row opens a web
        // page.
        assertEquals("android.app.action.SET_NEW_PASSWORD", click(R.id.menuDisableLock).getAction());
        Intent web = click(R.id.menuLauncher);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse("https://blog.example/"), web.getData());
    }

    @Test
    public void rateOpensStorePageInStoreOrBrowser() {
        // With nothing able to handle a market: link, rate falls back to the https store page.
        Intent web = click(R.id.menuRate);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse(STORE + pkg), web.getData());
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        // Making the market: intent resolvable switches the next rate click to the market URI.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, store);
        assertEquals(market.getData(), click(R.id.menuRate).getData());
    }

    @Test
    public void shareOpensChooserWithStorePageText() {
        Intent chooser = click(R.id.menuShare);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(STORE + pkg, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backOnFirstRunClearsFlagAndFinishes() {
        // Back is consumed (true), sets "check_first1" to false in "my_data" and finishes the
        // activity.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(app.getSharedPreferences("my_data", 0).getBoolean("check_first1", true));
        assertTrue(activity.isFinishing());
    }

    /**
     * WRITE and DENIED are paired by index as permission and result for
     * onRequestPermissionsResult.
     */
    private static final String[] WRITE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED};

    @Test
    public void deniedWritePermissionShowsToast() {
        // Request code 234 answers a denied write permission with a toast.
        activity.onRequestPermissionsResult(234, WRITE, DENIED);
        assertEquals("You must allow permission write external storage to your mobile device.",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deniedStorageShowsRationaleDialogWhenAsked() {
        // With a rationale to show, a denial for request code 100 opens an explanation dialog and
        // shows no toast.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE[0], true);
        activity.onRequestPermissionsResult(100, WRITE, DENIED);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("This app needs storage permission",
                ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deniedStorageWithoutRationaleShowsToast() {
        // Here the rationale keeps its default of false, so the same denial shows a toast and
        // opens no dialog.
        activity.onRequestPermissionsResult(100, WRITE, DENIED);
        assertEquals("Unable to get Permission", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
