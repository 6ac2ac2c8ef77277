package com.evsafen.ui.vo;

/**
 * A named place; directionsMode, iconResource and color tell screens how to route to it and show it.
 */
public class JieLocation
{

    public String name = "";
    public double lat = 0.0;
    public double lng = 0.0;
    public String directionsMode = "";
    public int iconResource = 0;
    public int color = 0;

    public JieLocation(double lat, double lng)
    {
        this.lat = lat;
        this.lng = lng;
    }

    /**
     * Both constructors leave directionsMode, iconResource and color at their defaults; only this
     * one sets a name.
     */
    public JieLocation(String name, double lat, double lng)
    {
        this.name = name;
        this.lat = lat;
        this.lng = lng;
    }

}
