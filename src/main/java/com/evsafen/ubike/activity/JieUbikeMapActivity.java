/*
 * Shows bike-share stops as map markers and refreshes them on a timer. The map content gets a
 * search location, either the one passed at index 0, which also turns off the city selector, or
 * the user's location. Once the map reports it is ready, the timer and city-selector bars are
 * built, the current location is updated, and only then are stops fetched. A successful fetch
 * starts a timer whose every success redraws the markers and arms it again, while a failed fetch
 * clears all markers and offers a retry in the timer bar. The timer stops on onStop and back
 * press, and onResume refetches when the timer bar reports isOnResume.
 */
package com.evsafen.ubike.activity;

import android.view.View;

import com.evsafen.ubike.content.JieUbikeMapContent;
import com.evsafen.ubike.data.JieUbikeCityDAO;
import com.evsafen.ubike.data.JieUbikeStopDAO;
import com.evsafen.ubike.view.JieUbikeCitySelectorStatusFooter;
import com.evsafen.ubike.view.JieUbikeUpdateTimerStatusFooter;
import com.evsafen.ubike.vo.JieUbikeStop;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieLocationTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.vo.JieLocation;

import java.util.ArrayList;

public class JieUbikeMapActivity extends JieUIActivity {

    /**
     * Holds the search location, the stop list and the near-stop bar that the methods below
     * update.
     */
    private JieUbikeMapContent mapContent = null;

    private boolean enableCitySelector = true;
    private JieUbikeCitySelectorStatusFooter citySelectorStatusFooter = null;

    /**
     * Null until the map is ready; getStopList and startUpdate use it without a check, so they
     * must run only after setUpUbikeUpdateTimerStatusFooter.
     */
    public JieUbikeUpdateTimerStatusFooter ubikeUpdateTimerStatusFooter = null;

    @Override
    protected void initView(JiePassObject passObject) {
        super.initView(passObject);
        loadInterstitialAd();
        setTitle("站點地圖");
        mapContent = new JieUbikeMapContent();
        enableCitySelector = JieUbikeCityDAO.defaultEnableCitySelector();
        // When index 0 is present, its object is cast to JieLocation and becomes the search
        // location.
        if(passObject.contains(0)) {
            enableCitySelector = false;
            mapContent.currentSearchLocation = (JieLocation) passObject.getObject(0);
        }else {
            mapContent.currentSearchLocation = JieLocationTools.userLocation;
        }
        addBodyContent(mapContent);
        // Setup waits for the map-ready callback, and the fetch also waits until
        // updateCurrentLocation has finished.
        mapContent.initMapComplete = new JieCallback() {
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
        };
        enableBodyBannerAd();
    }

    private void setUpUbikeUpdateTimerStatusFooter(){
        ubikeUpdateTimerStatusFooter = new JieUbikeUpdateTimerStatusFooter(JieUbikeMapActivity.this);
        // Kept hidden until getStopList shows it as the loading indicator.
        ubikeUpdateTimerStatusFooter.statusFooterLayout.setVisibility(View.GONE);
    }

