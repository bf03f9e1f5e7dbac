/*
 * Exercises every way out of LoginActivity against the test server: e-mail login from the splash
 * screen, guest entry, Facebook sign-in, registration and the forgotten-password request. Tests
 * that start from SplashActivity launch LoginActivity with the intent splash started. They then
 * hand LoginActivity's result back to splash, so they can check that splash goes on to
 * MainActivity. Besides the screens, the checks cover what a login leaves behind: the user id, the
 * active account, the AccountManager token and the stored credentials.
 */
package com.talmetia.oldmike;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.talmetia.oldmike.adapter.NavigationDrawerAdapter;
import com.talmetia.oldmike.aes.KeyStore;
import com.talmetia.oldmike.model.User;
import com.talmetia.oldmike.utils.SettingsManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, guest, Facebook, register and forgot password, from LoginActivity. */
public class LoginTest extends ServerTest {

    /** From the app's start: field checks, a wrong password, then a login that opens MainActivity. */
    @Test
    public void logInFromStart() throws Exception {
        // LoginActivity is launched with the very intent splash started, so its result can be
        // handed back to splash afterwards.
        SplashActivity splash = launch(SplashActivity.class, new Intent());
        Intent toLogin = nextStarted(splash);
        LoginActivity login = launch(LoginActivity.class, toLogin);
        EditText email = login.findViewById(R.id.etEmail), password = login.findViewById(R.id.etPassword);
        // Each row gives e-mail, password, the field that must show the error, and the expected
        // message: empty e-mail, an address without "@", no password, and "abcde", whose five
        // characters are too short; the seven-character passwords used later pass.
        Object[][] checks = {{"", "", email, R.string.error_empty_email},
                {"user.example.com", "", email, R.string.error_invalid_email},
                {"user@example.com", "", password, R.string.error_no_password},
                {"user@example.com", "abcde", password, R.string.error_short_password}};
        for (Object[] check : checks) {
            email.setText((String) check[0]);
            password.setText((String) check[1]);
            login.findViewById(R.id.btnLogin).performClick();
            assertEquals(login.getString((int) check[3]), ((EditText) check[2]).getError().toString());
        }
        // None of these local failures may open a dialog.
        assertNull(ShadowDialog.getLatestDialog());

        password.setText("wrong12");
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // The server rejects "wrong12"; the app shows the reply as a toast, clears the password
        // field and stays logged out.
        assertEquals("Wrong e-mail or password", toast());
        assertEquals("", password.getText().toString());
        assertFalse(User.isLoggedIn());

        password.setText("secret1");
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(login::isFinishing);
        // The seeded account logs in as user 1 and becomes the active account.
        assertEquals(1L, (long) User.get().getId());
        assertEquals("user@example.com", SettingsManager.getActiveAccount());
        Account account = new Account("user@example.com", LoginActivity.ACCOUNT_TYPE);
        // The token the server issued to user 1 is stored in AccountManager under the app's
        // account and token types.
        assertEquals(server.shop.users.get(1L).token,
                AccountManager.get(login).peekAuthToken(account, LoginActivity.AUTH_TOKEN_TYPE));
        // ISO-8859-1 maps every byte to one character, so the whole file can be searched for the
        // password as text.
        byte[] file = Files.readAllBytes(new File(login.getFilesDir(), "cache.dat").toPath());
        assertFalse(new String(file, "ISO-8859-1").contains("secret1"));
        // KeyStore must still give back both e-mail and password, so they are kept, just not as
        // plain text in cache.dat.
        KeyStore.Credentials credentials = KeyStore.getInstance().getCredentials(true);
        assertEquals("user@example.com", credentials.getUsername());
        assertEquals("secret1", credentials.getPassword());

        // Handing the login result back to splash makes splash start MainActivity.
        shadowOf(splash).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    /** The guest entry shows only when guests are allowed; a guest gets the guest drawer, and its login. */
    @Test
    public void guestFromStart() {
        ((ObjectNode) server.shop.seed).put("guest_allowed", false);
        // With guests disallowed by the seed, the guest link is hidden on the login screen.
        LoginActivity login = launch(LoginActivity.class, nextStarted(launch(SplashActivity.class, new Intent())));
        assertEquals(View.GONE, login.findViewById(R.id.tvUseAppAsGuset).getVisibility());

        ((ObjectNode) server.shop.seed).put("guest_allowed", true);
        SplashActivity splash = launch(SplashActivity.class, new Intent());
        Intent toLogin = nextStarted(splash);
        login = launch(LoginActivity.class, toLogin);
        assertEquals(View.VISIBLE, login.findViewById(R.id.tvUseAppAsGuset).getVisibility());
        login.findViewById(R.id.tvUseAppAsGuset).performClick();
        waitFor(login::isFinishing);
        // The guest entry creates a user marked as a guest both in the app and on the server.
        assertTrue(User.get().isGuest());
        assertTrue(server.shop.users.get(User.get().getId()).guest);

        shadowOf(splash).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        MainActivity main = launch(MainActivity.class, nextStarted(splash));
        main.findViewById(R.id.ivSideMenu).performClick();
        RecyclerView.Adapter<?> drawer = ((RecyclerView) main.findViewById(R.id.lvDrawer)).getAdapter();
        List<Integer> items = new ArrayList<>();
        for (int i = 0; i < drawer.getItemCount(); i++) {
            // Entries are compared by their text resource ids, in drawer order.
            items.add(((NavigationDrawerAdapter) drawer).getItem(i).getTextRes());
        }
        assertEquals(Arrays.asList(R.string.notifications, R.string.restaurants, R.string.faq,
                R.string.instructions, R.string.login), items);

        // For a guest: the drawer's login ends the guest session and goes back to the start.
        clickDrawerItem(main, R.string.login);
        // The drawer's login entry logs the guest out, starts SplashActivity again and finishes
        // main.
        assertFalse(User.isLoggedIn());
        assertEquals(SplashActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    /** The SDK's sign-in result goes to the server's facebook login, then the same finish as the e-mail login. */
    @Test
    public void facebookLogIn() throws Exception {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        login.findViewById(R.id.btnFbLogin).performClick();
        // The Facebook button starts the SDK's FacebookActivity for a result.
        ShadowActivity.IntentForResult sdk = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), sdk.intent.getComponent().getClassName());

        // What FacebookActivity hands back once Facebook (not rebuilt here) has signed the user in.
        Parcelable request = sdk.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // A token for the two permissions asked for; the remaining constructor arguments are left
        // null.
        AccessToken token = new AccessToken("fb-token-1", FacebookSdk.getApplicationId(), "fb-user-1",
                Arrays.asList("public_profile", "email"), null, null, null, null, null, null);
        // LoginClient.Result's token factory is not public, so it is looked up by reflection, made
        // accessible and called as a static method with a null receiver.
        Method result = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        result.setAccessible(true);
        Intent data = new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) result.invoke(null, request, token));
        shadowOf(login).receiveResult(sdk.intent, Activity.RESULT_OK, data);

