/*
 * Searches the bike-share stops of the current city by text. initView sets up the search view with
 * the search bar hidden, adds the optional city selector in the footer, and loads every stop once
 * the body content is added. getStopList keeps the full result in stopList. Each query change
 * filters that list through JieUbikeStopDAO.getQueryStopList into the content's list. When another
 * screen returns a city, the current city is switched, the query is cleared if the city differs,
 * and the stops are reloaded.
 */
package com.evsafen.ubike.activity;

import android.view.View;

import com.evsafen.ubike.content.JieUbikeSearchStopListContent;
import com.evsafen.ubike.data.JieUbikeCityDAO;
import com.evsafen.ubike.data.JieUbikeStopDAO;
import com.evsafen.ubike.view.JieUbikeCitySelectorStatusFooter;
import com.evsafen.ubike.vo.JieUbikeStop;
import com.evsafen.ui.R;
import com.evsafen.ui.activity.JieUISearchActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.view.JieUINativeAdViewHolder;

import java.util.ArrayList;

public class JieUbikeSearchStopActivity extends JieUISearchActivity {

    private boolean enableCitySelector = true;
    private JieUbikeCitySelectorStatusFooter citySelectorStatusFooter = null;
    private JieUbikeSearchStopListContent stopListContent = null;
    /**
     * Holds the full, unfiltered result of the last successful fetch, and stays empty until then.
     * Every query filters this list, never the content's list.
     */
    private ArrayList<JieUbikeStop> stopList = new ArrayList<>();

    @Override
    protected void initView(JiePassObject passObject) {
        super.initView(passObject);

        // Search View
        setTitle("站點搜尋");
        searchView.setQueryHint("請輸入租借站名或地址關鍵字");
        // The search bar stays hidden until a load succeeds, so the user cannot type before the
        // stops arrive.
        searchLayout.setVisibility(View.GONE);

        enableCitySelector = JieUbikeCityDAO.defaultEnableCitySelector();

        if (passObject.getObject(0) != null) {
            enableCitySelector = false;
        }

        // Unlike the near-stop screen, the selector is placed in footerLayout, and it is built
        // before the body content is added.
        setUpCitySelectorStatusFooter();

        this.stopListContent = new JieUbikeSearchStopListContent();
        addBodyContent(this.stopListContent);
        addBodyContentCompleteCallback(new JieCallback() {
            @Override
            public void onComplete(Object result, JiePassObject passObject) {
                getStopList();
            }
        });
    }

    private void getStopList() {
        showLoading();
        if (footerLayout != null) {
            footerLayout.setVisibility(View.GONE);
        }
        // Hides the search bar during every load, including reloads after a city change.
        searchLayout.setVisibility(View.GONE);

        this.stopListContent.disableDefaultLayoutDescButton();
        this.stopListContent.updateDefaultLayout(R.drawable.ic_place, "正在載入站點中", "請稍候");
        this.stopListContent.showDefaultLayout();

        JieUbikeStopDAO.getStopList(
                new JieResponse() {
                    @Override
                    public void onSuccess(Object result, JiePassObject passObject) {
                        closeLoading();
                        if (footerLayout != null) {
                            footerLayout.setVisibility(View.VISIBLE);
                        }
                        searchLayout.setVisibility(View.VISIBLE);

                        // Only the full list is replaced. The content's filtered list is not
                        // recomputed, so the current results stay as they are until the query text
                        // next changes.
                        stopList = (ArrayList<JieUbikeStop>) result;
                        stopListContent.update();
                    }

                    @Override
                    public void onFailure(String errorMessage, JiePassObject passObject) {
                        closeLoading();
                        if (footerLayout != null) {
                            footerLayout.setVisibility(View.VISIBLE);
                        }
                        // On failure the footer reappears but the search bar stays hidden. The
                        // placeholder button retries through getStopList.
                        stopListContent.showErrorDefaultLayout(errorMessage, "按此重試");
                        stopListContent.enableDefaultLayoutDescButton(new JieCallback() {
                            @Override
                            public void onComplete(Object result, JiePassObject passObject) {
                                getStopList();
                            }
                        });
                    }
                }
        );
    }

    @Override
    protected void onQueryTextChange(String queryText) {
        this.stopListContent.searchText = queryText;
        // An empty query gives an empty result, not every stop. Any other text filters the full
        // stopList.
        if (queryText.equals("")) {
            this.stopListContent.stopList = new ArrayList<>();
        } else {
            this.stopListContent.stopList = JieUbikeStopDAO.getQueryStopList(queryText, this.stopList);
        }
        this.stopListContent.update();
    }

    private void setUpCitySelectorStatusFooter() {
        if (enableCitySelector) {
            this.citySelectorStatusFooter = new JieUbikeCitySelectorStatusFooter(this, footerLayout);
            this.citySelectorStatusFooter.statusFooterLayout.setBackgroundColor(JieColor.primaryDark);
            footerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void returnView(JiePassObject passObject) {
        super.returnView(passObject);

        if (passObject.getObject(0) != null) {
            String oldCity = JieUbikeCityDAO.currentCity;
            String newCity = passObject.getString(0);
            // The query is cleared only when the city actually changes; choosing the same city
            // keeps the typed text. In both cases the stops are reloaded below.
            if (!oldCity.equals(newCity)) {
                searchView.setQuery("", true);
            }
            JieUbikeCityDAO.currentCity = newCity;
            this.citySelectorStatusFooter.descTextView.setText("目前查詢：" + JieUbikeCityDAO.getCurrentCityLabel());
            // The placeholder now shows the new city's label.
            stopListContent.updateDefaultLayout(R.drawable.ic_place, JieUbikeCityDAO.getCurrentCityLabel(), "站點搜尋");
            getStopList();
        }
    }

    @Override
    protected void onQueryTextSubmit(String queryText) {

    }

    @Override
    protected void setBodyBannerAdViewHolder(JieUINativeAdViewHolder bannerAdViewHolder) {
        super.setBodyBannerAdViewHolder(bannerAdViewHolder);
        // Uses top-media banners when there are no results, and none otherwise.
        if (stopListContent.stopList.size() == 0) {
            bannerAdViewHolder.enableTopMedia();
        } else {
            bannerAdViewHolder.disableMedia();
        }
    }
}
