/*
 * Keeps the identity and position of a bike stop as a saved favorite and rebuilds a displayable
 * stop from them. The constructor copies only type, city, id, name, area, address and coordinates,
 * so counts, areaCode and availableESpaces are not stored. getStop fills the missing values,
 * computing distance from the current user location and an update time.
 */
package com.evsafen.ubike.vo;

import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JieLocationTools;

import java.util.Date;

public class JieUbikeFaovrite {
    public String type = "";
    public String city = "";
    public String id = "";
    public String name = "";
    public String area = "";
    public String address = "";
    public double lat = 0.0;
    public double lng = 0.0;

    public JieUbikeFaovrite(JieUbikeStop ubikeStop) {
        type = ubikeStop.type;
        city = ubikeStop.city;
        id = ubikeStop.id;
        name = ubikeStop.name;
        area = ubikeStop.area;
        address = ubikeStop.address;
        lat = ubikeStop.lat;
        lng = ubikeStop.lng;
    }

    public JieUbikeStop getStop() {
        JieUbikeStop newUbikeStop = new JieUbikeStop();
        newUbikeStop.type = type;
        newUbikeStop.city = city;
        newUbikeStop.id = id;
        newUbikeStop.name = name;
        newUbikeStop.area = area;
        newUbikeStop.address = address;
        // A value of -1 marks a count as unknown. With available and empty both -1,
        // getMarkerDrawableResourseId in JieUbikeStop picks marker 13. areaCode stays empty and
        // availableESpaces stays 0.
        newUbikeStop.parkingSpaces = -1;
        newUbikeStop.availableSpaces = -1;
        newUbikeStop.emptySpaces = -1;
        newUbikeStop.lat = lat;
        newUbikeStop.lng = lng;
        // Uses JieLocationTools.userLocation as it is when getStop is called, so the distance
        // changes whenever that location moves.
        newUbikeStop.distance = JieLocationTools.getDistanceBetween(
                JieLocationTools.userLocation.lat, JieLocationTools.userLocation.lng, newUbikeStop.lat, newUbikeStop.lng);
        // The timestamp is set to one minute before now.
        newUbikeStop.updateTime = JieDateTools.getStringFromDate(
                JieDateTools.addMinute(new Date(), -1), "yyyy/MM/dd HH:mm:ss");
        return newUbikeStop;
    }
}
