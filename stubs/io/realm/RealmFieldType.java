// Stand-in for io.realm.RealmFieldType (realm-android-library): the column types the stand-in
// stores.
package io.realm;

public enum RealmFieldType {
    STRING, INTEGER, BOOLEAN, FLOAT, DOUBLE, DATE, OBJECT, LIST
}
