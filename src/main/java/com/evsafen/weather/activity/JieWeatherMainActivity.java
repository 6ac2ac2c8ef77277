package com.evsafen.weather.activity;

import com.evsafen.ui.activity.JieUIMainActivity;

/**
 * The main-screen base the apps extend; this app shows no weather, so it adds nothing.
 */
public class JieWeatherMainActivity extends JieUIMainActivity
{
}
