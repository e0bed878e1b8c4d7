/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves (see README).
 * Not the real SDK: it serves no ads and reaches no network.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * A full-screen ad that shows nothing: showing it is reported at once and its dismissal right after. Like the
 * real SDK, it fails to show when the app is not in the foreground, here when the given screen is not started.
 */
public class InterstitialAd {
    private FullScreenContentCallback fullScreenContentCallback;

    /** Logs the request and hands a new ad to the callback on the main thread. */
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        Bundle extras = request.getNetworkExtrasBundle(AdMobAdapter.class);
        Log.i("Ads", "interstitial load unit=" + adUnitId + " npa=" + (extras == null ? null : extras.getString("npa")));
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdLoaded(new InterstitialAd()));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    public void show(Activity activity) {
        // Null callback throws here; the SDK's callback is optional.
        FullScreenContentCallback callback = fullScreenContentCallback;
        if (activity instanceof LifecycleOwner
                && !((LifecycleOwner) activity).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            callback.onAdFailedToShowFullScreenContent(new AdError());
            return;
        }
        // Shows again here; the SDK shows each ad once.
        callback.onAdShowedFullScreenContent();
        new Handler(Looper.getMainLooper()).post(callback::onAdDismissedFullScreenContent);
    }
}
