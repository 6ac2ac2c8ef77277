package com.evsafen.ui.util;

import android.widget.RelativeLayout;

import com.evsafen.ui.activity.JieActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;

/**
 * An ad network as JieAdTools uses it: ads are put into the given layout and reported to the
 * response; showInterstitialAd returns false when no ad is shown, and the callback then never
 * runs.
 */
public abstract class JieAdLoader
{

    public abstract void initAd(JieActivity activity);

    public abstract void loadNativeAd(RelativeLayout layout, int templateId, boolean needShowLoadingAndError, JieResponse response);

    public abstract void loadBannerAd(RelativeLayout layout, JieResponse response);

    /**
     * response may be null.
     */
    public abstract void loadInterstitialAd(JieResponse response);

    public abstract boolean isInterstitialAdLoaded();

    /**
     * callback may be null.
     */
    public abstract boolean showInterstitialAd(JieCallback callback);

    /**
     * With no type given, a banner is loaded.
     */
    public void loadAd(RelativeLayout layout, boolean needShowLoadingAndError, JieResponse response)
    {
        loadAd(layout, JieAdTools.TYPE_BANNER_ONLY, needShowLoadingAndError, response);
    }

    /**
     * type is JieAdTools.TYPE_BANNER_ONLY or TYPE_BANNER_NATIVE.
     */
    public void loadAd(RelativeLayout layout, int type, boolean needShowLoadingAndError, JieResponse response)
    {
        // Any type other than TYPE_BANNER_NATIVE loads a banner.
        if (type == JieAdTools.TYPE_BANNER_NATIVE)
        {
            loadNativeAd(layout, needShowLoadingAndError, response);
        }
        else
        {
            loadBannerAd(layout, response);
        }
    }

    /**
     * The app has one native ad layout, so any template will do.
     */
    public void loadNativeAd(RelativeLayout layout, boolean needShowLoadingAndError, JieResponse response)
    {
        // Template 0 is always used.
        loadNativeAd(layout, 0, needShowLoadingAndError, response);
    }

    public void loadInterstitialAd()
    {
        // Loaded with no response, so no one is told whether it loads or fails.
        loadInterstitialAd(null);
    }

    public boolean showInterstitialAd()
    {
        // Shown with no callback, so nothing is called back afterwards.
        return showInterstitialAd(null);
    }

}
