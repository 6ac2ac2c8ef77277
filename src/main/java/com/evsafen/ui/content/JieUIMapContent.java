/*
 * Shows a Google map from the layout's map fragment and adds, moves to and clears markers on it.
 * initView asks the fragment for the map asynchronously; when it arrives it is kept in googleMap,
 * the two tap listeners are attached, and initMap runs. Subclasses fill in initMap, clickMarker
 * and clickInfoWindow. Every helper that touches googleMap needs the map to have arrived, so it
 * belongs in initMap or later.
 */
package com.evsafen.ui.content;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;

import com.evsafen.ui.R;
import com.evsafen.ui.util.JieResource;
import com.evsafen.ui.vo.JieLocation;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * A Google map with markers. initMap runs once the map is handed out, which is after the screen
 * has added this content; a tap on a marker reaches clickMarker (the map then shows its info
 * window), a tap on that window clickInfoWindow.
 */
public class JieUIMapContent extends JieUIContent
{

    /**
     * Null until the fragment hands the map over; moveTo, addMarker, removeAllMarkers and
     * getCenterLocation all dereference it.
     */
    private GoogleMap googleMap = null;

    @Override
    protected int getContentViewSource()
    {
        return R.layout.jie_ui_layout_map;
    }

    @Override
    protected void initView(View contentView)
    {
        super.initView(contentView);
        // The fragment is looked up by id in the activity's fragment manager, so the layout
        // holding it must already be part of the screen.
        SupportMapFragment mapFragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mapFragment);
        mapFragment.getMapAsync(new OnMapReadyCallback()
        {
            @Override
            public void onMapReady(GoogleMap map)
            {
                googleMap = map;
                googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener()
                {
                    @Override
                    public boolean onMarkerClick(Marker marker)
                    {
                        clickMarker(marker);
                        // Returning false lets the map do its default on a tap: move to the marker
                        // and open its info window.
                        return false;
                    }
                });
                googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener()
                {
                    @Override
                    public void onInfoWindowClick(Marker marker)
                    {
                        clickInfoWindow(marker);
                    }
                });
                initMap();
            }
        });
    }

    public void initMap()
    {
    }

    public void clickMarker(Marker marker)
    {
    }

    public void clickInfoWindow(Marker marker)
    {
    }

    protected void moveTo(JieLocation location, int zoom, boolean animate)
    {
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(location.lat, location.lng), zoom);
        // animate chooses a gliding camera move over an instant jump.
        if (animate)
        {
            googleMap.animateCamera(cameraUpdate);
        }
        else
        {
            googleMap.moveCamera(cameraUpdate);
        }
    }

    protected void addMarker(Bitmap icon, String title, String snippet, JieLocation location, Object tag)
    {
        Marker marker = googleMap.addMarker(new MarkerOptions()
                .position(new LatLng(location.lat, location.lng))
                .title(title)
                .snippet(snippet)
                .icon(BitmapDescriptorFactory.fromBitmap(icon)));
        // The tag rides along with the marker, so clickMarker and clickInfoWindow can read it back
        // with getTag.
        marker.setTag(tag);
    }

    /**
     * A marker for the place itself: its icon in its colour, its name as the title, the place as
     * the tag.
     */
    protected void addMarker(JieLocation location)
    {
        // The resource is scaled to 45 by 45 pixels and drawn with SRC_IN, which keeps its shape
        // (alpha) but paints every visible pixel in location.color.
        Bitmap icon = Bitmap.createBitmap(45, 45, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(location.color, PorterDuff.Mode.SRC_IN));
        new Canvas(icon).drawBitmap(JieResource.getBitmapFromResource(location.iconResource, 45, 45), 0, 0, paint);
        // No snippet, so the info window shows only the name.
        addMarker(icon, location.name, null, location, location);
    }

    public void removeAllMarkers()
    {
        // clear removes every marker and any other shape drawn on the map.
        googleMap.clear();
    }

    protected JieLocation getCenterLocation()
    {
        // The point at the middle of the current camera view, as a new location object.
        LatLng target = googleMap.getCameraPosition().target;
        return new JieLocation(target.latitude, target.longitude);
    }

}
