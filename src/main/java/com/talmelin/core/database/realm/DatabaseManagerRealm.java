/*
 * Keeps the app's per-user reading data in a local Realm database: installations, book and page
 * indexation, per-book info rows, bookmarks, highlights, notes, exercises, assignments, LMS
 * answers, stats, cached API responses, login history and in-app purchases. init must run first,
 * because it sets the default configuration that every other method reaches through
 * Realm.getDefaultInstance. Most methods open that instance, query or write inside a transaction,
 * turn managed rows into plain model objects through RealmMapper, and close the instance before
 * returning, because managed rows can't be read once their Realm is closed. The batch save methods
 * and the two sync-date setters write asynchronously instead and close the instance in their
 * callbacks. Rows whose updatedAt is 0 form the pending set that every ToSync query returns.
 */
package com.talmelin.core.database.realm;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.talmelin.core.database.core.DBManager;
import com.talmelin.core.database.core.IDatabaseApi;
import com.talmelin.core.database.core.IDatabaseAssignment;
import com.talmelin.core.database.core.IDatabaseBookAccessibility;
import com.talmelin.core.database.core.IDatabaseContent;
import com.talmelin.core.database.core.IDatabaseInAppPurchase;
import com.talmelin.core.database.core.IDatabaseIndexationBook;
import com.talmelin.core.database.core.IDatabaseInstallation;
import com.talmelin.core.database.core.IDatabaseLMSAnswers;
import com.talmelin.core.database.core.IDatabaseManager;
import com.talmelin.core.database.core.IDatabaseStats;
import com.talmelin.core.database.core.IDatabaseSynchronization;
import com.talmelin.core.database.core.IDatabaseUser;
import com.talmelin.core.database.core.IDatabaseUserInputs;
import com.talmelin.core.database.realm.models.RealmAPICallHistory;
import com.talmelin.core.database.realm.models.RealmAssignment;
import com.talmelin.core.database.realm.models.RealmAssignmentEvaluation;
import com.talmelin.core.database.realm.models.RealmAssignmentReport;
import com.talmelin.core.database.realm.models.RealmBook;
import com.talmelin.core.database.realm.models.RealmBookAccessibility;
import com.talmelin.core.database.realm.models.RealmBookInstallation;
import com.talmelin.core.database.realm.models.RealmInAppPurchase;
import com.talmelin.core.database.realm.models.RealmIndexationBook;
import com.talmelin.core.database.realm.models.RealmIndexationPage;
import com.talmelin.core.database.realm.models.RealmInstallation;
import com.talmelin.core.database.realm.models.RealmLMSAnswers;
import com.talmelin.core.database.realm.models.RealmLoginHistory;
import com.talmelin.core.database.realm.models.RealmStats;
import com.talmelin.core.database.realm.models.RealmUser;
import com.talmelin.core.database.realm.models.RealmUserCredentials;
import com.talmelin.core.database.realm.models.userinputs.RealmBookmark;
import com.talmelin.core.database.realm.models.userinputs.RealmExercise;
import com.talmelin.core.database.realm.models.userinputs.RealmHighlight;
import com.talmelin.core.database.realm.models.userinputs.RealmNote;
import com.talmelin.core.database.realm.models.userinputs.RealmUserInput;
import com.talmelin.core.managers.Indexation.IndexationBook;
import com.talmelin.core.managers.Indexation.IndexationPage;
import com.talmelin.core.managers.Installation.Installation;
import com.talmelin.core.managers.Installation.Installers.BaseInstaller;
import com.talmelin.core.models.Accessibility;
import com.talmelin.core.models.LoginHistory;
import com.talmelin.core.models.UserCredentials;
import com.talmelin.core.models.book.v2.Assignment;
import com.talmelin.core.models.book.v2.Book;
import com.talmelin.core.models.book.v2.Content;
import com.talmelin.core.models.book.v2.UserContentInfos;
import com.talmelin.core.models.exercise.LMSAnswer;
import com.talmelin.core.models.inapp.PurchaseInfos;
import com.talmelin.core.models.userinputs.Bookmark;
import com.talmelin.core.models.userinputs.Exercise;
import com.talmelin.core.models.userinputs.Highlight;
import com.talmelin.core.models.userinputs.Note;
import com.talmelin.core.stats.BookStats;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.annotations.RealmModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Realm-backed implementation of all the database interfaces listed below, carrying the DBManager
 * name realm. Instances hold no Realm of their own; their only state is the in-memory stats cache,
 * so two instances don't share cached BookStats.
 */
