/*
 * Runs the settings screen of a lock screen app. On creation it starts the lock service or sends
 * the user to the overlay permission screen, loads a banner ad when ads are on, asks for write
 * storage permission, counts app opens, routes every menu row to one click handler and sets the
 * checkboxes from the default shared preferences. Clicks flip stored booleans, open dialogs that
 * save the time format, timeout, lock type or unlock text, or start the passcode activity for a
 * result. onActivityResult turns those results into a stored passcode and enable flag, and turns
 * gallery picks into an image path kept in a separate "pref" file. Several rows also flip shared
 * AppFlags, which either refresh the lock service or load an interstitial ad.
 */
package com.peltano.ilock.iphonscreenlock.Activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.peltano.ilock.iphonscreenlock.AdsHelper;
import com.peltano.ilock.iphonscreenlock.AppFlags;
import com.peltano.ilock.iphonscreenlock.R;
import com.peltano.ilock.iphonscreenlock.Service.MyService;
import com.peltano.ilock.iphonscreenlock.LockServiceController;
import com.peltano.ilock.iphonscreenlock.Ulti.AppUtils;
import com.yalantis.ucrop.UCrop;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Name of the private preferences file that, in this class, holds only the first-run flag read
     * by isCheckFirstRun and cleared by markFirstRunDone.
     */
    public static String prefsName = "my_data";
    private Toolbar toolbar;
    private RelativeLayout activateLayout, reviewLayout, shareLayout, rateLayout, launcherLayout, passLayout,
            changePassLayout, timeFormatLayout, wallpaperInLayLayout, wallpaperGalleryLayout, unlockTextLayout,
            soundLayout, vibrateLayout, disableLockLayout, timeoutLayout, typeLockLayout;
    private CheckBox activateCheckBox, passcodeCheckBox, soundCheckBox, vibrateCheckBox;
    /**
     * The default shared preferences, with one editor made in onCreate and reused by every write
     * in this class; each write is followed by commit or apply.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    /**
     * Read only under the WRITE_EXTERNAL_STORAGE key in requestReadStoragePermission, where a true
     * value chooses the dialog that leads to the app details screen.
     */
    private SharedPreferences permissionPrefs;//permstatus
    AdView adView;

    /**
     * Overwritten in onKeyDown just before it is tested, so its starting value is not used there.
     */
    public boolean checkFirstRun = true;
    /**
     * Set to true just before the user is sent to the app details screen to grant storage.
     */
    private boolean sentToSettings = false;

    /**
     * Writes to the private "pref" file, not to the default preferences in prefs; commit writes
     * synchronously before returning.
     */
    private void putPref(String key, String value) {
        SharedPreferences pref = getSharedPreferences("pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * The field starts with the stored "unock_text" value, or the slide-to-unlock string when none
     * is stored; the key is used exactly as spelled here.
     */
    private void showUnlockTextDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_change_unlock_text);
        final EditText editText = (EditText) dialog.findViewById(R.id.edtUnlock);
        editText.setText(prefs.getString("unock_text", getString(R.string.slidetounlock)));
        View btnOk = dialog.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String unlockText = editText.getText().toString();
                // Empty input is ignored: nothing is saved and the dialog stays open until text is
                // entered or Cancel is pressed.
                if (unlockText.length() > 0) {
                    prefsEditor.putString("unock_text", unlockText);
                    prefsEditor.commit();
                    dialog.dismiss();
                }
            }
        });
        (dialog.findViewById(R.id.btnCancel)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The stored boolean is true for the 12-hour format, which is list item 0.
     */
    private void showTimeFormatDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        int[] timeFormats = {
                R.string.time_format_12,
                R.string.time_format_24};
        boolean timeFormat = prefs.getBoolean("time_format", false);
        // With nothing stored the default false gives which = 1, so the 24-hour item is
        // preselected; picking item 0 then stores true.
        int which = -1;
        if (timeFormat) {
            which = 0;
        } else {
            which = 1;
        }
        builder.setSingleChoiceItems(new CharSequence[]{getString(timeFormats[0]), getString(timeFormats[1])}, which, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                // Only index 0 maps to true, so with two items index 1 stores false.
                prefsEditor.putBoolean("time_format", i == 0);
                prefsEditor.commit();
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    /**
     * The current type is read once, before the dialog opens; it is -1 when unset, so the first
     * choice of either image always starts the passcode activity with code 1276, while re-choosing
     * the current type only saves it.
     */
    private void showTypeLockDialog() {
        final int currentType = prefs.getInt("type_lock", -1);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.choose_type_lock, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();

        ImageView ivType0 = (ImageView) view.findViewById(R.id.imgTypeIphone);
        ImageView ivType1 = (ImageView) view.findViewById(R.id.imgTypePad);

        // Requested after create and before show, so the dialog window has no title bar.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ivType0.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                prefsEditor.putInt("type_lock", 0);
                prefsEditor.commit();
                dialog.dismiss();
                // A changed lock type asks for a new passcode; the result is handled in
                // onActivityResult the same way as any new passcode.
                if (currentType != 0) {
                    Intent intent = new Intent(SettingActivity.this, DisablePass.class);
                    intent.putExtra("request_code", 1276);
                    startActivityForResult(intent, 1276);
                }
            }
        });
        ivType1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                prefsEditor.putInt("type_lock", 1);
                prefsEditor.commit();
                dialog.dismiss();
                if (currentType != 1) {
                    Intent intent = new Intent(SettingActivity.this, DisablePass.class);
                    intent.putExtra("request_code", 1276);
                    startActivityForResult(intent, 1276);
                }
            }
        });
        dialog.show();
    }

    /**
     * Only API 23 and above need a runtime request; the answer comes back with code 234 in
     * onRequestPermissionsResult, which shows a toast on denial.
     */
    private void requestWriteStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED)
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 234);
        }
    }

    /**
     * Reads the count through getOpenCount, adds one and commits it to the "OPENING_APP_COUNT"
     * file; a first run goes from 0 to 1. onCreate calls it, so each creation of the activity
     * counts once.
     */
    public void incrementOpenCount() {
        final String OPENING_APP_COUNT = "OPENING_APP_COUNT";
        SharedPreferences openCountPrefs = getSharedPreferences(OPENING_APP_COUNT, Context.MODE_PRIVATE);
        int totalCount = getOpenCount();
        totalCount++;
        SharedPreferences.Editor editor = openCountPrefs.edit();
        editor.putInt("numOfOpenning", totalCount);
        editor.commit();
    }

    /**
     * Returns 0 when no count has been stored.
     */
    public int getOpenCount() {
        final String OPENING_APP_COUNT = "OPENING_APP_COUNT";
        SharedPreferences openCountPrefs = getSharedPreferences(OPENING_APP_COUNT, Context.MODE_PRIVATE);
        return openCountPrefs.getInt("numOfOpenning", 0);
    }

    /**
     * Below API 23, or from API 23 with the overlay permission held, the lock service is started
     * directly. From API 23 without that permission it opens the overlay permission screen, with
     * request code 1234.
     */
    public void startLockService() {

        // The || short-circuits, so canDrawOverlays is only called on API 23 and above.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)) {
            startService(new Intent(this, MyService.class));
        } else if (!Settings.canDrawOverlays(this)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, 1234);
        }
    }

    /**
     * Only acts on API 23 and above. When read access is missing it picks one of three paths: a
     * rationale dialog that asks again with code 100, a dialog that opens the app details screen
     * with code 101 when the stored flag is true, or a direct request with code 100.
     */
    public void requestReadStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Android returns true here when the permission was denied before without the user
                // choosing not to be asked again.
                if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setTitle("Need Storage Permission");
                    alertDialogBuilder
                            .setMessage("This app needs storage permission.");
                    alertDialogBuilder
                            .setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                                @TargetApi(Build.VERSION_CODES.M)
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    requestPermissions(
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            100);
                                }
                            });
                    alertDialogBuilder
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    alertDialogBuilder.show();

                } else if (permissionPrefs.getBoolean(Manifest.permission.WRITE_EXTERNAL_STORAGE, false)) {
                    // Reached when no rationale is shown and the stored flag under the write
                    // permission key is true.
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setTitle("Need Storage Permission");
                    alertDialogBuilder
                            .setMessage("This app needs storage permission.");
                    alertDialogBuilder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            sentToSettings = true;
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            // Code 101 is checked in onActivityResult whatever the result code.
                            startActivityForResult(intent, 101);
                            Toast.makeText(getBaseContext(), "Go to Permissions to Grant Storage", Toast.LENGTH_LONG).show();
                        }
                    });
                    alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

                    alertDialogBuilder.show();
                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            100);
                }
            }
            // Runs on every API 23 and above call, after whichever branch above ran, and even when
            // read access is already held.
            requestPermissions(
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    100);

        }
    }

    /**
     * The first-run flag is committed before the activity finishes.
     */
    public void exitSettings() {
        markFirstRunDone();
        finish();
    }

    /**
     * Stores false under "check_first1" in the prefsName file, so isCheckFirstRun returns false
     * from then on.
     */
    public void markFirstRunDone() {
        SharedPreferences.Editor editor = getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        editor.putBoolean("check_first1", false);
        editor.commit();
    }


    /**
     * Request code for the gallery pick intent; the value 1 is matched in onActivityResult before
     * the crop codes are checked.
     */
    private static int galleryRequestCode = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request codes form one else-if chain, with code 101 checked separately after it.
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 1276 (new passcode) and 1243 (changed passcode) are handled alike: on RESULT_OK
        // the passcode under the "result" extra is stored, the passcode flag is set, and the
        // change-passcode row is shown.
        if (requestCode == 1276 || requestCode == 1243) {
            // a new passcode was entered
            if (resultCode == RESULT_OK) {
                String pass = data.getStringExtra("result");
                prefsEditor.putString("passcode", pass);
                prefsEditor.commit();
                changePassLayout.setVisibility(View.VISIBLE);
                passcodeCheckBox.setChecked(true);
                prefsEditor.putBoolean("enable_passcode", true);
                prefsEditor.commit();
            }

        } else if (requestCode == 1213) {
            // the passcode was confirmed for disabling
            if (resultCode == RESULT_OK) {
                // Code 1213 confirms turning the passcode off; only RESULT_OK clears the flag and
                // hides the change-passcode row, so a cancel leaves both as they were.
                changePassLayout.setVisibility(View.GONE);
                passcodeCheckBox.setChecked(false);
                prefsEditor.putBoolean("enable_passcode", false);
                prefsEditor.commit();
            }
        } else if (requestCode == galleryRequestCode && resultCode == RESULT_OK && data != null) {
            // The picked image URI is queried for its file path column, and the first row gives
            // the path.
            Uri photoUri = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(photoUri, filePathColumn,
                    null, null, null);
            cursor.moveToFirst();
            final String picturePath = cursor.getString(cursor
                    .getColumnIndex(filePathColumn[0]));
            String[] projection = {MediaStore.MediaColumns.DATA};
            cursor.close();
            cursor = getContentResolver().query(photoUri, projection, null, null,
                    null);
            cursor.moveToFirst();
            cursor.getString(cursor
                    .getColumnIndex(projection[0]));
            // The path and an "imageid" of "0" go to the separate "pref" file through putPref, not
            // to the default preferences.
            putPref("ImagePath", picturePath);
            putPref("imageid", "0");
            Log.e("abcd", picturePath);
            cursor.close();
        } else if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            UCrop.getOutput(data);
        } else if (resultCode == UCrop.RESULT_ERROR) {
            UCrop.getError(data);
        }
        // Outside the chain above, so it runs for code 101 whatever the result code.
        if (requestCode == 101)

        {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onClick(View view) {
        // One handler serves every menu row wired in onCreate, switching on the clicked view's id.
        switch (view.getId()) {
            case R.id.menuActivate:
                // The flag alternates: when set, a click clears it and refreshes the lock service;
                // when clear, a click sets it and loads an interstitial. Starting from false, the
                // first click loads an ad and the second refreshes.
                if (AppFlags.activateToggle) {
                    AppFlags.activateToggle = false;
                    LockServiceController.refresh(getApplicationContext());
                } else {
                    AppFlags.activateToggle = true;
                    AdsHelper.loadInterstitial(getApplicationContext());
                }
                // The new value is the inverse of the checkbox, which onCreate set from
                // "activate_lock" with a default of true.
                boolean lock = activateCheckBox.isChecked();
                activateCheckBox.setChecked(!lock);
                prefsEditor.putBoolean("activate_lock", !lock);
                prefsEditor.commit();
                break;
            case R.id.menuSound:
                // Here the flag is only ever cleared, so the service refresh happens once per time
                // the flag is true.
                if (AppFlags.soundToggle) {
                    AppFlags.soundToggle = false;
                    LockServiceController.refresh(getApplicationContext());
                }
                // The default of true matches the one onCreate uses for the checkbox, so screen
                // and store agree before the first write.
                boolean sound = prefs.getBoolean("enable_sound", true);
                soundCheckBox.setChecked(!sound);
                prefsEditor.putBoolean("enable_sound", !sound);
                prefsEditor.commit();

                break;
            case R.id.menuVibrate:
                // Like sound, this flag is only cleared here, but it loads an interstitial instead
                // of refreshing the service.
                if (AppFlags.vibrateToggle) {
                    AppFlags.vibrateToggle = false;
                    AdsHelper.loadInterstitial(getApplicationContext());
                }
                boolean vibrate = prefs.getBoolean("enable_vibrate", true);
                vibrateCheckBox.setChecked(!vibrate);
                prefsEditor.putBoolean("enable_vibrate", !vibrate);
                prefsEditor.commit();

                break;
            case R.id.menuReview:
                AdsHelper.showInterstitial(getApplicationContext());

                // The preview screen depends on whether a passcode is enabled.
                if (prefs.getBoolean("enable_passcode", false)) {
                    Intent intent = new Intent(this, LockHasPasscode.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, LockNoPasscode.class);
                    startActivity(intent);
                }

                break;
            case R.id.menuTimeFormat:
                AdsHelper.showInterstitial(getApplicationContext());
                showTimeFormatDialog();
                break;
            case R.id.menuPass:
                // The same alternation as the activate row: refresh the service when the flag is
                // set, load an interstitial when it is clear.
                if (AppFlags.passToggle) {
                    AppFlags.passToggle = false;
                    LockServiceController.refresh(getApplicationContext());
                } else {
                    AppFlags.passToggle = true;
                    AdsHelper.loadInterstitial(getApplicationContext());
                }
                // A checked box asks to confirm the passcode so it can be turned off (1213); an
                // unchecked one asks for a new passcode (1276). The box only changes in
                // onActivityResult on RESULT_OK.
                if (passcodeCheckBox.isChecked()) {
                    Intent intent = new Intent(this, DisablePass.class);
                    intent.putExtra("request_code", 1213);
                    startActivityForResult(intent, 1213);
                } else {
                    Intent intent = new Intent(this, DisablePass.class);
                    intent.putExtra("request_code", 1276);
                    startActivityForResult(intent, 1276);
                }

                break;
            case R.id.menuChangePass:

                // Code 1243 is handled in onActivityResult like 1276, so the entered passcode
                // replaces the stored one.
                Intent intent = new Intent(this, DisablePass.class);
                intent.putExtra("request_code", 1243);
                startActivityForResult(intent, 1243);
                break;
            case R.id.menuTypeLock:
                AdsHelper.showInterstitial(getApplicationContext());
                showTypeLockDialog();

                break;
            case R.id.menuWallpaperInLay:

                AdsHelper.showInterstitial(getApplicationContext());
                Intent galleryIntent = new Intent(this, ActivityGallery.class);
                startActivity(galleryIntent);
                break;

            case R.id.menuWallpaperGallery:
                // The permission request is asynchronous, so the check below sees the state from
                // before the user answers; without read access on API 23 and above, the app
                // details screen opens with code 101.
                requestReadStoragePermission();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(new Intent("android.intent.action.PICK",
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI), galleryRequestCode);
                }
                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    settingsIntent.setData(uri);
                    startActivityForResult(settingsIntent,101);
                }
                // Below API 23, permissions are granted at install, so the picker opens at once.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    startActivityForResult(new Intent("android.intent.action.PICK",
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI), galleryRequestCode);
                }
                break;

            case R.id.menuUnlockText:
                AdsHelper.showInterstitial(getApplicationContext());
                showUnlockTextDialog();
                break;
            case R.id.menuDisableLock:
                AdsHelper.showInterstitial(getApplicationContext());
                Intent passwordIntent = new Intent();
                // Starts the system action that sets a new device password.
                passwordIntent.setAction("android.app.action.SET_NEW_PASSWORD");
                startActivity(passwordIntent);
                break;
            case R.id.menuLauncher:
                // Opens a fixed web page in a browser.
                Uri uri = Uri.parse("https://blog.example/");
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                startActivity(browserIntent);
                break;

            case R.id.menuTimeout:
                String[] strings = getResources().getStringArray(R.array.time_out);
                // Timeouts in milliseconds, in the same order as the string array; the chosen list
                // index selects the value at that index, so the array must have seven labels in
                // this order.
                final long[] time_out = {0L, 5000L, 10000L, 20000L, 30000L, 60000L, 120000L};
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // onCreate writes 0 to "time_out" when none is stored, so until one is chosen the
                // match below is index 0.
                long timeoutPref = prefs.getLong("time_out", 0L);
                // Finds the index of the stored value so it is preselected: a stored 20000 gives
                // index 3. The return leaves onClick right after the dialog is shown.
                for (int i1 = 0; i1 < time_out.length; i1++) {
                    if (time_out[i1] == timeoutPref) {
                        builder.setSingleChoiceItems(strings, i1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                prefsEditor.putLong("time_out", time_out[which]);
                                prefsEditor.commit();
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                        return;
                    }
                }
                // Reached only when the stored value is not in the table, for example 15000; index
                // 1 (5000 ms) is then preselected, but nothing is written until a choice is made.
                builder.setSingleChoiceItems(strings, 1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefsEditor.putLong("time_out", time_out[which]);
                        prefsEditor.commit();
                        dialog.dismiss();
                    }
                });
                builder.show();
                break;

            case R.id.menuRate:
                AppUtils.rateApp(this);
                break;
            case R.id.menuShare:
                AppUtils.shareApp(this, getPackageName());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The preferences and the shared editor are set up first because every click, dialog and
        // result handler writes through them.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();

        setContentView(R.layout.activity_setting);

        // Runs on each creation, so the service is started again, or the overlay screen reopens
        // while the permission is missing.
        startLockService();
        adView = (AdView) findViewById(R.id.ad_view);

        // The banner only loads when ads are enabled; otherwise the view stays as laid out.
        if (AdsHelper.isAdsEnabled(getApplicationContext())) {
            AdsHelper.loadBanner(adView);
        }

        // Needed before any gallery click, since requestReadStoragePermission reads it.
        permissionPrefs = getSharedPreferences("permissionStatus", MODE_PRIVATE);

        requestWriteStoragePermission();


        incrementOpenCount();

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        // Each row passes clicks to this activity's onClick, which tells them apart by view id.
        activateLayout = (RelativeLayout) findViewById(R.id.menuActivate);
        activateLayout.setOnClickListener(this);

        reviewLayout = (RelativeLayout) findViewById(R.id.menuReview);
        reviewLayout.setOnClickListener(this);

        shareLayout = (RelativeLayout) findViewById(R.id.menuShare);
        shareLayout.setOnClickListener(this);

        rateLayout = (RelativeLayout) findViewById(R.id.menuRate);
        rateLayout.setOnClickListener(this);

        launcherLayout = (RelativeLayout) findViewById(R.id.menuLauncher);
        launcherLayout.setOnClickListener(this);

        passLayout = (RelativeLayout) findViewById(R.id.menuPass);
        passLayout.setOnClickListener(this);

        changePassLayout = (RelativeLayout) findViewById(R.id.menuChangePass);
        changePassLayout.setOnClickListener(this);

        timeFormatLayout = (RelativeLayout) findViewById(R.id.menuTimeFormat);
        timeFormatLayout.setOnClickListener(this);

        wallpaperInLayLayout = (RelativeLayout) findViewById(R.id.menuWallpaperInLay);
        wallpaperInLayLayout.setOnClickListener(this);

        wallpaperGalleryLayout = (RelativeLayout) findViewById(R.id.menuWallpaperGallery);
        wallpaperGalleryLayout.setOnClickListener(this);

        unlockTextLayout = (RelativeLayout) findViewById(R.id.menuUnlockText);
        unlockTextLayout.setOnClickListener(this);

        soundLayout = (RelativeLayout) findViewById(R.id.menuSound);
        soundLayout.setOnClickListener(this);

        vibrateLayout = (RelativeLayout) findViewById(R.id.menuVibrate);
        vibrateLayout.setOnClickListener(this);

        disableLockLayout = (RelativeLayout) findViewById(R.id.menuDisableLock);
        disableLockLayout.setOnClickListener(this);

        timeoutLayout = (RelativeLayout) findViewById(R.id.menuTimeout);
        timeoutLayout.setOnClickListener(this);

        typeLockLayout = (RelativeLayout) findViewById(R.id.menuTypeLock);
        typeLockLayout.setOnClickListener(this);


        activateCheckBox = (CheckBox) findViewById(R.id.cbActivate);
        passcodeCheckBox = (CheckBox) findViewById(R.id.cbPassCode);
        soundCheckBox = (CheckBox) findViewById(R.id.cbSound);
        vibrateCheckBox = (CheckBox) findViewById(R.id.cbVibrate);

        // These defaults of true match the ones onClick uses when flipping sound and vibrate.
        soundCheckBox.setChecked(prefs.getBoolean("enable_sound", true));
        vibrateCheckBox.setChecked(prefs.getBoolean("enable_vibrate", true));

        boolean enable_passcode = prefs.getBoolean("enable_passcode", false);
        passcodeCheckBox.setChecked(enable_passcode);
        // The change-passcode row is shown only while a passcode is enabled; onActivityResult
        // keeps it in step after the passcode activity returns.
        if (enable_passcode) {
            changePassLayout.setVisibility(View.VISIBLE);
        } else {
            changePassLayout.setVisibility(View.GONE);
        }

        activateCheckBox.setChecked(prefs.getBoolean("activate_lock", true));

        // Writes the lock timeout back as stored, or 0 when none has been chosen yet.
        prefsEditor.putLong("time_out", prefs.getLong("time_out", 0L));
        // apply writes in the background, unlike the commit calls elsewhere in this class.
        prefsEditor.apply();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Back is always consumed and finishes the activity; other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                try {
                    // Any failure reading the flag is treated as a first run, so the flag gets
                    // cleared on the way out.
                    checkFirstRun = isCheckFirstRun();
                } catch (Exception e) {
                    checkFirstRun = true;
                }
                if (checkFirstRun) {
                    exitSettings();
                } else {
                    finish();
                }
                break;
            }
            default: {
                result = super.onKeyDown(keyCode, event);
                break;
            }
        }
        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Code 234 comes from requestWriteStoragePermission; only the first result is checked, and
        // a denial shows a toast.
        if (requestCode == 234) {
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "You must allow permission write external storage to your mobile device.", Toast.LENGTH_SHORT).show();
            }
        }
        // Code 100 covers both the read and write requests. A grant does nothing more; a denial
        // that allows a rationale shows a dialog that asks again; otherwise a toast is shown. An
        // empty result array, as on a cancelled request, falls into the denial checks.
        if (requestCode == 100) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle("Need Storage Permission");
                alertDialogBuilder
                        .setMessage("This app needs storage permission");
                alertDialogBuilder
                        .setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                ActivityCompat.requestPermissions(SettingActivity.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        100);
                            }
                        });
                alertDialogBuilder
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                alertDialogBuilder.show();
            } else {
                Toast.makeText(getBaseContext(), "Unable to get Permission", Toast.LENGTH_LONG).show();
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Returns true until markFirstRunDone stores false under "check_first1".
     */
    public boolean isCheckFirstRun() {
        SharedPreferences preferences = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return preferences.getBoolean("check_first1", true);
    }
}
