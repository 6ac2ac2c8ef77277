package com.evsafen.ui.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.evsafen.ui.R;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JieRandomTools;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * The app's first screen: starts the ads, offers a floating button, and leaves through the exit ad.
 */
public class JieUIMainActivity extends JieUIActivity
{

    @Override
    protected void initView(JiePassObject passObject)
    {
        super.initView(passObject);
        // Ads are started on the first screen before the exit ad is loaded.
        adTools.initAd(this);
        adTools.loadExitAd();
    }

    /**
     * Puts a banner under the toolbar or at the bottom, by chance; true when it went to the bottom.
     */
    protected boolean enableHeaderOrBodyBannerAd()
    {
        // When getHalFProbability is true, the banner goes to the bottom body layout instead of
        // the header.
        if (JieRandomTools.getHalFProbability())
        {
            enableBodyBannerAd();
            return true;
        }
        // The header layout is shown only while its banner loads, and it is hidden again when none
        // comes.
        final RelativeLayout headerBannerAdLayout = findViewById(R.id.headerBannerAdLayout);
        headerBannerAdLayout.setVisibility(View.VISIBLE);
        adTools.loadBannerAd(headerBannerAdLayout, new JieResponse() {
            @Override
            public void onSuccess(Object data, JiePassObject passObject)
            {
            }

            @Override
            public void onFailure(String error, JiePassObject passObject)
            {
                headerBannerAdLayout.setVisibility(View.GONE);
            }
        });
        return false;
    }

    /**
     * Shows the floating button, lifted above a bottom banner when there is one.
     */
    protected void enableFloatingActionButton(boolean aboveBodyBannerAd, final JieCallback callback)
    {
        FloatingActionButton fab = findViewById(R.id.fab);
        if (aboveBodyBannerAd)
        {
            ((ViewGroup.MarginLayoutParams) fab.getLayoutParams()).bottomMargin += EvsaFenTools.dpToPx(50);
        }
        fab.setVisibility(View.VISIBLE);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                callback.onComplete();
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        // super is not called, so leaving the app goes through showExitAd.
        adTools.showExitAd(this);
    }

}
