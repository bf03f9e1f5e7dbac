/*
 * Lists menu articles with image, title, description, price and label icons, mixed with promo-code
 * adverts and a trailing loader row that asks the host for the next page when it is bound. Taps on
 * an article row or its add icon go to the inherited item-click listener. The adapter also listens
 * to a DataLoader: when a full article arrives, it resets the options to their defaults and the
 * count to one. It then adds the article to the local Cart at once, or, when the user owns a group
 * order, first posts it to the group cart on the server.
 */
package com.talmetia.oldmike.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talmetia.oldmike.AbsActivity;
import com.talmetia.oldmike.App;
import com.talmetia.oldmike.GlideApp;
import com.talmetia.oldmike.R;
import com.talmetia.oldmike.bus.AddToCart;
import com.talmetia.oldmike.model.Article;
import com.talmetia.oldmike.model.Cart;
import com.talmetia.oldmike.model.GroupOrderResponse;
import com.talmetia.oldmike.model.Modification;
import com.talmetia.oldmike.model.PromoCode;
import com.talmetia.oldmike.model.Property;
import com.talmetia.oldmike.model.User;
import com.talmetia.oldmike.network.ApiResponse;
import com.talmetia.oldmike.network.MyRetrofitCallWrapper;
import com.talmetia.oldmike.network.RetrofitCallWrapper;
import com.talmetia.oldmike.paginator.IListItem;
import com.talmetia.oldmike.utils.RVArrayAdapter;
import com.talmetia.oldmike.utils.SettingsManager;

import java.math.BigDecimal;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.calnedor.dataloader.DataLoader;

import retrofit2.Call;
import retrofit2.Response;

public class RVAdapterArticles extends RVArrayAdapter<IListItem> implements DataLoader.LoadListener<Article> {

    /**
     * View type used for every PromoCode item, whatever that item's own getViewType returns.
     */
    private static final int PROMO_CODE = 2;

    private boolean triggerLoadMore;
    private LoadMoreArticles loadMoreArticles;
    private Context mContext;
    private LayoutInflater inflater;


    public RVAdapterArticles(@NonNull Context context, @NonNull List<IListItem> items, LoadMoreArticles loadMoreArticles, boolean triggerLoadMore) {
        super(context, items);
        mContext = context;
        this.loadMoreArticles = loadMoreArticles;
        this.triggerLoadMore = triggerLoadMore;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An unrecognised view type yields null, so every item must report an article, loader or
        // promo type.
        if (viewType == Article.VIEW_TYPE_ARTICLE) {
            return new ViewHolder(inflater.inflate(R.layout.layout_article, parent, false));
        } else if (viewType == IListItem.VIEW_TYPE_LOADER) {
            return new ViewHolder(inflater.inflate(R.layout.layout_list_loader, parent, false));
        } else if (viewType == PROMO_CODE) {
            return new ViewHolder(inflater.inflate(R.layout.layout_advert, parent, false));
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids come from Article.getId, so this cast only succeeds for positions holding an
        // Article.
        return ((Article) getItem(position)).getId();
    }

    @Override
    public int getItemViewType(int position) {
        IListItem item = getItem(position);
        // PromoCode items are detected by class first and mapped to PROMO_CODE; every other item
        // supplies its own type.
        return (item instanceof PromoCode ? PROMO_CODE : item.getViewType());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder0, int position) {
        int viewType = getItemViewType(position);
        ViewHolder holder = (ViewHolder) holder0;
        if (viewType == Article.VIEW_TYPE_ARTICLE) {
            final Article item = (Article) getItem(position);
            GlideApp.with(context).load(item.getImage()).placeholder(R.drawable.no_image2).dontAnimate().into(holder.ivImage);
            holder.tvTitle.setText(item.getTitle());
            holder.tvDescription.setText(item.getDescription());
            // The price is rounded to two decimals with half-even rounding, so 12.345 shows as
            // 12.34 and 12.355 as 12.36.
            holder.tvPrice.setText(item.getPrice().setScale(2, BigDecimal.ROUND_HALF_EVEN).toString());
            // Both label icons are set visible or gone on every bind, because recycled holders
            // would otherwise keep the previous article's state.
            if (item.getLabel().isTakeaway()) {
                holder.ivTakeaway.setVisibility(View.VISIBLE);
            } else {
                holder.ivTakeaway.setVisibility(View.GONE);
            }
            if (item.getLabel().isUnder_18()) {
                holder.ivUnder18.setVisibility(View.VISIBLE);
            } else {
                holder.ivUnder18.setVisibility(View.GONE);
            }
            // The whole row and the add icon report to the same listener with the same item and
            // position; the listener tells them apart by the view it receives.
            holder.root.setOnClickListener(view ->
            {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(view, item, position);
                }
            });
            holder.ivAdd.setOnClickListener(view ->
            {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(view, item, position);
                }
            });

        } else if (viewType == PROMO_CODE) {
            PromoCode item = (PromoCode) getItem(position);
            // Promo rows bind only the image, into the advert layout's image view.
            GlideApp.with(context).load(item.getImage()).placeholder(R.drawable.no_image).dontAnimate().into(holder.ivImage);
        } else if (viewType == IListItem.VIEW_TYPE_LOADER) {
            // Each bind of the loader row requests the next page when a callback was given and
            // triggerLoadMore is true.
            if (loadMoreArticles != null && triggerLoadMore) {
                loadMoreArticles.loadMore();
            }
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView ivImage;
        TextView tvTitle;
        TextView tvPrice;
        TextView tvDescription;
        ImageView ivTakeaway;
        ImageView ivUnder18;
        ImageView ivAdd;
        View root;

        public ViewHolder(View root) {

            super(root);
            this.root = root;
            ivImage = root.findViewById(R.id.image);
            tvTitle = root.findViewById(R.id.tvTitle);
            tvPrice = root.findViewById(R.id.tvPrice);
            tvDescription = root.findViewById(R.id.tvDescription);
            ivTakeaway = root.findViewById(R.id.ivTakeaway);
            ivUnder18 = root.findViewById(R.id.ivUnder18);
            ivAdd = root.findViewById(R.id.ivAdd);
        }
    }


