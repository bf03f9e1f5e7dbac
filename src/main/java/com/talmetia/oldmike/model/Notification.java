/*
 * Models a notification read from JSON, with a nested pivot giving its read state and a nested
 * page type that a PagedLoader page can fill with a list of them. As an IListItem it reports the
 * constant view type 4 through getViewType.
 */
package com.talmetia.oldmike.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.talmetia.oldmike.paginator.IListItem;
import com.talmetia.oldmike.paginator.PagedLoader;

import java.util.List;

/**
 * notificationId 8 marks "order ready"; the pivot's isRead is 0 while unread.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Notification implements IListItem {

    /**
     * Distinct from the values Order (3) and PromoCode (2) return from the same IListItem method.
     */
    public static final int VIEW_TYPE_NOTIFICATION = 4;

    private long id;
    private String title;
    private String content;
    private String created_at;

    /**
     * The annotation maps the snake_case JSON key onto this camelCase field; a missing key leaves
     * it 0.
     */
    @JsonProperty("notification_id")
    private int notificationId;

    @JsonProperty("notification_pivot")
    private NotificationPivot notificationPivot;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreated_at() {
        return created_at;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public NotificationPivot getNotificationPivot() {
        return notificationPivot;
    }

    @Override
    public int getViewType() {
        return VIEW_TYPE_NOTIFICATION;
    }

    /**
     * Skips unknown keys on its own, since the outer class's annotation does not cover nested
     * types.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class NotificationPivot {
        @JsonProperty("is_read")
        private int isRead;

        public int getIsRead() {
            return isRead;
        }
    }

    /**
     * One page of notifications under "items".
     */
    public static class NotificationPage extends PagedLoader.Page {
        /**
         * Filled from the JSON key items and returned by the overridden getItems.
         */
        private List<Notification> items;

        @Override
        public List<Notification> getItems() {
            return items;
        }
    }
}
