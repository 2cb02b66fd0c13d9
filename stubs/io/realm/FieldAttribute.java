// Stand-in for io.realm.FieldAttribute (realm-android-library).
package io.realm;

public enum FieldAttribute {
    /**
     * Realm also defines INDEXED here; this stub does not.
     */
    PRIMARY_KEY, REQUIRED
}
