/*
 * Models a statistics reply: totals for assignments, books and everything combined, plus one entry
 * per assignment and per book. Both entry kinds share ContentStat, which exposes each item's last
 * activity as epoch milliseconds for ordering or display. The nested classes are filled from JSON,
 * so any field may be null when the server leaves it out.
 */
package com.talmelin.core.apis.v2.statistics;

import com.talmelin.core.managers.StatsManager;

import java.util.ArrayList;

public class APIStatisticsResponse {
    public Stats statistics;
    public ArrayList<AssignmentStat> assignments;
    public ArrayList<BookStat> books;


    public static class Stats {
        public AllStats assignments;
        public AllStats books;
        public AllStats all;

        public static class AllStats {
            public Integer count;
            public Integer started;
            public Double average_score;
            public Integer time_spent;
        }
    }

    public static class ContentStat {
        public String id;
        public String title;
        public String cover;
        public ContentStats statistics = new ContentStats();
        /**
         * Cache for getLastActivity; null means not yet computed.
         */
        private Long lastActivity;

        /**
         * Computed once, then cached: it starts at 0 and is replaced by the converted
         * last_activity only when both statistics and that string are present. Later changes to
         * statistics.last_activity are not seen once a value is cached, and an item with no
         * activity always reports 0.
         */
        public Long getLastActivity() {
            if (lastActivity == null) {
                lastActivity = 0L;
                if(statistics != null
                        && statistics.last_activity != null)
                    lastActivity = StatsManager.convertDate(statistics.last_activity).getTime();
            }
            return lastActivity;
        }

        public static class ContentStats {
            public String last_activity;
            public Integer pages_total;
            public Integer pages_read;
            public Integer time_spent;
            public double average_score;

            /**
             * Missing counts read as 0, so callers can do arithmetic such as pages_read out of
             * pages_total without null checks.
             */
            public int getPagesTotal() {
                return pages_total != null ? pages_total : 0;
            }
            public int getReadPages() {
                return pages_read != null ? pages_read : 0;
            }

        }
    }

    public static class AssignmentStat extends ContentStat {
        public String type;
    }

    public static class BookStat extends ContentStat {
        public String newapi_id;
        public String book_content_id;
        public String project_id;
    }
}
