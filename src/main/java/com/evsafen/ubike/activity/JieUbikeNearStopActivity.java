/*
 * Shows bike-share stops near the user and keeps them refreshed on a timer. Loading waits until
 * the body list has been added. Then it builds the update-timer footer and the optional
 * city-selector header, refreshes the current location, and only after that fetches the stops.
 * Each successful fetch replaces the list with what JieUbikeStopDAO.getNearStopList returns for
 * JieLocationTools.userLocation, then arms the footer timer. The timer re-arms itself after every
 * successful tick while that list is non-empty. onResume can reload the stops, and onStop and
 * onBackPressed stop the timer.
 */
package com.evsafen.ubike.activity;

import android.view.View;

import com.evsafen.ubike.content.JieUbikeStopListContent;
import com.evsafen.ubike.data.JieUbikeCityDAO;
import com.evsafen.ubike.data.JieUbikeStopDAO;
import com.evsafen.ubike.view.JieUbikeCitySelectorStatusFooter;
import com.evsafen.ubike.view.JieUbikeUpdateTimerStatusFooter;
import com.evsafen.ubike.vo.JieUbikeStop;
import com.evsafen.ui.R;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieLocationTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.view.JieUINativeAdViewHolder;

import java.util.ArrayList;

public class JieUbikeNearStopActivity extends JieUIActivity {

    /**
     * Starts from the DAO default and decides whether the header city selector is built at all.
     */
    private boolean enableCitySelector = true;
    private JieUbikeStopListContent stopListContent = null;
    private JieUbikeCitySelectorStatusFooter citySelectorStatusFooter = null;
    private JieUbikeUpdateTimerStatusFooter ubikeUpdateTimerStatusFooter = null;

    @Override
    protected void initView(JiePassObject passObject) {
        super.initView(passObject);

        setTitle("附近站點");

        enableCitySelector = JieUbikeCityDAO.defaultEnableCitySelector();
        // Any non-null first passed object turns the selector off, whatever its value.
        if (passObject.getObject(0) != null) {
            enableCitySelector = false;
        }

        this.stopListContent = new JieUbikeStopListContent();
        addBodyContent(this.stopListContent);
        // The footer, header and first fetch all wait for the body content to finish adding. The
        // fetch is started from the location callback, so it always runs after the location update
        // finishes.
        addBodyContentCompleteCallback(new JieCallback() {
            @Override
            public void onComplete(Object result, JiePassObject passObject) {
                setUpUbikeUpdateTimerStatusFooter();
                setUpCitySelectorStatusFooter();
                JieUbikeCityDAO.updateCurrentLocation(new JieCallback() {
                    @Override
                    public void onComplete(Object result, JiePassObject passObject) {
                        getStopList();
                    }
                });
            }
        });
    }

    private void setUpUbikeUpdateTimerStatusFooter() {
        this.ubikeUpdateTimerStatusFooter = new JieUbikeUpdateTimerStatusFooter(this);
        // The footer stays hidden until the first successful load makes it visible.
        footerLayout.setVisibility(View.GONE);
    }

