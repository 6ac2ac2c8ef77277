/*
 * Shows the search layout under the toolbar and forwards each submit and each text change of the
 * SearchView to two protected hooks for subclasses.
 */
package com.evsafen.ui.activity;

import android.view.View;

import androidx.appcompat.widget.SearchView;

import com.evsafen.ui.R;
import com.evsafen.ui.util.JiePassObject;

/**
 * A screen with a search box under its toolbar; subclasses answer each change of the text.
 */
public class JieUISearchActivity extends JieUIActivity
{

    protected View searchLayout = null;
    protected SearchView searchView = null;

    @Override
    protected void initView(JiePassObject passObject)
    {
        super.initView(passObject);
        searchLayout = findViewById(R.id.searchLayout);
        searchLayout.setVisibility(View.VISIBLE);
        searchView = findViewById(R.id.searchView);
        // Both handlers return true, marking the event as handled by this screen.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                // Qualified with the activity so the call reaches its hook rather than this
                // listener's method of the same name.
                JieUISearchActivity.this.onQueryTextSubmit(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                JieUISearchActivity.this.onQueryTextChange(newText);
                return true;
            }
        });
    }

    protected void onQueryTextChange(String queryText)
    {
    }

    protected void onQueryTextSubmit(String queryText)
    {
    }

}
