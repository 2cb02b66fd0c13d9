// Stand-in for io.realm.RealmQuery (realm-android-library): conditions on field paths such as
// "userInput.user", evaluated by reflection when findAll/findFirst/count runs.
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class RealmQuery<E> {
    private final Supplier<List<E>> source;
    private final RealmStore store;
    private final List<Predicate<Object>> conditions = new ArrayList<>();
    private String sortField;

    RealmQuery(Supplier<List<E>> source, RealmStore store) {
        this.source = source;
        this.store = store;
    }

    private RealmQuery<E> matching(String fieldPath, Predicate<Object> test) {
        // A null link on the path matches nothing, as in Realm.
        conditions.add(o -> {
            Object[] value = RealmStore.path(o, fieldPath);
            return value != null && test.test(value[0]);
        });
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return matching(fieldName, v -> RealmStore.same(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return matching(fieldName, v -> RealmStore.same(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return matching(fieldName, v -> RealmStore.same(v, value));
    }

    /**
     * A null or empty array matches nothing.
     */
    public RealmQuery<E> in(String fieldName, String[] values) {
        List<String> list = values == null ? new ArrayList<>() : Arrays.asList(values);
        return matching(fieldName, v -> list.stream().anyMatch(s -> RealmStore.same(v, s)));
    }

    public RealmQuery<E> sort(String fieldName) {
        sortField = fieldName;
        return this;
    }

    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        List<E> result = new ArrayList<>();
        for (E item : source.get())
            if (conditions.stream().allMatch(c -> c.test(item)))
                result.add(item);
        if (sortField != null)
            result.sort(Comparator.comparing((E item) -> (Comparable<Object>) RealmStore.path(item, sortField)[0],
                    Comparator.nullsFirst(Comparator.naturalOrder())));
        // The results are a list fixed when the query runs, unlike Realm, whose results from
        // findAll update live as the data changes.
        return new RealmResults<>(result, store);
    }

    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    public long count() {
        return findAll().size();
    }
}
