package com.evsafen.ui.content;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evsafen.ui.activity.JieUIActivity;

/**
 * A part of a screen with its own layout, added to the screen's header or body.
 */
public abstract class JieUIContent
{

    protected JieUIActivity activity = null;

    /**
     * Called by the screen the content is added to: puts the layout into the parent, then
     * initView.
     */
    public void createView(JieUIActivity activity, ViewGroup parent)
    {
        this.activity = activity;
        // The view is inflated without attaching, so the parent's layout parameters apply, and
        // then added explicitly. initView runs after activity is set and the view is in place.
        View contentView = LayoutInflater.from(activity).inflate(getContentViewSource(), parent, false);
        parent.addView(contentView);
        initView(contentView);
    }

    protected abstract int getContentViewSource();

    protected void initView(View contentView)
    {
    }

    protected void openActivity(Class<?> activityClass, Object... passObjects)
    {
        activity.openActivity(activityClass, passObjects);
    }

}
