/*
 * Adapts a list of Article objects to a RecyclerView, one row per item, inflated from
 * layout_suggested_item. Each ViewHolder looks up its views once, and onBindViewHolder fills the
 * title, description and price for the row's position. A tap on a row is passed to
 * onItemClickListener with that row's item and position. A tap on any row's add icon sets one
 * adapter-wide flag, which wasClicked() reports; once set, the flag stays true for the adapter's
 * lifetime.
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
import com.talmetia.oldmike.model.Article;
import com.talmetia.oldmike.utils.RVArrayAdapter;

import java.util.List;

public class SuggestionsAdapter extends RVArrayAdapter<Article>{
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Shared by all rows, so it records only that some add icon was tapped, not which one.
     */
    private boolean wasClicked=false;

    public SuggestionsAdapter(@NonNull Context context, @NonNull List<Article> data) {
            super(context, data);
        mContext = context;
        mInflater = LayoutInflater.from(mContext);

    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because the RecyclerView attaches the row view itself when it
        // places the holder.
        return new ViewHolder(mInflater.inflate(R.layout.layout_suggested_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Article item = getItem(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.tvTitle.setText(item.getTitle());
        viewHolder.tvDescription.setText(item.getDescription() );
        // Joining with an empty string turns the price into text, so if it is an int it is shown
        // as digits rather than being taken by setText(int) as a string resource id.
        viewHolder.tvPrice.setText("" + item.getPrice());
        // The listener is set again on every bind, so a recycled view always reports the item and
        // position it was last bound to.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null)
                    onItemClickListener.onItemClick(v, item, position);
            }
        });

        viewHolder.ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                wasClicked =true;

            }
        });

    }

    public boolean wasClicked(){
        if (wasClicked == true){
            return true;
        }

        return false;
    }

    /**
     * Finds the row's child views once, when the view is created, so binding does no view lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivImage;
        public ImageView ivAdd;
        public TextView tvTitle;
        public TextView tvDescription;
        public TextView tvPrice;

        public ViewHolder(View itemView) {
            super(itemView);

            tvTitle = itemView.findViewById(R.id.tvTitle);
            ivImage = itemView.findViewById(R.id.ivImage);
            tvDescription = itemView.findViewById(R.id.tvDescription);
            tvPrice = itemView.findViewById(R.id.tvPrice);
            ivAdd = itemView.findViewById(R.id.ivAdd);


        }
    }

  
}
