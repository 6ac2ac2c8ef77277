/*
 * Builds the common screen from jie_ui_layout in initView: it finds the toolbar, header and body
 * frames, footer, banner slot and loading cover, creates a JieAdTools for this screen, then calls
 * addToolbarMenu so subclasses add items to a toolbar that already exists. Subclasses extend
 * initView, calling super first, and fill the screen through addHeaderContent, addBodyContent and
 * the banner and interstitial helpers, which forward to those views or to adTools. Toolbar items
 * are identified by their index in add order, shared by clickToolbarMenu, updateToolbarMenu and
 * updateToolbarMenuColor.
 */
package com.evsafen.ui.activity;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import com.evsafen.ui.R;
import com.evsafen.ui.content.JieUIContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieAdTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.view.JieUINativeAdViewHolder;
import com.evsafen.ui.vo.JieLocation;
import com.google.android.material.appbar.AppBarLayout;

/**
 * A screen of the library (layout jie_ui_layout): toolbar with its menu, header and body contents,
 * header and footer layouts, loading cover, body banner ad and interstitials.
 */
public class JieUIActivity extends JieActivity
{

    public AppBarLayout appBarLayout = null;
    /**
     * Stays null until enableHeaderLayout looks it up.
     */
    public LinearLayout headerLayout = null;
    public LinearLayout footerLayout = null;
    public RelativeLayout bodyBannerAdLayout = null;
    /**
     * Created in initView, one per screen; contents such as JieUIListContent reach it through
     * their activity.
     */
    public JieAdTools adTools = null;
    protected Toolbar toolbar = null;
    private FrameLayout headerContentLayout = null;
    private FrameLayout bodyContentLayout = null;
    private View loadingLayout = null;

