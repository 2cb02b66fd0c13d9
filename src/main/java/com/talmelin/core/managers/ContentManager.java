/*
 * Keeps, as one shared instance, the current user's catalogue of books, projects, assignments,
 * groups and distribution lists, and builds the on-disk paths for book, audio, avatar and temp
 * files. init must run first. It subscribes to the event bus, sets the folder names, builds the
 * paths, and may move book, audio and avatar data from external to internal storage. setContents
 * then rebuilds every map from the server group trees, merges per-user state read from the content
 * and assignment databases, and marks each book as installed, updatable or neither. Download,
 * installation and purchase events update the flags on those same Book objects. Lookups key on
 * project id in project mode and on book id otherwise.
 */
package com.talmelin.core.managers;

import android.content.Context;
import android.text.format.Formatter;
import android.util.Log;

import com.talmelin.core.config.v3.book.ConfigBook;
import com.talmelin.core.config.v4.app.ConfigApp;
import com.talmelin.core.database.core.IDatabaseAssignment;
import com.talmelin.core.database.core.IDatabaseBookAccessibility;
import com.talmelin.core.database.core.IDatabaseContent;
import com.talmelin.core.epub.EpubParser;
import com.talmelin.core.events.content.BookUpdateEvent;
import com.talmelin.core.events.content.SecuringDataEvent;
import com.talmelin.core.events.download.DownloadCancelEvent;
import com.talmelin.core.events.download.DownloadEndEvent;
import com.talmelin.core.events.download.DownloadProgressEvent;
import com.talmelin.core.events.download.DownloadStartEvent;
import com.talmelin.core.events.inapp.BookBoughtEvent;
import com.talmelin.core.events.inapp.PurchaseEvent;
import com.talmelin.core.events.installation.InstallationCancelEvent;
import com.talmelin.core.events.installation.InstallationEndEvent;
import com.talmelin.core.events.installation.InstallationProgressEvent;
import com.talmelin.core.events.installation.InstallationStartEvent;
import com.talmelin.core.events.login.LoginEvent;
import com.talmelin.core.managers.Indexation.IndexationManager;
import com.talmelin.core.managers.Installation.InstallationManager;
import com.talmelin.core.managers.Installation.Installers.BaseInstaller;
import com.talmelin.core.managers.userinputs.UserInputsManager;
import com.talmelin.core.models.Accessibility;
import com.talmelin.core.models.BooksGroup;
import com.talmelin.core.models.book.v1.BookStructure;
import com.talmelin.core.models.book.v2.Assignment;
import com.talmelin.core.models.book.v2.Book;
import com.talmelin.core.models.book.v2.BookContentMeta;
import com.talmelin.core.models.book.v2.Content;
import com.talmelin.core.models.book.v2.UserContentInfos;
import com.talmelin.core.models.store.AssignmentStore;
import com.talmelin.core.models.store.BookStore;
import com.talmelin.core.models.store.GroupStore;
import com.talmelin.core.utils.FileUtils;
import com.talmelin.core.utils.StringUtils;
import com.talmelin.core.utils.UrlUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

import org.greenrobot.eventbus.Subscribe;

public class ContentManager {

    /**
     * Tag passed to most Log calls in this class; a few calls use the literal "OPTIM" or
     * "ContentManager" instead.
     */
    private static String logTag = "ContentManager";

    /**
     * Created eagerly when the class loads. It receives no events and has no paths until
     * init(Context) has run on it.
     */
    private static final ContentManager instance = new ContentManager();

    /** The app content */
                        public ArrayList<BooksGroup>                        shelfContent;

    /**
     * Starts true. init sets it to false only when checkDataSecurity reports that the move to
     * internal storage cannot fit. From then on rootPath is the external files dir and books live
     * in the hidden folder there.
     */
    private             boolean                                             useInternalStorage = true;
    /**
     * Root for the books, audio and avatar folders. It is the app's internal files dir, or
     * externalPath when internal storage is off.
     */
    private             String                                              rootPath;
    private             String                                              externalPath;
    /**
     * The folder names in these fields are assigned in init. Before init they are null, and a path
     * built from them would contain the text "null".
     */
    private             String                                              assetsBooksFolder;              // Default = "books"
    private             String                                              hiddenBooksFolder;              // Default = ".books"
    private             String                                              booksFolder;                    // Default = "books"
    private             String                                              audiosFolder;                   // Default = "audios"
    private             String                                              avatarFolder;                   // Default = "avatar"
    /**
     * The folder that holds one sub-folder per book id. buildBookPath and every on-disk install
     * check resolve against it.
     */
    private             String                                              booksPath;
    private             String                                              externalBooksPath;
    private             String                                              audioPath;
    /**
     * Always under the external files dir, whichever storage mode is active.
     */
    private             String                                              tmpPath;
    private             String                                              avatarPath;
    /**
     * "project" unless enableVersionMode has been called. isProjectMode also depends on the
     * configured app type.
     */
    private             String                                              mode                                    = "project";
    /** The app books groups */
    private final       HashMap<String, GroupStore>                         collections                             = new HashMap<>();
    /**
     * Reset to an empty string at the start of each setContents.
     */
    private             String                                              coverCache;


    /*******************************************************************************************************************
     *       HANDLE ASSETS BOOKS / SAMPLES / EXAMPLES
     ******************************************************************************************************************/
    private             ArrayList<String>                                   assetsBooks                             = new ArrayList<>();

    /**
     * Returns the live list, not a copy. installAssetsBooksToDisk clears and refills it, and
     * setContents reads it in step 3.
     */
    public ArrayList<String> getAssetsBooks() {
        return assetsBooks;
    }

    /**
     * Returns the very same list object as getAssetsBooks.
     */
    public ArrayList<String> getSamples() {
        return assetsBooks;
    }

    public String getAssetsBooksFolder() {
        return assetsBooksFolder;
    }

    /*******************************************************************************************************************
     *       MAIN CONTENT
     ******************************************************************************************************************/
    private final       HashMap<String, Book>                               booksById                               = new HashMap<>();
    /**
     * Project id to Book. In project mode this map backs getAllBooks and the distribution lookups.
     * While an update is pending, it maps to the older installed book rather than the newer store
     * book.
     */
    private final       HashMap<String, Book>                               projectsById                            = new HashMap<>();
    /**
     * Keyed by store book id. insertCollection adds a book's distributions and assignment links
     * only on the first time an id is seen during one rebuild.
     */
    private final       HashMap<String, Book>                               sharedBooksById                         = new HashMap<>();      // All purchased books OR sharedBooks
    /**
     * Filled from the sharings passed to setContents. The first sharing that lists an id puts it
     * in the "store" distribution.
     */
    private final       HashMap<String, Book>                               storeBooksById                          = new HashMap<>();      // All visible books
    private             HashMap<String, Assignment>                         assignmentsById                         = new HashMap<>();
    /**
     * Book id to assignment ids, with no repeated id within a list. A key is added from both
     * sides: a book's sharing.assignments and an assignment's module_id. Having a key is what
     * marks a book as assigned.
     */
    private             HashMap<String, ArrayList<String>>                  assignmentIdsByBook                     = new HashMap<>();
    /**
     * Distribution name ("shelf", "store", "assignments", "embedded" or a server-given name) to a
     * list of keys. The keys are project ids or book ids, depending on the mode when each key was
     * added. A list can hold the same key more than once.
     */
    private             HashMap<String, ArrayList<String>>                  booksByDistribution                     = new HashMap<>();
    /**
     * Full books read from disk by loadBook, keyed by book id. setContents does not clear it;
     * uninstallBookForUser evicts an entry.
     */
    private final       HashMap<String, Book>                               loadedBooks                             = new HashMap<>();      // List of full books in memory
    /**
     * Newer store versions that step 2.2 of setContents pulled out of booksById because an older
     * version is installed. getBook falls back to this map, and its size is the update count.
     */
    private final       HashMap<String, Book>                               updatedBooks                            = new HashMap<>();
    /**
     * Purchase id (store SKU) to project id. Rebuilt at the end of each setContents and read when
     * a PurchaseEvent arrives.
     */
    private final       HashMap<String, String>                             projectIdsByPurchase                    = new HashMap<>();

    /**
     * Used only to measure free space. It stays null until initPaths runs, so getUsableSpace
     * returns 0 before init.
     */
    private File rootDir;

