/*
 * Drives the stop map: it opens at currentSearchLocation, lets the user search again from the map
 * centre, and draws one marker per nearby stop plus a search-position marker. startSearch shows
 * loading; one second later it rebuilds the markers through updateMarkers and zooms in.
 * updateMarkers filters stopList through JieUbikeStopDAO.getNearStopList, reports the result in a
 * tip and re-arms the footer button. Marker taps dispatch on the tag type: a JieLocation tag leads
 * to the nearby-services screen, and a stop tag leads to stop details.
 */
package com.evsafen.ubike.content;

import android.view.View;

import com.google.android.gms.maps.model.Marker;
import com.evsafen.ubike.activity.JieUbikeStopDetailActivity;
import com.evsafen.ubike.data.JieUbikeStopDAO;
import com.evsafen.ubike.vo.JieUbikeStop;
import com.evsafen.ui.R;
import com.evsafen.ui.activity.JieUINearbyActivity;
import com.evsafen.ui.content.JieUIMapContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieDelayCall;
import com.evsafen.ui.util.JieLocationTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JieResource;
import com.evsafen.ui.util.JieTips;
import com.evsafen.ui.view.JieUIStatusFooter;
import com.evsafen.ui.vo.JieLocation;

import java.util.ArrayList;

/**
 * UBike 站點地圖 Map Content
 */
public class JieUbikeMapContent extends JieUIMapContent {

    /**
     * Starts as the shared user location object, and startSearch replaces it with the map centre.
     * addSearchMarker writes an icon, colour and name into whatever object it holds; if markers
     * are drawn before any search, that object is userLocation.
     */
    public JieLocation currentSearchLocation = JieLocationTools.userLocation;
    public JieUIStatusFooter nearStopMapStatusFooter = null;
    /**
     * Must be set before initMap, which calls it once the footer is built and the first camera
     * move is issued.
     */
    public JieCallback initMapComplete = null;
    /**
     * Source list handed to getNearStopList on every marker rebuild.
     */
    public ArrayList<JieUbikeStop> stopList = new ArrayList<JieUbikeStop>();

