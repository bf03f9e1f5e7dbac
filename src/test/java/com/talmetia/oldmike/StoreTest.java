package com.talmetia.oldmike;

import com.talmetia.oldmike.model.User;

import org.junit.Test;

import java.io.File;

import io.objectbox.BoxStore;

import static org.junit.Assert.assertEquals;

/** The session rests on the user kept in the box: it is read back after the store is reopened. */
public class StoreTest extends ServerTest {

    @Test
    public void loggedInUserIsReadBackFromTheReopenedStore() {
        logIn();
        User user = new BoxStore(new File(App.get().getFilesDir(), "objectbox")).boxFor(User.class).get(1);
        assertEquals("user@example.com", user.getEmail());
        assertEquals(server.shop.users.get(1L).token, user.getPersist_code());
    }
}
