/*
 * Tests the drawer's screens and dialogs against the embedded server. Each test opens a drawer
 * entry from MainActivity with clickDrawerItem and launches the activity that entry started from
 * its intent. Server data on server.shop (notes, promo codes, seed) is changed before or during a
 * test to reach each state. frames advances the main looper so that lists and pagers lay out
 * before their rows are read, and dialog waits for a fragment under a tag.
 */
package com.talmetia.oldmike;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.facebook.FacebookActivity;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.talmetia.oldmike.adapter.NavigationDrawerAdapter;
import com.talmetia.oldmike.model.Cart;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import orderserver.Shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's screens and dialogs, reached from the app's start. */
public class DrawerTest extends ServerTest {

    /** Lets the main looper run its frames (layout of lists and pagers). */
    static void frames() {
        // idleFor advances the main looper's clock by 100 ms, running the posted and delayed work
        // that falls within that time, such as layout passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Opens the drawer with its button and returns its adapter. */
    static NavigationDrawerAdapter openDrawer(AbsActivity activity) {
        // Runs frames after the tap so the drawer and its list are laid out before the adapter is
        // read.
        activity.findViewById(R.id.ivSideMenu).performClick();
        frames();
        return (NavigationDrawerAdapter) ((RecyclerView) activity.findViewById(R.id.lvDrawer)).getAdapter();
    }

    /** Waits for the dialog fragment shown under the tag and returns its view. */
    static View dialog(AbsActivity activity, String tag) {
        // The one-element array lets the lambda keep the fragment it found. The wait also needs
        // the fragment's view, because a fragment can be found by tag before its view exists.
        DialogFragment[] f = new DialogFragment[1];
        waitFor(() -> (f[0] = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)) != null && f[0].getView() != null);
        return f[0].getView();
    }