        waitFor(login::isFinishing);
        // The app sends the SDK token to the server, which stores it on the logged-in user.
        assertEquals("fb-token-1", server.shop.users.get(User.get().getId()).facebookToken);
        // A Facebook login sets the active account to the user's e-mail, as the e-mail login does.
        assertEquals(User.get().getEmail(), SettingsManager.getActiveAccount());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    /** Field check, privacy tick and policy link, register, then the completion dialog on login. */
    @Test
    public void registerFromLogin() {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        login.findViewById(R.id.tvRegister).performClick();
        // Register is started for a result so that login can show the completion dialog once
        // register returns.
        ShadowActivity.IntentForResult toRegister = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).getNextStartedActivity(); // the same start, so the next one read is the policy page's
        RegisterActivity register = launch(RegisterActivity.class, toRegister.intent);
        EditText email = register.findViewById(R.id.etEmail);
        register.findViewById(R.id.btnRegister).performClick();
        // With every field empty, the first error is placed on the e-mail field.
        assertEquals(register.getString(R.string.error_empty_email), email.getError().toString());

        ((EditText) register.findViewById(R.id.etName)).setText("Nina");
        email.setText("nina@example.com");
        ((EditText) register.findViewById(R.id.etPassword)).setText("secret2");
        register.findViewById(R.id.btnRegister).performClick();
        // Valid fields still fail until the privacy policy is ticked, and the failure is shown as
        // a toast.
        assertEquals(register.getString(R.string.you_must_to_accept_privacy_policy), toast());

        register.findViewById(R.id.tvPrivacyPolicy).performClick();
        PrivacyPolicyWebViewActivity policy = launch(PrivacyPolicyWebViewActivity.class, nextStarted(register));
        // The policy link opens the policy page in the app's own WebView.
        assertEquals("https://restaurant.example/privacy",
                shadowOf((WebView) policy.findViewById(R.id.webView)).getLastLoadedUrl());

        register.findViewById(R.id.ivPrivacyPolicy).performClick();
        register.findViewById(R.id.btnRegister).performClick();
        waitFor(register::isFinishing);
        // The server now has the new user, but registering does not log anyone in.
        assertTrue(server.shop.users.values().stream().anyMatch(u -> u.email.equals("nina@example.com")));
        assertFalse(User.isLoggedIn());

        shadowOf(login).receiveResult(toRegister.intent, shadowOf(register).getResultCode(), null);
        // The dialog is added through the fragment manager on the main looper, so the looper is
        // idled before it is looked up.
        ShadowLooper.idleMainLooper();
        assertNotNull(login.getSupportFragmentManager().findFragmentByTag("reg_complete_dialog"));
    }

    /** The reset request reaches the server, its message is shown and the screen closes. */
    @Test
    public void forgotPassword() {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        login.findViewById(R.id.tvForgotPassword).performClick();
        ForgotPasswordActivity forgot = launch(ForgotPasswordActivity.class, nextStarted(login));
        ((EditText) forgot.findViewById(R.id.etEmail)).setText("user@example.com");
        forgot.findViewById(R.id.btnResetPassword).performClick();
        waitFor(forgot::isFinishing);
        // The server records one reset request, for this e-mail.
        assertEquals(Arrays.asList("user@example.com"), server.shop.passwordResets);
        // The server's reply is shown as a toast before the screen closes.
        assertEquals("We have sent you an e-mail to reset your password", toast());
    }
}
