// Stand-in for Google Mobile Ads, an ad service that is not rebuilt and not served by the
// registries: only what the activity calls.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
