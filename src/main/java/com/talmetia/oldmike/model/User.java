package com.talmetia.oldmike.model;

import android.app.Activity;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.talmetia.oldmike.App;
import com.talmetia.oldmike.SplashActivity;
import com.talmetia.oldmike.acm.AMUtility;
import com.talmetia.oldmike.aes.KeyStore;
import com.talmetia.oldmike.utils.SettingsManager;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * The signed-in user, kept in the box under the server's id. guest is set locally.
 */
@Entity
@JsonIgnoreProperties(ignoreUnknown = true)
public class User {
    @Id(assignable = true)
    private Long id;
    private String persist_code;
    private String email;
    private String name;
    private boolean privacy_policy;
    private boolean guest;

    /**
     * The stored user of the active account id, or an empty user when there is none.
     */
    public static User get() {
        User user = App.get().getBoxStore().boxFor(User.class).get(SettingsManager.getActiveAccountId());
        return user != null ? user : new User();
    }

    public static boolean isLoggedIn() {
        long id = SettingsManager.getActiveAccountId();
        return id > 0 && App.get().getBoxStore().boxFor(User.class).get(id) != null;
    }

    /**
     * Ends the session: account, saved credentials, group and cart. A signed-in user is taken back
     * to the start; for a guest the caller does that.
     */
    public static void logout(Activity activity) {
        boolean guest = get().isGuest();
        AMUtility.removeAccount(SettingsManager.getActiveAccount(), null);
        KeyStore.getInstance().clearCredentials();
        SettingsManager.setActiveAccount(null);
        SettingsManager.setActiveAccountId(0);
        SettingsManager.clearGroupCode();
        SettingsManager.clearGroupId();
        Cart.getInstance().clearCart();
        if (!guest) {
            SplashActivity.clearStart(activity);
        }
    }

    /**
     * True while a group code is stored.
     */
    public boolean isGroupOwner() {
        return !TextUtils.isEmpty(SettingsManager.getGroupCode());
    }

    public Long getId() {
        return id;
    }

    public String getPersist_code() {
        return persist_code;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public boolean isPrivacy_policy() {
        return privacy_policy;
    }

    public void setPrivacy_policy(boolean privacy_policy) {
        this.privacy_policy = privacy_policy;
    }

    public boolean isGuest() {
        return guest;
    }

    public void setGuest(boolean guest) {
        this.guest = guest;
    }
}
