/*
 * Feeds LicenseManager a licenses response that Gson parses from single-quoted JSON, which Gson's
 * lenient reading accepts. The test then checks the licenses grouped by project, expiry, seconds
 * left, expired book info, a licence without an end, an unknown project, and clearing with null.
 */
package com.talmelin.core.managers;

import static org.junit.Assert.*;

import android.app.Application;

import com.google.gson.Gson;
import com.talmelin.core.apis.v2.licenses.APILicensesResponse;
import com.talmelin.core.utils.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LicenseManagerTest {

    /**
     * Builds one access-code licence; an endMs of 0 leaves out endDate, which stands for a licence
     * that never ends.
     */
    private static String pack(String code, long endMs, String project) {
        return "{'type':'access_code','accessCode':'" + code + "','startDate':'2025-01-01T00:00:00.000Z'"
                + (endMs == 0 ? "" : ",'endDate':'" + DateUtils.msToISO8601DateTime(endMs) + "'") + ",'projectIds':['" + project + "']}";
    }

    @Test
    public void longestLicenceDecidesExpiry() {
        // Ends are set relative to the current time, so the expectations hold whatever day the
        // test runs.
        long now = System.currentTimeMillis(), day = 86_400_000L;
        LicenseManager m = LicenseManager.getInstance();
        m.setLicenses(new Gson().fromJson("{'licenses':[" + pack("OLD", now - day, "p-a") + "," + pack("SOON", now + 3 * day, "p-a") + ","
                + pack("GONE", now - day, "p-b") + "," + pack("FAR", now + 30 * day, "p-c") + "," + pack("NOEND", 0, "p-c") + ","
                + pack("LATE", now + 60 * day, "p-c") + "],'expiredBooks':[{'projectId':'p-b','title':'Gone'}]}", APILicensesResponse.class));

        assertEquals(2, m.getLicensesByProjectId("p-a").size());
        // the later of two ends counts: seconds left are given inside the 14-day warning window only
        assertFalse(m.isExpired("p-a"));
        long left = m.getExpirationTime("p-a");
        // p-a ends at now minus 1 day and now plus 3 days; the later end counts, so the time left
        // is 3 days, 259200 seconds, less up to 60 seconds for time that passes while the test
        // runs.
        assertTrue(String.valueOf(left), left > 3 * 86_400 - 60 && left <= 3 * 86_400);
        assertTrue(m.isExpired("p-b"));
        assertEquals("Gone", m.getExpiredBookInfo("p-b").title);
        // a licence without an end keeps the project open whatever comes after it
        assertEquals(0L, (long) m.getLongestLicenseByProjectId("p-c"));
        assertFalse(m.isExpired("p-c"));
        // A project with no licence at all is not reported as expired.
        assertFalse(m.isExpired("p-unknown"));

        m.setLicenses(null);
        // After clearing, lookups return null rather than an empty list.
        assertNull(m.getLicensesByProjectId("p-a"));
    }
}
