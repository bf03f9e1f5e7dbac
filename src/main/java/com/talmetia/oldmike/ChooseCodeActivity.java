/*
 * The screen opens with an empty list, fetches the user's promo codes once and fills the adapter
 * from the reply. A tap on a code, or on the remove button, sets the result and finishes. Leaving
 * by back sets no result, so the caller keeps its current choice.
 */
package com.talmetia.oldmike;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talmetia.oldmike.adapter.PromoCodeAdapter;
import com.talmetia.oldmike.model.PromoCode;
import com.talmetia.oldmike.model.PromocodesResponse;
import com.talmetia.oldmike.model.User;
import com.talmetia.oldmike.network.ApiResponse;
import com.talmetia.oldmike.network.MyRetrofitCallWrapper;
import com.talmetia.oldmike.network.RetrofitCallWrapper;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Lets the bill pick one of the user's promo codes ("promo_code_id" = the PromoCode) or drop the
 * chosen one ("cancel"). Both come back as RESULT_OK.
 */
public class ChooseCodeActivity extends AbsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_code);
        hideLogo();
        hideFooter();
        showBack();
        tvHeaderTitle.setText(R.string.promo_code);

        TextView tvNoPromocodes = findViewById(R.id.tvNoPromocodes);
        View btnRemovePromo = findViewById(R.id.btnRemovePromo);
        // Dropping a code is offered only when one is chosen.
        btnRemovePromo.setVisibility(getIntent().getParcelableExtra("chosenPromo") != null ? View.VISIBLE : View.GONE);
        btnRemovePromo.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra("cancel", true));
            finish();
        });

        RecyclerView listCodes = findViewById(R.id.listCodes);
        listCodes.setLayoutManager(new LinearLayoutManager(this));
        // Starts empty so the list is shown before the reply arrives.
        PromoCodeAdapter adapter = new PromoCodeAdapter(this, new ArrayList<>());
        adapter.setOnItemClickListener((view, item, position) -> {
            setResult(RESULT_OK, new Intent().putExtra("promo_code_id", item));
            finish();
        });
        listCodes.setAdapter(adapter);

        MyRetrofitCallWrapper<ApiResponse<PromocodesResponse>> wrapper = new MyRetrofitCallWrapper<>(App.get().getService().getPromoCodes(User.get().getId()), this, true);
        // A successful read shows no message; the list itself is the result.
        wrapper.setResponseMessagePolicy(new RetrofitCallWrapper.ResponseMessagePolicy().dontShowSuccessMessages());
        wrapper.enqueue(new RetrofitCallWrapper.CallbackAdapter<ApiResponse<PromocodesResponse>>() {
            @Override
            public void onResponse(@NonNull Call<ApiResponse<PromocodesResponse>> call, @NonNull Response<ApiResponse<PromocodesResponse>> response) {
                if (response.isSuccessful() && response.body().getData() != null)
                    adapter.addAll(response.body().getData().getPromocodes(), true);
                // Runs on every response, failed ones included, so a failed load also shows the
                // no-codes text.
                tvNoPromocodes.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }
}
