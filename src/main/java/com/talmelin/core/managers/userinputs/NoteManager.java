/*
 * Manages reader notes: it creates them from the current highlight or from a fresh selection,
 * draws and hides them through RangyUtils, and stores them through the database manager, posting
 * analytics events and a sync after user actions. addNote depends on HighlightManager's shared
 * state: when a current highlight exists, it is deleted and its range is reused for the new note.
 * A note made from a fresh selection gets its range only later, in a WebView callback that finds
 * its target note through a callback-to-note mapping kept by JavascriptUtils. On page load it also
 * opens a note queued on the GtWebView.
 */
package com.talmelin.core.managers.userinputs;

import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.talmelin.core.analytics.events.AnalyticsEventUserInput;
import com.talmelin.core.database.core.IDatabaseUserInputs;
import com.talmelin.core.engines.reader.ReaderEngine;
import com.talmelin.core.managers.ContentManager;
import com.talmelin.core.managers.EventsManager;
import com.talmelin.core.managers.SynchronizationManager;
import com.talmelin.core.models.userinputs.Highlight;
import com.talmelin.core.models.userinputs.Note;
import com.talmelin.core.models.userinputs.RangySerializedData;
import com.talmelin.core.models.userinputs.UserInput;
import com.talmelin.core.ui.reader.GtWebView;
import com.talmelin.core.utils.JavascriptUtils;
import com.talmelin.core.utils.RangyUtils;

import java.util.ArrayList;

public class NoteManager extends UserInputManager<Note> {
    private static final NoteManager instance = new NoteManager();

    /**
     * Set only through setCurrentNote.
     */
    private Note currentNote = null;

    public static NoteManager getInstance() {
        return instance;
    }

    /**
     * A note is made in one of two ways: by converting the current highlight (temporary or stored)
     * at once, or, when there is none, by asking the page to mark the selection and finishing in
     * the script callback.
     */
    public void addNote(final WebView webView, final String noteText) {

        Highlight current = HighlightManager.getInstance().getCurrentHighlight();

        if(current != null) {
            // The displayed id is kept before the id may be regenerated, so the old mark can still
            // be hidden by the name the page knows.
            String shownId = current.getId();
            HighlightManager.getInstance().deleteHighlight(current.getId(),true);
            // A temporary highlight gets a real id first, so the note built from it does not take
            // the shared temporary id.
            if(current.getId().equals(HighlightManager.TEMP_HIGHLIGH_ID)) {
                current.generateId();
            }

            // The note id is derived from the highlight id, for example "h1" becomes
            // "h1-fromhighlight".
            Note note = buildNote(current.getId() + "-fromhighlight",
                    current,
                    noteText);

            note.setContentVersion(ReaderEngine.getInstance().getModuleVersion());
            IDatabaseUserInputs dbManager = getDbManager();
            if(dbManager != null)
                dbManager.saveNote(getUserId(), note);

            // The old highlight mark is hidden and the note is drawn in its place, so the page
            // matches the database without a reload.
            RangyUtils.hideHighlight(webView, shownId);
            RangyUtils.showHighlight(webView, note);

            EventsManager.getEventBus().post(new AnalyticsEventUserInput(current.getId(), AnalyticsEventUserInput.Type.highlight, AnalyticsEventUserInput.Action.delete));
            EventsManager.getEventBus().post(new AnalyticsEventUserInput(note.getId(), AnalyticsEventUserInput.Type.note, AnalyticsEventUserInput.Action.create));
            SynchronizationManager.synchronize();
        } else {
            // Created with an empty selected text and range. Both are filled in by the callback
            // below once the page reports the selection.
            final Note note = createNote("",
                    HighlightManager.getInstance().getCurrentColor(),
                    noteText,
                    ReaderEngine.getInstance().getCurrentPageId(),
                    ReaderEngine.getInstance().getCurrentPage().getTitle(),
                    "");

            ValueCallback<String> callback = new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    Log.d("NoteManager", value);

                    // A "null" result means the script marked nothing, so no note is saved.
                    if (value.equals("null")) { return; }

                    String result = RangyUtils.serializedDataCleaning(value);
                    RangySerializedData serializedData = RangySerializedData.fromJson(result);

                    // The callback finds its note through the mapping registered below and then
                    // removes that entry, so each registration is used once.
                    Note targetNote = (Note) JavascriptUtils.getValueCallbackParams(this);
                    JavascriptUtils.removeValueCallback(this);
                    targetNote.setSerializedData(result);
                    targetNote.setSelectedText(serializedData.text);
                    IDatabaseUserInputs dbManager = getDbManager();
                    if(dbManager != null)
                        dbManager.saveNote(getUserId(), targetNote);
                    EventsManager.getEventBus().post(new AnalyticsEventUserInput(targetNote.getId(), AnalyticsEventUserInput.Type.note, AnalyticsEventUserInput.Action.create));

                    SynchronizationManager.synchronize();
                }
            };
            // Registered before showNote so the mapping already exists when the callback can fire.
            JavascriptUtils.addValueCallback(callback, note);

