package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for Play Services Ads' banner view (play-services-ads is not served by the registry):
 * a plain View that shows nothing and loads nothing.
 */
public class AdView extends View {

    /**
     * The library's AdView is a ViewGroup, not a plain View.
     */
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No ad network here: the request is accepted and nothing is shown. */
    public void loadAd(AdRequest request) {
    }
}
