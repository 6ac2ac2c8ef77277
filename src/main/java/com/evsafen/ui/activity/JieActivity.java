package com.evsafen.ui.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of every screen; currentActivity is the screen in front, which issues the requests and
 * receives their answers (JieResponse).
 */
public class JieActivity extends AppCompatActivity
{

    public static JieActivity currentActivity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Set already here, as a screen starts its requests while it is being created.
        currentActivity = this;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        currentActivity = this;
    }

}
