/*
 * Fetches dashboard data and lists its takeaway order ids in a full-width dialog. onCreateView
 * builds an empty Adapter, creates the getDashboardInfo call and a callback that replaces the
 * adapter's list with the ids, then enqueues the call. refreshIds clones that stored call and
 * reuses the same callback, so it depends on onCreateView having run first. Each list entry is
 * split at its first space into two lines.
 */
package com.talmetia.oldmike.dialog_fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talmetia.oldmike.App;
import com.talmetia.oldmike.R;
import com.talmetia.oldmike.model.DashboardData;
import com.talmetia.oldmike.network.ApiResponse;
import com.talmetia.oldmike.network.RetrofitCallWrapper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class OrderIdDialog extends DialogFragment {

    public static final String CART_ITEM_ID = "cart_item_id";
    private TextView tvId;
    private RecyclerView lvId;
    private Adapter adapter;
    private Call call;
    private RetrofitCallWrapper.CallbackAdapter callbackAdapter;

    public static OrderIdDialog newInstance() {

        Bundle args = new Bundle();
        OrderIdDialog fragment = new OrderIdDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * This runs on every start and stretches the window to full width, with the height following
     * the content.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_order_id, container, false);
        tvId = view.findViewById(R.id.tv_id);

        lvId = view.findViewById(R.id.lv_id);
        lvId.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new Adapter(getContext(), new ArrayList<>());
        lvId.setAdapter(adapter);
        // The call is kept so refreshIds can clone it later.
        call = App.get().getService().getDashboardInfo();
        // The callback is kept in a field so each refresh reuses the same handling.
        callbackAdapter = new RetrofitCallWrapper.CallbackAdapter() {
            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                super.onResponse(call, response);
                // Retrofit gives a null body for error responses, so those leave the list
                // unchanged.
                if (response != null && response.body() != null) {
                    // The cast is unchecked because the call and callback use raw types.
                    DashboardData data = ((ApiResponse<DashboardData>) response.body()).getData();
                    // Passing true replaces the list, so repeated refreshes do not pile up
                    // duplicates.
                    adapter.addAll(data.getTakeawayOrdersID(), true);

                }
            }
        };
        call.enqueue(callbackAdapter);

        ImageView ivClose = view.findViewById(R.id.ivClose);
        ivClose.setOnClickListener(v -> OrderIdDialog.this.dismiss());

        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog result = super.onCreateDialog(savedInstanceState);
        result.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return result;
    }

    public void refreshIds() {
        // A Retrofit Call can be executed only once, so each refresh enqueues a clone carrying the
        // same request.
        Call clone = call.clone();
        clone.enqueue(callbackAdapter);
    }

    public class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {
        List<String> list;
        Context context;

        /**
         * The adapter keeps the list it is given and changes it in place through addAll.
         */
        Adapter(Context c, List<String> list) {
            context = c;
            this.list = list;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.mytextview, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // A limit of 2 splits only at the first space. For example, "A12 John Smith" gives
            // "A12" and "John Smith", shown as "A12\nJohn Smith". "A12" with no space stays one
            // line.
            String[] parts = list.get(position).split(" ", 2);
            holder.tvItem.setText(parts[0] + (parts.length == 2 ? "\n" + parts[1] : ""));

        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * With false, the new ids are appended after the current ones.
         */
        public void addAll(List<String> list, boolean clearOldList) {
            if (clearOldList) {
                this.list.clear();
            }
            this.list.addAll(list);
            notifyDataSetChanged();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvItem;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                // The row layout reuses the tv_id id for its text.
                tvItem = itemView.findViewById(R.id.tv_id);

            }
        }
    }

}
