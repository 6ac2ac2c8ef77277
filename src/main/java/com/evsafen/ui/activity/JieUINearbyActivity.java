/*
 * Builds four rows for the handed-over place: directions and street view as maps URLs with its
 * coordinates, and restaurant and hotel searches as geo: URIs with an encoded query.
 */
package com.evsafen.ui.activity;

import android.net.Uri;
import android.view.View;

import com.evsafen.ui.R;
import com.evsafen.ui.content.JieUIMainListContent;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.vo.JieLocation;

/**
 * Navigation, street view and nearby searches for the place handed over (pass object 0), each
 * row opening Google Maps there; navigation goes in the place's directionsMode (e.g.
 * "bicycling").
 */
public class JieUINearbyActivity extends JieUIActivity
{

    @Override
    protected void initView(JiePassObject passObject)
    {
        super.initView(passObject);
        setTitle("導航/街景與周邊服務");
        // Read as a JieLocation with no fallback, so the opener has to hand one over as pass
        // object 0.
        final JieLocation location = (JieLocation) passObject.getObject(0);
        // For lat 25.03 and lng 121.56 this is 25.03,121.56, used by every row.
        final String latLng = location.lat + "," + location.lng;
        // An empty mode leaves the parameter out; "bicycling" adds &travelmode=bicycling to the
        // directions URL.
        final String travelMode = location.directionsMode.isEmpty() ? "" : "&travelmode=" + location.directionsMode;
        addBodyContent(new JieUIMainListContent()
        {
            @Override
            protected void initView(View contentView)
            {
                super.initView(contentView);
                addMenu("url", "導航", "前往" + location.name, "https://www.google.com/maps/dir/?api=1&destination=" + latLng + travelMode, "", R.drawable.ic_directions, JieColor.purple);
                addMenu("url", "街景", location.name + "的街景", "https://www.google.com/maps/@?api=1&map_action=pano&viewpoint=" + latLng, "", R.drawable.ic_streetview, JieColor.orange);
                addMenu("url", "附近美食", "搜尋附近的餐廳", "geo:" + latLng + "?q=" + Uri.encode("餐廳"), "", R.drawable.ic_restaurant, JieColor.red);
                addMenu("url", "附近住宿", "搜尋附近的飯店", "geo:" + latLng + "?q=" + Uri.encode("飯店"), "", R.drawable.ic_hotel, JieColor.blue);
            }
        });
    }

}
