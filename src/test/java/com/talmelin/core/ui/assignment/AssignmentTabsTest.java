package com.talmelin.core.ui.assignment;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.talmelin.core.managers.FilterManager;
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

    static Assignment due(String id, long fromNow) {
        Assignment a = new Assignment();
        a.setId(id);
        a.setDueDate(new Date(System.currentTimeMillis() + fromNow));
        return a;
    }

    @Test
    public void inProgressUntilTheDueDateThenArchived() {
        ArrayList<Assignment> inProgress = new ArrayList<>(Arrays.asList(due("past", -60000), due("next", 86400000)));
        ArrayList<Assignment> archives = new ArrayList<>(inProgress);
        FilterManager.doFilter(inProgress, "due_date>=now", true);
        FilterManager.doFilter(archives, "due_date<now", true);
        assertEquals("next", inProgress.get(0).getId());
        assertEquals(1, inProgress.size());
        assertEquals("past", archives.get(0).getId());
        assertEquals(1, archives.size());
    }
}
