/*
 * Shows one of nine bundled background drawables full screen and lets the user apply it. onCreate
 * reads the "id" extra as an index into the background and wallpaper arrays, shows that image, and
 * routes taps on the set and cancel layouts to onClick. Set shows an interstitial and then a
 * dialog anchored near the bottom with four buttons: lock screen only (the drawable id goes to
 * preferences), home only (the system wallpaper is set), both, or cancel. Each of the four closes
 * the dialog and finishes the activity.
 */
package com.peltano.ilock.iphonscreenlock.Activity;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.peltano.ilock.iphonscreenlock.AdsHelper;
import com.peltano.ilock.iphonscreenlock.R;

import java.io.IOException;
import java.io.InputStream;

public class FullImageActivity extends Activity implements View.OnClickListener {
    /**
     * Position in backgroundIds and wallpaperIds, taken from the launching intent; it must be 0 to
     * 8 because both arrays hold nine entries.
     */
    private int imageIndex;
    private SharedPreferences defaultPrefs;
    /**
     * Opened once in onCreate on the default preferences and reused by every
     * saveBackgroundSelection call.
     */
    private SharedPreferences.Editor prefsEditor;
    private FrameLayout imageFrame;
    private LinearLayout setLayout;
    private LinearLayout cancelLayout;

    /**
     * Stores the lock screen choice: the drawable resource id and a flag marking it as set go to
     * the default preferences via commit, which writes synchronously, then the "imageid" key goes
     * to the separate "pref" file.
     */
    private void saveBackgroundSelection() {
        this.prefsEditor.putInt("background_resource_id", this.backgroundIds[this.imageIndex].intValue());
        this.prefsEditor.putBoolean("background_resource_boolean", true);
        this.prefsEditor.commit();
        savePreference("imageid", "abc");
    }

    /**
     * Writes one string to the private "pref" file; apply returns at once and finishes the disk
     * write in the background.
     */
    private void savePreference(String key, String value) {
        SharedPreferences.Editor editor = getSharedPreferences("pref", MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }
    /**
     * Drawables shown in the preview and saved for the lock screen, indexed by imageIndex.
     */
    public Integer[] backgroundIds = {
            Integer.valueOf(R.drawable.bg1),
            Integer.valueOf(R.drawable.bg2),
            Integer.valueOf(R.drawable.bg3),
            Integer.valueOf(R.drawable.bg4),
            Integer.valueOf(R.drawable.bg5),
            Integer.valueOf(R.drawable.bg6),
            Integer.valueOf(R.drawable.bg7),
            Integer.valueOf(R.drawable.bg8),
            Integer.valueOf(R.drawable.bg9)
    };
    /**
     * Drawables for the system wallpaper, in the same order and length as backgroundIds, so one
     * index picks the same image in both.
     */
    public Integer[] wallpaperIds = {
            Integer.valueOf(R.drawable.bg1),
            Integer.valueOf(R.drawable.bg2),
            Integer.valueOf(R.drawable.bg3),
            Integer.valueOf(R.drawable.bg4),
            Integer.valueOf(R.drawable.bg5),
            Integer.valueOf(R.drawable.bg6),
            Integer.valueOf(R.drawable.bg7),
            Integer.valueOf(R.drawable.bg8),
            Integer.valueOf(R.drawable.bg9)
    };

    private void setWallpaper() {
        InputStream wallpaperStream = getResources().openRawResource(this.wallpaperIds[this.imageIndex].intValue());
        // Decoding happens on the calling thread before the background task starts; the stream is
        // closed once the bitmap is built.
        final Bitmap wallpaperBitmap = BitmapFactory.decodeStream(wallpaperStream);
        try {
            wallpaperStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The wallpaper is applied off the main thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                // The display size feeds suggestDesiredDimensions, e.g. a 1080 by 1920 pixel
                // screen suggests 1080 wide and 1920 high.
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int screenHeight = displayMetrics.heightPixels;
                int screenWidth = displayMetrics.widthPixels;
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplication());
                try {
                    wallpaperManager.setBitmap(wallpaperBitmap);
                    wallpaperManager.suggestDesiredDimensions(screenWidth, screenHeight);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.preview_set:
                // Shows the interstitial loaded in onCreate before the choice dialog is built.
                AdsHelper.showInterstitial(getApplicationContext());

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.CustomDialog);
                LayoutInflater inflater = this.getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.popup_menu_item_preview, null);
                dialogBuilder.setView(dialogView);
                final Button btnSetLockScreeen = (Button) dialogView.findViewById(R.id.btnSetLockScreeen);
                final Button btnSetHomeScreeen = (Button) dialogView.findViewById(R.id.btnSetHomeScreeen);
                final Button btnSetBothScreeen = (Button) dialogView.findViewById(R.id.btnSetBothScreeen);
                final Button btnCancelSetScreeen = (Button) dialogView.findViewById(R.id.btnCancelSetScreen);
                // Created before the listeners are attached so each one can dismiss it through
                // this final reference.
                final AlertDialog dialog = dialogBuilder.create();

                btnSetBothScreeen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both screens: applies the system wallpaper and records the lock screen
                        // selection.
                        setWallpaper();
                        saveBackgroundSelection();
                        dialog.dismiss();
                        Toast.makeText(FullImageActivity.this, "Set Image Success", Toast.LENGTH_SHORT).show();
                        FullImageActivity.this.finish();
                    }
                });

                btnSetHomeScreeen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Home screen only: the wallpaper changes, but nothing is written to
                        // preferences.
                        setWallpaper();
                        dialog.dismiss();
                        Toast.makeText(FullImageActivity.this, "Set Wallpaper Success", Toast.LENGTH_SHORT).show();
                        FullImageActivity.this.finish();
                    }
                });

                // Cancel in the dialog closes the whole activity, not just the dialog.
                btnCancelSetScreeen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        FullImageActivity.this.finish();
                    }
                });

                btnSetLockScreeen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Lock screen only: saves the selection without touching the system
                        // wallpaper.
                        FullImageActivity.this.saveBackgroundSelection();
                        dialog.dismiss();
                        Toast.makeText(FullImageActivity.this, "Set LockScreen Image Success", Toast.LENGTH_SHORT).show();
                        FullImageActivity.this.finish();
                    }
                });
                // Title removal is requested on the created dialog before show() installs its
                // content.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                WindowManager.LayoutParams windowParams = dialog.getWindow().getAttributes();
                windowParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                // With bottom gravity, y moves the dialog up 100 pixels from the bottom edge.
                windowParams.y = 100;
                dialog.show();
                break;
            case R.id.preview_cancel:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features and the fullscreen flag are set before setContentView, since features
        // must be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_full_image);
        // Starts loading the interstitial that the set action later shows.
        AdsHelper.loadInterstitial(this);
        this.defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        this.prefsEditor = this.defaultPrefs.edit();

        imageFrame = (FrameLayout) findViewById(R.id.layout_frame_full_image);

        setLayout = (LinearLayout) findViewById(R.id.preview_set);
        cancelLayout = (LinearLayout) findViewById(R.id.preview_cancel);
        this.setLayout.setOnClickListener(this);
        this.cancelLayout.setOnClickListener(this);
        // Expects extras carrying an "id" from 0 to 8; the same index picks the preview here and
        // the images applied later in onClick.
        this.imageIndex = getIntent().getExtras().getInt("id");
        ((ImageView) findViewById(R.id.preview_back)).setImageResource(backgroundIds[this.imageIndex]);
    }
}
