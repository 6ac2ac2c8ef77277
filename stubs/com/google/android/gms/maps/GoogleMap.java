package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps' GoogleMap (play-services-maps), which cannot draw under Robolectric:
 * keeps the markers and the camera, draws nothing, and hands a tap on a marker or its info
 * window to the listeners (tapMarker and tapInfoWindow, the stand-in's own members, play the
 * user's touch).
 */
public final class GoogleMap
{
    public interface OnMarkerClickListener
    {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener
    {
        void onInfoWindowClick(Marker marker);
    }

    private final ArrayList<Marker> markers = new ArrayList<>();
    private CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2);
    private OnMarkerClickListener markerClickListener = null;
    private OnInfoWindowClickListener infoWindowClickListener = null;

    GoogleMap()
    {
    }

    public Marker addMarker(MarkerOptions options)
    {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void clear()
    {
        markers.clear();
    }

    public void moveCamera(CameraUpdate update)
    {
        cameraPosition = update.position;
    }

    public void animateCamera(CameraUpdate update)
    {
        // Set at once; the real map animates there over time.
        cameraPosition = update.position;
    }

    public CameraPosition getCameraPosition()
    {
        return cameraPosition;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener)
    {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener)
    {
        infoWindowClickListener = listener;
    }

    /** Stand-in only: the markers on the map, in the order they were added. */
    public List<Marker> getMarkers()
    {
        return new ArrayList<>(markers);
    }

    /** Stand-in only: a tap on a marker. */
    public void tapMarker(Marker marker)
    {
        if (markerClickListener != null)
        {
            // Result ignored; on false the real map centres and opens the info window.
            markerClickListener.onMarkerClick(marker);
        }
    }

    /** Stand-in only: a tap on a marker's info window. */
    public void tapInfoWindow(Marker marker)
    {
        if (infoWindowClickListener != null)
        {
            infoWindowClickListener.onInfoWindowClick(marker);
        }
    }
}
