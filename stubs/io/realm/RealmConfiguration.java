// Stand-in for io.realm.RealmConfiguration (realm-android-library): where the store file lives,
// its schema version, the migration and the module whose model classes it holds.
package io.realm;

import java.io.File;

public class RealmConfiguration {
    final File file;
    final Object module;
    final long schemaVersion;
    final RealmMigration migration;
    final boolean allowWritesOnUiThread;

    private RealmConfiguration(Builder b) {
        file = new File(Realm.context.getFilesDir(), b.name);
        module = b.module;
        schemaVersion = b.schemaVersion;
        migration = b.migration;
        allowWritesOnUiThread = b.allowWritesOnUiThread;
    }

    public static class Builder {
        private String name = "default.realm";
        private Object module;
        private long schemaVersion;
        private RealmMigration migration;
        private boolean allowWritesOnUiThread;

        public Builder() {
            if (Realm.context == null)
                throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
        }

        /**
         * Null or empty names are accepted in this stub, unlike Realm, which throws
         * IllegalArgumentException.
         */
        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder modules(Object module) {
            this.module = module;
            return this;
        }

        public Builder allowWritesOnUiThread(boolean allow) {
            this.allowWritesOnUiThread = allow;
            return this;
        }

        /**
         * Negative versions are accepted here; Realm throws IllegalArgumentException for them.
         */
        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
