// Stand-in for io.realm.RealmObject (realm-android-library): models stay plain Java objects; a
// managed object is one held by a RealmStore, and its setters write straight into the store.
package io.realm;

import java.util.Collections;

public abstract class RealmObject {
    transient RealmStore realmStore;

    public void deleteFromRealm() {
        if (realmStore == null)
            throw new IllegalStateException("Object is not managed by Realm");
        realmStore.delete(Collections.singletonList(this));
    }
}
