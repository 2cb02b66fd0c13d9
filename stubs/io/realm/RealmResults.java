// Stand-in for io.realm.RealmResults (realm-android-library): a snapshot of the objects a query
// matched when it ran.
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> {
    private final List<E> items;
    private final RealmStore store;

    RealmResults(List<E> items, RealmStore store) {
        this.items = items;
        this.store = store;
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    public E last() {
        return items.get(items.size() - 1);
    }

    @SuppressWarnings("unchecked")
    public boolean deleteAllFromRealm() {
        if (items.isEmpty())
            return false;
        // Deleted items stay listed here; Realm's results become empty.
        store.delete((List<? extends RealmObject>) items);
        return true;
    }
}
