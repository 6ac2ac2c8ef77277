/*
 * Keeps one itemList that mixes caller items with a shared AD_ITEM marker, and a RecyclerView
 * adapter that shows each marker as an empty container filled by a native ad and each other entry
 * as an inflated row handed to setItemViewHolder. Every change to itemList is followed by an
 * adapter notify, and every position in the hooks and helpers is an index into itemList, ad rows
 * included. An ItemTouchHelper lets item rows swap by long-press drag once
 * enableLongPressDrag(true) attaches it. The default layout is shown and hidden apart from the
 * list.
 */
package com.evsafen.ui.content;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evsafen.ui.R;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieAnimation;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JieResource;
import com.evsafen.ui.view.JieUIListItemViewHolder;
import com.evsafen.ui.view.JieUINativeAdViewHolder;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A list of items with native ad rows among them, and a default layout (icon, title, description
 * that can be a button) shown instead of the list while it is loading, empty or failed.
 * Positions handed to the hooks count the ad rows.
 */
public class JieUIListContent extends JieUIContent
{

    /**
     * One shared marker compared by identity, so no caller object, even an equal one, is taken for
     * an ad row.
     */
    private static final Object AD_ITEM = new Object();
    private static final int REPEAT_AD_INTERVAL = 5;

    /**
     * Caller items and AD_ITEM markers in display order; adapter positions are indices into this
     * list.
     */
    private final ArrayList<Object> itemList = new ArrayList<>();
    private RecyclerView recyclerView = null;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = null;
    private ItemTouchHelper itemTouchHelper = null;
    private View defaultLayout = null;
    private ImageView defaultIconImageView = null;
    private TextView defaultTitleTextView = null;
    private TextView defaultDescTextView = null;

    @Override
    protected int getContentViewSource()
    {
        return R.layout.jie_ui_layout_recycler;
    }

    protected int getItemViewSource()
    {
        return R.layout.jie_ui_layout_list_item;
    }

