/*
 * Stand-in for the Google Mobile Ads SDK (not served by Maven Central): only the members the
 * app's JieAdMobLoader calls. No ad network is reached; every request is answered "no fill" on
 * the main thread, so the app falls back to its Vpon ads.
 */
package com.google.android.gms.ads.nativead;

public abstract class NativeAd
{

    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public interface OnNativeAdLoadedListener
    {

        void onNativeAdLoaded(NativeAd nativeAd);

    }

}
