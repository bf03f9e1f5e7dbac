/*
 * Binds navigation drawer entries into rows that show a text resource and an optional indicator
 * icon. The row whose item id equals the selected id given at construction is marked selected and
 * made non-clickable. Every other row forwards clicks to the inherited item-click listener, with
 * the item and its bound position.
 */
package com.talmetia.oldmike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talmetia.oldmike.R;
import com.talmetia.oldmike.model.NavigationMenuItem;
import com.talmetia.oldmike.utils.RVArrayAdapter;

import java.util.List;

public class NavigationDrawerAdapter extends RVArrayAdapter<NavigationMenuItem> {

    private int selectedItemId;


    /**
     * selectedItemId is compared with each item's getId; if no item matches it, no row is
     * highlighted.
     */
    public NavigationDrawerAdapter(@NonNull Context context, List<NavigationMenuItem> items, int selectedItemId) {
        super(context, items);
        this.selectedItemId = selectedItemId;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_navigation_menu_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder0, int position) {
        final NavigationMenuItem item = getItem(position);
        ViewHolder holder = (ViewHolder) holder0;

        holder.tvItem.setText(item.getTextRes());
        holder.itemView.setSelected(item.getId() == selectedItemId);
        holder.itemView.setClickable(item.getId() != selectedItemId);
        // A click handler is attached only when a listener was set before binding and the row is
        // not the selected one.
        if (onItemClickListener != null) {
            if (item.getId() != selectedItemId) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickListener.onItemClick(v, item, position);
                    }
                });
            }
        }
        // GONE rather than INVISIBLE, so rows without an indicator leave no empty space for the
        // icon.
        holder.ivIndicator.setVisibility(item.isIndicator() ? View.VISIBLE : View.GONE);
    }

    private class ViewHolder extends RecyclerView.ViewHolder {

        ImageView ivIndicator;
        TextView tvItem;

        ViewHolder(View view) {
            super(view);
            tvItem = view.findViewById(R.id.tvItem);
            ivIndicator = view.findViewById(R.id.ivIndicator);
        }
    }
}
