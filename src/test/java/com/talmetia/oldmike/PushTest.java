/*
 * Tests how MyFirebaseMessagingService handles push messages and new tokens. deliver builds the
 * Bundle of a notification message and hands it straight to a new service instance. When a screen
 * is in front, pushes update that screen and post no notification. When the app is in the
 * background, a notification is posted that opens MainActivity. Token registration is checked both
 * logged out and logged in.
 */
package com.talmetia.oldmike;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.talmetia.oldmike.dialog_fragment.OrderReadyFragmentDialog;
import com.talmetia.oldmike.fcm.MyFirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import orderserver.Shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages as the platform hands them to the messaging service. */
public class PushTest extends ServerTest {

    /** A notification message with these data keys, as the platform delivers it. */
    private static void deliver(String... data) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "sender");
        // The gcm.n.* keys make the bundle a notification message with a title and body.
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", "Old Mike");
        bundle.putString("gcm.n.body", "Your order is ready");
        // Data is read as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException on
        // the last key.
        for (int i = 0; i < data.length; i += 2) bundle.putString(data[i], data[i + 1]);
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(bundle));
    }

    private NotificationManager notifications() {
        return (NotificationManager) App.get().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void inFrontPushesUpdateTheScreen() {
        logIn();
        Shop.Note ready = new Shop.Note();
        ready.id = 99;
        ready.kind = 8;
        // A note of kind 8 at the head of the user's notes, which the first push below should
        // answer with OrderReadyFragmentDialog.
        server.shop.users.get(1L).notes.add(0, ready);
        Shop.Order group = new Shop.Order();
        group.group = group.open = true;
        group.userId = 1;
        group.lines.add(new Shop.Line());
        group.lines.add(new Shop.Line());
        // An open group order with two lines, which the second push should show as a cart count of
        // 2.
        server.orders.put(50L, group);
        // one screen in front of another, stopped, as the app is used
        ActivityController<FAQActivity> below = Robolectric.buildActivity(FAQActivity.class).setup().pause();
        LocationsActivity screen = launch(LocationsActivity.class, new Intent());
        // Only LocationsActivity stays resumed, so the service must act on the screen in front and
        // not on the one stopped below.
        below.stop();

        deliver("num_of_takeaway_orders", "3", "id", "8");
        // The count comes from the push data and is already shown when deliver returns; the dialog
        // needs a server reply, hence the wait.
        assertEquals("3", ((TextView) screen.findViewById(R.id.tvOrdersId)).getText().toString());
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("TAG") instanceof OrderReadyFragmentDialog);

        deliver("id", "2");
        TextView groupItems = screen.findViewById(R.id.tvCartItems);
        waitFor(() -> "2".contentEquals(groupItems.getText()) && groupItems.getVisibility() == View.VISIBLE);
        // The screen handled both pushes, so no notification was posted.
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void inBackgroundANotificationOpensTheApp() {
        logIn();
        // MainActivity is stopped, so no screen is in front.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop();

        deliver("id", "5");
        Notification shown = shadowOf(notifications()).getAllNotifications().get(0);
        assertNotNull(notifications().getNotificationChannel(shown.getChannelId()));
        // The notification's channel must be registered and its tap intent immutable.
        assertTrue(shadowOf(shown.contentIntent).isImmutable());
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void newTokenIsRegistered() {
        // logged out, the login screen in front: nothing is sent and the screen stays
        LoginActivity login = launch(LoginActivity.class, new Intent());
        Dispatcher calls = ((OkHttpClient) App.get().getRetrofit().callFactory()).dispatcher();
        // Lets any calls from the login screen's start finish, so the counts below see only what
        // onNewToken sends.
        waitFor(() -> calls.runningCallsCount() == 0);
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("fcm-early-0000");
        assertEquals(0, calls.runningCallsCount() + calls.queuedCallsCount());
        // Runs anything the token posted to the main thread before checking that no screen was
        // started.
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(login).getNextStartedActivity());

        logIn(login);
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-1");
        // Once logged in, the token is sent and the server stores it as the user's pushId.
        waitFor(() -> "token-1".equals(server.shop.users.get(1L).pushId));
    }
}