    @Override
    protected void initView(JiePassObject passObject)
    {
        super.initView(passObject);
        // Must come before the findViewById calls below, which look inside this layout.
        setContentView(R.layout.jie_ui_layout);
        appBarLayout = findViewById(R.id.appBarLayout);
        footerLayout = findViewById(R.id.footerLayout);
        bodyBannerAdLayout = findViewById(R.id.bodyBannerAdLayout);
        headerContentLayout = findViewById(R.id.headerContentViewPager);
        bodyContentLayout = findViewById(R.id.bodyContentViewPager);
        loadingLayout = findViewById(R.id.loadingLayout);
        adTools = new JieAdTools();

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getTitle());
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                // Finds the clicked item's index by identity, so the index matches the order items
                // were added in addToolbarMenu.
                for (int i = 0; i < toolbar.getMenu().size(); i++)
                {
                    if (toolbar.getMenu().getItem(i) == item)
                    {
                        clickToolbarMenu(i, item.getTitle().toString());
                    }
                }
                return true;
            }
        });
        // Last, so subclasses see the toolbar and its click listener already set.
        addToolbarMenu();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color)
    {
        super.onTitleChanged(title, color);
        // toolbar is null until initView sets it, so a title change before then only reaches the
        // activity.
        if (toolbar != null)
        {
            toolbar.setTitle(title);
        }
    }

    /**
     * Subclasses add their toolbar items here; indices count from 0 in the order they are added.
     */
    protected void addToolbarMenu()
    {
    }

    protected void addToolbarMenu(String label, int drawableResource)
    {
        MenuItem item = toolbar.getMenu().add(label);
        item.setIcon(drawableResource);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    protected void clickToolbarMenu(int index, String label)
    {
    }

    /**
     * The items are added while the screen is built, so the callback runs at once.
     */
    protected void addToolbarMenuComplete(JieCallback callback)
    {
        callback.onComplete();
    }

    protected void updateToolbarMenu(int index, String label, int drawableResource)
    {
        MenuItem item = toolbar.getMenu().getItem(index);
        item.setTitle(label);
        item.setIcon(drawableResource);
    }

    public void updateToolbarMenuColor(int index, int color)
    {
        MenuItem item = toolbar.getMenu().getItem(index);
        // mutate gives this item its own drawable state, so the color filter does not tint other
        // uses of the same icon resource.
        Drawable icon = item.getIcon().mutate();
        icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        item.setIcon(icon);
    }

    protected int getToolbarHeight()
    {
        TypedValue value = new TypedValue();
        // The theme's action bar size, not the measured toolbar; for example 56dp becomes 168 px
        // at a density of 3.
        getTheme().resolveAttribute(androidx.appcompat.R.attr.actionBarSize, value, true);
        return TypedValue.complexToDimensionPixelSize(value.data, getResources().getDisplayMetrics());
    }

    /**
     * The header is the toolbar plus the header content below it.
     */
    protected int getHeaderContentHeight()
    {
        // A hidden header content adds nothing, so only the toolbar counts.
        if (headerContentLayout.getVisibility() != View.VISIBLE)
        {
            return getToolbarHeight();
        }
        // Reads back what updateHeaderContentHeight stored: with a 168 px toolbar,
        // updateHeaderContentHeight(600) stores 432 and this returns 600.
        return getToolbarHeight() + headerContentLayout.getLayoutParams().height;
    }

    protected void updateHeaderContentHeight(int height)
    {
        // height includes the toolbar, so only the remainder goes to the header frame; the params
        // change in place, which is why requestLayout follows.
        headerContentLayout.getLayoutParams().height = height - getToolbarHeight();
        headerContentLayout.setVisibility(View.VISIBLE);
        headerContentLayout.requestLayout();
    }

    protected void addHeaderContent(JieUIContent content)
    {
        // Made visible here, as the header frame shows only once content goes into it.
        headerContentLayout.setVisibility(View.VISIBLE);
        content.createView(this, headerContentLayout);
    }

    /**
     * Contents are built when added, so the callback runs at once.
     */
    protected void addHeaderContentCompleteCallback(JieCallback callback)
    {
        callback.onComplete();
    }

    protected void addBodyContent(JieUIContent content)
    {
        content.createView(this, bodyContentLayout);
    }

    protected void addBodyContentCompleteCallback(JieCallback callback)
    {
        callback.onComplete();
    }

    protected void enableHeaderLayout(int heightDp)
    {
        headerLayout = findViewById(R.id.headerLayout);
        headerLayout.getLayoutParams().height = EvsaFenTools.dpToPx(heightDp);
        headerLayout.setVisibility(View.VISIBLE);
    }

    public void showLoading()
    {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    public void closeLoading()
    {
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Rows of the given height (dp) that fit on the screen below the toolbar.
     */
    public int getVisibleItemCount(int itemHeightDp)
    {
        // Integer division drops a partly visible row: a 1920 px screen minus a 168 px toolbar
        // leaves 1752, and 216 px rows give 8.
        int height = getResources().getDisplayMetrics().heightPixels - getToolbarHeight();
        return height / EvsaFenTools.dpToPx(itemHeightDp);
    }

    public void enableBodyBannerAd()
    {
        enableBodyBannerAd(JieAdTools.TYPE_BANNER_ONLY);
    }

    /**
     * type is JieAdTools.TYPE_BANNER_ONLY or TYPE_BANNER_NATIVE; the layout hides again when no ad
     * comes.
     */
    public void enableBodyBannerAd(int type)
    {
        // Shown before loading so the ad has room; the failure branch hides it again.
        bodyBannerAdLayout.setVisibility(View.VISIBLE);
        adTools.loadAd(bodyBannerAdLayout, type, false, new JieResponse() {
            @Override
            public void onSuccess(Object data, JiePassObject passObject)
            {
                // A new holder over the filled banner layout is handed to the screen's hook.
                setBodyBannerAdViewHolder(new JieUINativeAdViewHolder(bodyBannerAdLayout));
            }

            @Override
            public void onFailure(String error, JiePassObject passObject)
            {
                bodyBannerAdLayout.setVisibility(View.GONE);
            }
        });
    }

    public void disableBodyBannerAd()
    {
        bodyBannerAdLayout.setVisibility(View.GONE);
    }

    /**
     * Called once an ad fills the body banner, so the screen can choose its media.
     */
    protected void setBodyBannerAdViewHolder(JieUINativeAdViewHolder bannerAdViewHolder)
    {
    }

    protected void loadInterstitialAd()
    {
        adTools.loadInterstitialAd();
    }

    public boolean showInterstitialAd()
    {
        return adTools.showInterstitialAd();
    }

    /**
     * False when no ad is shown; the callback then never runs. Otherwise it runs once the ad
     * closes.
     */
    public boolean showInterstitialAd(JieCallback callback)
    {
        return adTools.showInterstitialAd(callback);
    }

    /**
     * Hotel booking around the place.
     */
    public void openHotelSiteActivity(JieLocation location)
    {
        // The location becomes pass object 0, which JieUIHotelSiteActivity reads in its initView.
        openActivity(JieUIHotelSiteActivity.class, location);
    }

}
