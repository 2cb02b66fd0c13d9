package com.talmelin.core.managers;

import android.util.Log;

import androidx.collection.ArraySet;

import com.talmelin.core.config.v4.app.ConfigFilter;
import com.talmelin.core.models.book.v2.Book;
import com.talmelin.core.utils.MetasUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Manages all filtering operations, allowing filtering by a key value or an attribute comparison string
 * made of a meta key, an operator and an operand (e.g. "key==value").
 */
public class FilterManager<T> {

    // Collection of operators
    private static final ArrayList<FilterOperator> operators = new ArrayList<>();

    // Parsed attribute filter
    private static class ParsedFilter {
        public FilterOperator operator;
        public String metaKey;
        public String operand;
    }

    // Filter operator base class
    private abstract static class FilterOperator<T extends Comparable> {
        String symbol = "";

        public String getSymbol() {
            return symbol;
        }
        public abstract boolean compare(T a, T b);
    }

    private static class EqualOperator<T extends Comparable> extends FilterOperator<T> {
        public EqualOperator() {
            super();
            symbol = "==";
        }

        @Override
        public boolean compare(T a, T b) {
            return a.compareTo(b) == 0;
        }
    }

    private static class NotEqualOperator<T extends Comparable> extends FilterOperator<T> {
        public NotEqualOperator() {
            super();
            symbol = "!=";
        }

        @Override
        public boolean compare(T a, T b) {
            return a.compareTo(b) != 0;
        }
    }

    private static class GreaterOperator<T extends Comparable> extends FilterOperator<T> {
        public GreaterOperator() {
            super();
            symbol = ">";
        }

        @Override
        public boolean compare(T a, T b) {
            return a.compareTo(b) > 0;
        }
    }

    private static class LessOperator<T extends Comparable> extends FilterOperator<T> {
        public LessOperator() {
            super();
            symbol = "<";
        }

        @Override
        public boolean compare(T a, T b) {
            return a.compareTo(b) < 0;
        }
    }

    private static class GreaterOrEqualOperator<T extends Comparable> extends FilterOperator<T> {
        public GreaterOrEqualOperator() {
            super();
            symbol = ">=";
        }

        @Override
        public boolean compare(T a, T b) {
            return a.compareTo(b) >= 0;
        }
    }

    private static class LessOrEqualOperator<T extends Comparable> extends FilterOperator<T> {
        public LessOrEqualOperator() {
            super();
            symbol = "<=";
        }

        @Override
        public boolean compare(T a, T b) {
            return a.compareTo(b) <= 0;
        }
    }

    static {
        // Add Filter operators (two-character operators before their one-character prefixes)
        operators.add(new EqualOperator());
        operators.add(new NotEqualOperator());
        operators.add(new GreaterOrEqualOperator());
        operators.add(new LessOrEqualOperator());
        operators.add(new GreaterOperator());
        operators.add(new LessOperator());
    }

    /**
     * Parse a filter String
     *
     * @param filter Filter string
     * @return Parsed filter
     */
    private static ParsedFilter parseFilter(String filter) {
        ParsedFilter parsedFilter;
        for (FilterOperator operator : operators) {
            // The first operator found anywhere in the string wins, which is why the static list
            // puts "==", "!=", ">=" and "<=" ahead of ">" and "<": "a>=3" must not be read as key
            // "a" and operand "=3".
            if (filter.contains(operator.getSymbol())) {
                parsedFilter = new ParsedFilter();
                parsedFilter.operator = operator;

                String[] filterComponents = filter.split(operator.getSymbol());
                parsedFilter.metaKey = filterComponents[0];
                // Split uses the symbol as a regular expression; the listed symbols have no
                // special meaning there, so they split literally. Text after a second occurrence
                // of the symbol is dropped, and a filter like "key==" yields an empty operand.
                parsedFilter.operand = filterComponents.length > 1 ? filterComponents[1] : "";
                // Only a single pair of surrounding quotes is stripped, so "key=='abc'" compares
                // against abc; a lone quote on one side is kept.
                if (parsedFilter.operand.startsWith("\'") && parsedFilter.operand.endsWith("\'")) {
                    parsedFilter.operand = parsedFilter.operand.substring(1, parsedFilter.operand.length() - 1);
                }
                return parsedFilter;
            }
        }

        // No operator found; callers treat null as "filter does not apply" rather than as a
        // mismatch.
        return null;
    }

