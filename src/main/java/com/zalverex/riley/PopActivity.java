/*
 * Wakes the device and shows its window over the keyguard, keeping the displayed text in step with
 * AppGlobals.messageText, which the messaging service updates. onCreate sets the window flags and
 * brackets the feature request and layout inflation between myWakeLocker.acquire and release. It
 * then starts a CountDownTimer that copies the global text into the view every 300 ms, so a
 * message arriving while the popup is open replaces the shown one. The OK button opens
 * Sample4Mixed and finishes this activity, and onStop and onDestroy cancel the timer.
 */
package com.zalverex.riley;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

/**
 * Full-screen popup that shows AppGlobals.messageText over the lock screen and keeps it refreshed.
 */
public class PopActivity extends Activity {

    Button okButton;
    TextView pushText;
    CountDownTimer timer;
    /**
     * Counts timer ticks for the log only.
     */
    int tickCount;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        this.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        myWakeLocker.acquire(this);

        // Must come before setContentView, because requesting a window feature after content is
        // set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        );


        getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

        setContentView(R.layout.activity_main);

        myWakeLocker.release();

        tickCount = 0;

        okButton = findViewById(R.id.btn_OK);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(PopActivity.this, Sample4Mixed.class);
                startActivity(intent);
                // finish() removes the popup from the back stack, so Back from Sample4Mixed does
                // not return here.
                finish();


            }
        });

        pushText = findViewById(R.id.text_push);

        Log.i(AppGlobals.gcmTag, "mTick0 = " + tickCount);

        // 100,000,000 ms is about 27.8 hours, so the timer effectively runs until onStop or
        // onDestroy cancels it.
        timer = new CountDownTimer(100000000, 300) {
            @Override
            public void onTick(long millisUntilFinished) {
                tickCount ++ ;

                pushText.setText(AppGlobals.messageText);
                Log.i(AppGlobals.gcmTag, "mTick1 = " + tickCount);
            }

            @Override
            public void onFinish() {
                Log.e(AppGlobals.gcmTag, "timer onFinish");
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(AppGlobals.gcmTag, "POP-onDestroy");
        timer.cancel();
    }

    @Override
    protected void onStop() {
        super.onStop();

        Log.e(AppGlobals.gcmTag, "POP-onStop");
        // Only onCreate starts the timer, so after a stop the text is no longer refreshed even if
        // the activity becomes visible again.
        timer.cancel();
    }
}
