/*
 * Requests native, banner and interstitial ads from the Google Mobile Ads SDK with unit ids read
 * from string resources, and when a request fails it logs the error and hands the same layout and
 * response to the matching JieAdTools.loadVpon call, so the caller's JieResponse is answered by
 * whichever source fills. The interstitialAd field carries one loaded interstitial from
 * loadInterstitialAd to showInterstitialAd, which clears it on showing, so each successful load
 * allows one show. isInterstitialAdLoaded and showInterstitialAd look at that field first and at
 * JieAdTools' interstitial loader second.
 */
package com.evsafen.gms.util;

import android.widget.RelativeLayout;

import com.evsafen.ui.R;
import com.evsafen.ui.activity.JieActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieAdLoader;
import com.evsafen.ui.util.JieAdTools;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieResource;
import com.evsafen.ui.view.JieUINativeAdViewHolder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;

/**
 * AdMob ads with the app's ad unit ids; whatever AdMob does not fill is asked of Vpon through
 * JieAdTools' static calls.
 */
public class JieAdMobLoader extends JieAdLoader
{

    /**
     * The interstitial waiting to be shown; null before any load succeeds, after a failed load and
     * after each show.
     */
    private InterstitialAd interstitialAd = null;

    @Override
    public void initAd(JieActivity activity)
    {
        // Started with the screen passed in as context; the load methods below do not call it
        // themselves.
        MobileAds.initialize(activity);
    }

    @Override
    public void loadNativeAd(final RelativeLayout layout, final int templateId, final boolean needShowLoadingAndError, final JieResponse response)
    {
        // A new AdLoader on every call, so each call makes a fresh request for one native ad.
        AdLoader adLoader = new AdLoader.Builder(layout.getContext(), JieResource.getString(R.string.nativeId))
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd)
                    {
                        // The layout is filled with the ad's headline, body and call to action
                        // before onSuccess, so the response sees a ready view; templateId and
                        // needShowLoadingAndError are used only by the fallback.
                        JieUINativeAdViewHolder.addNativeAdView(layout, nativeAd.getHeadline(), nativeAd.getBody(), nativeAd.getCallToAction());
                        response.onSuccess(nativeAd);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError error)
                    {
                        JiePrint.print("AdMob native: " + error.getMessage());
                        // The arguments go on unchanged, so the caller gets its answer from either
                        // source through the same response.
                        JieAdTools.loadVponNativeAd(layout, templateId, needShowLoadingAndError, response);
                    }
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void loadBannerAd(final RelativeLayout layout, final JieResponse response)
    {
        // A fresh AdView for every call; the listener below closes over this instance.
        final AdView adView = new AdView(layout.getContext());
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(JieResource.getString(R.string.bannerId));
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded()
            {
                response.onSuccess(adView);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error)
            {
                JiePrint.print("AdMob banner: " + error.getMessage());
                // The failed AdView is taken out first so the fallback fills an empty layout.
                layout.removeView(adView);
                JieAdTools.loadVponBannerAd(layout, response);
            }
        });
        // Clears any earlier banner so repeated calls leave a single ad view in the layout.
        layout.removeAllViews();
        layout.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void loadInterstitialAd(final JieResponse response)
    {
        // The screen in front when the load starts is the context; response may be null, which the
        // success branch checks.
        InterstitialAd.load(JieActivity.currentActivity, JieResource.getString(R.string.interstitialId), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad)
            {
                interstitialAd = ad;
                if (response != null)
                {
                    response.onSuccess(ad);
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error)
            {
                JiePrint.print("AdMob interstitial: " + error.getMessage());
                // Cleared so isInterstitialAdLoaded does not report an ad from an earlier load.
                interstitialAd = null;
                JieAdTools.loadVponInterstitialAd(response);
            }
        });
    }

    @Override
    public boolean isInterstitialAdLoaded()
    {
        // True when either source has an interstitial ready; the availability check comes before
        // vponInterstitialLoader is read.
        return interstitialAd != null ||
                (JieAdTools.checkVponInterstitialLoaderIsAvailable() && JieAdTools.vponInterstitialLoader.isInterstitialAdLoaded());
    }

    /**
     * AdMob's ad if one is loaded, else Vpon's; false when neither is shown. callback may be null.
     */
    @Override
    public boolean showInterstitialAd(final JieCallback callback)
    {
        if (interstitialAd != null)
        {
            // Set on each show; callback runs only when the ad is dismissed, not when it opens.
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent()
                {
                    if (callback != null)
                    {
                        callback.onComplete();
                    }
                }
            });
            interstitialAd.show(JieActivity.currentActivity);
            // Dropped right after showing: a loaded interstitial is shown once, and a later show
            // needs a new load.
            interstitialAd = null;
            return true;
        }
        if (JieAdTools.checkVponInterstitialLoaderIsAvailable())
        {
            return JieAdTools.showVponInterstitialAd(callback);
        }
        return false;
    }

}
