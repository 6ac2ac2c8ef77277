/*
 * Reads strings, drawable ids and bitmaps through JieActivity.currentActivity, so a screen must be
 * set there before any call. It also builds plain rounded, coloured backgrounds that need no
 * context.
 */
package com.evsafen.ui.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import androidx.core.content.ContextCompat;

import com.evsafen.ui.activity.JieActivity;

/**
 * The app's resources, read through the screen in front.
 */
public class JieResource
{

    public static String getString(int id)
    {
        return JieActivity.currentActivity.getString(id);
    }

    /**
     * The id of the app's drawable with this name, 0 when there is none.
     */
    public static int getDrawableByName(String name)
    {
        // Looks the name up among drawables in the app's own package.
        return JieActivity.currentActivity.getResources().getIdentifier(name, "drawable", JieActivity.currentActivity.getPackageName());
    }

    public static Drawable getRadiusDrawable(int radius, int color)
    {
        GradientDrawable drawable = new GradientDrawable();
        // GradientDrawable takes the radius in pixels, so callers pass pixels.
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        return drawable;
    }

    public static Bitmap getBitmapFromResource(int id, int width, int height)
    {
        Drawable drawable = ContextCompat.getDrawable(JieActivity.currentActivity, id);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The bounds cover the whole bitmap, so the drawable is scaled to width by height;
        // ARGB_8888 keeps its transparency.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

}
