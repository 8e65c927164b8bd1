/*
 * Shows a full-screen splash for five seconds, then sends the user either to a reward-ad screen or
 * to the camera capture screen. onCreate initialises ads and starts the countdown. When the
 * countdown ends, onFinish picks the destination from Common's reward flag. The splash stays alive
 * behind the reward screen, so isFirst lets onResume tell the first resume from a return and go
 * straight to the camera on a return. Lifecycle events are also passed on to NiceCamSession.
 */
package com.minovo.nicecam;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.minovo.nicecam.Helpers.Common;
import com.minovo.nicecam.Helpers.LibHelper;
import com.minovo.nicecam.Helpers.show_ads_reward;
import com.minovo.nicecam.camera.CaptureActivity;

import dots.animation.textview.TextAndAnimationView;

public class ActivitySplash extends AppCompatActivity {

    TextAndAnimationView textAndAnimationView;
    boolean isFirst = true;
    CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature must be requested before setContentView, because Android rejects
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.layout_splash);

        LibHelper.instance().initAds(this);

        textAndAnimationView = (TextAndAnimationView) findViewById(R.id.animated_dots);
        start();

    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onFinish from launching a screen after the splash is gone; timer is
        // never null here because onCreate always calls start.
        timer.cancel();
        NiceCamSession.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        NiceCamSession.pause();
    }

    public void start() {

        timer = new CountDownTimer(5000, 100) {

            public void onTick(long millisUntilFinished) {


            }

            public void onFinish() {
                if (Common.getInstance().isShowAksReward()) {
                    Intent intent = new Intent(ActivitySplash.this, show_ads_reward.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(ActivitySplash.this, CaptureActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        NiceCamSession.resume();
        // Coming back to the splash screen (e.g. from the reward screen) goes straight to the camera
        if (!isFirst) {
            startActivity(new Intent(this, CaptureActivity.class));
            finish();
        }
        isFirst = false;

    }
}
