/*
 * Collects a new four-digit passcode twice and returns it to the caller once both entries match. A
 * stored preference picks the input surface: a ten-key number pad, or a nine-cell colour pad whose
 * cells blink random colours from a Handler runnable that reposts itself. Both pads append digits
 * to the shared passcodeInput buffer and then call checkPasscode. That method refreshes the four
 * dots and, at four digits, either saves the first entry and asks for a repeat or compares the
 * repeat with it. A match finishes with RESULT_OK and the code in the "result" extra; a mismatch
 * clears the repeat and waits for another try.
 */
package com.peltano.ilock.iphonscreenlock.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.peltano.ilock.iphonscreenlock.R;
import com.peltano.ilock.iphonscreenlock.View.TextViewSanFranciscoLight;

import java.util.Random;

import jp.wasabeef.blurry.Blurry;

public class ChangePassCodeActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

    //passcode
    private TextViewSanFranciscoLight titleText;
    private TextViewSanFranciscoLight cancelButton;
    private ImageView blurBackground;
    private SharedPreferences prefs;

    private LinearLayout passcodeLayout;
    private ImageView passcodeDot0;
    private ImageView passcodeDot1;
    private ImageView passcodeDot2;
    private ImageView passcodeDot3;

    private ImageView digitButton0;
    private ImageView digitButton1;
    private ImageView digitButton2;
    private ImageView digitButton3;
    private ImageView digitButton4;
    private ImageView digitButton5;
    private ImageView digitButton6;
    private ImageView digitButton7;
    private ImageView digitButton8;
    private ImageView digitButton9;

    /**
     * Holds the first complete entry. It keeps the old buffer object, which stays unchanged
     * because passcodeInput is replaced with a new StringBuilder right afterwards.
     */
    private StringBuilder firstPasscode;
    /**
     * False while the first entry is being typed. showRepeatPrompt sets it and nothing resets it,
     * so every later four-digit entry is compared with firstPasscode.
     */
    private boolean awaitingConfirm = false;

    //padlock
    private RelativeLayout padlockLayout;
    private ImageView colorImage1;
    private ImageView colorImage2;
    private ImageView colorImage3;
    private ImageView colorImage4;
    private ImageView colorImage5;
    private ImageView colorImage6;
    private ImageView colorImage7;
    private ImageView colorImage8;
    private ImageView colorImage9;

    /**
     * The nine colour cells in order, so colorViews[i] is imgColor(i+1); the shuffle and resetPad
     * both index into this array.
     */
    private ImageView[] colorViews;
    /**
     * Drives the colour-pad shuffle; it is created only in setupColorPad and stays null for the
     * number pad.
     */
    private Handler handler;
    /**
     * Five highlight drawables that the shuffle picks from at random.
     */
    private int[] highlightResources;
    /**
     * Digits typed so far. The number pad refuses a digit once four are held, and checkPasscode
     * swaps in an empty buffer after a first entry or a mismatch.
     */
    private StringBuilder passcodeInput;



    /**
     * Fills the first inputLength dots solid and leaves the rest hollow; for example, 2 gives two
     * solid dots and then two hollow ones. A value outside 0 to 4 matches no case and leaves the
     * dots as they were.
     */
    private void updateDots(int inputLength) {
        switch (inputLength) {
            case 0:
                passcodeDot0.setImageResource(R.drawable.passcode_dot_hollow);
                passcodeDot1.setImageResource(R.drawable.passcode_dot_hollow);
                passcodeDot2.setImageResource(R.drawable.passcode_dot_hollow);
                passcodeDot3.setImageResource(R.drawable.passcode_dot_hollow);
                break;
            case 1:
                passcodeDot0.setImageResource(R.drawable.passcode_dot_soild);
                passcodeDot1.setImageResource(R.drawable.passcode_dot_hollow);
                passcodeDot2.setImageResource(R.drawable.passcode_dot_hollow);
                passcodeDot3.setImageResource(R.drawable.passcode_dot_hollow);
                break;
            case 2:
                passcodeDot0.setImageResource(R.drawable.passcode_dot_soild);
                passcodeDot1.setImageResource(R.drawable.passcode_dot_soild);
                passcodeDot2.setImageResource(R.drawable.passcode_dot_hollow);
                passcodeDot3.setImageResource(R.drawable.passcode_dot_hollow);
                break;
            case 3:
                passcodeDot0.setImageResource(R.drawable.passcode_dot_soild);
                passcodeDot1.setImageResource(R.drawable.passcode_dot_soild);
                passcodeDot2.setImageResource(R.drawable.passcode_dot_soild);
                passcodeDot3.setImageResource(R.drawable.passcode_dot_hollow);
                break;
            case 4:
                passcodeDot0.setImageResource(R.drawable.passcode_dot_soild);
                passcodeDot1.setImageResource(R.drawable.passcode_dot_soild);
                passcodeDot2.setImageResource(R.drawable.passcode_dot_soild);
                passcodeDot3.setImageResource(R.drawable.passcode_dot_soild);
                break;
        }
    }
    /**
     * Wires the colour pad: it looks up the nine cells, routes their touches to onTouch, fills
     * both lookup arrays and starts the shuffle. It runs only when the stored lock type is 1.
     */
    private void setupColorPad(){
        colorImage1 = (ImageView)findViewById(R.id.imgColor1);
        colorImage2 = (ImageView)findViewById(R.id.imgColor2);
        colorImage3 = (ImageView)findViewById(R.id.imgColor3);
        colorImage4 = (ImageView)findViewById(R.id.imgColor4);
        colorImage5 = (ImageView)findViewById(R.id.imgColor5);
        colorImage6 = (ImageView)findViewById(R.id.imgColor6);
        colorImage7 = (ImageView)findViewById(R.id.imgColor7);
        colorImage8 = (ImageView)findViewById(R.id.imgColor8);
        colorImage9 = (ImageView)findViewById(R.id.imgColor9);

        colorImage1.setOnTouchListener(this);
        colorImage2.setOnTouchListener(this);
        colorImage3.setOnTouchListener(this);
        colorImage4.setOnTouchListener(this);
        colorImage5.setOnTouchListener(this);
        colorImage6.setOnTouchListener(this);
        colorImage7.setOnTouchListener(this);
        colorImage8.setOnTouchListener(this);
        colorImage9.setOnTouchListener(this);



        // init code
        highlightResources = new int[5];
        highlightResources[0] = R.drawable.blue_highlight;
        highlightResources[1] = R.drawable.green_highlight;
        highlightResources[2] = R.drawable.purple_highlight;
        highlightResources[3] = R.drawable.red_highlight;
        highlightResources[4] = R.drawable.yellow_highlight;

        colorViews = new ImageView[9];
        colorViews[0] = colorImage1;
        colorViews[1] = colorImage2;
        colorViews[2] = colorImage3;
        colorViews[3] = colorImage4;
        colorViews[4] = colorImage5;
        colorViews[5] = colorImage6;
        colorViews[6] = colorImage7;
        colorViews[7] = colorImage8;
        colorViews[8] = colorImage9;

        // The no-argument Handler binds to the current thread's looper. Here that is the main
        // thread, so the shuffle runnable may change views directly.
        handler = new Handler();
        handler.post(shuffleRunnable);
    }
    /**
     * All ten digit buttons report to onClick, which tells them apart by view id.
     */
    private void setupNumberPad(){
        digitButton0 = (ImageView)findViewById(R.id.btn0);
        digitButton0.setOnClickListener(this);
        digitButton1 = (ImageView)findViewById(R.id.btn1);
        digitButton1.setOnClickListener(this);
        digitButton2 = (ImageView)findViewById(R.id.btn2);
        digitButton2.setOnClickListener(this);
        digitButton3 = (ImageView)findViewById(R.id.btn3);
        digitButton3.setOnClickListener(this);
        digitButton4 = (ImageView)findViewById(R.id.btn4);
        digitButton4.setOnClickListener(this);
        digitButton5 = (ImageView)findViewById(R.id.btn5);
        digitButton5.setOnClickListener(this);
        digitButton6 = (ImageView)findViewById(R.id.btn6);
        digitButton6.setOnClickListener(this);
        digitButton7 = (ImageView)findViewById(R.id.btn7);
        digitButton7.setOnClickListener(this);
        digitButton8 = (ImageView)findViewById(R.id.btn8);
        digitButton8.setOnClickListener(this);
        digitButton9 = (ImageView)findViewById(R.id.btn9);
        digitButton9.setOnClickListener(this);
    }

    /**
     * Called after every change to passcodeInput. Lengths 0 to 3 only redraw the dots; length 4 is
     * where an entry is stored, accepted or rejected.
     */
    private void checkPasscode() {
        switch (passcodeInput.length()) {
            case 0:
                updateDots(0);
                break;
            case 1:
                updateDots(1);
                break;
            case 2:
                updateDots(2);
                break;
            case 3:
                updateDots(3);
                break;
            case 4:
                updateDots(4);
                if (!awaitingConfirm) {
                    // Order matters here. showRepeatPrompt checks for a four-digit buffer, so it
                    // must run before passcodeInput is replaced. The replacement is also what
                    // keeps firstPasscode from being emptied along with the input.
                    firstPasscode = passcodeInput;
                    showRepeatPrompt();
                    passcodeInput = new StringBuilder();
                    // The recursive call sees length 0 and resets all four dots to hollow, so the
                    // repeat starts on an empty row.
                    checkPasscode();
                } else {
                    // Compares text because the two buffers are different objects. For example,
                    // first 1234 and repeat 1234 finish with result "1234", while repeat 1243
                    // falls to the else branch.
                    if(passcodeInput.toString().equals(firstPasscode.toString())){
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("result",passcodeInput.toString());
                        setResult(RESULT_OK,returnIntent);
                        finish();
                    }else {
                        // Only the repeat is cleared. firstPasscode and the repeat title stay, so
                        // the user retries the confirmation rather than starting over.
                        passcodeInput = new StringBuilder();
                        checkPasscode();
                    }

                }
                break;
        }
    }

    /**
     * Runs on every colour-cell touch. It cancels any pending shuffle, reschedules it 2000 ms
     * later so the blinking pauses for two seconds after each touch, and sets all nine cells to
     * inactive.
     */
    private void resetPad(){
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(shuffleRunnable, 2000);

        // Walks the cells from index 8 down to 0. The i-- tests the old value, so the body sees 8
        // through 0 and the loop stops after 0.
        int i = colorViews.length;
        while (i-- != 0) {
            colorViews[i].setImageResource(R.drawable.pad_inactive);
        }
    }

    /**
     * Lights three randomly chosen cells, clears the others, then reposts itself every 500 ms.
     * resetPad only delays it; onDestroy removes it.
     */
    Runnable shuffleRunnable = new Runnable() {
        @Override
        public void run() {
            // light three random cells with random colours, clear the rest
            Random random = new Random();
            // The three picks are independent and may coincide. With firstView 4, secondView 4 and
            // thirdView 7, only two cells light, and cell 4 shows secondColor because that colour
            // is set later.
            int firstView = random.nextInt(colorViews.length);
            int secondView = random.nextInt(colorViews.length);
            int thirdView = random.nextInt(colorViews.length);

            int firstColor = random.nextInt(highlightResources.length);
            int secondColor = random.nextInt(highlightResources.length);
            int thirdColor = random.nextInt(highlightResources.length);

            int remaining = colorViews.length;
            colorViews[firstView].setImageResource(highlightResources[firstColor]);
            colorViews[secondView].setImageResource(highlightResources[secondColor]);
            colorViews[thirdView].setImageResource(highlightResources[thirdColor]);
            // Counts remaining down from 9. Each pass handles index remaining-1, skipping the
            // three lit indices and setting every other cell to inactive. When remaining reaches
            // 0, the runnable reposts and returns.
            while (true) {
                int index = remaining - 1;
                if (remaining != 0) {
                    if (!(index == firstView || index == secondView)) {
                        if (index == thirdView) {
                            remaining = index;
                        } else {
                            colorViews[index].setImageResource(R.drawable.pad_inactive);
                            remaining = index;
                        }
                    } else {
                        remaining = index;
                    }
                } else {
                    handler.postDelayed(this, 500);
                    return;
                }
            }
        }
    };

    /**
     * Switches the title to the repeat prompt and enters confirm mode. It acts only on a full
     * four-digit first entry, so calling it at any other time changes nothing.
     */
    public void showRepeatPrompt() {
        if (passcodeInput.length() == 4 && !awaitingConfirm) {
            titleText.setText(getString(R.string.repeat_enter_passcode));
            awaitingConfirm = true;
        }
    }


    @Override
    public void onClick(View v) {
        // Each digit button appends its own digit only while fewer than four are typed. Cancel
        // deletes one digit; with an empty buffer it finishes without setResult, so the caller
        // receives RESULT_CANCELED.
        switch (v.getId()){
            case R.id.btn0:
                if (passcodeInput.length() < 4) {
                    passcodeInput.append(0);
                    checkPasscode();
                }
                break;
            case R.id.btn1:
                if (passcodeInput.length() < 4) {
                    passcodeInput.append(1);
                    checkPasscode();
                }
                break;
            case R.id.btn2:
                if (passcodeInput.length() < 4) {
                    passcodeInput.append(2);
                    checkPasscode();
                }
                break;
            case R.id.btn3:
                if (passcodeInput.length() < 4) {
                    passcodeInput.append(3);
                    checkPasscode();
                }
                break;
            case R.id.btn4:
                if (passcodeInput.length() < 4) {
                    passcodeInput.append(4);
                    checkPasscode();
                }
                break;
            case R.id.btn5:
                if (passcodeInput.length() < 4) {
                    passcodeInput.append(5);
                    checkPasscode();
                }
                break;
            case R.id.btn6:
                if (passcodeInput.length() < 4) {
                    passcodeInput.append(6);
                    checkPasscode();
                }
                break;
            case R.id.btn7:
                if (passcodeInput.length() < 4) {
                    passcodeInput.append(7);
                    checkPasscode();
                }
                break;
            case R.id.btn8:
                if (passcodeInput.length() < 4) {
                    passcodeInput.append(8);
                    checkPasscode();
                }
                break;
            case R.id.btn9:
                if (passcodeInput.length() < 4) {
                    passcodeInput.append(9);
                    checkPasscode();
                }
                break;
            case R.id.btnCancel: {
                if(passcodeInput.length() > 0) {
                    // Deleting a digit leaves awaitingConfirm as it is, so backspacing during the
                    // repeat still compares the new entry with the first one.
                    passcodeInput.deleteCharAt(passcodeInput.length() - 1);
                    checkPasscode();
                }else{
                    finish();
                }
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_lock_passcode);

        prefs =  PreferenceManager.getDefaultSharedPreferences(this);

        blurBackground = (ImageView)findViewById(R.id.imgbgBlur);
        // Decodes the bundled background, downsamples it by 8, blurs it with radius 5 off the main
        // thread, and places the result into blurBackground when done.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.bg1);
        Blurry
                .with(this)
                .radius(5)
                .async()
                .sampling(8)
                .from(bitmap)
                .into(blurBackground);


        padlockLayout = (RelativeLayout) findViewById(R.id.layout_padlock);
        passcodeLayout = (LinearLayout) findViewById(R.id.layout_passcodelock);


        // Lock type 0, which is also the default when the key is unset, shows the number pad, and
        // 1 shows the colour pad. Any other value wires neither pad's keys, which leaves only
        // cancel active.
        int lockType = prefs.getInt("type_lock", 0);
        Log.d("TYPELOCK",""+lockType);
        switch (lockType){
            case 0:
                padlockLayout.setVisibility(View.GONE);
                passcodeLayout.setVisibility(View.VISIBLE);
                setupNumberPad();
                break;
            case 1:
                padlockLayout.setVisibility(View.VISIBLE);
                passcodeLayout.setVisibility(View.GONE);
                setupColorPad();
                break;
        }

        // The dots, title and cancel button are looked up for both pad types, so updateDots and
        // showRepeatPrompt work whichever layout is visible.
        passcodeDot0 = (ImageView)findViewById(R.id.lock_passcode_dot0);
        passcodeDot1 = (ImageView)findViewById(R.id.lock_passcode_dot1);
        passcodeDot2 = (ImageView)findViewById(R.id.lock_passcode_dot2);
        passcodeDot3 = (ImageView)findViewById(R.id.lock_passcode_dot3);
        titleText = (TextViewSanFranciscoLight)findViewById(R.id.tvTitle);
        cancelButton = (TextViewSanFranciscoLight)findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(this);

        // Every digit handler appends to this buffer, so it must exist before the first click or
        // touch; those events arrive only after onCreate returns.
        passcodeInput = new StringBuilder();
    }

    @Override
    protected void onDestroy() {
        // The colour pad's shuffle reposts itself, so it is stopped here; the number pad has no
        // handler.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                switch (v.getId()) {
                    case R.id.imgColor1:
                        // resetPad runs first because it clears every cell, and the touched cell
                        // is then lit in its fixed colour. Cell n always enters digit n, so the
                        // colour pad covers digits 1 to 9 and cannot enter 0.
                        resetPad();
                        colorImage1.setImageResource(R.drawable.blue_highlight);
                        passcodeInput.append(1);
                        checkPasscode();
                        break;
                    case R.id.imgColor2:
                        resetPad();
                        colorImage2.setImageResource(R.drawable.green_highlight);
                        passcodeInput.append(2);
                        checkPasscode();
                        break;
                    case R.id.imgColor3:
                        resetPad();
                        colorImage3.setImageResource(R.drawable.purple_highlight);
                        passcodeInput.append(3);
                        checkPasscode();
                        break;
                    case R.id.imgColor4:
                        resetPad();
                        colorImage4.setImageResource(R.drawable.red_highlight);
                        passcodeInput.append(4);
                        checkPasscode();
                        break;
                    case R.id.imgColor5:
                        resetPad();
                        colorImage5.setImageResource(R.drawable.blue_highlight);
                        passcodeInput.append(5);
                        checkPasscode();
                        break;
                    case R.id.imgColor6:
                        resetPad();
                        colorImage6.setImageResource(R.drawable.red_highlight);
                        passcodeInput.append(6);
                        checkPasscode();
                        break;
                    case R.id.imgColor7:
                        resetPad();
                        colorImage7.setImageResource(R.drawable.blue_highlight);
                        passcodeInput.append(7);
                        checkPasscode();
                        break;
                    case R.id.imgColor8:
                        resetPad();
                        colorImage8.setImageResource(R.drawable.red_highlight);
                        passcodeInput.append(8);
                        checkPasscode();
                        break;
                    case R.id.imgColor9:
                        resetPad();
                        colorImage9.setImageResource(R.drawable.yellow_highlight);
                        passcodeInput.append(9);
                        checkPasscode();
                        break;
                }
                break;
        }

        return true;
    }
}