@DBManager(name = "realm")
public class DatabaseManagerRealm implements
      IDatabaseManager,
      IDatabaseContent,
      IDatabaseInstallation,
      IDatabaseUserInputs,
      IDatabaseUser,
      IDatabaseSynchronization,
      IDatabaseApi,
      IDatabaseAssignment,
      IDatabaseStats,
      IDatabaseLMSAnswers,
      IDatabaseBookAccessibility,
      IDatabaseIndexationBook,
      IDatabaseInAppPurchase
{

    /**
     * Holds the same string as the name in the DBManager annotation on this class.
     */
    @Deprecated
    public static String NAME = "realm";

    /**
     * Tag used by most Log calls in this class; a few methods log under their own tags, such as
     * database, CreateBookInfos or the method name.
     */
    private static String logTag = "DatabaseManagerRealm";

    /**
     * In-memory BookStats cache keyed by user and book id joined with no separator, so user u1 and
     * id 42 give the key u142. loadAllBooksStats, loadBookStats and saveBookStats fill it; no
     * method here removes entries, so it lives as long as this instance.
     */
    private HashMap<String,BookStats> bookStatsCache = new HashMap<>();

    /**
     * Debug helper that writes every stored row of the given class to the log, one line per row,
     * with all fields printed by reflection.
     */
    private <T extends RealmObject> void displayAllData(Context context, Class<T> cls) {

        Log.d("database","displayAllData " + cls.toString());
        Realm realm = Realm.getDefaultInstance();

        RealmResults<T> result = realm.where(cls).findAll();

        for (T t : result) {
            Log.d("database",ToStringBuilder.reflectionToString(t));
        }

        // The rows are read inside the loop, so closing only afterwards keeps them valid while
        // they are printed.
        realm.close();

    }

    /**
     * Deletes every row of the given class for all users in one transaction.
     */
    private <T extends RealmObject> void deleteAllData(Context context, Class<T> cls) {

        Log.d("database","deleteAllData " + cls.toString());
        Realm realm = Realm.getDefaultInstance();

        RealmResults<T> result = realm.where(cls).findAll();

        // deleteAllFromRealm only works inside a write transaction; outside one, Realm throws
        // IllegalStateException.
        realm.beginTransaction();
        result.deleteAllFromRealm();
        realm.commitTransaction();

        realm.close();

    }

    /**
     * Records a book's page count and one page row per content item. Each call adds a new book row
     * without looking for an existing one; removeBookIndexation is the method that clears earlier
     * rows for the same id.
     */
    @Override
    public void addBookIndexation(String bookId, int bookPages, Collection<Content> contents) {

        Realm realm = Realm.getDefaultInstance();

        realm.executeTransaction(new Realm.Transaction() {

            @Override
            public void execute(Realm realm) {

                // createObject is only allowed inside the transaction, so the row is created first
                // and filled afterwards.
                RealmIndexationBook indexation = realm.createObject(RealmIndexationBook.class);

                indexation.setBookId(bookId);
                indexation.setPageCount(bookPages);

            }

        });

        // Pages are written in a second, separate transaction. If it fails, the book row from the
        // first one is already committed without pages. An empty contents collection leaves only
        // the book row.
        realm.executeTransaction(new Realm.Transaction() {

            @Override
            public void execute(Realm realm) {

                for(Content content : contents) {

                    RealmIndexationPage page = realm.createObject(RealmIndexationPage.class);

                    page.setBookId(bookId);
                    page.setPageId(content.getId());
                    page.setLocalPath(content.getLocalPath());

                }

            }

        });

        realm.close();

    }

    /**
     * Replaces the installation row for this user and book. Earlier rows for the pair are deleted,
     * then a new row is created and filled from the book, all in one transaction, so readers never
     * see the pair missing. A null book, or a book with no id, is ignored.
     */
    @Override
    public void addBookInstallation(String user, com.talmelin.core.models.book.v2.Book book) {
        if(book == null || book.getId() == null)
            return;

        Realm realm = Realm.getDefaultInstance();

        realm.beginTransaction();

        // Deleting before creating keeps at most one row per user and book, so the findFirst
        // lookups in getInstalledBook and getInstallationDate see the latest copy.
        RealmResults results = realm.where(RealmBookInstallation.class).equalTo("bookId",book.getId()).equalTo("user",user).findAll();
        results.deleteAllFromRealm();

        RealmBookInstallation bookInstall = realm.createObject(RealmBookInstallation.class);
        RealmMapper.copyBookToInstallation(bookInstall,book);
        // The user is set after the mapper copy, so the stored user is always this argument.
        bookInstall.setUser(user);

        realm.commitTransaction();

        realm.close();
    }

    /**
     * Creates or refreshes the installer's state row, matched on both user and installer id.
     */
    @Override
    public void addInstallation(Context context, BaseInstaller installer) {
        Log.i(logTag,"addInstallation " + installer.getUser() + " " + installer.getId());

        Realm realm = Realm.getDefaultInstance();

        // The lookup runs before the transaction opens. A row found here is still usable inside it
        // because both use the same Realm instance.
        RealmInstallation installation = realm.where(RealmInstallation.class).equalTo("user",installer.getUser()).equalTo("id",installer.getId()).findFirst();

        realm.beginTransaction();
        // A new row gets the installer id as its primary key; createObject with a key is the form
        // Realm requires for classes that declare one.
        if(installation == null)
            installation = realm.createObject(RealmInstallation.class,installer.getId());
        RealmMapper.copyInstallerToRealm(installation,installer);
        realm.commitTransaction();

        realm.close();
    }



    /**
     * Queues a purchase for validation. The helper creates a row only when none exists for this
     * user and order id, so a repeated call leaves an existing row and its state as they are.
     */
    @Override
    public void addPurchaseToValidate(String username, PurchaseInfos purchaseInfos) {

        Realm realm = Realm.getDefaultInstance();

        realm.executeTransaction((Realm catchRealm) -> { DatabaseManagerRealm.createPurchaseIfAbsent(username, purchaseInfos, catchRealm); });

        realm.close();

    }

    /**
     * Counts the user's exercises that aren't soft-deleted. The count runs in the database without
     * loading rows, and an unknown user gives 0.
     */
    @Override
    public long countExercisesByUser(String userId) {

        long countResult = 0;
        Realm realm = Realm.getDefaultInstance();

        countResult = realm.where(RealmExercise.class).equalTo("userInput.user",userId).equalTo("userInput.deleted",false).count();

        realm.close();

        return countResult;
    }

    /**
     * Makes sure an info row exists for this user and assignment, matching on assignment id plus
     * user, and writes the given sharing, book and assignment ids into it.
     */
    @Override
    public void createAssignmentInfosIfNecessary(String user, String sharingId, String bookId, String assignmentId) {

        Realm realm = Realm.getDefaultInstance();

        createInfosIfNecessary(realm,
                               realm.where(RealmBook.class).equalTo("assignmentId", assignmentId),
                               user,
                               sharingId,
                               bookId,
                               assignmentId);

        realm.close();
    }

    /**
     * Same as the assignment variant but matched on book id, with the assignment id written as the
     * empty string. getBookInfos, getBooksInfos and getProjectInfos filter on that empty string to
     * pick rows that aren't tied to an assignment.
     */
    @Override
    public void createBookInfosIfNecessary(String user, String sharingId, String bookId) {

        Realm realm = Realm.getDefaultInstance();
        createInfosIfNecessary(realm,
            realm.where(RealmBook.class).equalTo("bookId",bookId),
            user,
            sharingId,
            bookId,
            "");
        realm.close();
    }

    /**
     * Shared upsert used by the create…IfNecessary methods and the synced-info updaters. The
     * caller passes a query on the same Realm that is already narrowed to one key; this method
     * adds the user condition, creates the row if none matches, and overwrites all four identifier
     * fields in either case. It opens its own transaction, so it must not be called while a
     * transaction is already open on that Realm.
     */
    public void createInfosIfNecessary(Realm realm, RealmQuery<RealmBook> whereBook, String user, String sharingId, String bookId, String assignmentId) {
        realm.executeTransaction(new Realm.Transaction() {

            @Override
            public void execute(Realm realm) {

                // equalTo adds the condition to the caller's query object itself, so after this
                // call that query also carries the user condition.
                RealmBook realmBookInfos = whereBook.equalTo ("user", user).findFirst ();

                // New rows start with updatedAt 1 rather than 0, so a freshly created info row
                // isn't returned by getBookInfosToSync until something writes 0 into updatedAt.
                if(realmBookInfos == null) {
                    realmBookInfos = realm.createObject (RealmBook.class);
                    realmBookInfos.setUpdatedAt (1L);
                }
                // These setters also run for a row that already existed, so calling with different
                // ids rewrites the identifiers of the row that was found.
                realmBookInfos.setUser(user);
                realmBookInfos.setProjectId(sharingId);
                realmBookInfos.setBookId(bookId);
                realmBookInfos.setAssignmentId(assignmentId);

                Log.d("CreateBookInfos", "BookId:" + bookId + "\tProjectId:" + sharingId + "\tAssignmentId:" + assignmentId);
            }

        });
    }

    /**
     * Matches on the sharing id as project id and writes the empty string back as the assignment
     * id.
     */
    @Override
    public void createProjectInfosIfNecessary(String user, String sharingId, String bookId) {

        Realm realm = Realm.getDefaultInstance();

        createInfosIfNecessary(realm,
            realm.where(RealmBook.class).equalTo("projectId",sharingId),
            user,
            sharingId,
            bookId,
            "");

        realm.close();
    }

    /**
     * Batch form of createProjectInfosIfNecessary. All books are handled in one transaction, which
     * Realm cancels as a whole if any step throws, so either every row is written or none is.
     */
    @Override
    public void createProjectsInfosIfNecessary(String user, ArrayList<Book> bookList) {

        Realm realm = Realm.getDefaultInstance();

        realm.executeTransaction(new Realm.Transaction() {

            @Override
            public void execute(Realm realm) {

                for(Book item : bookList) {
                    String sharingId = item.getProjectId();
                    String bookId = item.getId();

                    // Each lookup runs inside the same transaction, so rows created for earlier
                    // items are visible to later ones. Two items with the same project id
                    // therefore end up on a single row that holds the book id of the last item.
                    RealmBook realmBookInfos = realm.where(RealmBook.class)
                            .equalTo("projectId",sharingId)
                            .equalTo ("user", user)
                            .findFirst ();

                    if(realmBookInfos == null) {
                        realmBookInfos = realm.createObject (RealmBook.class);
                        realmBookInfos.setUpdatedAt (1L);
                    }
                    realmBookInfos.setUser(user);
                    realmBookInfos.setProjectId(sharingId);
                    realmBookInfos.setBookId(bookId);
                    realmBookInfos.setAssignmentId("");

                    Log.d("CreateBookInfos", "BookId:" + bookId + "\tProjectId:" + sharingId );
                }
            }

        });

        realm.close();

    }

    /**
     * Each of the four typed bulk deletes removes every row of one user-input type for all users,
     * permanently rather than through the deleted flag; the linked RealmUserInput rows aren't
     * removed by them.
     */
    @Override
    public void deleteAllBookmarks() {
        deleteAllUserInputs(RealmBookmark.class);
    }

    @Override
    public void deleteAllExercises() {
        deleteAllUserInputs(RealmExercise.class);
    }

    @Override
    public void deleteAllHighlights() {
        deleteAllUserInputs(RealmHighlight.class);
    }

    /**
     * Removes every stored credential row, so loadLastLoggedUser returns null afterwards.
     */
    @Override
    public void deleteAllLoggedUsers(Context context) {
        deleteAllData(context, RealmUserCredentials.class);
    }

    @Override
    public void deleteAllNotes() {
        deleteAllUserInputs(RealmNote.class);
    }

    /**
     * Takes a raw Class so the typed deletes above can share it. try-with-resources closes the
     * Realm even if the transaction throws.
     */
    public void deleteAllUserInputs(final Class cls) {

        try(Realm realm = Realm.getDefaultInstance()) {

            realm.executeTransaction(new Realm.Transaction() {

                public void execute(Realm realm) {

                    realm.where(cls).findAll().deleteAllFromRealm();

                }

            });

        }

    }

    /**
     * Hard-deletes every RealmUserInput row for all users; the typed rows that link to them aren't
     * deleted here.
     */
    @Override
    public void deleteAllUserInputs() {

        try(Realm realm = Realm.getDefaultInstance()) {

            realm.executeTransaction(new Realm.Transaction() {

                public void execute(Realm realm) {

                    realm.where(RealmUserInput.class).findAll().deleteAllFromRealm();

                }

            });

        }

    }

    /**
     * Soft-deletes the user's bookmark with the given id. The row is kept, with deleted set and
     * updatedAt set to 0, which puts it in getBookmarksByUserAndToSync so the deletion can be
     * synced. Returns true whether or not a matching bookmark existed.
     */
    @Override
    public boolean deleteBookmark(String user, Bookmark bookmark) {
        Realm realm = Realm.getDefaultInstance();
        RealmBookmark realmBookmark = realm.where(RealmBookmark.class)
                .equalTo("userInput.id",bookmark.getId())
                .equalTo("userInput.user",user)
                .findFirst();

        if(realmBookmark != null) {
            realm.beginTransaction();
            realmBookmark.getUserInput().setDeleted(true);
            realmBookmark.getUserInput().setUpdatedAt(0L);
            realm.commitTransaction();
        }
        realm.close();
        return true;

    }

    /**
     * Soft-deletes the user's first exercise with the given exercise id, matched on exerciseId
     * rather than on the user-input id. A missing exercise leaves the database unchanged.
     */
    @Override
    public void deleteExercise(String user, String exId) {

        Realm realm = Realm.getDefaultInstance();

        // The row is found outside the transaction. It belongs to the same Realm instance that
        // executeTransaction runs on, so the callback can modify it.
        RealmExercise exercise = realm.where(RealmExercise.class)
                .equalTo("userInput.user", user)
                .equalTo("exerciseId", exId)
                .findFirst();

        realm.executeTransaction(new Realm.Transaction() {

            @Override
            public void execute(Realm realm) {
                // update runs before the deleted flag is set; neither call happens when no
                // exercise matched.
                if(exercise != null) {
                    exercise.getUserInput().update();
                    exercise.getUserInput().setDeleted(true);
                }
            }

        });
        realm.close();

    }

    /**
     * Soft-deletes every exercise of the user in the given book in one transaction; the rows stay
     * in the database with deleted set.
     */
    @Override
    public void deleteExercisesByUserAndBook(String user, String sharingId) {
        Realm realm = Realm.getDefaultInstance();

        RealmResults<RealmExercise> results = realm.where(RealmExercise.class)
                .equalTo("userInput.user", user)
                .equalTo("userInput.sharingId", sharingId)
                .findAll();

        if(results != null) {
            realm.beginTransaction();
            for(RealmExercise exercise : results) {
                exercise.getUserInput().update();
                exercise.getUserInput().setDeleted(true);
            }
            realm.commitTransaction();
        }

        realm.close();
    }

    /**
     * Removes the user's highlight with the given id in one of two ways, chosen by keepNote, and
     * always returns true.
     */
    @Override
    public boolean deleteHighlight(String user, String id, boolean keepNote) {
        Realm realm = Realm.getDefaultInstance();

        realm.executeTransaction(new Realm.Transaction() {

            @Override
            public void execute(Realm realm) {

                RealmHighlight realmHighlight = realm.where(RealmHighlight.class)
                        .equalTo("userInput.id",id)
                        .equalTo("userInput.user",user)
                        .findFirst();

                if(realmHighlight != null) {

                    // With keepNote nothing is removed. The user input is flagged deleted and
                    // update is called, so the row is still found by lookups that ignore the flag,
                    // such as getHighlightByUserAndId.
                    if(keepNote) {
                        realmHighlight.getUserInput().setDeleted(true);
                        realmHighlight.getUserInput().update();
                    }
                    else {
                        // Without keepNote both rows are deleted for good. The user input goes
                        // first, because getUserInput can't be called on the highlight once the
                        // highlight itself is deleted.
                        realmHighlight.getUserInput().deleteFromRealm();
                        realmHighlight.deleteFromRealm();
                    }
                }

            }

        });

        realm.close();
        return true;

    }

    /**
     * Hard-deletes one stored answer matched by user, assignment and lo; when several match, only
     * the first is removed.
     */
    @Override
    public void deleteLMSAnswer(String userId, LMSAnswer lmsAnswer) {
        Realm realm = Realm.getDefaultInstance();

        RealmLMSAnswers realmAnswers = realm.where(RealmLMSAnswers.class)
                .equalTo("user",userId)
                .equalTo("assignment",lmsAnswer.getAssignmentId())
                .equalTo("lo",lmsAnswer.getLoId())
                .findFirst();

        if(realmAnswers != null){
            realm.beginTransaction();
            realmAnswers.deleteFromRealm();
            realm.commitTransaction();
        }
        realm.close();

    }

    /**
     * Hard-deletes all of the user's stored answers for one assignment.
     */
    @Override
    public void deleteLMSAnswers(String userId, String assignmentId) {
        Realm realm = Realm.getDefaultInstance();

        RealmResults<RealmLMSAnswers> realmAnswers = realm.where(RealmLMSAnswers.class)
                .equalTo("user",userId)
                .equalTo("assignment",assignmentId)
                .findAll();
        Log.d(logTag, "deleteLMSAnswers " + realmAnswers.size() + "answer(s)");
        // The transaction is opened only when there is something to delete, so an assignment with
        // no answers leaves the database untouched.
        if(realmAnswers.size() > 0){
            realm.beginTransaction();
            realmAnswers.deleteAllFromRealm();
            realm.commitTransaction();
        }
        realm.close();

    }

    /**
     * Soft-deletes the user's note with the given id and returns true whether or not it was found.
     */
    @Override
    public boolean deleteNote(String user, String id) {
        Realm realm = Realm.getDefaultInstance();

        // Only notes not yet deleted match, so a repeated call doesn't call update again on a note
        // that is already deleted.
        RealmNote realmNote = realm.where(RealmNote.class)
                .equalTo("userInput.id",id)
                .equalTo("userInput.user",user)
                .equalTo("userInput.deleted",false)
                .findFirst();

        if(realmNote != null) {
            realm.beginTransaction();
            realmNote.getUserInput().setDeleted(true);
            realmNote.getUserInput().update();
            realm.commitTransaction();
        }
        realm.close();
        return true;

    }

    /**
     * Debug helper that logs every stored credential row.
     */
    @Override
    public void displayAllLoggedUsers(Context context) {
        displayAllData(context, RealmUserCredentials.class);
    }

    /**
     * Returns the user's assignments keyed by assignment id. Each is copied into a plain
     * Assignment before the Realm closes, and when two rows share an id, only the one iterated
     * later stays in the map.
     */
    @Override
    public HashMap<String, Assignment> getAllAssignmentsByUser(String userId) {
        HashMap<String,Assignment> assignments = new HashMap<>();

        Realm realm = Realm.getDefaultInstance();

        RealmResults<RealmAssignment> realmAssignments = realm.where(RealmAssignment.class)
                .equalTo("user",userId)
                .findAll();

        if(realmAssignments != null) {
            Assignment assignment;
            for (RealmAssignment realmAssignment : realmAssignments) {
                assignment = new Assignment();
                RealmMapper.copyAssignmentFromRealm(assignment, realmAssignment);
                assignments.put(assignment.getId(), assignment);
            }
        }
        realm.close();
        return assignments;
    }

    /**
     * Rebuilds a Book for each of the user's installation rows into a new list, which is empty
     * when nothing is installed.
     */
    @Override
    public Collection<Book> getAllBooksInstalledByUser(String userId) {

        ArrayList<Book> result = new ArrayList<>();

        Realm realm = Realm.getDefaultInstance();

        RealmResults<RealmBookInstallation> installations = realm.where(RealmBookInstallation.class).equalTo("user",userId).findAll();

        if(installations != null) {
            Book book = null;
            for (RealmBookInstallation installation : installations) {
                // The Book is constructed from the stored book id, then the mapper fills it from
                // the row.
                book = new Book(installation.getBookId());
                RealmMapper.copyBookFromInstallation(book,installation);
                result.add(book);
            }
        }
        realm.close();
        return result;
    }

    /**
     * Reads the info row for one user, book and assignment. Returns a plain Book, or null when no
     * row exists.
     */
    @Override
    public Book getAssignmentInfos(String user, String assignmentId, String bookId) {
        Book result = null;
        Realm realm = Realm.getDefaultInstance();

        RealmBook realmBook = realm.where(RealmBook.class)
                .equalTo("bookId",bookId)
                .equalTo("assignmentId", assignmentId)
                .equalTo("user",user)
                .findFirst();

        if(realmBook != null) {
            result = new Book(bookId);
            RealmMapper.copyBookFromRealm(result,realmBook);
        }

        realm.close();

        return result;
    }

    /**
     * Returns the report text stored by saveAssignmentReport for this user and assignment, or null
     * if none was saved.
     */
    @Override
    public String getAssignmentReport(String user, String assignmentId) {

        String result = null;
        Realm realm = Realm.getDefaultInstance();

        RealmAssignmentReport realmReport = realm.where(RealmAssignmentReport.class)
                .equalTo("user",user)
                .equalTo("id", assignmentId)
                .findFirst();

        if(realmReport != null)
            result = realmReport.getReport();

        realm.close();

        return result;

    }

    /**
     * Returns the stored evaluation status, or 0 when the user has no evaluation row for this id.
     */
    @Override
    public int getAssignmentStatus(String user, String id) {
        Integer statusResult = 0;

        Realm realm = Realm.getDefaultInstance();

        RealmAssignmentEvaluation realmAssignmentEvaluation = realm.where(RealmAssignmentEvaluation.class)
                .equalTo("user",user)
                .equalTo("id",id)
                .findFirst();

        if(realmAssignmentEvaluation != null)
            statusResult = realmAssignmentEvaluation.getStatus();

        realm.close();

        return statusResult;
    }

    /**
     * Returns a plain copy of the user's accessibility settings for one sharing id, or null if
     * none were saved.
     */
    @Override
    public Accessibility getBookAccessibilityByUser(String user, String sharingId) {

        Accessibility result = null;
        Realm realm = Realm.getDefaultInstance();

        RealmBookAccessibility realmAccessibility = realm.where(RealmBookAccessibility.class)
                .equalTo("userId",user)
                .equalTo("sharingId",sharingId)
                .findFirst();

        if(realmAccessibility != null) {
            result = new Accessibility();
            RealmMapper.copyAccessibilityFromRealm(result,realmAccessibility);
        }
        realm.close();

        return result;

    }

    /**
     * Returns the user's accessibility rows whose updatedAt is 0, the pending-sync marker used
     * throughout this class.
     */
    @Override
    public ArrayList<Accessibility> getBookAccessibilityByUserAndToSync(String user) {

        Realm realm = Realm.getDefaultInstance();

        RealmResults<RealmBookAccessibility> realmAccessibilities = realm.where(RealmBookAccessibility.class)
                .equalTo("userId",user)
                .equalTo("updatedAt", 0)
                .findAll();

        ArrayList<Accessibility> results = toAccessibilities(realmAccessibilities);

        realm.close();

        return results;
    }



    /**
     * Lists every indexed book with its page count; the rows aren't tied to a user.
     */
    @Override
    public ArrayList<IndexationBook> getBookIndexations() {

        ArrayList<IndexationBook> results = new ArrayList<>();

        Realm realm = Realm.getDefaultInstance();

        RealmResults<RealmIndexationBook> indexation = realm.where(RealmIndexationBook.class).findAll();

        for(RealmIndexationBook item : indexation) {
            results.add(new IndexationBook(item.getBookId(), item.getPageCount()));
        }

        realm.close();
        return results;
    }

    /**
     * Looks up the user's info row for the book that isn't tied to an assignment (empty assignment
     * id). Returns null if there is none.
     */
    @Override
    public Book getBookInfos(String user, String bookId){
        Book result = null;
        Realm realm = Realm.getDefaultInstance();

        RealmBook realmBook = realm.where(RealmBook.class)
                .equalTo("bookId",bookId)
                .equalTo("assignmentId","")
                .equalTo("user",user)
                .findFirst();
        if(realmBook != null) {
            result = new Book(bookId);
            RealmMapper.copyBookFromRealm(result,realmBook);
        }

        realm.close();

        return result;
    }

    /**
     * Returns every info row of the user whose updatedAt is 0. Rows created by
     * createInfosIfNecessary start at 1, and applyUserContentInfos stores the server's value, so a
     * row shows up here only after 0 has been written into it.
     */
    @Override
    public ArrayList<Book> getBookInfosToSync(String user) {

        Realm realm = Realm.getDefaultInstance();

        RealmResults<RealmBook> realmBookInfos = realm.where(RealmBook.class)
                .equalTo("user",user)
                .equalTo("updatedAt", 0)
                .findAll();

        ArrayList<Book> results = toBooks(realmBookInfos);

        realm.close();

        return results;
    }

    /**
     * Returns the user's first bookmark on the page, or null. The deleted flag isn't filtered, so
     * a soft-deleted bookmark can be returned.
     */
    @Override
    public Bookmark getBookmark(String user, String pageId) {
        Realm realm = Realm.getDefaultInstance();
        Bookmark bookmarkResult = null;

        RealmBookmark result = realm.where(RealmBookmark.class)
                .equalTo("userInput.user",user)
                .equalTo("userInput.pageId",pageId)
                .findFirst();

        if(result != null) {
            bookmarkResult = new Bookmark();
            RealmMapper.copyBookmarkFromRealm(bookmarkResult,result);
        }
        realm.close();

        return bookmarkResult;

    }

    /**
     * Returns all of the user's bookmarks that aren't deleted, across all books.
     */
    @Override
    public ArrayList<Bookmark> getBookmarksByUser(String user) {

        ArrayList<Bookmark> results = null;

        Realm realm = Realm.getDefaultInstance();

        RealmResults<RealmBookmark> bookmarks = realm.where(RealmBookmark.class)
                .equalTo("userInput.user",user)
                .equalTo("userInput.deleted",false)
                .findAll();

        results = toBookmarks(bookmarks);

        realm.close();

        return results;
    }

    @Override
    public ArrayList<Bookmark> getBookmarksByUserAndBook(String user, String sharingId) {
        Realm realm = Realm.getDefaultInstance();

        RealmResults<RealmBookmark> bookmarks = realm.where(RealmBookmark.class)
                .equalTo("userInput.user",user)
                .equalTo("userInput.sharingId",sharingId)
                .equalTo("userInput.deleted",false)
                .findAll();

        ArrayList<Bookmark> results = toBookmarks(bookmarks);

        realm.close();

        return results;
    }

    /**
     * Returns the user's bookmarks whose updatedAt is 0, deleted ones included, so soft deletions
     * made by deleteBookmark are reported for sync.
     */
    @Override
    public ArrayList<Bookmark> getBookmarksByUserAndToSync(String user) {

        Realm realm = Realm.getDefaultInstance();

        RealmResults<RealmBookmark> bookmarks = realm.where(RealmBookmark.class)
                .equalTo("userInput.user",user)
                .equalTo("userInput.updatedAt", 0)
                .findAll();

        ArrayList<Bookmark> results = toBookmarks(bookmarks);

        realm.close();

        return results;
    }

    /**
     * Returns the user's bookmarks on one page of one book that aren't deleted; the empty list set
     * first is replaced by the converted results.
     */
    @Override
    public ArrayList<Bookmark> getBookmarksByUserPageAndContent(String user, String sharingId, String pageId) {
        ArrayList<Bookmark> results = new ArrayList<>();

        Realm realm = Realm.getDefaultInstance();

        RealmResults<RealmBookmark> bookmarks = realm.where(RealmBookmark.class)
                .equalTo("userInput.user",user)
                .equalTo("userInput.sharingId",sharingId)
                .equalTo("userInput.pageId",pageId)
                .equalTo("userInput.deleted",false)
                .findAll();

        results = toBookmarks(bookmarks);

        realm.close();

        return results;
    }

    /**
     * Returns info rows for a list of books, keyed by the id that matched. Each book is looked up
     * first by book id, then by project id. For example, a book with id b1 and project p1 whose
     * row exists only under project p1 lands under key p1, while a row found through b1 is stored
     * under b1. Books with no row are left out of the map.
     */
    @Override
    public HashMap<String, Book> getBooksInfos(String user, final ArrayList<Book> bookList) {
        Realm realm = Realm.getDefaultInstance();

        final HashMap<String,Book> bookInfos = new HashMap<>();

        // No row is written inside this transaction; it only reads.
        realm.executeTransaction(new Realm.Transaction() {

            @Override
            public void execute(Realm realm) {

                for(Book item : bookList) {

                    String itemKey = item.getId();

                    RealmBook realmBook = realm.where(RealmBook.class)
                            .equalTo("bookId",itemKey)
                            .equalTo("assignmentId","")
                            .equalTo("user",user)
                            .findFirst();

                    // Fall back to the project id when no entry matches the book id
                    if(realmBook == null) {
                        itemKey = item.getProjectId();
                        realmBook = realm.where(RealmBook.class)
                                .equalTo("projectId",itemKey)
                                .equalTo("assignmentId","")
                                .equalTo("user",user)
                                .findFirst();
                    }

                    if(realmBook != null) {
                        // The returned Book always carries the caller's book id, even when the row
                        // was found through the project id.
                        Book book = new Book( item.getId());
                        RealmMapper.copyBookFromRealm(book,realmBook);
                        bookInfos.put(itemKey,book);
                    }

                }

            }

        });

        realm.close();

        return bookInfos;
    }

    /**
     * Converts live results into plain Books built from each row's stored book id. It has to run
     * before the Realm is closed, because the results can't be read afterwards.
     */
    private ArrayList<Book> toBooks(RealmResults<RealmBook> realmBooks) {
        ArrayList<Book> results = new ArrayList<>();

        for (RealmBook realmBook : realmBooks) {

            Book book = new Book( realmBook.getBookId());
            RealmMapper.copyBookFromRealm(book,realmBook);

            results.add(book);
        }

        return results;
    }

    /**
     * Returns the stored dont-show-update-message value for the user and project, or the empty
     * string when there is no row or the stored value is null.
     */
    @Override
    public String getDontShowUpdateMessage(String user, String sharingId) {
        Realm realm = Realm.getDefaultInstance();

        String result = "";

        RealmBook realmBook = realm.where(RealmBook.class)
                .equalTo("projectId",sharingId)
                .equalTo("user",user)
                .findFirst();
        if(realmBook != null) {
            result = realmBook.getDontShowUpdateMessage();
        }

        realm.close();

        return result != null ? result : "";
    }

    /**
     * Returns the user's exercises whose updatedAt is 0, deleted ones included.
     */
    @Override
    public ArrayList<Exercise> getExercicesByUserAndToSync(String user) {

        Realm realm = Realm.getDefaultInstance();

        RealmResults<RealmExercise> realmExercises = realm.where(RealmExercise.class)
                .equalTo("userInput.user",user)
                .equalTo("userInput.updatedAt", 0)
                .findAll();

        ArrayList<Exercise> results = toExercises(realmExercises);

        realm.close();

        return results;
    }

    /**
     * Returns all of the user's exercises that aren't deleted, across all books.
     */
    @Override
    public ArrayList<Exercise> getExercisesByUser(String user) {
        Realm realm = Realm.getDefaultInstance();

        RealmResults<RealmExercise> exercises = realm.where(RealmExercise.class)
                .equalTo("userInput.user",user)
                .equalTo("userInput.deleted",false)
                .findAll();

        ArrayList<Exercise> results = toExercises(exercises);
        realm.close();

        return results;
    }

    @Override
    public ArrayList<Exercise> getExercisesByUserAndBook(String user, String sharingId) {

        Realm realm = Realm.getDefaultInstance();

        RealmResults<RealmExercise> realmExercises = realm.where(RealmExercise.class)
                .equalTo("userInput.user",user)
                .equalTo("userInput.sharingId",sharingId)
                .equalTo("userInput.deleted",false)
                .findAll();

        ArrayList<Exercise> results = toExercises(realmExercises);

        realm.close();

        return results;
    }

    @Override
    public ArrayList<Exercise> getExercisesByUserPageAndContent(String user, String sharingId, String pageId) {

        Realm realm = Realm.getDefaultInstance();

        RealmResults<RealmExercise> realmExercises = realm.where(RealmExercise.class)
                .equalTo("userInput.user",user)
                .equalTo("userInput.sharingId",sharingId)
                .equalTo("userInput.pageId",pageId)
                .equalTo("userInput.deleted",false).findAll();

        ArrayList<Exercise> results = toExercises(realmExercises);

        realm.close();

        return results;
    }

    /**
     * Returns a plain copy of the user's highlight with the given id, whether deleted or not, or
     * null when it is missing.
     */
    @Override
    public Highlight getHighlightByUserAndId(String user,  String highlightId) {

        Highlight result = null;
        Realm realm = Realm.getDefaultInstance();

        RealmHighlight realmHighlight = realm.where(RealmHighlight.class)
                .equalTo("userInput.user",user)
                .equalTo("userInput.id",highlightId)
                .findFirst();
        // A highlight whose user-input link is null is treated as missing and isn't passed to the
        // mapper.
        if(realmHighlight != null && realmHighlight.getUserInput() != null) {
            result = new Highlight();
            RealmMapper.copyHighlightFromRealm(result,realmHighlight);
        }

        realm.close();

        return result;
    }

    @Override
    public ArrayList<Highlight> getHighlightsByUser(String user) {

        Realm realm = Realm.getDefaultInstance();

        RealmResults<RealmHighlight> realmHighlights = realm.where(RealmHighlight.class)
                .equalTo("userInput.user",user)
                .equalTo("userInput.deleted",false)
                .findAll();

        ArrayList<Highlight> results = toHighlights(realmHighlights);

        realm.close();

        return results;
    }

    @Override
    public ArrayList<Highlight> getHighlightsByUserAndBook(String user, String sharingId) {

        Realm realm = Realm.getDefaultInstance();

        RealmResults<RealmHighlight> realmHighlights = realm.where(RealmHighlight.class)
                .equalTo("userInput.user",user)
                .equalTo("userInput.sharingId",sharingId)
                .equalTo("userInput.deleted",false)
                .findAll();

        ArrayList<Highlight> results = toHighlights(realmHighlights);

        realm.close();

        return results;
    }

    @Override
    public ArrayList<Highlight> getHighlightsByUserAndToSync(String user) {

        Realm realm = Realm.getDefaultInstance();

        RealmResults<RealmHighlight> realmhighlights = realm.where(RealmHighlight.class)
                .equalTo("userInput.user",user)
                .equalTo("userInput.updatedAt", 0)
                .findAll();

        ArrayList<Highlight> results = toHighlights(realmhighlights);

        realm.close();

        return results;
    }

    /**
     * Returns the user's highlights on one page of one book that aren't deleted; the query
     * parameters are logged first.
     */
    @Override
    public ArrayList<Highlight> getHighlightsByUserPageAndContent(String user, String sharingId, String pageId) {

        ArrayList<Highlight> results = new ArrayList<>();

        Log.d(logTag,String.format("getHighlightsByUserPageAndContent :\n\tuser=%s\n\tsharingId=%s\n\tpageId=%s",user,sharingId,pageId));

        // A null sharing id returns the empty list without opening a Realm.
        if (sharingId == null)
            return results;

        Realm realm = Realm.getDefaultInstance();

        RealmResults<RealmHighlight> realmHighlights = realm.where(RealmHighlight.class)
                .equalTo("userInput.user",user)
                .equalTo("userInput.sharingId",sharingId)
                .equalTo("userInput.pageId",pageId)
                .equalTo("userInput.deleted",false)
                .findAll();

        results = toHighlights(realmHighlights);

        realm.close();

        return results;
    }

    /**
     * Converts highlights into plain objects; like the other to… helpers, it must run while the
     * Realm is open.
     */
    private ArrayList<Highlight> toHighlights(RealmResults<RealmHighlight> realmHighlights) {
        ArrayList<Highlight> results = new ArrayList<>();

        for (RealmHighlight realmHighlight : realmHighlights) {

            Highlight highlight = new Highlight();
            RealmMapper.copyHighlightFromRealm(highlight,realmHighlight);

            results.add(highlight);
        }

        return results;
    }

    /**
     * Converts exercises into plain objects, with the same open-Realm requirement as the other to…
     * helpers.
     */
    private ArrayList<Exercise> toExercises(RealmResults<RealmExercise> realmExercises) {
        ArrayList<Exercise> results = new ArrayList<>();

        for (RealmExercise realmExercise : realmExercises) {

            Exercise exercise = new Exercise(2);
            RealmMapper.copyExerciseFromRealm(exercise,realmExercise);

            results.add(exercise);
        }

        return results;
    }

    /**
     * Returns the installation date stored for the user and book, or null if the book isn't
     * installed for that user.
     */
    @Override
    public Date getInstallationDate(String user, String bookId) {

        Date result = null;

        Realm realm = Realm.getDefaultInstance();

        RealmBookInstallation bookInstall = realm.where(RealmBookInstallation.class).equalTo("bookId",bookId).equalTo("user",user).findFirst();

        if(bookInstall != null) {
            result = bookInstall.getInstallationDate();
        }
        realm.close();

        return result;
    }

    /**
     * Returns the user's installer state rows as plain Installations keyed by installation id.
     */
    @Override
    public HashMap<String, Installation> getInstallations(Context context, String user) {

        HashMap<String,Installation> result = new HashMap<>();

        Realm realm = Realm.getDefaultInstance();

        RealmResults<RealmInstallation> installations = realm.where(RealmInstallation.class).equalTo("user",user).findAll();

        Installation installation;

        if(installations != null) {
            for (RealmInstallation realmInstall : installations) {
                installation = new Installation();
                RealmMapper.copyInstallationFromRealm(installation,realmInstall);
                result.put(installation.getId(), installation);
            }
        }
        realm.close();

        return result;

    }

    /**
     * Returns a plain Book rebuilt from the user's installation row, or null when the book isn't
     * installed for that user.
     */
    @Override
    public Book getInstalledBook(String user, String bookId) {
        Realm realm = Realm.getDefaultInstance();

        realm.beginTransaction();

        Book result = null;
        RealmBookInstallation bookInstall = realm.where(RealmBookInstallation.class).equalTo("bookId",bookId).equalTo("user",user).findFirst();
        if(bookInstall != null) {
            result = new Book( bookId);
            RealmMapper.copyBookFromInstallation(result,bookInstall);
        }

        realm.commitTransaction();

        realm.close();
        return result;
    }

    /**
     * Returns the user's stored answers whose sended flag equals isSent, copied into plain
     * LMSAnswer objects; passing false gives the answers still to be sent.
     */
    @Override
    public ArrayList<LMSAnswer> getLMSAnswers(String userId, Boolean isSent) {

        Realm realm = Realm.getDefaultInstance();

        RealmResults<RealmLMSAnswers> realmAnswers =
                realm.where(RealmLMSAnswers.class).equalTo("user",userId).equalTo("sended",isSent).findAll();

        ArrayList<LMSAnswer> results = new ArrayList<>();

        Log.d(logTag,"getLMSAnswers sended=" + isSent + " " + realmAnswers.size() + "answer(s)");

        LMSAnswer answer;

        for (RealmLMSAnswers realmAnswer : realmAnswers) {

            answer = new LMSAnswer();

            RealmMapper.copyLmsAnswerFromRealm(answer,realmAnswer);

            results.add(answer);

        }

        realm.close();

        return results;

    }


    /**
     * Returns the user's last sync time as stored by setLastSyncDate, or 0 for a user with no row.
     */
    @Override
    public long getLastSyncDate(String userId) {

        Realm realm = Realm.getDefaultInstance();

        RealmUser realmUser = realm.where(RealmUser.class).equalTo("id",userId).findFirst();

        long syncDateResult = 0;

        if(realmUser != null)
            syncDateResult = realmUser.getLastsyncdate();

        realm.close();

        return syncDateResult;
    }

    /**
     * Same as getLastSyncDate, but for the separate user-content-infos sync time.
     */
    @Override
    public long getLastSyncDateForUserContentInfos(String userId) {
        Realm realm = Realm.getDefaultInstance();

        RealmUser realmUser = realm.where(RealmUser.class).equalTo("id", userId).findFirst();

        long syncDateResult = 0;

        if (realmUser != null)
            syncDateResult = realmUser.getLastUserContentInfosDateSync();

        realm.close();

        return syncDateResult;
    }

    /**
     * Returns a plain copy of the user's note with the given id if it isn't deleted, otherwise
     * null. Exceptions are logged rather than thrown; if one happens during the copy, the partly
     * filled Note is returned.
     */
    @Override
    public Note getNoteByUserAndId(String user,  String noteId) {

        Note result = null;
        Realm realm = Realm.getDefaultInstance();

        try {

            RealmNote realmNote = realm.where(RealmNote.class)
                    .equalTo("userInput.user", user)
                    .equalTo("userInput.id", noteId)
                    .equalTo("userInput.deleted", false)
                    .findFirst();

            if (realmNote != null) {
                result = new Note();
                RealmMapper.copyNoteFromRealm(result, realmNote);
            }
        }
        catch(Exception e) {
            Log.e(logTag,e.getMessage());
        }

        realm.close();

        return result;
    }

    /**
     * Returns the user's notes that aren't deleted. An exception is logged, and whatever list
     * exists at that point is returned.
     */
    @Override
    public ArrayList<Note> getNotesByUser(String user) {

        ArrayList<Note> results = new ArrayList<>();

        Realm realm = Realm.getDefaultInstance();

        try {

            RealmResults<RealmNote> realmNotes = realm.where(RealmNote.class)
                    .equalTo("userInput.user", user)
                    .equalTo("userInput.deleted", false)
                    .findAll();

            results = toNotes(realmNotes);

        }
        catch(Exception e) {
            Log.e(logTag,e.getMessage());
        }
        realm.close();

        return results;
    }

    @Override
    public ArrayList<Note> getNotesByUserAndBook(String user, String sharingId) {

        ArrayList<Note> results = new ArrayList<>();

        Realm realm = Realm.getDefaultInstance();

        try {

            RealmResults<RealmNote> realmNotes = realm.where(RealmNote.class)
                    .equalTo("userInput.user", user)
                    .equalTo("userInput.sharingId", sharingId)
                    .equalTo("userInput.deleted", false)
                    .findAll();

            results = toNotes(realmNotes);
        }
        catch(Exception e) {
            Log.e(logTag,e.getMessage());
        }

        realm.close();

        return results;
    }

    /**
     * Returns the user's notes whose updatedAt is 0, deleted ones included.
     */
    @Override
    public ArrayList<Note> getNotesByUserAndToSync(String user) {

        ArrayList<Note> results = new ArrayList<>();

        Realm realm = Realm.getDefaultInstance();

        try {

            RealmResults<RealmNote> realmNotes = realm.where(RealmNote.class)
                    .equalTo("userInput.user", user)
                    .equalTo("userInput.updatedAt", 0)
                    .findAll();

            results = toNotes(realmNotes);

        }
        catch(Exception e) {
            Log.e(logTag,e.getMessage());
        }
        realm.close();

        return results;
    }

    @Override
    public ArrayList<Note> getNotesByUserPageAndContent(String user, String sharingId, String pageId) {

        ArrayList<Note> results = new ArrayList<>();

        Realm realm = Realm.getDefaultInstance();

        try {
            RealmResults<RealmNote> realmNotes = realm.where(RealmNote.class)
                    .equalTo("userInput.user", user)
                    .equalTo("userInput.pageId", pageId)
                    .equalTo("userInput.sharingId", sharingId)
                    .equalTo("userInput.deleted", false)
                    .findAll();

            results = toNotes(realmNotes);
        }
        catch(Exception e) {
            Log.e(logTag,e.getMessage());
        }

        realm.close();

        return results;
    }

    /**
     * Converts notes one by one. If a copy throws, the loop stops and the notes converted so far
     * are returned, so a caller can get a shorter list with no error raised.
     */
    private ArrayList<Note> toNotes(RealmResults<RealmNote> realmNotes) {
        ArrayList<Note> results = new ArrayList<>();

        try {
            for (RealmNote realmNote : realmNotes) {

                Note note = new Note();
                RealmMapper.copyNoteFromRealm(note, realmNote);

                results.add(note);
            }
        }
        catch(Exception e) {
            Log.e(logTag,e.getMessage());
        }

        return results;
    }

    /**
     * Lists the indexed pages of one book with their local paths; the list is empty when the book
     * has none.
     */
    @Override
    public ArrayList<IndexationPage> getPageIndexations(String bookId) {

        ArrayList<IndexationPage> results = new ArrayList<>();
        Realm realm = Realm.getDefaultInstance();

        RealmResults<RealmIndexationPage> indexation = realm.where(RealmIndexationPage.class).equalTo("bookId", bookId).findAll();

        for(RealmIndexationPage item : indexation) {
            results.add(new IndexationPage(item.getBookId(), item.getPageId(), item.getLocalPath()));
        }

        realm.close();
        return results;
    }

    /**
     * Returns the user's project row that isn't tied to an assignment. Unlike getBookInfos, the
     * returned Book takes its id from the stored row.
     */
    @Override
    public Book getProjectInfos(String user, String sharingId) {
        Book result = null;
        Realm realm = Realm.getDefaultInstance();

        RealmBook realmBook = realm.where(RealmBook.class)
                .equalTo("projectId",sharingId)
                .equalTo("assignmentId","")
                .equalTo("user",user)
                .findFirst();
        if(realmBook != null) {
            result = new Book(realmBook.getBookId());
            RealmMapper.copyBookFromRealm(result,realmBook);
        }

        realm.close();

        return result;
    }

    /**
     * Returns the user's purchases still awaiting validation. The helper fills the list inside a
     * synchronous transaction, so the list is complete when executeTransaction returns.
     */
    @Override
    public ArrayList<PurchaseInfos> getPurchasesToValidate(String username) {
        ArrayList<PurchaseInfos> result = new ArrayList<>();

        Realm realm = Realm.getDefaultInstance();

        realm.executeTransaction((Realm catchRealm) -> { DatabaseManagerRealm.collectPurchases(username, result, catchRealm); });

        realm.close();

        return result;
    }

    /**
     * Lists the ids of every user row; saveLoginHistory and the sync-date setters are what create
     * those rows.
     */
    @Override
    public ArrayList<String> getUserIds(Context context) {
        ArrayList<String> usernames = new ArrayList<>();

        Realm realm = Realm.getDefaultInstance();

        RealmResults<RealmUser> realmUsers = realm.where(RealmUser.class).findAll();

        for (RealmUser realmUser : realmUsers) {
            usernames.add(realmUser.getId());
        }

        realm.close();

        return usernames;

    }

    /**
     * Lists the user of each installation row for the book. addBookInstallation keeps one row per
     * user and book, so each user normally appears once.
     */
    @Override
    public ArrayList<String> getUsersByInstalledBook(String bookId) {
        ArrayList<String> usernames = new ArrayList<>();

        Realm realm = Realm.getDefaultInstance();

        RealmResults<RealmBookInstallation> results = realm.where(RealmBookInstallation.class).equalTo("bookId", bookId).findAll();

        for (RealmBookInstallation result : results) {
            usernames.add(result.getUser());
        }

        realm.close();

        return usernames;
    }

    /**
     * True when at least one indexed book exists, for any book.
     */
    @Override
    public boolean hasBookIndexation() {
        Realm realm = Realm.getDefaultInstance();

        boolean has = realm.where(RealmIndexationBook.class).count() > 0;

        realm.close();

        return has;
    }

    /**
     * True when the user has at least one purchase in state 0, the state createPurchaseIfAbsent
     * gives new purchases.
     */
    @Override
    public boolean hasPurchaseToValidate(String username) {

        Realm realm = Realm.getDefaultInstance();

        long result = realm.where(RealmInAppPurchase.class)
                .equalTo("user",username)
                .equalTo("state", 0)
                .count();

        realm.close();

        return (result > 0);
    }

    /**
     * True when any cached API call of this type exists, whatever its login or ids.
     */
    @Override
    public boolean hasType(String type) {

        Realm realm = Realm.getDefaultInstance();

        long result =
                realm.where(RealmAPICallHistory.class)
                     .equalTo("type", type)
                     .count();

        realm.close();

        return (result > 0);
    }

    /**
     * Must run before any other method, since all of them go through Realm.getDefaultInstance,
     * which needs the default configuration set here.
     */
    @Override
    public void init(Context context) {
        Realm.init(context);

        // The configuration names the database file, limits the schema to this library's module,
        // and allows synchronous writes on the main thread, which the many blocking transactions
        // in this class may need. When a model class changes, the schema version must be raised
        // and DatabaseMigrationRealm must handle the step, or opening the file fails with a
        // migration error.
        RealmConfiguration config = new RealmConfiguration.Builder()
                .name("gtcore.realm")
                .modules(new CoreLibraryModule())
                .allowWritesOnUiThread(true)
                .schemaVersion(28)
                .migration(new DatabaseMigrationRealm())
                .build();
        // Setting it as the default lets every other method call getDefaultInstance without
        // passing a configuration.
        Realm.setDefaultConfiguration(config);

    }

    /**
     * True when an installation row exists for the user and book.
     */
    @Override
    public boolean isBookInstalled(String user, String bookId) {
        Realm realm = Realm.getDefaultInstance();

        boolean isInstalled = realm.where(RealmBookInstallation.class).equalTo("bookId",bookId).equalTo("user",user).findFirst() != null;
        realm.close();

        return isInstalled;
    }

    /**
     * True when the user has a bookmark on this page of this book that isn't deleted; the count
     * runs in the database.
     */
    @Override
    public boolean isPageBookmarked(String user, String pageId, String sharingId) {
        Realm realm = Realm.getDefaultInstance();

        long result = realm.where(RealmBookmark.class).equalTo("userInput.user",user)
                                            .equalTo("userInput.pageId",pageId)
                                            .equalTo("userInput.sharingId",sharingId)
                                            .equalTo("userInput.deleted",false)
                             .count();
        realm.close();

        return result > 0;
    }

    /**
     * Parses each stats row of the user into a BookStats and caches it under the user plus the id
     * read from the JSON, so later loadBookStats calls for those books skip the database.
     */
    @Override
    public ArrayList<BookStats> loadAllBooksStats(String user) {

        Realm realm = Realm.getDefaultInstance();

        RealmResults<RealmStats> realmStats = realm.where(RealmStats.class).equalTo("user",user).findAll();

        ArrayList<BookStats> bookStats = new ArrayList<>();
        BookStats stats;
        Gson gson = new Gson();
        for(RealmStats item : realmStats) {
            // Gson maps the stored JSON text onto BookStats by field name.
            stats =  gson.fromJson(item.getData(), BookStats.class);

            bookStats.add(stats);
            bookStatsCache.put(user + stats.id, stats);
        }

        realm.close();

        return bookStats;
    }

    @Override
    public long loadAssignmentSpentTime(String user, String id) {

        long result = 0;

        Realm realm = Realm.getDefaultInstance();

        RealmAssignmentEvaluation realmAssignmentEvaluation = realm.where(RealmAssignmentEvaluation.class)
                .equalTo("user",user)
                .equalTo("id",id)
                .findFirst();

        if(realmAssignmentEvaluation != null)
            result = realmAssignmentEvaluation.getSpentTime();

        realm.close();

        return result;
    }

    /**
     * Returns stats from the cache when present; otherwise it parses the stored JSON and caches
     * the result. Returns null when the user has no stats for the id.
     */
    @Override
    public BookStats loadBookStats(String user, String id) {

        // A cache hit returns without opening a Realm.
        BookStats stats = bookStatsCache.get(user+id);

        if(stats == null) {
            Realm realm = Realm.getDefaultInstance();

            RealmStats realmStats = realm.where(RealmStats.class).equalTo("user", user).equalTo("id", id).findFirst();

            if(realmStats != null) {
                stats = new Gson().fromJson(realmStats.getData(), BookStats.class);
                bookStatsCache.put(user + id, stats);
            }
            else
                bookStatsCache.put(user + id, null);
            realm.close();
        }


        return stats;
    }

    /**
     * Returns the JSON data of the newest cached call for this app id, login and type, or null.
     * Rows are sorted by date ascending, so the last one is the newest; saveAPICall keeps only one
     * row per key in any case.
     */
    @Override
    public String loadLastAPICall(String app_id, String login, String type) {

        Realm realm = Realm.getDefaultInstance();
        String resultData = null;

        RealmResults<RealmAPICallHistory> results =
                realm.where(RealmAPICallHistory.class)
                        .equalTo("appStudio_id", app_id)
                        .equalTo("login", login)
                        .equalTo("type", type)
                        .sort("date")
                        .findAll();

        if(results.size() > 0) {

            RealmAPICallHistory lastData = results.last();

            resultData = lastData.getData();
        }

        realm.close();

        return resultData;
    }

    /**
     * Same lookup, keyed by editor id instead of app id.
     */
    @Override
    public String loadLastAPICall(int editor_id, String login, String type) {

        Realm realm = Realm.getDefaultInstance();
        String resultData = null;

        RealmResults<RealmAPICallHistory> results =
                realm.where(RealmAPICallHistory.class)
                        .equalTo("editor", editor_id)
                        .equalTo("login", login)
                        .equalTo("type", type)
                        .sort("date")
                        .findAll();

        if(results.size() > 0) {

            RealmAPICallHistory lastData = results.last();

            resultData = lastData.getData();
        }

        realm.close();

        return resultData;
    }

    /**
     * Returns the first stored credential row as plain UserCredentials, or null when none is
     * stored.
     */
    @Override
    public UserCredentials loadLastLoggedUser(Context context) {

        Realm realm = Realm.getDefaultInstance();

        RealmResults<RealmUserCredentials> realmUsers = realm.where(RealmUserCredentials.class).findAll();

        UserCredentials credentials = null;

        if(realmUsers.size() > 0) {
            // copyFromRealm detaches the row into an unmanaged copy before it is mapped.
            RealmUserCredentials user = realm.copyFromRealm(realmUsers.get(0));

            credentials = new UserCredentials();
            RealmMapper.copyCredentialsFromRealm(credentials, user);
        }

        realm.close();

        return credentials;
    }

    /**
     * Marks the user's purchase with this order id as failed; an unknown order id changes nothing.
     */
    @Override
    public void purchaseFailed(String username, String orderId) {

        Realm realm = Realm.getDefaultInstance();

        realm.executeTransaction((Realm catchRealm) -> { DatabaseManagerRealm.setPurchaseFailedState(username, orderId, catchRealm); });

        realm.close();

    }

    /**
     * Marks the user's purchase with this order id as refunded; an unknown order id changes
     * nothing.
     */
    @Override
    public void purchaseRefunded(String username, String orderId) {

        Realm realm = Realm.getDefaultInstance();

        realm.executeTransaction((Realm catchRealm) -> { DatabaseManagerRealm.setPurchaseRefundedState(username, orderId, catchRealm); });

        realm.close();

    }

    /**
     * Hard-deletes every info row of the user with this book id, whatever its project or
     * assignment id.
     */
    public void removeBook(String user, String bookId) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();

        realm.where(RealmBook.class)
                .equalTo("bookId",bookId)
                .equalTo("user", user)
                .findAll()
                .deleteAllFromRealm();

        realm.commitTransaction();
        realm.close();
    }

    /**
     * Deletes a book's indexation rows and its page rows in one transaction. Errors are printed
     * and swallowed inside the callback, so the transaction still commits whatever was deleted
     * before the error.
     */
    @Override
    public void removeBookIndexation(String bookId) {

        Realm realm = Realm.getDefaultInstance();

        realm.executeTransaction(new Realm.Transaction() {

            @Override
            public void execute(Realm realm) {

                try {
                    RealmResults<RealmIndexationBook> indexation = realm.where(RealmIndexationBook.class).equalTo("bookId", bookId).findAll();

                    // Pages are deleted only when at least one book row exists; the first pass
                    // removes all of them, so any later pass finds nothing.
                    for (int c = 0; c < indexation.size(); c++) {
                        realm.where(RealmIndexationPage.class).equalTo("bookId", bookId).findAll().deleteAllFromRealm();
                    }

                    indexation.deleteAllFromRealm();
                }
                catch(Exception err) {
                    err.printStackTrace();
                }

            }

        });

        realm.close();

    }

    /**
     * Removes the user's installation rows for the book; with no rows the transaction changes
     * nothing.
     */
    @Override
    public void removeBookInstallation(String user, String bookId) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.where(RealmBookInstallation.class).equalTo("bookId",bookId).equalTo("user",user).findAll().deleteAllFromRealm();
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Hard-deletes all of the user's bookmarks in one book, deleted or not; their linked
     * user-input rows stay.
     */
    @Override
    public void removeBookmarksByUserAndBook(String user, String sharingId) {
        Realm realm = Realm.getDefaultInstance();

        RealmResults<RealmBookmark> results = realm.where(RealmBookmark.class)
                .equalTo("userInput.user", user)
                .equalTo("userInput.sharingId", sharingId)
                .findAll();

        if(results != null) {
            realm.beginTransaction();
            results.deleteAllFromRealm();
            realm.commitTransaction();
        }

        realm.close();
    }

    /**
     * Hard-deletes the user's highlights in one book that aren't deleted; soft-deleted ones are
     * left in place.
     */
    @Override
    public void removeHighlightsByUserAndBook(String user, String sharingId) {

        Realm realm = Realm.getDefaultInstance();

        RealmResults<RealmHighlight> results = realm.where(RealmHighlight.class)
                .equalTo("userInput.user", user)
                .equalTo("userInput.sharingId", sharingId)
                .equalTo("userInput.deleted",false)
                .findAll();

        if(results != null) {
            realm.beginTransaction();
            results.deleteAllFromRealm();
            realm.commitTransaction();
        }

        realm.close();
    }

    /**
     * Hard-deletes the installer state rows matched by user and installer id.
     */
    @Override
    public void removeInstallation(Context context, BaseInstaller installer) {
        Log.i(logTag,"addInstallation " + installer.getUser() + " " + installer.getId());

        Realm realm = Realm.getDefaultInstance();
        RealmResults<RealmInstallation> installs = realm.where(RealmInstallation.class).equalTo("user",installer.getUser()).equalTo("id",installer.getId()).findAll();

        if(installs != null) {
            realm.beginTransaction();
            installs.deleteAllFromRealm();
            realm.commitTransaction();
        }

        realm.close();
    }

    /**
     * Hard-deletes all of the user's notes in a book, then removes, for every user, each highlight
     * whose id matches one of those notes' highlight ids.
     */
    @Override
    public void removeNotesByUserAndBook(String user, String sharingId) {

        Realm realm = Realm.getDefaultInstance();

        RealmResults<RealmNote> results = realm.where(RealmNote.class)
                .equalTo("userInput.user", user)
                .equalTo("userInput.sharingId", sharingId)
                .findAll();

        ArrayList<String> ids = new ArrayList<>();

        // Highlight ids are collected before the delete, because deleted rows can no longer be
        // read.
        for(RealmNote note : results) {
            ids.add(note.getHighlightId());
        }

        if(results.size() > 0) {
            realm.beginTransaction();
            results.deleteAllFromRealm();
            realm.commitTransaction();
        }

        realm.close();

        // Runs after this Realm is closed and opens its own instance and transaction.
        deleteHighlightsByIds(ids);
    }

    /**
     * Deletes one page row of a book; errors are printed and swallowed.
     */
    @Override
    public void removePageIndexation(String bookId, String pageId) {

        Realm realm = Realm.getDefaultInstance();

        realm.executeTransaction( new Realm.Transaction() {

            @Override
            public void execute(Realm realm) {

                try {
                    realm.where(RealmIndexationPage.class).equalTo("bookId", bookId).equalTo("pageId", pageId).findAll().deleteAllFromRealm();
                }
                catch(Exception err) {
                    err.printStackTrace();
                }
            }

        });

        realm.close();

    }

    /**
     * Changes the type of every cached API call with the old type to the new one in a single
     * transaction; nothing is logged when none match.
     */
    @Override
    public void renameLastAPICallType(String oldName, String newName) {

        try(Realm realm = Realm.getDefaultInstance()) {

            realm.executeTransaction(new Realm.Transaction() {

                @Override
                public void execute(Realm realm) {

                    RealmResults<RealmAPICallHistory> requests = realm.where(RealmAPICallHistory.class).equalTo("type", oldName).findAll();

                    if(requests.size() > 0) {

                        for (RealmAPICallHistory request : requests) {
                            request.setType(newName);
                        }

                        Log.d(logTag, "renameLastAPICallType " + requests.size());

                    }



                }

            });

        }

    }

    /**
     * Stores the JSON form of data, dated now, as the single cached result for this app id, login
     * and type, replacing any earlier rows.
     */
    @Override
    public void saveAPICall(String appStudio_id, String login, String type, Object data) {

        Realm realm = Realm.getDefaultInstance();

        RealmResults<RealmAPICallHistory> requestHistory = realm.where(RealmAPICallHistory.class)
                .equalTo("appStudio_id", appStudio_id)
                .equalTo("login", login)
                .equalTo("type", type)
                .findAll();

        // Deleting and inserting run as two transactions, so for a moment no row exists for the
        // key, and a failed insert leaves the key with no row at all.
        realm.executeTransaction(new Realm.Transaction() {

            @Override
            public void execute(Realm realm) {

                requestHistory.deleteAllFromRealm();

            }

        });

        realm.executeTransaction(new Realm.Transaction() {

            @Override
            public void execute(Realm realm) {

                RealmAPICallHistory history = realm.createObject(RealmAPICallHistory.class);
                history.setDate(new Date());
                history.setAppStudio_id(appStudio_id);
                history.setLogin(login);
                history.setType(type);
                // Gson serializes data by reflection; loadLastAPICall hands this string back
                // unparsed.
                String json = new Gson().toJson(data);

                history.setData(json);

            }

        });

        realm.close();

    }

    /**
     * Same as the app-id overload, but keyed by editor id.
     */
    @Override
    public void saveAPICall(int editor_id, String login, String type, Object data) {

        Realm realm = Realm.getDefaultInstance();

        RealmResults<RealmAPICallHistory> requestHistory = realm.where(RealmAPICallHistory.class)
                .equalTo("editor", editor_id)
                .equalTo("login", login)
                .equalTo("type", type)
                .findAll();

        realm.executeTransaction(new Realm.Transaction() {

            @Override
            public void execute(Realm realm) {

                requestHistory.deleteAllFromRealm();

            }

        });

        realm.executeTransaction(new Realm.Transaction() {

            @Override
            public void execute(Realm realm) {

                RealmAPICallHistory history = realm.createObject(RealmAPICallHistory.class);
                history.setDate(new Date());
                history.setEditor(editor_id);
                history.setLogin(login);
                history.setType(type);
                String json = new Gson().toJson(data);

                history.setData(json);

            }

        });

        realm.close();

    }


    /**
     * Creates or replaces the report text for the user and assignment id.
     */
    @Override
    public void saveAssignmentReport(String user, String id, String report) {
        Realm realm = Realm.getDefaultInstance();

        RealmAssignmentReport realmAssignmentReport = realm.where(RealmAssignmentReport.class)
                .equalTo("user",user)
                .equalTo("id", id)
                .findFirst();

        realm.beginTransaction();
        if(realmAssignmentReport == null) {
            realmAssignmentReport = realm.createObject(RealmAssignmentReport.class);
            realmAssignmentReport.setUser(user);
            realmAssignmentReport.setId(id);
        }
        realmAssignmentReport.setReport(report);
        realm.commitTransaction();

        realm.close();

    }

    /**
     * Stores time as given, replacing the previous value; no unit conversion happens here, unlike
     * in updateAssignmentEvaluation.
     */
    @Override
    public void saveAssignmentSpentTime(String user, String id, long time) {

        Realm realm = Realm.getDefaultInstance();

        RealmAssignmentEvaluation realmAssignmentEvaluation = realm.where(RealmAssignmentEvaluation.class)
                .equalTo("user",user)
                .equalTo("id",id)
                .findFirst();

        realm.beginTransaction();
        if(realmAssignmentEvaluation == null) {
            realmAssignmentEvaluation = realm.createObject(RealmAssignmentEvaluation.class);
            realmAssignmentEvaluation.setUser(user);
            realmAssignmentEvaluation.setId(id);

        }
        realmAssignmentEvaluation.setSpentTime(time);

        realm.commitTransaction();

        realm.close();

    }

    /**
     * Creates or updates the user's accessibility row for the sharing id in one transaction.
     */
    @Override
    public void saveBookAccessibility(String user, Accessibility accessibility, boolean ignoreUpdate) {

        Realm realm = Realm.getDefaultInstance();

        realm.executeTransaction(new Realm.Transaction() {

            @Override
            public void execute(Realm realm) {

                RealmBookAccessibility realmAccessibility = realm.where(RealmBookAccessibility.class)
                        .equalTo("userId",user)
                        .equalTo("sharingId",accessibility.getSharingId())
                        .findFirst();

                if(realmAccessibility == null) {
                    realmAccessibility = realm.createObject(RealmBookAccessibility.class);
                    realmAccessibility.setUserId(user);
                    realmAccessibility.setSharingId(accessibility.getSharingId());
                }

                RealmMapper.copyAccessibilityToRealm(realmAccessibility,accessibility);

                // With ignoreUpdate the row's update call is skipped;
                // getBookAccessibilityByUserAndToSync picks rows by updatedAt 0.
                if(!ignoreUpdate)
                    realmAccessibility.update();
            }

        });

        realm.close();

    }



    /**
     * Writes the stats to the user's row for id, creating the row with the user if needed. The
     * cache under user plus id is updated only after the commit, so a failed write leaves the
     * cache as it was.
     */
    @Override
    public void saveBookStats(String user, String id, BookStats stats) {
        Realm realm = Realm.getDefaultInstance();

        RealmStats realmStats = realm.where(RealmStats.class).equalTo("user",user).equalTo("id", id).findFirst();

        realm.beginTransaction();
        if(realmStats == null) {
            realmStats = realm.createObject(RealmStats.class);
            realmStats.setUser(user);
        }
        RealmMapper.copyStatsToRealm(realmStats,stats);
        realm.commitTransaction();
        realm.close();

        bookStatsCache.put(user + id,stats);
    }

    /**
     * Upserts one bookmark synchronously on the calling thread.
     */
    @Override
    public void saveBookmark(String user, Bookmark bookmark) {
        Realm realm = Realm.getDefaultInstance();

        realm.beginTransaction();

        upsertBookmark(realm, user, bookmark);

        realm.commitTransaction();

        realm.close();
    }

    /**
     * Upserts a list of bookmarks on a background thread and returns at once. The list is read
     * later on that thread, so it must stay unchanged until the transaction ends.
     */
    @Override
    public void saveBookmarks(final String user, final ArrayList<Bookmark> bookmarks) {
        Realm realm = Realm.getDefaultInstance();

        // The async body receives a separate Realm instance on the worker thread. The outer
        // instance stays open only so a callback can close it, and Realm requires a Looper on the
        // calling thread to deliver those callbacks.
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                for (Bookmark bookmark : bookmarks) {
                    upsertBookmark(realm, user, bookmark);
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                realm.close();
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                Log.e("saveBookmarks", "Error: " + (error.getMessage() != null ? error.getMessage() : ""));
                realm.close();
            }
        });
    }

    /**
     * Finds the bookmark by id, sharing id and user, or creates a row with a new linked user
     * input, then copies the model in. It opens no transaction, so the caller must already hold
     * one; both the single and the batch save use it that way.
     */
    private void upsertBookmark(Realm realm, final String user, Bookmark bookmark) {

        RealmUserInput realmUserInput;
        RealmBookmark realmBookmark;

        realmBookmark = realm.where(RealmBookmark.class)
                .equalTo("userInput.id",bookmark.getId())
                .equalTo("userInput.sharingId", bookmark.getSharingId())
                .equalTo("userInput.user", user)
                .findFirst();

        if( realmBookmark == null) {
            realmUserInput = realm.createObject(RealmUserInput.class);
            realmBookmark = realm.createObject(RealmBookmark.class);
            realmBookmark.setUserInput(realmUserInput);
        }
        RealmMapper.copyBookmarkToRealm(realmBookmark,bookmark);
        // The user is set after the copy, so the stored owner is always this argument, whatever
        // the model carried.
        realmBookmark.getUserInput().setUser(user);

    }

    /**
     * Upserts one exercise synchronously.
     */
    @Override
    public void saveExercise(String userId, Exercise exercise) {

        Realm realm = Realm.getDefaultInstance();

        realm.beginTransaction();

        upsertExercise(realm, userId, exercise);

        realm.commitTransaction();

        realm.close();
    }

    /**
     * Upserts a list of exercises on a background thread, closing the outer Realm in either
     * callback.
     */
    @Override
    public void saveExercises(final String userId, final ArrayList<Exercise> exercises) {

        Realm realm = Realm.getDefaultInstance();

        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                for (Exercise exercise : exercises) {
                    upsertExercise(realm, userId, exercise);
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                realm.close();
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                Log.e("saveExercises", "Error: " + (error.getMessage() != null ? error.getMessage() : ""));
                realm.close();
            }
        });

    }

    /**
     * Finds or creates the exercise row by id, sharing id and user, inside the caller's
     * transaction. Here the user is set only when the row is created, before the copy, unlike the
     * bookmark and highlight upserts.
     */
    private void upsertExercise(Realm realm, final String userId, Exercise exercise) {

        RealmExercise realmExercise;

        realmExercise = realm.where(RealmExercise.class)
                .equalTo("userInput.id", exercise.getId())
                .equalTo("userInput.sharingId", exercise.getSharingId())
                .equalTo("userInput.user", userId)
                .findFirst();

        if(realmExercise == null) {
            realmExercise = realm.createObject(RealmExercise.class);
            realmExercise.setUserInput(realm.createObject(RealmUserInput.class));
            realmExercise.getUserInput().setUser(userId);
        }

        // A failing copy is logged and swallowed, so one bad exercise doesn't abort a batch; a row
        // created above stays even when its copy fails.
        try {

            RealmMapper.copyExerciseToRealm(realmExercise, exercise);

        }
        catch(Exception e) {
            Log.e(logTag, String.format("saveExercise **ERROR !!** \nid=%s\nuserId=%s\npageId=%s", exercise.getId(), userId, exercise.getPageId()));
            Log.e(logTag,e.getMessage());
        }
    }

    /**
     * Upserts one highlight synchronously.
     */
    @Override
    public void saveHighlight(String user, Highlight highlight) {

        Realm realm = Realm.getDefaultInstance();

        realm.beginTransaction();

        upsertHighlight(realm, user, highlight);

        realm.commitTransaction();

        realm.close();
    }

    /**
     * Upserts a list of highlights on a background thread, closing the outer Realm in either
     * callback.
     */
    @Override
    public void saveHighlights(final String user, final ArrayList<Highlight> highlights) {
        Realm realm = Realm.getDefaultInstance();

        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                for (Highlight highlight : highlights) {
                    upsertHighlight(realm, user, highlight);
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                realm.close();
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                Log.e("saveHighlights", "Error: " + (error.getMessage() != null ? error.getMessage() : ""));
                realm.close();
            }
        });
    }

    /**
     * Finds or creates the highlight row by id, sharing id and user, copies the model in, then
     * sets the user last; needs an open transaction.
     */
    private void upsertHighlight(Realm realm, final String user, Highlight highlight) {
        RealmHighlight realmHighlight;

        realmHighlight = realm.where(RealmHighlight.class)
                .equalTo("userInput.id", highlight.getId())
                .equalTo("userInput.sharingId", highlight.getSharingId())
                .equalTo("userInput.user", user)
                .findFirst();

        if( realmHighlight == null) {
            realmHighlight = realm.createObject(RealmHighlight.class);
            realmHighlight.setUserInput(realm.createObject(RealmUserInput.class));
        }

        RealmMapper.copyHighlightToRealm(realmHighlight,highlight);
        realmHighlight.getUserInput().setUser(user);
    }

    /**
     * Hard-deletes, for all users, every highlight whose user-input id is in the list, using its
     * own Realm and transaction.
     */
    private void deleteHighlightsByIds(ArrayList<String> ids) {

        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        RealmResults result = realm.where(RealmHighlight.class).in("userInput.id", ids.toArray(new String[ids.size()])).findAll();
        result.deleteAllFromRealm();
        realm.commitTransaction();

        realm.close();
    }

    /**
     * Creates or updates the user's answer row keyed by assignment and lo, logging which of the
     * two paths was taken.
     */
    @Override
    public void saveLMSAnswer(String userId, LMSAnswer lmsAnswer) {

        Realm realm = Realm.getDefaultInstance();

        RealmLMSAnswers realmAnswers = realm.where(RealmLMSAnswers.class)
                .equalTo("user",userId)
                .equalTo("assignment",lmsAnswer.getAssignmentId())
                .equalTo("lo",lmsAnswer.getLoId())
                .findFirst();

        realm.beginTransaction();

        if(realmAnswers == null) {
            Log.d(logTag, String.format("saveLMSAnswer create sended=%b, assignment=%s, lo=%s, data=%s ",
                    lmsAnswer.getSended(),
                    lmsAnswer.getAssignmentId(),
                    lmsAnswer.getLoId(),
                    lmsAnswer.getData()));
            realmAnswers = realm.createObject(RealmLMSAnswers.class);
            realmAnswers.setUser(userId);
        }
        else {
            Log.d(logTag, String.format("saveLMSAnswer update sended=%b, assignment=%s, lo=%s, data=%s ",
                    lmsAnswer.getSended(),
                    lmsAnswer.getAssignmentId(),
                    lmsAnswer.getLoId(),
                    lmsAnswer.getData()));
        }

        // The mapper runs inside the transaction on both paths, so new and existing rows get the
        // same fields written.
        RealmMapper.copyLmsAnswerToRealm(realmAnswers, lmsAnswer);

        realm.commitTransaction();

        realm.close();

    }

    /**
     * Stores credentials through copyToRealmOrUpdate, which replaces an existing row with the same
     * primary key instead of adding a second one.
     */
    @Override
    public void saveLastLoggedUser(UserCredentials credentials) {
        Log.d("database", "saveData " + credentials.getClass().getSimpleName());

        Realm realm = Realm.getDefaultInstance();

        realm.beginTransaction();

        // The row is built unmanaged and then copied in; copyToRealmOrUpdate needs
        // RealmUserCredentials to declare a primary key.
        RealmUserCredentials user = new RealmUserCredentials();
        RealmMapper.copyCredentialsToRealm(user,credentials);
        realm.copyToRealmOrUpdate(user);

        realm.commitTransaction();

        realm.close();
    }

    /**
     * Appends a login entry to the user row named by the login. On a user's first login the row is
     * created with both sync dates at 0.
     */
    @Override
    public void saveLoginHistory(Context context, LoginHistory login) {
        Log.d("database", "saveData " + ToStringBuilder.reflectionToString(login));

        Realm realm = Realm.getDefaultInstance();

        RealmUser realmUser = realm.where(RealmUser.class).equalTo("id",login.getLogin()).findFirst();

        realm.beginTransaction();
        if(realmUser == null) {
            realmUser = realm.createObject(RealmUser.class, login.getLogin());
            realmUser.setLastsyncdate(0);
            realmUser.setLastUserContentInfosDateSync(0);
        }
        RealmLoginHistory loginHistory = new RealmLoginHistory();
        loginHistory.setDate(login.getDate());

        // Adding the unmanaged history entry to the managed list stores it in the Realm.
        realmUser.getLogins().add(loginHistory);

        realm.commitTransaction();

        realm.close();

    }

    /**
     * Upserts one note synchronously.
     */
    @Override
    public void saveNote(String user, Note note) {

        Realm realm = Realm.getDefaultInstance();

        realm.beginTransaction();

        upsertNote(realm, user, note);

        realm.commitTransaction();

        realm.close();

    }

    /**
     * Upserts a list of notes on a background thread, closing the outer Realm in either callback.
     */
    @Override
    public void saveNotes(final String user, final ArrayList<Note> notes) {
        Realm realm = Realm.getDefaultInstance();

        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                for (Note note : notes) {
                    upsertNote(realm, user, note);
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                realm.close();
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                Log.e("saveNotes", "Error: " + (error.getMessage() != null ? error.getMessage() : ""));
                realm.close();
            }
        });
    }

    /**
     * Stores a note and drops any highlight with the same id for this user, so from then on the id
     * belongs to the note. Needs an open transaction.
     */
    private void upsertNote(Realm realm, final String user, Note note) {
        RealmHighlight realmHighlight = realm.where(RealmHighlight.class)
                .equalTo("userInput.id", note.getId())
                .equalTo("userInput.user", user)
                .findFirst();

        // Only the RealmHighlight row is removed here and its linked user-input row stays, unlike
        // deleteHighlight without keepNote.
        if(realmHighlight != null) {
            realmHighlight.deleteFromRealm();
        }

        RealmNote realmNote = realm.where(RealmNote.class)
                .equalTo("userInput.id", note.getId())
                .equalTo("userInput.sharingId", note.getSharingId())
                .equalTo("userInput.user", user)
                .findFirst();

        // Creation and copy are wrapped so a failing note is logged instead of aborting a batch;
        // the highlight deletion above still takes effect.
        try {

            if (realmNote == null) {
                realmNote = realm.createObject(RealmNote.class);
                realmNote.setUserInput(realm.createObject(RealmUserInput.class));
            }

            RealmMapper.copyNoteToRealm(realmNote, note);
            realmNote.getUserInput().setUser(user);

        }
        catch(Exception e) {
            Log.e(logTag,e.getMessage());
        }
    }

    /**
     * Creates the evaluation row if needed and sets its status.
     */
    @Override
    public void setAssignmentStatus(String user, String id, int newStatus) {
        Realm realm = Realm.getDefaultInstance();

        RealmAssignmentEvaluation realmAssignmentEvaluation = realm.where(RealmAssignmentEvaluation.class)
                .equalTo("user",user)
                .equalTo("id",id)
                .findFirst();

        realm.beginTransaction();
        if(realmAssignmentEvaluation == null) {
            realmAssignmentEvaluation = realm.createObject(RealmAssignmentEvaluation.class);
            realmAssignmentEvaluation.setUser(user);
            realmAssignmentEvaluation.setId(id);

        }
        realmAssignmentEvaluation.setStatus(newStatus);
        realm.commitTransaction();

        realm.close();


    }

    /**
     * Creates or updates the user's project row that holds the dont-show-update-message value; a
     * newly created row gets only the user and project id.
     */
    @Override
    public void setDontShowUpdateMessage(String user, String sharingId, String dontShowUpdateMessage) {
        Realm realm = Realm.getDefaultInstance();

        RealmBook realmBook = realm.where(RealmBook.class)
                .equalTo("projectId",sharingId)
                .equalTo("user",user)
                .findFirst();

        realm.beginTransaction();
        if(realmBook == null) {
            realmBook = realm.createObject(RealmBook.class);
            realmBook.setUser(user);
            realmBook.setProjectId(sharingId);
        }
        realmBook.setDontShowUpdateMessage(dontShowUpdateMessage);

        realm.commitTransaction();

        realm.close();

    }

    /**
     * Sets the favorite flag on the user's first info row for the book; with no row, nothing
     * changes.
     */
    @Override
    public void setFavoriteByBook(String bookId, String user, boolean favorite) {
        Log.d(logTag, String.format("setFavoriteByProject(%s,%s,%b)", bookId, user, favorite));

        Realm realm = Realm.getDefaultInstance();

        applyFavorite(realm, realm.where(RealmBook.class).equalTo("bookId", bookId), user, favorite);

        realm.close();
    }

    @Override
    public void setFavoriteByProject(String sharingId, String user, boolean favorite) {

        Log.d(logTag, String.format("setFavoriteByProject(%s,%s,%b)", sharingId, user, favorite));

        Realm realm = Realm.getDefaultInstance();

        applyFavorite(realm, realm.where(RealmBook.class).equalTo("projectId", sharingId), user, favorite);

        realm.close();
    }

    /**
     * Moves the last open date of the user's assignment row forward only. lastOpenDate must not be
     * null: it is dereferenced for the log and unboxed for the Date.
     */
    @Override
    public void setLastOpenDateByAssignment(String assignmentId, String user, Long lastOpenDate) {

        Log.d(logTag, String.format("setLastOpenDate(%s,%s,%s)", assignmentId, user, lastOpenDate.toString()));

        Realm realm = Realm.getDefaultInstance();

        applyLastOpenDate(realm, realm.where(RealmBook.class).equalTo("assignmentId", assignmentId), user, new Date(lastOpenDate));

        realm.close();
    }

    /**
     * Batch form for several assignments keyed by assignment id, in one transaction. A stored date
     * is replaced only when it is missing or earlier; for example, stored 1000 with new 2000
     * becomes 2000, while new 500 keeps 1000.
     */
    @Override
    public void setLastOpenDateByAssignments(HashMap<String,Long> lastOpenDates, final String user) {

        Log.d(logTag, String.format("setLastOpenDateByAssignments %d,  %s", lastOpenDates.size(), user));

        try(Realm realm = Realm.getDefaultInstance()) {

            realm.executeTransaction(new Realm.Transaction() {

                public void execute(Realm realm) {

                    // in() takes the map keys as an array, so every row found has a matching key
                    // in the map; a null map value would still fail when unboxed in the
                    // comparison.
                    RealmResults<RealmBook> assignments =
                            realm.where(RealmBook.class)
                                 .in("assignmentId", lastOpenDates.keySet().toArray(new String[lastOpenDates.keySet().size()]))
                                 .equalTo("user", user)
                                 .findAll();

                    if (assignments != null) {

                        Long newOpenDate;

                        for (RealmBook assignment : assignments) {

                            newOpenDate = lastOpenDates.get(assignment.getAssignmentId());

                            // Unlike applyLastOpenDate, this batch path doesn't call update on the
                            // row.
                            if (assignment.getLastOpenDate() == null || assignment.getLastOpenDate().getTime() < newOpenDate) {
                                assignment.setLastOpenDate(new Date(newOpenDate));
                            }

                        }

                    }

                }

            });

        }

    }

    /**
     * Moves the last open date of the user's book row forward only; lastOpenDate must not be null.
     */
    @Override
    public void setLastOpenDateByBook(String bookId, String user, Long lastOpenDate) {

        Log.d(logTag, String.format("setLastOpenDate(%s,%s,%s)", bookId, user, lastOpenDate.toString()));

        Realm realm = Realm.getDefaultInstance();

        applyLastOpenDate(realm, realm.where(RealmBook.class).equalTo("bookId", bookId), user, new Date(lastOpenDate));

        realm.close();

    }

    /**
     * Batch forward-only update of last open dates keyed by book id, using the same comparison as
     * the assignment batch.
     */
    @Override
    public void setLastOpenDateByBooks(HashMap<String,Long> lastOpenDates, final String user) {

        Log.d(logTag, String.format("setLastOpenDateByBooks %d,  %s", lastOpenDates.size(), user));

        try(Realm realm = Realm.getDefaultInstance()) {

            realm.executeTransaction(new Realm.Transaction() {

                public void execute(Realm realm) {

                    RealmResults<RealmBook> books =
                            realm.where(RealmBook.class)
                                    .in("bookId", lastOpenDates.keySet().toArray(new String[lastOpenDates.keySet().size()]))
                                    .equalTo("user", user)
                                    .findAll();

                    if (books != null) {

                        Long newOpenDate;

                        for (RealmBook book : books) {

                            newOpenDate = lastOpenDates.get(book.getBookId());

                            if (book.getLastOpenDate() == null || book.getLastOpenDate().getTime() < newOpenDate) {
                                book.setLastOpenDate(new Date(newOpenDate));
                            }

                        }

                    }

                }

            });

        }
    }

    /**
     * Moves the last open date of the user's project row forward only; lastOpenDate must not be
     * null.
     */
    @Override
    public void setLastOpenDateByProject(String projectId, String user, Long lastOpenDate) {

        Log.d(logTag, String.format("setLastOpenDate(%s,%s,%s)", projectId, user, lastOpenDate.toString()));

        Realm realm = Realm.getDefaultInstance();

        applyLastOpenDate(realm, realm.where(RealmBook.class).equalTo("projectId", projectId), user, new Date(lastOpenDate));

        realm.close();

    }

    /**
     * Batch forward-only update of last open dates keyed by project id.
     */
    @Override
    public void setLastOpenDateByProjects(HashMap<String,Long> lastOpenDates, final String user) {

        Log.d(logTag, String.format("setLastOpenDateByProjects %d,  %s", lastOpenDates.size(), user));

        try(Realm realm = Realm.getDefaultInstance()) {

            realm.executeTransaction(new Realm.Transaction() {

                public void execute(Realm realm) {

                    RealmResults<RealmBook> projects =
                        realm.where(RealmBook.class)
                             .in("projectId", lastOpenDates.keySet().toArray(new String[lastOpenDates.keySet().size()]))
                             .equalTo("user", user)
                             .findAll();

                    if (projects != null) {

                        Long newOpenDate;

                        for (RealmBook project : projects) {

                            newOpenDate = lastOpenDates.get(project.getProjectId());

                            if (project.getLastOpenDate() == null || project.getLastOpenDate().getTime() < newOpenDate) {
                                project.setLastOpenDate(new Date(newOpenDate));
                            }

                        }

                    }

                }

            });

        }

    }

    /**
     * Records the last page opened in the user's assignment row and stamps the open date with the
     * current time.
     */
    @Override
    public void setLastOpenPageByAssignment(String assignmentId, String user, String pageId, String pageTitle) {

        Log.d(logTag, String.format("setLastOpenPage(%s,%s,%s,%s)", assignmentId,user,pageId,pageTitle));

        Realm realm = Realm.getDefaultInstance();

        applyLastOpenPage(realm, realm.where(RealmBook.class).equalTo("assignmentId", assignmentId), user, pageId, pageTitle);

        realm.close();

    }

    /**
     * Records the last page opened, keyed by book id.
     */
    @Override
    public void setLastOpenPageByBook(String bookId, String user, String pageId, String pageTitle) {

        Log.d(logTag, String.format("setLastOpenPage(%s,%s,%s,%s)",bookId,user,pageId,pageTitle));

        Realm realm = Realm.getDefaultInstance();

        applyLastOpenPage(realm, realm.where(RealmBook.class).equalTo("bookId", bookId), user, pageId, pageTitle);

        realm.close();

    }

    /**
     * Records the last page opened, keyed by project id.
     */
    @Override
    public void setLastOpenPageByProject(String projectId, String user, String pageId, String pageTitle) {

        Log.d(logTag, String.format("setLastOpenPage(%s,%s,%s,%s)",projectId,user,pageId,pageTitle));

        Realm realm = Realm.getDefaultInstance();

        applyLastOpenPage(realm, realm.where(RealmBook.class).equalTo("projectId", projectId), user, pageId, pageTitle);

        realm.close();

    }

    /**
     * Shared by the three setLastOpenPage methods. It adds the user condition to the caller's
     * query and does nothing when no row matches.
     */
    private void applyLastOpenPage(Realm realm, RealmQuery<RealmBook> whereBook, final String user, final String pageId, final String pageTitle) {
        final RealmBook realmBook = whereBook.equalTo ("user", user).findFirst ();

        if(realmBook != null) {
            realm.executeTransaction (new Realm.Transaction () {
                @Override
                public void execute(Realm realm) {
                    realmBook.setLastOpenPage (pageId);
                    realmBook.setLastOpenPageTitle (pageTitle);
                    // The date is always set to now, even if a later date was stored, unlike
                    // applyLastOpenDate.
                    realmBook.setLastOpenDate (new Date (System.currentTimeMillis ()));
                    realmBook.update();
                }
            });
        }
    }

    /**
     * Adds the user condition and writes the date only if the row has none or an earlier one. An
     * equal or later stored date leaves the row untouched, and in that case no transaction is
     * opened.
     */
    private void applyLastOpenDate(Realm realm, RealmQuery<RealmBook> whereBook, final String user, final Date lastOpenDate) {
        final RealmBook realmBook = whereBook.equalTo ("user", user).findFirst ();

        if(realmBook != null) {
            if(realmBook.getLastOpenDate() == null || realmBook.getLastOpenDate ().before (lastOpenDate))
                realm.executeTransaction (new Realm.Transaction () {
                    @Override
                    public void execute(Realm realm) {
                        realmBook.setLastOpenDate (lastOpenDate);
                        realmBook.update();
                    }
                });
        }

    }

    /**
     * Adds the user condition and sets favorite on the matching row in a transaction; with no
     * match, nothing is written.
     */
    private void applyFavorite(Realm realm, RealmQuery<RealmBook> whereBook, final String user, final boolean favorite) {
        final RealmBook realmBook = whereBook.equalTo ("user", user).findFirst ();

        if(realmBook != null) {
            realm.executeTransaction (new Realm.Transaction () {
                @Override
                public void execute(Realm realm) {
                    realmBook.setFavorite (favorite);
                    realmBook.update();
                }
            });
        }

    }

    /**
     * Copies synced content options into an info row, inside the caller's transaction. Each
     * optional field is applied only when present, so a null favorite, date, page or title keeps
     * the stored value; infos.options itself must not be null.
     */
    private void applyUserContentInfos(RealmBook book, UserContentInfos infos) {
        Boolean favorite = infos.options.favorite;
        if (favorite != null) {
            book.setFavorite(favorite);
        }

        UserContentInfos.LastOpen lastOpen = infos.options.lastOpen;
        if (lastOpen != null) {
            if (lastOpen.date != null) {
                book.setLastOpenDate(new Date(infos.options.lastOpen.date.longValue()));
            }

            String pageId = infos.options.lastOpen.pageId;
            if (pageId != null) {
                book.setLastOpenPage(pageId);
            }

            String pageTitle = infos.options.lastOpen.pageTitle;
            if (pageTitle != null) {
                book.setLastOpenPageTitle(pageTitle);
            }
        }

        // updatedAt is always replaced by the server timestamp, which keeps the row out of
        // getBookInfosToSync unless that value is 0.
        book.setUpdatedAt(infos.$updated_at);
    }

    /**
     * Writes the user's last sync time on a background thread, creating the user row if needed;
     * whichever callback runs closes the outer Realm.
     */
    @Override
    public void setLastSyncDate(final String userId, final long time) {

        Realm realm = Realm.getDefaultInstance();

        realm.executeTransactionAsync((Realm catchRealm) -> { DatabaseManagerRealm.updateLastSyncDate(userId, time, catchRealm); },
                                      () -> { DatabaseManagerRealm.closeRealm(realm);                               },
                                      (Throwable error)  ->  { DatabaseManagerRealm.logSyncDateError(realm , error);         } );

    }

    /**
     * Same as setLastSyncDate, for the user-content-infos sync time.
     */
    @Override
    public void setLastSyncDateForUserContentInfos(String userId, long time) {

        Realm realm = Realm.getDefaultInstance();

        realm.executeTransactionAsync((Realm catchRealm) -> { DatabaseManagerRealm.updateUserContentInfosSyncDate(userId, time, catchRealm); },
                                      () -> { DatabaseManagerRealm.closeRealmSafe(realm);                                       },
                                      (Throwable error) -> { DatabaseManagerRealm.logSyncDateErrorAndClose(realm ,error);                      } );

    }

    /**
     * Upserts all given assignments for the user in one transaction, also refreshing the
     * evaluation rows of mode 1 assignments.
     */
    @Override
    public void updateAssignments(String user, Collection<Assignment> assignments) {

        Realm realm = Realm.getDefaultInstance();

        realm.beginTransaction();

        RealmAssignment realmAssignment;

        for(Assignment assignment : assignments) {

            // The lookup is by assignment id and user; a newly created row gets its user only
            // after the copy.
            realmAssignment = realm.where(RealmAssignment.class).equalTo("id", assignment.getId()).equalTo("user", user).findFirst();

            if(realmAssignment == null)
                realmAssignment = realm.createObject(RealmAssignment.class);

            RealmMapper.copyAssignmentToRealm(realmAssignment, assignment);

            if(assignment.getMode() == 1)
                updateAssignmentEvaluation(realm, user, assignment);

            // Setting the user last makes the row belong to this user whatever the mapper wrote.
            realmAssignment.setUser(user);

        }

        realm.commitTransaction();

        realm.close();

    }


    /**
     * Refreshes the stored installation row from the book inside a transaction. The row is passed
     * to the mapper as found, so addBookInstallation must have created it first.
     */
    @Override
    public void updateBookInstallation(String user, com.talmelin.core.models.book.v2.Book book) {

        Realm realm = Realm.getDefaultInstance();

        realm.beginTransaction();

        RealmBookInstallation bookInstall = realm.where(RealmBookInstallation.class).equalTo("bookId",book.getId()).equalTo("user",user).findFirst();
        RealmMapper.copyBookToInstallation(bookInstall,book);

        realm.commitTransaction();

        realm.close();

    }

    /**
     * Updates only the current step of an existing installer row; an unknown installer is ignored.
     */
    @Override
    public void updateInstallation(Context context, BaseInstaller installer) {

        Log.i(logTag,"updateInstallation " + installer.getUser() + " " + installer.getId() + " " + installer.getCurrentStep());

        Realm realm = Realm.getDefaultInstance();

        RealmInstallation installation = realm.where(RealmInstallation.class).equalTo("user",installer.getUser()).equalTo("id",installer.getId()).findFirst();

        if(installation != null) {

            realm.beginTransaction();
            installation.setCurrentStep(installer.getCurrentStep());
            realm.commitTransaction();
        }
        realm.close();
    }

    /**
     * Applies synced options to the user's assignment row, first creating the row with empty
     * project and book ids when it is missing.
     */
    @Override
    public void updateSyncedAssignmentInfos(String user, UserContentInfos infos) {

        Realm realm = Realm.getDefaultInstance();

        RealmBook realmBook = realm.where(RealmBook.class)
                .equalTo("assignmentId",infos.sharingId)
                .equalTo("user",user)
                .findFirst();

        // createInfosIfNecessary opens its own transaction, so it has to run before the
        // transaction below rather than inside it; Realm doesn't allow nested transactions.
        if(realmBook == null) {

            createInfosIfNecessary(realm,
                    realm.where(RealmBook.class).equalTo("assignmentId",infos.sharingId),
                    user,
                    "",
                    "",
                    infos.sharingId);
        }

        // The row is looked up again inside the transaction, so a row created just above is found.
        realm.executeTransaction(new Realm.Transaction() {

            @Override
            public void execute(Realm realm) {

                RealmBook realmBook = realm.where(RealmBook.class)
                        .equalTo("assignmentId", infos.sharingId)
                        .equalTo("user", user)
                        .findFirst();
                if(realmBook != null) {
                    applyUserContentInfos(realmBook, infos);
                }
            }

        });
        realm.close();

    }

    /**
     * Same as the assignment variant for project rows; a missing row is created with the sharing
     * id as project id and empty book and assignment ids.
     */
    @Override
    public void updateSyncedProjectInfos(String user, UserContentInfos infos) {

            Realm realm = Realm.getDefaultInstance();

        RealmBook realmBook = realm.where(RealmBook.class)
                .equalTo("projectId",infos.sharingId)
                .equalTo("user",user)
                .findFirst();

        if(realmBook == null) {

                createInfosIfNecessary(realm,
                        realm.where(RealmBook.class).equalTo("projectId",infos.sharingId),
                        user,
                        infos.sharingId,
                        "",
                        "");
            }

        realm.executeTransaction(new Realm.Transaction() {

            @Override
            public void execute(Realm realm) {

                RealmBook realmBook = realm.where(RealmBook.class)
                        .equalTo("projectId", infos.sharingId)
                        .equalTo("user", user)
                        .findFirst();
                if(realmBook != null) {
                    applyUserContentInfos(realmBook, infos);
                }
            }

        });
        realm.close();

    }

    /**
     * Marks the user's purchase with this order id as validated; an unknown order id changes
     * nothing.
     */
    @Override
    public void validatePurchase(String username, String orderId) {

        Realm realm = Realm.getDefaultInstance();

        realm.executeTransaction((Realm catchRealm) -> { DatabaseManagerRealm.setPurchaseValidated(username, orderId, catchRealm); });

        realm.close();

    }

    /**
     * Converts bookmarks into plain objects while the Realm is still open.
     */
    private ArrayList<Bookmark> toBookmarks(RealmResults<RealmBookmark> realmBookmarks) {

        ArrayList<Bookmark> results = new ArrayList<>();

        Bookmark bookmark;

        for (RealmBookmark realmBookmark : realmBookmarks) {

            bookmark = new Bookmark();
            RealmMapper.copyBookmarkFromRealm(bookmark,realmBookmark);

            results.add(bookmark);
        }

        return results;
    }

    /**
     * Creates or updates the evaluation row for an assignment inside the caller's transaction,
     * copying its status and converting time spent with integer division; for example, 90500 ms
     * becomes 90 s.
     */
    private void updateAssignmentEvaluation(Realm realm, String user, Assignment assignment) {

        RealmAssignmentEvaluation eval = realm.where(RealmAssignmentEvaluation.class)
                                              .equalTo("user", user)
                                              .equalTo("id", assignment.getId())
                                              .findFirst();

        if(eval == null) {
            eval = realm.createObject(RealmAssignmentEvaluation.class);
            eval.setUser(user);
            eval.setId(assignment.getId());
        }

        eval.setStatus(assignment.getAssignmentStatus().getStatus());
        // time spent is converted from milliseconds to seconds
        eval.setSpentTime(assignment.getAssignmentStatus().getTimeSpent() / 1000L);

    }

    /**
     * Converts accessibility rows into plain objects while the Realm is still open.
     */
    private ArrayList<Accessibility> toAccessibilities(RealmResults<RealmBookAccessibility> realmAccessibilities) {

        ArrayList<Accessibility> results = new ArrayList<>();

        Accessibility accessibility;

        for (RealmBookAccessibility realmAccessibility : realmAccessibilities) {

            accessibility = new Accessibility();

            RealmMapper.copyAccessibilityFromRealm(accessibility, realmAccessibility);

            results.add(accessibility);
        }

        return results;
    }

    /**
     * Success callback for setLastSyncDate; closes the outer Realm kept open for the async call.
     */
    private static void closeRealm(Realm realm) {
        realm.close();
    }

    /**
     * Success callback for setLastSyncDateForUserContentInfos; it does the same as closeRealm.
     */
    private static void closeRealmSafe(Realm realm) {
        realm.close();
    }

    /**
     * Runs inside the caller's transaction; the lookup matches user and order id.
     */
    private static void setPurchaseRefundedState(String username, String orderId, Realm catchRealm) {

        RealmInAppPurchase realmInAppPurchase = catchRealm.where(RealmInAppPurchase.class)
                .equalTo("user",username)
                .equalTo("orderId", orderId).findFirst();

        // state 3: refunded
        if(realmInAppPurchase != null)
            realmInAppPurchase.setState(3);

    }

    /**
     * Runs inside the caller's transaction; an unknown order id leaves every row unchanged.
     */
    private static void setPurchaseFailedState(String username, String orderId, Realm catchRealm) {

        RealmInAppPurchase realmInAppPurchase = catchRealm.where(RealmInAppPurchase.class)
                .equalTo("user",username)
                .equalTo("orderId", orderId).findFirst();

        // state 2: failed
        if(realmInAppPurchase != null)
            realmInAppPurchase.setState(2);

    }

    /**
     * Runs inside the caller's transaction; only the first row matching user and order id is
     * changed.
     */
    private static void setPurchaseValidated(String username, String orderId, Realm catchRealm) {

        RealmInAppPurchase realmInAppPurchase = catchRealm.where(RealmInAppPurchase.class)
                                                          .equalTo("user",username)
                                                          .equalTo("orderId", orderId).findFirst();

        // state 1: validated
        if(realmInAppPurchase != null)
            realmInAppPurchase.setState(1);

    }

    /**
     * Fills the caller's list with plain copies of the user's purchases in state 0. It reads live
     * results, so it must run while the Realm is open.
     */
    private static void collectPurchases(String username, ArrayList<PurchaseInfos> result, Realm catchRealm) {

        RealmResults<RealmInAppPurchase> realmInAppPurchases = catchRealm.where(RealmInAppPurchase.class)
                                                                         .equalTo("user",username)
                                                                         .equalTo("state", 0)
                                                                         .findAll();

        for(RealmInAppPurchase realmInAppPurchase : realmInAppPurchases) {

            PurchaseInfos infos = new PurchaseInfos();

            RealmMapper.copyPurchaseFromRealm(infos, realmInAppPurchase);

            result.add(infos);
        }

    }

    /**
     * Sets the last sync time on the user row. A missing row is created with the id as primary key
     * and the other sync time at 0.
     */
    private static void updateLastSyncDate(String userId, long time, Realm catchRealm){

        RealmUser realmUser = catchRealm.where(RealmUser.class)
                .equalTo("id", userId)
                .findFirst();

        if(realmUser == null) {
            realmUser = catchRealm.createObject(RealmUser.class, userId);
            realmUser.setLastUserContentInfosDateSync(0);
        }

        realmUser.setLastsyncdate(time);
    }

    /**
     * Mirror of updateLastSyncDate for the content-infos sync time; a newly created row gets a
     * general sync time of 0.
     */
    private static void updateUserContentInfosSyncDate(String userId, long time, Realm catchRealm){

        RealmUser realmUser = catchRealm.where(RealmUser.class)
                .equalTo("id", userId)
                .findFirst();

        if(realmUser == null) {
            realmUser = catchRealm.createObject(RealmUser.class, userId);
            realmUser.setLastsyncdate(0);
        }

        realmUser.setLastUserContentInfosDateSync(time);
    }

    /**
     * Error callback: logs the message, or an empty string when it is null, and closes the outer
     * Realm.
     */
    private static void logSyncDateError(Realm realm , Throwable error) {
        Log.e("setLastSyncDate", "Error: " + (error.getMessage() != null ? error.getMessage() : ""));
        realm.close();
    }

    /**
     * Error callback for the content-infos setter; it does the same as logSyncDateError.
     */
    private static void logSyncDateErrorAndClose(Realm realm ,Throwable error) {
        Log.e("setLastSyncDate", "Error: " + (error.getMessage() != null ? error.getMessage() : ""));
        realm.close();
    }

    /**
     * Creates a purchase row for the user and order id only when none exists. An existing row
     * keeps its state, so adding a validated or failed purchase again doesn't reset it.
     */
    private static void createPurchaseIfAbsent(String username, PurchaseInfos purchaseInfos, Realm catchRealm) {

        RealmInAppPurchase realmInAppPurchase = catchRealm.where(RealmInAppPurchase.class)
                .equalTo("user",username)
                .equalTo("orderId", purchaseInfos.getOrderId()).findFirst();

        if(realmInAppPurchase == null) {
            realmInAppPurchase = catchRealm.createObject(RealmInAppPurchase.class);
            realmInAppPurchase.setUser(username);
            // state 0: awaiting validation
            realmInAppPurchase.setState(0);
            RealmMapper.copyPurchaseToRealm(realmInAppPurchase,purchaseInfos);
        }

    }

    /**
     * Library Realm module covering all model classes of this library. init passes it to the
     * configuration, so the database schema is made of exactly these classes.
     */
    @RealmModule(library = true,allClasses = true)
    public class CoreLibraryModule {

    }
}
