/*
 * On create, one getLocation call is sent. For each restaurant in a successful reply, a row is
 * inflated, its four texts are set from the location, and it is appended to the container in reply
 * order. A failed reply, missing data or a null restaurant list leaves the container empty. The
 * screen keeps the drawer, with the restaurants item marked.
 */
package com.talmetia.oldmike;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.talmetia.oldmike.model.RLocation;
import com.talmetia.oldmike.network.ApiResponse;
import com.talmetia.oldmike.network.MyRetrofitCallWrapper;
import com.talmetia.oldmike.network.RetrofitCallWrapper;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The restaurants with name, address, phone and opening hours, as settings/read returns them.
 */
public class LocationsActivity extends AbsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locations);
        hideLogo();
        tvHeaderTitle.setText(R.string.restaurants);
        LinearLayout llLocations = findViewById(R.id.llLocations);

        MyRetrofitCallWrapper<ApiResponse<RLocation>> wrapper = new MyRetrofitCallWrapper<>(App.get().getService().getLocation(), this, true);
        // A successful read shows no message, because the rows show the result.
        wrapper.setResponseMessagePolicy(new RetrofitCallWrapper.ResponseMessagePolicy().dontShowSuccessMessages());
        wrapper.enqueue(new RetrofitCallWrapper.CallbackAdapter<ApiResponse<RLocation>>() {
            @Override
            public void onResponse(@NonNull Call<ApiResponse<RLocation>> call, @NonNull Response<ApiResponse<RLocation>> response) {
                if (!response.isSuccessful() || response.body().getData() == null || response.body().getData().getRestaurants() == null)
                    return;
                for (RLocation.Location location : response.body().getData().getRestaurants()) {
                    // The container is given as parent so the row's layout params apply, with
                    // attach false because addView below adds the row.
                    View row = LayoutInflater.from(LocationsActivity.this).inflate(R.layout.layout_location_item, llLocations, false);
                    ((TextView) row.findViewById(R.id.tvName)).setText(location.getName());
                    ((TextView) row.findViewById(R.id.tvAddress)).setText(location.getAddress());
                    ((TextView) row.findViewById(R.id.tvPhone)).setText(location.getPhone());
                    ((TextView) row.findViewById(R.id.tvOpeningHours)).setText(location.getOpening_hours());
                    llLocations.addView(row);
                }
            }
        });
    }

    @Override
    protected boolean isDrawerEnabled() {
        return true;
    }

    @Override
    protected int selectedMenuId() {
        // Marks the restaurants entry as the current one in the drawer menu.
        return R.id.menu_restaurants;
    }
}
