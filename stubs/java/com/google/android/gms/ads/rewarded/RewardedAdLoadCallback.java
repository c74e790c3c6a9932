// Stand-in for Google Mobile Ads, an ad service that is not rebuilt and not served by the
// registries: only what the activity calls.
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdLoadCallback {
    public void onRewardedAdLoaded() {
    }

    public void onRewardedAdFailedToLoad(int errorCode) {
    }
}
