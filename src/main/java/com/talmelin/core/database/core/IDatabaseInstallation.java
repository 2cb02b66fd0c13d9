package com.talmelin.core.database.core;

import android.content.Context;

import com.talmelin.core.managers.Installation.Installation;
import com.talmelin.core.managers.Installation.Installers.BaseInstaller;

import java.util.HashMap;

/**
 * Running installations, stored step by step so they can be resumed after a restart.
 */
@DBInterface(category = "Installation")
public interface IDatabaseInstallation {
    /**
     * Stores a new installation so that it can be resumed after a restart.
     */
    void addInstallation(Context context, BaseInstaller installer);

    /**
     * @return the stored installations of the user, by installation id
     */
    HashMap<String, Installation> getInstallations(Context context, String user);

    /**
     * Removes the stored installation, so it is no longer returned by getInstallations.
     */
    void removeInstallation(Context context, BaseInstaller installer);

    /**
     * Records the installer's current progress over its stored entry.
     */
    void updateInstallation(Context context, BaseInstaller installer);
}