    /**
     * Apply a template filter to a collection.
     *
     * @param collection The collection to filter
     * @param filter The configuration filter
     * @param removeMismatches set to true to remove mismatches elements from collection
     * @param <T> Items type
     * @return The number of elements matching the filter
     */
    public static <T> int doFilter(Collection<T> collection, ConfigFilter filter, boolean removeMismatches) {
        int count = 0;
        long startTime = System.currentTimeMillis();
        Log.d("OPTIM", "doFilter (" + collection.size() + ") "+filter.type+" "+filter.filter);
        // In OR group mode only the selected child filters are passed on, and an item is kept if
        // any of them matches.
        if (filter.type != null && filter.type.equals("group_checks") && filter.mode.equals("OR")) {
            ArrayList<String> checkedFilters = new ArrayList<>();
            for (ConfigFilter f: filter.items) {
                if (f.selected) {
                    checkedFilters.add(f.filter);
                }
            }
            count = FilterManager.doFilter(collection, checkedFilters, removeMismatches);
        } else {
            String key = null;
            FilterOperator selectedOperator = null;
            for (FilterOperator o: FilterManager.operators) {
                if (filter.filter.contains(o.getSymbol())) {
                    // Only the key is taken here; the operator is kept just to tell whether the
                    // raw filter string holds a comparison at all.
                    key = filter.filter.split(o.getSymbol())[0];
                    selectedOperator = o;
                    break;
                }
            }
            // Selected values take precedence over a min/max range, which takes precedence over a
            // plain comparison. When the filter string holds no operator, the whole string is used
            // as the meta key.
            if (filter.selectedValues != null && filter.selectedValues.size() > 0) {
                count = FilterManager.doFilter(collection, key == null ? filter.filter : key, filter.selectedValues, removeMismatches);
            } else if (filter.min != null && filter.max != null) {
                count = FilterManager.doFilter(collection, key == null ? filter.filter : key, filter.min, filter.max, removeMismatches);
            } else if (selectedOperator != null) {
                count = FilterManager.doFilter(collection, filter.filter, removeMismatches);
            }
        }
        Log.d("OPTIM", "doFilter DONE (" + count + ") " + (System.currentTimeMillis() - startTime) + "ms");
        return count;
    }

    /**
     * Get the number of books matching an attribute value.
     *
     * @param books The collection to filter
     * @param filter The configuration filter
     * @return the number of elements matching the filter
     */
    public static int getBooksValuesCount(Collection<Book> books, ConfigFilter filter) {
        long startTime = System.currentTimeMillis();
        Log.d("OPTIM", "getBooksValuesCount (" + books.size() + ") "+filter.filter);
        int count = 0;
        if (books.size() > 0) {
            ParsedFilter parsedFilter = parseFilter(filter.filter);
            Comparable attrObject = null;
            try {
                // The first book decides how the operand is typed, so every book is expected to
                // hold the same value type for this key. This cast to ArrayList means the
                // collection must really be an ArrayList.
                attrObject = (Comparable)MetasUtils.getMeta(((ArrayList<Book>) books).get(0), parsedFilter.metaKey);
            } catch (Exception e) {
                Log.d("MetaUtils", e.getMessage());
            }
            HashMap<Comparable, Integer> values = new HashMap<>();
            for (Book book : books) {
                Object map = MetasUtils.getMeta(book, parsedFilter.metaKey);
                // List-valued metas contribute one count per element, so one book can be counted
                // under several values.
                if (map instanceof ArrayList) {
                    MetasUtils._addObjArrayList(values, (ArrayList) map);
                } else {
                    MetasUtils._addObjValue(values, (Comparable) map);
                }
            }

            Comparable operand = null;
            if (attrObject instanceof String) {
                // Empty strings are dropped so books without a value are not counted under "!=" or
                // "<" comparisons.
                values.remove("");
                operand = parsedFilter.operand;
            } else if (attrObject instanceof Integer) {
                operand = Integer.parseInt(parsedFilter.operand);
            } else if (attrObject instanceof Float) {
                operand = Float.parseFloat(parsedFilter.operand);
            } else if (attrObject instanceof Boolean) {
                operand = Boolean.parseBoolean(parsedFilter.operand);
            }

            // With a meta type other than String, Integer, Float or Boolean, the operand stays
            // null and the count stays 0.
            if (operand != null) {
                for (Comparable o: values.keySet()) {
                    // The count sums occurrences per value, not distinct books; for example,
                    // values {a:3, b:2} with "!=a" gives 2.
                    if (parsedFilter.operator.compare(o, operand)) {
                        count += values.get(o);
                    }
                }
            }

        }
        Log.d("OPTIM", "getBooksValuesCount DONE (" + count + ") " + (System.currentTimeMillis() - startTime) + "ms");
        return count;
    }

