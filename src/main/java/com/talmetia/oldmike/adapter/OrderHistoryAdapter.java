/*
 * Shows a paged list of past orders, each with a date, a total and one text line per product,
 * followed by a loader row that asks the host for more orders when it is bound. Tapping "order
 * again" on a non-group order first asks the server whether the order's items are available. A
 * successful response opens an OrderAgainDialog with this adapter as its listener, which then
 * either replaces the cart with the order's products and opens CartActivity, or just dismisses the
 * dialog. The context must be a FragmentActivity, and an AbsActivity for the availability call,
 * because it is cast to both.
 */
package com.talmetia.oldmike.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.talmetia.oldmike.AbsActivity;
import com.talmetia.oldmike.App;
import com.talmetia.oldmike.CartActivity;
import com.talmetia.oldmike.R;
import com.talmetia.oldmike.dialog_fragment.OrderAgainDialog;
import com.talmetia.oldmike.model.Cart;
import com.talmetia.oldmike.model.Item;
import com.talmetia.oldmike.model.Order;
import com.talmetia.oldmike.network.ApiResponse;
import com.talmetia.oldmike.network.MyRetrofitCallWrapper;
import com.talmetia.oldmike.network.RetrofitCallWrapper;
import com.talmetia.oldmike.paginator.IListItem;
import com.talmetia.oldmike.utils.RVArrayAdapter;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderHistoryAdapter extends RVArrayAdapter<IListItem> implements OrderAgainDialog.OnOrderAgainListener {

    /**
     * Fragment tag used to show the dialog and to find it again when replacing or dismissing it.
     */
    public static final String ORDER_AGAIN_DIALOG = "order_again_dialog";
    /**
     * When false, binding the loader row does not request another page.
     */
    private boolean triggerLoadMore;
    private LoadMoreHistories loadMoreHistories;
    private Context mContext;
    private LayoutInflater inflater;
    private int adapterPosition;

    /**
     * loadMoreHistories may be null, in which case the loader row never requests more.
     */
    public OrderHistoryAdapter(@NonNull Context context, @NonNull List<IListItem> items, LoadMoreHistories loadMoreHistories, boolean triggerLoadMore) {
        super(context, items);
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        this.loadMoreHistories = loadMoreHistories;
        this.triggerLoadMore = triggerLoadMore;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than an order, such as the loader, gets the loader layout.
        if (viewType == Order.VIEW_TYPE_ORDER) {
            return new ViewHolder(inflater.inflate(R.layout.layout_order_history_item, parent, false));
        } else {
            return new ViewHolder(inflater.inflate(R.layout.layout_list_loader, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder0, int position) {
        final ViewHolder holder = (ViewHolder) holder0;
        if (getItemViewType(position) == Order.VIEW_TYPE_ORDER) {
            final Order item = (Order) getItem(position);
            holder.tvTotal.setText(String.format(mContext.getString(R.string.price), item.getValue()));
            holder.tvDate.setText(item.getCreated_at());

            // Holders are recycled, so product rows from a previously bound order are removed
            // before this order's rows are added; without this the lines would pile up.
            holder.llItems.removeAllViews();
            for (Item i : item.getProducts()) {
                TextView tvItem = (TextView) inflater.inflate(R.layout.layout_order_item, (ViewGroup) holder.itemView, false);
                // Each product line is formatted from the history_item string with count, title
                // and price, in that argument order.
                String sOrderItem = String.format(mContext.getString(R.string.history_item), i.getCount(), i.getDetails().getTitle(), i.getDetails().getPrice());
                tvItem.setText(sOrderItem);
                holder.llItems.addView(tvItem);
            }
            if (item.isIs_group_order()) {
                // hide button for group orders
                holder.btnOrderAgain.setVisibility(View.GONE);
            } else {
                holder.btnOrderAgain.setVisibility(View.VISIBLE);
                holder.btnOrderAgain.setOnClickListener(
                        view -> {
                            // The position captured here is the one at bind time; it is passed to
                            // the dialog and back to onYes to look the order up again.
                            MyRetrofitCallWrapper<ApiResponse> retrofitCallWrapper = new MyRetrofitCallWrapper<>(App.get().getService().isOrderItemsAvailable(item.getId()), ((AbsActivity) context), true);
                            retrofitCallWrapper.setResponseMessagePolicy(new RetrofitCallWrapper.ResponseMessagePolicy().dontShowSuccessMessages());
                            // Only a successful HTTP response opens the dialog; unsuccessful
                            // responses and failures are not handled in this callback.
                            retrofitCallWrapper.enqueue(new Callback<ApiResponse>() {
                                @Override
                                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                                    if (response.isSuccessful()) {
                                        showYesNoDialog(position);
                                    }
                                }

                                @Override
                                public void onFailure(Call<ApiResponse> call, Throwable t) {
                                }
                            });
                        }
                );
            }
        } else if (getItemViewType(position) == IListItem.VIEW_TYPE_LOADER) {
            // Binding the loader row signals that the end of the list was reached, so each bind of
            // it calls loadMore.
            if (loadMoreHistories != null && triggerLoadMore) {
                loadMoreHistories.loadMore();
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The row type comes from the item itself, so orders and loader entries can share one
        // list.
        return getItem(position).getViewType();
    }

    @Override
    public void onYes(int adapterPosition) {
        // The cart is emptied first so that it ends up holding only this order's products; then
        // the dialog is dismissed and the cart screen is opened.
        Cart.getInstance().getItems().clear();
        Cart.getInstance().addItemsToCart(((Order) getItem(adapterPosition)).getProducts(), true);
        OrderAgainDialog fragment = (OrderAgainDialog) ((FragmentActivity) mContext).
                getSupportFragmentManager().findFragmentByTag(ORDER_AGAIN_DIALOG);
        if (fragment != null)
            fragment.dismiss();
        context.startActivity(new Intent(context, CartActivity.class));
    }

    @Override
    public void onNo() {
        OrderAgainDialog fragment = (OrderAgainDialog) ((FragmentActivity) mContext).
                getSupportFragmentManager().findFragmentByTag(ORDER_AGAIN_DIALOG);
        if (fragment != null)
            fragment.dismiss();

    }

    public interface LoadMoreHistories {
        void loadMore();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvDate;
        public TextView tvTotal;
        public Button btnOrderAgain;
        public LinearLayout llItems;

        public ViewHolder(View root) {
            super(root);
            tvDate = root.findViewById(R.id.tvDate);
            tvTotal = root.findViewById(R.id.tvTotal);
            btnOrderAgain = root.findViewById(R.id.btn_finish);
            llItems = root.findViewById(R.id.llItems);
        }
    }

    final void showYesNoDialog(final int adapterPosition) {

        // A dialog still showing under the same tag is removed in the same transaction, so it is
        // replaced rather than stacked. The transaction is added to the back stack, so Back pops
        // it.
        FragmentTransaction ft = ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction();
        Fragment prev = ((FragmentActivity) mContext).getSupportFragmentManager().findFragmentByTag(ORDER_AGAIN_DIALOG);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // The dialog receives the adapter position through newInstance and this adapter as its
        // listener, so its yes or no choice arrives at onYes or onNo with that position.
        OrderAgainDialog fragment = OrderAgainDialog.newInstance(adapterPosition);
        fragment.show(ft, ORDER_AGAIN_DIALOG);
        fragment.setListener(this);
    }
}
