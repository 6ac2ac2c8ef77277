/*
 * Implements JieAdLoader with the Vpon SDK for native, banner and interstitial ads, reading ad
 * unit ids from string resources. Each load reports to its JieResponse: onSuccess with the ad
 * object, or onFailure with text naming the ad type and the error. Native and banner ads are
 * placed in the caller's RelativeLayout, replacing its content. An interstitial is kept in a field
 * between loadInterstitialAd and showInterstitialAd, which shows it once and clears it.
 */
package com.evsafen.vpon.util;

import android.widget.RelativeLayout;

import com.evsafen.ui.R;
import com.evsafen.ui.activity.JieActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieAdLoader;
import com.evsafen.ui.util.JieResource;
import com.evsafen.ui.view.JieUINativeAdViewHolder;
import com.vpon.ads.VponAdListener;
import com.vpon.ads.VponAdRequest;
import com.vpon.ads.VponAdSize;
import com.vpon.ads.VponBanner;
import com.vpon.ads.VponFullScreenContentCallback;
import com.vpon.ads.VponInterstitialAd;
import com.vpon.ads.VponInterstitialAdLoadCallback;
import com.vpon.ads.VponNativeAd;

/**
 * Vpon ads with the app's license keys.
 */
public class JieVponLoader extends JieAdLoader
{

    /**
     * Set by a successful interstitial load and cleared when shown; a later load replaces an ad
     * not yet shown.
     */
    private VponInterstitialAd interstitialAd = null;

    /**
     * Vpon needs nothing before its first request.
     */
    @Override
    public void initAd(JieActivity activity)
    {
    }

    /**
     * templateId and needShowLoadingAndError are not used by this loader.
     */
    @Override
    public void loadNativeAd(final RelativeLayout layout, int templateId, boolean needShowLoadingAndError, final JieResponse response)
    {
        VponNativeAd nativeAd = new VponNativeAd(layout.getContext(), JieResource.getString(R.string.vponNativeId));
        nativeAd.withNativeAdLoadedListener(new VponNativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(VponNativeAd nativeAd)
            {
                // the ad's layout takes the AdChoices button
                JieUINativeAdViewHolder.addNativeAdView(layout, nativeAd.getTitle(), nativeAd.getBody(), nativeAd.getCallToAction());
                // The whole layout, now holding the ad's view, is registered with the ad for
                // interaction.
                nativeAd.registerViewForInteraction(layout);
                response.onSuccess(nativeAd);
            }
        });
        // Failures arrive through this listener, successes through the loaded listener above.
        nativeAd.setAdListener(new VponAdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode)
            {
                response.onFailure("Vpon native ad: " + errorCode);
            }
        });
        nativeAd.loadAd(new VponAdRequest.Builder().build());
    }

    @Override
    public void loadBannerAd(RelativeLayout layout, final JieResponse response)
    {
        final VponBanner banner = new VponBanner(layout.getContext(), JieResource.getString(R.string.vponBannerId), VponAdSize.BANNER);
        banner.setAdListener(new VponAdListener() {
            @Override
            public void onAdLoaded()
            {
                response.onSuccess(banner);
            }

            @Override
            public void onAdFailedToLoad(int errorCode)
            {
                response.onFailure("Vpon banner: " + errorCode);
            }
        });
        // The banner view goes into the layout before it loads, so it is already in place when the
        // ad arrives.
        layout.removeAllViews();
        layout.addView(banner);
        banner.loadAd(new VponAdRequest.Builder().build());
    }

    @Override
    public void loadInterstitialAd(final JieResponse response)
    {
        // Uses JieActivity.currentActivity as the context, so a screen must be current.
        VponInterstitialAd.load(JieActivity.currentActivity, JieResource.getString(R.string.vponInterstitialId), new VponAdRequest.Builder().build(), new VponInterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(VponInterstitialAd ad)
            {
                interstitialAd = ad;
                // response may be null when the ad is only preloaded for a later
                // showInterstitialAd; the ad is kept either way.
                if (response != null)
                {
                    response.onSuccess(ad);
                }
            }

            @Override
            public void onAdFailedToLoad(VponAdRequest.VponErrorCode errorCode)
            {
                if (response != null)
                {
                    response.onFailure("Vpon interstitial: " + errorCode.getErrorDescription());
                }
            }
        });
    }

    @Override
    public boolean isInterstitialAdLoaded()
    {
        return interstitialAd != null;
    }

    /**
     * False when no ad is loaded; otherwise the callback (may be null) runs once the ad closes.
     */
    @Override
    public boolean showInterstitialAd(final JieCallback callback)
    {
        // Returns false without showing anything, and the callback is not run.
        if (interstitialAd == null)
        {
            return false;
        }
        // The dismiss callback is set before show so the close is not missed.
        interstitialAd.setFullScreenContentCallback(new VponFullScreenContentCallback() {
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
        // Cleared right after show so the same ad is never shown twice; isInterstitialAdLoaded
        // stays false until another load succeeds.
        interstitialAd = null;
        return true;
    }

}
