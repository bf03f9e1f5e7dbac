/*
 * Checks how the main screen's menu loads: category tabs from the server, paged product lists with
 * a banner and a loader row, the restaurant choice in shop mode, and the tab lock a filled cart
 * puts on. The last test drives PagedLoader directly, outside any screen. It counts the page
 * requests and records each callback, to show how the loader row is added, dropped and replaced.
 * articles() finds a category page's RecyclerView by the tag its pager gives it.
 */
package com.talmetia.oldmike;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.talmetia.oldmike.adapter.RVAdapterArticles;
import com.talmetia.oldmike.model.Article;
import com.talmetia.oldmike.model.PromoCode;
import com.talmetia.oldmike.paginator.IListItem;
import com.talmetia.oldmike.paginator.LoaderItem;
import com.talmetia.oldmike.paginator.PagedLoader;
import com.talmetia.oldmike.utils.LockableTabLayout;
import com.talmetia.oldmike.utils.LockableViewPager;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The menu's tabs, paged products and banner; the restaurant choice and the cart's lock. */
public class MenuTest extends ServerTest {

    static RecyclerView articles(MainActivity main, int tab) {
        // A FragmentPagerAdapter tags each page "android:switcher:" plus the pager id plus the
        // position, so the page for a tab can be found by that tag.
        String tag = "android:switcher:" + R.id.vpCategories + ":" + tab;
        // The pager creates pages lazily, so both the fragment and its view must exist before the
        // list is read.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null
                && main.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        Fragment page = main.getSupportFragmentManager().findFragmentByTag(tag);
        return page.getView().findViewById(R.id.rvArticles);
    }

    @Test
    public void menuPagesProductsUnderTabsWithBanner() {
        MainActivity main = startMain();
        LockableTabLayout tabs = main.findViewById(R.id.tlCategories);
        waitFor(() -> tabs.getTabCount() == 3);
        assertEquals("Drinks", ((TextView) tabs.getTabAt(1).getCustomView()).getText().toString());
        RecyclerView rv = articles(main, 0);
        RVAdapterArticles adapter = (RVAdapterArticles) rv.getAdapter();
        waitFor(() -> adapter.getItemCount() > 0);
        // 20 products, the banner as the second row, the loader row
        assertEquals(22, adapter.getItemCount());
        assertTrue(adapter.getItem(1) instanceof PromoCode);
        // Scrolling to the last row, the loader, asks for the next page, after which the list
        // holds 25 rows.
        rv.scrollToPosition(21);
        waitFor(() -> adapter.getItemCount() == 25);
        // The last row is then a product, so no loader row is left after the final page.
        assertTrue(adapter.getItem(24) instanceof Article);
    }

    @Test
    public void shopChoiceSelectsTabAndCartLocksIt() {
        ((ObjectNode) server.shop.seed).put("shop_mode", true);
        MainActivity main = startMain();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("choose_restaurant_dialog") != null);
        DialogFragment choose = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("choose_restaurant_dialog");
        waitFor(() -> choose.getDialog() != null);
        ListView shops = ((AlertDialog) choose.getDialog()).getListView();
        // Choosing the second restaurant selects the second tab, position 1.
        shops.performItemClick(null, 1, 1);
        LockableTabLayout tabs = main.findViewById(R.id.tlCategories);
        LockableViewPager pager = main.findViewById(R.id.vpCategories);
        assertEquals(1, tabs.getSelectedTabPosition());

        ArticleActivity lager = ArticleTest.openArticle(main, 1, 0);
        lager.findViewById(R.id.btnAddToCart).performClick();
        // Once the cart has a line, both the tab layout and the pager are locked on tab 1.
        assertTrue(tabs.isLocked() && pager.isLocked());
        assertEquals(1, pager.getCurrentItem());

        main.findViewById(R.id.ivFCart).performClick();
        // Deleting the cart's only line unlocks them again.
        CartTest.deleteLine(follow(main, CartActivity.class), 0);
        assertFalse(tabs.isLocked() || pager.isLocked());
    }

    @Test
    public void pagedLoaderAsksPageByPageAndDropsLoaderRow() {
        logIn();
        // One-element arrays let the lambda read a category the test changes later and count its
        // own calls.
        long[] category = {1};
        int[] calls = {0};
        List<String> seen = new ArrayList<>();
        PagedLoader<Article.ArticlePage> loader = new PagedLoader<>(page -> {
            calls[0]++;
            return App.get().getService().getProducts(category[0], page);
        });
        loader.setOnLoadListener(new PagedLoader.OnLoadListener() {
            @Override
            public void onLoaded(boolean success, List<IListItem> items) {
                // Results must be delivered on the main looper even though the request runs
                // elsewhere.
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                // Each load is recorded as "success count", so the whole sequence can be compared
                // at once.
                seen.add(success + " " + (items == null ? 0 : items.size()));
            }

            @Override
            public void onLoadingFinished() {
                seen.add("done");
            }
        });
        // reset starts over and loads page 1 on its own; page 1 gives 21 items, 20 products plus a
        // loader row, then "done".
        loader.reset();
        waitFor(() -> seen.size() == 2);
        loader.loadNextPage();
        waitFor(() -> seen.size() == 4);
        // page 1 with its loader row, then the last page without one
        assertEquals(Arrays.asList("true 21", "done", "true 5", "done"), seen);
        assertEquals(25, loader.getItems().size());
        // After the last page no more requests are made, so the count of calls stays at 2.
        loader.loadNextPage();
        assertEquals(2, calls[0]);

        // a failed page reports failure and drops the loader row
        loader.reset();
        waitFor(() -> seen.size() == 6);
        // Category 99 makes the next page's request fail.
        category[0] = 99;
        loader.loadNextPage();
        waitFor(() -> seen.size() == 7);
        assertEquals("false 0", seen.get(6));
        // The failure drops the loader row, leaving page 1's 20 products with a product as the
        // last item.
        assertEquals(20, loader.getItems().size());
        assertEquals(Article.VIEW_TYPE_ARTICLE, loader.getItems().get(19).getViewType());

        // without automatic loader rows, a network page takes the place of the caller's own
        PagedLoader<Article.ArticlePage> manual = new PagedLoader<>(false, null, page -> App.get().getService().getProducts(1, page));
        manual.getItems().add(new LoaderItem());
        manual.loadNextPage();
        waitFor(() -> manual.getItems().size() >= 20);
        // The network page replaces the caller's loader row: 20 items, all starting with a
        // product.
        assertEquals(20, manual.getItems().size());
        assertEquals(Article.VIEW_TYPE_ARTICLE, manual.getItems().get(0).getViewType());
    }
}
