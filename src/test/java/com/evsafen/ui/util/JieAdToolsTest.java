/*
 * Drives the ad paths of JieAdTools on real screens against the test server, which serves ad
 * pages, covers and tracking endpoints and logs each tracking hit. Each test builds a screen with
 * Robolectric and starts a load. It then pumps the main looper with waitFor or idle, because the
 * ad SDK answers asynchronously. Banner tests read what BannerScreen records through
 * setBodyBannerAdViewHolder, and native tests count the server's tracking reports. The exit ad is
 * checked through the sessions AdSession collects. ShadowLoadingWebView makes every WebView report
 * its page as loaded.
 */
package com.evsafen.ui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evsafen.StandInTest;
import com.evsafen.standin.StandInServer;
import com.evsafen.ui.R;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.taichungubike.activity.MainActivity;
import com.evsafen.ui.content.JieUIListContent;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.view.JieUINativeAdViewHolder;
import com.iab.omid.library.vpon.adsession.AdSession;
import com.vpon.ads.VponAdActivity;
import com.vpon.ads.VponAdRequest;
import com.vpon.ads.VponBanner;
import com.vpon.ads.VponNativeAd;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Vpon ads through the screens' JieAdTools (AdMob's stand-in has no fill), with the app's ad ids
 * as license keys, from the stand-in ad network.
 */
@Config(shadows = JieAdToolsTest.ShadowLoadingWebView.class)
public class JieAdToolsTest extends StandInTest
{

    @Test
    public void theBodyBannerShowsTheBannerPage()
    {
        BannerScreen screen = Robolectric.buildActivity(BannerScreen.class).setup().get();
        // enableBodyBannerAd starts the load. The holder reaches setBodyBannerAdViewHolder only
        // once an ad arrives, so waiting on it marks the end of the load.
        screen.enableBodyBannerAd();
        waitFor(() -> screen.bannerAdViewHolder != null);

        assertEquals(View.VISIBLE, screen.bodyBannerAdLayout.getVisibility());
        VponBanner banner = (VponBanner) screen.bodyBannerAdLayout.getChildAt(0);
        // The banner's first child is the WebView that shows the ad page, and its last loaded URL
        // shows which page the banner opened.
        assertEquals("https://m.adnetwork.example/ads/ad.html?format=banner", shadowOf((WebView) banner.getChildAt(0)).getLastLoadedUrl());
        banner.destroy();
    }

    @Test
    public void aLicenseKeyWithNoFillHidesTheBodyBanner() throws Exception
    {
        server.stop();
        // The server is swapped for one whose ad file gives no fill. Its address is published
        // through local.server before the screen is built, since the earlier server no longer
        // answers.
        server = new StandInServer(0, "stations.json", "documents.json", "/com/evsafen/ui/util/no-ads.json");
        System.setProperty("local.server", server.getBaseURL());
        BannerScreen screen = Robolectric.buildActivity(BannerScreen.class).setup().get();
        screen.enableBodyBannerAd();
        waitFor(() -> screen.bodyBannerAdLayout.getVisibility() == View.GONE);

        // No fill never reaches setBodyBannerAdViewHolder, so the holder stays null while the
        // layout is hidden. The banner view is still added and has to be destroyed.
        assertNull(screen.bannerAdViewHolder);
        ((VponBanner) screen.bodyBannerAdLayout.getChildAt(0)).destroy();
    }

    @Test
    public void aBannerPageThatFailsToLoadIsReportedOnceAndHidesTheBanner()
    {
        BannerScreen screen = Robolectric.buildActivity(BannerScreen.class).setup().get();
        final List<String> answers = new ArrayList<>();
        // Both callbacks append to one list, so the test sees their order and how many times each
        // fired.
        JieAdTools.loadVponBannerAd(screen.bodyBannerAdLayout, new JieResponse() {
            @Override
            public void onSuccess(Object data, JiePassObject passObject)
            {
                answers.add("loaded");
            }

            @Override
            public void onFailure(String error, JiePassObject passObject)
            {
                answers.add(error);
            }
        });
        // Waiting for the load result first ensures the page exists before an error is injected
        // into it.
        waitFor(() -> !answers.isEmpty());
        VponBanner banner = (VponBanner) screen.bodyBannerAdLayout.getChildAt(0);
        WebView page = (WebView) banner.getChildAt(0);

        // Simulates a refused connection on the page load by calling the page's WebViewClient
        // directly with its own URL, as the web view would.
        shadowOf(page).getWebViewClient().onReceivedError(page, new PageRequest(shadowOf(page).getLastLoadedUrl()), new WebResourceError() {
            @Override
            public int getErrorCode()
            {
                return WebViewClient.ERROR_CONNECT;
            }

            @Override
            public CharSequence getDescription()
            {
                return "net::ERR_CONNECTION_REFUSED";
            }
        });
        // The looper runs on a little longer, so a second failure report, if one were sent, would
        // show up in answers.
        idle(Duration.ofMillis(100));
        // The earlier load counts as success; the page error that follows arrives as one failure
        // message carrying the SDK's error code, and the banner is hidden.
        assertEquals(Arrays.asList("loaded", "Vpon banner: 2"), answers);
        assertEquals(View.GONE, banner.getVisibility());
        banner.destroy();
    }

