/*
 * Receives Firebase Cloud Messaging pushes, turns their data fields into EventBus events for open
 * screens and, when a notification part is present, builds a system notification that opens
 * MainActivity. A message with a notification part posts NumOfTakeawayOrders or Refresh, adds
 * ShowOrderFinishDialog when data id is "8", and adds GroupItemAdded when id is "2" and an
 * activity is current. It then notifies only when App reports no current activity and a user is
 * logged in; otherwise it posts Refresh through the main looper. Data-only messages post just the
 * count or Refresh, and onNewToken hands each new token to App.sendRegistrationToServer.
 */
package com.talmetia.oldmike.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.talmetia.oldmike.App;
import com.talmetia.oldmike.MainActivity;
import com.talmetia.oldmike.R;
import com.talmetia.oldmike.bus.GroupItemAdded;
import com.talmetia.oldmike.bus.NumOfTakeawayOrders;
import com.talmetia.oldmike.bus.Refresh;
import com.talmetia.oldmike.bus.ShowOrderFinishDialog;
import com.talmetia.oldmike.model.User;

import org.greenrobot.eventbus.EventBus;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Every notify call uses this one id, so each new notification replaces the previous one
     * instead of stacking.
     */
    public static int NOT_ID = 1;

    /**
     * UNKNOWN is the only constant, so every message gets the same message icon.
     */
    public enum NotificationType {
        UNKNOWN(R.drawable.ic_message_black_24dp);

        private int icon;

        NotificationType(int ic) {
            icon = ic;
        }

        /**
         * Matches text against constant names exactly and case-sensitively; null or any other text
         * falls through to UNKNOWN, which is also the sole match here.
         */
        public static NotificationType fromString(String text) {
            for (NotificationType b : NotificationType.values()) {
                if (b.toString().equals(text))
                    return b;
            }
            return UNKNOWN;
        }
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Crashlytics.log("remoteMessage received");
        Log.i("FBCid", "message received");
        super.onMessageReceived(remoteMessage);
        if (remoteMessage.getNotification() != null) {
            // A missing title falls back to the app name, and a missing body falls back to a
            // single space.
            String title = remoteMessage.getNotification().getTitle() != null ? remoteMessage.getNotification().getTitle() : getString(R.string.app_name);
            String msg = remoteMessage.getNotification().getBody() != null ? remoteMessage.getNotification().getBody() : " ";
            // The value is parsed with Integer.valueOf, so "3" posts NumOfTakeawayOrders(3), while
            // a null or non-numeric value throws NumberFormatException out of this method before
            // any notification is built.
            if (remoteMessage.getData().containsKey("num_of_takeaway_orders")) {
                EventBus.getDefault().post(new NumOfTakeawayOrders(Integer.valueOf(remoteMessage.getData().get("num_of_takeaway_orders"))));
            } else {
                EventBus.getDefault().post(new Refresh());
            }
            // Compared ignoring case against the data field id; this event is posted whether or
            // not an activity is in front.
            if (remoteMessage.getData().containsKey("id") && remoteMessage.getData().get("id") != null && remoteMessage.getData().get("id").equalsIgnoreCase("8")) {
                EventBus.getDefault().post(new ShowOrderFinishDialog());
            }

            Log.i("FBCid", "title: " + title + "msg: " + msg);
            // Unlike the id "8" case, GroupItemAdded is only posted while App reports a current
            // activity.
            if (App.get().getCurrentActivity() != null && remoteMessage.getData() != null && remoteMessage.getData().get("id") != null && remoteMessage.getData().get("id").equalsIgnoreCase("2")) {
                EventBus.getDefault().post(new GroupItemAdded());
            }

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Android 8+ shows a notification only on a channel that exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                notificationManager.createNotificationChannel(new NotificationChannel("push", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            // The builder's channel id "push" must equal the channel created just above;
            // recreating an existing channel on each message is accepted by NotificationManager.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "push");
            // The back stack starts from MainActivity's declared parent activities. Request code 0
            // with FLAG_UPDATE_CURRENT makes every notification share one PendingIntent that is
            // updated in place, and recent Android versions require the explicit FLAG_IMMUTABLE.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addParentStack(MainActivity.class);
            stackBuilder.addNextIntent(new Intent(this, MainActivity.class));
            mBuilder.setContentIntent(stackBuilder.getPendingIntent(
                    0,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            ));
            mBuilder.setSmallIcon(NotificationType.UNKNOWN.icon);
            mBuilder.setContentTitle(title);
            mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));
            mBuilder.setContentText(msg);
            mBuilder.setAutoCancel(true);
            mBuilder.setDefaults(9);
            mBuilder.setCategory(Notification.CATEGORY_RECOMMENDATION);
            // With no activity in front, the notification is shown only for a logged-in user with
            // a loaded User. With an activity in front, no notification is shown, and this Refresh
            // comes in addition to the one posted earlier when no takeaway count was present.
            if (App.get().getCurrentActivity() == null) {
                if (User.isLoggedIn() && User.get() != null) {
                    notificationManager.notify(NOT_ID, mBuilder.build());
                }
            } else {
                // onMessageReceived runs on a worker thread, so this Refresh is handed to the main
                // thread before posting.
                new Handler(Looper.getMainLooper()).post(
                        () -> EventBus.getDefault().post(new Refresh()));
            }

        } else {
            // Data-only messages show nothing and only update open screens, with the same parsing
            // rules as above.
            if (remoteMessage.getData().containsKey("num_of_takeaway_orders")) {
                EventBus.getDefault().post(new NumOfTakeawayOrders(Integer.valueOf(remoteMessage.getData().get("num_of_takeaway_orders"))));
            } else {
                EventBus.getDefault().post(new Refresh());
            }
        }
    }


    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.i("FBCid", s);
        // Each refreshed token is passed on immediately; any failure to deliver it is handled
        // inside App.
        App.sendRegistrationToServer(s);
    }
}
