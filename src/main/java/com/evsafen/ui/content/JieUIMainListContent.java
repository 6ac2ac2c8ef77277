package com.evsafen.ui.content;

import android.view.View;

import com.evsafen.ui.R;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieResource;
import com.evsafen.ui.view.JieUIListItemViewHolder;
import com.evsafen.ui.vo.JieMenu;

/**
 * The main menu: each row opens a screen ("activity") or a web address ("url").
 */
public class JieUIMainListContent extends JieUIListContent
{

    /**
     * target is the screen's class for "activity" and the address for "url"; value, when not
     * empty, is shown on the row's button.
     */
    protected void addMenu(String type, String title, String desc, Object target, String value, int drawableResource, int color)
    {
        JieMenu menu = new JieMenu();
        menu.type = type;
        menu.title = title;
        menu.desc = desc;
        menu.target = target;
        menu.value = value;
        menu.drawableResource = drawableResource;
        menu.color = color;
        addItem(menu);
    }

    /**
     * The app's page in the store, for more of what it offers.
     */
    protected void addMoreMenu()
    {
        // An empty value, so this row shows no button.
        addMenu("url", JieResource.getString(R.string.more_features), JieResource.getString(R.string.more_features_desc),
                "https://play.google.com/store/apps/details?id=" + activity.getPackageName(), "", R.drawable.ic_more, JieColor.grayDark);
    }

    @Override
    protected void setItemViewHolder(JieUIListItemViewHolder itemViewHolder, int position)
    {
        JieMenu menu = (JieMenu) getItem(position);
        itemViewHolder.iconImageView.setImageResource(menu.drawableResource);
        // The icon is tinted with the row's colour, the same colour used for the button background
        // below.
        itemViewHolder.iconImageView.setColorFilter(menu.color);
        itemViewHolder.titleTextView.setText(menu.title);
        itemViewHolder.descTextView.setText(menu.desc);
        itemViewHolder.valueTextView.setText(menu.value);
        // An empty value hides the button with GONE, so it takes no room. value must not be null,
        // so rows with no button pass "".
        itemViewHolder.valueTextView.setVisibility(menu.value.isEmpty() ? View.GONE : View.VISIBLE);
        itemViewHolder.setValueTextViewBackgroundColor(menu.color);
    }

    @Override
    protected void clickItemViewHolder(JieUIListItemViewHolder itemViewHolder, int position)
    {
        openMenu((JieMenu) getItem(position));
    }

    public void openMenu(JieMenu menu)
    {
        // A type other than "activity" or "url" does nothing on tap. target must fit the type, or
        // the cast below throws.
        if (menu.type.equals("activity"))
        {
            activity.openActivity((Class<?>) menu.target);
        }
        else if (menu.type.equals("url"))
        {
            EvsaFenTools.openURL((String) menu.target);
        }
    }

}
