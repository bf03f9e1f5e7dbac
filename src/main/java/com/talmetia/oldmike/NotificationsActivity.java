/*
 * Lists notifications page by page. PagedLoader asks makeNewCallWithPage for each page's call and
 * reports to onLoaded, and the adapter's load-more callback requests the next page. On open, it
 * also marks notifications as seen on the server without any message to the user, and hides the
 * indicator once that call returns a response. Back, from the header or the system, restarts
 * MainActivity as a fresh task.
 */
package com.talmetia.oldmike;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talmetia.oldmike.adapter.NotificationsAdapter;
import com.talmetia.oldmike.adapter.RVAdapterArticles;
import com.talmetia.oldmike.model.Notification;
import com.talmetia.oldmike.network.ApiResponse;
import com.talmetia.oldmike.network.MyRetrofitCallWrapper;
import com.talmetia.oldmike.network.RetrofitCallWrapper;
import com.talmetia.oldmike.paginator.IListItem;
import com.talmetia.oldmike.paginator.PagedLoader;
import com.talmetia.oldmike.utils.SettingsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

public class NotificationsActivity extends AbsActivity implements RVAdapterArticles.LoadMoreArticles,
        PagedLoader.OnLoadListener, PagedLoader.OnNewCallListener {

    @BindView(R.id.rvNotifications)
    protected RecyclerView rvNotifications;

    private NotificationsAdapter adapter;
    private PagedLoader<Notification.NotificationPage> pagedLoader;

    public static void start(Context context) {
        context.startActivity(new Intent(context, NotificationsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notificatoins);
        ButterKnife.bind(this);
        hideLogo();
        tvHeaderTitle.setText(R.string.notifications);

        // Starts with an empty list; this activity is passed as the load-more listener.
        adapter = new NotificationsAdapter(NotificationsActivity.this, new ArrayList<>(), NotificationsActivity.this, true);

        rvNotifications.setLayoutManager(new LinearLayoutManager(this));
        rvNotifications.setAdapter(adapter);

        // The listener is set before the first loadNextPage so the first page reaches onLoaded.
        pagedLoader = new PagedLoader<>(NotificationsActivity.this);
        pagedLoader.setOnLoadListener(NotificationsActivity.this);
        pagedLoader.reset();
        pagedLoader.loadNextPage();

        // Mark notifications as seen silently
        MyRetrofitCallWrapper<ApiResponse> seenCallWrapper = new MyRetrofitCallWrapper<>(App.get().getService().seenNotifications(SettingsManager.getActiveAccountId()), this, false);
        // Both success and error messages are turned off, so the seen call never shows feedback.
        seenCallWrapper.setResponseMessagePolicy(new RetrofitCallWrapper.ResponseMessagePolicy().dontShowSuccessMessages().dontShowErrorMessages());
        seenCallWrapper.enqueue(new RetrofitCallWrapper.CallbackAdapter<ApiResponse>() {
            @Override
            public void onResponse(@NonNull Call<ApiResponse> call, @NonNull Response<ApiResponse> callResponse) {
                super.onResponse(call, callResponse);
                // The indicator is hidden only when a response arrives; on failure it stays
                // visible.
                hideNotificationsIndicator();
            }

            @Override
            public void onFailure(@NonNull Call<ApiResponse> call, @NonNull Throwable e) {
                super.onFailure(call, e);
            }

        });
    }

    @Override
    public void loadMore() {
        pagedLoader.loadNextPage();
    }

    @Override
    public void onLoaded(boolean success, List<IListItem> data) {
        // Passes the loader's full accumulated item list, not just data, so the adapter is given
        // every page loaded so far.
        adapter.addAll(pagedLoader.getItems(), true);
    }

    @Override
    public void onLoadingFinished() {

    }

    @Override
    public void onBackClick(View v) {
        // NEW_TASK with CLEAR_TASK leaves MainActivity as the only activity; super then finishes
        // this screen.
        startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        super.onBackClick(v);
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        super.onBackPressed();
    }

    @Override
    public Call<ApiResponse<Notification.NotificationPage>> makeNewCallWithPage(int page) {
        // Swedish gives "swe" as its ISO3 code, so sv_SE requests Swedish text, and any other
        // language, for example de_DE, requests "en".
        if (Locale.getDefault().getISO3Language().equalsIgnoreCase("SWE")) {
            return App.get().getService().getNotifications(SettingsManager.getActiveAccountId(), page, "customer", "swe");
        } else {
            return App.get().getService().getNotifications(SettingsManager.getActiveAccountId(), page, "customer", "en");
        }
    }

    @Override
    protected boolean isDrawerEnabled() {
       return true;
    }
}
