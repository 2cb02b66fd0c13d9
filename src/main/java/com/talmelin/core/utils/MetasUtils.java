package com.talmelin.core.utils;

import com.talmelin.core.models.book.v2.Book;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * Reads the values filters and sorters work on: a book's meta of that name, or else the item's
 * field of that name (e.g. "favorite", "title", "price"; "due_date" reads dueDate), or else its
 * getter of that name in any case ("readingStateValue" reads getReadingstatevalue()).
 */
public class MetasUtils {

    public static Object getMeta(Book book, String key) {
        Object value = book.getMetas().get(key);
        // A meta that is present wins over a field of the same name. Only an absent or null meta
        // falls back to fields and getters.
        return value != null ? value : getField(book, camelCase(key));
    }

    public static Object getMeta(Object item, String key) {
        return item instanceof Book ? getMeta((Book) item, key) : getField(item, camelCase(key));
    }

    /** A filter key as the field that holds it: "due_date" is dueDate. */
    private static String camelCase(String key) {
        StringBuilder b = new StringBuilder();
        // The first part stays as written. A key without "_" comes back unchanged.
        for (String part : key.split("_")) b.append(b.length() == 0 ? part : part.substring(0, 1).toUpperCase() + part.substring(1));
        return b.toString();
    }

    private static Object getField(Object item, String key) {
        // Walks up the superclasses, so inherited private fields are found. The nearest
        // declaration wins.
        for (Class<?> c = item.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(key);
                field.setAccessible(true);
                return field.get(item);
            } catch (NoSuchFieldException ignored) {
            } catch (IllegalAccessException e) {
                // A field that exists but can't be read gives null; getters are not tried then.
                return null;
            }
        }
        // Only public methods, inherited ones included. The name matches in any case, and the
        // first zero-argument match in getMethods() order is used.
        for (java.lang.reflect.Method m : item.getClass().getMethods()) {
            if (m.getParameterCount() == 0 && m.getName().equalsIgnoreCase("get" + key)) {
                try {
                    return m.invoke(item);
                } catch (ReflectiveOperationException e) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Counts the books per value of a meta; a list meta counts once per element.
     */
    public static HashMap<String, Integer> getBooksValuesCount(Collection<Book> books, String key) {
        // Values are counted as themselves and turned into strings only when the result is built.
        HashMap<Comparable, Integer> values = new HashMap<>();
        for (Book book : books) {
            Object value = getMeta(book, key);
            // Only an ArrayList is spread element by element. Nulls and values that aren't
            // Comparable are not counted.
            if (value instanceof ArrayList) _addObjArrayList(values, (ArrayList) value);
            else if (value instanceof Comparable) _addObjValue(values, (Comparable) value);
        }
        HashMap<String, Integer> result = new HashMap<>();
        for (HashMap.Entry<Comparable, Integer> entry : values.entrySet())
            result.put(String.valueOf(entry.getKey()), entry.getValue());
        return result;
    }

    public static void _addObjArrayList(HashMap<Comparable, Integer> values, ArrayList list) {
        for (Object value : list) {
            if (value instanceof Comparable) _addObjValue(values, (Comparable) value);
        }
    }

    public static void _addObjValue(HashMap<Comparable, Integer> values, Comparable value) {
        // Guard for outside callers; the calls in this class never pass null.
        if (value == null) return;
        Integer count = values.get(value);
        values.put(value, count == null ? 1 : count + 1);
    }
}
