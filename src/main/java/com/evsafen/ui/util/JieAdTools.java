/*
 * Chooses an ad network from the static defaultService when an instance is created and forwards
 * banner, native and interstitial requests to that loader. Each instance method first passes its
 * loader through checkAdLoader, which logs and reports false when the loader is null, so
 * unsupported services degrade to no-ops or false results. A separate exit loader shows an
 * interstitial before the main activity closes, and every branch of showExitAd ends in finishing
 * the activity. Static helpers build Vpon loaders on demand, independent of defaultService. One
 * interstitial loader is kept in a static field shared between loadVponInterstitialAd and
 * showVponInterstitialAd.
 */
package com.evsafen.ui.util;

import android.widget.RelativeLayout;

import com.evsafen.gms.util.JieAdMobLoader;
import com.evsafen.ui.R;
import com.evsafen.ui.activity.JieActivity;
import com.evsafen.ui.activity.JieUIMainActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.vpon.util.JieVponLoader;

public class JieAdTools
{

    public static final int TYPE_BANNER_ONLY = 0;
    public static final int TYPE_BANNER_NATIVE = 1;
    public static final String SERVICE_ADMOB = "adMob";
    public static final String SERVICE_VPON = "Vpon";
    public static final String SERVICE_HW = "HW";
    /**
     * When true, the four-argument loadAd always requests TYPE_BANNER_ONLY, whatever type the
     * caller passes.
     */
    public static boolean onlyShowBodyBannerAd = false;

    /**
     * Read only in the constructor, so changing it affects only instances created afterwards.
     */
    public static String defaultService = SERVICE_ADMOB;
    /**
     * Set by loadVponInterstitialAd and read by showVponInterstitialAd, which dereferences it
     * directly; checkVponInterstitialLoaderIsAvailable reports whether it has been set yet.
     */
    public static JieVponLoader vponInterstitialLoader;

    private JieAdLoader adLoader = null;
    public JieAdLoader exitAdLoader = null;

    /**
     * SERVICE_ADMOB pairs an AdMob main loader with a Vpon exit loader, and SERVICE_VPON uses Vpon
     * for both. Any other value, including SERVICE_HW, leaves both loaders null, so each instance
     * method only logs, and showExitAd finishes the activity straight away.
     */
    public JieAdTools()
    {
        switch (defaultService)
        {
            case SERVICE_ADMOB:
            {
                adLoader = new JieAdMobLoader();
                exitAdLoader = new JieVponLoader();
                break;
            }
            case SERVICE_VPON:
            {
                adLoader = new JieVponLoader();
                exitAdLoader = new JieVponLoader();
                break;
            }
            default:
            {
                break;
            }
        }
    }

    /**
     * Returns false and prints the given name when the loader is null; callers skip the call to
     * the loader in that case.
     */
    private boolean checkAdLoader(JieAdLoader adLoader, String adLoaderName)
    {
        boolean adLoaderIsAvailable = true;
        if (adLoader == null)
        {
            JiePrint.print(adLoaderName + " =  null");
            adLoaderIsAvailable = false;
        }
        return adLoaderIsAvailable;
    }

    public void initAd(JieActivity jieActivity)
    {
        if (checkAdLoader(adLoader, "adLoader"))
        {
            adLoader.initAd(jieActivity);
        }
    }

    public void loadAd(RelativeLayout ly_content, boolean needShowLoadingAndError, JieResponse response)
    {
        if (checkAdLoader(adLoader, "adLoader"))
        {
            adLoader.loadAd(ly_content, needShowLoadingAndError, response);
        }
    }

    /**
     * Example: with onlyShowBodyBannerAd true, a call with TYPE_BANNER_NATIVE is forwarded with
     * TYPE_BANNER_ONLY.
     */
    public void loadAd(RelativeLayout ly_content, int type, boolean needShowLoadingAndError, JieResponse response)
    {
        if (checkAdLoader(adLoader, "adLoader"))
        {
            if (onlyShowBodyBannerAd)
            {
                adLoader.loadAd(ly_content, TYPE_BANNER_ONLY, needShowLoadingAndError, response);
            }
            else
            {
                adLoader.loadAd(ly_content, type, needShowLoadingAndError, response);
            }
        }
    }

    public void loadNativeAd(RelativeLayout ly_content, boolean needShowLoadingAndError, JieResponse response)
    {
        if (checkAdLoader(adLoader, "adLoader"))
        {
            adLoader.loadNativeAd(ly_content, needShowLoadingAndError, response);
        }
    }

    public void loadNativeAd(RelativeLayout ly_content, int template_id, boolean needShowLoadingAndError, JieResponse response)
    {
        if (checkAdLoader(adLoader, "adLoader"))
        {
            adLoader.loadNativeAd(ly_content, template_id, needShowLoadingAndError, response);
        }
    }

