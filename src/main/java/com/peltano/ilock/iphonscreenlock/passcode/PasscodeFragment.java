/*
 * Collects a four-digit passcode twice and, when both entries match, hands it back to the hosting
 * activity as the "result" extra with RESULT_OK and finishes that activity. The saved "type_lock"
 * preference picks the input: 0 shows a number pad wired through onClick, 1 shows nine colour pads
 * wired through onTouch, and any other value wires neither. Both paths append a digit to
 * enteredPasscode and then call updatePasscodeState, which redraws the four dots and drives the
 * enter-then-repeat flow. In colour mode a Handler loop keeps flashing random pads until the view
 * is destroyed.
 */
package com.peltano.ilock.iphonscreenlock.passcode;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.peltano.ilock.iphonscreenlock.R;
import com.peltano.ilock.iphonscreenlock.View.TextViewSanFranciscoLight;

import java.util.Random;

/**
 * Acts as the click listener for the digit and cancel controls and as the touch listener for the
 * colour pads, so each input source reaches a single shared passcode state.
 */
public class PasscodeFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {
    private LinearLayout passcodeLayout;
    private RelativeLayout padlockLayout;
    private ImageView blurBackground;
    private ImageView passcodeDot0;
    private ImageView passcodeDot1;
    private ImageView passcodeDot2;
    private ImageView passcodeDot3;
    private TextViewSanFranciscoLight titleView;
    private TextViewSanFranciscoLight cancelButton;
    private ImageView button1;
    private ImageView button0;
    private ImageView button2;
    private ImageView button3;
    private ImageView button4;
    private ImageView button5;
    private ImageView button6;
    private ImageView button7;
    private ImageView button8;
    private ImageView button9;
    /**
     * Digits typed in the current round, held as characters '0' to '9'; updatePasscodeState
     * replaces it with a new builder once it reaches four.
     */
    private StringBuilder enteredPasscode;
    /**
     * Holds the first four-digit entry after the round ends; the repeat round is compared against
     * it as a string.
     */
    private StringBuilder firstPasscode;
    /**
     * False during the first entry and true during the confirmation entry; once set it is never
     * cleared, so a mismatch retries only the repeat round.
     */
    private boolean isRepeating = false;
    private SharedPreferences preferences;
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
     * Five drawable ids that the shuffle picks from at random; filled only in colour mode.
     */
    private int[] highlightDrawables;
    /**
     * The nine colour pads in order, so index i is pad i+1; used by the shuffle and by the reset
     * loop.
     */
    private ImageView[] colorViews;
    /**
     * Created only in colour mode, so it stays null on the number pad; onDestroyView relies on
     * that null check.
     */
    private Handler handler;
    // Lights three random pads in random colours, dims the rest, and repeats every 500 ms
    Runnable shuffleRunnable = new Runnable() {
        @Override
        public void run() {
            // The three indices are drawn independently and may repeat; for example, 2, 2 and 7
            // light only pads 3 and 8.
            Random rand = new Random();
            int idx0 = rand.nextInt(colorViews.length);
            int idx1 = rand.nextInt(colorViews.length);
            int idx2 = rand.nextInt(colorViews.length);

            int color0 = rand.nextInt(highlightDrawables.length);
            int color1 = rand.nextInt(highlightDrawables.length);
            int color2 = rand.nextInt(highlightDrawables.length);

            int n = colorViews.length;
            colorViews[idx0].setImageResource(highlightDrawables[color0]);
            colorViews[idx1].setImageResource(highlightDrawables[color1]);
            colorViews[idx2].setImageResource(highlightDrawables[color2]);
            // Post-decrement walks n from 8 down to 0 and dims every pad not just lit, so each
            // tick shows at most three coloured pads.
            while (n-- != 0) {
                if (n != idx0 && n != idx1 && n != idx2) {
                    colorViews[n].setImageResource(R.drawable.pad_inactive);
                }
            }
            // Reposting itself keeps the loop running until removeCallbacksAndMessages clears the
            // queue.
            handler.postDelayed(this, 500);
        }
    };


    // Dims all pads and restarts the shuffle after a 2 s pause
    private void resetColorHighlights() {
        // Clears any queued shuffle first, so two quick taps leave a single pending restart
        // instead of stacking loops.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(shuffleRunnable, 2000);
        int n = colorViews.length;

        while (n-- != 0) {
            colorViews[n].setImageResource(R.drawable.pad_inactive);
        }
    }

