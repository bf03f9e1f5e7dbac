/*
 * Drives the app's group-order flows against the test order server and checks what both sides hold
 * afterwards. The first test creates a group from the drawer with one item already in the cart. It
 * then adds a second item, edits a line's comment from the cart and pays by card, and the server's
 * group order ends closed as an in-house order for table 7. The second test reopens the code
 * dialog, cancels the group, and joins another user's group by typing its code on the eat-in/out
 * screen. The server's orders map, SettingsManager's group code and id, and the Cart singleton are
 * shared by every step, and clean resets them around each test.
 */
package com.talmetia.oldmike;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.talmetia.oldmike.model.Cart;
import com.talmetia.oldmike.utils.SettingsManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import orderserver.Shop;

import static com.talmetia.oldmike.CheckoutTest.addToCart;
import static com.talmetia.oldmike.CheckoutTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A group order, created from the drawer, filled by its owner and finished at the bill; joined with a code. */
public class GroupOrderTest extends ServerTest {

    /**
     * Runs both before and after each test, through the same CheckoutTest.clean the checkout tests
     * use, so group code, cart and orders left by one test do not reach the next.
     */
    @Before
    @After
    public void clean() {
        CheckoutTest.clean(server);
    }

    /** The drawer's group-order item, under this text: GroupOrderFragmentDialog, its view. */
    static View groupDialog(MainActivity main, int textRes) {
        clickDrawerItem(main, textRes);
        // The drawer opens the dialog through the fragment manager, which commits on the main
        // looper, so the looper is idled before the fragment is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("group_order_dialog")).getView();
    }

    /** What subscribers threw while handling events. */
    public static class Errors {
        /**
         * Every throwable reported while registered, in the order the events arrived; an empty
         * list means no subscriber failed.
         */
        final List<Throwable> seen = new ArrayList<>();

        /**
         * EventBus posts a SubscriberExceptionEvent when another subscriber's handler throws, so
         * failures swallowed by the bus still show up here.
         */
        @Subscribe
        public void on(SubscriberExceptionEvent event) {
            seen.add(event.throwable);
        }
    }

