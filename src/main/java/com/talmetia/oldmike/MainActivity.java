/*
 * Shows menu categories as tabs over a pager, where each page is a FragmentArticles for one
 * category id. onCreate wires the pager and starts a network load of categories with this activity
 * as listener; onDataLoaded fills the shared categories list and the adapter, then rebuilds the
 * tab views. onCreate also handles post-order and post-payment dialogs, sends the FCM token and
 * loads promo codes for logged-in users. onResume fetches checkout options once per foreground
 * flag and shows them in a dialog that onPause dismisses. EventBus events refresh the cart state
 * and lock or unlock tab switching.
 */
package com.talmetia.oldmike;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.iid.FirebaseInstanceId;
import com.talmetia.oldmike.bus.CartLocker;
import com.talmetia.oldmike.bus.Refresh;
import com.talmetia.oldmike.data_loader.NetworkDataProvider;
import com.talmetia.oldmike.dialog_fragment.ChooseRestaurantDialog;
import com.talmetia.oldmike.dialog_fragment.OrderIdDialog;
import com.talmetia.oldmike.dialog_fragment.PaymentDoneDialog;
import com.talmetia.oldmike.dialog_fragment.RateAppDialog;
import com.talmetia.oldmike.model.CategoriesResponse;
import com.talmetia.oldmike.model.Category;
import com.talmetia.oldmike.model.CheckoutOption;
import com.talmetia.oldmike.model.PreLoginFetch;
import com.talmetia.oldmike.model.PromoCodeUserResponse;
import com.talmetia.oldmike.model.User;
import com.talmetia.oldmike.network.ApiResponse;
import com.talmetia.oldmike.utils.LockableTabLayout;
import com.talmetia.oldmike.utils.LockableViewPager;
import com.talmetia.oldmike.utils.PromoCodesHolder;
import com.talmetia.oldmike.utils.SettingsManager;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.calnedor.dataloader.AndroidDataLoader;
import org.calnedor.dataloader.DataLoader;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Listens to the categories load through the DataLoader callbacks and to shop picks from
 * ChooseRestaurantDialog.
 */
public class MainActivity extends AbsActivity implements DataLoader.LoadListener<CategoriesResponse>, ChooseRestaurantDialog.OnChooseShopInterface {


    @BindView(R.id.tlCategories)
    protected LockableTabLayout tlCategories;
    @BindView(R.id.vpCategories)
    protected LockableViewPager vpCategories;
    @BindView(R.id.pbLoading)
    protected ProgressBar pbLoading;

    private PagerAdapter adapter;
    /**
     * Holds the same categories, in the same order, as the adapter, because both are filled from
     * one response in onDataLoaded; getTabPositionFromShopId relies on this to turn an id into a
     * tab index.
     */
    private List<Category> categories;
    /**
     * Read once from the launching intent; it decides whether the shop chooser opens after
     * categories load.
     */
    private boolean showChooseShop;
    public static final String PAYMENT_ACCEPTED = "paymentAccepted";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        hideBack();
        if (!User.get().isGuest())
            checkIfAcceptedPrivacyPolicy();
        setSelectedFooterImage(R.id.ivFMenu);


        // A missing extra and a false extra both leave the chooser off.
        if (getIntent() != null && getIntent().hasExtra(SplashActivity.SHOW_CHOOSE_SHOP))
            showChooseShop = getIntent().getBooleanExtra(SplashActivity.SHOW_CHOOSE_SHOP, false);
        else
            showChooseShop = false;