    /**
     * Recomputes every path from the current useInternalStorage and externalPath, creating each
     * folder on the way. init can call it twice: once for internal storage, then again for
     * external storage if the move cannot fit.
     */
    private void initPaths(Context context) {
        rootPath = useInternalStorage ? context.getFilesDir().getAbsolutePath() : externalPath;
        rootDir = new File(rootPath);

        // Books on external storage always sit in the hidden folder. On internal storage they use
        // the plain "books" folder.
        externalBooksPath = externalPath + "/" + hiddenBooksFolder;
        booksPath = rootPath + "/" + (useInternalStorage ? booksFolder : hiddenBooksFolder);
        if (!ensureDirectory(booksPath)) {
            Log.e(logTag, "Failed to create books directory");
        }
        audioPath = rootPath + "/" + audiosFolder;
        if (!ensureDirectory(audioPath)) {
            Log.e(logTag, "Failed to create audio directory");
        }
        tmpPath = externalPath + "/tmp";
        if (!ensureDirectory(tmpPath)) {
            Log.e(logTag, "Failed to create tmp directory");
        }
        avatarPath = rootPath + "/" + avatarFolder;
        if (!ensureDirectory(avatarPath)) {
            Log.e(logTag, "Failed to create avatar directory");
        }
    }

    /**
     * Returns false for a null path or when creating the folder throws. The boolean result of
     * mkdirs is not checked, so true only means no exception occurred.
     */
    private boolean ensureDirectory(String path) {
        if (path == null) return false;

        try {
            File directory = new File(path);

            if (!directory.exists())
                directory.mkdirs();

            return true;
        } catch(Exception e) {
            e.printStackTrace();

            return false;
        }
    }

    /**
     * Used as a FileFilter through a method reference. Only sub-folders of the external books
     * folder count toward the simulated move.
     */
    private static boolean isDirectoryToMove(File dir) {
        return dir.isDirectory();
    }

    /**
     * Same directory-only filter, used by the real move loop in checkDataSecurity.
     */
    private static boolean isBookDirectory(File dir) {
        return dir.isDirectory();
    }

    /**
     * Dry run of the book move. Each folder is checked against the internal free space still left
     * after the folders before it have been deducted. A folder fails only if both its total size
     * and its largest file need more than half of that space. Example: 1000 MB free, folders of
     * 300 MB and 600 MB (largest file 550 MB). The first passes (600 ≤ 1000) and leaves 700 MB;
     * the second fails (1200 > 700 and 1100 > 700).
     */
    private boolean isDataMoveFeasible() {
        Log.d(logTag, "Data Moving Simulation...");

        long time = System.currentTimeMillis();
        // Starts from the usable space on rootDir, which is the internal files dir while this runs
        // from init.
        long totalSize = getUsableSpace();

        // Only the external hidden books folder is simulated. The audio and avatar folders are
        // copied without a space check.
        File booksDir = getNonEmptyDirectory(hiddenBooksFolder);
        if (null != booksDir) {
            File[] files = booksDir.listFiles(ContentManager::isDirectoryToMove);

            if (0 < files.length) {
                for (File file : files) {
                    long folderSize = FileUtils.getFolderSize(file);
                    long biggestFileSize = FileUtils.biggestFileFromDirectory(file);

                    // The two halves of this test match the two move paths in checkDataSecurity:
                    // move the whole folder when it fits in half the free space, otherwise use the
                    // second directoryMove mode when the largest file fits.
                    if (folderSize * 2 > totalSize && biggestFileSize * 2 > totalSize) {
                        Log.d(logTag, "Data Moving Simulation... FAILED");
                        return false;
                    }
                    // Deducts the full folder size even when only the largest-file test passed, so
                    // the later folders are judged against a more cautious remaining space.
                    totalSize -= folderSize;
                }
            }
        }

        Log.d(logTag, "Data Moving Simulation... OK (" + (System.currentTimeMillis() - time) + "ms)");

        return true;
    }

    /**
     * Resolves the name under externalPath. Returns null when the folder does not exist or cannot
     * be listed (listFiles gives null), or when it is empty.
     */
    private File getNonEmptyDirectory(String path) {
        File dir = new File(externalPath + "/" + path);

        if (dir.listFiles() == null || dir.listFiles().length <= 0)
            return null;

        return dir;
    }