            RangyUtils.showNote(webView, note, callback);
        }
    }

    @Override
    public void clear() {
        IDatabaseUserInputs dbManager = getDbManager();
        if(dbManager != null)
            dbManager.deleteAllNotes();
    }

    @Override
    public long countByUser(String userId) {
        long count = 0;
        for (UserInput item : loadByUser(userId)) {
            if(ContentManager.getInstance().getBookForSharingId(item.getSharingId()) != null)
                count ++;
        }
        return count;
    }

    /**
     * Links the new note to its source through highlightId, taken before any later id change on
     * the highlight.
     */
    private Note buildNote(String id,
                                   Highlight highlight,
                                   String text) {
        Note note = new Note(id, highlight);

        note.setText(text);
        note.setHighlightId(highlight.getId());

        return note;
    }

    /**
     * Sharing id and content version come from ReaderEngine; every other field comes from the
     * arguments.
     */
    public Note createNote(String selectedText, int colorInMenu, String noteText, String currentPageId, String currentPageTitle, String serializedData) {
        Note note = new Note();
        note.setSharingId(ReaderEngine.getInstance().getProjectId());
        note.setContentVersion(ReaderEngine.getInstance().getModuleVersion());
        note.setPageId(currentPageId);
        note.setPageTitle(currentPageTitle);
        note.setSelectedText(selectedText);
        note.setColor(colorInMenu);
        note.setText(noteText);
        note.setSerializedData(serializedData);
        return note;
    }

    /**
     * Hides the mark in the page before deleting the record, then announces the deletion and
     * syncs.
     */
    public void deleteNote(WebView webView, Note note) {
        RangyUtils.hideHighlight(webView, note.getId());
        IDatabaseUserInputs dbManager = getDbManager();
        if(dbManager != null)
            dbManager.deleteNote(getUserId(), note.getId());
        EventsManager.getEventBus().post(new AnalyticsEventUserInput(note.getId(), AnalyticsEventUserInput.Type.note, AnalyticsEventUserInput.Action.delete));

        SynchronizationManager.synchronize();
    }

    public Note getCurrentNote(){
        return currentNote;
    }

    public Note loadById(String noteId) {
        return loadByUserAndId(getUserId(), noteId);
    }

    @Override
    public String getType() {
        return "note";
    }

    @Override
    public ArrayList<Note> loadByUser(String userId) {
        return getDbManager() != null ? getDbManager().getNotesByUser(userId) : new ArrayList<Note>();
    }

    @Override
    public ArrayList<Note> loadByUserAndBook(String userId, String bookId) {
        IDatabaseUserInputs dbManager = getDbManager();
        return dbManager != null ? dbManager.getNotesByUserAndBook(userId, bookId) : new ArrayList<Note>();
    }

    @Override
    public ArrayList<Note> loadByUserAndToSync(String userId) {
        IDatabaseUserInputs dbManager = getDbManager();
        return dbManager != null ? dbManager.getNotesByUserAndToSync(userId) : new ArrayList<Note>();
    }

    @Override
    public ArrayList<Note> loadByUserPageAndContent(String userId, String sharingId, String contentId) {
        IDatabaseUserInputs dbManager = getDbManager();
        return dbManager != null ? dbManager.getNotesByUserPageAndContent(userId,sharingId,contentId) : new ArrayList<Note>();
    }

    @Override
    public void onPageFinished(WebView webView, String currentPageId) {
        if (!(webView instanceof GtWebView)) { return; }
        GtWebView gtWebView = (GtWebView) webView;
        if (!gtWebView.isRangyInitialized()) { return; }

        // open note if necessary
        if (gtWebView.getNoteToOpen() != null) {
            gtWebView.openNote(gtWebView.getNoteToOpen(), gtWebView.getHighlightNoteToOpen());
            // The queued note is cleared after opening so the next page load does not open it
            // again.
            gtWebView.setNoteToOpen(null, null);
        }
    }

    @Override
    public void removeByUserAndBook(String userId, String bookId) {
        IDatabaseUserInputs dbManager = getDbManager();
        if(dbManager != null)
            dbManager.removeNotesByUserAndBook(userId, bookId);
    }

    public void setCurrentNote(Note note){
        currentNote = note;
    }

    /**
     * update is called before saving, so the stored record includes whatever that call changes.
     */
    public void updateNote(Note targetNote) {
        targetNote.update();
        IDatabaseUserInputs dbManager = getDbManager();
        if(dbManager != null)
            dbManager.saveNote(getUserId(), targetNote);
        EventsManager.getEventBus().post(new AnalyticsEventUserInput(targetNote.getId(), AnalyticsEventUserInput.Type.note, AnalyticsEventUserInput.Action.update));

        SynchronizationManager.synchronize();
    }

    @Override
    public Note loadByUserAndId(String userId, String noteId) {
        IDatabaseUserInputs dbManager = getDbManager();
        return dbManager != null ? dbManager.getNoteByUserAndId(userId, noteId) : null;
    }

    @Override
    public void save(String userId, Note userInput) {
        IDatabaseUserInputs dbManager = getDbManager();
        if(dbManager != null)
            dbManager.saveNote(userId, userInput);
    }

    @Override
    public void save(String userId, ArrayList<Note> userInputs) {
        IDatabaseUserInputs dbManager = getDbManager();
        if(dbManager != null)
            dbManager.saveNotes(userId, userInputs);
    }

    /**
     * Deletes the record only, with no page change, event or sync.
     */
    public void deleteNote(Note note) {
        IDatabaseUserInputs dbManager = getDbManager();
        if(dbManager != null)
            dbManager.deleteNote(getUserId(), note.getId());
    }
}
