/*
 * Shows a four-digit lock screen in one of two modes, chosen by the "type_lock" preference: a
 * numeric keypad (0), or a grid of nine pads (1) whose highlights a Handler reshuffles every 500
 * ms. Keypad clicks and pad touches both append a digit to the shared enteredCode buffer and then
 * call checkPasscode. checkPasscode fills one dot per digit and, at four digits, compares the
 * buffer with the "passcode" preference. On a match, the "request_code" extra read in onCreateView
 * decides whether the code goes back to the calling activity or a PasscodeFragment opens. On a
 * mismatch the buffer is cleared and the dots are redrawn empty a second later, while touching a
 * pad pauses the shuffle for two seconds.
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
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.peltano.ilock.iphonscreenlock.R;
import com.peltano.ilock.iphonscreenlock.Ulti.AppUtils;
import com.peltano.ilock.iphonscreenlock.View.TextViewSanFranciscoLight;

import java.util.Random;

/**
 * Registers itself as both click and touch listener, so every digit, pad and cancel view is routed
 * through the id switches in onClick and onTouch.
 */
public class PasscodeFragment2 extends Fragment implements View.OnClickListener, View.OnTouchListener {

    private TextViewSanFranciscoLight titleView;
    private TextViewSanFranciscoLight cancelButton;

    private ImageView passcodeDot0;
    private ImageView passcodeDot1;
    private ImageView passcodeDot2;
    private ImageView passcodeDot3;

    private ImageView button1;
    private ImageView button4;
    private ImageView button7;
    private ImageView button0;
    private ImageView button2;
    private ImageView button5;
    private ImageView button8;
    private ImageView button3;
    private ImageView button6;
    private ImageView button9;

    private ImageView colorView1;
    private ImageView colorView2;
    private ImageView colorView3;
    private ImageView colorView4;
    private ImageView colorView5;
    private ImageView colorView6;
    private ImageView colorView7;
    private ImageView colorView8;
    private ImageView colorView9;

    /**
     * Drawable ids the shuffle picks from at random; five entries, so nextInt(length) yields 0 to
     * 4.
     */
    private int[] highlightColors;
    /**
     * Index i holds pad i+1, the order used by the shuffle's random indices and by both reset
     * loops.
     */
    private ImageView[] colorViews;

    /**
     * Digits entered so far; its length drives the dot count. Created in setupPasscodeViews and
     * replaced with a new builder after a wrong code.
     */
    private StringBuilder enteredCode;

    private ImageView blurBackground;

    /**
     * Created only in padlock mode, so it stays null in keypad mode and restartShuffle must only
     * run after setupColorViews.
     */
    private Handler handler;

    private boolean locked = false;

    private SharedPreferences preferences;

    private LinearLayout passcodeLayout;
    private RelativeLayout padlockLayout;

