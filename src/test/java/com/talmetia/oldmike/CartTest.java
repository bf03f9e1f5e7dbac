/*
 * Drives the cart through the app's screens: an article is added from ArticleActivity, the cart is
 * opened from the footer's cart icon, lines are edited and deleted, and an order passes through
 * SuggestedActivity. The static helpers deleteLine and cartWithBurgers hold the tap sequences
 * these flows need. The last test calls the Cart singleton directly. It registers a Locks
 * subscriber on the default EventBus to record every lock and update event, and unregisters it
 * before checking what was recorded.
 */
package com.talmetia.oldmike;

import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.talmetia.oldmike.adapter.SuggestionsAdapter;
import com.talmetia.oldmike.bus.CartLocker;
import com.talmetia.oldmike.model.Article;
import com.talmetia.oldmike.model.Cart;
import com.talmetia.oldmike.utils.SettingsManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** The cart from the footer, editing and deleting lines, and on through the suggestions. */
public class CartTest extends ServerTest {

    /**
     * Waits for the row first, because the ListView only gets its children after layout, and
     * getChildAt gives null for a row it has not laid out. The row is an index among the visible
     * children, so it matches the cart position only while the list is unscrolled.
     */
    static void deleteLine(CartActivity cart, int row) {
        ListView lv = cart.findViewById(R.id.lvCart);
        waitFor(() -> lv.getChildCount() > row);
        lv.getChildAt(row).findViewById(R.id.ivDelete).performClick();
        ArticleTest.dialogView(cart, "delete_from_cart_dialog").findViewById(R.id.btnYes).performClick();
    }

    /** The menu with the first article in the basket, count as given, then the cart from the footer. */
    static CartActivity cartWithBurgers(MainActivity main, int count) {
        ArticleActivity a = ArticleTest.openArticle(main, 0, 0);
        // Taps plus count - 1 times, so a count of 2 means one tap, and a count of 1 or less means
        // no tap.
        for (int i = 1; i < count; i++) a.findViewById(R.id.ivAdd).performClick();
        a.findViewById(R.id.btnAddToCart).performClick();
        main.findViewById(R.id.ivFCart).performClick();
        // Returns the CartActivity that the footer tap started from main.
        return follow(main, CartActivity.class);
    }

    @Test
    public void cartShowsEditsAndDeletesLines() {
        MainActivity main = startMain();
        ArticleActivity cheeseburger = ArticleTest.openArticle(main, 0, 2);
        cheeseburger.findViewById(R.id.btnAddToCart).performClick();
        cheeseburger.findViewById(R.id.btnAddToCart).performClick(); // a second tap as it closes adds no line
        // Adds the classic burger with a count of 2 after the cheeseburger, so the cart holds two
        // lines in that order.
        CartActivity cart = cartWithBurgers(main, 2);
        ListView lv = cart.findViewById(R.id.lvCart);
        View decor = cart.getWindow().getDecorView();
        waitFor(() -> lv.getChildCount() == 2);
        assertEquals("Cheeseburger", text(lv.getChildAt(0), R.id.tvName));
        assertEquals("2X Classic burger", text(lv.getChildAt(1), R.id.tvName));
        assertEquals("238.00 kr", text(lv.getChildAt(1), R.id.tvPrice));
        // 363.00 is 238.00 for two classic burgers (119.00 each) plus 125.00 for the cheeseburger.
        assertEquals("363.00 kr", text(decor, R.id.tvTotal));

        // Clicking a line opens it in ArticleActivity for editing. Saving there updates that line,
        // which becomes 3X, instead of adding a third line.
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        ArticleActivity editor = follow(cart, ArticleActivity.class);
        editor.findViewById(R.id.ivAdd).performClick();
        editor.findViewById(R.id.btnAddToCart).performClick();
        // The total updates asynchronously, so the test waits for it: 363.00 + 119.00 for the
        // third burger gives 482.00.
        waitFor(() -> text(decor, R.id.tvTotal).equals("482.00 kr"));
        assertEquals("3X Classic burger", text(lv.getChildAt(1), R.id.tvName));

        deleteLine(cart, 0);
        waitFor(() -> lv.getChildCount() == 1);
        // Removing the cheeseburger gives 482.00 - 125.00 = 357.00. The item count shows lines,
        // not pieces, so it reads 1 although three burgers remain.
        assertEquals("357.00 kr", text(decor, R.id.tvTotal));
        assertEquals("1", text(decor, R.id.tvCartItems));
    }

