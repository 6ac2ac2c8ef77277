package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' Marker (play-services-maps): a marker GoogleMap keeps, with its
 * position, title, snippet, icon and the tag the app sets.
 */
public final class Marker
{
    private final MarkerOptions options;
    private Object tag = null;

    public Marker(MarkerOptions options)
    {
        this.options = options;
    }

    public LatLng getPosition()
    {
        return options.position;
    }

    public String getTitle()
    {
        return options.title;
    }

    public String getSnippet()
    {
        return options.snippet;
    }

    public void setTag(Object tag)
    {
        this.tag = tag;
    }

    public Object getTag()
    {
        return tag;
    }
}
