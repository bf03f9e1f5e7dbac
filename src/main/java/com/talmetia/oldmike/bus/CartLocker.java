/*
 * Event carrying a lock flag and a shop id. The constructor always sets both, so the NO_SHOP_ID
 * default is always replaced.
 */
package com.talmetia.oldmike.bus;

public class CartLocker {
    public static final long NO_SHOP_ID = -1;
    private boolean lock;
    private long shopId = NO_SHOP_ID;

    public CartLocker(boolean lock, long shopId) {
        this.lock = lock;
        this.shopId = shopId;
    }

    public boolean shouldLock() {
        return lock;
    }

    public long getShopId() {
        return shopId;
    }
}
