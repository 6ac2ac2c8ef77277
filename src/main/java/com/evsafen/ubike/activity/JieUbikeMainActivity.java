/*
 * Entry screen that sets the default city and location. It then either forwards a coordinate query
 * from the launching intent straight to the city screen, or builds the normal main list with a
 * search button.
 */
package com.evsafen.ubike.activity;

import com.evsafen.ubike.R;
import com.evsafen.ubike.content.JieUbikeMainListContent;
import com.evsafen.ubike.data.JieUbikeCityDAO;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieResource;
import com.evsafen.ui.vo.JieLocation;
import com.evsafen.weather.activity.JieWeatherMainActivity;

public class JieUbikeMainActivity extends JieWeatherMainActivity {

    private JieUbikeMainListContent mainListContent = null;

    @Override
    protected void createView(JiePassObject passObject){
        // The default city comes from a string resource and is set before checkDefaultQuery and
        // initView read it.
        JieUbikeCityDAO.defaultCity = JieResource.getString(R.string.defaultCity);
        JieUbikeCityDAO.setDefaultLocation();
        // When the intent carries a query, the activity has already been finished, so the parent
        // view is not built.
        if(!checkDefaultQuery()){
            super.createView(passObject);
        }
    }

    @Override
    protected void initView(JiePassObject passObject) {
        super.initView(passObject);
        // With the selector enabled, the last queried city is restored; otherwise the fixed
        // default city is used.
        if(JieUbikeCityDAO.defaultEnableCitySelector()){
            JieUbikeCityDAO.currentCity = JieUbikeCityDAO.getLastQueryCity();
        }else{
            JieUbikeCityDAO.currentCity = JieUbikeCityDAO.defaultCity;
        }
        mainListContent = new JieUbikeMainListContent();
        addBodyContent(mainListContent);
        // The floating button opens the stop search screen.
        enableFloatingActionButton(enableHeaderOrBodyBannerAd(), new JieCallback() {
            @Override
            public void onComplete(Object result, JiePassObject passObject) {
                openActivity(JieUbikeSearchStopActivity.class);
            }
        });
    }

    /**
     * Returns true when intent extras "0" and "1" are both non-zero doubles, read as latitude and
     * longitude. It then opens JieUbikeCityActivity with a JieLocation named from extra "2", or a
     * fallback label, and finishes this activity. A missing extra reads as 0, so a coordinate of
     * exactly 0 counts as absent: 25.0 with 121.5 forwards, but 0 with 121.5 does not. Because the
     * flag is set before the activity is opened, an exception after that point still returns true.
     */
    private boolean checkDefaultQuery(){
        boolean isDefaultQuery = false;
        try {
            if(getIntent().getDoubleExtra("0", 0) != 0 &&
                    getIntent().getDoubleExtra("1", 0) != 0){
                isDefaultQuery = true;
                double defaultLat = getIntent().getDoubleExtra("0", 0);
                double defaultLng = getIntent().getDoubleExtra("1", 0);
                String defaultLocationName = "您查詢的地點";
                if(getIntent().getStringExtra("2") != null){
                    defaultLocationName = getIntent().getStringExtra("2");
                }
                JiePrint.print("lat = " + defaultLat + ", lng = " + defaultLng + ", name = " + defaultLocationName);

                JieLocation jieLocation = new JieLocation(defaultLocationName, defaultLat, defaultLng);
                openActivity(JieUbikeCityActivity.class, jieLocation);
                finish();
                isDefaultQuery = true;
            }
        }catch (Exception e){
            JiePrint.print(e);
        }
        return isDefaultQuery;
    }

}
