/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves (see README).
 * Not the real SDK: it serves no ads and reaches no network.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.google.ads.mediation.admob.AdMobAdapter;

/** A banner: an empty view that reports every load as loaded. */
public class AdView extends View {
    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Logs the request and tells the listener set by the time of delivery that the ad loaded. */
    public void loadAd(AdRequest request) {
        // No ad size or unit ID check; the SDK throws without them.
        Bundle extras = request.getNetworkExtrasBundle(AdMobAdapter.class);
        Log.i("Ads", "banner load npa=" + (extras == null ? null : extras.getString("npa")));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }
}
