// Stand-in for io.realm.RealmObjectSchema (realm-android-library): one class of a DynamicRealm,
// its field types ("STRING", "OBJECT:Target", "LIST:Target"...), primary key and rows.
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RealmObjectSchema {
    public interface Function {
        void apply(DynamicRealmObject obj);
    }

    final DynamicRealm realm;
    final String className;
    String javaClass;
    String primaryKey;
    final Map<String, String> fields = new LinkedHashMap<>();
    final List<DynamicRealmObject> rows = new ArrayList<>();

    RealmObjectSchema(DynamicRealm realm, String className) {
        this.realm = realm;
        this.className = className;
    }

    static Object initial(String type) {
        switch (type) {
            case "INTEGER": return 0L;
            case "BOOLEAN": return false;
            case "FLOAT":
            case "DOUBLE": return 0.0;
            default: return type.startsWith("LIST:") ? new ArrayList<>() : null;
        }
    }

    private void check(String fieldName) {
        if (!fields.containsKey(fieldName))
            throw new IllegalArgumentException("Field name doesn't exist on object '" + className + "': " + fieldName);
    }

    private RealmObjectSchema add(String fieldName, String type, Object value) {
        if (fields.containsKey(fieldName))
            throw new IllegalArgumentException("Field already exists in '" + className + "': " + fieldName);
        fields.put(fieldName, type);
        for (DynamicRealmObject row : rows)
            row.values.put(fieldName, value);
        return this;
    }

    /**
     * Existing rows get 0 or false for a primitive or REQUIRED field, null otherwise.
     */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        List<FieldAttribute> attrs = Arrays.asList(attributes);
        String type = RealmStore.typeOf(fieldType).name();
        add(fieldName, type, fieldType.isPrimitive() || attrs.contains(FieldAttribute.REQUIRED) ? initial(type) : null);
        // A primary key that is already set is silently replaced here; Realm throws
        // IllegalStateException when the class already has one.
        if (attrs.contains(FieldAttribute.PRIMARY_KEY))
            primaryKey = fieldName;
        return this;
    }

    public RealmObjectSchema addRealmObjectField(String fieldName, RealmObjectSchema objectSchema) {
        return add(fieldName, "OBJECT:" + objectSchema.className, null);
    }

    public RealmObjectSchema transform(Function function) {
        for (DynamicRealmObject row : new ArrayList<>(rows))
            function.apply(row);
        return this;
    }

    public RealmObjectSchema removeField(String fieldName) {
        check(fieldName);
        fields.remove(fieldName);
        rows.forEach(row -> row.values.remove(fieldName));
        if (fieldName.equals(primaryKey))
            primaryKey = null;
        return this;
    }

    public RealmObjectSchema renameField(String currentFieldName, String newFieldName) {
        check(currentFieldName);
        add(newFieldName, fields.remove(currentFieldName), null);
        rows.forEach(row -> row.values.put(newFieldName, row.values.remove(currentFieldName)));
        if (currentFieldName.equals(primaryKey))
            primaryKey = newFieldName;
        return this;
    }

    public RealmObjectSchema removePrimaryKey() {
        if (primaryKey == null)
            throw new IllegalStateException(className + " doesn't have a primary key.");
        primaryKey = null;
        return this;
    }

    public boolean hasField(String fieldName) {
        return fields.containsKey(fieldName);
    }

    public RealmFieldType getFieldType(String fieldName) {
        check(fieldName);
        return RealmFieldType.valueOf(fields.get(fieldName).split(":")[0]);
    }
}
