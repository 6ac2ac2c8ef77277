/*
 * Lists four hotel booking sites for one place, each row opening a search URL built from the
 * place's name and coordinates.
 */
package com.evsafen.ui.activity;

import android.net.Uri;
import android.view.View;

import com.evsafen.ui.R;
import com.evsafen.ui.content.JieUIMainListContent;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieLocationTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.vo.JieLocation;

/**
 * Hotel booking sites, each row searching hotels around the place handed over (pass object 0),
 * or around the device's location when none is.
 */
public class JieUIHotelSiteActivity extends JieUIActivity
{

    @Override
    protected void initView(JiePassObject passObject)
    {
        super.initView(passObject);
        setTitle("預訂飯店住宿");
        // null when the opener handed nothing over, in which case the device location below is
        // used.
        JieLocation location = (JieLocation) passObject.getObject(0);
        if (location == null)
        {
            location = JieLocationTools.userLocation;
        }
        final String desc = "搜尋" + location.name + "附近的飯店";
        // For lat 25.03 and lng 121.56 this gives latitude=25.03&longitude=121.56, shared by all
        // four rows.
        final String latLng = "latitude=" + location.lat + "&longitude=" + location.lng;
        // Percent-encoded because the name goes into query strings and, for the third row, into a
        // path segment.
        final String name = Uri.encode(location.name);
        addBodyContent(new JieUIMainListContent()
        {
            @Override
            protected void initView(View contentView)
            {
                super.initView(contentView);
                addMenu("url", "Booking.com", desc, "https://www.booking.com/searchresults.html?" + latLng, "", R.drawable.ic_hotel_site_booking, JieColor.blue);
                addMenu("url", "Agoda", desc, "https://www.agoda.com/search?textToSearch=" + name + "&" + latLng, "", R.drawable.ic_hotel_site_agoda, JieColor.red);
                addMenu("url", "HotelsCombined", desc, "https://www.hotelscombined.com/hotels/" + name + "?" + latLng, "", R.drawable.ic_hotel_site_hotelscombined, JieColor.orange);
                addMenu("url", "Klook", desc, "https://www.klook.com/search/?query=" + name + "&" + latLng, "", R.drawable.ic_hotel_site_klook, JieColor.purple);
            }
        });
    }

}