        // Tints the indeterminate spinner black; SRC_ATOP keeps the drawable's shape and replaces
        // its color.
        pbLoading.getIndeterminateDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);

        adapter = new PagerAdapter(getSupportFragmentManager());

        vpCategories.setAdapter(adapter);
        tlCategories.setupWithViewPager(vpCategories);


        categories = new ArrayList<>();

        // Tabs get fresh custom views again in onDataLoaded, once the titles are known.
        for(int i = 0; i < tlCategories.getTabCount(); i++) {
            TabLayout.Tab tab = tlCategories.getTabAt(i);
            tab.setCustomView(R.layout.tab_custom_view);
        }

        if (getIntent() != null && getIntent().hasExtra("afterCreatedOrder")) {
            showRateDialog();
        }
        // Payment success may chain a rate-app prompt after the payment dialog, depending on the
        // stored counter.
        if (getIntent() != null && getIntent().hasExtra(PAYMENT_ACCEPTED)) {
            // Rate dialog is offered once, when the counter reaches 5
            boolean showDialog = false;
            int rateCounter = SettingsManager.getRateCounter();
            // Example: a counter of 3 becomes 4 with no prompt, a counter of 5 becomes 6 with the
            // prompt, and a counter of 6 or more is left alone with no prompt.
            if (rateCounter == 5) {
                SettingsManager.incrementRateCounter();
                showDialog = true;
            } else if (rateCounter < 5) {
                SettingsManager.incrementRateCounter();
                showDialog = false;
            }

            // Uses the framework FragmentManager, which matches the android.app.FragmentManager
            // parameter of showPaymentDoneDialog.
            showPaymentDoneDialog(getFragmentManager(), showDialog);
        }

        //Send FCM token to server
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(instanceIdResult -> {
            // Runs only on success; a failed token lookup sends nothing.
            String fcmToken = instanceIdResult.getToken();
            App.sendRegistrationToServer(fcmToken);
        });

        DataLoader<CategoriesResponse> dataLoader = new AndroidDataLoader<>();

        dataLoader.addProvider(new NetworkDataProvider<>(
                App.get().getService().getCategories()
        ));
        // This activity receives onLoadStarted, onDataLoaded and onLoadingFinished below.
        dataLoader.setListener(this);
        dataLoader.loadData();


        // Promo codes are fetched only for a logged-in user, and the result goes into the
        // PromoCodesHolder singleton rather than into this screen.
        if (User.isLoggedIn()) {
            NetworkDataProvider<PromoCodeUserResponse> poNetworkDataProvider = new NetworkDataProvider<>(App.get().getService().getPromoCodesUser(User.get().getId()));
            DataLoader<PromoCodeUserResponse> promoCodeUserResponseDataLoader = new AndroidDataLoader<>();
            promoCodeUserResponseDataLoader.addProvider(poNetworkDataProvider);
            promoCodeUserResponseDataLoader.setListener(new DataLoader.LoadListener<PromoCodeUserResponse>() {
                @Override
                public void onLoadingFinished(int e) {}

                @Override
                public void onDataLoaded(DataLoader.Result<PromoCodeUserResponse> result) {
                    // A null result leaves whatever codes the holder already had.
                    if (result.data != null)
                        PromoCodesHolder.getInstance().setPromoCodes(result.data.getAdvertised());
                }

                @Override
                public void onLoadStarted() {}
            });
            promoCodeUserResponseDataLoader.loadData();
        }

        checkNotifications();

    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onResume() {
        super.onResume();
        // Redrawn on every resume so the cart count reflects changes made on other screens.
        drawNoItemsInCart();
        // The flag is cleared before the request, so later resumes do not fetch again unless it is
        // set back to true, as in the state-saved branch below.
        if (App.get().isForegroundMain()){
            App.get().setForegroundMain(false);
            App.get().getService().preLoginFetch("android", App.get().getVersionCode()).enqueue(new Callback<ApiResponse<PreLoginFetch>>() {
                @Override
                public void onResponse(@Nonnull Call<ApiResponse<PreLoginFetch>> call, @Nonnull Response<ApiResponse<PreLoginFetch>> response) {
                    // Each link of the chain is checked because any of them may be null in the
                    // parsed body.
                    if (response != null && response.isSuccessful() && response.body() != null && response.body().getData() != null && response.body().getData().getCheckoutOptions() != null) {
                        CheckoutOption checkoutOption = response.body().getData().getCheckoutOptions();
                        // A null result means there is no dialog to show for these options and the
                        // emergency-shutdown flag.
                        DialogFragment fragment = checkoutOptionsHandler(checkoutOption, response.body().getData().isEmergencyShutdown());
                        if (fragment != null) {
                            // Not cancelable, so back or an outside touch cannot dismiss it; only
                            // code such as onPause can.
                            fragment.setCancelable(false);
                            // show() commits a fragment transaction, and committing after the
                            // state is saved throws IllegalStateException.
                            if (getSupportFragmentManager().isStateSaved()) {
                                // Too late to show it on a stopped screen: the next resume fetches again.
                                App.get().setForegroundMain(true);
                            } else {
                                fragment.show(getSupportFragmentManager(), "CHECKOUT_OPTIONS_DIALOG");
                            }
                        }
                    }
                }

                // Failures are ignored, and the flag stays false, so the fetch is not retried on
                // the next resume.
                @Override
                public void onFailure(Call<ApiResponse<PreLoginFetch>> call, Throwable t) {
                }
            });
         }
     }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onPause() {
        super.onPause();
        // Looks the dialog up by the tag used at show time and dismisses it whenever the activity
        // pauses.
        DialogFragment chooseOrderTypeDialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag("CHECKOUT_OPTIONS_DIALOG");
        if (chooseOrderTypeDialog != null)
            chooseOrderTypeDialog.dismiss();
    }


    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onLoadingFinished(int i) {
        // Hides the spinner whatever the outcome; the int argument is not used.
        pbLoading.setVisibility(View.GONE);
    }

    @Override
    public void onLoadStarted() {

    }

    @Override
    public void onDataLoaded(DataLoader.Result<CategoriesResponse> result) {
        // Null data keeps whatever tabs are already shown.
        if(result.data != null) {
            // Cleared before addAll so a repeated load does not duplicate categories and break the
            // index match with the adapter.
            if(categories.size() > 0)
                categories.clear();
            categories.addAll(result.data.getCategories());

            // The adapter copies the list and notifies the pager, and the linked TabLayout then
            // recreates its tabs, which is why the custom views are set again afterwards.
            adapter.setCategories(result.data.getCategories());

            for(int i = 0; i < tlCategories.getTabCount(); i++) {
                TabLayout.Tab tab = tlCategories.getTabAt(i);
                // Inflated without a parent; the layout's root must be a TextView or the cast
                // fails.
                TextView tvTab = (TextView)LayoutInflater.from(this).inflate(R.layout.tab_custom_view, null);
                tvTab.setText(adapter.getPageTitle(i));
                tab.setCustomView(tvTab);
            }

            // The cast holds because categories is created as an ArrayList in onCreate.
            if(SettingsManager.isShopMode() && showChooseShop)
                ChooseRestaurantDialog.newInstance((ArrayList<Category>)categories).show(getSupportFragmentManager(), "choose_restaurant_dialog");
        }
    }

    /**
     * Shows the payment dialog, and when it is dismissed, shows the rate dialog only if show is
     * true, on the same manager.
     */
    public void showPaymentDoneDialog(android.app.FragmentManager fragmentManager,
                                      boolean show) {
        PaymentDoneDialog paymentDoneDialog = PaymentDoneDialog.newInstance();
        paymentDoneDialog.setDismissListener(() -> {
            if (show) {
                RateAppDialog rateAppDialog = RateAppDialog.newInstance();
                rateAppDialog.setPackageName(getPackageName());
                rateAppDialog.show(fragmentManager, "rateDialog");
            }
        });
        paymentDoneDialog.show(fragmentManager, "paymentDialog");
    }

    /**
     * Runs on the main thread because it touches views and fragments.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Refresh refresh){
        drawNoItemsInCart();
        getDashboardInfo();
        // An order-id dialog that is open at this moment reloads its ids; if none is showing,
        // nothing happens.
        OrderIdDialog dialog = (OrderIdDialog) getSupportFragmentManager().findFragmentByTag("order_id_dialog");
        if (dialog != null)
            dialog.refreshIds();
    }

    /**
     * Locking first jumps to the tab of the shop in the cart, then blocks tab taps and swipes;
     * unlocking reverses all three steps.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onItemAddedInCart(CartLocker cartLocker) {
        if (cartLocker.shouldLock()) {
            // NO_SHOP_ID locks the current tab without switching.
            if (cartLocker.getShopId() != CartLocker.NO_SHOP_ID)
                tlCategories.getTabAt(getTabPositionFromShopId(cartLocker.getShopId())).select();
            disableTabSelection();
            vpCategories.lock();
            tlCategories.lock();
        } else {
            enableTabSelection();
            vpCategories.unlock();
            tlCategories.unlock();
        }
    }

    private void disableTabSelection() {
        // Treats the TabLayout's first child as the tab strip, in which each child is one tab
        // view; making each view unclickable stops taps on tabs.
        LinearLayout tabStrip = ((LinearLayout)tlCategories.getChildAt(0));
        tabStrip.setEnabled(false);
        for(int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setClickable(false);
        }
    }

    private void enableTabSelection() {
        LinearLayout tabStrip = ((LinearLayout)tlCategories.getChildAt(0));
        tabStrip.setEnabled(true);
        for(int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setClickable(true);
        }
    }

    /**
     * Linear search in categories. Example: ids [4, 7, 9] with shopId 7 return 1, and shopId 5 is
     * not found and falls back to 0, the first tab.
     */
    private int getTabPositionFromShopId(long shopId) {
        for(int i = 0; i < categories.size(); i++)
            if(categories.get(i).getId() == shopId)
                return i;
        return 0;
    }

    @Override
    public void onChooseShop(Category category) {
        // Selecting the tab also moves the linked ViewPager to that category's page.
        tlCategories.getTabAt(getTabPositionFromShopId(category.getId())).select();
    }

    /**
     * FragmentPagerAdapter keeps the fragments it creates, so getItem is only called for positions
     * that have no fragment yet.
     */
    private static class PagerAdapter extends FragmentPagerAdapter {

        private List<Category> categories;

        PagerAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm);
            categories = new ArrayList<>();
        }

        @Override
        public Fragment getItem(int i) {
            // Page i shows the articles of the category at index i.
            return FragmentArticles.newInstance(categories.get(i).getId());
        }

        @Override
        public int getCount() {
            return categories.size();
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return categories.get(position).getTitle();
        }

        /**
         * Copies the elements into the adapter's own list, then notifies the pager so the page
         * count and titles update.
         */
        void setCategories(List<Category> categories) {
            this.categories.clear();
            this.categories.addAll(categories);
            notifyDataSetChanged();
        }

        /**
         * This is an overload taking a Long, separate from the framework's
         * getItemPosition(Object). Example: ids [4, 7] with serverId 7 return 1, and an id that is
         * absent returns -1.
         */
        public int getItemPosition(Long serverId) {
            if (categories != null) {

                int count = 0;
                for (Category temp : categories) {
                    if (temp.getId() == serverId) {
                        return count;
                    }
                    count++;
                }
            }
            return -1;
        }

    }

    @Override
    protected boolean isDrawerEnabled() {
        // Enables the navigation drawer from the base activity for this screen.
        return true;
    }
}
