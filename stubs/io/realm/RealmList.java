// Stand-in for io.realm.RealmList (realm-android-library): a plain list; the objects added to a
// managed list become managed when the transaction commits.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
