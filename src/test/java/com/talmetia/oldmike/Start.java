package com.talmetia.oldmike;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import orderserver.OrderServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test (its name is outside surefire's patterns): starts the ordering server in stubs/ on
 * the port of -Dport (default 8080), starts the app at SplashActivity against it and prints the
 * screens it reaches, logging the seeded user in on the way:
 * mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() {
        OrderServer server = OrderServer.start(Integer.getInteger("port", 8080));
        System.setProperty("app.base_url", server.baseUrl());
        System.out.println("Order server at " + server.baseUrl());
        try {
            SplashActivity splash = show(SplashActivity.class, new Intent());
            Intent next = ServerTest.nextStarted(splash);
            if (next.getComponent().getClassName().equals(LoginActivity.class.getName())) {
                LoginActivity login = show(LoginActivity.class, next);
                System.out.println("  logging in as user@example.com");
                ServerTest.logIn(login);
                shadowOf(splash).receiveResult(next, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
                next = ServerTest.nextStarted(splash);
            }
            MainActivity main = show(MainActivity.class, next);
            ServerTest.waitFor(() -> main.tlCategories.getTabCount() > 0);
            for (int i = 0; i < main.tlCategories.getTabCount(); i++) {
                System.out.println("  tab: " + main.tlCategories.getTabAt(i).getText());
            }
        } finally {
            server.stop();
        }
    }

    private static <T extends Activity> T show(Class<T> type, Intent intent) {
        T activity = ServerTest.launch(type, intent);
        System.out.println("Screen: " + type.getSimpleName() + " (" + activity.getTitle() + ")");
        return activity;
    }
}
