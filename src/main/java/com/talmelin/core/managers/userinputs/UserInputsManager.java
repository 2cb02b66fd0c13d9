/*
 * Singleton that fans calls out to the registered per-type user-input managers and merges their
 * results. It loads all inputs or those awaiting sync, wipes them, remaps page ids after a book's
 * table of contents changes, and builds grouped display lists. init() must run first, since the
 * managers map starts empty and every loop iterates its values. loadUserInputsForBook turns inputs
 * into UserInputItems and passes each list through addHeaders, which sorts by page id and inserts
 * unit headers and page subheaders resolved through ContentManager.
 */
package com.talmelin.core.managers.userinputs;

import android.util.Log;

import com.talmelin.core.database.core.IDatabaseUserInputs;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.ContentManager;
import com.talmelin.core.managers.DatabaseManager;
import com.talmelin.core.managers.UsersManager;
import com.talmelin.core.models.book.v2.Book;
import com.talmelin.core.models.book.v2.Content;
import com.talmelin.core.models.userinputs.Bookmark;
import com.talmelin.core.models.userinputs.Highlight;
import com.talmelin.core.models.userinputs.Note;
import com.talmelin.core.models.userinputs.UserInput;
import com.talmelin.core.ui.userinputs.UserInputItem;
import com.talmelin.core.ui.userinputs.UserInputItem.Type;
import com.talmelin.core.utils.UrlUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

public class UserInputsManager
{
    /**
     * Key of the combined list in loadUserInputsForBook's result, stored next to one key per
     * manager type.
     */
    public static final String kALL = "all";
    private static final UserInputsManager instance = new UserInputsManager();

    private ArrayList<Book> booksCache;
    /**
     * Keyed by each manager's getType(), so registering two managers with the same type keeps only
     * the last; HashMap iteration leaves the order of managers unspecified.
     */
    private final HashMap<String, UserInputManager> managers = new HashMap<>();

    public static UserInputsManager getInstance()
    {
        return(instance);
    }

    public static String computeExerciseId(String pBookId, String pPageId, String pType, String pQuestion, String pAnswer)
    {
        // The app studio id, book id, page id, type, question and answer are concatenated and
        // hashed with String.hashCode, so the result is "hash" followed by a signed int, such as
        // "hash-1234567"; a null argument takes part as the text "null".
        return("hash" + (ConfigManager.getInstance().getConfigApp().getAppStudioId() + pBookId + pPageId + pType + pQuestion + pAnswer).hashCode());
    }

    public static String computeId(String pBookId, String pPageId)
    {
        // Same scheme as computeExerciseId but over the app studio id, book id and page id only,
        // so every call for one page of one book yields the same id.
        return("hash" + (ConfigManager.getInstance().getConfigApp().getAppStudioId() + pBookId + pPageId).hashCode());
    }

    UserInputsManager()
    {
        booksCache = new ArrayList<>();
    }

    public int checkPassthroughV1(Book pBook)
    {
        long t0 = System.currentTimeMillis();
        int numberUpdated = 0;

        // When the book is null or has no new table of contents, nothing is loaded and 0 is
        // returned.
        if (pBook != null && pBook.hasNewToc())
        {
            // A list is created for each manager, so each save() receives only that manager's
            // inputs, and numberUpdated ends as the sum over all managers.
            String userId = UsersManager.getInstance().getUserId();
            for (UserInputManager manager : getInstance().getManagers())
            {
                ArrayList<UserInput> updatedInputs = new ArrayList<>();
                ArrayList<UserInput> inputs = manager.loadByUserAndBook(userId, pBook.getProjectId());
                for (UserInput input : inputs)
                {
                    // A non-null result means the stored page id must be replaced by the book's
                    // original one; on null the input is neither changed nor saved.
                    String newPageId = pBook.getOriginalPageIdIfNeeded(input.getPageId());
                    if (newPageId != null)
                    {
                        input.setPageId(newPageId);
                        input.update();
                        updatedInputs.add(input);
                    }
                }

                numberUpdated += updatedInputs.size();
                if (updatedInputs.size() > 0)
                {
                    // Managers with no changed inputs are not written to.
                    manager.save(userId, updatedInputs);
                }
            }
            Log.d("PassthroughV1", String.format("checkPassthroughV1 %d user inputs updated (%dms)", numberUpdated, System.currentTimeMillis() - t0));
        }

        return(numberUpdated);
    }
    public void clearUserInputs()
    {
        // Each manager's clear() runs first; the database is then emptied only if the user-inputs
        // database is registered.
        for (UserInputManager manager : getInstance().getManagers())
        {
            manager.clear();
        }
        IDatabaseUserInputs dbs = ((IDatabaseUserInputs)DatabaseManager.getManagerByCategory("UserInputs"));
        if (dbs != null)
        {
            dbs.deleteAllUserInputs();
        }
    }