    @Test
    public void suggestionsGoOnToEatInOrBackToCart() {
        CartActivity cart = cartWithBurgers(startMain(), 1);
        cart.findViewById(R.id.btnOrder).performClick();
        SuggestedActivity suggested = follow(cart, SuggestedActivity.class);
        suggested.findViewById(R.id.btnNext).performClick();
        // With no suggestion added, Next goes straight on to EatInOutActivity.
        assertEquals(EatInOutActivity.class.getName(), nextStarted(suggested).getComponent().getClassName());

        RecyclerView rv = suggested.findViewById(R.id.rvSuggestions);
        waitFor(() -> rv.findViewHolderForAdapterPosition(0) != null);
        SuggestionsAdapter suggestions = (SuggestionsAdapter) rv.getAdapter();
        // The one-element array lets the lambda store the article it receives.
        Article[] tapped = new Article[1];
        suggestions.setOnItemClickListener((view, item, position) -> tapped[0] = item);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertSame(suggestions.getItem(0), tapped[0]);
        // Adding a suggestion makes Next return to the cart instead of going on to
        // EatInOutActivity.
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivAdd).performClick();
        suggested.findViewById(R.id.btnNext).performClick();
        CartActivity again = follow(suggested, CartActivity.class);
        // Ordering from the cart a second time goes straight to EatInOutActivity, without showing
        // the suggestions again.
        again.findViewById(R.id.btnOrder).performClick();
        assertEquals(EatInOutActivity.class.getName(), nextStarted(again).getComponent().getClassName());
    }

    /**
     * Subscriber that records each CartLocker's shouldLock value, and the cart's line count at the
     * moment of each update event.
     */
    public static class Locks {
        final List<Boolean> seen = new ArrayList<>();
        final List<Integer> sizes = new ArrayList<>();

        @Subscribe
        public void on(CartLocker event) {
            seen.add(event.shouldLock());
        }

        @Subscribe
        public void on(Cart.UpdateCartEvent event) {
            sizes.add(Cart.getInstance().getItems().size());
        }
    }

    @Test
    public void cartTotalsCountsAndShopLock() throws Exception {
        SettingsManager.setShopMode(true);
        Locks locks = new Locks();
        EventBus.getDefault().register(locks);
        Cart cart = Cart.getInstance();
        // Price 4.5 with a my_price of 0.75 and category 2. Added with a count of 2, this line is
        // worth 2 × (4.5 + 0.75) = 10.50.
        Article a = new ObjectMapper().readValue("{\"price\":4.5,\"my_price\":0.75,\"category_id\":2}", Article.class);
        cart.addToCart(a, 2);
        cart.addToCart(new ObjectMapper().readValue("{\"price\":3.1,\"category_id\":3}", Article.class), 1);
        a.setMyPrice(BigDecimal.TEN);  // the line keeps its own copy
        // The chosen shop is 2, the first line's category_id, not the second line's 3.
        assertEquals(2, cart.getChosenShopId());
        // 13.60 = 10.50 for the first line + 3.10 for the second. This also shows that the later
        // setMyPrice(TEN) on the article did not reach the cart.
        assertEquals(new BigDecimal("13.60"), cart.calculateTotalPrice());
        assertEquals(new BigDecimal("13.60"), cart.getTotalPrice());

        Cart.CartItem line = cart.getItems().get(1);
        // The count of this line stays at 1 after a decrement, so a line never drops below one
        // piece this way.
        line.decrement();
        assertEquals(1, line.getCount());
        line.increment();
        // The increment takes the line to 2, adding 3.10: 13.60 + 3.10 = 16.70.
        assertEquals(new BigDecimal("16.70"), cart.calculateTotalPrice());

        cart.removeFromCart(cart.getItems().get(0));
        cart.removeFromCart(line);
        // Unregisters before the asserts, so the recorded lists stop growing. The line counts run
        // 1 and 2 after the adds, stay at 2 through the decrement and increment, then fall to 1
        // and 0 after the removals.
        EventBus.getDefault().unregister(locks);
        // locked by the first line, unlocked when the last is gone
        assertEquals(Arrays.asList(true, false), locks.seen);
        // each update is posted once its change is made
        assertEquals(Arrays.asList(1, 2, 2, 2, 1, 0), locks.sizes);
    }
}
