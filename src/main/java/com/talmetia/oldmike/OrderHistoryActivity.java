/*
 * Shows the user's past orders in a paged list. PagedLoader builds each page's request through
 * makeNewCallWithPage, which passes the user id and page number, and hands the results to
 * onLoaded. The adapter calls loadMore to request the next page. The drawer entry for history is
 * marked as selected.
 */
package com.talmetia.oldmike;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talmetia.oldmike.adapter.OrderHistoryAdapter;
import com.talmetia.oldmike.model.HistoryResponsePage;
import com.talmetia.oldmike.model.User;
import com.talmetia.oldmike.network.ApiResponse;
import com.talmetia.oldmike.paginator.IListItem;
import com.talmetia.oldmike.paginator.PagedLoader;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class OrderHistoryActivity extends AbsActivity implements View.OnClickListener, PagedLoader.OnLoadListener, PagedLoader.OnNewCallListener, OrderHistoryAdapter.LoadMoreHistories {

    private RecyclerView rvOrderHistory;


    private OrderHistoryAdapter adapter;
    private PagedLoader<HistoryResponsePage> pagedLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_history);
        tvHeaderTitle.setText(R.string.order_history);
        hideLogo();
        // This view is found by hand rather than through ButterKnife, so it must exist in
        // activity_order_history.
        rvOrderHistory = findViewById(R.id.rvListHistory);
        rvOrderHistory.setLayoutManager(new LinearLayoutManager(this));

        adapter = new OrderHistoryAdapter(OrderHistoryActivity.this, new ArrayList<>(), OrderHistoryActivity.this, true);
        rvOrderHistory.setAdapter(adapter);

        pagedLoader = new PagedLoader<>(OrderHistoryActivity.this);
        pagedLoader.setOnLoadListener(OrderHistoryActivity.this);
        // reset then loadNextPage starts the first page, after the listener is set so the result
        // reaches onLoaded.
        pagedLoader.reset();
        pagedLoader.loadNextPage();
    }

    @Override
    public void onClick(View v) {
    }
    @Override
    public void onLoadingFinished() {

    }


    @Override
    public void loadMore() {
        pagedLoader.loadNextPage();
    }

    @Override
    public void onLoaded(boolean success, List<IListItem> data) {
        // Hands the adapter every item loaded so far, not just the latest page's data.
        adapter.addAll(pagedLoader.getItems(), true);
    }

    @Override
    public Call<ApiResponse<HistoryResponsePage>> makeNewCallWithPage(int page) {
        return App.get().getService().getHistory(User.get().getId(), page);
    }

    @Override
    protected int selectedMenuId() {
        // Marks the history entry in the drawer menu as the current screen.
        return R.id.menu_history;
    }

    @Override
    protected boolean isDrawerEnabled() {
        return true;
    }
}