    protected ArrayList<Book> getBooksCache()
    {
        return(booksCache);
    }

    public Collection<UserInputManager> getManagers()
    {
        return(managers.values());
    }

    public void init()
    {
        managers.put(BookmarkManager.getInstance().getType(), BookmarkManager.getInstance());
        managers.put(HighlightManager.getInstance().getType(), HighlightManager.getInstance());
        managers.put(NoteManager.getInstance().getType(), NoteManager.getInstance());
        managers.put(ExerciseManager.getInstance().getType(), ExerciseManager.getInstance());
    }

    public ArrayList<UserInput> loadUserInputs()
    {
        ArrayList<UserInput> results = new ArrayList<>();
        String userId = UsersManager.getInstance().getUserId();
        // Results are appended manager by manager in map order, with no sorting.
        for (UserInputManager manager : managers.values())
        {
            ArrayList<? extends UserInput> managerResults = manager.loadByUser(userId);
            //noinspection unchecked
            results.addAll((ArrayList<UserInput>)managerResults);
        }

        return(results);
    }

    public HashMap<String, ArrayList<UserInputItem>> loadUserInputsForBook(String pBookId)
    {
        HashMap<String, ArrayList<UserInputItem>> sortedList = new HashMap<>();

        String userId = UsersManager.getInstance().getUserId();
        sortedList.put(kALL, new ArrayList<>());
        for (UserInputManager manager : getInstance().getManagers())
        {
            ArrayList<? extends UserInput> inputs;
            // A null book id widens the query to all of the user's inputs across every book.
            if(pBookId != null)
            {
                inputs = manager.loadByUserAndBook(userId, pBookId);
            }
            else
            {
                inputs = manager.loadByUser(userId);
            }

            Type type = Type.UNKNOW;

            ArrayList<UserInputItem> list = new ArrayList<>();
            if (inputs != null)
            {
                for(UserInput input : inputs)
                {
                    UserInputItem obj = null;
                    // Only the bookmark, highlight and note cases build an item; the exercise case
                    // leaves obj null, so exercises never reach the lists.
                    String managerType = manager.getType();
                    switch (managerType) {
                        case UserInputManager.TYPE_BOOKMARK:
                            type = Type.BOOKMARK;
                            obj = new UserInputItem(type, input.getSharingId(), input.getPageId());
                            obj.setBookmark((Bookmark) input);
                            break;
                        case UserInputManager.TYPE_HIGHLIGHT:
                            type = Type.HIGHLIGHT;
                            obj = new UserInputItem(type, input.getSharingId(), input.getPageId());
                            obj.setHighlight((Highlight) input);
                            break;
                        case UserInputManager.TYPE_NOTE:
                            type = Type.NOTE;
                            obj = new UserInputItem(type, input.getSharingId(), input.getPageId());
                            obj.setNote((Note) input);
                            break;
                        case UserInputManager.TYPE_EXERCISE:
                            type = Type.EXERCICE;
                            break;
                    }

                    if (obj != null) {
                        // The page title stored on the input becomes the subheader title when
                        // addHeaders cannot resolve the page.
                        obj.setTitle(input.getPageTitle());
                        list.add(obj);
                    }
                }
            }

            // addHeaders sorts list in place by page id, so the items appended to the combined
            // list below arrive in that order but without headers.
            ArrayList<UserInputItem> addHeadersToList = addHeaders(list);
            sortedList.put(manager.getType(), addHeadersToList);
            sortedList.get(kALL).addAll(list);
        }
        // Once every manager has contributed, the combined headerless items are sorted and given
        // their own headers, replacing the plain list stored under kALL.
        sortedList.put(kALL, addHeaders(sortedList.get(kALL)));

        return sortedList;
    }