    /**
     * Taken from the launching intent, defaulting to 0; checkPasscode acts on a match only for
     * 1213 or 1243.
     */
    private int requestCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_lock_passcode, container, false);

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        padlockLayout = (RelativeLayout) rootView.findViewById(R.id.layout_padlock);
        passcodeLayout = (LinearLayout) rootView.findViewById(R.id.layout_passcodelock);

        // A missing preference means keypad mode.
        int lockType = preferences.getInt("type_lock", 0);

        requestCode = getActivity().getIntent().getIntExtra("request_code", 0);

        // Any lockType other than 0 or 1 runs neither branch, so both layouts keep the visibility
        // set in the layout file and no pads or shuffle are set up.
        switch (lockType) {
            case 0:
                padlockLayout.setVisibility(View.GONE);
                passcodeLayout.setVisibility(View.VISIBLE);
                bindNumberButtons(rootView);
                break;

            case 1:
                padlockLayout.setVisibility(View.VISIBLE);
                passcodeLayout.setVisibility(View.GONE);
                setupColorViews(rootView);
                break;
        }

        // Runs in every mode after the mode-specific setup; it creates enteredCode and binds the
        // title, dots, cancel and digit buttons, so touches and clicks always find a buffer.
        setupPasscodeViews(rootView);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Ends the padlock shuffle with the views it draws on; keypad mode has no handler.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }

    private void setupColorViews(View rootView) {
        colorView1 = (ImageView) rootView.findViewById(R.id.imgColor1);
        colorView2 = (ImageView) rootView.findViewById(R.id.imgColor2);
        colorView3 = (ImageView) rootView.findViewById(R.id.imgColor3);
        colorView4 = (ImageView) rootView.findViewById(R.id.imgColor4);
        colorView5 = (ImageView) rootView.findViewById(R.id.imgColor5);
        colorView6 = (ImageView) rootView.findViewById(R.id.imgColor6);
        colorView7 = (ImageView) rootView.findViewById(R.id.imgColor7);
        colorView8 = (ImageView) rootView.findViewById(R.id.imgColor8);
        colorView9 = (ImageView) rootView.findViewById(R.id.imgColor9);

        colorView1.setOnTouchListener(this);
        colorView2.setOnTouchListener(this);
        colorView3.setOnTouchListener(this);
        colorView4.setOnTouchListener(this);
        colorView5.setOnTouchListener(this);
        colorView6.setOnTouchListener(this);
        colorView7.setOnTouchListener(this);
        colorView8.setOnTouchListener(this);
        colorView9.setOnTouchListener(this);

        highlightColors = new int[]{R.drawable.blue_highlight,
                R.drawable.green_highlight,
                R.drawable.purple_highlight,
                R.drawable.red_highlight,
                R.drawable.yellow_highlight};

        colorViews = new ImageView[]{colorView1,
                colorView2,
                colorView3,
                colorView4,
                colorView5,
                colorView6,
                colorView7,
                colorView8,
                colorView9};

        // The Handler attaches to the Looper of the thread running onCreateView, the main thread,
        // so shuffleTask may change the pad images directly.
        handler = new Handler();
        // Starts the self-repeating shuffle at once; it keeps running every 500 ms until
        // restartShuffle or onDestroyView clears the handler.
        handler.post(shuffleTask);
    }

    /**
     * Initialized with the fragment, but it reads colorViews and handler, which exist only after
     * setupColorViews, so it must not be posted before that.
     */
    Runnable shuffleTask = new Runnable() {
        @Override
        public void run() {
            // Picks three pad indices and three colors independently, so indices can repeat and
            // one to three pads light up. For example, with indices 2, 2 and 7, pad index 2 shows
            // the second pick's color (set later) and pad 7 the third.
            Random r = new Random();
            int randInt1 = r.nextInt(colorViews.length); // from 0 to array length - 1
            int randInt2 = r.nextInt(colorViews.length);
            int randInt3 = r.nextInt(colorViews.length);

            int randColor1 = r.nextInt(highlightColors.length);
            int randColor2 = r.nextInt(highlightColors.length);
            int randColor3 = r.nextInt(highlightColors.length);


            ImageView colorViewSelect1 = colorViews[randInt1];
            colorViewSelect1.setImageResource(highlightColors[randColor1]);

            ImageView colorViewSelect2 = colorViews[randInt2];
            colorViewSelect2.setImageResource(highlightColors[randColor2]);

            ImageView colorViewSelect3 = colorViews[randInt3];
            colorViewSelect3.setImageResource(highlightColors[randColor3]);

            // Every pad not among the three picks goes back to the inactive image, so highlights
            // from the previous round never linger.
            for (int i = colorViews.length - 1; i >= 0; i--) {
                if (i != randInt1 && i != randInt2 && i != randInt3) {
                    colorViews[i].setImageResource(R.drawable.pad_inactive);
                }
            }
            // Reschedules itself, which forms the repeating loop; removing callbacks on handler is
            // the only thing that stops it.
            handler.postDelayed(this, 500);
        }
    };

    private void setupPasscodeViews(View rootView) {
        blurBackground = (ImageView) rootView.findViewById(R.id.imgbgBlur);

        // Decodes the full bg1 resource into a bitmap for the background view on each view
        // creation.
        Bitmap blurImage = BitmapFactory.decodeResource(getResources(), R.drawable.bg1);
        blurBackground.setImageBitmap(blurImage);

        button0 = (ImageView) rootView.findViewById(R.id.btn0);
        button0.setOnClickListener(this);
        button1 = (ImageView) rootView.findViewById(R.id.btn1);
        button1.setOnClickListener(this);
        button2 = (ImageView) rootView.findViewById(R.id.btn2);
        button2.setOnClickListener(this);
        button3 = (ImageView) rootView.findViewById(R.id.btn3);
        button3.setOnClickListener(this);
        button4 = (ImageView) rootView.findViewById(R.id.btn4);
        button4.setOnClickListener(this);
        button5 = (ImageView) rootView.findViewById(R.id.btn5);
        button5.setOnClickListener(this);
        button6 = (ImageView) rootView.findViewById(R.id.btn6);
        button6.setOnClickListener(this);
        button7 = (ImageView) rootView.findViewById(R.id.btn7);
        button7.setOnClickListener(this);
        button8 = (ImageView) rootView.findViewById(R.id.btn8);
        button8.setOnClickListener(this);
        button9 = (ImageView) rootView.findViewById(R.id.btn9);
        button9.setOnClickListener(this);

        titleView = (TextViewSanFranciscoLight) rootView.findViewById(R.id.tvTitle);
        cancelButton = (TextViewSanFranciscoLight) rootView.findViewById(R.id.btnCancel);

        passcodeDot0 = (ImageView) rootView.findViewById(R.id.lock_passcode_dot0);
        passcodeDot1 = (ImageView) rootView.findViewById(R.id.lock_passcode_dot1);
        passcodeDot2 = (ImageView) rootView.findViewById(R.id.lock_passcode_dot2);
        passcodeDot3 = (ImageView) rootView.findViewById(R.id.lock_passcode_dot3);

        cancelButton.setOnClickListener(this);

        enteredCode = new StringBuilder();
    }

    /**
     * Attaches the ten keypad digits to onClick. setupPasscodeViews binds the same buttons again
     * with the same listener, so in keypad mode each ends up with this fragment as its click
     * listener either way.
     */
    private void bindNumberButtons(View rootView) {
        button0 = (ImageView) rootView.findViewById(R.id.btn0);
        button0.setOnClickListener(this);
        button1 = (ImageView) rootView.findViewById(R.id.btn1);
        button1.setOnClickListener(this);
        button2 = (ImageView) rootView.findViewById(R.id.btn2);
        button2.setOnClickListener(this);
        button3 = (ImageView) rootView.findViewById(R.id.btn3);
        button3.setOnClickListener(this);
        button4 = (ImageView) rootView.findViewById(R.id.btn4);
        button4.setOnClickListener(this);
        button5 = (ImageView) rootView.findViewById(R.id.btn5);
        button5.setOnClickListener(this);
        button6 = (ImageView) rootView.findViewById(R.id.btn6);
        button6.setOnClickListener(this);
        button7 = (ImageView) rootView.findViewById(R.id.btn7);
        button7.setOnClickListener(this);
        button8 = (ImageView) rootView.findViewById(R.id.btn8);
        button8.setOnClickListener(this);
        button9 = (ImageView) rootView.findViewById(R.id.btn9);
        button9.setOnClickListener(this);
    }

    /**
     * Fills the first dotCount dots and leaves the rest hollow. Only 0 to 4 change anything; other
     * values leave the dots as they are.
     */
    private void updateDots(int dotCount) {
        switch (dotCount) {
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
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {

        // Each digit branch appends its own digit, then calls checkPasscode so the dots follow the
        // new length.
        switch (v.getId()) {
            case R.id.btn1:
                // Caps the keypad buffer at four digits. Extra presses after a full entry that
                // stays in place are ignored until cancel removes a digit.
                if (enteredCode.length() < 4) {
                    enteredCode.append(1);
                    checkPasscode();
                }
                break;
            case R.id.btn2:
                if (enteredCode.length() < 4) {
                    enteredCode.append(2);
                    checkPasscode();
                }
                break;
            case R.id.btn3:
                if (enteredCode.length() < 4) {
                    enteredCode.append(3);
                    checkPasscode();
                }
                break;
            case R.id.btn4:
                if (enteredCode.length() < 4) {
                    enteredCode.append(4);
                    checkPasscode();
                }
                break;
            case R.id.btn5:
                if (enteredCode.length() < 4) {
                    enteredCode.append(5);
                    checkPasscode();
                }
                break;
            case R.id.btn6:
                if (enteredCode.length() < 4) {
                    enteredCode.append(6);
                    checkPasscode();
                }
                break;
            case R.id.btn7:
                if (enteredCode.length() < 4) {
                    enteredCode.append(7);
                    checkPasscode();
                }
                break;
            case R.id.btn8:
                if (enteredCode.length() < 4) {
                    enteredCode.append(8);
                    checkPasscode();
                }
                break;
            case R.id.btn9:
                if (enteredCode.length() < 4) {
                    enteredCode.append(9);
                    checkPasscode();
                }
                break;
            case R.id.btn0:
                if (enteredCode.length() < 4) {
                    enteredCode.append(0);
                    checkPasscode();
                }
                break;

            // Cancel works as backspace while digits remain and calls finish() on what getActivity() returns
            // once the buffer is empty.
            case R.id.btnCancel:
                if (enteredCode.length() > 0) {
                    // After the delete the length is at most three, so checkPasscode only redraws
                    // dots here. For example, going from 3 digits to 2 leaves two solid dots and
                    // never reaches the compare.
                    enteredCode.deleteCharAt(enteredCode.length() - 1); // remove the last element
                    checkPasscode();
                } else {
                    getActivity().finish();
                }
                break;
        }

    }

    private void checkPasscode() {

        // The length picks how many dots to fill. Only length 4 triggers the compare, and lengths
        // above 4 fall to default and change nothing.
        int codeLength = enteredCode.length();

        switch (codeLength) {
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
                // Compared as strings, so the order of digits matters and "1234" differs from
                // "4321".
                String savedPasscode = preferences.getString("passcode", "");

                if (savedPasscode.equals(enteredCode.toString())) {
                    // Returns the entered code in the "result" extra with RESULT_OK and closes the
                    // activity, leaving the caller to receive it as an activity result.
                    if (requestCode == 1213) {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("result", enteredCode.toString());
                        getActivity().setResult(Activity.RESULT_OK, returnIntent);
                        getActivity().finish();
                    } else if (requestCode == 1243) {
                        PasscodeFragment fragment = new PasscodeFragment();

                        getActivity().getSupportFragmentManager().beginTransaction()
                                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                .add(R.id.fragment, fragment)
                                .commit();
                    }
                } else {
                    // Uses the AppUtils helpers for the wrong-entry signal here and for the dot
                    // animation below.
                    AppUtils.signalWrongPasscode(getActivity());
                    // A separate local Handler, so restartShuffle's removeCallbacksAndMessages on
                    // the field handler cannot cancel the delayed reset posted below.
                    Handler handler = new Handler();

                    // Replaces the buffer at once so new input starts fresh, while the four solid
                    // dots stay on screen until the delayed call redraws them.
                    enteredCode = new StringBuilder();
                    titleView.setText(R.string.try_again);

                    AppUtils.animatePasscodeDots(getActivity(), passcodeDot0, passcodeDot1, passcodeDot2, passcodeDot3);

                    // After one second checkPasscode runs on the current buffer. With nothing
                    // entered, length 0 clears all four dots; if two digits were entered
                    // meanwhile, two dots are drawn instead.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            checkPasscode();
                        }
                    }, 1000);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Clears every pending callback on the field handler, which here is only shuffleTask, then
     * resumes it after 2000 ms instead of 500.
     */
    private void restartShuffle() {
        handler.removeCallbacksAndMessages(null); // clear current runnable
        handler.postDelayed(shuffleTask, 2000); // restart the shuffle after a pause

        // reset all the colors
        for (int i = colorViews.length - 1; i >= 0; i--) {
            colorViews[i].setImageResource(R.drawable.pad_inactive);
        }
    }

    /**
     * Returning true consumes every event, so the rest of each gesture comes back here and only
     * the press itself is acted on.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            // Acting only on ACTION_DOWN means one touch adds one digit, however long the finger
            // stays or moves.
            case MotionEvent.ACTION_DOWN:
                switch (v.getId()) {
                    // Each pad appends its own number, 1 to 9, and always shows the same fixed
                    // color, whatever the shuffle last showed on it. The restartShuffle call comes
                    // first so its reset loop does not clear this highlight.
                    case R.id.imgColor1:
                        restartShuffle();
                        colorView1.setImageResource(R.drawable.blue_highlight);
                        // Pad input has no cap of its own; checkPasscode evaluates and, on a
                        // mismatch, resets the buffer once it reaches four.
                        enteredCode.append(1);
                        Log.d("CODE", String.valueOf(enteredCode.length()));
                        checkPasscode();
                        break;

                    case R.id.imgColor2:
                        restartShuffle();
                        colorView2.setImageResource(R.drawable.green_highlight);
                        enteredCode.append(2);
                        checkPasscode();
                        break;

                    case R.id.imgColor3:
                        restartShuffle();
                        colorView3.setImageResource(R.drawable.purple_highlight);
                        enteredCode.append(3);
                        checkPasscode();
                        break;

                    case R.id.imgColor4:
                        restartShuffle();
                        colorView4.setImageResource(R.drawable.red_highlight);
                        enteredCode.append(4);
                        checkPasscode();
                        break;

                    case R.id.imgColor5:
                        restartShuffle();
                        colorView5.setImageResource(R.drawable.blue_highlight);
                        enteredCode.append(5);
                        checkPasscode();
                        break;

                    case R.id.imgColor6:
                        restartShuffle();
                        colorView6.setImageResource(R.drawable.red_highlight);
                        enteredCode.append(6);
                        checkPasscode();
                        break;

                    case R.id.imgColor7:
                        restartShuffle();
                        colorView7.setImageResource(R.drawable.blue_highlight);
                        enteredCode.append(7);
                        checkPasscode();
                        break;

                    case R.id.imgColor8:
                        restartShuffle();
                        colorView8.setImageResource(R.drawable.red_highlight);
                        enteredCode.append(8);
                        checkPasscode();
                        break;

                    case R.id.imgColor9:
                        restartShuffle();
                        colorView9.setImageResource(R.drawable.yellow_highlight);
                        enteredCode.append(9);
                        checkPasscode();
                        break;
                }
                break;
        }
        return true;
    }
}
