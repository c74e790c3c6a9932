// Stand-in for Google Mobile Ads, an ad service that is not rebuilt and not served by the
// registries: only what the activity calls.
// An ad loads at once; showing it uses it up for good (a shown ad loads no other) and puts up a
// plain dialog, titled with the ad unit id, in place of the video: "Get reward" earns the reward,
// and dismissing the dialog closes the ad.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

public class RewardedAd {
    private final String adUnitId;
    private boolean loaded;
    private boolean used;

    public RewardedAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        if (used) {
            Log.i("Ads", "rewarded loadAd ignored: this ad was shown " + adUnitId);
            return;
        }
        Log.i("Ads", "rewarded loadAd " + adUnitId);
        loaded = true;
        callback.onRewardedAdLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show(Activity activity, RewardedAdCallback callback) {
        if (!loaded) {
            return;
        }
        loaded = false;
        used = true;
        Log.i("Ads", "rewarded show " + adUnitId);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(adUnitId)
                .setNegativeButton("Close", null)
                .setPositiveButton("Get reward", (d, which) -> callback.onUserEarnedReward(new RewardItem() {
                }))
                .setOnDismissListener(d -> callback.onRewardedAdClosed())
                .create();
        dialog.setOnShowListener(d -> callback.onRewardedAdOpened());
        dialog.show();
    }
}