    private void setUpCitySelectorStatusFooter(){
        if(enableCitySelector){
            enableHeaderLayout(30);
            citySelectorStatusFooter = new JieUbikeCitySelectorStatusFooter(this, headerLayout);
            citySelectorStatusFooter.statusFooterLayout.setBackgroundColor(JieColor.primaryDark);
            headerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * While loading, the timer bar serves as a status line: its button is disabled, it shows a
     * loading message, and the near-stop bar is hidden. On success the timer bar is hidden again,
     * markers are drawn and the near-stop bar is shown if any stops came back, and the timer
     * starts even for an empty list. On failure the bar shows the message and a retry button that
     * calls this method again, and all markers are removed.
     */
    private void getStopList(){
        showLoading();
        if(headerLayout != null) {
            headerLayout.setVisibility(View.GONE);
        }
        ubikeUpdateTimerStatusFooter.statusFooterLayout.setVisibility(View.VISIBLE);
        ubikeUpdateTimerStatusFooter.disableValueButton();
        ubikeUpdateTimerStatusFooter.descTextView.setText("");
        ubikeUpdateTimerStatusFooter.valueTextView.setText("正在載入站點中...");
        mapContent.nearStopMapStatusFooter.statusFooterLayout.setVisibility(View.GONE);
        JieUbikeStopDAO.getStopList(new JieResponse() {
            @Override
            public void onSuccess(Object result, JiePassObject passObject) {
                closeLoading();
                if(headerLayout != null) {
                    headerLayout.setVisibility(View.VISIBLE);
                }
                ubikeUpdateTimerStatusFooter.statusFooterLayout.setVisibility(View.GONE);
                ArrayList<JieUbikeStop> newStopList = (ArrayList<JieUbikeStop>) result;
                // For an empty list, the previous markers and update time are left as they were.
                if(newStopList.size() > 0){
                    closeLoading();
                    String updateTime = newStopList.get(0).updateTime;
                    ubikeUpdateTimerStatusFooter.updateLastUpdateTime(updateTime);
                    update(newStopList);
                }
                startUpdate();
            }
            @Override
            public void onFailure(String message, JiePassObject passObject) {
                closeLoading();
                // The header exists only when the selector was built, so the selector flag guards
                // this call.
                if(enableCitySelector) {
                    headerLayout.setVisibility(View.VISIBLE);
                }
                ubikeUpdateTimerStatusFooter.descTextView.setText(message);
                ubikeUpdateTimerStatusFooter.valueTextView.setText("     按此重試     ");
                ubikeUpdateTimerStatusFooter.enableValueButton(new JieCallback() {
                    @Override
                    public void onComplete(Object result, JiePassObject passObject) {
                        getStopList();
                    }
                });
                mapContent.removeAllMarkers();
            }
        });
    }

    @Override
    protected void returnView(JiePassObject passObject) {
        super.returnView(passObject);
        // An object at index 0 in the returned data is the chosen city code. It becomes the
        // current city, and the header label is refreshed.
        if(passObject.getObject(0) != null){
            JieUbikeCityDAO.currentCity = passObject.getString(0);
            citySelectorStatusFooter.descTextView.setText("目前查詢：" + JieUbikeCityDAO.getCurrentCityLabel());
        }
    }

    /**
     * Unlike the favourites screen, this starts the timer whatever the list size. Each successful
     * cycle redraws the markers and arms the timer again. A failure shows the timer bar, hides the
     * near-stop bar and does not arm the timer again.
     */
    private void startUpdate(){
        ubikeUpdateTimerStatusFooter.startTimer(new JieResponse() {
            @Override
            public void onSuccess(Object result, JiePassObject passObject) {
                closeLoading();
                ArrayList<JieUbikeStop> newStopList = (ArrayList<JieUbikeStop>) result;
                update(newStopList);
                if (ubikeUpdateTimerStatusFooter != null) {
                    startUpdate();
                }
            }
            @Override
            public void onFailure(String message, JiePassObject passObject) {
                closeLoading();
                ubikeUpdateTimerStatusFooter.statusFooterLayout.setVisibility(View.VISIBLE);
                if(mapContent.nearStopMapStatusFooter != null){
                    mapContent.nearStopMapStatusFooter.statusFooterLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Replaces the map's stop list, redraws the markers from it and shows the near-stop bar.
     */
    private void update(ArrayList<JieUbikeStop> newStopList){
        mapContent.stopList = newStopList;
        mapContent.updateMarkers();
        mapContent.nearStopMapStatusFooter.statusFooterLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches on resume only when the timer bar exists and reports isOnResume.
        if(ubikeUpdateTimerStatusFooter != null && ubikeUpdateTimerStatusFooter.isOnResume) {
            getStopList();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(ubikeUpdateTimerStatusFooter != null) {
            ubikeUpdateTimerStatusFooter.stop();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if(ubikeUpdateTimerStatusFooter != null) {
            ubikeUpdateTimerStatusFooter.stop();
        }
    }
}
