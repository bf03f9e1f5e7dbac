package com.talmetia.oldmike;

import android.content.Intent;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Job 1: the app's start routes by session and server version. */
public class StartTest extends ServerTest {

    @Test
    public void loggedOutStartOpensLogin() {
        SplashActivity splash = launch(SplashActivity.class, new Intent());
        Intent next = nextStarted(splash);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void loggedInStartOpensMain() {
        logIn();
        SplashActivity splash = launch(SplashActivity.class, new Intent());
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }
}
