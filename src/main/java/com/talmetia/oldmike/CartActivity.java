package com.talmetia.oldmike;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.talmetia.oldmike.adapter.CartAdapter;
import com.talmetia.oldmike.bus.AddToCart;
import com.talmetia.oldmike.model.Cart;
import com.talmetia.oldmike.model.GroupOrderResponse;
import com.talmetia.oldmike.model.User;
import com.talmetia.oldmike.network.ApiResponse;
import com.talmetia.oldmike.network.MyRetrofitCallWrapper;
import com.talmetia.oldmike.network.RetrofitCallWrapper;
import com.talmetia.oldmike.utils.SettingsManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The cart lines with their total. A tap on a line edits it in ArticleActivity; the button goes on
 * to ordering. A group owner sees the group order, loaded from the server into the Cart and grouped
 * by joiner.
 */
public class CartActivity extends AbsActivity {
    private static final int EDIT_CODE = 1001;

    private CartAdapter adapter;
    private TextView tvTotal;
    private Button btnOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        hideLogo();
        showBack();
        tvHeaderTitle.setText(R.string.title_cart);
        setSelectedFooterImage(R.id.ivFCart);

        tvTotal = findViewById(R.id.tvTotal);
        btnOrder = findViewById(R.id.btnOrder);
        btnOrder.setOnClickListener(v -> {
            // Coming from the suggestions means they were seen already.
            if (getIntent().getBooleanExtra("fromSuggestions", false))
                startActivity(new Intent(this, EatInOutActivity.class));
            else
                startActivity(new Intent(this, SuggestedActivity.class));
        });
        ListView lvCart = findViewById(R.id.lvCart);
        adapter = new CartAdapter(this, R.layout.layout_cart_item);
        lvCart.setAdapter(adapter);
        lvCart.setOnItemClickListener((parent, view, position, id) -> editItem(position));

        drawCart();
        if (User.get().isGroupOwner())
            loadGroupCart();
    }

    /**
     * The drawer stays on: a group code created from a screen started here posts CreatedGroupCode,
     * which needs the drawer adapter.
     */
    @Override
    protected boolean isDrawerEnabled() {
        return true;
    }

    public CartAdapter getAdapter() {
        return adapter;
    }

    /**
     * position is the adapter position, header rows included; ArticleActivity needs the index in
     * the Cart list.
     */
    private void editItem(int position) {
        Cart.CartItem item = adapter.getItem(position);
        if (item.getType() == Cart.CartItem.VIEW_TYPE_NAME)
            return;
        Intent intent = new Intent(this, ArticleActivity.class)
                .putExtra(ArticleActivity.INTENT_EXTRA_ARTICLE, item)
                .putExtra("position", Cart.getInstance().getItems().indexOf(item));
        // A group owner's edit goes to the server only, so the cart is reloaded on RESULT_OK.
        if (User.get().isGroupOwner())
            startActivityForResult(intent, EDIT_CODE);
        else
            startActivity(intent);
    }

    public void loadGroupCart() {
        Call<ApiResponse<GroupOrderResponse>> call = App.get().getService().getCart(SettingsManager.getGroupId());
        new MyRetrofitCallWrapper<>(call, this, true).enqueue(new RetrofitCallWrapper.CallbackAdapter<ApiResponse<GroupOrderResponse>>() {
            @Override
            public void onResponse(@NonNull Call<ApiResponse<GroupOrderResponse>> call, @NonNull Response<ApiResponse<GroupOrderResponse>> response) {
                // The Cart posts AddToCart when refilled, which redraws the list.
                if (response.isSuccessful() && response.body().getData() != null)
                    Cart.getInstance().addItemsToCart(response.body().getData().getItems(), true);
            }
        });
    }

    private void drawCart() {
        // A copy, because grouping sorts the list it is given.
        adapter.addAll(new ArrayList<>(Cart.getInstance().getItems()), true, User.get().isGroupOwner());
        tvTotal.setText(Cart.getInstance().calculateTotalPrice() + getString(R.string.kr));
        btnOrder.setEnabled(!Cart.getInstance().isEmpty());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == EDIT_CODE && resultCode == RESULT_OK)
            loadGroupCart();
    }

    /**
     * The redraw is queued to run after the poster is done, so a change of several lines is drawn
     * once it is whole.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onMessageEvent(Cart.UpdateCartEvent event) {
        drawCart();
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onCartChanged(AddToCart event) {
        drawCart();
    }
}
