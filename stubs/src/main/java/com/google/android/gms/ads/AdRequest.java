package com.google.android.gms.ads;

/**
 * Stand-in for Play Services Ads' ad request (play-services-ads is not served by the registry):
 * an empty request built by its Builder.
 */
public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