    /**
     * Runs after every digit change; it redraws the dots from the current length and, at four
     * digits, either starts the repeat round, returns the matching code, or discards a mismatched
     * attempt.
     */
    private void updatePasscodeState() {
        switch (enteredPasscode.length()) {
            case 0: {
                updateDots(0);
                break;
            }
            case 1: {
                updateDots(1);
                break;
            }
            case 2: {
                updateDots(2);
                break;
            }
            case 3: {
                updateDots(3);
                break;
            }
            case 4: {
                updateDots(4);
                // The dots are filled before the entry is cleared, and the recursive call below
                // then redraws them hollow for the next round.
                if (isRepeating == false) {
                    // Keeps the builder holding the first four digits; this is safe because
                    // enteredPasscode is pointed at a new builder right after, not cleared in
                    // place.
                    firstPasscode = enteredPasscode;
                    // Must run before enteredPasscode is replaced, because showRepeatPrompt only
                    // acts when the entry length is exactly four.
                    showRepeatPrompt();
                    enteredPasscode = new StringBuilder();
                    // Recursing with an empty builder takes case 0, which empties all four dots.
                    updatePasscodeState();
                } else {
                    // Matching returns the code through the activity result; for example, 1234
                    // then 1234 finishes with "1234", while 1234 then 1243 clears only the second
                    // entry.
                    if (enteredPasscode.toString().equals(firstPasscode.toString())) {
                        Intent resultIntend = new Intent();
                        resultIntend.putExtra("result", enteredPasscode.toString());
                        getActivity().setResult(Activity.RESULT_OK, resultIntend);
                        getActivity().finish();
                    } else {
                        // firstPasscode and isRepeating stay as they are, so the user keeps
                        // retrying the confirmation rather than starting over.
                        enteredPasscode = new StringBuilder();
                        updatePasscodeState();
                    }
                }
                break;
            }
        }
    }

    /**
     * Binds the nine colour pads, builds the lookup arrays the shuffle indexes into, and starts
     * the shuffle right away; the arrays must exist before the first post runs.
     */
    private void bindColorViews(View root) {
        colorImage1 = (ImageView) root.findViewById(R.id.imgColor1);
        colorImage2 = (ImageView) root.findViewById(R.id.imgColor2);
        colorImage3 = (ImageView) root.findViewById(R.id.imgColor3);
        colorImage4 = (ImageView) root.findViewById(R.id.imgColor4);
        colorImage5 = (ImageView) root.findViewById(R.id.imgColor5);
        colorImage6 = (ImageView) root.findViewById(R.id.imgColor6);
        colorImage7 = (ImageView) root.findViewById(R.id.imgColor7);
        colorImage8 = (ImageView) root.findViewById(R.id.imgColor8);
        colorImage9 = (ImageView) root.findViewById(R.id.imgColor9);
        colorImage1.setOnTouchListener(this);
        colorImage2.setOnTouchListener(this);
        colorImage3.setOnTouchListener(this);
        colorImage4.setOnTouchListener(this);
        colorImage5.setOnTouchListener(this);
        colorImage6.setOnTouchListener(this);
        colorImage7.setOnTouchListener(this);
        colorImage8.setOnTouchListener(this);
        colorImage9.setOnTouchListener(this);

        highlightDrawables = new int[]{R.drawable.blue_highlight,
                R.drawable.green_highlight,
                R.drawable.purple_highlight,
                R.drawable.red_highlight,
                R.drawable.yellow_highlight};
        colorViews = new ImageView[]{colorImage1,
                colorImage2,
                colorImage3,
                colorImage4,
                colorImage5,
                colorImage6,
                colorImage7,
                colorImage8,
                colorImage9};

        handler = new Handler();
        // post queues the first tick on the main looper, so it runs after onCreateView returns and
        // the views are attached.
        handler.post(shuffleRunnable);
    }

    /**
     * Digit buttons are matched by view id in onClick, so each button needs only the shared
     * listener.
     */
    private void bindNumberButtons(View root) {
        button0 = (ImageView) root.findViewById(R.id.btn0);
        button0.setOnClickListener(this);
        button1 = (ImageView) root.findViewById(R.id.btn1);
        button1.setOnClickListener(this);
        button2 = (ImageView) root.findViewById(R.id.btn2);
        button2.setOnClickListener(this);
        button3 = (ImageView) root.findViewById(R.id.btn3);
        button3.setOnClickListener(this);
        button4 = (ImageView) root.findViewById(R.id.btn4);
        button4.setOnClickListener(this);
        button5 = (ImageView) root.findViewById(R.id.btn5);
        button5.setOnClickListener(this);
        button6 = (ImageView) root.findViewById(R.id.btn6);
        button6.setOnClickListener(this);
        button7 = (ImageView) root.findViewById(R.id.btn7);
        button7.setOnClickListener(this);
        button8 = (ImageView) root.findViewById(R.id.btn8);
        button8.setOnClickListener(this);
        button9 = (ImageView) root.findViewById(R.id.btn9);
        button9.setOnClickListener(this);
    }

