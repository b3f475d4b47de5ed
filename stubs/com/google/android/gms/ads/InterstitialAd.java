// Stand-in for the ad service's InterstitialAd: the ad service is not rebuilt here and no network
// is used. loadAd makes it loaded at once; show logs that the interstitial shows and uses the load
// up, so isLoaded is false until the next loadAd.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private String adUnitId;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        Log.i("InterstitialAd", "Interstitial shows: " + adUnitId);
        loaded = false;
    }
}
