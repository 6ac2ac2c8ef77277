package com.evsafen.ui.activity;

/**
 * The main menu names this class for its route entry, which opens JieUINearbyActivity.
 */
public class JieUIDirectionsActivity extends JieUIActivity
{
}
