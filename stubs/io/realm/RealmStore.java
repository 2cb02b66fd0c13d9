// Part of the io.realm stand-in (no such class in realm-android-library): the objects of one
// Realm file, shared by the open Realm instances of that file, saved as JSON on every commit and
// read back (through the migration when the file's schema version is older) when the file is
// opened again after its last instance closed.
package io.realm;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import io.realm.annotations.PrimaryKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;
import java.util.stream.Stream;

final class RealmStore {
    private static final Map<File, RealmStore> OPEN = new HashMap<>();
    private static final Map<Class<?>, List<Class<? extends RealmObject>>> MODULE_CLASSES = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

    final RealmConfiguration config;
    private final File file;
    private int refs;
    private final ReentrantLock writeLock = new ReentrantLock();
    private final Map<String, Class<? extends RealmObject>> classes = new LinkedHashMap<>();
    private final Map<Class<?>, List<RealmObject>> tables = new LinkedHashMap<>();
    private Map<Class<?>, List<RealmObject>> beforeTransaction;

    private RealmStore(RealmConfiguration config) {
        this.config = config;
        this.file = config.file.getAbsoluteFile();
    }

    static RealmStore open(RealmConfiguration config) {
        synchronized (OPEN) {
            RealmStore store = OPEN.get(config.file.getAbsoluteFile());
            if (store == null) {
                store = new RealmStore(config);
                store.load();
                OPEN.put(store.file, store);
            }
            store.refs++;
            return store;
        }
    }

    void release() {
        synchronized (OPEN) {
            if (--refs == 0)
                OPEN.remove(file);
        }
    }

    // ---- reflection over the model classes

    /**
     * The module's allClasses: every concrete RealmObject class in the module's package and below
     * (class directories).
     */
    private static List<Class<? extends RealmObject>> moduleClasses(Object module) {
        if (module == null)
            return Collections.emptyList();
        synchronized (MODULE_CLASSES) {
            return MODULE_CLASSES.computeIfAbsent(module.getClass(), m -> {
                List<Class<? extends RealmObject>> found = new ArrayList<>();
                String pkg = m.getPackage().getName();
                try {
                    for (URL url : Collections.list(m.getClassLoader().getResources(pkg.replace('.', '/')))) {
                        if (!"file".equals(url.getProtocol()))
                            continue;
                        Path root = Paths.get(url.toURI());
                        List<String> names;
                        try (Stream<Path> paths = Files.walk(root)) {
                            names = paths.map(p -> root.relativize(p).toString()).filter(n -> n.endsWith(".class")).collect(Collectors.toList());
                        }
                        for (String name : names) {
                            // Only classes found in directories on the class path are collected;
                            // jar entries are skipped and only the module's package and below is
                            // searched, whereas Realm's allClasses module includes every model
                            // class of the project.
                            Class<?> c = Class.forName(pkg + "." + name.substring(0, name.length() - 6).replace(File.separatorChar, '.'), false, m.getClassLoader());
                            if (RealmObject.class.isAssignableFrom(c) && !Modifier.isAbstract(c.getModifiers()))
                                found.add(c.asSubclass(RealmObject.class));
                        }
                    }
                } catch (Exception e) {
                    throw new IllegalStateException("Cannot list the classes of " + m, e);
                }
                return found;
            });
        }
    }

