// Stand-in for com.tonyodev.fetch2 (not served here).
package com.tonyodev.fetch2;

import android.content.Context;

public class FetchConfiguration {
    final int concurrentLimit;
    final int autoRetryMaxAttempts;

    private FetchConfiguration(int concurrentLimit, int autoRetryMaxAttempts) {
        this.concurrentLimit = concurrentLimit;
        this.autoRetryMaxAttempts = autoRetryMaxAttempts;
    }

    public static class Builder {
        private int concurrentLimit = 1;
        private int autoRetryMaxAttempts;

        /**
         * The context is ignored in this stub, unlike Fetch, which keeps the application context.
         */
        public Builder(Context context) {
        }

        public Builder setDownloadConcurrentLimit(int limit) {
            concurrentLimit = limit;
            return this;
        }

        public Builder setAutoRetryMaxAttempts(int attempts) {
            autoRetryMaxAttempts = attempts;
            return this;
        }

        public FetchConfiguration build() {
            return new FetchConfiguration(concurrentLimit, autoRetryMaxAttempts);
        }
    }
}