    @Test
    public void ownerFillsGroupOrderAndFinishesItAtTheBill() {
        MainActivity main = startMain();
        // Product 101 is in the cart before the group exists, so the new group's first server line
        // must carry that product's id.
        addToCart(101);
        launch(FAQActivity.class, new Intent()); // a screen without the drawer stays open
        // Errors is registered only while the group is being created, so the empty-list assertion
        // covers exactly that step.
        Errors errors = new Errors();
        EventBus.getDefault().register(errors);
        View dialog = groupDialog(main, R.string.create_group_order);
        // The group is created through the server, and its code reaches SettingsManager only when
        // the reply arrives.
        waitFor(() -> SettingsManager.getGroupCode() != null);
        EventBus.getDefault().unregister(errors);
        assertEquals(new ArrayList<Throwable>(), errors.seen);
        // SettingsManager's group id is the key of the group's order in the server's orders map.
        Shop.Order group = server.orders.get(SettingsManager.getGroupId());
        assertEquals(group.groupCode, text(dialog, R.id.tv_id));
        assertEquals(group.lines.get(0).id, Cart.getInstance().getItems().get(0).getId());
        click(dialog, R.id.ivClose);

        ArticleActivity article = launch(ArticleActivity.class, new Intent(main, ArticleActivity.class).putExtra("article_id", 203L));
        waitFor(() -> text(article.getWindow().getDecorView(), R.id.tvTitle2).equals("Cola"));
        // With a group open, adding from the article screen sends the line to the server's group
        // order as well as the local cart, so both reach two lines.
        click(article.getWindow().getDecorView(), R.id.btnAddToCart);
        waitFor(() -> group.lines.size() == 2 && Cart.getInstance().getItems().size() == 2);

        main.findViewById(R.id.ivFCart).performClick();
        CartActivity cart = launch(CartActivity.class, nextStarted(main));
        // The adapter reports three entries for the cart's two items.
        waitFor(() -> cart.getAdapter().getCount() == 3);
        cart.<android.widget.ListView>findViewById(R.id.lvCart).performItemClick(null, 1, 0);
        ArticleActivity edit = launch(ArticleActivity.class, nextStarted(cart));
        ((EditText) edit.findViewById(R.id.etComment)).setText("No onion");
        click(edit.getWindow().getDecorView(), R.id.btnAddToCart);
        waitFor(edit::isFinishing);
        assertEquals("No onion", group.lines.get(0).comment);

        cart.findViewById(R.id.btnOrder).performClick();
        SuggestedActivity suggested = launch(SuggestedActivity.class, nextStarted(cart));
        suggested.findViewById(R.id.btnNext).performClick();
        EatInOutActivity eatInOut = launch(EatInOutActivity.class, nextStarted(suggested));
        waitFor(() -> eatInOut.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
        // The join-a-group card stays hidden because the user already owns an open group.
        assertEquals(View.GONE, eatInOut.findViewById(R.id.cvGroupOrder).getVisibility());
        click(eatInOut.getWindow().getDecorView(), R.id.cbEatIn);
        ((EditText) eatInOut.findViewById(R.id.etEatIn)).setText("7");
        click(eatInOut.getWindow().getDecorView(), R.id.btnCheckout);
        BillActivity bill = launch(BillActivity.class, nextStarted(eatInOut));
        // btnNo picks card payment, so the next started intent is the card checkout carrying the
        // order id.
        PaymentTest.pay(bill, R.id.btnNo);
        Intent card = nextStarted(bill);
        assertEquals(group.id + "", card.getStringExtra("order_id"));
        // Paying closes the group on the server and stores the eat-in choice as type "in-house"
        // with the entered table 7.
        assertFalse(group.open);
        assertEquals("in-house", group.type);
        assertEquals(7, group.tableId);
    }

    @Test
    public void groupIsViewedCancelledAndAnotherJoinedWithItsCode() {
        MainActivity main = startMain();
        addToCart(203);
        View created = groupDialog(main, R.string.create_group_order);
        waitFor(() -> SettingsManager.getGroupCode() != null);
        click(created, R.id.ivClose);
        String code = SettingsManager.getGroupCode();
        Shop.Order own = server.orders.get(SettingsManager.getGroupId());
        // The drawer's view-code entry reopens the same dialog, which must show the code saved
        // when the group was created.
        View dialog = groupDialog(main, R.string.view_group_code);
        assertEquals(code, text(dialog, R.id.tv_id));
        // Cancelling marks the order cancelled on the server, clears the stored group code and
        // empties the local cart.
        click(dialog, R.id.btnCancel);
        waitFor(() -> SettingsManager.getGroupCode() == null);
        assertTrue(own.cancelled);
        assertTrue(Cart.getInstance().isEmpty());

        // Another user's open group order, as the server keeps it.
        Shop.Order friends = new Shop.Order();
        friends.id = 99;
        // userId 2 is another user than the signed-in one, so this can only be joined, not owned.
        friends.userId = 2;
        friends.group = friends.open = true;
        friends.groupCode = "FRIEND";
        server.orders.put(friends.id, friends);
        addToCart(203);
        EatInOutActivity eatInOut = launch(EatInOutActivity.class, CheckoutTest.toEatInOut(main));
        waitFor(() -> eatInOut.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
        click(eatInOut.getWindow().getDecorView(), R.id.cbGroupOrder);
        ((EditText) eatInOut.findViewById(R.id.tvGroupCode)).setText("FRIEND");
        // Joining needs the group box ticked and the code typed, and it returns to MainActivity.
        click(eatInOut.getWindow().getDecorView(), R.id.btnJoinGroup);
        assertEquals(MainActivity.class.getName(), nextStarted(eatInOut).getComponent().getClassName());
        assertEquals(1, friends.lines.size());
        // The cart's one line moves into the friend's order, tagged with the joiner's user id 1,
        // and the local cart is emptied.
        assertEquals(1, friends.lines.get(0).joinerId);
        assertTrue(Cart.getInstance().isEmpty());
    }
}
