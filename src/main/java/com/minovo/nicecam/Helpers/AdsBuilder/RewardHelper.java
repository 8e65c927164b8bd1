/*
 * Singleton that loads and shows rewarded ads through a strategy object from the Saiba library.
 * Every load and show step is posted to a main-thread Handler, so the strategy is used from the UI
 * thread. load asks the strategy for an ad and checks readiness in its callback. If no ad is
 * ready, it schedules another load 30 seconds later, and each new load first cancels any retry
 * still pending. show and showCallBack display a ready ad, destroy it and preload the next one
 * when it closes, and fall back to a load when nothing is ready.
 */
package com.minovo.nicecam.Helpers.AdsBuilder;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.saiba.Saiba;
import com.saiba.obarei.IObareiController;
import com.saiba.obarei.IObareiStrategy;
import com.minovo.nicecam.util.old.Executor;
import com.minovo.nicecam.Helpers.PreferenceApp;

public class RewardHelper {
    private static RewardHelper _instance;

    /**
     * Lazily creates the instance on the first call; later calls return that same object.
     */
    public static RewardHelper getInstance() {
        if (_instance == null) {
            _instance = new RewardHelper();
        }
        return _instance;
    }

    private RewardHelper() {}

    private final Handler _handler = new Handler(Looper.getMainLooper());
    /**
     * Built once when the instance is constructed, from the two named ad sources registered in
     * creator().
     */
    private final IObareiStrategy _strategy = Saiba.SHOHIN().configure(creator());
    private Saiba.SaibaCreator creator() {
        return new Saiba.SaibaCreator()
                .dl(0)
                .ds(0)
                .add("miseru_yandex", "YANDEX_AD_UNIT_ID")
                .add("shohin_unity", "UNITY_GAME_ID");
    }

    Runnable _reload;
    public void load(Activity activity) {
        _handler.post(() -> {
            try {
                // Drops a retry still queued from an earlier failed load, so a manual load doesn't
                // leave an extra delayed load behind.
                if (_reload != null) _handler.removeCallbacks(_reload);
            } catch (Exception e){

            } finally {
                // Cleared in finally so the field is reset even if removing the callback throws.
                _reload = null;
            }

            _strategy.load(activity, () -> {
                if (_strategy.ready(activity)) {
                    rewarded_ready(activity);
                } else {
                    // Not ready yet: retry loading after 30 seconds
                    _reload = new Runnable() {
                        @Override
                        public void run() {
                            load(activity);
                        }
                    };
                    // 30_000 ms is 30 seconds; the retry calls load again, which cancels itself
                    // harmlessly before it requests the next ad.
                    _handler.postDelayed(_reload, 30_000);
                }
            });
        });
    }

    public boolean ready(Activity activity) {
        return _strategy.ready(activity);
    }

    public void show(Activity activity) {
        _handler.post(() -> {
            if (ready(activity)) {
                IObareiController controller = _strategy.resolve(activity);
                // Close and reward callbacks are registered before show, so events fired during
                // display reach them.
                controller.closed(() -> {
                    controller.destroy();
                    // Preloads the next ad as soon as this one closes, so a later show is more
                    // likely to find one ready.
                    load(activity);
                    rewarded_closed(activity);
                });
                controller.rewarded(() -> show_rewarded(activity));
                controller.show(activity);
            } else {
                load(activity);
            }
        });
    }

    public void showCallBack(Activity activity, Executor rewarded,Executor closed) {
        _handler.post(() -> {
            if (ready(activity)) {
                IObareiController controller = _strategy.resolve(activity);
                controller.closed(() -> {
                    controller.destroy();
                    load(activity);
                    closed.execute();
                });
                controller.rewarded(() -> rewarded.execute());
                controller.show(activity);
            } else {
                load(activity);
                // When no ad is ready, a load is started and closed runs at once, so the caller
                // isn't left waiting; rewarded is not called in this case.
                closed.execute();
            }
        });
    }

    private void rewarded_ready(Context context) {
        Log.e("reward", "rewarded_ready: " );
    }

    private void rewarded_closed(Context context) {
        Log.e("reward", "rewarded_closed: "  );
    }

    private void show_rewarded(Context context) {
        // Stores the reward time through PreferenceApp each time the ad reports a reward.
        PreferenceApp.getInstance().saveTimeShowRewardAds();
    }

}
