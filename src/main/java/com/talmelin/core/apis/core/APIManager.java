package com.talmelin.core.apis.core;

import java.util.HashMap;

/**
 * Registry of the API services by name ("v1", "v2"); getAPI returns null for a name never added.
 */
public class APIManager {
    /**
     * A static, unsynchronised registry. Adding a name that is already present replaces the
     * earlier service.
     */
    private static final HashMap<String, IAPIService> sAPIs = new HashMap<>();
    private static String sCurrentAPI;

    public static void addAPI(String name, IAPIService api) {
        sAPIs.put(name, api);
    }

    public static void setCurrentAPI(String name) {
        sCurrentAPI = name;
    }

    public static IAPIService getAPI(String name) {
        return sAPIs.get(name);
    }

    public static IAPIService getCurrentAPI() {
        // Null while no current name is set, or when the name matches no added service.
        return sAPIs.get(sCurrentAPI);
    }
}
