package com.talmetia.oldmike;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talmetia.oldmike.adapter.NavigationDrawerAdapter;
import com.talmetia.oldmike.model.Cart;
import com.talmetia.oldmike.utils.SettingsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import orderserver.OrderServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh ordering server in stubs/ on a free loopback port, pointed at by
 * App's base-URL setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    private static final List<ActivityController<?>> launched = new ArrayList<>();
    protected OrderServer server;

    /** Cart and SettingsManager are static and outlive a test: each test starts from none. */
    @Before
    public void startServer() {
        SettingsManager.clearAllPrefs();
        Cart.getInstance().clearCart();
        server = OrderServer.start(0);
        System.setProperty("app.base_url", server.baseUrl());
    }

    /** Destroys the activities the test launched, so none stays subscribed to EventBus for the next test. */
    @After
    public void stopServer() {
        // Replies still on their way belong to this test, not the next. EventBus's main-thread
        // queue would also stay stuck if its pending message were dropped.
        awaitReplies();
        for (ActivityController<?> controller : launched) {
            try {
                controller.destroy();
            } catch (RuntimeException ignored) {
                // already destroyed by the test
            }
        }
        launched.clear();
        server.stop();
    }

    /** Waits until no server call is running and its reply has been handled on the main thread. */
    public static void awaitReplies() {
        Dispatcher calls = ((OkHttpClient) App.get().getRetrofit().callFactory()).dispatcher();
        waitFor(() -> calls.runningCallsCount() == 0);
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the condition holds (server replies arrive on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not reached in time");
    }

    /** Waits for the activity to start another one and returns that intent. */
    public static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Logs the seeded user in through LoginActivity, as the app's start does for a new session. */
    public static void logIn() {
        logIn(launch(LoginActivity.class, new Intent()));
    }

    /** Logs the seeded user in on this LoginActivity and waits for it to finish. */
    public static void logIn(LoginActivity login) {
        ((EditText) login.findViewById(R.id.etEmail)).setText("user@example.com");
        ((EditText) login.findViewById(R.id.etPassword)).setText("secret1");
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(login::isFinishing);
    }

    /** Logs in and follows the start screen (SplashActivity) to MainActivity. */
    public static MainActivity startMain() {
        logIn();
        return follow(launch(SplashActivity.class, new Intent()), MainActivity.class);
    }

    /** Checks that the activity started one of this type and launches it. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = nextStarted(from);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return launch(type, next);
    }

    /** Opens the drawer through its menu icon and clicks the item with this text. */
    public static void clickDrawerItem(AbsActivity activity, int textRes) {
        activity.findViewById(R.id.ivSideMenu).performClick();
        RecyclerView drawer = activity.findViewById(R.id.lvDrawer);
        drawer.measure(0, 0); // no frames are drawn here: lay the rows out to click them
        drawer.layout(0, 0, 480, 2000);
        NavigationDrawerAdapter items = (NavigationDrawerAdapter) drawer.getAdapter();
        for (int i = 0; i < items.getItemCount(); i++) {
            if (items.getItem(i).getTextRes() == textRes) {
                drawer.findViewHolderForAdapterPosition(i).itemView.performClick();
            }
        }
    }

    /** The text of the app's last (custom) toast, "" before any. */
    public static String toast() {
        return ShadowToast.getLatestToast() == null ? ""
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString();
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Builds, creates, starts and resumes the activity of the intent. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        launched.add(controller);
        return controller.setup().get();
    }
}
