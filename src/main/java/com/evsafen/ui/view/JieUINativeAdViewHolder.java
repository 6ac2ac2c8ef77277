package com.evsafen.ui.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evsafen.ui.R;

/**
 * An ad row or the body banner; a native ad in it (jie_ui_layout_native_ad) shows its media above
 * or below its text, or none.
 */
public class JieUINativeAdViewHolder extends RecyclerView.ViewHolder
{

    public JieUINativeAdViewHolder(View itemView)
    {
        super(itemView);
    }

    /**
     * Puts a native ad's view (jie_ui_layout_native_ad) with its texts into the layout, in place
     * of what was there, and returns it.
     */
    public static View addNativeAdView(RelativeLayout layout, String title, String body, String callToAction)
    {
        // Inflated without attaching, so it takes the layout's params; it is added only after the
        // old content is cleared.
        View adView = LayoutInflater.from(layout.getContext()).inflate(R.layout.jie_ui_layout_native_ad, layout, false);
        ((TextView) adView.findViewById(R.id.titleTextView)).setText(title);
        ((TextView) adView.findViewById(R.id.descTextView)).setText(body);
        ((TextView) adView.findViewById(R.id.valueTextView)).setText(callToAction);
        // Clearing first keeps a single ad in the layout on each load.
        layout.removeAllViews();
        layout.addView(adView);
        return adView;
    }

    public void enableTopMedia()
    {
        showMedia(View.VISIBLE, View.GONE);
    }

    public void enableBottimMedia()
    {
        showMedia(View.GONE, View.VISIBLE);
    }

    public void disableMedia()
    {
        showMedia(View.GONE, View.GONE);
    }

    /**
     * A banner has no media layouts and is left as it is.
     */
    private void showMedia(int topVisibility, int bottomVisibility)
    {
        View topMediaLayout = itemView.findViewById(R.id.topMediaLayot);
        View bottomMediaLayout = itemView.findViewById(R.id.bottomMediaLayot);
        // Nothing changes unless both media layouts exist; a layout with only one is also left as
        // it is.
        if (topMediaLayout != null && bottomMediaLayout != null)
        {
            topMediaLayout.setVisibility(topVisibility);
            bottomMediaLayout.setVisibility(bottomVisibility);
        }
    }

}
