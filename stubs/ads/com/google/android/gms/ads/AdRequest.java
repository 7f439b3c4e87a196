// Stand-in for the ad SDK's AdRequest, which is not served here. Ads are not rebuilt: a request
// carries nothing.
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
