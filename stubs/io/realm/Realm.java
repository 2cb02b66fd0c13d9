// Stand-in for io.realm.Realm (realm-android-library, which needs Android-only native code): an
// instance is a handle on the RealmStore of its configuration; the store keeps the model objects
// and writes them to the configured file on every commit.
package io.realm;

import android.content.Context;
import android.os.Looper;

import java.io.Closeable;

public class Realm implements Closeable {
    static Context context;
    private static RealmConfiguration defaultConfiguration;

    private final RealmStore store;
    private boolean closed;
    private boolean inTransaction;

    private Realm(RealmStore store) {
        this.store = store;
    }

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    public static synchronized void init(Context context) {
        Context app = context.getApplicationContext();
        Realm.context = app != null ? app : context;
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        if (defaultConfiguration == null)
            throw new IllegalStateException("Call `Realm.init(Context)` and set a default configuration first");
        return getInstance(defaultConfiguration);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        // Each call makes a new handle, unlike Realm, which hands back the instance it already
        // caches for this thread and configuration.
        return new Realm(RealmStore.open(configuration));
    }

    /**
     * Only closure is checked here; Realm also throws IllegalStateException when an instance is
     * used on a thread other than the one that opened it.
     */
    private void checkOpen() {
        if (closed)
            throw new IllegalStateException("This Realm instance has already been closed");
    }

    private void checkInTransaction() {
        checkOpen();
        if (!inTransaction)
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(() -> store.all(clazz), store);
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        checkInTransaction();
        if (RealmStore.primaryKey(clazz) != null)
            throw new IllegalArgumentException("'" + clazz.getSimpleName() + "' has a primary key, use 'createObject(Class<E>, Object)' instead.");
        return store.add(RealmStore.newInstance(clazz));
    }

    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkInTransaction();
        if (RealmStore.primaryKey(clazz) == null)
            throw new IllegalArgumentException("'" + clazz.getSimpleName() + "' has no primary key");
        if (store.findByPrimaryKey(clazz, primaryKeyValue) != null)
            throw new IllegalArgumentException("Primary key value already exists: " + primaryKeyValue);
        E object = RealmStore.newInstance(clazz);
        RealmStore.set(object, RealmStore.primaryKey(clazz), primaryKeyValue);
        return store.add(object);
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        // A null object fails here with a NullPointerException from getClass, whereas Realm throws
        // IllegalArgumentException.
        checkInTransaction();
        Class<E> clazz = (Class<E>) object.getClass();
        if (RealmStore.primaryKey(clazz) == null)
            throw new IllegalArgumentException("'" + clazz.getSimpleName() + "' has no primary key");
        E copy = RealmStore.detach(object, new java.util.IdentityHashMap<>());
        E existing = store.findByPrimaryKey(clazz, RealmStore.get(object, RealmStore.primaryKey(clazz).getName()));
        if (existing == null)
            return store.add(copy);
        RealmStore.copyFields(copy, existing);
        store.adopt(existing);
        return existing;
    }

    /**
     * Nothing checks that the object is managed here; Realm throws IllegalArgumentException for an
     * unmanaged or invalid object.
     */
    public <E extends RealmObject> E copyFromRealm(E object) {
        checkOpen();
        return RealmStore.detach(object, new java.util.IdentityHashMap<>());
    }

    public void beginTransaction() {
        checkOpen();
        if (inTransaction)
            throw new IllegalStateException("The Realm is already in a write transaction");
        if (!store.config.allowWritesOnUiThread && Looper.myLooper() == Looper.getMainLooper())
            throw new IllegalStateException("Running transactions on the UI thread has been disabled.");
        store.begin();
        inTransaction = true;
    }

    public void commitTransaction() {
        checkInTransaction();
        inTransaction = false;
        store.commit();
    }

    void cancelTransaction() {
        checkInTransaction();
        inTransaction = false;
        store.cancel();
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            cancelTransaction();
            throw e;
        }
        commitTransaction();
    }

    /**
     * Runs at once on the calling thread, then calls back, so a caller reading right after sees the
     * write.
     */
    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess, Transaction.OnError onError) {
        try {
            executeTransaction(transaction);
        } catch (RuntimeException e) {
            if (onError != null)
                onError.onError(e);
            return;
        }
        if (onSuccess != null)
            onSuccess.onSuccess();
    }

    @Override
    public void close() {
        if (closed)
            return;
        if (inTransaction)
            cancelTransaction();
        closed = true;
        store.release();
    }
}
