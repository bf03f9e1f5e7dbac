/*
 * Keeps one process-wide shopping cart of CartItem lines plus a delivery address and a tip, and
 * reports changes over EventBus. Adding a line posts UpdateCartEvent, and in shop mode the step
 * from empty to one line posts a CartLocker lock. Removing the last line posts an unlock, and
 * clearCart and addItemsToCart post AddToCart and their own lock changes. Each line keeps a deep
 * copy of its Article, so later edits to the source never reach the cart, while a reference to the
 * source lets addToCart skip an article already added. Totals are summed in double and rounded to
 * two decimals, half-even.
 */
package com.talmetia.oldmike.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talmetia.oldmike.bus.AddToCart;
import com.talmetia.oldmike.bus.CartLocker;
import com.talmetia.oldmike.utils.SettingsManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class Cart {
    /**
     * Posted after any add, remove, increment or decrement, but not by clearCart.
     */
    public static class UpdateCartEvent {

    }

    /**
     * Eagerly built singleton; the private constructor keeps every caller on this one cart.
     */
    private static final Cart instance = new Cart();

    public static Cart getInstance() {
        return instance;
    }

    private Cart() {
    }

    private final List<CartItem> items = new ArrayList<>();
    private Address deliveryAddress;
    private double tip;

    public boolean isEmpty() {
        return items.isEmpty();
    }

    /**
     * An article already in the cart, judged by reference, returns without an event and leaves the
     * existing line's count unchanged.
     */
    public void addToCart(Article article, int count) {
        if (articleExistsInCart(article)) {
            return;
        }
        items.add(new CartItem(article, count));
        sendUpdateCartEvent();
        // Locks only when this add made the list size exactly 1. Starting empty, one add locks; a
        // second add does not lock again.
        if (isFirstItemAddedInCart() && SettingsManager.isShopMode()) {
            lockCart();
        }
    }

    /**
     * Skips the duplicate check. A CartItem built from an Item has a null source, so
     * articleExistsInCart never matches it later.
     */
    public void addToCart(CartItem item) {
        items.add(item);
        sendUpdateCartEvent();
        if (isFirstItemAddedInCart() && SettingsManager.isShopMode()) {
            lockCart();
        }
    }

    private boolean isFirstItemAddedInCart() {
        return items.size() == 1;
    }

    /**
     * Each product goes through the duplicate check, so details that are the same Article object
     * as an existing line's source are skipped.
     */
    public void addAllToCart(Order order) {
        for (Item i : order.getProducts()) {
            addToCart(i.getDetails(), i.getCount());
        }
    }

    /**
     * UpdateCartEvent is posted even when nothing was removed. CartItem does not override equals,
     * so removal matches the exact instance.
     */
    public boolean removeFromCart(CartItem item) {
        boolean removed = items.remove(item);
        sendUpdateCartEvent();
        if (isEmpty() && SettingsManager.isShopMode()) {
            unlockCart();
        }
        return removed;
    }

    private void lockCart() {
        EventBus.getDefault().post(new CartLocker(true, CartLocker.NO_SHOP_ID));
    }

    private void unlockCart() {
        EventBus.getDefault().post(new CartLocker(false, CartLocker.NO_SHOP_ID));
    }

    private static void sendUpdateCartEvent() {
        EventBus.getDefault().post(new UpdateCartEvent());
    }

    /**
     * Reads current prices from each line's article copy, not the price stored at construction.
     * For count 3, price 1.10 and myPrice 0.25, the line is about 4.05 and is rounded to 4.05
     * before it is added to the sum. The sum is rounded once more by newPrice.
     */
    public BigDecimal calculateTotalPrice() {

        double priceSum = 0.0;

        double sum, price, myPrice;

        for (int i = 0; i < items.size(); i++) {
            sum = items.get(i).getCount();
            price = items.get(i).getArticle().getPrice().doubleValue();
            myPrice = items.get(i).getArticle().getMyPrice().doubleValue();
            sum = sum * (price + myPrice);
            // Rounds each line through BigDecimal and parses it back to double, so small per-line
            // errors do not pile up across many lines.
            priceSum += Double.parseDouble(new BigDecimal(sum).setScale(2, BigDecimal.ROUND_HALF_EVEN).toString());
        }
        return newPrice(priceSum);
    }

    /**
     * The shop is taken from the first line's article category_id, and the result is 0 for an
     * empty cart or a null article.
     */
    public long getChosenShopId() {
        if (items.size() > 0 && items.get(0).getArticle() != null) {
            return items.get(0).getArticle().getCategory_id();
        }
        return 0;
    }

    public double getTip() {
        return tip;
    }

    public void setTip(double tip) {
        this.tip = tip;
    }

    /**
     * Unlike calculateTotalPrice, this uses the price fixed when each line was built and rounds
     * only the final sum.
     */
    public BigDecimal getTotalPrice() {
        double priceSum = 0.0;
        for (int i = 0; i < items.size(); i++) {
            priceSum += items.get(i).price * items.get(i).count;
        }
        return newPrice(priceSum);
    }

    private boolean articleExistsInCart(Article article) {
        for (CartItem ci : items) {
            // Matches the article the line was made from by reference, not equals().
            if (ci.source == article)
                return true;
        }
        return false;
    }

    public Address getDeliveryAddress() {
        return deliveryAddress;
    }

    public void setDeliveryAddress(Address deliveryAddress) {
        this.deliveryAddress = deliveryAddress;
    }

    /**
     * Returns the live list; adding or removing through it bypasses the events and shop locking.
     */
    public List<CartItem> getItems() {
        return items;
    }

    /**
     * new BigDecimal(double) keeps the exact binary value, so 0.1 becomes 0.1000000000000000055…,
     * and setScale(2, HALF_EVEN) turns it into 0.10.
     */
    public static BigDecimal newPrice(double price) {
        return new BigDecimal(price).setScale(2, BigDecimal.ROUND_HALF_EVEN);
    }

    /**
     * Posts AddToCart, not UpdateCartEvent, once the items are gone. In shop mode it also unlocks
     * regardless of the cart's contents.
     */
    public void clearCart() {
        items.clear();
        EventBus.getDefault().post(new AddToCart());
        if (SettingsManager.isShopMode()) {
            EventBus.getDefault().post(new CartLocker(false, CartLocker.NO_SHOP_ID));
        }
    }

    /**
     * Returns null when Jackson fails. The JSON is an array of CartItem objects, and each article
     * appears under "details" through the JsonGetter.
     */
    public String getCartJson() {
        ObjectMapper mapper = new ObjectMapper();
        String cartJson = null;
        try {
            cartJson = mapper.writeValueAsString(Cart.getInstance().getItems());
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return cartJson;
    }

    /**
     * For a group cart the old lines are cleared first. Each Item becomes a new line through
     * addToCart(CartItem), which can post a lock with NO_SHOP_ID on the first line. In shop mode a
     * second lock follows, carrying the first item's category_id. An empty list still posts
     * AddToCart.
     */
    public void addItemsToCart(List<Item> orderItems, boolean isGroupCart) {
        if (isGroupCart) {
            clearCart();
        }
        for (Item item : orderItems) {
            addToCart(new CartItem(item, item.getCount()));
        }
        EventBus.getDefault().post(new AddToCart());
        if (SettingsManager.isShopMode() && orderItems.size() > 0 && orderItems.get(0).getDetails() != null) {
            EventBus.getDefault().post(new CartLocker(true, orderItems.get(0).getDetails().getCategory_id()));
        }
    }

    /**
     * One cart line. VIEW_TYPE_ITEM and VIEW_TYPE_NAME are the values type is meant to hold, and a
     * fresh line has type 0.
     */
    public static class CartItem implements Parcelable {
        public static final int VIEW_TYPE_ITEM = 0;
        public static final int VIEW_TYPE_NAME = 1;

        /**
         * A private deep copy of the article, so changes to the original article never change this
         * line.
         */
        private final Article article;
        /**
         * The article this line was copied from, for articleExistsInCart.
         */
        private Article source;
        private int type;
        private int count;
        private double price;
        private long id, joinerId;
        private String joinerName;

        public CartItem() {
            article = new Article();
        }

        /**
         * The unit price is base price plus myPrice at this moment, for example 1.10 + 0.25 =
         * 1.35, and it is not recomputed later.
         */
        CartItem(Article article, int count) {
            this.article = article.deepCopy();
            this.source = article;
            this.count = count;
            price = article.getPrice().doubleValue() + article.getMyPrice().doubleValue();
        }

        @JsonGetter("details")
        public Article getArticle() {
            return article;
        }

        /**
         * Lines built from an order Item carry the Item's id both on the line and as the article's
         * item_id. joinerName becomes empty rather than null when no joiner is set, and source
         * stays null.
         */
        CartItem(Item item, int count) {
            this.article = item.getDetails().deepCopy();
            this.article.setItem_id(item.getId());
            this.count = count;
            this.id = item.getId();
            this.price = item.getDetails().getPrice().doubleValue() + item.getDetails().getMyPrice().doubleValue();
            this.joinerId = item.getJoiner_id();
            this.joinerName = item.getJoiner() != null ? item.getJoiner().getName() : "";
        }

        /**
         * Produces text such as "2x " followed by the article title.
         */
        public String buildItemSummary() {
            StringBuilder s = new StringBuilder();
            s.append(count).append("x ").append(article.getTitle());
            return s.toString();
        }


        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public long getJoinerId() {
            return joinerId;
        }

        public void setJoinerId(long id) {
            this.joinerId = id;
        }

        public String getJoinerName() {
            return joinerName;
        }

        public void setJoinerName(String joinerName) {
            this.joinerName = joinerName;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        /**
         * Each count change posts UpdateCartEvent so listeners recompute totals.
         */
        public void increment() {
            count++;
            Cart.sendUpdateCartEvent();
        }

        /**
         * The count never goes below 1: a count of 1 decrements to 0 and is set back to 1.
         * setCount has no such floor.
         */
        public void decrement() {
            count--;
            if (count < 1) {
                count = 1;
            }
            Cart.sendUpdateCartEvent();
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Only article, count, price and id are written. After unparceling, source is null, type
         * and joinerId are 0, and joinerName is null.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.article, flags);
            dest.writeInt(this.count);
            dest.writeDouble(this.price);
            dest.writeLong(this.id);
        }

        protected CartItem(Parcel in) {
            this.article = in.readParcelable(Article.class.getClassLoader());
            this.count = in.readInt();
            this.price = in.readDouble();
            this.id = in.readLong();
        }

        public static final Parcelable.Creator<CartItem> CREATOR = new Parcelable.Creator<CartItem>() {
            @Override
            public CartItem createFromParcel(Parcel source) {
                return new CartItem(source);
            }

            @Override
            public CartItem[] newArray(int size) {
                return new CartItem[size];
            }
        };
    }
}
