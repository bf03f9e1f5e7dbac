/*
 * Lists the signed-in user's promo codes in a RecyclerView, with a text shown when there are none.
 * onCreate builds an AndroidDataLoader over a NetworkDataProvider wrapping the promo-code request
 * and registers the activity as its listener, so onDataLoaded fills the adapter and
 * onLoadingFinished reports the end. Loading starts only for a logged-in user who is not a guest;
 * otherwise the list stays empty and the empty text keeps its layout visibility.
 */
package com.talmetia.oldmike;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talmetia.oldmike.adapter.PromoCodeAdapter;
import com.talmetia.oldmike.data_loader.NetworkDataProvider;
import com.talmetia.oldmike.model.PromocodesResponse;
import com.talmetia.oldmike.model.User;

import java.util.ArrayList;

import org.calnedor.dataloader.AndroidDataLoader;
import org.calnedor.dataloader.DataLoader;

public class PromoCodeActivity extends AbsActivity implements DataLoader.LoadListener<PromocodesResponse> {
    private PromoCodeAdapter adapter;
    private TextView tvNoPromocodes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo_code);
        hideLogo();

        tvHeaderTitle.setText(R.string.promo_code);
        tvNoPromocodes = findViewById(R.id.tvNoPromocodes);
        RecyclerView listCodes = findViewById(R.id.listCodes);
        listCodes.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts empty; onDataLoaded supplies the rows.
        adapter = new PromoCodeAdapter(this, new ArrayList<>());
        listCodes.setAdapter(adapter);

        if ( User.isLoggedIn() ) {
            NetworkDataProvider provider = new NetworkDataProvider<>(App.get().getService().getPromoCodes(User.get().getId()));
            DataLoader dataLoader = new AndroidDataLoader<>();
            dataLoader.addProvider(provider);
            dataLoader.setListener(this);
            // A guest gets a configured loader that is never started, so no listener callback
            // runs.
            if (!User.get().isGuest()) dataLoader.loadData();
        }
    }

    @Override
    protected boolean isDrawerEnabled() {
        return true;
    }

    @Override
    protected int selectedMenuId() {
        return R.id.menu_promo_code;
    }

    @Override
    public void onLoadStarted() {

    }

    @Override
    public void onLoadingFinished(int status) {
        Log.i("onDataLoaded", "loaded");
        // STATUS_NOT_LOADED (nothing loaded) shows the empty-state text. A loaded list has set it in
        // onDataLoaded, which runs before this.
        if (status == DataLoader.STATUS_NOT_LOADED) {
            tvNoPromocodes.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDataLoaded(DataLoader.Result<PromocodesResponse> result) {
        PromocodesResponse response = result.data;
        Log.i("onDataLoaded", "loaded");
        adapter.addAll(response.getPromocodes(), true);
        // Null and empty lists both count as no codes; a response with zero codes shows the text,
        // one with three hides it.
        if (response.getPromocodes() == null || response.getPromocodes().size() == 0)
            tvNoPromocodes.setVisibility(View.VISIBLE);
        else tvNoPromocodes.setVisibility(View.GONE);
    }
}
