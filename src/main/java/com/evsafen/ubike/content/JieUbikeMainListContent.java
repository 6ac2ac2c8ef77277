/*
 * Builds the main menu: nearby stops, favourites, stop map, cycling route planning, an optional
 * membership entry and hotel booking, then the shared extra menus. The membership row is skipped
 * when EvsaFenTools.isHWDevice() returns true. When the default city is TAIWAN, that row opens the
 * in-app registration list; otherwise it links to that city's register.url. openMenu catches the
 * route-planning title and opens the nearby screen in bicycling mode.
 */
package com.evsafen.ubike.content;

import android.view.View;

import com.evsafen.ubike.activity.JieUbikeFavoriteActivity;
import com.evsafen.ubike.activity.JieUbikeMapActivity;
import com.evsafen.ubike.activity.JieUbikeNearStopActivity;
import com.evsafen.ubike.activity.JieUbikeRegisterActivity;
import com.evsafen.ubike.data.JieUbikeCityDAO;
import com.evsafen.ubike.vo.JieUbikeRegister;
import com.evsafen.ui.R;
import com.evsafen.ui.activity.JieUIDirectionsActivity;
import com.evsafen.ui.activity.JieUIHotelSiteActivity;
import com.evsafen.ui.activity.JieUINearbyActivity;
import com.evsafen.ui.content.JieUIMainListContent;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieLocationTools;
import com.evsafen.ui.vo.JieLocation;
import com.evsafen.ui.vo.JieMenu;

/**
 * Ubike Main List Content
 */
public class JieUbikeMainListContent extends JieUIMainListContent {

    @Override
    protected void initView(View contentView) {
        super.initView(contentView);

        // Rows appear in call order. The first argument tells whether the target is an activity
        // class or a URL string.
        addMenu("activity", "附近站點", "快速查詢附近站點，即時掌握租借動態", JieUbikeNearStopActivity.class, "", R.drawable.ic_place, JieColor.yellowDark);
        addMenu("activity", "最愛站點", "常用站點加入最愛，再次查詢省時快速", JieUbikeFavoriteActivity.class, "", R.drawable.ic_favorite, JieColor.red);
        addMenu("activity", "站點地圖", "地圖定位快速搜尋附近租借站點位置", JieUbikeMapActivity.class, "", R.drawable.ic_map, JieColor.green);
        addMenu("activity", "騎行路線規劃", "單車騎行建議路線規劃導航系統", JieUIDirectionsActivity.class, "", R.drawable.ic_directions, JieColor.purple);

        if (!EvsaFenTools.isHWDevice()) {
            //會員註冊選項
            final JieUbikeRegister register = JieUbikeCityDAO.getRegister(JieUbikeCityDAO.defaultCity);

            // TAIWAN opens the in-app list covering every registration city, while a single city
            // goes straight to its own registration URL.
            if (JieUbikeCityDAO.defaultCity.equals(JieUbikeCityDAO.TAIWAN)) {
                addMenu("activity", "會員" + register.value, register.desc, JieUbikeRegisterActivity.class, "", com.evsafen.ubike.R.drawable.ic_person, JieColor.blue);
            } else {
                addMenu("url", "會員" + register.value, register.desc, register.url, "", com.evsafen.ubike.R.drawable.ic_person, JieColor.blue);
            }
        }

        addMenu("activity", "預訂飯店住宿", "全球飯店搜尋引擎讓您輕鬆訂房比價", JieUIHotelSiteActivity.class, "", R.drawable.ic_hotel, JieColor.blue);

        //加入更多選項
        addMoreMenu();
    }

    @Override
    public void openMenu(JieMenu menu) {
        // Matching is by the displayed title string, so renaming the route-planning entry above
        // would send it through the default handling.
        if (menu.title.equals("騎行路線規劃")) {
            //固定騎行模式
            JieLocation location = JieLocationTools.userLocation;
            // This writes directionsMode onto the shared JieLocationTools.userLocation object
            // itself, so the bicycling mode stays set on it after this screen opens.
            location.directionsMode = "bicycling";
            openActivity(JieUINearbyActivity.class, location);
        } else {
            super.openMenu(menu);
        }
    }
}