    /** An order with an unavailable product is refused; another one refills the cart. */
    @Test
    public void historyOrdersAgain() {
        MainActivity main = startMain();
        clickDrawerItem(main, R.string.order_history);
        OrderHistoryActivity history = launch(OrderHistoryActivity.class, nextStarted(main));
        RecyclerView rv = history.findViewById(R.id.rvListHistory);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        frames();
        // The first order holds a product the server reports as unavailable. Its toast is the only
        // result, and no order-again dialog is shown.
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_finish).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Seasonal special is not available any more", toast());
        assertNull(history.getSupportFragmentManager().findFragmentByTag("order_again_dialog"));

        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_finish).performClick();
        // Confirming the second order refills the cart with its two lines and opens CartActivity.
        dialog(history, "order_again_dialog").findViewById(R.id.btnYes).performClick();
        assertEquals(CartActivity.class.getName(), nextStarted(history).getComponent().getClassName());
        assertEquals(2, Cart.getInstance().getItems().size());
        assertEquals("Classic burger", Cart.getInstance().getItems().get(0).getArticle().getTitle());
    }

    /** An unread "order ready" note opens its dialog; the paged list marks all notes seen. */
    @Test
    public void notificationsShownAndSeen() {
        for (int i = 0; i < 21; i++) {
            Shop.Note note = new Shop.Note();
            note.id = 100 + i;
            // Note 100 is an unread kind-8 "Your order is ready". The twenty others are read
            // kind-1 notes titled Note 1 to Note 20.
            note.kind = i == 0 ? 8 : 1;
            note.title = i == 0 ? "Your order is ready" : "Note " + i;
            note.read = i > 0;
            server.shop.users.get(1L).notes.add(note);
        }
        MainActivity main = startMain();
        // The unread ready note opens its dialog under the tag TAG when main starts.
        assertEquals("Your order is ready", text(dialog(main, "TAG"), R.id.tvTitle));
        waitFor(() -> server.shop.users.get(1L).notes.get(1).read);
        waitFor(() -> main.findViewById(R.id.ivNotificationsIndicator).getVisibility() == View.VISIBLE);

        clickDrawerItem(main, R.string.notifications);
        NotificationsActivity notifications = launch(NotificationsActivity.class, nextStarted(main));
        RecyclerView rv = notifications.findViewById(R.id.rvNotifications);
        waitFor(() -> rv.getAdapter().getItemCount() == 21);
        rv.scrollToPosition(20);
        frames();
        // Scrolling to the last of the first 21 rows loads the next page, which brings the count
        // to 22.
        waitFor(() -> rv.getAdapter().getItemCount() == 22);
        rv.scrollToPosition(21);
        frames();
        assertEquals("Note 20", text(rv.findViewHolderForAdapterPosition(21).itemView, R.id.tvTitle));
        // Reading the list ends with every one of user 1's notes marked read on the server.
        waitFor(() -> server.shop.users.get(1L).notes.stream().allMatch(n -> n.read));

        notifications.onBackPressed();
        MainActivity back = launch(MainActivity.class, nextStarted(notifications));
        // Back from notifications, the new MainActivity hides the orders-id view and the
        // notifications indicator.
        waitFor(() -> back.findViewById(R.id.tvOrdersId).getVisibility() == View.GONE);
        assertEquals(View.GONE, back.findViewById(R.id.ivNotificationsIndicator).getVisibility());
    }

    /** The user's codes, then the empty text once the user has none. */
    @Test
    public void promoCodesOrEmptyText() {
        MainActivity main = startMain();
        clickDrawerItem(main, R.string.promo_code);
        PromoCodeActivity codes = launch(PromoCodeActivity.class, nextStarted(main));
        RecyclerView rv = codes.findViewById(R.id.listCodes);
        waitFor(() -> rv.getAdapter().getItemCount() == 5);
        assertEquals(View.GONE, codes.findViewById(R.id.tvNoPromocodes).getVisibility());
        frames();
        View birthday = rv.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("Birthday treat", text(birthday, R.id.tvTitle));
        // Row 2 is the birthday code, which the screen shows as usable once.
        assertEquals("Can be used 1 time", text(birthday, R.id.tv_noTimes));

        // After every code is set to not advertised with an empty email, the user has none, so the
        // list is empty and the empty text shows.
        for (JsonNode c : server.shop.seed.get("promocodes")) ((ObjectNode) c).put("advertised", false).put("email", "");
        clickDrawerItem(main, R.string.promo_code);
        PromoCodeActivity none = launch(PromoCodeActivity.class, nextStarted(main));
        waitFor(() -> none.findViewById(R.id.tvNoPromocodes).getVisibility() == View.VISIBLE);
        frames();
        assertEquals(View.VISIBLE, none.findViewById(R.id.tvNoPromocodes).getVisibility());
        assertEquals(0, ((RecyclerView) none.findViewById(R.id.listCodes)).getAdapter().getItemCount());
    }

    /** Restaurants from the server, the two FAQ lists, the instruction pages. */
    @Test
    public void restaurantsFaqAndInstructions() {
        MainActivity main = startMain();
        clickDrawerItem(main, R.string.restaurants);
        LocationsActivity locations = launch(LocationsActivity.class, nextStarted(main));
        LinearLayout list = locations.findViewById(R.id.llLocations);
        // The restaurants list has the two locations from the server, and the second row's address
        // is checked.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("Hamngatan 5, 411 14 Gothenburg", text(list.getChildAt(1), R.id.tvAddress));

        clickDrawerItem(main, R.string.faq);
        FAQActivity faq = launch(FAQActivity.class, nextStarted(main));
        RecyclerView basic = faq.findViewById(R.id.faq_recycler_view_basic);
        RecyclerView personal = faq.findViewById(R.id.faq_recycler_view_personal_data);
        frames();
        assertEquals(4, basic.getAdapter().getItemCount());
        assertEquals(2, personal.getAdapter().getItemCount());
        // Tapping the fourth FAQ entry expands it, which puts its answer row at position 4. The
        // first character of that answer carries a ClickableSpan that opens faq_url.
        basic.findViewHolderForAdapterPosition(3).itemView.performClick();
        frames();
        TextView terms = basic.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.faq_response);
        ((Spanned) terms.getText()).getSpans(0, 1, ClickableSpan.class)[0].onClick(terms);
        assertEquals(faq.getString(R.string.faq_url), nextStarted(faq).getDataString());

        clickDrawerItem(main, R.string.instructions);
        InstructionsActivity instructions = launch(InstructionsActivity.class, nextStarted(main));
        ViewPager pager = instructions.findViewById(R.id.view_pager);
        frames();
        assertEquals(4, pager.getAdapter().getCount());
        Spanned page = (Spanned) ((TextView) pager.getChildAt(0).findViewById(R.id.iv_instruction)).getText();
        // The first instruction page's text contains an ImageSpan with a drawable loaded.
        assertNotNull(page.getSpans(0, page.length(), ImageSpan.class)[0].getDrawable());
        pager.setCurrentItem(3);
        // On the last of the four pages, finish shows and skip hides. Skip on page 2 finishes the
        // activity.
        assertEquals(View.VISIBLE, instructions.findViewById(R.id.btn_finish).getVisibility());
        assertEquals(View.GONE, instructions.findViewById(R.id.btn_skip).getVisibility());
        pager.setCurrentItem(2);
        instructions.findViewById(R.id.btn_skip).performClick();
        assertTrue(instructions.isFinishing());
    }

    /** Ratings go to the server, the thank-you dialog shares on Facebook; share the app. */
    @Test
    public void rateAndShare() {
        MainActivity main = startMain();
        clickDrawerItem(main, R.string.rate_us);
        View rate = dialog(main, "rate_dialog");
        LinearLayout rows = rate.findViewById(R.id.llContent);
        waitFor(() -> rows.getChildCount() == 3);
        // Gives the three rows ratings 3, 4 and 5. The server then holds 5 under key 3, the value
        // set on the third row.
        for (int i = 0; i < 3; i++) ((RatingBar) rows.getChildAt(i).findViewById(R.id.rateBar)).setRating(i + 3);
        rate.findViewById(R.id.btnSend).performClick();
        View thanks = dialog(main, "thank_you_dialog");
        assertEquals(5f, server.shop.users.get(1L).ratings.get(3L), 0);
        thanks.findViewById(R.id.btnShareFacebook).performClick();
        // the SDK's share dialog (no Facebook app here: its pass-through screen reports that)
        assertEquals(FacebookActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        clickDrawerItem(main, R.string.share);
        dialog(main, "share_dialog").findViewById(R.id.btnOk).performClick();
        Intent chooser = nextStarted(main);
        // The share entry starts a chooser that wraps the ACTION_SEND intent. Its text ends with
        // the app's package id.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=com.talmetia.oldmike"));
    }
}
