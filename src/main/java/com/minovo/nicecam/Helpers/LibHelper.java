/*
 * Single entry point that starts ad loading and opens the rating and reward-ask dialogs for
 * callers.
 */
package com.minovo.nicecam.Helpers;

import android.app.Activity;

import androidx.fragment.app.FragmentManager;

import com.minovo.nicecam.Helpers.AdsBuilder.IntersHelper;
import com.minovo.nicecam.Helpers.AdsBuilder.RewardHelper;
import com.minovo.nicecam.Helpers.DialogFragment.AskForRewardFragment;
import com.minovo.nicecam.Helpers.DialogFragment.RatingDialogFragment;

public class LibHelper {
    private FragmentManager fragmentManager;
    private static LibHelper _instance;
    public static LibHelper instance() {
        if(_instance == null) {
            _instance = new LibHelper();
        }
        return _instance;
    }

    /**
     * Creates a new dialog on every call and does not check Common.isShowRating itself.
     */
    public void showAskForRating(FragmentManager fragmentManager){
        RatingDialogFragment dialogFragment = new RatingDialogFragment();
        dialogFragment.show(fragmentManager);
    }
    /**
     * Only delegates to initAds.
     */
    public void initLib(Activity context) {
        initAds(context);
    }

    public void showAskForReward(FragmentManager fragmentManager){
        AskForRewardFragment dialogFragment = new AskForRewardFragment();
        dialogFragment.showAsk(fragmentManager);
    }

    /**
     * Starts interstitial and reward loading. IntersHelper posts its load to the main thread, so
     * this can return before any ad is fetched.
     */
    public void initAds(Activity context) {
        IntersHelper.getInstance().load(context);
        RewardHelper.getInstance().load(context);
    }
}
