// Stand-in for Google Mobile Ads, an ad service that is not rebuilt and not served by the
// registries: only what the activity calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    public static void initialize(Context context, String appId) {
        Log.i("Ads", "initialize " + appId);
    }
}
