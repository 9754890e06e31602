/*
 * Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest (play-services-ads), an
 * outside ad service that is not part of this build. Only the members the app calls.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {

        /** No ad is ever served here, so test devices need no special treatment. */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
