/*
 * Feeds a RecyclerView from a list of MenuItem2, showing each item's name and icon and
 * highlighting one row. The selection is kept as a position and as the id of the item at that
 * position; setSelectedPosition updates both. The framework's onCreateViewHolder and
 * onBindViewHolder pass to createItemViewHolder and bindViewHolder, which inflate the item layout
 * and fill it.
 */
package com.mm.android.direct.gdmssphone.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.data.MenuItem2;
import com.mm.android.direct.qseeplus.R;

import java.util.List;

public class MenuListSwipeRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    private List<MenuItem2> items;

    private LayoutInflater inflater;

    /**
     * Defaults to 0, so the first row is highlighted until setSelectedPosition is called; -1 means
     * no row.
     */
    private int selectedPosition;

    /**
     * Mirrors selectedPosition as an item id, and is -1 when nothing is selected.
     */
    private int selectedId;


    /**
     * Caches the four child views found in the item layout once, so binding does not search the
     * layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText;
        public ImageView iconView;
        public View itemLayout;
        public ImageView selectedIcon;


        public ViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.menu_child_name);
            iconView = (ImageView) itemView.findViewById(R.id.menu_child_icon);
            itemLayout = itemView.findViewById(R.id.slidemenu_menu_child_item_layout);
            selectedIcon = (ImageView) itemView.findViewById(R.id.menu_child_selected_icon);
        }
    }


    public MenuListSwipeRecyclerAdapter(List<MenuItem2> items, Context context) {
        super();
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }


    public int getSelectedId() {
        return selectedId;
    }


    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.slidingmenu_menu_child_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }


    /**
     * The position must be -1 or a valid index into items, or get throws. Neither notify call is
     * made here, so the highlight changes only when rows are rebound.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        if (position == -1) {
            setSelectedId(-1);
        } else {
            setSelectedId((items.get(position)).getId());
        }
    }


    /**
     * Every bind resets both highlight states, so a recycled view does not keep the background of
     * its previous row.
     */
    public void bindViewHolder(ViewHolder holder, int position) {
        holder.nameText.setText(items.get(position).getName());
        holder.iconView.setImageResource(items.get(position).getIconResId());

        if (selectedPosition == position) {
            holder.itemLayout.setBackgroundResource(R.color.menu_item_selected_bg);
            holder.iconView.setSelected(true);
        } else {
            holder.itemLayout.setBackgroundResource(R.color.transparent);
            holder.iconView.setSelected(false);
        }

        // Hidden on every row, whatever the selection.
        holder.selectedIcon.setVisibility(View.GONE);
    }


    /**
     * The new list is stored by reference; null is allowed and makes getItemCount return 0.
     */
    public void setItems(List<MenuItem2> items) {
        this.items = items;
        notifyDataSetChanged();
    }


    public void setSelectedId(int selectedId) {
        this.selectedId = selectedId;
    }


    public int getItemCount() {
        if (this.items == null) {
            return 0;
        }
        return this.items.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates this adapter's ViewHolder.
        bindViewHolder((ViewHolder)holder, position);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }
}