    public ArrayList<UserInput> loadUserInputsToSync()
    {
        ArrayList<UserInput> results = new ArrayList<>();
        String userId = UsersManager.getInstance().getUserId();
        // Same fan-out as loadUserInputs, but each manager returns only the inputs it reports as
        // awaiting sync.
        for (UserInputManager manager : managers.values())
        {
            ArrayList<? extends UserInput> managerResults = manager.loadByUserAndToSync(userId);
            //noinspection unchecked
            results.addAll((ArrayList<UserInput>)managerResults);
        }

        return(results);
    }

    // Utils
    private ArrayList addHeaders(ArrayList<UserInputItem> list)
    {
        // Returns a new list of HEADER, SUBHEADER and original items, or an empty list for null or
        // empty input. Items sorted as page p1 (unit U, title A), p1 again, then p2 (unit U, title
        // B) give HEADER U, SUBHEADER A, item, item, SUBHEADER B, item.
        ArrayList<UserInputItem> listWithHeaders = new ArrayList<>();

        if (list == null || list.size() == 0) {
            return listWithHeaders;
        }

        // Sort all items by pageID
        if(list.size() > 1) {
            Collections.sort(list, (o1, o2) -> compareByPageId(o1, o2));
        }

        // lastHeaderPageId holds the last unit title written as a header, not a page id;
        // lastSubHeaderPageId holds the page id of the last subheader.
        String lastHeaderPageId = null;
        String lastSubHeaderPageId = null;
        for (int j = 0; j < list.size(); j++)
        {
            UserInputItem item = list.get(j);

            // The book is found by the item's sharing id, and the page by the id extracted from
            // the stored page URL.
            Book book = ContentManager.getInstance().getBookForSharingId(item.getSharingId(), true);
            Content content = null;
            if (book != null)
            {
                String pageId = UrlUtils.extractPageFromUrl(item.getPageId());
                content = book.getPageWithId(pageId);
            }

            // When the page is not found and the config flag is on, the raw page id is mapped to
            // the book's original page id and looked up once more.
            if (book != null && content == null && ConfigManager.getInstance().getInternalConfig().fixNewPageIdEnabled)
            {
                String pageId2 = book.getOriginalPageIdIfNeeded(item.getPageId());
                if (pageId2 != null)
                {
                    content = book.getPageWithId(pageId2);
                }
            }

            item.setContent(content);

            // Without content the unit title stays empty, so consecutive unresolved items share
            // one header with an empty title.
            String unitName = "";
            if (content != null) {
                unitName = content.unitTitle();
            }
            String pageName = "";
            if (content != null) {
                pageName = content.getTitle();
            } else {
                pageName = item.getTitle();
            }

            if(lastHeaderPageId == null || !lastHeaderPageId.equals(unitName)) {
                UserInputItem item2 = new UserInputItem(Type.HEADER, item.getSharingId(), item.getPageId());
                item2.setTitle(unitName);
                listWithHeaders.add(item2);

                lastHeaderPageId = unitName;
            }

            // The subheader is skipped when the page title equals the unit title, so such a page
            // shows only under its header.
            if((lastSubHeaderPageId == null || !lastSubHeaderPageId.equals(item.getPageId())) && !pageName.equals(unitName))
            {
                lastSubHeaderPageId = item.getPageId();
                UserInputItem item3 = new UserInputItem(Type.SUBHEADER, item.getSharingId(), item.getPageId());
                item3.setTitle(pageName);
                listWithHeaders.add(item3);
            }

            item.setContent(content);
            listWithHeaders.add(item);
        }

        return listWithHeaders;
    }

    private static int compareByPageId(UserInputItem p1, UserInputItem p2) {
        if (p1 != null && p2 != null) {
            // Orders by page id string; if either item is null, the pair compares as equal.
            return p1.getPageId().compareTo(p2.getPageId());
        } else {
            return 0;
        }
    }
}
