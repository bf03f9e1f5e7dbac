/*
 * Base screen for the app's activities: it inflates a shared shell (toolbar, footer, order-count
 * and cart badges, optional right-side navigation drawer) and places each subclass layout inside
 * its content frame through the setContentView(int) override. On MainActivity it fetches dashboard
 * data, which updates the group code in SettingsManager, the badges and the notification dot.
 * EventBus events refresh the cart badge, the drawer menu, the takeaway count and the dashboard.
 * Dialog fragments are shown by tag, replacing any earlier instance. Subclasses must call
 * super.onCreate before setContentView, and registration with EventBus lasts from onCreate to
 * onDestroy.
 */
package com.talmetia.oldmike;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talmetia.oldmike.adapter.NavigationDrawerAdapter;
import com.talmetia.oldmike.bus.AddToCart;
import com.talmetia.oldmike.bus.CreatedGroupCode;
import com.talmetia.oldmike.bus.GroupItemAdded;
import com.talmetia.oldmike.bus.NumOfTakeawayOrders;
import com.talmetia.oldmike.bus.Refresh;
import com.talmetia.oldmike.bus.ShowOrderFinishDialog;
import com.talmetia.oldmike.dialog_fragment.CallWaiterFragmentDialog;
import com.talmetia.oldmike.dialog_fragment.CalledWaiterFragmentDialog;
import com.talmetia.oldmike.dialog_fragment.GroupOrderFragmentDialog;
import com.talmetia.oldmike.dialog_fragment.OrderIdDialog;
import com.talmetia.oldmike.dialog_fragment.OrderReadyFragmentDialog;
import com.talmetia.oldmike.dialog_fragment.PrivacyPolicyFragmentDialog;
import com.talmetia.oldmike.dialog_fragment.RateOMDFragment;
import com.talmetia.oldmike.dialog_fragment.ShareOMDFragmentDialog;
import com.talmetia.oldmike.dialog_fragment.TimeBlockerDialogFragment;
import com.talmetia.oldmike.model.Cart;
import com.talmetia.oldmike.model.CheckoutOption;
import com.talmetia.oldmike.model.DashboardData;
import com.talmetia.oldmike.model.NavigationMenuItem;
import com.talmetia.oldmike.model.Notification;
import com.talmetia.oldmike.model.Restaurant;
import com.talmetia.oldmike.model.User;
import com.talmetia.oldmike.network.ApiResponse;
import com.talmetia.oldmike.network.MyRetrofitCallWrapper;
import com.talmetia.oldmike.network.RetrofitCallWrapper;
import com.talmetia.oldmike.utils.RVArrayAdapter;
import com.talmetia.oldmike.utils.SettingsManager;
import com.talmetia.oldmike.utils.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Subclasses switch the drawer on through isDrawerEnabled and pick the highlighted menu entry
 * through selectedMenuId. The class is also the click listener for the order-id frame and receives
 * the table number chosen in the call-waiter dialog.
 */
public abstract class AbsActivity extends AuthenticatorActivity implements CallWaiterFragmentDialog.OnCallWaiterListener, View.OnClickListener {

    /**
     * These counts are overwritten by each successful dashboard response; until the first response
     * they keep the int default of 0.
     */
    int groupItems;
    int numTakeawayOrders;
    /**
     * Created empty in onCreate so it is non-null before any response, then replaced by the
     * response's takeaway order id list.
     */
    ArrayList<String> orderIds;

    // First we declare General properties
    private FrameLayout flOrdersId;
    private LinearLayout llFooter;
    protected ImageView ivBack;
    protected ImageView ivOrderId;
    private ImageView ivFCallWaiter, ivFCart, ivFMenu;
    protected TextView tvHeaderTitle, tvCartItems;
    protected TextView tvOrdersId;
    protected TextView tvVersionNumber;

    // Then we declare Navigation Drawer properties
    private FrameLayout contentContainer;
    private RecyclerView lvDrawer;
    private ImageView ivLogo;
    private ImageView ivSideMenu;
    private ImageView ivNotificationsIndicator;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Built only when the drawer is enabled, and reattached to each new adapter in openDrawer; it
     * stays null otherwise.
     */
    private RVArrayAdapter.OnItemClickListener onItemClickListener;
    private NavigationDrawerAdapter mDrawerAdapter;
    /**
     * Set from the dashboard's unread count and passed to generateMenuItems, so the notifications
     * entry shows an indicator on the next drawer rebuild.
     */
    private boolean hasNotifications;
    /**
     * Holds the last dashboard call built by getDashboardInfo. It is never enqueued itself; only
     * clones are, so it can be cloned again when a GroupItemAdded event arrives.
     */
    private Call call;
    /**
     * Shared callback for every dashboard clone, created in onCreate before the first
     * getDashboardInfo call that uses it.
     */
    private RetrofitCallWrapper.CallbackAdapter callbackAdapter;

    /**
     * Stored through the getter and setter below; nothing else in this class reads or writes it.
     */
    private String paymentRequestToken ;

    public String getPaymentRequestToken() {
        return paymentRequestToken;
    }

    public void setPaymentRequestToken(String paymentRequestToken) {
        this.paymentRequestToken = paymentRequestToken;
    }

    /**
     * Override to say if the drawer is enabled for this Activity
     */
    protected boolean isDrawerEnabled() {
        // onCreate, onOptionsItemSelected, onPostCreate and onConfigurationChanged call this
        // again. It must return the same value every time, because mDrawerToggle and
        // mDrawerAdapter exist only when it returned true in onCreate.
        return false;
    }

