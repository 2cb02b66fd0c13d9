/*
 * Checks DeskFilterManager's rules on one hand-built set that holds a radio group, a check group,
 * a values filter and a range. The test covers which filters count as selected for an origin, how
 * the summary text is built and what clear resets. The summary turns @ names into text such as
 * All, so localization and config are initialised first.
 */
package com.talmelin.core.ui.desk;

import static org.junit.Assert.*;
import static com.talmelin.core.managers.ContentManager.Origin.SHELF;
import static com.talmelin.core.managers.ContentManager.Origin.STORE;
import static com.talmelin.core.ui.desk.DeskFilterManager.USER_FILTERS;

import android.app.Application;

import com.talmelin.core.config.v4.app.ConfigFilter;
import com.talmelin.core.config.v4.app.ConfigFilters;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.LocalizationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeskFilterManagerTest {

    /**
     * Builds a filter and adds the given children as its items. The children in the test have no
     * type of their own.
     */
    public static ConfigFilter filter(String type, String name, String filter, boolean selected, ConfigFilter... items) {
        ConfigFilter f = new ConfigFilter();
        f.type = type;
        f.name = name;
        f.filter = filter;
        f.selected = selected;
        f.items.addAll(List.of(items));
        return f;
    }

    @Test
    public void selectionClearAndSummaryFollowEachGroupType() {
        LocalizationManager.getInstance().init(RuntimeEnvironment.getApplication());
        ConfigManager.getInstance().init(RuntimeEnvironment.getApplication());
        DeskFilterManager m = DeskFilterManager.getInstance();
        ConfigFilter all = filter(null, "@GT_CONTENT_TAB_ALL", "", true), fav = filter(null, "@GT_CONTENT_TAB_FAVORITES", "favorite==true", false);
        ConfigFilter read = filter(null, "@GT_FILTER_SHELF_READ", "readingStateValue==2", true), notRead = filter(null, "@GT_FILTER_SHELF_NOT_READ", "readingStateValue==0", true);
        ConfigFilter radios = filter("group_radios", "", null, false, all, fav), checks = filter("group_checks", "", null, false, read, notRead);
        ConfigFilter level = filter("values", "Level", "Level", false), range = filter("range", "Price", "price", false);
        level.selectedValues.add("A1");
        range.min = 1d;
        range.max = 5d;
        ConfigFilters set = new ConfigFilters();
        set.addAll(List.of(radios, checks, level, range));

        // a chosen radio without a filter of its own selects nothing; a check group counts once; a range never
        m.setFilters(SHELF, USER_FILTERS, set);
        // The check group stands once for both of its chosen items. The range is left out although
        // it has bounds, and the chosen All radio adds nothing, since its filter is empty.
        assertEquals(List.of(checks, level), m.getSelectedFilters(SHELF, USER_FILTERS));
        // Selections are kept per origin, so setting them for the shelf leaves the store with
        // none.
        assertTrue(m.getSelectedFilters(STORE, USER_FILTERS).isEmpty());
        // The summary names every chosen item, the radio with the empty filter included, and the
        // range adds nothing to it.
        assertEquals("All, Read, Not read, A1", m.getSelectedStringFromFilters(set));
        all.selected = false;
        fav.selected = true;
        m.setFilters(SHELF, USER_FILTERS, set);
        // Once the chosen radio has a filter, the radio item itself leads the selection, ahead of
        // the groups that follow it in the set.
        assertEquals(List.of(fav, checks, level), m.getSelectedFilters(SHELF, USER_FILTERS));

        // clear: radios back to their first item, checks and values emptied, ranges unbounded
        m.clear(set);
        assertTrue(all.selected && !fav.selected && !read.selected && !notRead.selected);
        assertTrue(level.selectedValues.isEmpty());
        // After clear, range.min is null again, so the range has no lower bound.
        assertNull(range.min);
        m.setFilters(SHELF, USER_FILTERS, set);
        // After clear, nothing is selected. The summary still names the first radio, which clear
        // chose again.
        assertTrue(m.getSelectedFilters(SHELF, USER_FILTERS).isEmpty());
        assertEquals("All", m.getSelectedStringFromFilters(set));
    }
}
