/*
 * Holds a list row's views, looked up once by id when the holder is created, so binding code sets
 * them directly without searching again. It also gives the value view a rounded coloured
 * background and can make the description one auto-sized line.
 */
package com.evsafen.ui.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evsafen.ui.R;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieResource;

/**
 * A list row: icon with its tag, title, description, a value button and an arrow.
 */
public class JieUIListItemViewHolder extends RecyclerView.ViewHolder
{

    public ImageView iconImageView = null;
    public TextView tagTextView = null;
    public TextView titleTextView = null;
    public TextView descTextView = null;
    public TextView valueTextView = null;
    public ImageView arrowImageView = null;

    public JieUIListItemViewHolder(View itemView)
    {
        super(itemView);
        // An id missing from the row's layout leaves its field null, and the helpers below use
        // their views without checks.
        iconImageView = itemView.findViewById(R.id.iconImageView);
        tagTextView = itemView.findViewById(R.id.tagTextView);
        titleTextView = itemView.findViewById(R.id.titleTextView);
        descTextView = itemView.findViewById(R.id.descTextView);
        valueTextView = itemView.findViewById(R.id.valueTextView);
        arrowImageView = itemView.findViewById(R.id.arrowImageView);
    }

    public void setValueTextViewBackgroundColor(int color)
    {
        // Builds a new drawable on each call, so rows never share one background; the corner
        // radius is EvsaFenTools.dpToPx(5).
        valueTextView.setBackground(JieResource.getRadiusDrawable(EvsaFenTools.dpToPx(5), color));
    }

    /**
     * One line, its text shrunk to fit.
     */
    public void enableDescTextViewAutoSize()
    {
        descTextView.setMaxLines(1);
        // On a single line, uniform auto-sizing shrinks long text to fit the width instead of
        // wrapping it.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(descTextView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
    }

}
