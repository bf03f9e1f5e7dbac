/*
 * Each item reports its own view type; loader items get the loader layout and every other item
 * gets the notification layout. Binding a loader row calls loadMore when a listener exists and
 * triggerLoadMore is true, so reaching the end asks the owner for the next page. The adapter adds
 * no items itself. Items other than loaders are cast to Notification when bound.
 */
package com.talmetia.oldmike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talmetia.oldmike.R;
import com.talmetia.oldmike.model.Notification;
import com.talmetia.oldmike.paginator.IListItem;
import com.talmetia.oldmike.utils.RVArrayAdapter;

import java.util.List;

/**
 * Lists notifications followed by a loader row; binding the loader row asks for the next page.
 */
public class NotificationsAdapter extends RVArrayAdapter<IListItem> {

    /**
     * When false, loader rows are still shown but never ask for more.
     */
    private boolean triggerLoadMore;
    private RVAdapterArticles.LoadMoreArticles loadMoreArticles;
    private LayoutInflater inflater;

    public NotificationsAdapter(@NonNull Context context, @NonNull List<IListItem> items, RVAdapterArticles.LoadMoreArticles loadMoreArticles, boolean triggerLoadMore) {
        super(context, items);
        inflater = LayoutInflater.from(context);
        this.loadMoreArticles = loadMoreArticles;
        this.triggerLoadMore = triggerLoadMore;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getViewType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == IListItem.VIEW_TYPE_LOADER) {
            return new ViewHolder(inflater.inflate(R.layout.layout_list_loader, parent, false));
        }
        return new ViewHolder(inflater.inflate(R.layout.layout_notification_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder0, int position) {
        if (getItemViewType(position) == IListItem.VIEW_TYPE_LOADER) {
            if (loadMoreArticles != null && triggerLoadMore) {
                // Called on every bind of the loader row, not once per page.
                loadMoreArticles.loadMore();
            }
            return;
        }
        ViewHolder holder = (ViewHolder) holder0;
        // The cast requires every item that is not a loader to be a Notification.
        Notification item = (Notification) getItem(position);
        holder.tvTitle.setText(item.getTitle());
        holder.tvContent.setText(item.getContent());
        holder.tvDate.setText(item.getCreated_at());
    }

    /**
     * Loader rows also get this holder; their fields come from lookups in the loader layout and
     * are never read, because binding returns before using them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvContent;
        TextView tvDate;

        ViewHolder(View root) {
            super(root);
            tvTitle = root.findViewById(R.id.tvTitle);
            tvContent = root.findViewById(R.id.tvContent);
            tvDate = root.findViewById(R.id.tvDate);
        }
    }
}
