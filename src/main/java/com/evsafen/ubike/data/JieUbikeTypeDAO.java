/*
 * Maps a stop type string to a display color: red, orange, or the primary color when neither type
 * name occurs.
 */
package com.evsafen.ubike.data;

import com.evsafen.ui.util.JieColor;

public class JieUbikeTypeDAO {

    public static final String YOUBIKE = "YouBike";
    public static final String YOUBIKE2 = "YouBike2.0";

    public static int getTypeColor(String type) {
        int typeColor = JieColor.primary;
        // YOUBIKE2 must be tested first because it contains YOUBIKE; otherwise a 2.0 type would
        // also get orange.
        if (type.contains(YOUBIKE2)) {
            typeColor = JieColor.red;
        }
        else if (type.contains(YOUBIKE)) {
            typeColor = JieColor.orange;
        }
        return typeColor;
    }

}