    public interface LoadMoreArticles {
        void loadMore();
    }


    @Override
    public void onDataLoaded(DataLoader.Result<Article> result) {

        Article data = result.data;

        // Every modification is reset to its default selection and the count is set to 1, so the
        // article enters the cart with default options and a quantity of one.
        for (Property p : data.getProperties()) {
            for (Modification m : p.getModifications()) {
                m.setIs_selected(m.getIs_default());
            }
        }
        data.setCount(1);

        // A user who is not a group owner gets the article added locally at once, with an
        // AddToCart event and a toast. A group owner's article goes through the server first.
        if (!User.get().isGroupOwner()) {
            Cart.getInstance().addToCart(data, data.getCount());
            EventBus.getDefault().post(new AddToCart());
            // The custom bottom toast needs an Activity, so a plain Toast is used when the context
            // is not an AbsActivity.
            if (mContext instanceof AbsActivity) {
                AbsActivity.showCustomToastBottom((Activity) mContext, mContext.getString(R.string.toast_add_to_basket), R.drawable.toast_success, R.drawable.toast_green);
            } else
                Toast.makeText(mContext, mContext.getString(R.string.toast_add_to_basket), Toast.LENGTH_SHORT).show();
        } else {
            sendArticleToCart(data);
        }

    }

    @Override
    public void onLoadingFinished(int id) {

    }

    @Override
    public void onLoadStarted() {

    }

    private void sendArticleToCart(final Article article) {
        // The request carries the stored group id, the article as JSON and the "add-item" action,
        // and is tied to the app's current activity rather than this adapter's context.
        MyRetrofitCallWrapper<ApiResponse<GroupOrderResponse>> call = new MyRetrofitCallWrapper<>(App.get().getService().sendArticleToCart2(SettingsManager.getGroupId(), article.articleToJson(), "add-item"), App.get().getCurrentActivity(), true);
        call.enqueue(new RetrofitCallWrapper.CallbackAdapter<ApiResponse<GroupOrderResponse>>() {
            @Override
            public void onResponse(@NonNull Call<ApiResponse<GroupOrderResponse>> call, @NonNull Response<ApiResponse<GroupOrderResponse>> response) {
                // The local cart and the AddToCart event are updated only after the server accepts
                // the item, so they stay in step with the group cart. This path shows no toast.
                if (response.isSuccessful()) {
                    Cart.getInstance().addToCart(article, article.getCount());
                    EventBus.getDefault().post(new AddToCart());
                }
            }
        });
    }

}
