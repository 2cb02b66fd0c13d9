/*
 * Chooses, starts, tracks and resumes book installations, with one background thread per book.
 * init must run first: it stores the Context used for every database call and fills
 * installersByExtension with three prototype installers. A prototype is only asked whether it
 * accepts a source; a fresh installer of the same class is then built by reflection through its
 * public (String, String, String) constructor. A started installer gets a database row and an
 * entry in activeInstallers keyed by book id, and reports back through the InstallerListener
 * methods, which update or drop the row. Event-bus subscriptions tie all this to login, logout,
 * download end and installation end.
 */
package com.talmelin.core.managers.Installation;

import android.content.Context;
import android.util.Log;

import com.talmelin.core.database.core.IDatabaseInstallation;
import com.talmelin.core.events.download.DownloadEndEvent;
import com.talmelin.core.events.installation.InstallationEndEvent;
import com.talmelin.core.events.login.LoginEvent;
import com.talmelin.core.events.login.LogoutEvent;
import com.talmelin.core.managers.DatabaseManager;
import com.talmelin.core.managers.EventsManager;
import com.talmelin.core.managers.Installation.Installers.BaseInstaller;
import com.talmelin.core.managers.Installation.Installers.BookInstaller;
import com.talmelin.core.managers.Installation.Installers.EpubBookInstaller;
import com.talmelin.core.managers.Installation.Installers.ZipBookInstaller;
import com.talmelin.core.managers.UsersManager;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InstallationManager implements BaseInstaller.InstallerListener {
    private Context context;

    private static String TAG = InstallationManager.class.getSimpleName();
    private static final InstallationManager INSTANCE = new InstallationManager();

    /**
     * Prototype installers keyed by a type label. Only the values are scanned, and HashMap
     * iteration order is unspecified, so if several prototypes accept one source, which one is
     * picked is not fixed.
     */
    private HashMap<String, BaseInstaller> installersByExtension = new HashMap<>();
    /**
     * Running installers keyed by book id; a second installer for the same id replaces the first
     * entry.
     */
    private HashMap<String, BaseInstaller> activeInstallers = new HashMap<>();

    private IDatabaseInstallation getInstallationDatabase() {
        // Looks the installation store up by its category string on every call and casts it, so
        // the cast throws if that category holds another kind of manager.
        return (IDatabaseInstallation) DatabaseManager.getManagerByCategory("Installation");
    }

    private void resumeInstallations(String idUser) {
        // Flags any installers still running as stopped before new ones are built from the stored
        // rows. The old threads end at their next step check, while the resumed instances take
        // over their map entries by id.
        stopInstallations(idUser);
        Collection<Installation> installations = getInstallationDatabase().getInstallations(context, idUser).values();
        for (Installation installation : installations) {
            resumeInstallation(idUser, installation);
        }
    }

    private void stopInstallations(String idUser) {
        // Only sets the stop flag on each running installer; entries stay in activeInstallers
        // until a callback or end event removes them.
        for (BaseInstaller installer : activeInstallers.values()) {
            stopInstaller(installer);
        }
    }

    public static InstallationManager getInstance() {
        return (INSTANCE);
    }

    /**
     * Builds, but neither persists nor starts, an installer for a source bundled in the app
     * assets; the Context set on it makes step 0 copy the file out of the assets first. A
     * reflection failure is printed and the next prototype is tried, and null is returned when
     * none succeeds.
     */
    public BaseInstaller getAssetsInstaller(Context context, String idUser, String id, String source) {
        for (BaseInstaller installer : installersByExtension.values()) {
            if (installer.isAssetsInstallable(context, source)) {
                try {
                    BaseInstaller installerDocument = installer.getClass().getConstructor(String.class, String.class, String.class).newInstance(idUser, id, source);
                    installerDocument.setContext(context);
                    return installerDocument;
                } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | InstantiationException e) {
                    e.printStackTrace();
                }
            }
        }
        return (null);
    }

    /**
     * Works like getAssetsInstaller but sets no Context, so the source is used as a file path as
     * given.
     */
    public BaseInstaller getNonAssetsInstaller(String idUser, String id, String source) {
        for (BaseInstaller installer : installersByExtension.values()) {
            if (installer.isInstallable(source)) {
                try {
                    BaseInstaller installerDocument = installer.getClass().getConstructor(String.class, String.class, String.class).newInstance(idUser, id, source);
                    return installerDocument;
                } catch (NoSuchMethodException | InvocationTargetException | InstantiationException | IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return (null);
    }

    public boolean hasInstallations(String idUser) {
        // Counts stored rows for the user, so an installation that is saved but not yet resumed
        // still counts.
        int sizeInstallations = getInstallationDatabase().getInstallations(context, idUser).size();
        return sizeInstallations > 0;
    }

    public void init(Context context) {
        this.context = context;
        installersByExtension.put("zip", new ZipBookInstaller());
        installersByExtension.put("epub", new EpubBookInstaller());
        installersByExtension.put("folder", new BookInstaller());

        // The check lets init run more than once with a single registration.
        if (!EventsManager.getEventBus().isRegistered(this))
            EventsManager.getEventBus().register(this);
    }

    @Override
    public void onError(BaseInstaller baseInstaller) {
        // The database row is dropped on error, so a failed installation is not resumed at the
        // next login; the cancel event takes the book out of its installing state.
        getInstallationDatabase().removeInstallation(context, baseInstaller);
        unregisterInstaller(baseInstaller);
        EventsManager.getInstance().publishInstallationCancelEvent(baseInstaller.getId());
    }

    /**
     * Runs on the posting thread, which for the end event published by nextStep is the installer's
     * own thread, after its one-second pause.
     */
    @Subscribe
    public void onEvent(InstallationEndEvent event) {
        // Removed here on the end event as well as in onFinish and onError.
        activeInstallers.remove(event.getId());
    }

    /**
     * Called from nextStep on the installer thread once the last step has been counted, before the
     * final progress and end events are posted.
     */
    @Override
    public void onFinish(BaseInstaller baseInstaller) {
        getInstallationDatabase().removeInstallation(context, baseInstaller);
        unregisterInstaller(baseInstaller);
    }

    @Override
    public void onStartStep(BaseInstaller baseInstaller) {
        // Rewrites the stored row at every step change except the last, where onFinish removes it
        // instead.
        getInstallationDatabase().updateInstallation(context, baseInstaller);
    }

    public void startInstallation(String idUser, String idBook, String pathBook) {
        BaseInstaller baseInstaller = findInstallerFor(pathBook);
        if (baseInstaller != null) {
            try {
                // Builds a fresh instance of the matched prototype's class, passing the arguments
                // in the order user, book id, path, which is the order the installer constructors
                // take.
                BaseInstaller installation = baseInstaller.getClass().getConstructor(String.class, String.class, String.class).newInstance(idUser, idBook, pathBook);
                // The row is written and the listener set before the thread starts, so no step
                // callback runs without them; a reflection failure leaves no row behind.
                getInstallationDatabase().addInstallation(context, installation);
                addActiveInstaller(installation);
                installation.setListener(this);
                new Thread(installation).start();

            } catch (NoSuchMethodException | InvocationTargetException | InstantiationException | IllegalAccessException e) {
                e.printStackTrace();
            }
        } else
            Log.w(TAG, "Installer for the file " + pathBook + " was not found");
    }

    public void cancelInstallation(String idUser, String idBook) {
        // A stopped installer ends at its next step without the end event; its file and row go as on an error.
        BaseInstaller installer = activeInstallers.remove(idBook);
        if (installer != null) {
            stopInstaller(installer);
            // File.delete returns false without throwing if the source is already missing.
            new File(installer.getSrc()).delete();
            onError(installer);
        }
    }

    private void resumeInstallation(String userId, Installation installation) {
        // A null result, from a class name that can't be loaded or constructed, skips this row,
        // which stays stored.
        BaseInstaller baseInstaller = BaseInstaller.fromInstallation(installation);
        if (baseInstaller != null) {
            // No Context is set, so a resumed install works from the stored file paths; start
            // announces it again only if it was still at step 0.
            baseInstaller.setListener(this);
            addActiveInstaller(baseInstaller);
            new Thread(baseInstaller).start();
        }
    }

    @Subscribe
    public void onEvent(LoginEvent event) {
        resumeInstallations(event.getUserId());
    }

    private void stopInstaller(BaseInstaller baseInstaller) {
        baseInstaller.stop();
    }

    @Subscribe
    public void onEvent(LogoutEvent event) {
        stopInstallations(event.getUserId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadEndEvent event) {
        // Runs on the main thread. The book is installed for the user logged in now, not for one
        // carried by the event, and the installer itself runs on its own thread.
        startInstallation(UsersManager.getInstance().getUserId(), event.getId(), event.getSource());
    }

    private void unregisterInstaller(BaseInstaller baseInstaller) {
        // The identity check keeps a newer installer under the same id in place when an older,
        // replaced one reports back.
        if (activeInstallers.get(baseInstaller.getId()) == baseInstaller)
            activeInstallers.remove(baseInstaller.getId());
    }

    private BaseInstaller findInstallerFor(String book) {
        for (final BaseInstaller installer : installersByExtension.values()) {
            if (installer.isInstallable(book)) {
                return (installer);
            }
        }
        return (null);
    }

    private boolean addActiveInstaller(BaseInstaller installation) {
        // Returns true when no installer was stored under that id; an existing one is replaced
        // either way.
        return activeInstallers.put(installation.getId(), installation) == null;
    }
}
