/*
 * Sorts a list of books or assignments in place by one named field. doSort builds a comparator
 * that reads the field from each item through value and orders the pair through compare; for
 * descending order it reverses that comparator. The list is the only state, and it is changed in
 * place.
 */
package com.talmelin.core.managers;

import com.talmelin.core.models.book.v2.Assignment;
import com.talmelin.core.models.book.v2.Book;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Sorts shelf books and assignments in place on a config sorter target: "title", "price",
 * "updated_at", "last_open_date" (books), "due_date" and "start_date" (assignments). Missing
 * values sort first; an unknown target leaves the order unchanged.
 */
public class SortManager {

    /**
     * Collections.sort is stable, so items whose values compare equal keep their relative order.
     * This includes every item when the target is unknown, since all values are then null.
     * Reversing the whole comparator also moves null values to the end in descending order.
     */
    public static <T> void doSort(ArrayList<T> items, String target, boolean ascending) {
        Comparator<T> comparator = (a, b) -> compare(value(a, target), value(b, target));
        Collections.sort(items, ascending ? comparator : comparator.reversed());
    }

    /**
     * Gives the field named by target, or null in three cases: the field itself is null, the
     * item's type has no such target (such as price on an assignment), or the item is neither a
     * book nor an assignment.
     */
    private static Comparable value(Object item, String target) {
        if (item instanceof Book) {
            Book book = (Book) item;
            switch (target) {
                // Titles are lowered so that case does not split them; for example, "apple" sorts
                // before "Banana".
                case "title": return lower(book.getTitle());
                case "price": return book.getPrice();
                case "updated_at": return book.getUpdatedAt();
                case "last_open_date": return book.getLastOpenDate();
            }
        } else if (item instanceof Assignment) {
            Assignment assignment = (Assignment) item;
            switch (target) {
                case "title": return lower(assignment.getTitle());
                case "due_date": return assignment.getDueDate();
                case "start_date": return assignment.getStartDate();
                case "updated_at": return assignment.getUpdatedAt();
            }
        }
        return null;
    }

    private static String lower(String s) {
        return s == null ? null : s.toLowerCase();
    }

    @SuppressWarnings("unchecked")
    private static int compare(Comparable a, Comparable b) {
        // Two nulls are equal, and a null is below any value.
        if (a == null) return b == null ? 0 : -1;
        if (b == null) return 1;
        return a.compareTo(b);
    }
}
