/*
 * Reads one User entity by id from the ObjectBox box on every load() call. load() is true only
 * when the entity exists, and getResult() returns it or null. forceLoading is always false.
 */
package com.talmetia.oldmike.data_loader;

import com.talmetia.oldmike.App;
import com.talmetia.oldmike.model.User;

import io.objectbox.Box;

import org.calnedor.dataloader.DataProvider;

public class UserOBDataProvider implements DataProvider<User> {

    private final long id;
    private User user;
    private final Box<User> userBox;

    public UserOBDataProvider(long id) {
        this.id = id;
        userBox = App.get().getBoxStore().boxFor(User.class);
    }

    @Override
    public boolean load() {
        // Box.get returns null when no entity has this id, so load reports false.
        user = userBox.get(id);
        return user != null;
    }

    @Override
    public User getResult() {
        return user;
    }

    @Override
    public Object getMetadata() {
        return null;
    }

    @Override
    public boolean forceLoading() {
        return false;
    }
}
