/*
 * Robolectric tests of the desk's Store tab. Each test logs in through AppHarness and calls
 * buyUnpaid, which switches the bottom navigation to the store, checks that the single listed
 * edition shows a price and buys it. The purchase fails because the device has no store, and the
 * listing stays as it was. The first test then selects the toolbar's Restore purchases item and
 * expects a nothing-to-restore toast. The second test first checks that the edition on sale is
 * absent from the shelf.
 */
package com.talmelin.core.ui.desk.items.store;

import static org.junit.Assert.*;
import static com.talmelin.core.ui.desk.DeskActivityGenericTest.cards;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.talmelin.core.ui.book.BookItemView;
import com.talmelin.core.ui.desk.DeskActivityGeneric;
import com.talmelin.gtreader.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The w1024dp-h1400dp qualifiers fix one wide screen size for every test in the class, so views
 * are measured at that size.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h1400dp")
public class DeskItemStoreTest {
    @Test
    public void storeListsBooksForSaleAndBuyingStaysUnpaid() throws Exception {
        try (AppHarness h = AppHarness.launch()) {
            DeskActivityGeneric desk = h.logIn("max@reader.example", "buyer-pass", DeskActivityGeneric.class);
            buyUnpaid(h, desk);

            Menu menu = ((Toolbar) AppHarness.view(desk, "toolbar")).getMenu();
            MenuItem restore = null;
            // The restore item is found by its visible English title, so a changed label leaves
            // restore null.
            for (int i = 0; i < menu.size(); i++) if (menu.getItem(i).getTitle().toString().equals("Restore purchases")) restore = menu.getItem(i);
            desk.onOptionsItemSelected(restore);
            // The toast is polled through drive rather than asserted once, because it appears only
            // after the menu action has been handled.
            h.drive(() -> "No purchase to restore".equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    /** Ann's licence for the book on sale has expired: it leaves her shelf and stays for sale in the store. */
    @Test
    public void bookWhoseLicenceExpiredStaysForSale() throws Exception {
        try (AppHarness h = AppHarness.launch()) {
            DeskActivityGeneric desk = h.logIn("ann@reader.example", "reader-pass", DeskActivityGeneric.class);
            // The demo book's card must first show Download, so the shelf is loaded before it is
            // checked that the edition on sale is absent.
            h.drive(() -> cards(desk).contains("Demo book=Download"));
            assertFalse(cards(desk).toString(), cards(desk).toString().contains("teacher's edition"));
            buyUnpaid(h, desk);
        }
    }

    /** Opens the Store tab, which lists the one book on sale with its price, and buys it: the purchase ends unpaid. */
    private static void buyUnpaid(AppHarness h, DeskActivityGeneric desk) {
        ((BottomNavigationView) AppHarness.view(desk, "bottom_navigation")).setSelectedItemId(DeskItemStore.ID.hashCode());
        // The tab was selected by the hash of DeskItemStore.ID, and drive then waits until the
        // card list holds exactly one entry.
        h.drive(() -> cards(desk).size() == 1);
        String card = cards(desk).get(0);
        // cards renders a card as title=action text, and here the action is a price: a dollar
        // sign, one digit, a dot and two digits, so $4.99 matches but $12.00 does not.
        assertTrue(card, card.matches("Demo book, teacher's edition=\\$\\d\\.\\d\\d"));

        // cards may already list the entry before its view is shown, so firstCard is polled until
        // it finds one.
        h.drive(() -> firstCard(desk) != null);
        View open = com.talmelin.core.ui.desk.DeskActivityGenericTest.in(firstCard(desk), "open");
        open.performClick();
        h.drive(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast must be exactly the store-missing message, which marks the purchase as left
        // unpaid.
        assertEquals("Purchase not completed: no store on this device", ShadowToast.getTextOfLatestToast());
        // The listing is compared with the card string captured before the click, so a failed
        // purchase must change neither title nor price.
        assertEquals(List.of(card), cards(desk));
    }

    /**
     * Walks up from each view whose text matches the edition's title to the first shown
     * BookItemView ancestor. Returns null when none is shown, which callers poll on.
     */
    private static View firstCard(DeskActivityGeneric desk) {
        java.util.ArrayList<View> out = new java.util.ArrayList<>();
        desk.getWindow().getDecorView().findViewsWithText(out, "Demo book, teacher's edition", View.FIND_VIEWS_WITH_TEXT);
        for (View v : out) for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null)
            if (p instanceof BookItemView && p.isShown()) return p;
        return null;
    }
}