    /**
     * Returns true at once when storage is already external. Returns false only when the dry run
     * fails, and init then switches to external storage. An IOException during the copy is logged
     * and the method still returns true, with the remaining steps skipped.
     */
    public boolean checkDataSecurity(Context context) {
        if (!useInternalStorage) return true;

        if (!isDataMoveFeasible()) {
            return false;
        }

        try {
            File booksDir = getNonEmptyDirectory(hiddenBooksFolder);
            File audiosDir = getNonEmptyDirectory(audiosFolder);
            File avatarDir = getNonEmptyDirectory(avatarFolder);

            if (booksDir != null) {
                Log.d(logTag, "Move books:\n\tFrom: " + externalPath + "\n\tTo: " + rootPath);

                // Each sub-folder is moved to the same name under booksPath. A folder that passes
                // neither space test stays where it is.
                File[] files = booksDir.listFiles(ContentManager::isBookDirectory);
                if (files.length > 0) {

                    // Posts progress (0, n) before the loop and (i, n) after each folder, skipped
                    // folders included, so listeners always see the count reach n.
                    EventsManager.getEventBus().post(new SecuringDataEvent(0, files.length));

                    long time = System.currentTimeMillis();
                    int i = 0;
                    for (File file : files) {
                        long folderSize = FileUtils.getFolderSize(file);

                        Log.d(logTag, "\t" + file.getName() + " Folder Size:" + Formatter.formatShortFileSize(context, folderSize));

                        // Usable space is read again for each folder, because the earlier moves
                        // have used some of it.
                        if (folderSize * 2 < getUsableSpace()) {
                            FileUtils.directoryMove(file, new File(booksPath + "/" + file.getName()), false);
                        } else {
                            long biggestFileSize = FileUtils.biggestFileFromDirectory(file);

                            Log.d(logTag, "\tBiggest File: " + Formatter.formatShortFileSize(context, biggestFileSize));

                            if (biggestFileSize * 2 < getUsableSpace()) {
                                // The whole folder does not fit in half the free space, but its
                                // largest file does, so the second directoryMove mode is used.
                                FileUtils.directoryMove(file, new File(booksPath + "/" + file.getName()), true);
                            }
                        }
                        i++;
                        EventsManager.getEventBus().post(new SecuringDataEvent(i, files.length));
                    }

                    Log.d(logTag, "Data Moving Duration (" + i + " books): " + (System.currentTimeMillis() - time) / 1000 + "s");
                }
            }

            if (audiosDir != null) {
                Log.d(logTag, "Move audios:\n\tFrom: " + externalPath + "\n\tTo: " + rootPath);
                long folderSize = FileUtils.getFolderSize(audiosDir);
                long freeSpace = getUsableSpace();
                // Commons IO copyDirectory with preserveFileDate true. The audio files are copied,
                // not moved, so the external copies remain.
                org.apache.commons.io.FileUtils.copyDirectory(audiosDir, new File(audioPath), true);
            }

            if (avatarDir != null) {
                Log.d(logTag, "Move avatars:\n\tFrom: " + externalPath + "\n\tTo: " + rootPath);
                long folderSize = FileUtils.getFolderSize(avatarDir);
                long freeSpace = getUsableSpace();
                org.apache.commons.io.FileUtils.copyDirectory(avatarDir, new File(avatarPath), true);
            }
        } catch (IOException e) {
            Log.e("ContentManager", e.getMessage());
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Free bytes on the current root volume, or 0 before init.
     */
    public long getUsableSpace() {
        return rootDir != null ? rootDir.getUsableSpace() : 0;
    }

    public static ContentManager getInstance() {
        return instance;
    }

    /**
     * The order matters. Folder names and externalPath must be set before initPaths, because it
     * concatenates them. checkDataSecurity needs the internal paths that the first initPaths
     * builds. A false result rebuilds all paths for external storage.
     */
    public void init(Context context) {

        // The isRegistered check means repeated init calls subscribe only once.
        if (!EventsManager.getEventBus().isRegistered(this))
            EventsManager.getEventBus().register(this);

        hiddenBooksFolder = ".books";
        booksFolder = "books";
        avatarFolder = "avatar";
        audiosFolder = "audios";
        assetsBooksFolder = "books";

        externalPath = context.getExternalFilesDir(null).getAbsolutePath();
        initPaths(context);
        if (!checkDataSecurity(context)) {
            useInternalStorage = false;
            initPaths(context);
        }
    }

    /**
     * After a login, rebuilds the catalogue with no collections and no sharings for the new user
     * id. Databases are still read, installed asset books are re-added, and nothing is uninstalled
     * because synchronizing is false.
     */
    @Subscribe
    public void onEvent(LoginEvent event) {
        ContentManager.getInstance().setContents(UsersManager.getInstance().getUserId(), new ArrayList<>(), new ArrayList<>(), false, false);
    }

    /**
     * Reuses the Book already indexed under the store id, so a book that also came from a
     * collection keeps bought = true. A new book starts as not bought and is indexed by id and
     * project id.
     */
    private Book createStoreBook(ArrayList<String> path, BookStore bookStore) {
        if (booksById.containsKey(bookStore.id))
            return booksById.get(bookStore.id);

        Book book = new Book(path, bookStore);
        book.setBought(false);
        booksById.put(book.getId(), book);
        projectsById.put(book.getProjectId(), book);

        return book;
    }

    /**
     * Rebuilds the whole catalogue. A null collections list returns before anything is cleared,
     * which leaves the previous state untouched; null or empty sharings are skipped. fromServer
     * false means this is a local rebuild, so missing database rows are created. synchronizing
     * true uninstalls book folders that no longer appear in the catalogue.
     */
    public synchronized void setContents(String userId, ArrayList<GroupStore> collections, ArrayList<GroupStore> sharings, boolean fromServer, boolean synchronizing) {
        if (collections == null) return;

        // loadedBooks is left alone, and projectIdsByPurchase is rebuilt in step 3.
        booksById.clear();
        projectsById.clear();
        this.collections.clear();
        sharedBooksById.clear();
        storeBooksById.clear();
        assignmentsById.clear();
        assignmentIdsByBook.clear();
        updatedBooks.clear();
        booksByDistribution.clear();
        clearCoverCache();

        long time = System.currentTimeMillis();
        long startTime = time;

        Log.d("OPTIM", "insertCollections...");

        // One shared path list is passed down the group tree. Top-level groups are inserted with
        // continueFromPath false, so they are not pushed onto it and are not registered in the
        // collections map; only nested groups are.
        ArrayList<String> path = new ArrayList<>();
        for (GroupStore aCollection : collections) {
            insertCollection(path, aCollection, false);
        }

        // A sharing's books reuse any Book already built from the collections. Each store id
        // enters the "store" distribution once.
        if (sharings != null && sharings.size() > 0) {
            for (GroupStore aCollection : sharings) {

                for (BookStore bookStore : aCollection.books) {
                    Book book = createStoreBook(path, bookStore);

                    if (!storeBooksById.containsKey(bookStore.id)) {
                        storeBooksById.put(bookStore.id, book);
                        addToDistribution("store", book);
                    }
                }
            }
        }

        Log.d("OPTIM", "insertCollections: " + (System.currentTimeMillis() - time) + "ms");

        // Copies the archived flag from the stored assignments onto the freshly built ones. Stored
        // assignments that no longer exist are ignored. The merged list is then written back by
        // updateAssignments.
        for (Assignment archivedAssignment : getAssignmentDatabase().getAllAssignmentsByUser(userId).values()) {
            Assignment assignment = assignmentsById.get(archivedAssignment.getId());

            if (assignment != null)
                assignment.setArchived(archivedAssignment.isArchived());
        }

        getAssignmentDatabase().updateAssignments(userId, getAssignments());

        // OPTIMISATION STEP 1
        /* Preload some basic infos in different HashMaps:
           - projectsInstalled:
           - booksInstalled:
         */
        time = System.currentTimeMillis();
        Log.d("OPTIM", "Step 1...");
        // Installed rows come from the database for this user, not from the book folders on disk.
        Collection<Book> installedBooks = getContentDatabase().getAllBooksInstalledByUser(userId);
        HashMap<String, Book> projectsInstalled = new HashMap<>();
        HashMap<String, Book> booksInstalled = new HashMap<>();


        for (Book book : installedBooks) {

            booksInstalled.put(book.getId(), book);

            if (isProjectMode()) {

                // Local rebuild only. An installed row with no project id takes over the in-memory
                // store book: that book receives the row's installation date, replaces the row in
                // booksInstalled, and is written back to the database.
                if (!fromServer && book.getProjectId().isEmpty()) {
                    Book bookToUpdate = booksById.get(book.getId());
                    if (bookToUpdate != null) {
                        bookToUpdate.setInstallationDate(book.getInstallationDate());
                        booksInstalled.put(book.getId(), bookToUpdate);
                        getContentDatabase().updateBookInstallation(userId, bookToUpdate);
                    }

                }

                // Rows without a project id never reach projectsInstalled, so step 2.2 cannot
                // match them to a project. If several rows share a project id, the last one read
                // wins.
                if (book.getProjectId().isEmpty())
                    continue;

                projectsInstalled.put(book.getProjectId(), book);

                // On a server rebuild, fills a missing ISBN and a changed metas list on the
                // installed row from the store book. The database write passes the installed row
                // that was just changed.
                if (fromServer) {
                    Book bookToUpdate = booksById.get(book.getId());

                    if (bookToUpdate != null) {
                        boolean bookUpdated = false;

                        // The ISBN is copied only when the store book has one and the installed
                        // row has none.
                        if (!StringUtils.isBlank(bookToUpdate.getISBN()) && StringUtils.isBlank(book.getISBN())) {
                            book.setISBN(bookToUpdate.getISBN());
                            bookUpdated = true;
                        }

                        if (bookToUpdate.getMetas().size() != book.getMetas().size()) {
                            book.setMetas(bookToUpdate.getMetas());
                            bookUpdated = true;
                        }

                        if (bookUpdated)
                            getContentDatabase().updateBookInstallation(userId, book);
                    }
                }
            }
        }

        Log.d("OPTIM", "Step 1: " + (System.currentTimeMillis() - time) + "ms");


        // OPTIMISATION STEP 2
        /* Add/Merge state in database for all BookInfos inserted previously
         */
        time = System.currentTimeMillis();
        Log.d("OPTIM", "Step 2...");

        // This is a live view of the map values. In project mode step 2.2 puts into projectsById
        // while iterating, but only under the key each book was indexed under; replacing a value
        // is not a structural change, so the iteration continues.
        Collection<Book> books = getAllBooks();

        if (isProjectMode()) {

            // OPTIM STEP 2.1
            long step21 = System.currentTimeMillis();
            Log.d("OPTIM", "Step 2.1...");

            // Local rebuild only. An assigned book gets one info row per assignment, created if
            // missing. The unassigned books are collected and created in a single batch call.
            if (!fromServer) {
                ArrayList<Book> books2 = new ArrayList<>();

                for (Book book : books) {
                    ArrayList<String> assignmentIds = assignmentIdsByBook.get(book.getId());

                    if (assignmentIds != null) { // If book is assigned, add an assignment book to DB

                        for (String assignmentId : assignmentIds) {
                            getContentDatabase().createAssignmentInfosIfNecessary(userId, book.getProjectId(), book.getId(), assignmentId);
                        }
                    } else { // If not, add a simple book to DB, if not already in it
                        books2.add(book);
                    }
                }

                if (books2.size() > 0)
                    getContentDatabase().createProjectsInfosIfNecessary(userId, books2);
            }

            Log.d("OPTIM", "Step 2.1: " + (System.currentTimeMillis() - step21) + "ms");

            // OPTIM STEP 2.2
            long step22 = System.currentTimeMillis();
            Log.d("OPTIM", "Step 2.2...");

            HashMap<String, Book> bookInfosHashMap = new HashMap<>();
            ArrayList<Book> textsBooks = new ArrayList<>();

            // Infos for unassigned books are fetched in one batch. Assigned books are read one by
            // one below.
            for (Book textBook : books) {
                if (assignmentIdsByBook.get(textBook.getId()) == null)
                    textsBooks.add(textBook);
            }

            if (textsBooks.size() > 0)
                bookInfosHashMap = getContentDatabase().getBooksInfos(userId, textsBooks);

            Book bookInfos;
            for (Book book : books) {
                bookInfos = null;

                ArrayList<String> assignmentIds = assignmentIdsByBook.get(book.getId());

                if (assignmentIds != null) {
                    // An assigned book takes its favorite and last-open state from its first
                    // assignment only. An empty assignment list leaves it with no infos.
                    if (assignmentIds.size() > 0)
                        bookInfos = getContentDatabase().getAssignmentInfos(userId, book.getId(), assignmentIds.get(0));
                } else {
                    // The batch result is looked up by book id first, then by project id.
                    bookInfos = bookInfosHashMap.get(book.getId());
                    if (bookInfos == null)
                    bookInfos = bookInfosHashMap.get(book.getProjectId());
                }

                if (bookInfos != null) {
                    book.setFavorite(bookInfos.isFavorite());
                    book.setLastOpenDate(bookInfos.getLastOpenDate());
                    book.setLastOpenPage(bookInfos.getLastOpenPage());
                    book.setLastOpenPageTitle(bookInfos.getLastOpenPageTitle());

                    // Fills a missing export date on the infos object from the book. The write
                    // goes to bookInfos, not to book.
                    if (bookInfos.getExportDate() == null && book.getExportDate() != null)
                        bookInfos.setExportDate(book.getExportDate());
                }

                // Downloaded/Installed
                Book installedBook = projectsInstalled.get(book.getProjectId());

                if (installedBook != null) {
                    book.setDownloaded(true);
                    book.setInstallation(true);

                    // The store version is newer. The installed row replaces it in projectsById
                    // and booksById and carries the store book as its pending update. The store
                    // book, marked not installed, moves to updatedBooks. Example: installed b1 v1,
                    // store b2 v2 for project P gives P→b1, booksById b1, updatedBooks b2.
                    if (book.compareVersion(installedBook) > 0) {
                        book.setDownloaded(false);
                        book.setInstallation(false);
                        book.setInstallationDate(Book.DATE_NOT_INITIALISED);

                        installedBook.setUpdateAvailable(book);
                        projectsById.put(book.getProjectId(), installedBook);
                        booksById.remove(book.getId());
                        updatedBooks.put(book.getId(), book);
                        booksById.put(installedBook.getId(), installedBook);
                    } else {
                        book.setUpdateAvailable(null);
                    }
                } else {
                    book.setDownloaded(false);
                    book.setInstallation(false);
                    book.setInstallationDate(Book.DATE_NOT_INITIALISED);
                    book.setUpdateAvailable(null);
                }
            }

            Log.d("OPTIM", "Step 2.2: " + (System.currentTimeMillis() - step22) + "ms");
        } else {
            // Version mode goes one book at a time. Infos are keyed by book id, the bought flag
            // also comes from the database, and the installed state is matched by book id, not
            // project id.
            for (Book book : books) {
                if (!fromServer)
                    getContentDatabase().createBookInfosIfNecessary(userId, book.getProjectId(), book.getId());

                Book bookInfos = getContentDatabase().getBookInfos(userId, book.getId());

                if (bookInfos != null) {
                    book.setFavorite(bookInfos.isFavorite());
                    book.setBought(bookInfos.isBuyed());
                    book.setLastOpenDate(bookInfos.getLastOpenDate());
                    book.setLastOpenPage(bookInfos.getLastOpenPage());
                    book.setLastOpenPageTitle(bookInfos.getLastOpenPageTitle());
                }

                Book bookInstalled = booksInstalled.get(book.getId());

                book.setDownloaded(bookInstalled != null);
                book.setInstallation(bookInstalled != null);
                book.setInstallationDate(bookInstalled != null ? bookInstalled.getInstallationDate() : Book.DATE_NOT_INITIALISED);
            }
        }

        Log.d("OPTIM", "Step 2: " + (System.currentTimeMillis() - time) + "ms");


        // OPTIMISATION STEP 3
        /* Add the installed assets books, index projects by purchase id
           and uninstall the books that are no longer available
         */
        time = System.currentTimeMillis();
        Log.d("OPTIM", "Step 3...");
        ArrayList<String> booksIdsToInstall = new ArrayList<>();
        // Adds asset books that have a folder on disk but are absent from the catalogue. This
        // relies on installAssetsBooksToDisk having filled assetsBooks beforehand.
        for (String id : assetsBooks) {
            if (!booksById.containsKey(id) && isInstalledBookOnDevice(id))
                booksIdsToInstall.add(id);
        }

        if (booksIdsToInstall.size() > 0)
            for (String id : booksIdsToInstall)
                addBookFromAssets(id);


        // Several projects with the same purchase id leave only the last one mapped. A null
        // purchase id is stored as a null key.
        projectIdsByPurchase.clear();
        for (Book book : projectsById.values()) {
            String purchaseId = book.getPurchaseId();
            projectIdsByPurchase.put(purchaseId, book.getProjectId());
        }

        // Any folder under booksPath whose name matches neither booksById nor updatedBooks is
        // uninstalled for this user. Its files are deleted only when no other user has it
        // installed.
        if (synchronizing) {
            ArrayList<String> bookIds = getAllInstalledBooks();
            for (String bookId : bookIds) {

                if (getBook(bookId) == null)
                    uninstallBookForUser(bookId, userId);
            }
        }

        Log.d("OPTIM", "Step 3: " + (System.currentTimeMillis() - time) + "ms");
        Log.d("OPTIM", "Total : " + (System.currentTimeMillis() - startTime) + "ms");
    }

    /**
     * Indexes one book and adds its key to "shelf" without checking for an existing entry. In
     * project mode it also creates the project info row for the current user if missing.
     */
    public synchronized void addBook(Book book) {
        if (book == null) return;

        booksById.put(book.getId(), book);
        if (isProjectMode()) {
            projectsById.put(book.getProjectId(), book);
            IDatabaseContent dbContent = getContentDatabase();
            dbContent.createProjectInfosIfNecessary(UsersManager.getInstance().getUserId(), book.getProjectId(), book.getId());
        }
        addToDistribution("shelf", book);
    }

    /**
     * Returns null, changing nothing, when loadBook finds no folder or cannot build the book.
     * Otherwise the book is marked downloaded, bought and installed, joins the "embedded" group
     * and distribution, and is indexed by id and project id.
     */
    public Book addBookFromAssets(String id) {
        Book book = loadBook(id);
        if (book != null) {
            addEmbeddedGroup();
            book.setDownloaded(true);
            book.setBought(true);
            book.setInstallation(true);
            // Adds "embedded" to the book's own collection list on every call, with no check for
            // an existing entry.
            book.getCollections().add("embedded");
            booksById.put(book.getId(), book);
            projectsById.put(book.getProjectId(), book);
            addToDistribution("embedded", book);
        }
        return book;
    }

    /**
     * Creates the "embedded" group only when missing. setContents clears collections, so the group
     * is created again after each rebuild that has asset books.
     */
    private void addEmbeddedGroup() {
        if (collections.containsKey("embedded"))
            return;
        GroupStore group = new GroupStore();
        group.title = "Embedded Books";
        group.description = "Embedded Books";
        group.id = "embedded";
        collections.put("embedded", group);
    }


    public String buildAudioPath(String path) {
        return getAudioPath() + "/" + path;
    }

    /**
     * A book's folder is booksPath/id. The install checks, size, cover, config and delete paths
     * all start from it.
     */
    public String buildBookPath(String id) {
        return getBooksPath() + "/" + id;
    }

    private void clearCoverCache() {
        coverCache = "";
    }

    /**
     * Only the in-memory flag and a change event are produced here; nothing is written to a
     * database.
     */
    public void buyBook(String id) {
        Book book = getBook(id);
        book.setBought(true);
        EventsManager.getInstance().publishBookChangeEvent(id);
    }

    /**
     * Does nothing when the book folder is absent. The search index entry is removed before the
     * folder is deleted recursively.
     */
    private void deleteBookFiles(String bookId) {
        if (!isInstalledBookOnDevice(bookId)) return;

        IndexationManager.getInstance().remove(bookId);
        FileUtils.deleteRecursive(new File(buildBookPath(bookId)));
    }

    /**
     * Call this before setContents. addToDistribution stores keys by the mode at insert time, and
     * getBooksByDistribution reads them back with the mode at read time.
     */
    public void enableVersionMode(){
        mode = "version";
    }

    /**
     * Live map values, not a copy: project-keyed books in project mode, id-keyed books otherwise.
     */
    public Collection<Book> getAllBooks() {
        return isProjectMode() ? projectsById.values() : booksById.values();
    }

    /**
     * Lists every entry name under booksPath, files as well as folders. setContents uses these
     * names as book ids to find leftovers.
     */
    public ArrayList<String> getAllInstalledBooks() {
        ArrayList<String> result = new ArrayList<>();
        File booksFolder = new File(booksPath);

        for (File file : booksFolder.listFiles()) result.add(file.getName());

        return result;
    }

    /**
     * Looks up by assignment id; the parameter name is kept from callers that pass a sharing id.
     */
    public Assignment getAssignment(String sharingId) {
        return assignmentsById.get(sharingId);
    }

    public Collection<Assignment> getAssignmentUpdatesAvailable() {
        return new ArrayList<>();
    }

    public int getAssignmentUpdatesAvailableCount() {
        return 0;
    }

    public Collection<Assignment> getAssignments() {
        return assignmentsById.values();
    }

    /**
     * Returns a copy of the "assignments" distribution, which may contain null entries for keys no
     * longer indexed.
     */
    public Collection<Book> getAssignmentsBooks() {
        return new ArrayList<>(getBooksByDistribution("assignments"));
    }

    public String getAvatarPath() {
        return avatarPath;
    }

    /**
     * Falls back to updatedBooks, so a newer store version pulled out during setContents is still
     * found by its id.
     */
    public Book getBook(String id) {
        Book ret = booksById.get(id);

        return ret == null ? updatedBooks.get(id) : ret;
    }

    public Book getBookForSharingId(String sharingId) {
        return getBookForSharingId(sharingId, false);
    }

    /**
     * Resolves in this order: project, then the assignment's module book. A cached full book
     * replaces the catalogue entry, and withContent loads one from disk when none is cached. With
     * nothing resolved and withContent true, the loaded books are searched for a matching project
     * id.
     */
    public Book getBookForSharingId(String sharingId, boolean withContent) {
        Book ret = getProject(sharingId);

        if (ret == null) {
            Assignment anAssignment = getAssignment(sharingId);

            if (anAssignment != null)
                ret = anAssignment.getModule();
        }

        if (ret != null) {
            Book loadedBook = loadedBooks.get(ret.getId());
            if (loadedBook != null) {
                ret = loadedBook;
            } else if (withContent) {
                ret = loadBook(ret.getId());
            }
        } else if (withContent) {
            for (Book book : loadedBooks.values())
                if (book.getProjectId().equals(sharingId)) {
                    ret = book;
                    break;
                }
        }

        return ret;
    }

    /**
     * Reads per-user state from the database: by project id in project mode, by book id otherwise.
     */
    public Book getBookInfos(Book book) {
        return isProjectMode() ?
                getContentDatabase().getProjectInfos(UsersManager.getInstance().getUserId(), book.getProjectId()) :
                getContentDatabase().getBookInfos(UsersManager.getInstance().getUserId(), book.getId());
    }

    /**
     * Prefers the real size of the installed folder. It falls back to the catalogue size, or 0 for
     * an unknown id.
     */
    public long getBookSize(String bookId) {
        File bookDirectory = new File(buildBookPath(bookId));

        if (bookDirectory.exists())
            return FileUtils.getFolderSize(bookDirectory);

        Book book = getBook(bookId);

        return book != null ? book.getSize() : 0;
    }

    /**
     * Lists shelf books that have a pending update and are neither downloading nor installing.
     * getBookUpdatesAvailableCount counts updatedBooks instead, so the two can differ.
     */
    public Collection<Book> getBookUpdatesAvailable() {
        ArrayList<Book> result = new ArrayList<>();

        Collection<Book> shelfBooks = getBooksByDistribution("shelf");

        for (Book book : shelfBooks) {
            if (book.getUpdateAvailable() != null && !book.isDownloading() && !book.isInstalling())
                result.add(book);
        }

        return result;
    }

    public int getBookUpdatesAvailableCount() {
        return updatedBooks.size();
    }

    /**
     * Joins three distribution lists, so a book that appears in more than one of them is returned
     * more than once.
     */
    @Deprecated
    public Collection<Book> getBooks() {
        ArrayList<Book> books = new ArrayList<>();
        books.addAll(getBooksByDistribution("shelf"));
        books.addAll(getBooksByDistribution("assignments"));
        books.addAll(getBooksByDistribution("embedded"));
        return books;
    }

    /**
     * A null distribution means all distributions together, and an unknown name gives an empty
     * list. The HashSet removes repeated keys, so the output order is unspecified. A key that is
     * no longer in the map for the current mode adds a null element.
     */
    public synchronized Collection<Book> getBooksByDistribution(String distribution) {
        HashSet<String> bookNames = new HashSet<>();

        if (distribution == null) {
            for (Collection<String> bookList : booksByDistribution.values()) {
                bookNames.addAll(bookList);
            }
        } else if (booksByDistribution.containsKey(distribution)) {
            bookNames.addAll(booksByDistribution.get(distribution));
        }

        ArrayList<Book> books = new ArrayList<>();
        if (isProjectMode())
            for (String bookName : bookNames) {
                books.add(projectsById.get(bookName));
            }
        else
            for (String bookName : bookNames) {
                books.add(booksById.get(bookName));
            }

        return books;
    }

    public String getBooksPath() {
        return booksPath;
    }

    /**
     * Only nested groups and "embedded" are registered, so a top-level group id returns null.
     */
    public GroupStore getCollection(String groupId) {
        return collections.get(groupId);
    }

    /**
     * A cover starting with "http" is returned as it stands. A relative cover is joined to the
     * book folder, so cover "img/c.jpg" for id "b1" gives booksPath/b1/img/c.jpg. An unknown book
     * or an empty cover gives "".
     */
    public String getCover(String bookId) {
        String ret = "";
        String bookPath = buildBookPath(bookId);
        Book b = getBook(bookId);

        if (b != null)
            if (b.getCover().startsWith("http"))
                ret = b.getCover();
            else if (!b.getCover().isEmpty())
                ret = bookPath + "/" + b.getCover();

        return ret;
    }

    public String getCover(Book book) {
        return book != null ? getCover(book.getId()) : "";
    }

    public String getDontShowUpdateMessage(String bookUpdateId) {
        return getContentDatabase().getDontShowUpdateMessage(UsersManager.getInstance().getUserId(), bookUpdateId);
    }

    public Date getInstallationDate(String bookId) {
        return getContentDatabase().getInstallationDate(UsersManager.getInstance().getUserId(), bookId);
    }

    /**
     * Returns an empty list when no user is signed in, and otherwise the user's installed rows
     * from the database.
     */
    public ArrayList<Book> getInstalledBooks() {
        ArrayList<Book> installedBooks = new ArrayList<>();
        String userId = UsersManager.getInstance().getUserId();

        if (StringUtils.isBlank(userId))
            return installedBooks;

        installedBooks.addAll(getContentDatabase().getAllBooksInstalledByUser(userId));

        return installedBooks;
    }

    /**
     * Returns a project Book when one matches, otherwise the Assignment, or null.
     */
    public Object getObjectForSharingId(String sharingId) {
        Book book = getProject(sharingId);

        return book != null ? book : getAssignment(sharingId);
    }

    public Book getProject(String projectId) {
        return projectsById.get(projectId);
    }

    public String getProjectIdByPurchaseId(String purchaseId) {
        return projectIdsByPurchase.get(purchaseId);
    }

    /**
     * Shelf books followed by embedded books; a book in both lists appears twice.
     */
    public Collection<Book> getShelfBooks() {
        ArrayList<Book> books = new ArrayList<>();
        books.addAll(getBooksByDistribution("shelf"));
        books.addAll(getBooksByDistribution("embedded"));
        return books;
    }

    public Collection<Book> getStoreBooks() {
        return new ArrayList<>(getBooksByDistribution("store"));
    }

    public String getTmpPath() {
        return tmpPath;
    }

    public boolean hasAssignmentUpdatesAvailable() {
        return getAssignmentUpdatesAvailableCount() > 0;
    }

    public boolean hasBookUpdatesAvailable() {
        return getBookUpdatesAvailableCount() > 0;
    }

    /**
     * Rebuilds assetsBooks from the APK assets folder. Only assets for which InstallationManager
     * returns an installer are recorded, and installation starts only when the book folder is
     * absent. An IOException from listing the assets is printed and leaves the list cleared.
     */
    public void installAssetsBooksToDisk(Context context) {
        try {
            String[] booksToInstall = context.getAssets().list(assetsBooksFolder);
            ArrayList<String> result = new ArrayList<>();

            assetsBooks.clear();

            if (booksToInstall.length > 0) {
                for (String assetFile : booksToInstall) {
                    // The book name is the text before the first dot, so "intro.tar.gz" becomes
                    // "intro". A name starting with a dot, or with no dot, is kept whole.
                    int endIndex = assetFile.indexOf(".");
                    String bookName = endIndex > 0 ? assetFile.substring(0, endIndex) : assetFile;

                    BaseInstaller installer = InstallationManager.getInstance().getAssetsInstaller(context, "", bookName, assetFile);

                    if (installer != null) {
                        assetsBooks.add(bookName);

                        File bookDir = new File(buildBookPath(bookName));
                        if (!bookDir.exists()) {
                            EventsManager.getInstance().publishNewInstallationEvent("Install sample (" + bookName + ")...", "");
                            installer.start();
                        }
                    }
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * True for both a book id with sharing assignments and a module_id named by an assignment.
     */
    public boolean isAssignedBook(String id) {
        return assignmentIdsByBook.containsKey(id);
    }

    /**
     * Always false in version mode. In project mode it reads the in-memory flag of the project's
     * book.
     */
    public boolean isFavorite(String projectId) {
        if (!isProjectMode()) return false;
        Book book = getProject(projectId);
        return book != null && book.isFavorite();
    }

    public boolean isInstalledBookForUser(String bookId, String userId) {
        return getContentDatabase().isBookInstalled(userId, bookId);
    }

    /**
     * Only checks that the book path exists, whether as a folder or a file.
     */
    public boolean isInstalledBookOnDevice(String bookId) {
        String bookPath = buildBookPath(bookId);
        File bookFile = new File(bookPath);

        return bookFile.exists();
    }

    /**
     * Project mode needs both the "project" mode value and an app type other than Lms.
     */
    public boolean isProjectMode() {
        return mode.equals("project") && ConfigManager.getInstance().getConfigApp().getAppType() != ConfigApp.AppType.Lms;
    }

    /**
     * Returns null when the book folder is missing. On a cache miss it starts from the installed
     * database row, attaches the structure and metadata read from disk, and caches the result only
     * when a structure was found. If the structure fails, or an exception is logged, the bare row
     * (or null) is returned uncached. Every call, cached or not, re-applies the catalogue's
     * project id and version.
     */
    public Book loadBook(String id) {
        if(!isInstalledBookOnDevice(id)) return null;

        Book book = loadedBooks.get(id);

        if (book == null) {
            book = getContentDatabase().getInstalledBook(UsersManager.getInstance().getUserId(), id);

            try {
                String bookPath = buildBookPath(id);

                BookContentMeta contentMetas = BookContentMeta.loadFromDisk(bookPath);
                BookStructure bookStructure = BookStructure.loadFromDisk(bookPath);

                if (bookStructure == null) {
                    // With no saved structure, an EPUB folder is parsed and its structure saved,
                    // so later loads can read it from disk.
                    if (EpubParser.isEpubBook(bookPath))
                        bookStructure = optimizeEpub(bookPath);
                }

                if (bookStructure != null) {
                    if (book == null) {
                        book = new Book(bookStructure, contentMetas);
                        book.setStoreId(id);
                    } else {
                        book.setStructure(bookStructure);
                        book.setContentMetas(contentMetas);
                    }

                    loadedBooks.put(id, book);
                } else
                    Log.e(logTag, "Failed to load book " + bookPath);
            }
            catch (Exception e) {
                Log.e(logTag, e.getMessage());
            }
        }

        if (book != null) {
            Book localBook = booksById.get(id);
            if (localBook != null) {
                book.setProjectId(localBook.getProjectId());
                book.setVersion(localBook.getVersion());
            }

            // Runs on every load, cached or not, while the internal config flag is on.
            if (ConfigManager.getInstance().getInternalConfig().fixNewPageIdEnabled) {
                UserInputsManager.getInstance().checkPassthroughV1(book);
            }
        }

        return book;
    }

    /**
     * Skips the install check, the cache and the database row, and lets exceptions propagate. The
     * book gets its id set rather than its store id.
     */
    public Book loadBookContentStructure(String id) {
        String bookPath = buildBookPath(id);

        BookContentMeta contentMetas = BookContentMeta.loadFromDisk(bookPath);
        BookStructure bookStructure = BookStructure.loadFromDisk(bookPath);

        if (bookStructure == null) {
            if (EpubParser.isEpubBook(bookPath))
                bookStructure = optimizeEpub(bookPath);
        }

        Book book = null;

        if (bookStructure != null) {
            book = new Book(bookStructure, contentMetas);
            book.setId(id);
        }

        return book;
    }

    /**
     * Builds a fresh Book from the folder without touching the cache or the database. Any
     * exception is logged and null is returned.
     */
    public Book loadBookFromDisk(String bookId) {
        Book book = null;

        try {
            String bookPath = buildBookPath(bookId);

            BookContentMeta contentMetas = BookContentMeta.loadFromDisk(bookPath);
            BookStructure bookStructure = BookStructure.loadFromDisk(bookPath);

            if (bookStructure == null) {
                if (EpubParser.isEpubBook(bookPath))
                    bookStructure = optimizeEpub(bookPath);
            }

            if (bookStructure != null) {
                book = new Book(bookStructure, contentMetas);
                book.setStoreId(bookId);
            }
        }
        catch (Exception e) {
            Log.e(logTag, e.getMessage());
        }

        return book;
    }

    /**
     * Null unless the book is on disk. Otherwise it reads the folder's config.json through
     * ConfigBook.loadV2, passing in the default book config.
     */
    public ConfigBook loadConfigBook(String bookId) {
        ConfigBook configBook = null;

        if (isInstalledBookOnDevice(bookId)) {
            String bookPath = buildBookPath(bookId);
            configBook = ConfigBook.loadV2(ConfigManager.getInstance().getDefaultConfigBook(), bookPath + "/config.json");
        }

        return configBook;
    }

    public Book loadDistantBook(String path) {
        return Book.fromURl(path);
    }

    /**
     * The return value depends on the content's local path. If it starts with "http" it is
     * returned as a URL string; otherwise the file under the book's full path is read and its
     * UTF-8 text returned. Callers must tell the two apart by that prefix. Null for a null book, a
     * blank page id or an unknown content.
     */
    public String loadPage(Book book, String pageId) {
        if (book == null || StringUtils.isBlank(pageId)) return null;

        Content content = book.getContentByPath(pageId);
        if (content != null && content.mLocalPath != null) {
            if (content.mLocalPath.startsWith("http")) {
                return content.mLocalPath;
            } else {
                String filePageName = buildBookPath(book.getFullpath()) + "/" + content.mLocalPath;

                String url = UrlUtils.extractPageFromUrl(filePageName);

                return FileUtils.readFile(url, "UTF-8");
            }
        } else return null;
    }

    /**
     * Groups rows needing sync by sharing id: the assignment id when set, else the project id.
     * When rows share an id, later rows overwrite the favorite and last-open fields. Accessibility
     * entries are then attached to the same groups, creating a group for an id not seen yet.
     */
    public ArrayList<UserContentInfos> loadUserContentInfosToSync() {

        HashMap<String, UserContentInfos> mapUserContentInfos = new HashMap<>();

        String userId = UsersManager.getInstance().getUserId();

        for (Book book : getContentDatabase().getBookInfosToSync(userId)) {

            String sharingId;

            if (book.getAssignmentId().isEmpty())
                sharingId = book.getProjectId();
            else
                sharingId = book.getAssignmentId();

            UserContentInfos userContentInfos = mapUserContentInfos.get(sharingId);
            if (userContentInfos == null) {
                userContentInfos = new UserContentInfos(sharingId);
                mapUserContentInfos.put(sharingId, userContentInfos);
            }

            fillUserContentInfos(userContentInfos, book);
        }

        for (Accessibility bookAccessibility : getBookAccessibilityDatabase().getBookAccessibilityByUserAndToSync(userId)) {

            UserContentInfos userContentInfos = mapUserContentInfos.get(bookAccessibility.getSharingId());
            if (userContentInfos == null) {
                userContentInfos = new UserContentInfos(bookAccessibility.getSharingId());
                mapUserContentInfos.put(bookAccessibility.getSharingId(), userContentInfos);
            }

            userContentInfos.options.accessibility = new UserContentInfos.Accessibility(bookAccessibility);
        }

        return new ArrayList<>(mapUserContentInfos.values());
    }

    public void optimizeBook(String bookId) {
        BookStructure.loadFromDisk(buildBookPath(bookId));
    }

    /**
     * Builds a structure from the EPUB and, when that succeeds, saves it into the same book
     * folder.
     */
    public BookStructure optimizeEpub(String bookPath) {
        BookStructure bookStructure = BookStructure.fromEpub(bookPath);
        if (bookStructure != null) {
            bookStructure.saveSerializedFile(bookPath);
        }
        return bookStructure;
    }

    /**
     * Recursive walk over one group. newRoot is true only for nested groups not already on the
     * path; they are pushed on the path and registered, then popped after their children. Books
     * are indexed and given distributions, and the group's assignments are linked to module books.
     */
    private void insertCollection(ArrayList<String> path, GroupStore collection, boolean continueFromPath) {
        boolean newRoot = continueFromPath && !path.contains(collection.id);

        if (newRoot) {
            path.add(collection.id);
            collections.put(collection.id, collection);
        }

        HashMap<String, String> moduleIdByAssignmentIds = new HashMap<>();

        for (BookStore bookStore : collection.books) {
            // An id seen earlier keeps its first Book, including the path it was created with.
            Book book = createPurchasedStoreBook(path, bookStore);


            // Only the first occurrence of a store id sets its distributions and assignment links.
            // Later groups listing the same id add nothing.
            if (!sharedBooksById.containsKey(bookStore.id)) {
                sharedBooksById.put(bookStore.id, getBook(bookStore.id));

                // The rules are: sharing with a distributions list goes into each named list;
                // sharing without one goes into "assignments"; no sharing goes into "shelf".
                if (bookStore.sharing != null) {
                    if (bookStore.sharing.distributions != null)
                        for (String distribution : bookStore.sharing.distributions)
                            addToDistribution(distribution, book);
                    else
                        addToDistribution("assignments", book);
                } else {
                    addToDistribution("shelf", book);
                }

                if (bookStore.sharing != null && bookStore.sharing.assignments != null) {
                    for (String aid : bookStore.sharing.assignments) {
                        ArrayList<String> list = assignmentIdsByBook.get(bookStore.id);
                        if (list == null) {
                            list = new ArrayList<>();
                            assignmentIdsByBook.put(bookStore.id, list);
                        }

                        if (!list.contains(aid)) {
                            list.add(aid);
                            moduleIdByAssignmentIds.put(aid, bookStore.id);
                        }
                    }
                }
            }
        }

        // Child groups are inserted before this group's assignments. moduleIdByAssignmentIds is
        // local to this call, so an assignment without module_id finds its module only among this
        // group's own books; otherwise its module id is set to null.
        if (collection.collections != null && collection.collections.size() > 0) {
            for (GroupStore aCollection : collection.collections) {
                insertCollection(path, aCollection, true);
            }
        }

        if (newRoot)
            path.remove(collection.id);

        if (collection.assignments != null) {
            for (AssignmentStore assignmentStore : collection.assignments) {
                Log.d(logTag, "Add assignment " + assignmentStore.title);

                Assignment assignment = new Assignment(assignmentStore);
                assignmentsById.put(assignmentStore.id, assignment);

                // An assignment that names its module adds itself to that module's list, skipping
                // ids already present.
                if (assignmentStore.module_id != null) {
                    ArrayList<String> list = assignmentIdsByBook.get(assignmentStore.module_id);
                    if (list == null) {
                        list = new ArrayList<>();
                        assignmentIdsByBook.put(assignmentStore.module_id, list);
                    }

                    if (!list.contains(assignmentStore.id))
                        list.add(assignmentStore.id);
                } else {
                    assignment.setModuleId(moduleIdByAssignmentIds.get(assignmentStore.id));
                }
            }
        }
    }

    /*******************************************************************************************************************
     *       MAIN CONTENT - DATABASE
     ******************************************************************************************************************/

    private Book createPurchasedStoreBook(ArrayList<String> path, BookStore bookStore) {
        // Same as createStoreBook, but a newly created book starts as bought.
        if (booksById.containsKey(bookStore.id))
            return booksById.get(bookStore.id);

        Book book = new Book(path, bookStore);
        book.setBought(true);
        booksById.put(book.getId(), book);
        projectsById.put(book.getProjectId(), book);

        return book;
    }

    /**
     * Appends without checking for an existing entry, storing the project id or the book id
     * according to the mode at the time of the call.
     */
    private void addToDistribution(String bookDistribution, Book book) {

        ArrayList<String> list;
        if (booksByDistribution.containsKey(bookDistribution)) {
            list = booksByDistribution.get(bookDistribution);
        } else {
            list = new ArrayList<>();
            booksByDistribution.put(bookDistribution, list);
        }

        if (isProjectMode()) {
            list.add(book.getProjectId());
        } else {
            list.add(book.getId());
        }
    }

    /**
     * ArrayList.remove(Object) drops only the first match, so a key that was added twice stays
     * listed once.
     */
    private void removeFromDistribution(String bookDistribution, Book book) {
        ArrayList<String> list;
        if (booksByDistribution.containsKey(bookDistribution)) {
            list = booksByDistribution.get(bookDistribution);
        } else return;

        if (list == null) return;

        if (isProjectMode()) {
            list.remove(book.getProjectId());
        } else {
            list.remove(book.getId());
        }
    }

    /**
     * Each call asks DatabaseManager for the manager registered under the category name and casts
     * it to the expected interface.
     */
    private IDatabaseContent getContentDatabase() {
        return (IDatabaseContent) DatabaseManager.getManagerByCategory("Content");
    }

    private IDatabaseAssignment getAssignmentDatabase() {
        return (IDatabaseAssignment) DatabaseManager.getManagerByCategory("Assigment");
    }

    private IDatabaseBookAccessibility getBookAccessibilityDatabase() {
        return (IDatabaseBookAccessibility) DatabaseManager.getManagerByCategory("BookAccessibility");
    }

    /**
     * False for a blank or unknown id. Removes the book from both indexes and from "shelf" only;
     * other distributions and updatedBooks keep their entries.
     */
    public synchronized boolean removeBookById(String id) {
        if (StringUtils.isBlank(id)) return false;
        if (!booksById.containsKey(id)) return false;
        Book book = booksById.get(id);
        booksById.remove(id);

        if (book != null)
            projectsById.remove(book.getProjectId());

        removeFromDistribution("shelf", book);

        return true;
    }

    public void setDontShowUpdateMessage(String bookUpdateId, String dontShowUpdateMessage) {
        getContentDatabase().setDontShowUpdateMessage(UsersManager.getInstance().getUserId(), bookUpdateId, dontShowUpdateMessage);
    }

    /**
     * Writes the favorite flag keyed by project in project mode and by book otherwise, then
     * updates the in-memory book.
     */
    public void setFavorite(Book book, boolean isFavorite) {
        if (isProjectMode())
            getContentDatabase().setFavoriteByProject(book.getProjectId(), UsersManager.getInstance().getUserId(), isFavorite);
        else getContentDatabase().setFavoriteByBook(book.getId(), UsersManager.getInstance().getUserId(), isFavorite);

        book.setFavorite(isFavorite);
    }

    /**
     * A null date is ignored. In project mode the id is resolved as an assignment, a project or a
     * book, and an unresolved id changes nothing. Assignments are only written to the database,
     * while books and projects also get the in-memory date.
     */
    public void setLastOpenDate(String projectId, Long date) {
        if (date == null)
            return;

        Book book = null;

        if (isProjectMode()) {
            ItemType type = resolveItemType(projectId);

            if (type==null)
                return;

            switch (type) {
                case BOOK:
                    book = getBook(projectId);
                    getContentDatabase().setLastOpenDateByBook(projectId, UsersManager.getInstance().getUserId(), date);
                    break;
                case PROJECT:
                    book = getProject(projectId);
                    getContentDatabase().setLastOpenDateByProject(projectId, UsersManager.getInstance().getUserId(), date);
                    break;
                case ASSIGNMENT:
                    getContentDatabase().setLastOpenDateByAssignment(projectId, UsersManager.getInstance().getUserId(), date);
                    break;
            }

            if (book != null)
                book.setLastOpenDate(new Date(date));
        } else {
            book = getBook(projectId);

            book.setLastOpenDate(new Date(date));
            getContentDatabase().setLastOpenDateByBook(projectId, UsersManager.getInstance().getUserId(), date);
        }
    }

    public void setLastOpenDateByAssignments(HashMap<String, Long> assignmentsToUpdate) {
        getContentDatabase().setLastOpenDateByAssignments(assignmentsToUpdate, UsersManager.getInstance().getUserId());
    }

    public void setLastOpenDateByBooks(HashMap<String, Long> booksToUpdate) {
        getContentDatabase().setLastOpenDateByBooks(booksToUpdate, UsersManager.getInstance().getUserId());
    }

    public void setLastOpenDateByProjects(HashMap<String, Long> projectsToUpdate) {
        getContentDatabase().setLastOpenDateByProjects(projectsToUpdate, UsersManager.getInstance().getUserId());
    }

    /**
     * Unlike setLastOpenDate, only the database is written; no in-memory Book is changed.
     */
    public void setLastOpenPage(String projectId, String pageId, String pageTitle) {

        if (isProjectMode()) {
            ItemType type = resolveItemType(projectId);

            if (type == null)
                return;

            switch (type) {
                case BOOK:
                    getContentDatabase().setLastOpenPageByBook(projectId, UsersManager.getInstance().getUserId(), pageId, pageTitle);
                    break;
                case PROJECT:
                    getContentDatabase().setLastOpenPageByProject(projectId, UsersManager.getInstance().getUserId(), pageId, pageTitle);
                    break;
                case ASSIGNMENT:
                    getContentDatabase().setLastOpenPageByAssignment(projectId, UsersManager.getInstance().getUserId(), pageId, pageTitle);
                    break;
            }
        } else {
            getContentDatabase().setLastOpenPageByBook(projectId, UsersManager.getInstance().getUserId(), pageId, pageTitle);
        }
    }

    /**
     * The assignment check comes first. An assignment whose module book is not in the catalogue
     * yields null, with no fallback to a project or book of the same id.
     */
    private ItemType resolveItemType(String id) {
        Assignment assignment = getAssignment(id);

        if (assignment != null)
            return getBook(assignment.getModuleId()) != null ? ItemType.ASSIGNMENT : null;

        Book book = getProject(id);

        if (book != null)
            return ItemType.PROJECT;

        book = getBook(id);

        if (book != null)
            return ItemType.BOOK;

        return null;
    }

    /**
     * Counts the update's size only while the update's folder is not yet on disk. Zero for an
     * unknown book or one with no pending update.
     */
    public long spaceNeededForBookUpdate(String bookId) {
        Book book = getBook(bookId);
        if (book == null) return 0;
        Book bookUpdate = book.getUpdateAvailable();

        return bookUpdate == null ? 0 : !isInstalledBookOnDevice(bookUpdate.getId()) ? bookUpdate.getSize() : 0;
    }

    /**
     * Sums the catalogue size of each book currently downloading. Ids missing from the catalogue
     * add nothing.
     */
    public long spaceNeededForCurrentDownloads() {
        Collection<String> currentDownloads = DownloadManager.getInstance().getDownloadsInProgress();
        long needed = 0;

        for (String bookId : currentDownloads) {
            Book book = getBook(bookId);
            if  (book != null) {
                needed += book.getSize();
            }
        }

        return needed;
    }

    /**
     * Only project mode writes the synced infos, routed by whether the sharing id is a known
     * assignment. Accessibility is saved in either mode, stamped with the incoming updated_at time
     * and sharing id.
     */
    public void syncContentInfos(String userId, UserContentInfos userContentInfos) {
        // if book or assignment is handled in Base
        if (isProjectMode()) {
            if (getAssignment(userContentInfos.sharingId) != null)
                getContentDatabase().updateSyncedAssignmentInfos(userId, userContentInfos);
            else
                getContentDatabase().updateSyncedProjectInfos(userId, userContentInfos);
        }

        // and then accessibility
        if (userContentInfos.options.accessibility != null) {

            Accessibility bookAccessibility = new Accessibility(userContentInfos.options.accessibility);
            bookAccessibility.setUpdatedAt(userContentInfos.$updated_at);
            bookAccessibility.setSharingId(userContentInfos.sharingId);

            getBookAccessibilityDatabase().saveBookAccessibility(userId, bookAccessibility, true);
        }
    }

    /**
     * Does nothing unless the database lists the book as installed for this user. The in-memory
     * flags are reset and the row removed. Files are deleted only when no user is left with the
     * book installed. The loaded copy is evicted and a delete event published.
     */
    public void uninstallBookForUser(String bookId, String userId) {

        if (isInstalledBookForUser(bookId, userId)) {
            Book book = getBook(bookId);

            if (book != null) {
                book.setDownloaded(false);
                book.setInstallation(false);
                book.setInstallationDate(Book.DATE_NOT_INITIALISED);
            }

            getContentDatabase().removeBookInstallation(userId, bookId);

            // If no user has the book installed anymore, delete its files
            if (getContentDatabase().getUsersByInstalledBook(bookId).size() == 0)
                deleteBookFiles(bookId);

            loadedBooks.remove(bookId);
            EventsManager.getInstance().publishBookDeleteEvent(bookId);
        }
    }

    /**
     * False when the book is unknown or has no pending update. BookUpdateEvent is posted first. An
     * update already on disk goes straight to the installation-end event, which triggers the swap
     * in onInstallationEndEvent; otherwise a download is started.
     */
    public boolean updateBook(String bookUpdateId, String bookId) {
        Log.d(logTag, "updateBook " + bookId);

        Book book = getBook(bookId);

        if (book == null)
            return false;

        Book bookUpdate = book.getUpdateAvailable();

        if (bookUpdate == null)
            return false;

        EventsManager.getEventBus().post(new BookUpdateEvent(book, bookUpdate));


        if (isInstalledBookOnDevice(bookUpdate.getId()))
            EventsManager.getInstance().publishInstallationEndEvent(bookUpdate.getId());
        else
            DownloadManager.getInstance().startDownload(bookUpdate.getId());

        return true;
    }

    /*******************************************************************************************************************
     *       EVENTS MANAGER
     ******************************************************************************************************************/

    @Subscribe
    public void onEvent(DownloadCancelEvent event) {
        // A progress of -1 marks that no download is running.
        final Book book = getBook(event.getId());
        if (book != null) {
            book.setDownloaded(false);
            book.setDownloadProgress(-1);
        }
    }

    @Subscribe
    public void onEvent(DownloadEndEvent event) {
        // Only the downloaded flag is set. Installation state changes when installation events
        // arrive.
        final Book book = getBook(event.getId());
        if (book != null) {
            book.setDownloaded(true);
        }

    }

    @Subscribe
    public void onEvent(DownloadProgressEvent event) {
        final Book book = getBook(event.getId());
        if (book != null) {
            book.setDownloadProgress(event.getProgress());
        }
    }

    @Subscribe
    public void onEvent(DownloadStartEvent event) {
        final Book book = getBook(event.getId());
        if (book != null) {
            book.setDownloadProgress(0);
        }
    }

    /**
     * In test mode the project id comes from InAppManager; otherwise the SKU is mapped through
     * projectIdsByPurchase. A matched project becomes bought and is added to "shelf" with no check
     * for an existing entry.
     */
    @Subscribe
    public void onEvent(PurchaseEvent event) {

        if (event == null)
            return;

        String projectId = InAppManager.isTestMode() ? InAppManager.getInstance().getBookId() : getProjectIdByPurchaseId(event.getPurchase().getSku());

        Book book = projectsById.get(projectId);
        if (book != null) {
            book.setBought(true);
            addToDistribution("shelf", book);
            EventsManager.getInstance().publishShelfContentUpdateEvent();
            EventsManager.getEventBus().post(new BookBoughtEvent(book.getProjectId()));
        }
    }

    @Subscribe
    public void onInstallationCancelEvent(InstallationCancelEvent event) {

        final Book book = getBook(event.getId());

        if (book != null) {
            book.setInstallation(false);
            book.setInstallationProgress(-1);
        }
    }

    /**
     * In project mode an unknown id that is an asset book is added to the catalogue. A known book
     * whose id differs from its project's current book is an installed update. Example: project P
     * maps to b1 and b2 sits in updatedBooks. b2 ending uninstalls b1 for this user, puts b2 under
     * its id and P, and drops it from updatedBooks. The installation row is then added for the
     * current user.
     */
    @Subscribe
    public void onInstallationEndEvent(InstallationEndEvent event) {
        Book book = getBook(event.getId());

        if (isProjectMode()) {
            if (book == null) {
                if (assetsBooks.contains(event.getId()))
                    book = addBookFromAssets(event.getId());
            } else {
                Book projectBook = getProject(book.getProjectId());

                if (!book.getId().equals(projectBook.getId())) {    // When update is installed

                    uninstallBookForUser(projectBook.getId(), UsersManager.getInstance().getUserId());

                    booksById.remove(projectBook.getId());
                    booksById.put(book.getId(), book);
                    projectsById.put(book.getProjectId(), book);

                    updatedBooks.remove(book.getId());
                }
            }
        }

        // Progress -1 here means no installation is running, and the installation date is set to
        // now.
        if (book != null) {
            book.setInstallation(true);
            book.setInstallationProgress(-1);
            book.setInstallationDate(new Date (System.currentTimeMillis()));
        }

        getContentDatabase().addBookInstallation(UsersManager.getInstance().getUserId(), book);
    }

    @Subscribe
    public void onInstallationProgressEvent(InstallationProgressEvent event) {
        Book book = getBook(event.getId());

        if (book != null)
            book.setInstallationProgress(event.getProgress());
    }

    @Subscribe
    public void onInstallationStartEvent(InstallationStartEvent event) {
        Book book = getBook(event.getId());

        if (book != null)
            book.setInstallationProgress(0);
    }

    /*******************************************************************************************************************
     *       TOOLS
     ******************************************************************************************************************/

    private String getAudioPath() {
        return audioPath;
    }

    /**
     * Always sets favorite, and replaces lastOpen only when the book has a last-open date, so
     * later rows for the same sharing id overwrite earlier ones.
     */
    private void fillUserContentInfos(UserContentInfos userContentInfos, Book book) {
        userContentInfos.options.favorite = book.isFavorite();

        if (book.getLastOpenDate() != null) {
            userContentInfos.options.lastOpen = new UserContentInfos.LastOpen();
            userContentInfos.options.lastOpen.date = book.getLastOpenDate().getTime();
            userContentInfos.options.lastOpen.pageId = book.getLastOpenPage();
            userContentInfos.options.lastOpen.pageTitle = book.getLastOpenPageTitle();
        }
    }

    /**
     * Result of resolveItemType, which picks the database setter used for last-open date and page.
     */
    private enum ItemType {
        BOOK,
        PROJECT,
        ASSIGNMENT
    }

    public enum Origin {
        SHELF,
        STORE
    }
}
