/*
 * Tests where SplashActivity leads. With a session it starts MainActivity; a cancelled login
 * closes it. When the server reports a newer app version, it shows an update dialog and starts
 * nothing, after storing the shop and guest flags the server sent.
 */
package com.talmetia.oldmike;

import android.app.Activity;
import android.content.Intent;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.talmetia.oldmike.utils.SettingsManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start routes by session and server version. */
public class StartTest extends ServerTest {

    @Test
    public void loggedInStartOpensMain() {
        logIn();
        // logIn has already stored a session, so the start goes straight to the main screen.
        SplashActivity splash = launch(SplashActivity.class, new Intent());
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    /** Backing out of login closes the start, which then asks nothing more and opens no screen. */
    @Test
    public void backFromLoginClosesTheStart() {
        // Built here instead of through launch, so this test controls its whole lifecycle and
        // destroys it itself.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent login = nextStarted(splash.get());
        splash.pause().stop();
        // The login screen reports a cancel, as the back key would.
        shadowOf(splash.get()).receiveResult(login, Activity.RESULT_CANCELED, null);
        splash.restart().resume();
        // Any server call the restarted splash might make must finish before the checks.
        awaitReplies();
        assertTrue(splash.get().isFinishing());
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        splash.pause().stop().destroy();
    }

    /** preLoginFetch stores the shop and guest flags; a server version above the app's blocks it. */
    @Test
    public void newerServerVersionShowsUpdateDialog() {
        ((ObjectNode) server.shop.seed).put("app_version", 11640).put("shop_mode", true).put("guest_allowed", false);
        // The seed above reports version 11640, which the test treats as newer than the app's.
        SplashActivity splash = launch(SplashActivity.class, new Intent());
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Install new version", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(SettingsManager.isShopMode());
        assertFalse(SettingsManager.isGuestAllowed());
    }
}