    @Override
    public void initMap() {
        setUpNearStopMapStatusFooter();

        //移動至初始位置
        moveTo(currentSearchLocation, 20, false);

        //移動至Zoom 16
        JieDelayCall.delay(1, new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject passObj) {
                // Runs one second after the instant zoom-20 jump, giving an animated zoom out to
                // 16 around the same point.
                moveTo(currentSearchLocation, 16, true);
            }
        });

        // Called at once, before the delayed zoom fires.
        initMapComplete.onComplete();
    }

    //設定站點搜索資訊面板
    private void setUpNearStopMapStatusFooter() {
        nearStopMapStatusFooter = new JieUIStatusFooter(activity);
        nearStopMapStatusFooter.statusFooterLayout.setVisibility(View.GONE);
    }

    //啟用搜尋動作描述文字
    private void enableSearchNearStop() {
        nearStopMapStatusFooter.descTextView.setText("以目前地圖位置為中心搜尋 → ");
        nearStopMapStatusFooter.valueTextView.setText("     搜尋附近站點     ");

        // Re-armed on every marker rebuild, because startSearch disables the button while a search
        // is pending.
        nearStopMapStatusFooter.enableValueButton(new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject passObj) {
                //以目前地圖中心位置開始搜尋
                startSearch();
            }
        });
    }

    //讀取及更新附近站點
    public void updateMarkers() {
        removeAllMarkers();

        ArrayList<JieUbikeStop> nearStopList = JieUbikeStopDAO.getNearStopList(currentSearchLocation, stopList);
        // There are three outcomes. Any stop within 10 km shows the count in green, stops only
        // farther away give an orange distance warning, and an empty list gives an orange empty
        // warning. For example, a nearest stop at 12.3 km gives the distance warning even if the
        // list holds 20 stops.
        if (nearStopList.size() > 0) {
            JieUbikeStop nearStop = nearStopList.get(0);

            // Distances are in kilometres; the first entry is the nearest stop.
            if (nearStop.distance <= 10) {
                //範圍10公里內有站點
                JieTips.show("目前搜尋區域附近有" + nearStopList.size() + "個站點", JieColor.green);
            } else {
                //警告範圍10公里內沒有站點
                JieTips.show("最近站點距離您大於10公里", JieColor.orange);
            }
        } else {
            //警告範圍內沒有任何站點
            JieTips.show("目前搜尋區域附近沒有站點", JieColor.orange);
        }

        for (JieUbikeStop stop : nearStopList) {
            // Example: 5 bikes, 2 electric and 7 free docks give "可借：5 ( 電輔車：2 ) / 可停：7". With no
            // electric bikes the bracket is left out.
            String iconText = "可借：" + stop.availableSpaces + " / 可停：" + stop.emptySpaces;
            if (stop.availableESpaces > 0) {
                iconText = "可借：" + stop.availableSpaces + " ( 電輔車：" + stop.availableESpaces + " ) / 可停：" + stop.emptySpaces;
            }

            // Both counts at -1 mark a stop still loading, and this check overrides either label
            // built above.
            if (stop.availableSpaces == -1 && stop.emptySpaces == -1) {
                iconText = "載入中...";
            }

            // The stop itself is the marker tag, which clickMarker and clickInfoWindow cast back.
            addMarker(JieResource.getBitmapFromResource(stop.getMarkerDrawableResourseId(), 45, 45), stop.name, iconText, new JieLocation(stop.lat, stop.lng), stop);
        }

        // The search marker goes on after the stop markers, and the footer button is re-armed
        // last.
        addSearchMarker();
        enableSearchNearStop();
    }

    //加入搜尋位置標記
    private void addSearchMarker() {
        //搜尋圖標
        currentSearchLocation.iconResource = R.drawable.ic_search;
        currentSearchLocation.color = JieColor.accent;
        currentSearchLocation.name = "目前搜尋位置";
        addMarker(currentSearchLocation);
    }

    //開始搜尋動作
    private void startSearch() {
        // The new centre replaces currentSearchLocation, so the delayed rebuild and the zoom both
        // use it.
        currentSearchLocation = getCenterLocation();
        // Zooms to 20 on the centre first; the delayed callback zooms back to 16 once the markers
        // are rebuilt.
        moveTo(currentSearchLocation, 20, true);

        nearStopMapStatusFooter.descTextView.setText("");
        nearStopMapStatusFooter.valueTextView.setText("正在搜尋附近站點中...");
        // Disabled so a second tap cannot start another search before this one finishes.
        // enableSearchNearStop re-arms it.
        nearStopMapStatusFooter.disableValueButton();

        //主頁面顯示讀取中Layout
        activity.showLoading();

        // Markers are rebuilt after a one-second delay so the loading layout and footer text can
        // show first.
        JieDelayCall.delay(1, new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject passObj) {
                //關閉讀取Layout
                activity.closeLoading();

                //更新站點
                updateMarkers();

                //移動至Zoom 16
                moveTo(currentSearchLocation, 16, true);
            }
        });
    }

    @Override
    public void clickMarker(Marker marker) {
        // A JieLocation tag marks the search marker, and any other tag is treated as a stop.
        if (marker.getTag() instanceof JieLocation) {
            //搜尋點擊
            JieTips.show(((JieLocation)marker.getTag()).name, "導航/街景與周邊服務", JieColor.accent, new JieCallback() {
                @Override
                public void onComplete(Object object, JiePassObject passObj) {
                    clickInfoWindow(marker);
                }
            });
        } else {
            //站點點擊
            final JieUbikeStop stop = (JieUbikeStop)marker.getTag();

            // A stop marker without a tag is ignored.
            if (stop != null) {
                //站點點擊
                JieTips.show(stop.name, "站點詳細資訊", JieColor.accent, new JieCallback() {
                    @Override
                    public void onComplete(Object object, JiePassObject passObj) {
                        activity.openActivity(JieUbikeStopDetailActivity.class, stop);
                    }
                });
            }
        }
    }

    @Override
    public void clickInfoWindow(Marker marker) {
        // Same dispatch as clickMarker, but it opens the target screen directly. The interstitial
        // ad is requested after either branch.
        if (marker.getTag() instanceof JieLocation) {
            //搜尋點擊
            openActivity(JieUINearbyActivity.class, marker.getTag());
        } else {
            JieUbikeStop stop = (JieUbikeStop)marker.getTag();
            //站點點擊
            activity.openActivity(JieUbikeStopDetailActivity.class, stop);
        }

        //顯示廣告
        activity.showInterstitialAd();
    }
}
