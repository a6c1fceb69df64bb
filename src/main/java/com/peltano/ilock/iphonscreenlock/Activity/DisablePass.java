/*
 * Hosts one passcode fragment chosen by the int extra request_code. Codes 1213 and 1243 both add
 * PasscodeFragment2, and 1276 adds PasscodeFragment, each into the R.id.fragment container.
 */
package com.peltano.ilock.iphonscreenlock.Activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.peltano.ilock.iphonscreenlock.R;
import com.peltano.ilock.iphonscreenlock.passcode.PasscodeFragment;
import com.peltano.ilock.iphonscreenlock.passcode.PasscodeFragment2;

public class DisablePass extends AppCompatActivity{

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dissable_pass);
        Intent intent = getIntent();
        // A missing extra reads as 0, which matches none of the three codes, so the container
        // stays empty.
        int id = intent.getIntExtra("request_code",0);
        if(id == 1213){
            PasscodeFragment2 passcodeFragment2 = new PasscodeFragment2();
            FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
            fm.add(R.id.fragment,passcodeFragment2);
            // commit schedules the add rather than running it at once, so the fragment appears
            // after onCreate returns.
            fm.commit();

        }else if(id == 1276){
            PasscodeFragment fragment = new PasscodeFragment();
            FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
            fm.add(R.id.fragment,fragment);
            fm.commit();

        }else if(id == 1243){
            PasscodeFragment2 passcodeFragment2 = new PasscodeFragment2();
            FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
            fm.add(R.id.fragment,passcodeFragment2);
            fm.commit();
        }

    }

}
