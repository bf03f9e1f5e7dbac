package com.talmetia.oldmike.dialog_fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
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

/**
 * Dialog listing the rates fetched for the current user, each with a rating bar, and sending all
 * chosen ratings back in one request.
 */
public class RateOMDFragment extends DialogFragment implements DataLoader.LoadListener<RatesResponse> {

    private ProgressBar pbLoading;

    LayoutInflater inflater;

    private LinearLayout llContent;

    /**
     * Rating bars in display order, each tagged with its rate id. Stays null until the first load
     * delivers data.
     */
    private ArrayList<RatingBar> list;

    private TextView tvRates;

    ArrayList<Rate> rateList;

    public static RateOMDFragment newInstance() {
        Bundle bundle = new Bundle();
        RateOMDFragment fragment = new RateOMDFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Style 1 is STYLE_NO_TITLE, combined with a minimum-width dialog theme.
        setStyle(1, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
        this.rateList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_rate_omd, viewGroup, false);
        this.inflater = layoutInflater;
        ((ImageView) inflate.findViewById(R.id.ivClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RateOMDFragment.this.dismiss();
            }
        });
        ProgressBar progressBar = (ProgressBar) inflate.findViewById(R.id.pbLoading);
        this.pbLoading = progressBar;
        progressBar.setVisibility(8);
        ((Button) inflate.findViewById(R.id.btnSend)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collect rate ids and their ratings as comma-separated lists
                StringBuilder sb = new StringBuilder();
                StringBuilder sb2 = new StringBuilder();
                // Ids and ratings are appended in the same loop, so the two lists pair up by
                // position. For example, ids 3 and 7 build "3,7,", which the trailing-comma cut
                // below turns into "3,7".
                if (RateOMDFragment.this.list != null) {
                    Iterator it = RateOMDFragment.this.list.iterator();
                    while (it.hasNext()) {
                        RatingBar ratingBar = (RatingBar) it.next();
                        ratingBar.getRating();
                        sb.append(ratingBar.getTag());
                        sb.append(",");
                        sb2.append(ratingBar.getRating());
                        sb2.append(",");
                    }
                }
                // With no bars (nothing loaded yet, or an empty rate list) the dialog just closes
                // and no request is sent.
                if (sb.length() == 0 || sb2.length() == 0) {
                    RateOMDFragment.this.dismiss();
                    return;
                }
                MyRetrofitCallWrapper myRetrofitCallWrapper = new MyRetrofitCallWrapper(App.get().getService().placeRating(sb.substring(0, sb.length() - 1), sb2.substring(0, sb2.length() - 1), User.get().getId().longValue()), RateOMDFragment.this.getActivity(), false);
                // Success messages are suppressed and the thank-you dialog follows instead. Error
                // messages stay with the wrapper.
                myRetrofitCallWrapper.setResponseMessagePolicy(new RetrofitCallWrapper.ResponseMessagePolicy().dontShowSuccessMessages());
                myRetrofitCallWrapper.enqueue(new RetrofitCallWrapper.CallbackAdapter() {
                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) {
                        super.onResponse(call, response);
                        // Only a successful response closes this dialog and opens the thank-you
                        // dialog. Otherwise this dialog stays open and can be sent again.
                        if (response.isSuccessful()) {
                            RateOMDFragment.this.dismiss();
                            RateOMDFragment.this.showThankYouDialog();
                        }
                    }
                });
            }
        });
        // Rates are requested each time the view is created, and results arrive through the
        // LoadListener callbacks below. The listener is set before loadData so no callback is
        // missed.
        AndroidDataLoader androidDataLoader = new AndroidDataLoader();
        androidDataLoader.addProvider(new NetworkDataProvider(App.get().getService().getRates(User.get().getId())));
        androidDataLoader.setListener(this);
        androidDataLoader.loadData();
        this.llContent = (LinearLayout) inflate.findViewById(R.id.llContent);
        return inflate;
    }

    @Override
    public void onLoadingFinished(int i) {
        this.pbLoading.setVisibility(8);
    }

    @Override
    public void onDataLoaded(DataLoader.Result<RatesResponse> result) {
        // Rows and the bar list are rebuilt from scratch, so a repeated load replaces earlier rows
        // instead of appending to them.
        List<Rate> ratings = result.data.getRatings();
        Log.i("onDataLoaded", "loaded");
        this.list = new ArrayList<>();
        this.llContent.removeAllViews();
        for (int i = 0; i < ratings.size(); i++) {
            Rate rate = ratings.get(i);
            View inflate = this.inflater.inflate(R.layout.item_layout_rate, this.llContent, false);
            this.tvRates = (TextView) inflate.findViewById(R.id.FTextView2);
            this.tvRates.setText(rate.getRate());
            RatingBar ratingBar = (RatingBar) inflate.findViewById(R.id.rateBar);
            ratingBar.setRating(rate.getRating());
            // The send handler reads this tag back as the rate id.
            ratingBar.setTag(Long.valueOf(rate.getId()));
            this.list.add(ratingBar);
            this.llContent.addView(inflate);
        }
    }

    @Override
    public void onLoadStarted() {
        this.pbLoading.setVisibility(0);
    }

    /**
     * Any existing thank-you dialog is removed in the same transaction, so only one is shown. The
     * back stack entry lets Back pop it.
     */
    private void showThankYouDialog() {
        FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
        Fragment findFragmentByTag = supportFragmentManager.findFragmentByTag("thank_you_dialog");
        if (findFragmentByTag != null) {
            beginTransaction.remove(findFragmentByTag);
        }
        beginTransaction.addToBackStack(null);
        RateThankYouFragmentDialog.newInstance().show(beginTransaction, "thank_you_dialog");
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle bundle) {
        Dialog onCreateDialog = super.onCreateDialog(bundle);
        // Feature 1 is FEATURE_NO_TITLE, which must be requested before the dialog content is set.
        onCreateDialog.getWindow().requestFeature(1);
        return onCreateDialog;
    }
}
