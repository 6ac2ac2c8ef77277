/*
 * Inflates the status footer layout into a screen's LinearLayout, by default
 * JieUIActivity.footerLayout, and keeps its description and value views. The value can be turned
 * into a button that runs a JieCallback, and turned back into plain text.
 */
package com.evsafen.ui.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsafen.ui.R;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.handler.JieCallback;

/**
 * A status bar of a screen: a description and a value that can be a button.
 */
public class JieUIStatusFooter
{

    public View statusFooterLayout = null;
    public TextView descTextView = null;
    public TextView valueTextView = null;

    /**
     * Added to the screen's footer layout.
     */
    public JieUIStatusFooter(JieUIActivity activity)
    {
        this(activity, activity.footerLayout);
    }

    protected JieUIStatusFooter(JieUIActivity activity, LinearLayout linearLayout)
    {
        // Inflated against the parent for its layout params but not attached, then added
        // explicitly, so it goes after the layout's existing children.
        statusFooterLayout = LayoutInflater.from(activity).inflate(R.layout.jie_ui_layout_status_footer, linearLayout, false);
        linearLayout.addView(statusFooterLayout);
        descTextView = statusFooterLayout.findViewById(R.id.descTextView);
        valueTextView = statusFooterLayout.findViewById(R.id.valueTextView);
    }

    public void enableValueButton(final JieCallback callback)
    {
        // Setting a listener also makes the view clickable; disableValueButton undoes both.
        valueTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                callback.onComplete();
            }
        });
    }

    public void disableValueButton()
    {
        valueTextView.setOnClickListener(null);
        // Clearing the listener leaves the view clickable, so it would still take taps and show
        // press feedback without this line.
        valueTextView.setClickable(false);
    }

}
