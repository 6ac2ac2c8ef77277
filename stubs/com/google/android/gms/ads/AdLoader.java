/*
 * Stand-in for the Google Mobile Ads SDK (not served by Maven Central): only the members the
 * app's JieAdMobLoader calls. No ad network is reached; every request is answered "no fill" on
 * the main thread, so the app falls back to its Vpon ads.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;

public class AdLoader
{

    private final AdListener adListener;

    private AdLoader(AdListener adListener)
    {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest)
    {
        adRequest.answer(adListener);
    }

    public static class Builder
    {

        private AdListener adListener = null;

        public Builder(Context context, String adUnitId)
        {
        }

        /**
         * The listener is dropped here. The SDK would call it with each loaded native ad.
         */
        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener)
        {
            return this;
        }

        public Builder withAdListener(AdListener adListener)
        {
            this.adListener = adListener;
            return this;
        }

        public AdLoader build()
        {
            return new AdLoader(adListener);
        }

    }

}
