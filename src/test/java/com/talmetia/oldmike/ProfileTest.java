/*
 * Tests the profile screen and the privacy policy dialog against the order server. The profile
 * test opens ProfileActivity from the drawer, checks the user data and the location toggle, then
 * the mail links and the policy link through the intents they start. Last, ChangePasswordActivity
 * is tried with a short password, a wrong old password and the right one. The other test walks the
 * consent dialog shown when the seeded user has not accepted the policy.
 */
package com.talmetia.oldmike;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.talmetia.oldmike.aes.KeyStore;
import com.talmetia.oldmike.model.User;
import com.talmetia.oldmike.utils.SettingsManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static com.talmetia.oldmike.DrawerTest.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The profile with its password change and mails; the privacy policy consent. */
public class ProfileTest extends ServerTest {

    /** The mail a profile link hands to the chooser. */
    static Intent mail(ProfileActivity profile, int link) {
        profile.findViewById(link).performClick();
        // The link starts a chooser, so the mail intent itself is the chooser's EXTRA_INTENT.
        return nextStarted(profile).getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void profileShowsUserMailsAndChangesPassword() {
        MainActivity main = startMain();
        clickDrawerItem(main, R.string.my_profile);
        // The profile is launched from the intent MainActivity started, as the drawer would open
        // it.
        ProfileActivity profile = launch(ProfileActivity.class, nextStarted(main));
        assertEquals("Test User", text(profile.getWindow().getDecorView(), R.id.tv_name));
        assertEquals("user@example.com", text(profile.getWindow().getDecorView(), R.id.tvEmail));
        // A click turns location off: the switch is deselected and the setting is stored.
        profile.findViewById(R.id.img_on).performClick();
        assertFalse(profile.findViewById(R.id.img_on).isSelected());
        assertFalse(SettingsManager.isLocationEnabled());

        // The subjects include the restaurant name, so the test waits until that name has been
        // fetched.
        waitFor(() -> SettingsManager.getRestaurantName() != null);
        Intent data = mail(profile, R.id.tvAskAboutMyPersonalData);
        assertEquals("privacy@restaurant.example", data.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("The Corner Kitchen: my personal data (user@example.com)", data.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body ends with the user's name, mail and id 1, one per line.
        assertTrue(data.getStringExtra(Intent.EXTRA_TEXT).endsWith("Name: Test User\nE-mail: user@example.com\nUser id: 1"));
        Intent delete = mail(profile, R.id.tvDeleteAccount);
        assertEquals("The Corner Kitchen: delete my account (user@example.com)", delete.getStringExtra(Intent.EXTRA_SUBJECT));
        profile.findViewById(R.id.tvPrivacyPolicyText).performClick();
        assertEquals("https://restaurant.example/privacy",
                nextStarted(profile).getStringExtra(PrivacyPolicyWebViewActivity.PRIVACY_POLICY));

        profile.findViewById(R.id.tv_pass).performClick();
        ChangePasswordActivity change = launch(ChangePasswordActivity.class, nextStarted(profile));
        EditText old = change.findViewById(R.id.etOldPassword), next = change.findViewById(R.id.etNewPassword);
        old.setText("secret1");
        next.setText("short");
        // A new password shorter than the app's rule is refused on the field before anything is
        // sent.
        change.findViewById(R.id.btnChangePassword).performClick();
        assertEquals(change.getString(R.string.error_short_password), next.getError().toString());
        old.setText("wrong12");
        next.setText("secret2");
        change.findViewById(R.id.btnChangePassword).performClick();
        // A wrong old password gets a server reply shown as a toast, and the screen stays open.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("The old password is wrong", toast());
        assertFalse(change.isFinishing());
        old.setText("secret1");
        change.findViewById(R.id.btnChangePassword).performClick();
        // With the right old password the screen closes and the new password is what KeyStore now
        // holds.
        waitFor(change::isFinishing);
        assertEquals("secret2", KeyStore.getInstance().getCredentials(true).getPassword());
    }

    @Test
    public void privacyPolicyMustBeTickedAndIsStored() {
        // Clearing the seeded user's consent makes the start show the policy dialog.
        server.shop.users.get(1L).privacyPolicy = false;
        MainActivity main = startMain();
        View policy = dialog(main, "privacy_policy_dialog");
        // Continuing without ticking the box only shows a toast; the server keeps false.
        policy.findViewById(R.id.btnContinue).performClick();
        assertEquals(main.getString(R.string.you_have_to_accept_the_privacy_policy_in_order_to_continue_using_the_app), toast());
        assertFalse(server.shop.users.get(1L).privacyPolicy);

        // Ticking then continuing closes the dialog and stores consent both on the server and in
        // the local User.
        policy.findViewById(R.id.ivPrivacyPolicy).performClick();
        policy.findViewById(R.id.btnContinue).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("privacy_policy_dialog") == null);
        assertTrue(server.shop.users.get(1L).privacyPolicy);
        assertTrue(User.get().isPrivacy_policy());
    }
}
