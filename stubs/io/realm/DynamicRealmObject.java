// Stand-in for io.realm.DynamicRealmObject (realm-android-library): one row as field name to
// value; links are other rows, lists are lists of rows.
package io.realm;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DynamicRealmObject extends RealmObject {
    final RealmObjectSchema schema;
    final Map<String, Object> values = new HashMap<>();

    DynamicRealmObject(RealmObjectSchema schema) {
        this.schema = schema;
    }

    Object get(String fieldName) {
        if (!schema.fields.containsKey(fieldName))
            throw new IllegalArgumentException("Illegal Argument: Field not found: " + fieldName);
        return values.get(fieldName);
    }

    /**
     * Only the field's existence is checked, not its type, so any setter stores any value; Realm
     * throws IllegalArgumentException when the field holds another type.
     */
    private void set(String fieldName, Object value) {
        get(fieldName);
        values.put(fieldName, value);
    }

    public String getString(String fieldName) {
        return (String) get(fieldName);
    }

    public boolean getBoolean(String fieldName) {
        return Boolean.TRUE.equals(get(fieldName));
    }

    public long getLong(String fieldName) {
        Object value = get(fieldName);
        return value == null ? 0 : ((Number) value).longValue();
    }

    public int getInt(String fieldName) {
        return (int) getLong(fieldName);
    }

    public double getDouble(String fieldName) {
        Object value = get(fieldName);
        return value == null ? 0 : ((Number) value).doubleValue();
    }

    public Date getDate(String fieldName) {
        return (Date) get(fieldName);
    }

    public DynamicRealmObject getObject(String fieldName) {
        return (DynamicRealmObject) get(fieldName);
    }

    public void setString(String fieldName, String value) {
        set(fieldName, value);
    }

    public void setBoolean(String fieldName, boolean value) {
        set(fieldName, value);
    }

    public void setLong(String fieldName, long value) {
        set(fieldName, value);
    }

    public void setInt(String fieldName, int value) {
        set(fieldName, (long) value);
    }

    public void setDouble(String fieldName, double value) {
        set(fieldName, value);
    }

    public void setDate(String fieldName, Date value) {
        set(fieldName, value);
    }

    public void setObject(String fieldName, DynamicRealmObject value) {
        set(fieldName, value);
    }

    @Override
    public void deleteFromRealm() {
        schema.realm.delete(this);
    }
}
