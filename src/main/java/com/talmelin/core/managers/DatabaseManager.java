/*
 * Keeps a static registry of IDatabaseManager instances and indexes each one three ways: by
 * registration, by the name in its @DBManager annotation, and by the category of each
 * @DBInterface-tagged interface its class declares directly. addManager initialises a manager
 * once, before indexing it, and the first manager registered by either path becomes the deprecated
 * default. Lookups by category return the earliest manager added for that category. The deprecated
 * name-only path initialises and names a manager without adding it to the list or the category
 * index.
 */
package com.talmelin.core.managers;

import android.content.Context;

import com.talmelin.core.database.core.DBInterface;
import com.talmelin.core.database.core.DBManager;
import com.talmelin.core.database.core.IDatabaseManager;

import java.util.ArrayList;
import java.util.HashMap;

public class DatabaseManager {
    public static final String DBUser = "User";
    public static final String DBIndexation = "Indexation";
    public static final String DBIndexationBook = "IndexationBook";
    public static final String DBContent = "Content";
    public static final String DBAssignment = "Assigment";
    public static final String DBUserPreferences = "UserPreferences";
    public static final String DBStats = "Stats";
    public static final String DBUserInputs = "UserInputs";
    public static final String DBSynchronization = "Synchronization";
    public static final String DBApi = "Api";
    public static final String DBAudioResponseExercise = "AudioResponseExercise";
    public static final String DBLMSAnswers = "LMSExercises";
    public static final String DBInAppPurchase = "InAppPurchase";
    public static final String DBInstallation = "Installation";
    public static final String DBAccessibility = "Accessibility";
    public static final String DBBookAccessibility = "BookAccessibility";

    /**
     * Each list keeps insertion order, so getManagerByCategory returns the first manager added for
     * that category.
     */
    private final static HashMap<String, ArrayList<IDatabaseManager>> managersByCategory = new HashMap<>();
    /**
     * Used by addManager to skip a manager already added, so init runs only once per instance
     * (contains compares with equals).
     */
    private final static ArrayList<IDatabaseManager> managers = new ArrayList<>();
    /**
     * The first manager stored under a name keeps it; later ones with the same name are ignored.
     */
    private final static HashMap<String, IDatabaseManager> managersByName = new HashMap<>();
    @Deprecated
    private static IDatabaseManager defaultManager = null;

    private static void registerManager(Context context, String name, IDatabaseManager manager, boolean initNeeded) {
        // On a duplicate name this returns before init, so the second manager is neither
        // initialised nor stored under that name.
        if(managersByName.containsKey(name))
            return;
        if (initNeeded)
            manager.init(context);
        managersByName.put(name, manager);
        if (defaultManager == null)
            defaultManager = manager;
    }

    public static void addManager(Context context, IDatabaseManager manager) {
        if(managers.contains(manager))
            return;
        managers.add(manager);
        // init runs before the manager is indexed, so a manager found through any lookup has
        // already been initialised.
        manager.init(context);

        String name = getManagerName(manager);
        if(name != null)
            registerManager(context, name, manager, false);

        for(String category : getCategories(manager)) {
            // This local list shadows the static managers list; only the category's own list is
            // changed here.
            ArrayList<IDatabaseManager> managers = managersByCategory.get(category);
            if(managers == null) {
                managers = new ArrayList<>();
                managersByCategory.put(category, managers);
            }
            if(!managers.contains(manager))
                managers.add(manager);
        }

        if (defaultManager == null)
            defaultManager = manager;
    }

    private static String getManagerName(IDatabaseManager manager) {
        // Reads the annotation from the concrete class; an annotation without runtime retention
        // gives null here.
        DBManager annotation = manager.getClass().getAnnotation(DBManager.class);
        if(annotation != null)
            return annotation.name();
        return null;
    }

    @Deprecated
    public static <T extends IDatabaseManager> T getManager() {
        // Unchecked cast: asking for the wrong T only fails with a ClassCastException where the
        // result is assigned.
        return (T)defaultManager;
    }

    public static <T extends IDatabaseManager> T getManagerByCategory(String category) {
        ArrayList<IDatabaseManager> managers = managersByCategory.get(category);
        // An unknown category gives null, not an exception.
        if(managers == null || managers.size() == 0)
            return null;
        return (T)managers.get(0);
    }

    public static ArrayList<IDatabaseManager> getManagersByCategory(String category) {
        // Returns the stored list itself, or null for an unknown category, so callers changing it
        // change the index.
        return managersByCategory.get(category);
    }

    @Deprecated
    public static boolean setDefaultManager(String key) {
        // Only names already registered can become the default; a miss returns false and leaves
        // the default as it was.
        IDatabaseManager defaultManager = managersByName.get(key);
        if (defaultManager != null) {
            DatabaseManager.defaultManager = defaultManager;
            return true;
        }
        return false;
    }

    @Deprecated
    public static <T extends IDatabaseManager> T getManager(String key) {
        return (T)managersByName.get(key);
    }

    private static ArrayList<String> getCategories(IDatabaseManager manager) {
        ArrayList<String> categories = new ArrayList<>();
        // getInterfaces lists only interfaces declared directly by the concrete class, not those
        // of superclasses or superinterfaces: a class implementing a tagged A and an untagged B
        // yields just A's category.
        for(Class intf: manager.getClass().getInterfaces()) {
            DBInterface interfaceTag = (DBInterface) intf.getAnnotation(DBInterface.class);
            if(interfaceTag != null)
                categories.add(interfaceTag.category());
        }
        return categories;
    }
    @Deprecated
    public static void addManager(Context context, String name, IDatabaseManager manager) {
        // Initialises and names the manager but leaves it out of the list and category index, so
        // category lookups never find it.
        registerManager(context, name, manager, true);
    }
}
