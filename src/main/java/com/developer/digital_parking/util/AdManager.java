/*
 * A static helper with a private constructor, so it is never instantiated. loadAdd sends a plain
 * default AdRequest to the given banner view.
 */
package com.developer.digital_parking.util;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/** Loads the banner ads of the screens. */
public final class AdManager {
    private AdManager() {
    }

    public static void loadAdd(AdView adView) {
        adView.loadAd(new AdRequest.Builder().build());
    }
}