    static List<Field> fields(Class<?> clazz) {
        return FIELDS.computeIfAbsent(clazz, c -> {
            List<Field> fields = new ArrayList<>();
            for (Class<?> t = c; t != RealmObject.class && t != Object.class; t = t.getSuperclass())
                for (Field f : t.getDeclaredFields())
                    if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) {
                        f.setAccessible(true);
                        fields.add(f);
                    }
            return fields;
        });
    }

    static Field primaryKey(Class<?> clazz) {
        for (Field f : fields(clazz))
            if (f.isAnnotationPresent(PrimaryKey.class))
                return f;
        return null;
    }

    static RealmFieldType typeOf(Class<?> t) {
        if (t == String.class) return RealmFieldType.STRING;
        if (t == boolean.class || t == Boolean.class) return RealmFieldType.BOOLEAN;
        if (t == double.class || t == Double.class) return RealmFieldType.DOUBLE;
        if (t == float.class || t == Float.class) return RealmFieldType.FLOAT;
        if (t == Date.class) return RealmFieldType.DATE;
        // Byte arrays and other non-number object types throw here, though Realm stores byte[]
        // fields as binary data.
        if (t.isPrimitive() || Number.class.isAssignableFrom(t)) return RealmFieldType.INTEGER;
        throw new IllegalArgumentException("Realm doesn't support this field type: " + t);
    }

    private static String typeOf(Field f) {
        if (RealmObject.class.isAssignableFrom(f.getType()))
            return "OBJECT:" + f.getType().getSimpleName();
        if (f.getType() == RealmList.class)
            return "LIST:" + ((Class<?>) ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0]).getSimpleName();
        return typeOf(f.getType()).name();
    }

    static Object get(Object object, String fieldName) {
        if (object instanceof DynamicRealmObject)
            return ((DynamicRealmObject) object).get(fieldName);
        for (Field f : fields(object.getClass()))
            if (f.getName().equals(fieldName))
                return get(object, f);
        throw new IllegalArgumentException("Invalid field name: '" + fieldName + "' in " + object.getClass().getSimpleName());
    }

    private static Object get(Object object, Field f) {
        try {
            return f.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Object object, Field f, Object value) {
        if (value == null && f.getType().isPrimitive())
            return;
        if (value instanceof Number && f.getType() != Number.class) {
            Number n = (Number) value;
            Class<?> t = f.getType();
            value = t == int.class || t == Integer.class ? (Object) n.intValue()
                    : t == long.class || t == Long.class ? (Object) n.longValue()
                    : t == double.class || t == Double.class ? (Object) n.doubleValue()
                    : t == float.class || t == Float.class ? (Object) n.floatValue()
                    : t == short.class || t == Short.class ? (Object) n.shortValue()
                    : t == byte.class || t == Byte.class ? (Object) n.byteValue()
                    : t == Date.class ? new Date(n.longValue()) : value;
        }
        try {
            f.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The value at a dotted path such as "userInput.user", wrapped in an array; null when a link on
     * the way is null.
     */
    static Object[] path(Object object, String path) {
        for (String name : path.split("\\.")) {
            if (object == null)
                return null;
            object = get(object, name);
        }
        return new Object[]{object};
    }

    /**
     * Numbers compare by value, so Integer 0 matches a long field holding 0.
     */
    static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            if (a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float)
                return ((Number) a).doubleValue() == ((Number) b).doubleValue();
            return ((Number) a).longValue() == ((Number) b).longValue();
        }
        return Objects.equals(a, b);
    }

    static <E> E newInstance(Class<E> clazz) {
        try {
            Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            E object = constructor.newInstance();
            for (Field f : fields(clazz))
                if (f.getType() == RealmList.class)
                    set(object, f, new RealmList<>());
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create an instance of " + clazz, e);
        }
    }

    static void copyFields(Object from, Object to) {
        for (Field f : fields(from.getClass()))
            set(to, f, get(from, f));
    }

    /**
     * An unmanaged deep copy: linked objects and lists are copied too, each object once.
     */
    @SuppressWarnings("unchecked")
    static <E> E detach(E object, Map<Object, Object> copies) {
        if (object == null || copies.containsKey(object))
            return (E) copies.get(object);
        E copy = (E) newInstance(object.getClass());
        copies.put(object, copy);
        for (Field f : fields(object.getClass())) {
            Object value = get(object, f);
            if (value instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                for (Object item : (RealmList<?>) value)
                    list.add(detach(item, copies));
                value = list;
            } else if (value instanceof RealmObject)
                value = detach(value, copies);
            set(copy, f, value);
        }
        return copy;
    }

    // ---- the stored objects

    @SuppressWarnings("unchecked")
    synchronized <E> List<E> all(Class<E> clazz) {
        List<RealmObject> table = tables.get(clazz);
        return table == null ? new ArrayList<>() : new ArrayList<>((List<E>) table);
    }

    <E extends RealmObject> E findByPrimaryKey(Class<E> clazz, Object value) {
        String pk = primaryKey(clazz).getName();
        for (E object : all(clazz))
            if (same(get(object, pk), value))
                return object;
        return null;
    }

    private void register(RealmObject object) {
        object.realmStore = this;
        classes.putIfAbsent(object.getClass().getSimpleName(), object.getClass());
        tables.computeIfAbsent(object.getClass(), c -> new ArrayList<>()).add(object);
    }

    /**
     * The object passed in becomes the managed one and is returned as is; Realm's copyToRealm
     * returns a separate managed copy and leaves its argument unmanaged.
     */
    synchronized <E extends RealmObject> E add(E object) {
        register(object);
        adopt(object);
        return object;
    }

    /**
     * Unmanaged objects linked from a managed one become managed, as Realm copies them in.
     */
    synchronized void adopt(RealmObject object) {
        for (Field f : fields(object.getClass())) {
            Object value = get(object, f);
            for (Object item : value instanceof RealmList ? (RealmList<?>) value : Collections.singletonList(value))
                if (item instanceof RealmObject && ((RealmObject) item).realmStore != this)
                    add((RealmObject) item);
        }
    }

    /**
     * Removes the objects and clears every link and list entry that points to them.
     */
    synchronized void delete(Collection<? extends RealmObject> objects) {
        if (!writeLock.isHeldByCurrentThread())
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        Set<Object> gone = Collections.newSetFromMap(new IdentityHashMap<>());
        gone.addAll(objects);
        for (List<RealmObject> table : tables.values())
            table.removeIf(gone::contains);
        for (List<RealmObject> table : tables.values())
            for (RealmObject object : table)
                for (Field f : fields(object.getClass())) {
                    Object value = get(object, f);
                    if (value instanceof RealmList)
                        ((RealmList<?>) value).removeIf(gone::contains);
                    else if (value != null && gone.contains(value))
                        set(object, f, null);
                }
        // Deleted objects keep their field values and stay readable here, whereas in Realm any
        // accessor of a deleted object throws IllegalStateException because the object is no
        // longer valid.
        for (Object object : gone)
            ((RealmObject) object).realmStore = null;
    }

    // ---- transactions: one writer at a time per file

    void begin() {
        writeLock.lock();
        synchronized (this) {
            beforeTransaction = new LinkedHashMap<>();
            tables.forEach((c, table) -> beforeTransaction.put(c, new ArrayList<>(table)));
        }
    }

    void commit() {
        try {
            synchronized (this) {
                for (List<RealmObject> table : new ArrayList<>(tables.values()))
                    for (RealmObject object : new ArrayList<>(table))
                        adopt(object);
                save();
            }
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Puts back the objects as they were stored at begin; field edits are not undone.
     */
    void cancel() {
        synchronized (this) {
            tables.clear();
            tables.putAll(beforeTransaction);
            tables.values().forEach(table -> table.forEach(object -> object.realmStore = this));
        }
        writeLock.unlock();
    }

    // ---- the file: {"version": n, "classes": {"Name": {"class", "pk", "fields": {name: type}, "rows": [...]}}}
    // Dates are millis; links and list items are row indexes in the target class.

    private void save() {
        Map<Object, Integer> index = new IdentityHashMap<>();
        for (List<RealmObject> table : tables.values())
            for (int i = 0; i < table.size(); i++)
                index.put(table.get(i), i);
        JsonObject classesJson = new JsonObject();
        for (Class<? extends RealmObject> c : classes.values()) {
            JsonObject table = new JsonObject();
            JsonObject fieldsJson = new JsonObject();
            JsonArray rows = new JsonArray();
            table.addProperty("class", c.getName());
            if (primaryKey(c) != null)
                table.addProperty("pk", primaryKey(c).getName());
            for (Field f : fields(c))
                fieldsJson.addProperty(f.getName(), typeOf(f));
            for (RealmObject object : all(c)) {
                JsonObject row = new JsonObject();
                for (Field f : fields(c))
                    row.add(f.getName(), toJson(get(object, f), index));
                rows.add(row);
            }
            table.add("fields", fieldsJson);
            table.add("rows", rows);
            classesJson.add(c.getSimpleName(), table);
        }
        JsonObject root = new JsonObject();
        root.addProperty("version", config.schemaVersion);
        root.add("classes", classesJson);
        File tmp = new File(file.getPath() + ".tmp");
        try (Writer out = new OutputStreamWriter(new FileOutputStream(tmp), StandardCharsets.UTF_8)) {
            new Gson().toJson(root, out);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + tmp, e);
        }
        try {
            Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + file, e);
        }
    }

    private static JsonElement toJson(Object value, Map<Object, Integer> index) {
        if (value == null)
            return JsonNull.INSTANCE;
        if (value instanceof RealmList) {
            JsonArray items = new JsonArray();
            for (Object item : (RealmList<?>) value)
                items.add(index.get(item));
            return items;
        }
        if (value instanceof RealmObject)
            return new JsonPrimitive(index.get(value));
        if (value instanceof Date)
            return new JsonPrimitive(((Date) value).getTime());
        if (value instanceof Number)
            return new JsonPrimitive((Number) value);
        if (value instanceof Boolean)
            return new JsonPrimitive((Boolean) value);
        return new JsonPrimitive((String) value);
    }

    private static Object fromJson(JsonElement json, String type, RealmSchema schema) {
        if (json == null || json.isJsonNull())
            return null;
        String[] kind = type.split(":");
        switch (kind[0]) {
            case "OBJECT": return schema.get(kind[1]).rows.get(json.getAsInt());
            case "LIST":
                List<DynamicRealmObject> items = new ArrayList<>();
                for (JsonElement item : json.getAsJsonArray())
                    items.add(schema.get(kind[1]).rows.get(item.getAsInt()));
                return items;
            case "INTEGER": return json.getAsLong();
            case "FLOAT":
            case "DOUBLE": return json.getAsDouble();
            case "BOOLEAN": return json.getAsBoolean();
            case "DATE": return new Date(json.getAsLong());
            default: return json.getAsString();
        }
    }

    /**
     * Reads the file into a DynamicRealm, runs the migration when the file's version is older than
     * the configuration's, then turns the rows into model objects. No file: an empty store.
     */
    private void load() {
        for (Class<? extends RealmObject> c : moduleClasses(config.module))
            classes.put(c.getSimpleName(), c);
        if (!file.exists())
            return;
        JsonObject root;
        try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            root = JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
        DynamicRealm dynamic = new DynamicRealm();
        RealmSchema schema = dynamic.getSchema();
        Map<DynamicRealmObject, JsonObject> rowsJson = new IdentityHashMap<>();
        for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject("classes").entrySet()) {
            JsonObject tableJson = entry.getValue().getAsJsonObject();
            RealmObjectSchema table = schema.create(entry.getKey());
            table.javaClass = tableJson.get("class").getAsString();
            table.primaryKey = tableJson.has("pk") ? tableJson.get("pk").getAsString() : null;
            tableJson.getAsJsonObject("fields").entrySet().forEach(f -> table.fields.put(f.getKey(), f.getValue().getAsString()));
            for (JsonElement row : tableJson.getAsJsonArray("rows")) {
                DynamicRealmObject object = new DynamicRealmObject(table);
                table.rows.add(object);
                rowsJson.put(object, row.getAsJsonObject());
            }
        }
        rowsJson.forEach((object, row) -> object.schema.fields.forEach((name, type) -> object.values.put(name, fromJson(row.get(name), type, schema))));

        long version = root.get("version").getAsLong();
        if (version > config.schemaVersion)
            throw new IllegalArgumentException("Provided schema version " + config.schemaVersion + " is less than last set version " + version + ".");
        if (version < config.schemaVersion) {
            // A missing migration gives IllegalStateException here, as do the field and class
            // mismatches below; Realm signals each of these cases with
            // RealmMigrationNeededException.
            if (config.migration == null)
                throw new IllegalStateException("Migration is required: the file is at schema version " + version + ", no migration is set.");
            config.migration.migrate(dynamic, version, config.schemaVersion);
        }

        Map<DynamicRealmObject, RealmObject> objects = new IdentityHashMap<>();
        for (RealmObjectSchema table : schema.classes.values()) {
            Class<? extends RealmObject> c = classes.get(table.className);
            try {
                if (c == null && table.javaClass != null)
                    c = Class.forName(table.javaClass).asSubclass(RealmObject.class);
            } catch (ClassNotFoundException e) {
                continue; // a class the app no longer has
            }
            if (c == null)
                continue;
            classes.putIfAbsent(table.className, c);
            Set<String> names = fields(c).stream().map(Field::getName).collect(Collectors.toSet());
            if (!names.equals(new HashSet<>(table.fields.keySet())))
                throw new IllegalStateException("Migration is required: the fields of " + table.className + " are " + table.fields.keySet() + ", the class has " + names);
            for (DynamicRealmObject row : table.rows) {
                RealmObject object = newInstance(c);
                objects.put(row, object);
                register(object);
            }
        }
        for (String name : classes.keySet())
            if (!schema.contains(name))
                throw new IllegalStateException("Migration is required: class " + name + " is missing from " + file);
        objects.forEach((row, object) -> {
            for (Field f : fields(object.getClass())) {
                Object value = row.values.get(f.getName());
                if (value instanceof List) {
                    RealmList<Object> list = new RealmList<>();
                    for (Object item : (List<?>) value)
                        list.add(objects.get(item));
                    value = list;
                } else if (value instanceof DynamicRealmObject)
                    value = objects.get(value);
                set(object, f, value);
            }
        });
        if (version < config.schemaVersion)
            save();
    }
}