    /**
     * Check if an element matches a filter.
     *
     * @param item The element to filter
     * @param filter The filter
     * @param <T> Items type
     * @return true if the element matches the filter
     */
    private static <T> boolean matchesElement(T item, ParsedFilter filter) {
        boolean matches = false;
        try {
            Comparable itemValue = (Comparable)MetasUtils.getMeta(item, filter.metaKey);

            // Items whose value is missing or has an unsupported type count as non-matching rather
            // than throwing; parse failures are swallowed by the catch below.
            if (itemValue != null && filter.operand != null) {
                if (itemValue instanceof String) {
                    matches = filter.operator.compare(itemValue, filter.operand);
                } else if (itemValue instanceof Float) {
                    matches = filter.operator.compare(itemValue, Float.parseFloat(filter.operand));
                } else if (itemValue instanceof Integer) {
                    matches = filter.operator.compare(itemValue, Integer.parseInt(filter.operand));
                } else if (itemValue instanceof Boolean) {
                    matches = filter.operator.compare(itemValue, Boolean.parseBoolean(filter.operand));
                } else if (itemValue instanceof Date) {
                    // The operand is parsed with the default locale's short date and time format,
                    // so the same filter string may parse differently on other devices.
                    DateFormat df = DateFormat.getInstance();
                    try {
                        Date date = filter.operand.equals("now") ? new Date() : df.parse(filter.operand);
                        matches = filter.operator.compare(itemValue, date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            Log.d(FilterManager.class.getSimpleName(), e.getMessage());
        }
        return matches;
    }

    /**
     * Filter a collection.
     *
     * @param collection The collection to filter
     * @param filter The parsed filter holding the attribute key and the operator
     * @param value The value to be tested
     * @param removeMismatches set to true to remove mismatches elements from collection
     * @param <T> Items type
     * @param <D> The type of the value to test
     * @return The number of elements matching the filter
     */
    private static <T, D extends Comparable> int filterByValue(Collection<T> collection, ParsedFilter filter, D value, boolean removeMismatches) {
        // Starts from the full size and subtracts each mismatch. An item whose comparison throws,
        // for example on a null value or a type mismatch, is kept and still counted as matching.
        int count = collection.size();

        Iterator<T> iterator = collection.iterator();
        while (iterator.hasNext()) {
            T item = iterator.next();
            try {
                Comparable itemValue = (Comparable)MetasUtils.getMeta(item, filter.metaKey);
                if (!filter.operator.compare(itemValue, value)) {
                    if (removeMismatches) {
                        iterator.remove();
                    }
                    count--;
                }
            } catch (Exception e) {
                Log.d(FilterManager.class.getSimpleName(), e.getMessage());
            }
        }

        return count;
    }

    /**
     * Filter a collection.
     *
     * @param collection The collection to filter
     * @param filters The filters to be used
     * @param removeMismatches set to true to remove mismatches elements from collection
     * @param <T> Items type
     * @return The number of elements matching the filter
     */
    public static <T> int doFilter(Collection<T> collection, ArrayList<String> filters, boolean removeMismatches) {
        int count = collection.size();
        if (filters.size() == 0) {
            return count;
        }
        long startTime = System.currentTimeMillis();
        Log.d("OPTIM", "doFilter (" + collection.size() + ") "+filters.size()+" filters");

        Iterator<T> iterator = collection.iterator();
        while (iterator.hasNext()) {
            T item = iterator.next();
            long itemStartTime = System.currentTimeMillis();
            Log.d("OPTIM", "filterElement");
            boolean matches = false;
            for (String filter:filters) {
                // Each filter string is re-parsed for every item; parsing is stateless, so only
                // the cost changes.
                ParsedFilter parsedFilter = parseFilter(filter);
                if (parsedFilter != null) {
                    // The filters are ORed: an item survives if at least one parsed filter matches
                    // it. Filters that fail to parse are ignored, and if none parse, every item is
                    // dropped.
                    matches |= matchesElement(item, parsedFilter);
                }

            }
            if (!matches) {
                if (removeMismatches) {
                    iterator.remove();
                }
                count--;
            }
            Log.d("OPTIM", "filterElement DONE (" + count + ") " + (System.currentTimeMillis() - itemStartTime) + "ms");
        }

        Log.d("OPTIM", "doFilter DONE (" + count + ") " + (System.currentTimeMillis() - startTime) + "ms");
        return count;
    }

    /**
     * Filter a collection.
     *
     * @param collection The collection to filter
     * @param filter The filter to be used
     * @param removeMismatches set to true to remove mismatches elements from collection
     * @param <T> Items type
     * @return the number of elements matching the filter
     */
    public static <T> int doFilter(Collection<T> collection, String filter, boolean removeMismatches) {
        int count = collection.size();
        if (filter.isEmpty()) {
            return count;
        }

        ParsedFilter parsedFilter = parseFilter(filter);
        if (parsedFilter == null || collection.size() <= 0) {
            return count;
        }

        // The type of the operand is inferred from the first element only. The collection must be
        // an ArrayList, or this cast throws.
        Comparable itemValue = (Comparable) MetasUtils.getMeta(((ArrayList<T>) collection).get(0), parsedFilter.metaKey);
        if (itemValue != null && parsedFilter.operand != null) {
            if (itemValue instanceof String) {
                count = filterByValue(collection, parsedFilter, parsedFilter.operand, removeMismatches);
            } else if (itemValue instanceof Float) {
                count = filterByValue(collection, parsedFilter, Float.parseFloat(parsedFilter.operand), removeMismatches);
            } else if (itemValue instanceof Integer) {
                count = filterByValue(collection, parsedFilter, Integer.parseInt(parsedFilter.operand), removeMismatches);
            } else if (itemValue instanceof Boolean) {
                count = filterByValue(collection, parsedFilter, Boolean.parseBoolean(parsedFilter.operand), removeMismatches);
            } else if (itemValue instanceof Date) {
                DateFormat df = DateFormat.getInstance();
                try {
                    // "now" (the assignment tabs' "due_date>=now") is the current date.
                    Date date = parsedFilter.operand.equals("now") ? new Date() : df.parse(parsedFilter.operand);
                    count = filterByValue(collection, parsedFilter, date, removeMismatches);
                } catch (ParseException e) {
                    e.printStackTrace();
                    // An unparseable date operand reports zero matches but removes nothing from
                    // the collection.
                    count = 0;
                }
            }
        }
        // For unsupported value types, or a null first value, the full size is returned and
        // nothing is filtered.
        return count;
    }

    /**
     * Filter a collection for an attribute value between 2 values.
     *
     * @param collection The collection to filter
     * @param metaKey The key of the attribute to test
     * @param minValue The minimum allowed value
     * @param maxValue The maximum allowed value
     * @param removeMismatches set to true to remove mismatches elements from collection
     * @param <T> Items type
     * @return returns the new count
     */
    public static <T> int doFilter(Collection<T> collection, String metaKey, Double minValue, Double maxValue, boolean removeMismatches) {
        int count = collection.size();
        if (minValue == null || maxValue == null) {
            return count;
        }
        Iterator<T> iterator = collection.iterator();
        while (iterator.hasNext()) {
            T item = iterator.next();
            Object itemValue = MetasUtils.getMeta(item, metaKey);
            // Items with no value for the key are kept and counted as inside the range.
            if (itemValue != null) {
                Float value = null;
                if (itemValue instanceof Number) {
                    value = ((Number)itemValue).floatValue();
                } else if (itemValue instanceof String) {
                    String aStr = (String) itemValue;
                    value = Float.parseFloat(aStr);
                }
                // The bounds are inclusive: min 1.0, max 5.0 keeps 1.0 and 5.0. A value of any
                // other type, such as Boolean, is treated as out of range. A non-numeric string
                // makes parseFloat throw out of the loop.
                boolean contained = value != null && value >= minValue && value <= maxValue;
                if (!contained) {
                    if (removeMismatches)
                        iterator.remove();
                    count--;
                }
            }
        }
        return count;
    }

    /**
     * Filter a collection for an attribute value belonging to a list of values.
     *
     * @param collection The collection to filter
     * @param metaKey The key of the attribute to test
     * @param values The accepted values
     * @param removeMismatches set to true to remove mismatches elements from collection
     * @param <T> Items type
     * @param <V> Value type
     * @return The number of elements remaining in the collection after the filter
     */
    public static <T, V> int doFilter(Collection<T> collection, String metaKey, ArraySet<V> values, boolean removeMismatches) {
        int count = collection.size();
        if (metaKey.isEmpty() || values == null || values.size() == 0) {
            return count;
        }

        Iterator<T> iterator = collection.iterator();
        while (iterator.hasNext()) {
            T item = iterator.next();
            Object itemObj = MetasUtils.getMeta(item, metaKey);
            if (itemObj != null) {
                boolean contained = false;
                // For list values, one matching String element is enough to keep the item;
                // non-String elements are ignored.
                if (itemObj instanceof ArrayList) {
                    for (Object o:(ArrayList)itemObj) {
                        if (o instanceof String && values.contains((String)o)) {
                            contained = true;
                            break;
                        }
                    }
                } else if (itemObj instanceof String) {
                    contained = values.contains((String) itemObj);
                }
                if (!contained) {
                    if (removeMismatches)
                        iterator.remove();
                } else {
                    // Matching items skip the count decrement below, so only mismatches and
                    // missing values reduce the count.
                    continue;
                }
            } else {
                // Unlike the range filter, an item with no value for the key is treated as a
                // mismatch here.
                if (removeMismatches)
                    iterator.remove();
            }
            count--;
        }
        return count;
    }
}
