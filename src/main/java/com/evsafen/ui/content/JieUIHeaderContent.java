/*
 * Inflates the header layout and keeps its icon, title and description views for subclasses to
 * fill and make clickable.
 */
package com.evsafen.ui.content;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsafen.ui.R;
import com.evsafen.ui.handler.JieCallback;

/**
 * Header under the toolbar: an icon, a title and a description.
 */
public class JieUIHeaderContent extends JieUIContent
{

    protected ImageView headerIconImageView = null;
    protected TextView headerTitleTextView = null;
    protected TextView headerDescTextView = null;

    @Override
    protected int getContentViewSource()
    {
        return R.layout.jie_ui_layout_header;
    }

    @Override
    protected void initView(View contentView)
    {
        super.initView(contentView);
        // Looked up inside this content's view, since the list content's default layout uses the
        // same ids.
        headerIconImageView = contentView.findViewById(R.id.iconImageView);
        headerTitleTextView = contentView.findViewById(R.id.titleTextView);
        headerDescTextView = contentView.findViewById(R.id.descTextView);
    }

    /**
     * Makes any view run the callback on every click.
     */
    protected void addClickListener(View view, final JieCallback callback)
    {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                callback.onComplete();
            }
        });
    }

}
