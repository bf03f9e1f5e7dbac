/*
 * Typed getters and setters over the app's default SharedPreferences, shared process-wide through
 * one static instance. Named settings use the KEY constants' names as preference keys. getSetting
 * and setSetting take any key and pick the typed accessor from the value's runtime class. Every
 * write goes through an editor and apply(), so later reads see the new value at once while the
 * disk write happens in the background.
 */
package com.talmetia.oldmike.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.talmetia.oldmike.App;

@SuppressWarnings("unused")
public class SettingsManager {
    /**
     * Loaded once when the class initializes, from App.get(), so that call must already return a
     * usable context before any method here is first used.
     */
    private static final SharedPreferences prefs;

    static {
        prefs = PreferenceManager.getDefaultSharedPreferences(App.get());
    }

    public static boolean isFirstLaunch() {
        // Reads true until setFirstLaunch stores a value.
        return prefs.getBoolean(KEY.FIRST_LAUNCH.toString(), true);
    }

    public static void setFirstLaunch(boolean first) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(KEY.FIRST_LAUNCH.toString(), first);
        edit.apply();
    }

    public static boolean DEBUG() {
        return prefs.getBoolean(KEY.DEBUG.toString(), false);
    }

    public static void DEBUG(boolean val) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(KEY.DEBUG.toString(), val);
        edit.apply();
    }

    public static String getActiveAccount() {
        // Each key is the enum constant's name, e.g. "active_account_name", so renaming a constant
        // orphans the value stored under the old name.
        return prefs.getString(KEY.active_account_name.toString(), null);
    }

    public static void setActiveAccount(String accountName) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(KEY.active_account_name.toString(), accountName);
        edit.apply();
    }

    public static void setLocationEnabled(boolean result) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(KEY.location.toString(), result);
        edit.apply();
    }

    public static boolean isLocationEnabled() {
        // Location counts as enabled until false is stored.
        return prefs.getBoolean(KEY.location.toString(), true);
    }

    public static long getActiveAccountId() {
        // Returns -1 when no id has been stored.
        return prefs.getLong(KEY.active_account_id.toString(), -1);
    }

    public static void setActiveAccountId(long id) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong(KEY.active_account_id.toString(), id);
        edit.apply();
    }

    public static String getGroupCode() {
        return prefs.getString(KEY.group_order_code.toString(), null);
    }

    public static void setGroupCode(String code) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(KEY.group_order_code.toString(), code);
        edit.apply();
    }

    /**
     * Values are stored under the caller's code itself rather than a KEY name, so a code equal to
     * a KEY name would share that entry.
     */
    public static String getTicket(String code) {
        String b64 = prefs.getString(code, null);
        if (b64 == null) return null;
        // Decodes the Base64 back to bytes and builds a String with the platform default charset,
        // matching getBytes in setTicket.
        return new String(Base64.decode(prefs.getString(code, null), Base64.DEFAULT));
    }

    public static void setTicket(String code, String ticket) {
        SharedPreferences.Editor edit = prefs.edit();
        // Base64.DEFAULT wraps long output with line breaks, which decode accepts.
        edit.putString(code, Base64.encodeToString(ticket.getBytes(), Base64.DEFAULT));
        edit.apply();
    }

    public static long getGroupId() {
        return prefs.getLong(KEY.group_order_id.toString(), -1);
    }

    public static void setGroupId(long id) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong(KEY.group_order_id.toString(), id);
        edit.apply();
    }

    public static String getTakeawayTime() {
        return prefs.getString(KEY.takeaway_time.toString(), null);
    }

    public static void setTakeawayTime(String time) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(KEY.takeaway_time.toString(), time);
        edit.apply();
    }

    /**
     * After removal, getGroupCode returns null again.
     */
    public static void clearGroupCode() {
        SharedPreferences.Editor edit = prefs.edit();
        edit.remove(KEY.group_order_code.toString());
        edit.apply();
    }

    /**
     * After removal, getGroupId falls back to -1.
     */
    public static void clearGroupId() {
        SharedPreferences.Editor edit = prefs.edit();
        edit.remove(KEY.group_order_id.toString());
        edit.apply();
    }

    public static void incrementRateCounter() {
        // Reads, adds one and writes back: with no stored value, the first call stores 1.
        int counter = prefs.getInt(KEY.show_rate_counter.toString(), 0);
        counter++;
        prefs.edit().putInt(KEY.show_rate_counter.toString(), counter).apply();
    }

    public static int getRateCounter() {
        return prefs.getInt(KEY.show_rate_counter.toString(), 0);
    }

    public static void setGuestAllowed(boolean isGuestAllowed) {
        prefs.edit().putBoolean(KEY.is_guest_allowed.toString(), isGuestAllowed).apply();
    }

    public static boolean isGuestAllowed() {
        // Guests count as allowed until false is stored.
        return prefs.getBoolean(KEY.is_guest_allowed.toString(), true);
    }


    public static boolean isShopMode() {
        return prefs.getBoolean(KEY.shop_mode.toString(), false);
    }

    public static void setShopMode(boolean isShopMode) {
        prefs.edit().putBoolean(KEY.shop_mode.toString(), isShopMode).apply();
    }

    public static boolean isPrivacyPolicy() {
        return prefs.getBoolean(KEY.privacy_policy.toString(), false);
    }

    public static void setPrivacyPolicy(boolean policy) {
        prefs.edit().putBoolean(KEY.privacy_policy.toString(), policy).apply();
    }

    public static String getPrivacyPolicyLink() {
        return prefs.getString(KEY.privacy_policy_link.toString(), null);
    }

    public static void setPrivacyPolicyLink(String link) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(KEY.privacy_policy_link.toString(), link);
        edit.apply();
    }

    public static String getPrivacyPolicyEmail() {
        return prefs.getString(KEY.privacy_policy_email.toString(), null);
    }

    public static void setPrivacyPolicyEmail(String email) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(KEY.privacy_policy_email.toString(), email);
        edit.apply();
    }

    public static String getRestaurantName() {
        return prefs.getString(KEY.restaurant_name.toString(), null);
    }

    public static void setRestaurantName(String restaurantName) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(KEY.restaurant_name.toString(), restaurantName);
        edit.apply();
    }

    @SuppressWarnings({"unchecked"})
    public static <T> T getSetting(String key, Object def) {
        if (key == null) return null;
        if (def instanceof Boolean) return (T) Boolean.valueOf(prefs.getBoolean(key, (Boolean) def));
        if (def instanceof String) return (T) prefs.getString(key, (String) def);
        if (def instanceof Long) return (T) Long.valueOf(prefs.getLong(key, (Long) def));
        if (def instanceof Integer) return (T) Integer.valueOf(prefs.getInt(key, (Integer) def));
        if (def instanceof Float) return (T) Float.valueOf(prefs.getFloat(key, (Float) def));
        return (T) def;
    }

    /**
     * A null value or a value of another type writes nothing, although apply still runs on the
     * empty editor.
     */
    public static void setSetting(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        }
        editor.apply();
    }

    /**
     * Removes every entry in this preference file, including values stored by setTicket and
     * setSetting.
     */
    public static void clearAllPrefs() {
        SharedPreferences.Editor edit = prefs.edit();
        edit.clear();
        edit.apply();
    }

    /**
     * Constants used by name as preference keys; their order has no effect.
     */
    public enum KEY {
        DEBUG, FIRST_LAUNCH, active_account_name, active_account_id, location, group_order_id, group_order_code, takeaway_time, show_rate_counter, is_guest_allowed, shop_mode, privacy_policy, privacy_policy_email, privacy_policy_link, restaurant_name
    }
}
