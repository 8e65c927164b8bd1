/*
 * Shows interstitial ads through a strategy object configured once from keyed ids. Every entry
 * point is gated by Common.isShowInterAds, and the ad work is posted to the main thread. load asks
 * the strategy to fetch. show and the two activity-start wrappers check ready, resolve a
 * controller, and show a dialog that cannot be cancelled while it counts down three seconds, then
 * show the ad. When an ad closes, the show time is saved, the controller is destroyed and a new
 * load starts. The start wrappers still launch their intent after close or failure, when no ad is
 * ready, or when ads are not due.
 */
package com.minovo.nicecam.Helpers.AdsBuilder;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.saiba.Saiba;
import com.saiba.obarei.IObareiController;
import com.saiba.obarei.IObareiStrategy;
import com.minovo.nicecam.Helpers.Common;
import com.minovo.nicecam.Helpers.PreferenceApp;

public class IntersHelper {
    /**
     * Built once in the constructor from creator(). Every load, ready and resolve call goes
     * through this one object.
     */
    private final IObareiStrategy _strategy;
    /**
     * Main-looper handler. Dialogs, countdown timers and ad calls run from its posts, so callers
     * on any thread are handled.
     */
    private final Handler _handler = new Handler(Looper.getMainLooper());
    private static IntersHelper _instance;

    public static IntersHelper getInstance() {
        if(_instance == null) {
            _instance = new IntersHelper();
        }
        return _instance;
    }

    private IntersHelper() {
        _strategy = Saiba.MISERU().configure(creator());
    }
    /**
     * Registers the three interstitial ids under their miseru_ keys; configure reads them in the
     * constructor.
     */
    private Saiba.SaibaCreator creator() {
        return new Saiba.SaibaCreator().
                dl(0).
                ds(0).
                add("miseru_facebook", "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID").
                add("miseru_yandex", "YOUR_YANDEX_INTERSTITIAL_BLOCK_ID").
                add("miseru_unity", "YOUR_UNITY_GAME_ID");
    }

    /**
     * Posts the fetch to the main thread with a null second argument. LibHelper calls it at
     * startup, and each closed ad calls it again.
     */
    public void load(Activity activity) {
        _handler.post(() -> {
            _strategy.load(activity, null);
        });
    }

    /**
     * Not posted, so it answers on the calling thread. The show methods call it from inside their
     * posted runnables.
     */
    public boolean ready(Activity activity) {
        return _strategy.ready(activity);
    }


    /**
     * Does nothing unless isShowInterAds passes. That check includes a random draw, so two calls
     * in a row can decide differently. When no ad is ready, it only starts a load.
     */
    public void show(Activity activity) {
        if(Common.getInstance().isShowInterAds()) {
            _handler.post(() -> {
                if (ready(activity)) {
                    IObareiController controller = _strategy.resolve(activity);
                    // Saving the time here restarts Common's two-minute interstitial gap. destroy
                    // runs before the next load is requested.
                    controller.closed(() -> {
                        PreferenceApp.getInstance().saveTimeShowInterAds();
                        controller.destroy();
                        load(activity);
                    });
                    AlertDialog loadingDialog = new AlertDialog.Builder(activity).create();
                    loadingDialog.setCancelable(false);
                    loadingDialog.setTitle("Wait Ads is loading!");
                    loadingDialog.setMessage("");
                    loadingDialog.show();
                    // Runs three seconds with one-second ticks. The label uses integer division,
                    // so 2999 ms remaining reads as 2. The ad is shown only from onFinish, after
                    // the dialog is dismissed.
                    CountDownTimer countDownTimer = new CountDownTimer(3000, 1000) {

                        public void onTick(long millisUntilFinished) {
                            loadingDialog.setMessage("Ads show in: " + millisUntilFinished / 1000 + " second");
                        }

                        public void onFinish() {
                            loadingDialog.dismiss();
                            controller.show(activity);
                        }

                    };
                    countDownTimer.start();
                } else {
                    load(activity);
                }
            });
        }
    }

    /**
     * Wraps startActivity so the intent is still launched whatever happens to the ad: after close,
     * after failure, at once when no ad is ready, or directly when ads are not due.
     */
    public void startActivityLib(Activity activity, Intent intent) {
        if(Common.getInstance().isShowInterAds()) {
            _handler.post(() -> {
                if (ready(activity)) {
                    IObareiController controller = _strategy.resolve(activity);
                    controller.closed(() -> {
                        PreferenceApp.getInstance().saveTimeShowInterAds();
                        controller.destroy();
                        load(activity);
                        activity.startActivity(intent);
                    });
                    // Failure skips both the timestamp and the reload, so only a closed ad
                    // restarts the interstitial gap.
                    controller.failed(() -> {
                        controller.destroy();
                        activity.startActivity(intent);
                    });
                    AlertDialog loadingDialog = new AlertDialog.Builder(activity).create();
                    loadingDialog.setCancelable(false);
                    loadingDialog.setTitle("Wait Ads is loading!");
                    loadingDialog.setMessage("");
                    loadingDialog.show();
                    CountDownTimer countDownTimer = new CountDownTimer(3000, 1000) {

                        public void onTick(long millisUntilFinished) {
                            loadingDialog.setMessage("Ads show in: " + millisUntilFinished / 1000 + " second");
                        }

                        public void onFinish() {
                            loadingDialog.dismiss();
                            controller.show(activity);
                        }

                    };
                    countDownTimer.start();
                } else {
                    load(activity);
                    activity.startActivity(intent);
                }
            });
        }
        else{
            activity.startActivity(intent);
        }
    }

    /**
     * Same flow as startActivityLib, using startActivityForResult with the request code. Here the
     * dialog is shown before the controller is resolved.
     */
    public void startActivityForResultLib(Activity activity, Intent intent, int request) {
        if(Common.getInstance().isShowInterAds()) {
            _handler.post(() -> {
                if (ready(activity)) {
                    AlertDialog loadingDialog = new AlertDialog.Builder(activity).create();
                    loadingDialog.setCancelable(false);
                    loadingDialog.setTitle("Wait Ads is loading!");
                    loadingDialog.setMessage("");
                    loadingDialog.show();
                    IObareiController controller = _strategy.resolve(activity);
                    controller.closed(() -> {
                        PreferenceApp.getInstance().saveTimeShowInterAds();
                        controller.destroy();
                        load(activity);
                        activity.startActivityForResult(intent, request);
                    });
                    controller.failed(() -> {
                        controller.destroy();
                        activity.startActivityForResult(intent, request);
                    });
                    CountDownTimer countDownTimer = new CountDownTimer(3000, 1000) {

                        public void onTick(long millisUntilFinished) {
                            loadingDialog.setMessage("Ads show in: " + millisUntilFinished / 1000 + " second");
                        }

                        public void onFinish() {
                            loadingDialog.dismiss();
                            controller.show(activity);
                        }

                    };
                    countDownTimer.start();
                } else {
                    load(activity);
                    activity.startActivityForResult(intent, request);
                }
            });
        }
        else{
            activity.startActivityForResult(intent, request);
        }
    }
}