    @Test
    public void aNativeRowShowsTheAdAndReportsItsImpressionOnceAndItsAdChoicesClick()
    {
        ListScreen screen = Robolectric.buildActivity(ListScreen.class).setup().get();
        ViewGroup list = screen.findViewById(R.id.recyclerView);
        // The ad row fills in asynchronously, so the wait lasts until the first list child has
        // children of its own.
        waitFor(() -> list.getChildCount() > 0 && ((ViewGroup) list.getChildAt(0)).getChildCount() > 0);

        ViewGroup row = (ViewGroup) list.getChildAt(0);
        assertEquals("單車環島補給站", ((TextView) row.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals("沿線站點提供飲水、打氣與簡易維修", ((TextView) row.findViewById(R.id.descTextView)).getText().toString());
        assertEquals("查看站點", ((TextView) row.findViewById(R.id.valueTextView)).getText().toString());
        // The cover image is shown in a WebView inside the media layout, so its source is read as
        // that view's last loaded URL.
        ViewGroup cover = (ViewGroup) ((ViewGroup) row.findViewById(R.id.topMediaLayot)).getChildAt(0);
        assertEquals("https://m.adnetwork.example/ads/cover.svg", shadowOf((WebView) cover.getChildAt(0)).getLastLoadedUrl());

        // Two impression reports are expected. The looper then runs two more seconds, so any
        // duplicate would be logged before the exact list is compared.
        waitFor(() -> server.getTrackingReports().size() == 2);
        idle(Duration.ofSeconds(2));
        List<String> reports = server.getTrackingReports();
        // Sorting makes the check independent of which of the two trackers answered first.
        reports.sort(null);
        assertEquals(Arrays.asList("/track?ad=native-1&by=advertiser", "/track?ad=native-1&by=network"), reports);

        // Tapping the ad-choices view, found by its tag, sends a third report. Its request id is
        // 36 characters of hex digits and dashes, and its reason is 99.
        row.findViewWithTag("VponAdChoices").performClick();
        waitFor(() -> server.getTrackingReports().size() == 3);
        assertTrue(server.getTrackingReports().get(2).matches("/ad_choices\\?req_id=[-0-9a-f]{36}&reason=99"));
    }

    /**
     * Back on the main screen shows the exit ad; its Open Measurement session starts and counts
     * the impression; its close button ends it and the main screen finishes.
     */
    @Test
    public void backOnTheMainScreenShowsTheExitAdAndItsCloseButtonEndsTheApp()
    {
        // AdSession.sessions is static and outlives earlier tests, so it is cleared first; that
        // way index 0 below is this test's session.
        AdSession.sessions.clear();
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> screen.adTools.exitAdLoader.isInterstitialAdLoaded());

        // Back shows the interstitial instead of finishing. The ad screen's intent is read from
        // the application's shadow and built into a real VponAdActivity, since Robolectric does
        // not start it.
        screen.onBackPressed();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        VponAdActivity adActivity = Robolectric.buildActivity(VponAdActivity.class, intent).setup().get();
        waitFor(() -> !AdSession.sessions.isEmpty() && AdSession.sessions.get(0).getEvents().contains("impression"));

        adActivity.findViewById(com.vpon.ads.R.id.vpon_interstitial_default_close_btn).performClick();
        assertTrue(adActivity.isFinishing());
        // Closing the ad must also finish the main screen, which happens asynchronously, hence the
        // wait.
        waitFor(screen::isFinishing);
        List<String> events = AdSession.sessions.get(0).getEvents();
        // Checks that the session saw start, impression and finish in that order; on failure, the
        // message shows the whole event list.
        assertTrue(events.toString(), events.indexOf("start") < events.indexOf("impression") && events.indexOf("impression") < events.indexOf("finish"));
    }

    /**
     * A second ad loaded into the same native ad counts its own impression.
     */
    @Test
    public void aNativeAdLoadedAgainReportsTheNewAdsImpression()
    {
        BannerScreen screen = Robolectric.buildActivity(BannerScreen.class).setup().get();
        screen.bodyBannerAdLayout.setVisibility(View.VISIBLE);
        Answer answer = new Answer();
        // Loads a native ad into the banner layout directly. The Answer's data is the VponNativeAd
        // itself, which the test reuses.
        JieAdTools.loadVponNativeAd(screen.bodyBannerAdLayout, 0, false, answer);
        waitFor(() -> server.getTrackingReports().size() == 2);

        VponNativeAd nativeAd = (VponNativeAd) answer.data;
        // Loading again on the same object must add a second pair of reports, one pair per ad
        // shown.
        nativeAd.loadAd(new VponAdRequest.Builder().build());
        waitFor(() -> server.getTrackingReports().size() == 4);
        nativeAd.destroy();
    }

    /**
     * Runs the UI thread, its clock going on, until the condition holds (10 s at most).
     */
    private static void waitFor(BooleanSupplier condition)
    {
        // The deadline is wall-clock time while idle advances the looper's clock, so a condition
        // that never holds fails after about ten real seconds.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
        {
            idle(Duration.ofMillis(50));
        }
        // The check is repeated after the loop so that a timeout fails with this message instead
        // of passing silently.
        assertTrue("not in time", condition.getAsBoolean());
    }

    private static void idle(Duration duration)
    {
        // Each pass moves the main looper's clock 50 ms and then sleeps 10 ms of real time, giving
        // asynchronous SDK work a chance to post back. The loop ends on real time, so the looper
        // clock runs well ahead of it.
        for (long end = System.currentTimeMillis() + duration.toMillis(); System.currentTimeMillis() < end; )
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try
            {
                Thread.sleep(10);
            }
            catch (InterruptedException e)
            {
                // An interrupt ends the test as a failure rather than being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The request for a page in the main frame.
     */
    private static class PageRequest implements WebResourceRequest
    {
        private final Uri url;

        PageRequest(String url)
        {
            this.url = Uri.parse(url);
        }

        @Override
        public Uri getUrl()
        {
            return url;
        }

        @Override
        public boolean isForMainFrame()
        {
            // Reporting the main frame makes the error read as the page itself failing, not one of
            // its sub-resources.
            return true;
        }

        @Override
        public boolean isRedirect()
        {
            return false;
        }

        @Override
        public boolean hasGesture()
        {
            return false;
        }

        @Override
        public String getMethod()
        {
            return "GET";
        }

        @Override
        public Map<String, String> getRequestHeaders()
        {
            return Collections.emptyMap();
        }
    }

    /**
     * A list screen keeping what fills its body banner.
     */
    public static class BannerScreen extends JieUIActivity
    {
        /**
         * Stays null until an ad arrives; the no-fill test relies on it staying null.
         */
        JieUINativeAdViewHolder bannerAdViewHolder = null;

        @Override
        protected void setBodyBannerAdViewHolder(JieUINativeAdViewHolder bannerAdViewHolder)
        {
            this.bannerAdViewHolder = bannerAdViewHolder;
        }
    }

    /**
     * A screen whose list starts with an ad row.
     */
    public static class ListScreen extends JieUIActivity
    {
        @Override
        protected void initView(JiePassObject passObject)
        {
            super.initView(passObject);
            addBodyContent(new JieUIListContent() {
                @Override
                protected void initView(View contentView)
                {
                    super.initView(contentView);
                    // The ad row is the list's only item, so it is the first child that the native
                    // test reads.
                    addAdItem();
                }
            });
        }
    }

    /**
     * Robolectric's web view loading each page as a browser does: started, then finished.
     */
    @Implements(WebView.class)
    public static class ShadowLoadingWebView extends ShadowWebView
    {
        @Implementation
        @Override
        protected void loadUrl(String url)
        {
            // The page-start and page-finish callbacks fire before the shadow records the URL.
            // Without this, Robolectric's web view only records the URL and no client callback
            // runs.
            performSuccessfulPageLoadClientCallbacks();
            super.loadUrl(url);
        }
    }

}
