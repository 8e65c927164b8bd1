/*
 * Activity that offers a rewarded video for an ad-free period. Its button shows a reward ad, and
 * the first callback saves the reward time before finishing. That saved time makes Common refuse
 * interstitials for the next 20 minutes.
 */
package com.minovo.nicecam.Helpers;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.minovo.nicecam.Helpers.AdsBuilder.RewardHelper;
import com.minovo.nicecam.NiceCamSession;
import com.minovo.nicecam.R;

public class show_ads_reward extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_ask_for_reward);
        TextView textShow = findViewById(R.id.textShow);
        // With minute at 20, the text reads 'within the next 20 minute.'
        textShow.setText("Watch a video to enjoy the ad-free experience within the next "+ Common.getInstance().minute+" minute.");
        findViewById(R.id.btnShowAds).setOnClickListener(v -> {
            // The second callback only finishes, so no reward time is saved on that path.
            RewardHelper.getInstance().showCallBack(show_ads_reward.this, () -> {
                PreferenceApp.getInstance().saveTimeShowRewardAds();
                show_ads_reward.this.finish();
            },() -> show_ads_reward.this.finish());
        });
        findViewById(R.id.btnClose).setOnClickListener(v -> {
            this.finish();
        });

    }

    /**
     * Forwards resume, and below it pause and destroy, to NiceCamSession.
     */
    @Override
    protected void onResume() {
        super.onResume();
        NiceCamSession.resume();
    }

    @Override
    protected void onDestroy() {
        NiceCamSession.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        NiceCamSession.pause();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }
}
