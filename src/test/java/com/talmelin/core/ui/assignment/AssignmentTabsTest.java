/*
 * Checks, without starting the app, the due-date filter expressions and the two configured
 * assignment sorters, using assignments whose dates are set relative to the current time.
 */
package com.talmelin.core.ui.assignment;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.talmelin.core.config.v4.app.ConfigAppAssignments;
import com.talmelin.core.config.v4.app.ConfigSorter;
import com.talmelin.core.managers.FilterManager;
import com.talmelin.core.managers.SortManager;
import com.talmelin.core.models.book.v2.Assignment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/** The desk's two assignment tabs split on the due date with the filters DeskAssignmentsFragment gives them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AssignmentTabsTest {

    /**
     * fromNow is in milliseconds and may be negative: -60000 is a minute ago, 86400000 is a day
     * ahead.
     */
    static Assignment due(String id, long fromNow) {
        Assignment a = new Assignment();
        a.setId(id);
        a.setDueDate(new Date(System.currentTimeMillis() + fromNow));
        return a;
    }

    @Test
    public void inProgressUntilTheDueDateThenArchived() {
        ArrayList<Assignment> inProgress = new ArrayList<>(Arrays.asList(due("past", -60000), due("next", 86400000)));
        // Both lists start with the same two assignments. doFilter changes each list in place and
        // keeps only the matches, so past ends up only in archives and next only in inProgress.
        ArrayList<Assignment> archives = new ArrayList<>(inProgress);
        FilterManager.doFilter(inProgress, "due_date>=now", true);
        FilterManager.doFilter(archives, "due_date<now", true);
        assertEquals("next", inProgress.get(0).getId());
        assertEquals(1, inProgress.size());
        assertEquals("past", archives.get(0).getId());
        assertEquals(1, archives.size());
    }

    /** The two sorters the assignments screen offers: the nearest due date first, or the latest given first. */
    @Test
    public void sortedByDueDateOrLatestGiven() {
        Assignment soon = due("soon", 86400000), later = due("later", 2 * 86400000);
        // The start dates make the two sorters disagree: soon is due first, but later was given
        // last (start 1000 ms against 0).
        soon.setStartDate(new Date(0));
        later.setStartDate(new Date(1000));
        ArrayList<Assignment> list = new ArrayList<>(Arrays.asList(later, soon));
        // The sorters at indexes 0 and 1 of a freshly built ConfigAppAssignments are used as they
        // come, so the test also pins their order.
        ConfigSorter byDue = new ConfigAppAssignments().sorters.getSorterByIndex(0), byGiven = new ConfigAppAssignments().sorters.getSorterByIndex(1);
        SortManager.doSort(list, byDue.getTarget(), byDue.isAscending());
        assertEquals("soon", list.get(0).getId());
        SortManager.doSort(list, byGiven.getTarget(), byGiven.isAscending());
        assertEquals("later", list.get(0).getId());
    }
}