    /**
     * Override to define which menu item to be displayed as selected (highlighted) when navigation drawer is opened
     */
    protected int selectedMenuId() {
        // Handed to NavigationDrawerAdapter each time the adapter is built, both in onCreate and
        // in openDrawer.
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Initialize Activity Layout
        super.onCreate(savedInstanceState);
        // Calls the Activity version because this class overrides setContentView(int) to inflate
        // into the content frame. contentContainer is looked up right after, so a subclass's
        // setContentView passes the null check only once this has run.
        super.setContentView(R.layout.activity_abs);
        contentContainer = findViewById(R.id.content);
        orderIds = new ArrayList<>();

        // Then we declare General properties
        setSupportActionBar(findViewById(R.id.toolbar));
        // Non-null because the toolbar was installed as the support action bar on the line above.
        // The title is hidden in favour of tvHeaderTitle.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setElevation(0);
        ivBack = findViewById(R.id.ivBack);
        ivOrderId = findViewById(R.id.ivOrdersId);
        tvOrdersId = findViewById(R.id.tvOrdersId);
        flOrdersId = findViewById(R.id.flOrdersId);
        tvVersionNumber = findViewById(R.id.tvVersionNumber);
        tvVersionNumber.setText(BuildConfig.VERSION_NAME);
        // Clicks on the order-count frame reach onClick, which opens OrderIdDialog.
        flOrdersId.setOnClickListener(this);
        ivNotificationsIndicator = findViewById(R.id.ivNotificationsIndicator);
        ivSideMenu = findViewById(R.id.ivSideMenu);
        llFooter = findViewById(R.id.llFooter);
        ivLogo = findViewById(R.id.ivLogo);
        tvHeaderTitle = findViewById(R.id.tvTitle);
        tvCartItems = findViewById(R.id.tvCartItems);
        lvDrawer = findViewById(R.id.lvDrawer);
        ivFCart = findViewById(R.id.ivFCart);
        ivFCallWaiter = findViewById(R.id.ivFCallWaiter);
        ivFMenu = findViewById(R.id.ivFMenu);
        // INVISIBLE rather than GONE keeps the icon's space in the toolbar when the drawer is off.
        ivSideMenu.setVisibility(isDrawerEnabled() ? View.VISIBLE : View.INVISIBLE);

        // Then we declare Navigation Drawer properties
        mDrawerLayout = findViewById(R.id.drawer_layout);
        // Without the drawer, the layout is locked closed so a swipe cannot open it. The adapter,
        // listener and toggle are then never created.
        if (isDrawerEnabled()) {
            lvDrawer = findViewById(R.id.lvDrawer);
            lvDrawer.setLayoutManager(new LinearLayoutManager(this));
            // hasNotifications is still false here because no dashboard response has arrived yet;
            // openDrawer rebuilds the adapter with the current value.
            mDrawerAdapter = new NavigationDrawerAdapter(this, generateMenuItems(hasNotifications), selectedMenuId());
            lvDrawer.setAdapter(mDrawerAdapter);
            final AbsActivity activity = this;
            // The drawer closes first, then the chosen item's id selects the action. History,
            // promo code and profile skip the start when the current activity is already that
            // screen. Login logs the guest out, restarts at SplashActivity and finishes this
            // activity.
            onItemClickListener = ((view, o, pos) -> {
                mDrawerLayout.closeDrawer(Gravity.RIGHT);
                switch (mDrawerAdapter.getItem(pos).getId()) {
                    case R.id.menu_history: {
                        if (!(activity instanceof OrderHistoryActivity))
                            startActivity(new Intent(activity, OrderHistoryActivity.class));
                        break;
                    }
                    case R.id.menu_notifications: {
                        NotificationsActivity.start(activity);
                        break;
                    }
                    case R.id.menu_restaurants: {
                        startActivity(new Intent(activity, LocationsActivity.class));
                        break;
                    }
                    case R.id.menu_promo_code: {
                        if (!(activity instanceof PromoCodeActivity))
                            startActivity(new Intent(activity, PromoCodeActivity.class));
                        break;
                    }
                    case R.id.menu_faq: {
                        FAQActivity.start(activity);
                        break;
                    }
                    case R.id.menu_instructions: {
                        InstructionsActivity.start(activity);
                        break;
                    }
                    case R.id.menu_rate_us: {
                        showRateDialog();
                        break;
                    }
                    case R.id.menu_share: {
                        showShareDialog();
                        break;
                    }
                    case R.id.menu_group_order: {
                        showGroupOrderDialog();
                        break;
                    }
                    case R.id.menu_profile: {
                        if (!(activity instanceof ProfileActivity))
                            startActivity(new Intent(activity, ProfileActivity.class));
                        break;
                    }
                    case R.id.menu_log_out: {
                        User.logout(activity);
                        break;
                    }
                    case R.id.menu_login: {
                        User.logout(activity);
                        startActivity(new Intent(activity, SplashActivity.class));
                        finish();
                        break;
                    }
                }
            });
            mDrawerAdapter.setOnItemClickListener(onItemClickListener);
            // Invalidating the options menu on open and close makes onPrepareOptionsMenu run
            // again, so the menu can reflect the drawer state.
            mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {
                @Override
                public void onDrawerClosed(View view) {
                    supportInvalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    supportInvalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
                }
            };

            // Posting defers syncState until the drawer layout has been attached and laid out.
            mDrawerLayout.post(new Runnable() {
                @Override
                public void run() {
                    mDrawerToggle.syncState();
                }
            });
            mDrawerLayout.addDrawerListener(mDrawerToggle);
            // The action bar home button is turned off, so the toggle is not the way to open the
            // drawer; openDrawer is.
            getSupportActionBar().setHomeButtonEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        // Every @Subscribe method below runs on the main thread. The registration is undone in
        // onDestroy.
        EventBus.getDefault().register(this);
        // Sets the cart badge from the Cart singleton before any dashboard data can replace it
        // with the group item count.
        drawNoItemsInCart();
        callbackAdapter = new RetrofitCallWrapper.CallbackAdapter() {
            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                super.onResponse(call, response);
                if (response != null && response.body() != null) {
                    DashboardData data = ((ApiResponse<DashboardData>) response.body()).getData();
                    // Storing the group code here drives generateMenuItems: a null code gives the
                    // create-group entry, any other value gives the view-code entry.
                    SettingsManager.setGroupCode(data.getGroupCode());
                    SettingsManager.setGroupId(data.getGroupOrderID());
                    groupItems = data.getGroupItems();
                    numTakeawayOrders = data.getNumTakeawayOrders();
                    orderIds = data.getTakeawayOrdersID();
                    // The dot shows only while MainActivity is App's current activity and at least
                    // one notification is unread; otherwise it is hidden and the flag cleared.
                    if (data.getNumOfUnreadNotifications() > 0 && App.get().getCurrentActivity() instanceof MainActivity) {
                        ivNotificationsIndicator.setVisibility(View.VISIBLE);
                        hasNotifications = true;
                    } else {
                        ivNotificationsIndicator.setVisibility(View.GONE);
                        hasNotifications = false;
                    }

                    if (numTakeawayOrders > 0) {
                        flOrdersId.setVisibility(View.VISIBLE);
                        tvOrdersId.setVisibility(View.VISIBLE);
                        // Counts below 100 are shown as the number and larger ones are capped. For
                        // example, 7 gives "7" and 150 gives "99+".
                        tvOrdersId.setText(numTakeawayOrders < 100 ? numTakeawayOrders + "" : "99+");
                    } else {
                        flOrdersId.setVisibility(View.GONE);
                        tvOrdersId.setVisibility(View.GONE);
                    }

                    // The cart badge is only overwritten when the group has items. A zero count
                    // leaves the value drawNoItemsInCart set, and no "99+" cap applies here.
                    if (groupItems > 0) {
                        tvCartItems.setText(groupItems + "");
                        tvCartItems.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call call, @NonNull Throwable t) {
                super.onFailure(call, t);
                // A failed request hides the order-count badge instead of leaving a stale number.
                flOrdersId.setVisibility(View.GONE);
                tvOrdersId.setVisibility(View.GONE);
            }
        };
        getDashboardInfo();
    }

    /**
     * A fresh call is built on every run and kept in call for every subclass. Only MainActivity
     * enqueues a clone of it; the other screens just hide the order-count badge.
     */
    public void getDashboardInfo() {
        call = App.get().getService().getDashboardInfo();
        if(this instanceof MainActivity) {
            call.clone().enqueue(callbackAdapter);
        } else {
            flOrdersId.setVisibility(View.GONE);
            tvOrdersId.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Two layouts result. Guests get 5 entries: notifications, restaurants, FAQ, instructions,
     * login. Signed-in users get 11 entries: profile, notifications, restaurants, promo code,
     * group order, history, FAQ, instructions, rate, share, log out. The order of the add calls is
     * the display order.
     */
    private List<NavigationMenuItem> generateMenuItems(boolean showIndicator) {
        List<NavigationMenuItem> menuItems = new ArrayList<>(10);
        if (!User.get().isGuest())
            menuItems.add(new NavigationMenuItem(R.id.menu_profile, R.string.my_profile));
        NavigationMenuItem notifications = new NavigationMenuItem(R.id.menu_notifications, R.string.notifications);
        notifications.setIndicator(showIndicator);
        menuItems.add(notifications);
        menuItems.add(new NavigationMenuItem(R.id.menu_restaurants, R.string.restaurants));
        if (!User.get().isGuest())
            menuItems.add(new NavigationMenuItem(R.id.menu_promo_code, R.string.promo_code));
        if (!User.get().isGuest()) {
            // The group-order entry keeps the same id in both cases; only its label changes with
            // whether a group code is stored.
            if (SettingsManager.getGroupCode() == null) {
                menuItems.add(new NavigationMenuItem(R.id.menu_group_order, R.string.create_group_order));
            } else {
                menuItems.add(new NavigationMenuItem(R.id.menu_group_order, R.string.view_group_code));
            }
            menuItems.add(new NavigationMenuItem(R.id.menu_history, R.string.order_history));
        }
        menuItems.add(new NavigationMenuItem(R.id.menu_faq, R.string.faq));
        menuItems.add(new NavigationMenuItem(R.id.menu_instructions, R.string.instructions));
        if (!User.get().isGuest()) {
            menuItems.add(new NavigationMenuItem(R.id.menu_rate_us, R.string.rate_us));
            menuItems.add(new NavigationMenuItem(R.id.menu_share, R.string.share));
        }
        if (User.get().isGuest()) {
            menuItems.add(new NavigationMenuItem(R.id.menu_login, R.string.login));
        }
        if (!User.get().isGuest()) {
            menuItems.add(new NavigationMenuItem(R.id.menu_log_out, R.string.log_out));
        }
        return menuItems;
    }

    /**
     * Only the toolbar dot is hidden. hasNotifications keeps its value, so the drawer's
     * notifications entry keeps its indicator until the next dashboard response.
     */
    public void hideNotificationsIndicator() {
        ivNotificationsIndicator.setVisibility(View.GONE);
    }

    @Override
    public void setContentView(int layoutResID) {
        // contentContainer is assigned only in this class's onCreate, right after the shell layout
        // is set.
        if (contentContainer == null)
            throw new IllegalStateException("You must call super.onCreate before setContentView");

        // Clearing first means a second call replaces the subclass layout instead of stacking
        // another one under it.
        contentContainer.removeAllViews();
        LayoutInflater.from(this).inflate(layoutResID, contentContainer, true);
    }

    /**
     * These two final overrides pass the view straight to the Activity. That replaces the whole
     * window content, shell included, instead of filling contentContainer.
     */
    @Override
    public final void setContentView(View view) {
        super.setContentView(view);
    }

    @Override
    public final void setContentView(View view, android.view.ViewGroup.LayoutParams layoutParams) {
        super.setContentView(view, layoutParams);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (isDrawerEnabled()) {
            // mDrawerToggle is only dereferenced behind the isDrawerEnabled check, since it is
            // null when the drawer is off.
            if (mDrawerToggle.onOptionsItemSelected(item)) {
                return true;
            }
        }
        // Handle other action bar items...
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        if (isDrawerEnabled()) {
            // Runs after state restore so the toggle indicator matches whether the drawer was left
            // open.
            mDrawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggls
        if (isDrawerEnabled()) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    protected void showBack() {
        // ivBack and the footer are shown and hidden by subclasses; the shell layout's initial
        // visibility applies until then.
        ivBack.setVisibility(View.VISIBLE);
    }

    protected void hideBack() {
        ivBack.setVisibility(View.GONE);
    }

    protected void showFooter() {
        llFooter.setVisibility(View.VISIBLE);
    }

    protected void hideFooter() {
        llFooter.setVisibility(View.GONE);
    }

    /**
     * The View parameter is ignored; it only gives the method the signature of a click handler.
     */
    public void callWaiter(View view) {
        showDialogToCallWaiter();
    }

    public void openMenu(View view) {
        // CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity in the task by finishing
        // the activities above it. The existing instance is reused rather than a new one created.
        if (!(this instanceof MainActivity))
            startActivity(new Intent(this, MainActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    public void openCart(View view) {
        if (!(this instanceof CartActivity))
            startActivity(new Intent(this, CartActivity.class));
    }

    /**
     * Only the matching footer icon is set selected; the other icons keep their current state, and
     * any other id does nothing.
     */
    public void setSelectedFooterImage(int layoutID) {

        switch (layoutID) {
            case R.id.ivFCallWaiter:
                ivFCallWaiter.setSelected(true);
                break;
            case R.id.ivFMenu:
                ivFMenu.setSelected(true);
                break;
            case R.id.ivFCart:
                ivFCart.setSelected(true);
                break;
        }

    }

    /**
     * The menu is rebuilt on each open so the guest state, group code and notification flag are
     * current. The listener reattached here is the one built in onCreate, which is null when the
     * drawer is disabled.
     */
    public void openDrawer(View view) {
        // Rebuild the menu so it reflects the current state
        mDrawerAdapter = new NavigationDrawerAdapter(this, generateMenuItems(hasNotifications), selectedMenuId());
        mDrawerAdapter.setOnItemClickListener(onItemClickListener);
        lvDrawer.setAdapter(mDrawerAdapter);
        mDrawerLayout.openDrawer(Gravity.RIGHT);
    }

    public void onBackClick(View view) {
       finish();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only a second press reaches the default handling.
        if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT))
            mDrawerLayout.closeDrawer(Gravity.END);
        else
            super.onBackPressed();
    }

    /**
     * Any dialog under the same tag is removed in the same transaction before the new one is
     * added. The back-stack entry lets back dismiss it, and show(ft, tag) commits the transaction.
     * The share, rate, group-order, order-id, called-waiter and privacy-policy helpers repeat this
     * pattern with their own tags.
     */
    private void showDialogToCallWaiter() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment callWaiterDialog = getSupportFragmentManager().findFragmentByTag("call_water_dialog");
        if (callWaiterDialog != null) ft.remove(callWaiterDialog);
        ft.addToBackStack(null);
        CallWaiterFragmentDialog.newInstance().show(ft, "call_water_dialog");
    }

    private void hideDialogToCallWaiter() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        DialogFragment callWaiterDialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag("call_water_dialog");
        if (callWaiterDialog != null) {
            // Closes the dialog that delivered the table number before the network request starts.
            callWaiterDialog.dismiss();
            ft.remove(callWaiterDialog);
        }
    }

    @Override
    public void onCallWaiter(String tableNo, long shopId) {
        hideDialogToCallWaiter();
        // Integer.valueOf needs a purely numeric table number: "12" becomes 12, while "A1" throws
        // NumberFormatException before any request is made.
        MyRetrofitCallWrapper wrapper = new MyRetrofitCallWrapper<>(App.get().getService().callWaiter(Integer.valueOf(tableNo), shopId), this, true);
        // Success messages from the wrapper are suppressed because a success shows its own
        // confirmation dialog instead.
        wrapper.setResponseMessagePolicy(new RetrofitCallWrapper.ResponseMessagePolicy().dontShowSuccessMessages());
        wrapper.enqueue(new RetrofitCallWrapper.CallbackAdapter() {
            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                super.onResponse(call, response);
                // A 2xx response opens the waiter-called dialog with the same table number. Any
                // other response shows the HTTP reason phrase in a red custom toast.
                if (response.isSuccessful())
                    showWaiterCalledDialog(tableNo);
                else
                    showCustomToast(response.message(), R.drawable.toast_danger);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AddToCart event) {
        // Redraws the cart badge from the Cart singleton whenever an item is added.
        drawNoItemsInCart();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CreatedGroupCode event) {
        // A new group code changes the group-order label, so the drawer list is regenerated.
        // mDrawerAdapter exists only when the drawer is enabled, hence the check.
        if (isDrawerEnabled())
            mDrawerAdapter.addAll(generateMenuItems(hasNotifications), true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNumberOfTakeawayOrderReceived(NumOfTakeawayOrders numOfTakeawayOrders) {
        // Same badge rule as the dashboard callback: hidden at 0 or below, the number below 100,
        // "99+" from 100.
        if (numOfTakeawayOrders.getNumOfOrders() > 0) {
            flOrdersId.setVisibility(View.VISIBLE);
            tvOrdersId.setVisibility(View.VISIBLE);
            tvOrdersId.setText(numOfTakeawayOrders.getNumOfOrders() < 100 ? numOfTakeawayOrders.getNumOfOrders() + "" : "99+");
        } else {
            flOrdersId.setVisibility(View.GONE);
            tvOrdersId.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(GroupItemAdded event) {
        // call is set by getDashboardInfo for every subclass, so this refetches dashboard data
        // whatever the current activity is. A clone is needed because a Retrofit call can be
        // enqueued only once.
        if(call != null)
            call.clone().enqueue(callbackAdapter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefresh(Refresh event) {
        // Unlike GroupItemAdded, this goes through getDashboardInfo, so it only fetches on
        // MainActivity.
        getDashboardInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cart can change while another screen is in front, so the badge is redrawn on every
        // resume.
        drawNoItemsInCart();
    }

    /**
     * The badge counts cart entries (list size), not quantities: 3 entries show "3", 120 show
     * "99+". An empty cart hides the badge and sets its text to "0".
     */
    public void drawNoItemsInCart() {
        if (!Cart.getInstance().getItems().isEmpty()) {
            tvCartItems.setVisibility(View.VISIBLE);
            if (Cart.getInstance().getItems().size() < 100) {
                tvCartItems.setText(Cart.getInstance().getItems().size() + "");
            } else {
                tvCartItems.setText("99+");
            }
        } else {
            tvCartItems.setVisibility(View.GONE);
            tvCartItems.setText(Cart.getInstance().getItems().size() + "");
        }
    }

    private void showWaiterCalledDialog(String tableNo) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // This dialog uses the generic "dialog" tag, so it also replaces any other fragment shown
        // under that tag.
        Fragment calledWaiterDialog = getSupportFragmentManager().findFragmentByTag("dialog");

        if (calledWaiterDialog != null) {
            ft.remove(calledWaiterDialog);
        }
        ft.addToBackStack(null);
        CalledWaiterFragmentDialog.newInstance(tableNo).show(ft, "dialog");
    }

    private void showShareDialog() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment shareDialog = getSupportFragmentManager().findFragmentByTag("share_dialog");

        if (shareDialog != null) {
            ft.remove(shareDialog);
        }
        ft.addToBackStack(null);
        ShareOMDFragmentDialog.newInstance().show(ft, "share_dialog");
    }

    protected void showRateDialog() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment rateDialog = getSupportFragmentManager().findFragmentByTag("rate_dialog");

        if (rateDialog != null) {
            ft.remove(rateDialog);
        }
        ft.addToBackStack(null);
        RateOMDFragment.newInstance().show(ft, "rate_dialog");
    }

    private void showGroupOrderDialog() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment groupOrderDialog = getSupportFragmentManager().findFragmentByTag("group_order_dialog");

        if (groupOrderDialog != null) {
            ft.remove(groupOrderDialog);
        }
        ft.addToBackStack(null);
        GroupOrderFragmentDialog.newInstance().show(ft, "group_order_dialog");
    }

    private void showOrderIDDialog() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment orderIDDialog = getSupportFragmentManager().findFragmentByTag("order_id_dialog");

        if (orderIDDialog != null) {
            ft.remove(orderIDDialog);
        }
        ft.addToBackStack(null);
        OrderIdDialog.newInstance().show(ft, "order_id_dialog");
    }

    /**
     * Shows a short custom toast centred on screen, with the given message and the drawable id as
     * its icon. The toast is built on the application context, not on this activity.
     */
    public void showCustomToast(String message, int id) {

        // Inflate the toast layout
        final View layout = getLayoutInflater().inflate(R.layout.toast_layout,
                findViewById(R.id.root));

        // set a message
        TextView textView = layout.findViewById(R.id.tv_toast);
        textView.setText(message);

        // set a icon
        ImageView icon = layout.findViewById(R.id.img_toast);
        icon.setImageResource(id);

        // Toast...
        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(layout);
        toast.show();
    }

    protected void hideLogo() {
        ivLogo.setVisibility(View.GONE);
    }

    /**
     * Places the toast 60dp above the bottom edge, converted to pixels for the screen density and
     * rounded. For example, a density of 2.0 gives 120 px. A null activity shows nothing.
     */
    public static void showCustomToastBottom(Activity activity, String message, int id, int background) {

        if (activity != null) {
            int dp = 60;
            Resources r = activity.getResources();
            float px = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    dp,
                    r.getDisplayMetrics()
            );

            LayoutInflater inflater = activity.getLayoutInflater();
            // Inflate the toast layout
            final View layout = inflater.inflate(R.layout.toast2_layout, activity.findViewById(R.id.root));
            layout.setBackgroundResource(background);
            TextView textView = layout.findViewById(R.id.tv_toast);
            textView.setText(message);

            // set a icon
            ImageView icon = layout.findViewById(R.id.img_toast);
            icon.setImageResource(id);

            // Toast...
            Toast toast = new Toast(activity);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM, 0, Math.round(px));
            toast.setView(layout);
            toast.show();
        }
    }

    /**
     * Same placement as the overload above, but with a caller-chosen layout, LENGTH_LONG and the
     * toast returned so the caller can cancel it. The layout must contain tvMessage and img_toast.
     * A null activity gives null.
     */
    public static Toast showCustomToastBottom(Activity activity, int layout_id, String message, int id, int background) {

        if (activity != null) {
            int dp = 60;
            Resources r = activity.getResources();
            float px = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    dp,
                    r.getDisplayMetrics()
            );

            LayoutInflater inflater = activity.getLayoutInflater();
            // Inflate the toast layout
            final View layout = inflater.inflate(layout_id, activity.findViewById(R.id.root));
            layout.setBackgroundResource(background);
            TextView textView = layout.findViewById(R.id.tvMessage);
            textView.setText(message);

            // set a icon
            ImageView icon = layout.findViewById(R.id.img_toast);
            icon.setImageResource(id);

            // Toast...
            Toast toast = new Toast(activity);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM, 0, Math.round(px));
            toast.setView(layout);
            toast.show();
            return toast;
        }
        return null;
    }

    @Override
    public void onClick(View v) {

        // Only the order-count frame is wired to this listener in onCreate.
        if (v.getId() == R.id.flOrdersId) showOrderIDDialog();

    }

    /**
     * Requests the first page (0) of customer notifications for the active account. The language
     * is "swe" when the default locale's ISO3 language is "SWE" in any case, otherwise "en": a
     * Swedish locale yields "swe", an English one "eng" and thus "en". Success and error messages
     * are suppressed and failures are ignored.
     */
    protected void checkNotifications() {
        MyRetrofitCallWrapper<ApiResponse<Notification.NotificationPage>> wrapper = new MyRetrofitCallWrapper<>(App.get().getService().getNotifications(SettingsManager.getActiveAccountId(),0,"customer",(Locale.getDefault().getISO3Language().equalsIgnoreCase("SWE"))?"swe":"en"), null, false);
        wrapper.setResponseMessagePolicy(new RetrofitCallWrapper.ResponseMessagePolicy().dontShowSuccessMessages().dontShowErrorMessages());
        wrapper.enqueue(new Callback<ApiResponse<Notification.NotificationPage>>() {
            @Override
            public void onResponse(Call<ApiResponse<Notification.NotificationPage>> call, Response<ApiResponse<Notification.NotificationPage>> response) {
                // Each level of the body is checked for null, and an empty item list skips the
                // loop.
                if (response.body() != null && response.body().getData() != null && response.body().getData().getItems()!= null && response.body().getData().getItems().size() > 0) {
                    for (int i = 0; i < response.body().getData().getItems().size(); i++) {

                        // Only the first unread item whose notification id is 8 opens a dialog.
                        // The loop stops after it even when the activity is finishing or stopped
                        // (a screen below the current one also gets the event) and nothing is
                        // shown.
                        if (response.body().getData().getItems().get(i).getNotificationPivot().getIsRead() == 0 && response.body().getData().getItems().get(i).getNotificationId() == 8) {
                            if (!isFinishing() && !getSupportFragmentManager().isStateSaved())
                                OrderReadyFragmentDialog.newInstance(response.body().getData().getItems().get(i).getTitle(), response.body().getData().getItems().get(i).getContent(), response.body().getData().getItems().get(i).getId() ).show(getSupportFragmentManager(), "TAG");

                            break;
                        }
                    }
                }
            }
            @Override
            public void onFailure(Call<ApiResponse<Notification.NotificationPage>> call, Throwable t) { }
        });
    }

    protected void checkIfAcceptedPrivacyPolicy() {
        // Restaurant info is fetched only while any of the three cached settings is missing. Once
        // all three are stored, this request is skipped.
        if(SettingsManager.getPrivacyPolicyEmail() == null || SettingsManager.getPrivacyPolicyLink() == null || SettingsManager.getRestaurantName() == null) {
            MyRetrofitCallWrapper wrapper = new MyRetrofitCallWrapper<>(App.get().getService().showInfoAboutTheRestaurant(), this, true);
            wrapper.setResponseMessagePolicy(new RetrofitCallWrapper.ResponseMessagePolicy().dontShowSuccessMessages());
            wrapper.enqueue(new Callback<ApiResponse<Restaurant>>() {
                @Override
                public void onResponse(Call<ApiResponse<Restaurant>> call, Response<ApiResponse<Restaurant>> response) {
                    if(response.body() != null && response.body().getData() != null) {
                        Restaurant restaurant = response.body().getData();
                        SettingsManager.setPrivacyPolicyLink(restaurant.getPrivacyPolicyUrl());
                        SettingsManager.setPrivacyPolicyEmail(restaurant.getPrivacyPolicyEmail());
                        SettingsManager.setRestaurantName(restaurant.getName());
                    }
                }
                @Override
                public void onFailure(Call<ApiResponse<Restaurant>> call, Throwable t) {  }
            });
        }
        // This check does not wait for the request above, which is asynchronous, so the dialog can
        // appear before the restaurant info is saved. Guests and users who have already accepted
        // the policy never see it.
        User user = User.get();
        if(!user.isPrivacy_policy() && !user.isGuest())
            showPrivacyPolicyDialog();

    }

    private void showPrivacyPolicyDialog() {

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment privacyPolicyDialog = getSupportFragmentManager().findFragmentByTag("privacy_policy_dialog");

            if (privacyPolicyDialog != null) {
                ft.remove(privacyPolicyDialog);
            }
            ft.addToBackStack(null);
            PrivacyPolicyFragmentDialog.newInstance().show(ft, "privacy_policy_dialog");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ShowOrderFinishDialog event) {
       // Finishing an order triggers a fresh notification check, which may open the order-ready
       // dialog.
       checkNotifications();
    }

    /**
     * Builds the dialog that explains why ordering is closed right now, or returns null when
     * nothing needs saying. emergencyShutdown 1 always gets the emergency shut-down dialog with empty
     * lists. Any other value checks the four checkout options in a fixed order: buffet, collect at
     * bar, in house, take away.
     */
    public DialogFragment checkoutOptionsHandler(CheckoutOption checkoutOption, int emergencyShutdown) {
        // Serialises concurrent callers on the same activity; each call builds its own formatters
        // and collections.
        synchronized (this) {
            DialogFragment dialogFragment = null;

            if (emergencyShutdown != 1) {
                // Blocker times arrive as HH:mm:ss and are shown as HH:mm, so "14:30:00" becomes
                // "14:30". A parse failure is swallowed by the catch.
                SimpleDateFormat originalFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                SimpleDateFormat targetFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                // allOptionsBlocked collects the distinct labels of options that are unavailable
                // now, whether disallowed or inside a blocker window. allOptionsBlocker and
                // allOptionsBlockPeriod hold matching "label: " and "from - to" entries for
                // options caught by a blocker window.
                Set<String> allOptionsBlocked = new HashSet<>();
                ArrayList<String> allOptionsBlocker = new ArrayList<>();
                ArrayList<String> allOptionsBlockPeriod = new ArrayList<>();
                List<String> eTime = new ArrayList<>();

                // Each option is handled the same way. If it is allowed and has blockers, only the
                // first blocker whose from-to range contains the current time (as
                // Utility.isWithinRange decides) is recorded. If it is disallowed, it is only
                // counted as blocked. If it is null, or allowed without blockers, it adds nothing.
                if (checkoutOption.getBuffet() != null && checkoutOption.getBuffet().isAllowed() && checkoutOption.getBuffet().getBlockers() != null && checkoutOption.getBuffet().getBlockers().size() > 0) {
                    for (int i = 0; i < checkoutOption.getBuffet().getBlockers().size(); i++) {
                        if (Utility.isWithinRange(new Date(), checkoutOption.getBuffet().getBlockers().get(i).getFrom(), checkoutOption.getBuffet().getBlockers().get(i).getTo())) {
                            try {
                                allOptionsBlocked.add(checkoutOption.getBuffet().getLabel());
                                allOptionsBlocker.add(checkoutOption.getBuffet().getLabel() + ": ");
                                allOptionsBlockPeriod.add(targetFormat.format(originalFormat.parse(checkoutOption.getBuffet().getBlockers().get(i).getFrom())) + " - " + targetFormat.format(originalFormat.parse(checkoutOption.getBuffet().getBlockers().get(i).getTo())));
                                eTime.add(checkoutOption.getBuffet().getBlockers().get(i).getTo());
                                break;
                            } catch (Exception ignored) {
                            }
                        }
                    }
                } else if (checkoutOption.getBuffet() != null && !checkoutOption.getBuffet().isAllowed()) {
                    allOptionsBlocked.add(checkoutOption.getBuffet().getLabel());
                }

                if (checkoutOption.getCollectAtBar() != null && checkoutOption.getCollectAtBar().isAllowed() && checkoutOption.getCollectAtBar().getBlockers() != null && checkoutOption.getCollectAtBar().getBlockers().size() > 0) {
                    for (int i = 0; i < checkoutOption.getCollectAtBar().getBlockers().size(); i++) {
                        if (Utility.isWithinRange(new Date(), checkoutOption.getCollectAtBar().getBlockers().get(i).getFrom(), checkoutOption.getCollectAtBar().getBlockers().get(i).getTo())) {
                            try {
                                allOptionsBlocked.add(checkoutOption.getCollectAtBar().getLabel());
                                allOptionsBlocker.add(checkoutOption.getCollectAtBar().getLabel() + ": ");
                                allOptionsBlockPeriod.add(targetFormat.format(originalFormat.parse(checkoutOption.getCollectAtBar().getBlockers().get(i).getFrom())) + " - " + targetFormat.format(originalFormat.parse(checkoutOption.getCollectAtBar().getBlockers().get(i).getTo())));
                                eTime.add(checkoutOption.getCollectAtBar().getBlockers().get(i).getTo());
                                break;
                            } catch (Exception ignored) {
                            }
                        }
                    }
                } else if (checkoutOption.getCollectAtBar() != null && !checkoutOption.getCollectAtBar().isAllowed()) {
                    allOptionsBlocked.add(checkoutOption.getCollectAtBar().getLabel());
                }

                if (checkoutOption.getInHouse() != null && checkoutOption.getInHouse().isAllowed() && checkoutOption.getInHouse().getBlockers() != null && checkoutOption.getInHouse().getBlockers().size() > 0) {
                    for (int i = 0; i < checkoutOption.getInHouse().getBlockers().size(); i++) {
                        if (Utility.isWithinRange(new Date(), checkoutOption.getInHouse().getBlockers().get(i).getFrom(), checkoutOption.getInHouse().getBlockers().get(i).getTo())) {
                            try {
                                allOptionsBlocked.add(checkoutOption.getInHouse().getLabel());
                                allOptionsBlocker.add(checkoutOption.getInHouse().getLabel() + ": ");
                                allOptionsBlockPeriod.add(targetFormat.format(originalFormat.parse(checkoutOption.getInHouse().getBlockers().get(i).getFrom())) + " - " + targetFormat.format(originalFormat.parse(checkoutOption.getInHouse().getBlockers().get(i).getTo())));
                                eTime.add(checkoutOption.getInHouse().getBlockers().get(i).getTo());
                                break;
                            } catch (Exception ignored) {}
                        }
                    }
                } else if (checkoutOption.getInHouse() != null && !checkoutOption.getInHouse().isAllowed()) {
                    allOptionsBlocked.add(checkoutOption.getInHouse().getLabel());
                }

                if (checkoutOption.getTakeAway() != null && checkoutOption.getTakeAway().isAllowed() && checkoutOption.getTakeAway().getBlockers() != null && checkoutOption.getTakeAway().getBlockers().size() > 0) {
                    for (int i = 0; i < checkoutOption.getTakeAway().getBlockers().size(); i++) {
                        if (Utility.isWithinRange(new Date(), checkoutOption.getTakeAway().getBlockers().get(i).getFrom(), checkoutOption.getTakeAway().getBlockers().get(i).getTo())) {
                            try {
                                allOptionsBlocked.add(checkoutOption.getTakeAway().getLabel());
                                allOptionsBlocker.add(checkoutOption.getTakeAway().getLabel() + ": ");
                                allOptionsBlockPeriod.add(targetFormat.format(originalFormat.parse(checkoutOption.getTakeAway().getBlockers().get(i).getFrom())) + " - " + targetFormat.format(originalFormat.parse(checkoutOption.getTakeAway().getBlockers().get(i).getTo())));
                                eTime.add(checkoutOption.getTakeAway().getBlockers().get(i).getTo());
                                break;
                            } catch (Exception ignored) {
                            }
                        }
                    }
                } else if (checkoutOption.getTakeAway() != null && !checkoutOption.getTakeAway().isAllowed()) {
                    allOptionsBlocked.add(checkoutOption.getTakeAway().getLabel());
                }

                // A blocker window with fewer than four options blocked gives the per-option list.
                // For example, label L blocked 12:00:00–13:00:00 while another option is
                // disallowed gives blocked size 2, lists ["L: "] and ["12:00 - 13:00"]. If nothing
                // is in a blocker window and fewer than four options are blocked, the method
                // returns null.
                if (allOptionsBlocker.size() > 0 && allOptionsBlocked.size() < 4) {
                    dialogFragment = TimeBlockerDialogFragment.newInstance(allOptionsBlocker, allOptionsBlockPeriod, R.string.attention, R.string.right_now_we_cannot_take_orders_for, R.string.please_contact_our_staff_for_any_questions);
                } else if (allOptionsBlocked.size() == 4) {
                    // With all four options blocked, the periods are de-duplicated. Four windows
                    // of "12:00 - 13:00" collapse to one, which gives the shorter "sorry" dialog
                    // without labels. Distinct periods, or no periods at all because all four are
                    // merely disallowed, fall to the list dialog.
                    Set<String> setOptionsBlocked = new HashSet<>();
                    for (int i = 0; i < allOptionsBlockPeriod.size(); i++) {
                        setOptionsBlocked.add(allOptionsBlockPeriod.get(i));
                    }
                    if (setOptionsBlocked.size() == 1) {
                        ArrayList<String> periodList = new ArrayList<>();
                        periodList.addAll(setOptionsBlocked);
                        dialogFragment = TimeBlockerDialogFragment.newInstance(null, periodList, R.string.sorry, R.string.right_now_we_cannot_take_orders_for2, R.string.please_contact_our_staff_for_any_questions);
                    } else {
                        dialogFragment = TimeBlockerDialogFragment.newInstance(allOptionsBlocker, allOptionsBlockPeriod, R.string.attention, R.string.right_now_we_cannot_take_orders_for, R.string.please_contact_our_staff_for_any_questions);
                    }
                }
            } else {
                // The emergency dialog uses empty lists and its own two message strings, and skips
                // every checkout-option check.
                dialogFragment = TimeBlockerDialogFragment.newInstance(new ArrayList<>(), new ArrayList<>(), R.string.attention, R.string.emergensy_shut_down_main_1, R.string.emergensy_shut_down_main_2);
            }
            return dialogFragment;
        }
    }
}
