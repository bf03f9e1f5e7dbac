/*
 * Feeds a ListView with a cart made of two kinds of rows: article rows showing title, price, image
 * and a delete button, and header rows carrying a joiner's name. Callers fill it through addAll,
 * which either appends the given items or, for a bill, sorts them by joiner id and inserts a
 * header before each joiner's items via groupItems. The adapter keeps its own items list and reads
 * it in getItem, getCount and getView instead of the ArrayAdapter storage. Tapping a delete icon
 * opens DeleteFromCartDialog in the hosting CartActivity with that row's position.
 */
package com.talmetia.oldmike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.talmetia.oldmike.CartActivity;
import com.talmetia.oldmike.GlideApp;
import com.talmetia.oldmike.R;
import com.talmetia.oldmike.dialog_fragment.DeleteFromCartDialog;
import com.talmetia.oldmike.model.Cart;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CartAdapter extends ArrayAdapter<Cart.CartItem> {

    private Context mContext;
    /**
     * Backing list for every row the ListView shows, headers included; the ArrayAdapter's own list
     * stays empty because getItem and getCount read this one.
     */
    private ArrayList<Cart.CartItem> items = new ArrayList<>();
    private LayoutInflater mInflater;
    /**
     * Fragment tag used to find and replace a delete dialog that is already showing.
     */
    public static final String DELETE_FROM_CART_DIALOG = "delete_from_cart_dialog";

    public CartAdapter(@NonNull Context context, @LayoutRes int resource) {
        super(context, resource);
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }


    @Nullable
    @Override
    public Cart.CartItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Two row layouts are recycled separately; ListView requires every value returned by
     * getItemViewType to lie between 0 and 1 here.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * The type stored on each item chooses the layout; groupItems sets it, and items added without
     * grouping must already carry one.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        Cart.CartItem item = items.get(position);

        switch (getItemViewType(position)) {
            case Cart.CartItem.VIEW_TYPE_ITEM:// article row

                ViewHolder viewHolder;
                // ListView only hands back a recycled convertView of the same view type, so its
                // tag holds the matching holder; new views look up their children once and store
                // them in the tag.
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.layout_cart_item, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.ivImage = convertView.findViewById(R.id.ivImage);
                    viewHolder.ivDelete = convertView.findViewById(R.id.ivDelete);
                    viewHolder.tvName = convertView.findViewById(R.id.tvName);
                    viewHolder.tvPrice = convertView.findViewById(R.id.tvPrice);
                    viewHolder.tvModified = convertView.findViewById(R.id.tv_modified);

                    convertView.setTag(viewHolder);

                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                // Several units show as "3X title"; the price is the article price plus its
                // getMyPrice amount, times the article's own count, e.g. (49.5 + 10) × 3 = 178.5
                // shown as "178.50" followed by the currency string.
                if (item.getCount() > 1) {
                    viewHolder.tvName.setText(item.getCount() + "X " + item.getArticle().getTitle());
                    double itemTotalPrice = (item.getArticle().getPrice().doubleValue() + item.getArticle().getMyPrice().doubleValue()) * item.getArticle().getCount();
                    // new BigDecimal(double) keeps the exact binary value of the double, so
                    // setScale(2, ROUND_HALF_EVEN) is what trims it to two decimals.
                    viewHolder.tvPrice.setText(new BigDecimal(itemTotalPrice).setScale(2, BigDecimal.ROUND_HALF_EVEN).toString() + getContext().getString(R.string.kr));
                } else {

                    viewHolder.tvName.setText(item.getArticle().getTitle());
                    viewHolder.tvPrice.setText(new BigDecimal(item.getArticle().getMyPrice().doubleValue() + item.getArticle().getPrice().doubleValue()).setScale(2, BigDecimal.ROUND_HALF_EVEN).toString() + getContext().getString(R.string.kr));
                }

                // Both branches set visibility because a recycled row may still show the label
                // from the article it displayed before.
                if (item.getArticle().isNotChanged()) {
                    viewHolder.tvModified.setVisibility(View.GONE);
                } else {
                    viewHolder.tvModified.setVisibility(View.VISIBLE);
                }

                // The placeholder shows until the image loads, and dontAnimate skips the fade that
                // would otherwise replay each time a recycled row is rebound.
                GlideApp.with(mContext)
                        .load(item.getArticle().getImage())
                        .placeholder(R.drawable.no_image)
                        .dontAnimate()
                        .into(viewHolder.ivImage);

                // The listener is replaced on every bind so it carries this row's position, not
                // the position the recycled view had before.
                viewHolder.ivDelete.setOnClickListener(v -> showYesNoDialog(position));

                break;
            case Cart.CartItem.VIEW_TYPE_NAME:// joiner name header

                ViewHolderName viewHolderName;
                if (convertView == null) {
                    viewHolderName = new ViewHolderName();
                    convertView = mInflater.inflate(R.layout.layout_cart_name, parent, false);
                    convertView.setTag(viewHolderName);
                    viewHolderName.tvName = convertView.findViewById(R.id.tvName);
                } else {
                    viewHolderName = (ViewHolderName) convertView.getTag();
                }

                viewHolderName.tvName.setText(item.getJoinerName());
                break;
        }

        return convertView;
    }

    /**
     * clear drops existing rows first; isBill routes the items through groupItems so headers are
     * added, otherwise they are appended unchanged. With isBill the caller's list is sorted in
     * place and its items are retyped.
     */
    public void addAll(List<Cart.CartItem> items, boolean clear, boolean isBill) {
        if (clear) {
            this.items.clear();
        }
        if (isBill) {
            List<Cart.CartItem> res = groupItems(items);
            this.items.addAll(res);
        } else {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * Sort cart items by joiner and group them by joiner name
     *
     * @param input Users shopping cart list
     * @return Array of input sorted by joiner and grouped by joiner name
     */
    private List<Cart.CartItem> groupItems(List<Cart.CartItem> input) {

        // sort input
        Collections.sort(input, (o1, o2) -> {
            // Orders by joiner id ascending; Collections.sort is stable, so items of one joiner
            // keep their incoming order.
            int result = 0;
            if (o1.getJoinerId() < o2.getJoinerId()) {
                result = -1;
            } else if (o1.getJoinerId() > o2.getJoinerId()) {
                result = 1;
            } else if (o1.getJoinerId() == o2.getJoinerId()) {
                result = Long.compare(o1.getJoinerId(), o2.getJoinerId());
            }
            return result;
        });

        // Built in sorted order: for each item a header is added first unless one with the same
        // name, ignoring case, is already present, then the item itself. Example: joiners [5
        // "Ann", 0, 5 "Ann"] become ["my order", item of 0, "Ann", item of 5, item of 5].
        ArrayList<Cart.CartItem> res = new ArrayList<>();
        for (int i = 0; i < input.size(); i++) {
            //joiner name
            if (input.get(i).getJoinerId() == 0) {
                // Joiner id 0 is headed "my order" instead of a stored name.
                Cart.CartItem g = new Cart.CartItem();
                g.setJoinerName("my order");
                g.setType(Cart.CartItem.VIEW_TYPE_NAME);
                boolean exists = false;
                for (Cart.CartItem tmpg : res) {
                    if (tmpg.getJoinerName() != null && g.getJoinerName() != null && tmpg.getJoinerName().equalsIgnoreCase(g.getJoinerName())) {
                        exists = true;
                    }
                }
                if (!exists) {
                    res.add(g);
                }
            } else {
                Cart.CartItem g = new Cart.CartItem();
                g.setJoinerName(input.get(i).getJoinerName());
                g.setType(Cart.CartItem.VIEW_TYPE_NAME);
                // A header whose name is null never matches, so a joiner without a name gets a
                // header before each of its items; two joiners with equal names share the first
                // header.
                boolean exists = false;
                for (Cart.CartItem tmpg : res) {
                    if (tmpg.getJoinerName() != null && g.getJoinerName() != null && tmpg.getJoinerName().equalsIgnoreCase(g.getJoinerName())) {
                        exists = true;
                    }
                }
                if (!exists) {
                    res.add(g);
                }
            }

            //tmp ojbect
            Cart.CartItem g1 = input.get(i);
            // The caller's item object is reused and retyped in place, so it renders as an article
            // row.
            g1.setType(Cart.CartItem.VIEW_TYPE_ITEM);// type of object
            res.add(g1);
        }

        return res;
    }


    /**
     * mContext must be a CartActivity, otherwise the cast throws. An earlier dialog under the same
     * tag is removed in the same transaction, and show commits that transaction with the new
     * dialog added to the back stack.
     */
    private void showYesNoDialog(int position) {
        FragmentTransaction ft = ((CartActivity) mContext).getSupportFragmentManager().beginTransaction();
        Fragment prev = ((CartActivity) mContext).getSupportFragmentManager()
                .findFragmentByTag(DELETE_FROM_CART_DIALOG);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        DeleteFromCartDialog dialogFragment = DeleteFromCartDialog.newInstance(position);
        dialogFragment.show(ft, DELETE_FROM_CART_DIALOG);
    }

    /**
     * Caches the article row's child views in the row's tag.
     */
    public class ViewHolder {
        public ImageView ivImage;
        public ImageView ivDelete;
        public TextView tvName;
        public TextView tvPrice;
        public TextView tvModified;
    }

    /**
     * Caches the header row's name view.
     */
    public class ViewHolderName {
        public TextView tvName;
    }
}
