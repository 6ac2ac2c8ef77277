package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for Google Maps' SupportMapFragment (play-services-maps): an empty view in place of
 * the drawn map; getMapAsync hands out its GoogleMap stand-in on the main thread afterwards, as
 * the real map does once it is ready.
 */
public class SupportMapFragment extends Fragment
{
    private final GoogleMap googleMap = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return new FrameLayout(inflater.getContext());
    }

    public void getMapAsync(final OnMapReadyCallback callback)
    {
        // Any thread here; the real one demands the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                callback.onMapReady(googleMap);
            }
        });
    }
}
