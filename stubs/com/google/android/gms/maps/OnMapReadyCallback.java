package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' OnMapReadyCallback (play-services-maps): called with the map once
 * SupportMapFragment hands it out.
 */
public interface OnMapReadyCallback
{
    void onMapReady(GoogleMap googleMap);
}