    public void loadBannerAd(RelativeLayout ly_content, JieResponse response)
    {
        if (checkAdLoader(adLoader, "adLoader"))
        {
            adLoader.loadBannerAd(ly_content, response);
        }
    }

    public void loadInterstitialAd()
    {
        if (checkAdLoader(adLoader, "adLoader"))
        {
            adLoader.loadInterstitialAd();
        }
    }

    public void loadInterstitialAd(JieResponse response)
    {
        if (checkAdLoader(adLoader, "adLoader"))
        {
            adLoader.loadInterstitialAd(response);
        }
    }

    /**
     * Reports false when no loader exists, the same as when an ad is not yet loaded.
     */
    public boolean isInterstitialAdLoaded()
    {
        if (checkAdLoader(adLoader, "adLoader"))
        {
            return adLoader.isInterstitialAdLoaded();
        }
        return false;
    }

    public boolean showInterstitialAd()
    {
        if (checkAdLoader(adLoader, "adLoader"))
        {
            return adLoader.showInterstitialAd();
        }
        return false;
    }

    public boolean showInterstitialAd(JieCallback callback)
    {
        if (checkAdLoader(adLoader, "adLoader"))
        {
            return adLoader.showInterstitialAd(callback);
        }
        return false;
    }

    public void loadExitAd()
    {
        if (checkAdLoader(exitAdLoader, "exitAdLoader"))
        {
            exitAdLoader.loadInterstitialAd();
        }
    }

    /**
     * Finishes mainActivity on every path: immediately when there is no exit loader, when ads are
     * disabled, or when the ad is not shown. Otherwise it finishes after the ad's completion
     * callback and a delay.
     */
    public void showExitAd(final JieUIMainActivity mainActivity)
    {
        if (checkAdLoader(exitAdLoader, "exitAdLoader"))
        {
            if (EvsaFenTools.checkEnableAd())
            {
                // When the ad completes, the callback switches to the UI thread, shows a quitting
                // tip, collapses the app bar and shows loading, then finishes the activity after
                // JieDelayCall.delay(1.0).
                boolean adShown = exitAdLoader.showInterstitialAd(new JieCallback() {

                    @Override
                    public void onComplete(Object object, JiePassObject passObject)
                    {
                        JieActivity.currentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run()
                            {
                                JieTips.show(JieResource.getString(R.string.quitting), JieColor.orange);
                                mainActivity.appBarLayout.setExpanded(false);
                                mainActivity.showLoading();

                                JieDelayCall.delay(1.0, new JieCallback() {

                                    @Override
                                    public void onComplete(Object object, JiePassObject passObject)
                                    {
                                        /** 結束App */
                                        mainActivity.finish();
                                    }
                                });
                            }
                        });
                    }
                });
                // A false result from showInterstitialAd means no ad was displayed, so the
                // activity is finished here instead of waiting for the callback.
                if (adShown == false)
                {
                    /** 結束App */
                    mainActivity.finish();
                }
            }
            else
            {
                /** 結束App */
                mainActivity.finish();
            }
        }
        else
        {
            /** 結束App */
            mainActivity.finish();
        }
    }

    /**
     * Creates a new Vpon loader on each call, whatever defaultService is set to.
     */
    public static void loadVponBannerAd(RelativeLayout ly_content, JieResponse response)
    {
        JieVponLoader vponLoader = new JieVponLoader();
        vponLoader.loadBannerAd(ly_content, response);
    }

    public static void loadVponNativeAd(RelativeLayout ly_content, int template_id, boolean needShowLoadingAndError, JieResponse response)
    {
        JieVponLoader vponLoader = new JieVponLoader();
        vponLoader.loadNativeAd(ly_content, template_id, needShowLoadingAndError, response);
    }

    public static boolean checkVponInterstitialLoaderIsAvailable()
    {
        boolean vponInterstitialLoaderIsAvailable = false;
        if (vponInterstitialLoader != null)
        {
            vponInterstitialLoaderIsAvailable = true;
        }
        return vponInterstitialLoaderIsAvailable;
    }

    public static void loadVponInterstitialAd(JieResponse response)
    {
        // Each call replaces the shared loader, so a later show uses the most recently requested
        // interstitial.
        vponInterstitialLoader = new JieVponLoader();
        vponInterstitialLoader.loadInterstitialAd(response);
    }

    public static boolean showVponInterstitialAd(JieCallback callback)
    {
        boolean isLoaded = vponInterstitialLoader.showInterstitialAd(callback);
        return isLoaded;
    }

}
