/*
 * Describes a bike stop by identity, position, space counts, distance and update time.
 * getMarkerDrawableResourseId turns the counts into a marker index from 0 to 13, then looks up a
 * drawable by name. copy builds a new stop holding the same field values.
 */
package com.evsafen.ubike.vo;

import com.evsafen.ui.util.JieResource;

public class JieUbikeStop {
    public String type = "";
    public String city = "";
    public String id = "";
    public String name = "";
    public String area = "";
    public String areaCode = "";
    public String address = "";
    public int parkingSpaces = 0;
    public int availableSpaces = 0;
    public int availableESpaces = 0;
    public int emptySpaces = 0;
    public double lat = 0.0;
    public double lng = 0.0;
    public double distance = 0.0;
    public String updateTime = "";

    public int getMarkerDrawableResourseId() {
        int drawableId = 0;
        // Index 13 means no bikes and no empty docks, 12 means no empty docks, and 0 means no
        // bikes available.
        if (availableSpaces == 0 && emptySpaces == 0) {
            drawableId = 13;
        } else if (emptySpaces == 0) {
            drawableId = 12;
        } else if (availableSpaces == 0) {
            drawableId = 0;
        } else {
            // Scales the share of available bikes to 0–12. For example, 5 of 20 gives 0.25 × 12 =
            // 3. With 1 of 20 the result is 0.6, which truncates to 0 and is raised to 1, so index
            // 0 stays reserved for no bikes.
            drawableId = (int) (((float) availableSpaces/ (float) parkingSpaces) * 12.0f);
            if (drawableId == 0) drawableId = 1;
        }
        // Both counts unknown (e.g. a stop restored from favorites)
        if (availableSpaces == -1 && emptySpaces == -1) {
            drawableId = 13;
        }
        // The "_e" marker set is used only when e-bikes are available and the index is above 0, so
        // index 0 always uses the plain set.
        String drawableStr = (drawableId > 0 && availableESpaces > 0) ? "ubike_marker_e" : "ubike_marker";
        drawableId = JieResource.getDrawableByName(drawableStr +drawableId);
        return drawableId;
    }

    /**
     * Returns a separate object, so changing fields on the copy leaves this stop unchanged.
     */
    public JieUbikeStop copy() {
        JieUbikeStop ubikeStop         = new JieUbikeStop();
        ubikeStop.type                 = type;
        ubikeStop.city                 = city;
        ubikeStop.id                   = id;
        ubikeStop.name                 = name;
        ubikeStop.area                 = area;
        ubikeStop.areaCode             = areaCode;
        ubikeStop.address              = address;
        ubikeStop.parkingSpaces        = parkingSpaces;
        ubikeStop.availableSpaces      = availableSpaces;
        ubikeStop.availableESpaces     = availableESpaces;
        ubikeStop.emptySpaces          = emptySpaces;
        ubikeStop.lat                  = lat;
        ubikeStop.lng                  = lng;
        ubikeStop.distance             = distance;
        ubikeStop.updateTime           = updateTime;
        return ubikeStop;
    }
}
