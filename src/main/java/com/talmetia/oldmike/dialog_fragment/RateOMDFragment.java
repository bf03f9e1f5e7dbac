/*
 * Shows a titleless dialog that loads the user's rating items over the network, draws one row per
 * item with a text and a rating bar, and sends the chosen ratings back. onCreateView wires the
 * close and send buttons and starts a loader that reports back through onLoadStarted, onDataLoaded
 * and onLoadingFinished on this fragment. onDataLoaded fills the list of rating bars, and the send
 * handler later reads that list. After a successful send the dialog closes and a thank-you dialog
 * opens in its place.
 */
package com.talmetia.oldmike.dialog_fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talmetia.oldmike.App;
import com.talmetia.oldmike.R;
import com.talmetia.oldmike.data_loader.NetworkDataProvider;
import com.talmetia.oldmike.model.Rate;
import com.talmetia.oldmike.model.RatesResponse;
import com.talmetia.oldmike.model.User;
import com.talmetia.oldmike.network.MyRetrofitCallWrapper;
import com.talmetia.oldmike.network.RetrofitCallWrapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.calnedor.dataloader.AndroidDataLoader;
import org.calnedor.dataloader.DataLoader;
import org.calnedor.jutils.widget.RatingBar;

import retrofit2.Call;
import retrofit2.Response;

public class RateOMDFragment extends DialogFragment implements DataLoader.LoadListener<RatesResponse> {

    private ProgressBar pbLoading;

    /**
     * Kept from onCreateView so that onDataLoaded, which runs later, can inflate rows with it.
     */
    LayoutInflater inflater;

    private LinearLayout llContent;

    /**
     * Rating bars in display order, each tagged with its rate id; null until the first data
     * arrives and replaced on every load.
     */
    private ArrayList<RatingBar> list;

    /**
     * Holds only the text view of the most recently built row.
     */
    private TextView tvRates;

    ArrayList<Rate> rateList;

    /**
     * Arguments are an empty bundle, so the dialog needs no input to be recreated.
     */
    public static RateOMDFragment newInstance() {
        Bundle bundle = new Bundle();
        RateOMDFragment fragment = new RateOMDFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
        this.rateList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_rate_omd, viewGroup, false);
        this.inflater = layoutInflater;
        view.findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RateOMDFragment.this.dismiss();
            }
        });
        this.pbLoading = view.findViewById(R.id.pbLoading);
        // Stays hidden until the loader reports through onLoadStarted.
        this.pbLoading.setVisibility(View.GONE);
        view.findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collect rate ids and their ratings as comma-separated lists
                StringBuilder rateIds = new StringBuilder();
                StringBuilder ratings = new StringBuilder();
                // The list is null if send is pressed before any data loaded; both builders then
                // stay empty and the dialog just closes.
                if (RateOMDFragment.this.list != null) {
                    Iterator<RatingBar> it = RateOMDFragment.this.list.iterator();
                    while (it.hasNext()) {
                        RatingBar ratingBar = it.next();
                        // The tag is the rate id set in onDataLoaded, and every entry gets a
                        // trailing comma, so bars tagged 7 and 9 give "7,9,".
                        rateIds.append(ratingBar.getTag());
                        rateIds.append(",");
                        ratings.append(ratingBar.getRating());
                        ratings.append(",");
                    }
                }
                // No rows means there is nothing to send, so the dialog closes without a request.
                if (rateIds.length() == 0 || ratings.length() == 0) {
                    RateOMDFragment.this.dismiss();
                    return;
                }
                // The substrings drop the trailing comma ("7,9," becomes "7,9"); both strings are
                // built in the same loop, so the nth id pairs with the nth rating.
                MyRetrofitCallWrapper myRetrofitCallWrapper = new MyRetrofitCallWrapper(App.get().getService().placeRating(rateIds.substring(0, rateIds.length() - 1), ratings.substring(0, ratings.length() - 1), User.get().getId()), RateOMDFragment.this.getActivity(), false);
                // Only success messages are turned off here; other messages follow the wrapper's
                // policy.
                myRetrofitCallWrapper.setResponseMessagePolicy(new RetrofitCallWrapper.ResponseMessagePolicy().dontShowSuccessMessages());
                myRetrofitCallWrapper.enqueue(new RetrofitCallWrapper.CallbackAdapter() {
                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) {
                        // The adapter's own handling runs first, then the dialog reacts to the
                        // status.
                        super.onResponse(call, response);
                        // An unsuccessful response leaves the dialog open with the user's ratings,
                        // so the send can be repeated.
                        if (response.isSuccessful()) {
                            RateOMDFragment.this.dismiss();
                            RateOMDFragment.this.showThankYouDialog();
                        }
                    }
                });
            }
        });
        // A single network provider fetches the current user's rates; the listener is set before
        // loadData so the start callback reaches this fragment.
        AndroidDataLoader androidDataLoader = new AndroidDataLoader();
        androidDataLoader.addProvider(new NetworkDataProvider(App.get().getService().getRates(User.get().getId())));
        androidDataLoader.setListener(this);
        androidDataLoader.loadData();
        // onDataLoaded adds rows to llContent, so results must arrive after this assignment.
        this.llContent = view.findViewById(R.id.llContent);
        return view;
    }

    @Override
    public void onLoadingFinished(int status) {
        // The progress bar is hidden whatever the status, including after a failed load.
        this.pbLoading.setVisibility(View.GONE);
    }

    @Override
    public void onDataLoaded(DataLoader.Result<RatesResponse> result) {
        List<Rate> ratings = result.data.getRatings();
        Log.i("onDataLoaded", "loaded");
        this.list = new ArrayList<>();
        // Old rows and the old list are discarded, so a repeated load replaces the rows instead of
        // adding to them.
        this.llContent.removeAllViews();
        for (int i = 0; i < ratings.size(); i++) {
            Rate rate = ratings.get(i);
            View row = this.inflater.inflate(R.layout.item_layout_rate, this.llContent, false);
            this.tvRates = row.findViewById(R.id.FTextView2);
            this.tvRates.setText(rate.getRate());
            RatingBar ratingBar = row.findViewById(R.id.rateBar);
            ratingBar.setRating(rate.getRating());
            // The send handler reads this tag back as the id for the rating.
            ratingBar.setTag(rate.getId());
            this.list.add(ratingBar);
            this.llContent.addView(row);
        }
    }

    @Override
    public void onLoadStarted() {
        this.pbLoading.setVisibility(View.VISIBLE);
    }

    /**
     * Any dialog already shown under the same tag is removed in the same transaction that shows
     * the new one, so only one thank-you dialog exists; the transaction goes on the back stack and
     * the new dialog uses the tag the next call looks for.
     */
    private void showThankYouDialog() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment previous = fragmentManager.findFragmentByTag("thank_you_dialog");
        if (previous != null) {
            transaction.remove(previous);
        }
        transaction.addToBackStack(null);
        RateThankYouFragmentDialog.newInstance().show(transaction, "thank_you_dialog");
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle bundle) {
        Dialog dialog = super.onCreateDialog(bundle);
        // FEATURE_NO_TITLE must be requested before the dialog content is set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
}
