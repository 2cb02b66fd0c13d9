package com.talmelin.core.database.core;

/**
 * History of API responses, kept per app (or editor), login and type so the last one can be
 * served again.
 */
@DBInterface(category = "Api")
public interface IDatabaseApi {
    /**
     * The String and int overloads key the history by app id and by editor id.
     */
    void saveAPICall(String appStudio_id, String login, String type, Object data);

    void saveAPICall(int editor_id, String login, String type, Object data);

    /**
     * @return the data of the newest call, or null when none is stored
     */
    String loadLastAPICall(String app_id, String login, String type);

    String loadLastAPICall(int editor_id, String login, String type);

    boolean hasType(String type);

    /**
     * Renames the stored type, so history saved under oldName is then found under newName.
     */
    void renameLastAPICallType(String oldName, String newName);
}