    private void setUpCitySelectorStatusFooter() {
        if (enableCitySelector) {
            // The header is enabled with height 30 only when the selector is on. getStopList
            // guards headerLayout with a null check, while it uses footerLayout directly.
            enableHeaderLayout(30);
            this.citySelectorStatusFooter = new JieUbikeCitySelectorStatusFooter(this, headerLayout);
            this.citySelectorStatusFooter.statusFooterLayout.setBackgroundColor(JieColor.primaryDark);
            headerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void returnView(JiePassObject passObject) {
        super.returnView(passObject);

        // A city returned from another screen arrives as a string at index 0. Only the global
        // current city and the label change here; no reload is started.
        if (passObject.getObject(0) != null) {
            JieUbikeCityDAO.currentCity = passObject.getString(0);
            this.citySelectorStatusFooter.descTextView.setText("目前查詢：" + JieUbikeCityDAO.getCurrentCityLabel());
        }
    }

    private void getStopList() {
        showLoading();
        // Hides the header and footer and shows a loading placeholder. Disabling the description
        // button also drops any retry action left by an earlier failure.
        if (headerLayout != null) {
            headerLayout.setVisibility(View.GONE);
        }
        footerLayout.setVisibility(View.GONE);

        this.stopListContent.disableDefaultLayoutDescButton();
        this.stopListContent.updateDefaultLayout(R.drawable.ic_place, "正在載入站點中", "請稍候");
        this.stopListContent.showDefaultLayout();

        JieUbikeStopDAO.getStopList(
                new JieResponse() {
                    @Override
                    public void onSuccess(Object result, JiePassObject passObject) {
                        closeLoading();
                        if (headerLayout != null) {
                            headerLayout.setVisibility(View.VISIBLE);
                        }
                        footerLayout.setVisibility(View.VISIBLE);

                        // The content is redrawn even when the fetched list is empty.
                        stopListContent.update();

                        ArrayList<JieUbikeStop> stopList = (ArrayList<JieUbikeStop>) result;
                        // With an empty result, the last-update time and the shown list keep their
                        // previous values, but the timer is still started.
                        if (stopList.size() > 0) {
                            // The first stop's updateTime is taken as the time of the whole batch.
                            ubikeUpdateTimerStatusFooter.updateLastUpdateTime(stopList.get(0).updateTime);
                            update(stopList);
                        }
                        startUpdate();
                    }

                    @Override
                    public void onFailure(String errorMessage, JiePassObject passObject) {
                        closeLoading();
                        if (headerLayout != null) {
                            headerLayout.setVisibility(View.VISIBLE);
                        }
                        // On failure the footer stays hidden and no timer starts. Instead the
                        // placeholder button becomes a retry that calls getStopList again.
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

    /**
     * Each call arms one timer. A success re-arms it only while the footer exists and the near
     * list is non-empty, so polling ends once that list comes back empty. A failure shows the
     * error and does not re-arm, so polling stays stopped until onResume reloads.
     */
    private void startUpdate() {
        this.ubikeUpdateTimerStatusFooter.startTimer(
                new JieResponse() {
                    @Override
                    public void onSuccess(Object result, JiePassObject passObject) {
                        ArrayList<JieUbikeStop> stopList = (ArrayList<JieUbikeStop>) result;
                        update(stopList);

                        if (ubikeUpdateTimerStatusFooter != null &&
                                stopListContent.stopList.size() > 0) {
                            startUpdate();
                        }
                    }

                    @Override
                    public void onFailure(String errorMessage, JiePassObject passObject) {
                        stopListContent.showErrorDefaultLayout(errorMessage, "請按下方按鍵重試");
                    }
                }
        );
    }

    private void update(ArrayList<JieUbikeStop> stopList) {
        // The full fetched list is not kept. Only the near subset computed for the current user
        // location is stored in the content and redrawn.
        this.stopListContent.stopList = JieUbikeStopDAO.getNearStopList(
                JieLocationTools.userLocation, stopList
        );
        this.stopListContent.update();
    }

    @Override
    protected void addToolbarMenu() {
        super.addToolbarMenu();
        addToolbarMenu("站點搜尋", R.drawable.ic_search);
    }

    @Override
    protected void clickToolbarMenu(int index, String label) {
        super.clickToolbarMenu(index, label);
        // The menu item is matched by its label text, so this string must equal the one added in
        // addToolbarMenu.
        if (label.equals("站點搜尋")) {
            openActivity(JieUbikeSearchStopActivity.class, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The footer is null until the body content completes, so an early resume skips this. A
        // reload needs the footer's isOnResume flag and a non-empty current list.
        if (ubikeUpdateTimerStatusFooter != null &&
                ubikeUpdateTimerStatusFooter.isOnResume &&
                this.stopListContent.stopList.size() > 0) {
            getStopList();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (ubikeUpdateTimerStatusFooter != null) {
            // Stopping the timer here and on back keeps refresh callbacks from running after the
            // screen leaves.
            ubikeUpdateTimerStatusFooter.stop();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (ubikeUpdateTimerStatusFooter != null) {
            ubikeUpdateTimerStatusFooter.stop();
        }
    }

    @Override
    protected void setBodyBannerAdViewHolder(JieUINativeAdViewHolder bannerAdViewHolder) {
        super.setBodyBannerAdViewHolder(bannerAdViewHolder);
        // An empty stop list gets a banner with top media; a filled one gets no media.
        if (stopListContent.stopList.size() == 0) {
            bannerAdViewHolder.enableTopMedia();
        } else {
            bannerAdViewHolder.disableMedia();
        }
    }
}
