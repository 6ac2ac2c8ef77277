/*
 * Stand-in for the Google Mobile Ads SDK (not served by Maven Central): only the members the
 * app's JieAdMobLoader calls. No ad network is reached; every request is answered "no fill" on
 * the main thread, so the app falls back to its Vpon ads.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAd
{

    public static void load(Context context, String adUnitId, AdRequest adRequest, final InterstitialAdLoadCallback loadCallback)
    {
        // Always fails with no fill, where the SDK would load an ad over the network.
        adRequest.answer(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError error)
            {
                loadCallback.onAdFailedToLoad(error);
            }
        });
    }

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void show(Activity activity);

}
