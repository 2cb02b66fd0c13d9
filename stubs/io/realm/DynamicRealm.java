// Stand-in for io.realm.DynamicRealm (realm-android-library): the rows of a store file read by
// class name, handed to the RealmMigration before they become model objects.
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class DynamicRealm {
    final RealmSchema schema = new RealmSchema(this);

    public RealmSchema getSchema() {
        return schema;
    }

    private RealmObjectSchema table(String className) {
        RealmObjectSchema table = schema.get(className);
        if (table == null)
            throw new IllegalArgumentException("Class does not exist in the Realm: " + className);
        return table;
    }

    /**
     * No write transaction is checked; Realm throws outside one.
     */
    public DynamicRealmObject createObject(String className) {
        RealmObjectSchema table = table(className);
        DynamicRealmObject object = new DynamicRealmObject(table);
        table.fields.forEach((name, type) -> object.values.put(name, RealmObjectSchema.initial(type)));
        table.rows.add(object);
        return object;
    }

    public RealmQuery<DynamicRealmObject> where(String className) {
        RealmObjectSchema table = table(className);
        return new RealmQuery<>(() -> new ArrayList<>(table.rows), null);
    }

    /**
     * Removes the row and clears every link and list entry that points to it.
     */
    void delete(DynamicRealmObject object) {
        object.schema.rows.remove(object);
        for (RealmObjectSchema table : schema.classes.values())
            for (DynamicRealmObject row : table.rows)
                row.values.replaceAll((name, value) -> {
                    if (value instanceof List)
                        ((List<?>) value).removeIf(item -> item == object);
                    return value == object ? null : value;
                });
    }
}
