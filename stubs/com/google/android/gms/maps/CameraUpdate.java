package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Stand-in for Google Maps' CameraUpdate (play-services-maps): the camera position a move or an
 * animation goes to.
 */
public final class CameraUpdate
{
    final CameraPosition position;

    CameraUpdate(CameraPosition position)
    {
        this.position = position;
    }
}
