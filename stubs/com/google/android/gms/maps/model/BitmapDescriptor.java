package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Stand-in for Google Maps' BitmapDescriptor (play-services-maps): a marker's icon image.
 */
public final class BitmapDescriptor
{
    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap)
    {
        this.bitmap = bitmap;
    }
}