    @Override
    protected void initView(View contentView)
    {
        super.initView(contentView);
        defaultLayout = contentView.findViewById(R.id.defaultLayout);
        defaultIconImageView = defaultLayout.findViewById(R.id.iconImageView);
        defaultTitleTextView = defaultLayout.findViewById(R.id.titleTextView);
        defaultDescTextView = defaultLayout.findViewById(R.id.descTextView);

        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public int getItemViewType(int position)
            {
                // View type 1 marks an ad row and 0 an item row; onCreateViewHolder and
                // onBindViewHolder branch on it.
                return itemList.get(position) == AD_ITEM ? 1 : 0;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
            {
                if (viewType == 1)
                {
                    // Ad rows get a plain full-width container made in code; loadNativeAd puts the
                    // ad into it when the row is bound.
                    RelativeLayout adLayout = new RelativeLayout(parent.getContext());
                    adLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    return new JieUINativeAdViewHolder(adLayout);
                }
                final JieUIListItemViewHolder itemViewHolder = new JieUIListItemViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(getItemViewSource(), parent, false));
                itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view)
                    {
                        // The position is read at click time, so a row moved or inserted since
                        // binding reports its current index; during a pending layout change it can
                        // be RecyclerView.NO_POSITION.
                        clickItemViewHolder(itemViewHolder, itemViewHolder.getAdapterPosition());
                    }
                });
                return itemViewHolder;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
            {
                if (holder instanceof JieUINativeAdViewHolder)
                {
                    loadNativeAd((JieUINativeAdViewHolder) holder);
                }
                else
                {
                    setItemViewHolder((JieUIListItemViewHolder) holder, position);
                }
            }

            @Override
            public int getItemCount()
            {
                return itemList.size();
            }
        };
        recyclerView = contentView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);

        itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
            {
                // Only item rows can be dragged, up or down; swiping is off for every row.
                int dragFlags = viewHolder instanceof JieUIListItemViewHolder ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0;
                return makeMovementFlags(dragFlags, 0);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target)
            {
                // An ad row is never a drop target, so a dragged row cannot pass it.
                if (!(target instanceof JieUIListItemViewHolder))
                {
                    return false;
                }
                // Positions include ad rows; the helper reports the move one neighbour at a time
                // as the row passes.
                swapItemViewHolder((JieUIListItemViewHolder) viewHolder, (JieUIListItemViewHolder) target,
                        viewHolder.getAdapterPosition(), target.getAdapterPosition());
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction)
            {
            }
        });
    }

    /**
     * An ad row asks for its ad once; with none to show, the row stays empty.
     */
    private void loadNativeAd(final JieUINativeAdViewHolder adViewHolder)
    {
        final RelativeLayout adLayout = (RelativeLayout) adViewHolder.itemView;
        // The tag marks a container that already asked for an ad, so a recycled ad row keeps the
        // ad it has and makes no new request.
        if (adLayout.getTag() != null)
        {
            return;
        }
        adLayout.setTag(AD_ITEM);
        activity.adTools.loadNativeAd(adLayout, false, new JieResponse() {
            @Override
            public void onSuccess(Object data, JiePassObject passObject)
            {
                // The position is read when the ad arrives, after the row may have moved.
                setNativeAdViewHolder(adViewHolder, adViewHolder.getAdapterPosition());
            }

            @Override
            public void onFailure(String error, JiePassObject passObject)
            {
                // A row with no ad collapses instead of leaving an empty gap.
                adLayout.setVisibility(View.GONE);
            }
        });
    }

    protected void setItemViewHolder(JieUIListItemViewHolder itemViewHolder, int position)
    {
    }

    protected void clickItemViewHolder(JieUIListItemViewHolder itemViewHolder, int position)
    {
    }

    protected void setNativeAdViewHolder(JieUINativeAdViewHolder adViewHolder, int position)
    {
    }

    /**
     * Called while a row is dragged over another: the two change places.
     */
    protected void swapItemViewHolder(JieUIListItemViewHolder itemViewHolder1, JieUIListItemViewHolder itemViewHolder2, int index1, int index2)
    {
        // Swaps the entries before notifying, so the data matches the moved rows; dragging the row
        // at 2 onto 3 swaps entries 2 and 3.
        Collections.swap(itemList, index1, index2);
        adapter.notifyItemMoved(index1, index2);
    }

    protected void enableLongPressDrag(boolean enable)
    {
        // null detaches the helper and turns dragging off; passing true attaches it again.
        itemTouchHelper.attachToRecyclerView(enable ? recyclerView : null);
    }

    protected void addItem(Object item)
    {
        itemList.add(item);
        adapter.notifyDataSetChanged();
    }

    protected void addAllItems(ArrayList<?> items)
    {
        itemList.addAll(items);
        adapter.notifyDataSetChanged();
    }

    protected void updateAllItems(ArrayList<?> items)
    {
        itemList.clear();
        // addAllItems sends the single notify for both the clear and the add.
        addAllItems(items);
    }

    protected Object getItem(int position)
    {
        return itemList.get(position);
    }

    protected int getItemListSize()
    {
        return itemList.size();
    }

    protected void removeItem(int position)
    {
        // position counts ad rows, so whatever entry sits there is removed, ad marker or item.
        itemList.remove(position);
        adapter.notifyDataSetChanged();
    }

    protected void removeAllItems()
    {
        itemList.clear();
        adapter.notifyDataSetChanged();
    }

    protected void refreshAllItems()
    {
        adapter.notifyDataSetChanged();
    }

    protected void addAdItem()
    {
        addItem(AD_ITEM);
    }

    protected void insertAdItem(int position)
    {
        // Inserted at the given itemList index, which counts earlier ad rows.
        itemList.add(position, AD_ITEM);
        adapter.notifyDataSetChanged();
    }

    /**
     * An ad row after every REPEAT_AD_INTERVAL items.
     */
    protected void insertRepeatAdItem()
    {
        // Each insert grows the list, so the step is one more than the interval and the bound is
        // checked against the new size: with 12 entries ads go to 5 and 11, giving 5 items, ad, 5
        // items, ad, 2 items; with exactly 5 entries none is added, as an ad needs an entry after
        // it. Ad rows already present count as entries.
        for (int i = REPEAT_AD_INTERVAL; i < itemList.size(); i += REPEAT_AD_INTERVAL + 1)
        {
            itemList.add(i, AD_ITEM);
        }
        adapter.notifyDataSetChanged();
    }

    public void updateDefaultLayout(int drawableResource, String title, String desc)
    {
        defaultIconImageView.setImageResource(drawableResource);
        defaultTitleTextView.setText(title);
        defaultDescTextView.setText(desc);
    }

    public void showDefaultLayout()
    {
        showDefaultLayout(true);
    }

    /**
     * Fades the default layout in, or shows it at once when animated is false.
     */
    protected void showDefaultLayout(boolean animated)
    {
        defaultLayout.setVisibility(View.VISIBLE);
        if (animated)
        {
            // Starting from 0 lets the fade run even when the layout was already showing.
            defaultLayout.setAlpha(0f);
            JieAnimation.alphaTo(defaultLayout, 1f);
        }
    }

    public void hideDefaultLayout()
    {
        defaultLayout.setVisibility(View.GONE);
    }

    public void showErrorDefaultLayout(String title, String desc)
    {
        updateDefaultLayout(R.drawable.ic_error, title, desc);
        showDefaultLayout();
    }

    /**
     * Turns the default layout's description into a button.
     */
    public void enableDefaultLayoutDescButton(final JieCallback callback)
    {
        // A rounded accent background with a 5dp radius and white text make the description read
        // as a button.
        defaultDescTextView.setBackground(JieResource.getRadiusDrawable(EvsaFenTools.dpToPx(5), JieColor.accent));
        defaultDescTextView.setTextColor(JieColor.white);
        defaultDescTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                callback.onComplete();
            }
        });
    }

    public void disableDefaultLayoutDescButton()
    {
        defaultDescTextView.setBackground(null);
        defaultDescTextView.setTextColor(JieColor.grayDark);
        defaultDescTextView.setOnClickListener(null);
        // setOnClickListener makes a view clickable even when given null, so clickability is
        // switched off afterwards.
        defaultDescTextView.setClickable(false);
    }

}
