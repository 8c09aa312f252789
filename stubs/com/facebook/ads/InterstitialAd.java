// Stand-in for the ad service's SDK, which is not rebuilt here: an interstitial that never
// loads, so isAdLoaded() is always false.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context, String placementId) {
    }

    /**
     * The listener is dropped in this stub, so none of its callbacks ever runs; the SDK reports
     * loading, errors and dismissal to it.
     */
    public void setAdListener(InterstitialAdListener listener) {
    }

    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }

    public void destroy() {
    }
}
