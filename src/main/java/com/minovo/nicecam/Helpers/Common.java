/*
 * Decides when interstitials, the rating dialog and the reward prompt may appear, using timestamps
 * and an open counter from PreferenceApp plus random draws.
 */
package com.minovo.nicecam.Helpers;

import java.util.Random;

public class Common {

    private static Common instance;
    public final long minute = 20; //Thời gian mỗi lần xem reward
    /**
     * 2 × 60 × 1000 = 120000 ms between interstitials. timeShowReward works out to 20 × 60 × 1000
     * = 1200000 ms.
     */
    private final long timeShowInter =  2*60*1000;
    private final long timeShowReward =  minute*60*1000;
    private final int rate = 20;
    public static Common getInstance() {
        if(instance==null) {
            instance = new Common();
        }
        return instance;
    }
    /**
     * True only when no reward was saved within 20 minutes, a draw of 0–99 is at most 20 (21 of
     * the 100 values), and more than two minutes have passed since the last interstitial.
     */
    public boolean isShowInterAds(){
        if(isShowRewardAds()) {
            Random random = new Random();

            int per = random.nextInt(100);
            if (per <= rate) {
                if (System.currentTimeMillis() - PreferenceApp.getInstance().getTimeShowInterAds() > timeShowInter) {
                    return true;
                }
            }
        }
        return false;
    }
    public boolean isShowRewardAds() {
        if (System.currentTimeMillis() - PreferenceApp.getInstance().getTimeShowRewardAds() > this.timeShowReward) {
            return true;
        }
        return false;
    }
    /**
     * When not yet rated and opened more than 3 times, it returns true without counting. Otherwise
     * it adds one to the counter, stopping at 10. Starting from 0 and unrated, it returns false
     * four times and then true.
     */
    public boolean isShowRating(){
        if(!PreferenceApp.getInstance().getRating()){
            if(PreferenceApp.getInstance().getOpenApp()>3){
                return true;
            }
            else{
                if(PreferenceApp.getInstance().getOpenApp()<10){
                    PreferenceApp.getInstance().saveOpenApp();
                }
            }
        }
        else{
            if(PreferenceApp.getInstance().getOpenApp()<10){
                PreferenceApp.getInstance().saveOpenApp();
            }
        }
        return false;
    }public boolean isShowAksReward(){
        Random random = new Random();
        int per = random.nextInt(100);
        if(per<=50) {
            if (Common.getInstance().isShowRewardAds()) {
                if (PreferenceApp.getInstance().getOpenApp() > 2) {
                    return true;
                }
            }
        }
        return false;
    }
}
