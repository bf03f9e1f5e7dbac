/*
 * Robolectric UI tests of the article screen and the extras adapter, run against the test server.
 * The static helpers open an article from the menu and wait for views and dialogs that appear
 * asynchronously; the menu test class reuses the RecyclerView lookup. One test walks an article's
 * panels, count limits, size and extras choices into the basket, checking the price at each step.
 * The other checks the price events of single choice and the toggling of multi choice with a
 * locked row.
 */
package com.talmetia.oldmike;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.talmetia.oldmike.adapter.ExtrasAdapter;
import com.talmetia.oldmike.bus.ChangeModification;
import com.talmetia.oldmike.model.Cart;
import com.talmetia.oldmike.model.Modification;
import com.talmetia.oldmike.model.Property;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An article from the menu, its panels, count and properties, into the basket. */
public class ArticleTest extends ServerTest {

    /**
     * Taps a menu row, follows the started intent into the article, and waits for the title,
     * because the article's details load asynchronously.
     */
    static ArticleActivity openArticle(MainActivity main, int tab, int row) {
        tapRow(MenuTest.articles(main, tab), row);
        ArticleActivity article = follow(main, ArticleActivity.class);
        waitFor(() -> text(article, R.id.tvTitle2).length() > 0);
        return article;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Waits until the fragment is attached under the tag, then returns its view.
     */
    static View dialogView(androidx.fragment.app.FragmentActivity a, String tag) {
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    static void tapRow(RecyclerView rv, int row) {
        // A row's holder exists only once the list has laid that row out.
        waitFor(() -> rv.findViewHolderForAdapterPosition(row) != null);
        rv.findViewHolderForAdapterPosition(row).itemView.performClick();
    }

    @Test
    public void articleChoicesGoToBasket() {
        MainActivity main = startMain();
        ArticleActivity a = openArticle(main, 0, 0);
        assertEquals("Classic burger", text(a, R.id.tvTitle2));
        // Opening the allergen panel hides the nutrition panel, so only one of these panels is
        // open at a time.
        a.findViewById(R.id.cvNutritionalInfo).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.tvNutritionalInfo).getVisibility());
        assertTrue(text(a, R.id.tvNutritionalInfo).startsWith("Energy: 3100 kJ\n"));
        a.findViewById(R.id.cvAllergenInfo).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.tvNutritionalInfo).getVisibility());
        assertEquals("Gluten, Milk, Egg\n", text(a, R.id.tvAllergenInfo));
        a.findViewById(R.id.cvComment).performClick();
        ((EditText) a.findViewById(R.id.etComment)).setText("No onion");

        // The count starts at 1 and subtract stays there; 100 adds then stop at the upper limit of
        // 99.
        a.findViewById(R.id.ivSubtract).performClick();
        assertEquals("1", text(a, R.id.tvCount));
        for (int i = 0; i < 100; i++) a.findViewById(R.id.ivAdd).performClick();
        assertEquals("99", text(a, R.id.tvCount));

        ViewGroup properties = a.findViewById(R.id.llProperties);
        properties.getChildAt(0).performClick();
        // The first property opens a dialog tagged "dialog"; row 1 picks the +20 size.
        tapRow(dialogView(a, "dialog").findViewById(R.id.rvModifications), 1);
        assertEquals("13761.00", text(a, R.id.tvPrice));  // 99 x (119 + 20 large)

        properties.getChildAt(1).performClick();
        // The extras property starts ExtrasActivity for a result; Robolectric does not run it, so
        // the test launches it and feeds its result back itself.
        Intent forExtras = shadowOf(a).getNextStartedActivityForResult().intent;
        ExtrasActivity extras = launch(ExtrasActivity.class, forExtras);
        tapRow(extras.findViewById(R.id.rvModifications), 1);
        extras.findViewById(R.id.btnAdd).performClick();
        // The returned extras add 10 per item: 99 × (119 + 20 + 10) = 99 × 149 = 14751.
        shadowOf(a).receiveResult(forExtras, shadowOf(extras).getResultCode(), shadowOf(extras).getResultIntent());
        assertEquals("14751.00", text(a, R.id.tvPrice));  // + 10 cheese

        // Confirming the dialog finishes the screen and puts one line in the basket.
        a.findViewById(R.id.btnAddToCart).performClick();
        dialogView(a, "add_to_cart_dialog").findViewById(R.id.btnYes).performClick();
        assertTrue(a.isFinishing());
        Cart.CartItem line = Cart.getInstance().getItems().get(0);
        assertEquals(99, line.getCount());
        // The line keeps the unit price, not the total for 99.
        assertEquals(149.0, line.getPrice(), 0);
        assertEquals(1, line.getArticle().getProperties().get(0).getModifications().get(1).getIs_selected());
        assertEquals("No onion", line.getArticle().getComment());
        // The badge counts lines, not items, so one line of 99 shows "1".
        assertEquals("1", text(main, R.id.tvCartItems));
    }

    /**
     * EventBus subscriber that records each ChangeModification's new price in order.
     */
    public static class Prices {
        final List<Double> seen = new ArrayList<>();

        @Subscribe
        public void on(ChangeModification event) {
            seen.add(event.getNewPrice());
        }
    }

    @Test
    public void extrasSingleAndMultiChoice() throws Exception {
        // single (SizeFragment): one selected row, the price difference posted
        List<Modification> sizes = Arrays.asList(new ObjectMapper().readValue(
                "[{\"price\":0,\"is_selected\":1},{\"price\":20},{\"price\":35}]", Modification[].class));
        // The adapter is driven without a RecyclerView: each tap uses a fresh holder bound to its
        // row.
        ExtrasAdapter single = new ExtrasAdapter(App.get(), sizes, Property.SelectType.single);
        FrameLayout parent = new FrameLayout(App.get());
        Prices prices = new Prices();
        EventBus.getDefault().register(prices);
        // Trace from row 0 selected: row 1 posts 20 − 0 = 20, row 2 posts 35 − 20 = 15, and row 2
        // again, already selected, posts 0.
        for (int row : new int[]{1, 2, 2}) {
            RecyclerView.ViewHolder holder = single.onCreateViewHolder(parent, 0);
            single.onBindViewHolder(holder, row);
            holder.itemView.performClick();
        }
        // Unregistered before the asserts so later posts don't add to this list.
        EventBus.getDefault().unregister(prices);
        assertEquals(Arrays.asList(20.0, 15.0, 0.0), prices.seen);
        assertEquals(Arrays.asList(0, 0, 1), Arrays.asList(sizes.get(0).getIs_selected(), sizes.get(1).getIs_selected(), sizes.get(2).getIs_selected()));

        // multi (ExtrasActivity): a locked row stays, others toggle, the result is the price difference
        Property extras = new ObjectMapper().readValue("{\"title\":\"Extras\",\"select_type\":\"multi\",\"modifications\":"
                + "[{\"price\":5,\"is_selected\":1,\"is_locked\":1},{\"price\":10},{\"price\":8,\"is_selected\":1}]}", Property.class);
        ExtrasActivity screen = launch(ExtrasActivity.class, new Intent().putExtra(ArticleActivity.MODIFICATION, extras));
        RecyclerView rv = screen.findViewById(R.id.rvModifications);
        // The locked row stays selected, row 1 is added (+10) and row 2 removed (−8), so the price
        // difference is +2.
        for (int row : new int[]{0, 1, 2}) tapRow(rv, row);
        screen.findViewById(R.id.btnAdd).performClick();
        Intent result = shadowOf(screen).getResultIntent();
        // The difference comes back as PROPERTY_PRICE and the changed Property as PROPERTY.
        assertEquals(2.0, result.getDoubleExtra(ArticleActivity.PROPERTY_PRICE, 0), 0);
        Property back = result.getParcelableExtra(ArticleActivity.PROPERTY);
        assertEquals(1, back.getModifications().get(0).getIs_selected());
        assertEquals(1, back.getModifications().get(1).getIs_selected());
        assertEquals(0, back.getModifications().get(2).getIs_selected());
    }
}
