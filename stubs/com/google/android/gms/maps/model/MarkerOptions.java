/*
 * Keeps position, title, snippet and icon; each setter returns this.
 */
package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' MarkerOptions (play-services-maps): what a new marker shows.
 */
public final class MarkerOptions
{
    LatLng position = null;
    String title = null;
    String snippet = null;
    BitmapDescriptor icon = null;

    public MarkerOptions position(LatLng position)
    {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title)
    {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet)
    {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon)
    {
        this.icon = icon;
        return this;
    }
}