    /**
     * Fills the first dotCount dots solid and leaves the rest hollow; a count outside 0 to 4
     * matches no case and leaves the dots unchanged.
     */
    private void updateDots(int dotCount) {
        switch (dotCount) {
            case 0: {
                passcodeDot0.setImageResource(R.drawable.passcode_dot_hollow);
                passcodeDot1.setImageResource(R.drawable.passcode_dot_hollow);
                passcodeDot2.setImageResource(R.drawable.passcode_dot_hollow);
                passcodeDot3.setImageResource(R.drawable.passcode_dot_hollow);
                break;
            }
            case 1: {
                passcodeDot0.setImageResource(R.drawable.passcode_dot_soild);
                passcodeDot1.setImageResource(R.drawable.passcode_dot_hollow);
                passcodeDot2.setImageResource(R.drawable.passcode_dot_hollow);
                passcodeDot3.setImageResource(R.drawable.passcode_dot_hollow);
                break;
            }
            case 2: {
                passcodeDot0.setImageResource(R.drawable.passcode_dot_soild);
                passcodeDot1.setImageResource(R.drawable.passcode_dot_soild);
                passcodeDot2.setImageResource(R.drawable.passcode_dot_hollow);
                passcodeDot3.setImageResource(R.drawable.passcode_dot_hollow);
                break;
            }
            case 3: {
                passcodeDot0.setImageResource(R.drawable.passcode_dot_soild);
                passcodeDot1.setImageResource(R.drawable.passcode_dot_soild);
                passcodeDot2.setImageResource(R.drawable.passcode_dot_soild);
                passcodeDot3.setImageResource(R.drawable.passcode_dot_hollow);
                break;
            }
            case 4: {
                passcodeDot0.setImageResource(R.drawable.passcode_dot_soild);
                passcodeDot1.setImageResource(R.drawable.passcode_dot_soild);
                passcodeDot2.setImageResource(R.drawable.passcode_dot_soild);
                passcodeDot3.setImageResource(R.drawable.passcode_dot_soild);
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_lock_passcode, container, false);

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        blurBackground = (ImageView) rootView.findViewById(R.id.imgbgBlur);
        // Decodes the full-size background resource on the main thread each time the view is
        // created.
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.bg1);
        blurBackground.setImageBitmap(bm);

        padlockLayout = (RelativeLayout) rootView.findViewById(R.id.layout_padlock);
        passcodeLayout = (LinearLayout) rootView.findViewById(R.id.layout_passcodelock);
        // Defaults to 0, the number pad, when the preference has never been written.
        int type_lock = preferences.getInt("type_lock", 0);
        Log.d("TYPELOCK", "" + type_lock);

        // Only one keypad is bound, so only that mode's controls react to input.
        switch (type_lock) {
            case 0:
                padlockLayout.setVisibility(View.GONE);
                passcodeLayout.setVisibility(View.VISIBLE);
                bindNumberButtons(rootView);
                break;
            case 1:
                padlockLayout.setVisibility(View.VISIBLE);
                passcodeLayout.setVisibility(View.GONE);
                bindColorViews(rootView);
                break;
        }

        // The dots, title and cancel button are bound in both modes, since updatePasscodeState and
        // showRepeatPrompt use them whichever keypad is shown.
        passcodeDot0 = (ImageView) rootView.findViewById(R.id.lock_passcode_dot0);
        passcodeDot1 = (ImageView) rootView.findViewById(R.id.lock_passcode_dot1);
        passcodeDot2 = (ImageView) rootView.findViewById(R.id.lock_passcode_dot2);
        passcodeDot3 = (ImageView) rootView.findViewById(R.id.lock_passcode_dot3);
        titleView = (TextViewSanFranciscoLight) rootView.findViewById(R.id.tvTitle);
        cancelButton = (TextViewSanFranciscoLight) rootView.findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(this);

        // Starts the first round empty; firstPasscode stays null until the first four digits
        // arrive.
        enteredPasscode = new StringBuilder();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Stops the colour pads' shuffle with the views it draws on; in number-pad mode there is
        // no handler.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }

    /**
     * Swaps the title to the confirmation prompt and flips isRepeating, but only at exactly four
     * digits during the first round; otherwise it does nothing.
     */
    public void showRepeatPrompt() {
        if (enteredPasscode.length() == 4) {
            if (isRepeating == false) {
                titleView.setText(getString(R.string.repeat_enter_passcode));
                isRepeating = true;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn0: {
                // The length guard keeps taps ignored while a full entry is waiting, even though
                // updatePasscodeState normally clears a four-digit entry straight away.
                if (enteredPasscode.length() < 4) {
                    enteredPasscode.append(0);
                    updatePasscodeState();
                }
                break;
            }

            case R.id.btn1: {
                if (enteredPasscode.length() < 4) {
                    enteredPasscode.append(1);
                    updatePasscodeState();
                }
                break;
            }
            case R.id.btn2: {
                if (enteredPasscode.length() < 4) {
                    enteredPasscode.append(2);
                    updatePasscodeState();
                }
                break;
            }
            case R.id.btn3: {
                if (enteredPasscode.length() < 4) {
                    enteredPasscode.append(3);
                    updatePasscodeState();
                }
                break;
            }
            case R.id.btn4: {
                if (enteredPasscode.length() < 4) {
                    enteredPasscode.append(4);
                    updatePasscodeState();
                }
                break;
            }
            case R.id.btn5: {
                if (enteredPasscode.length() < 4) {
                    enteredPasscode.append(5);
                    updatePasscodeState();
                }
                break;
            }
            case R.id.btn6: {
                if (enteredPasscode.length() < 4) {
                    enteredPasscode.append(6);
                    updatePasscodeState();
                }
                break;
            }
            case R.id.btn7: {
                if (enteredPasscode.length() < 4) {
                    enteredPasscode.append(7);
                    updatePasscodeState();
                }
                break;
            }
            case R.id.btn8: {
                if (enteredPasscode.length() < 4) {
                    enteredPasscode.append(8);
                    updatePasscodeState();
                }
                break;
            }
            case R.id.btn9: {
                if (enteredPasscode.length() < 4) {
                    enteredPasscode.append(9);
                    updatePasscodeState();
                }
                break;
            }
            // Cancel acts as backspace while digits remain, and closes the screen only when
            // nothing has been typed in the current round.
            case R.id.btnCancel: {
                if (enteredPasscode.length() > 0) {
                    enteredPasscode.deleteCharAt(enteredPasscode.length() - 1);
                    updatePasscodeState();
                } else {
                    // Finishes without calling setResult, so no passcode is returned on this path.
                    getActivity().finish();
                }
                break;
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN enters a digit, so a single press that moves or lifts adds one digit,
        // not several.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                switch (v.getId()) {
                    case R.id.imgColor1: {
                        // Resetting first dims every pad; if it ran after the highlight below, it
                        // would wipe out the pressed pad's colour.
                        resetColorHighlights();
                        colorImage1.setImageResource(R.drawable.blue_highlight);
                        // Unlike the number pad there is no length check here; this holds only
                        // because updatePasscodeState always empties the entry once it reaches
                        // four.
                        enteredPasscode.append(1);
                        Log.d("CODE", String.valueOf(enteredPasscode.length()));
                        updatePasscodeState();
                        break;
                    }
                    case R.id.imgColor2: {
                        resetColorHighlights();
                        colorImage2.setImageResource(R.drawable.green_highlight);
                        enteredPasscode.append(2);
                        updatePasscodeState();
                        break;
                    }
                    case R.id.imgColor3: {
                        resetColorHighlights();
                        colorImage3.setImageResource(R.drawable.purple_highlight);
                        enteredPasscode.append(3);
                        updatePasscodeState();
                        break;
                    }
                    case R.id.imgColor4: {
                        resetColorHighlights();
                        colorImage4.setImageResource(R.drawable.red_highlight);
                        enteredPasscode.append(4);
                        updatePasscodeState();
                        break;
                    }
                    case R.id.imgColor5: {
                        resetColorHighlights();
                        colorImage5.setImageResource(R.drawable.blue_highlight);
                        enteredPasscode.append(5);
                        updatePasscodeState();
                        break;
                    }
                    case R.id.imgColor6: {
                        resetColorHighlights();
                        colorImage6.setImageResource(R.drawable.red_highlight);
                        enteredPasscode.append(6);
                        updatePasscodeState();
                        break;
                    }
                    case R.id.imgColor7: {
                        resetColorHighlights();
                        colorImage7.setImageResource(R.drawable.blue_highlight);
                        enteredPasscode.append(7);
                        updatePasscodeState();
                        break;
                    }
                    case R.id.imgColor8: {
                        resetColorHighlights();
                        colorImage8.setImageResource(R.drawable.red_highlight);
                        enteredPasscode.append(8);
                        updatePasscodeState();
                        break;
                    }
                    case R.id.imgColor9: {
                        resetColorHighlights();
                        colorImage9.setImageResource(R.drawable.yellow_highlight);
                        enteredPasscode.append(9);
                        updatePasscodeState();
                        break;
                    }

                }
            }
            break;
        }
        // Returning true consumes every touch event on the pads, including moves and lifts that
        // add no digit.
        return true;
    }
}
