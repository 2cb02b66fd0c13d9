/*
 * Tracks reader highlights: it creates them by calling the page's GtRangy script through
 * WebView.evaluateJavascript, stores them through the shared database manager, and redraws them
 * when a page finishes loading. Creating a highlight is a round trip: a Highlight is built from
 * the current page and colour, the script marks the selection, and the asynchronous callback
 * brings back serialized range data that is then saved and announced through an analytics event
 * and a sync. The singleton also holds UI state shared with NoteManager: the chosen colour, the
 * cached theme colours and the current highlight. The temporary highlight keeps a fixed id so
 * later calls can hide it, redraw it or turn it into a note.
 */
package com.talmelin.core.managers.userinputs;

import android.util.Log;
import android.webkit.WebView;

import com.talmelin.core.analytics.events.AnalyticsEventUserInput;
import com.talmelin.core.database.core.IDatabaseUserInputs;
import com.talmelin.core.engines.reader.ReaderEngine;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.ContentManager;
import com.talmelin.core.managers.EventsManager;
import com.talmelin.core.managers.SynchronizationManager;
import com.talmelin.core.models.userinputs.Highlight;
import com.talmelin.core.models.userinputs.Note;
import com.talmelin.core.models.userinputs.RangySerializedData;
import com.talmelin.core.models.userinputs.UserInput;
import com.talmelin.core.ui.reader.GtWebView;
import com.talmelin.core.ui.reader.NoteUIManager;
import com.talmelin.core.utils.ColorUtils;
import com.talmelin.core.utils.JavascriptUtils;
import com.talmelin.core.utils.RangyUtils;

import java.util.ArrayList;

public class HighlightManager extends UserInputManager<Highlight> {
    /**
     * Fixed id given to every temporary highlight, so removeTempHighlight, applyHighlights and
     * NoteManager.addNote can find it without a stored record.
     */
    public static final String TEMP_HIGHLIGH_ID = "TEMP_HIGHLIGHT";

    public static final int DEFAULT_COLOR_INDEX = 0;

    private static final HighlightManager instance = new HighlightManager();

    /**
     * Theme highlight colours, read once by getColors and then kept for the life of the singleton.
     */
    private ArrayList<Integer> colors = null;

    /**
     * A null value means no colour has been chosen yet; getCurrentColor then derives a default.
     */
    private Integer currentColor = null;
    /**
     * Set by finishTempHighlight when the returned range is valid; setHighlightColor and
     * NoteManager.addNote read it.
     */
    private Highlight currentHighlight = null;

    public static HighlightManager getInstance() {
        return instance;
    }

    /**
     * Builds the script call as text. For id "abc" and a configured colour it reads
     * GtRangy.highlight('abc',false,'<hex>'); when the colour is -1 the colour argument is left
     * out.
     */
    public void addHighlight(WebView webView) {
        final Highlight highlight = createHighlight(getCurrentColor(),
                ReaderEngine.getInstance().getCurrentPageId(),
                ReaderEngine.getInstance().getCurrentPage().getTitle(),
                "");

        String methodCall = "GtRangy.highlight('"+
                highlight.getId()+"'"+
                ","+false;
        if (highlight.getColor() != -1) {
            methodCall += ",'" + ColorUtils.toStringHex(highlight.getColor()) + "'";
        }
        methodCall += ")";

        // Read before the asynchronous call so the callback saves under the user who was active
        // when the highlight was requested.
        final String userId = getUserId();
        webView.evaluateJavascript("javascript:"+methodCall, s-> {
            Log.d("HighlightManager", s);
            saveCreatedHighlight(highlight, userId, s);
        });
    }

    private void saveCreatedHighlight(final Highlight highlight, final String userId, final String s){
        // WebView passes the script result as JSON text, so a null result arrives as the string
        // "null". In that case nothing is stored and no event is posted.
        if (!s.equals("null")) {
            highlight.updateSerializedData(s);
            // Validity is checked only after the serialized range is applied. An invalid highlight
            // is dropped without saving or syncing.
            if (highlight.isValid()) {
                save(userId, highlight);
                EventsManager.getEventBus().post(new AnalyticsEventUserInput(highlight.getId(), AnalyticsEventUserInput.Type.highlight, AnalyticsEventUserInput.Action.create));
                SynchronizationManager.synchronize();
            }
        }
    }

    public interface HighlightCreationListener {
        void onSuccess();
        void onError();
    }

    /**
     * Runs the same script call as addHighlight but under the fixed temporary id, and never writes
     * to the database. The mark is kept only as currentHighlight, for a later note or colour
     * change.
     */
    public void addTempHighlight(final WebView webView, final HighlightCreationListener listener) {
        final Highlight highlight = createHighlight(getCurrentColor(),
                ReaderEngine.getInstance().getCurrentPageId(),
                ReaderEngine.getInstance().getCurrentPage().getTitle(),
                "");
        highlight.setId(TEMP_HIGHLIGH_ID);
        String methodCall = "GtRangy.highlight('"+
                highlight.getId()+"'"+
                ","+false;
        if (highlight.getColor() != -1) {
            methodCall += ",'" + ColorUtils.toStringHex(highlight.getColor()) + "'";
        }
        methodCall += ")";

        webView.evaluateJavascript("javascript:"+methodCall, s-> {
            finishTempHighlight(highlight, listener, s);
        });
    }

    private void finishTempHighlight(final Highlight highlight, final HighlightCreationListener listener, final String s){
        if (!s.equals("null")) {
            highlight.updateSerializedData(s);
            if (highlight.isValid()) {
                setCurrentHighlight(highlight);
            }
            // Success is reported whenever the script returned something, even if the range was
            // invalid and currentHighlight was left unchanged.
            if (listener != null) listener.onSuccess();
        } else {
            if (listener != null) listener.onError();
        }
    }

    @Override
    public void clear() {
        IDatabaseUserInputs dbManager = getDbManager();
        if(dbManager != null)
            dbManager.deleteAllHighlights();
    }

    /**
     * Counts only highlights whose sharing id still resolves to a book. For example, three stored
     * highlights, one of them from a book ContentManager no longer returns, give 2.
     */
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
     * Callers pass an empty result, so the serialized data starts empty and is filled in once the
     * script callback returns. The sharing id and content version always come from the current
     * ReaderEngine state.
     */
    public Highlight createHighlight(int colorInMenu,
                                      String currentPageId,
                                      String currentPageTitle,
                                      String result) {
        Highlight highlight = new Highlight();
        highlight.setColor(colorInMenu);
        highlight.setPageId(currentPageId);
        highlight.setPageTitle(currentPageTitle);
        highlight.setSharingId(ReaderEngine.getInstance().getProjectId());
        highlight.setContentVersion(ReaderEngine.getInstance().getModuleVersion());
        highlight.updateSerializedData(result);
        return highlight;
    }

    /**
     * Removes the mark from the page first, then the stored record, then posts a delete event and
     * syncs. Unlike the two-argument overload, this one announces the change.
     */
    public void deleteHighlight(WebView webView, String highlightId, boolean updateWebview) {
        webView.evaluateJavascript("javascript:" + String.format("GtRangy.unlight('%s')", highlightId), null);
        IDatabaseUserInputs dbManager = getDbManager();
        if(dbManager != null)
            dbManager.deleteHighlight(getUserId(), highlightId, updateWebview);

        EventsManager.getEventBus().post(new AnalyticsEventUserInput(highlightId, AnalyticsEventUserInput.Type.highlight, AnalyticsEventUserInput.Action.delete));
        SynchronizationManager.synchronize();
    }

    /**
     * The raw list from the theme config is cast without a check, so its elements are trusted to
     * be Integer colours.
     */
    public ArrayList<Integer> getColors() {
        if(colors == null)
            colors = (ArrayList) ConfigManager.getInstance().getConfigApp().theme.getTheme().highlightColors.getValue();

        return colors;
    }

    /**
     * With theme colours [c0, c1] the first call picks c0 (index DEFAULT_COLOR_INDEX). With no
     * colours it picks -1, which addHighlight then treats as "send no colour".
     */
    public Integer getCurrentColor() {
        if(currentColor == null)
            currentColor = getColors().size() > 0 ? getColors().get(DEFAULT_COLOR_INDEX) : Integer.valueOf(-1);

        return currentColor;
    }

    public Highlight getCurrentHighlight(){
        return currentHighlight;
    }

    /**
     * When no database manager is available it returns null rather than throwing.
     */
    public Highlight getHighlightWithId(String id) {
        IDatabaseUserInputs dbManager = getDbManager();
        if(dbManager != null)
            return dbManager.getHighlightByUserAndId(getUserId(), id);

        return null;
    }

    public Highlight loadById(String highlightId) {
        return loadByUserAndId(getUserId(), highlightId);
    }

    @Override
    public String getType() {
        return "highlight";
    }

    /**
     * Each loader returns an empty list when no database manager exists, so callers can always
     * iterate the result.
     */
    @Override
    public ArrayList<Highlight> loadByUser(String userId) {
        IDatabaseUserInputs dbManager = getDbManager();
        return dbManager != null ? dbManager.getHighlightsByUser(userId) : new ArrayList<Highlight>();
    }

    @Override
    public ArrayList<Highlight> loadByUserAndBook(String userId, String bookId) {
        IDatabaseUserInputs dbManager = getDbManager();
        return dbManager != null ? dbManager.getHighlightsByUserAndBook(userId, bookId) : new ArrayList<Highlight>();
    }

    @Override
    public ArrayList<Highlight> loadByUserAndToSync(String userId) {
        IDatabaseUserInputs dbManager = getDbManager();
        return dbManager != null ? dbManager.getHighlightsByUserAndToSync(userId) : new ArrayList<Highlight>();
    }

    @Override
    public ArrayList<Highlight> loadByUserPageAndContent(String userId, String sharingId, String contentId) {
        IDatabaseUserInputs dbManager = getDbManager();
        return dbManager != null ? dbManager.getHighlightsByUserPageAndContent(userId,sharingId,contentId) : new ArrayList<Highlight>();
    }

    @Override
    public void onPageFinished(WebView webView, String currentPageId) {
        Log.i("HighlightManager","onPageFinished");
        if (!(webView instanceof GtWebView)) { return; }
        GtWebView gtWebView = (GtWebView) webView;
        if (!gtWebView.isRangyInitialized()) { return; }

        // apply highlights (normal and embed as note)
        applyHighlights(gtWebView);
    }

    public void removeTempHighlight(WebView webView){
        RangyUtils.hideHighlight(webView, TEMP_HIGHLIGH_ID);
    }

    @Override
    public void removeByUserAndBook(String userId, String bookId) {
        IDatabaseUserInputs dbManager = getDbManager();
        if(dbManager != null)
            dbManager.removeHighlightsByUserAndBook(userId, bookId);
    }

    public void setCurrentColor(Integer color){
        currentColor = color;
    }

    /**
     * Clearing the highlight also clears the colour, so the next getCurrentColor falls back to the
     * theme default.
     */
    public void setCurrentHighlight(Highlight highlight){
        currentHighlight = highlight;
        if(highlight == null)
            setCurrentColor(null);
    }

    public void setHighlightColor(WebView webView, String highlightId, int color, boolean update) {
        // Returns early when the colour is unchanged, so no script call, save or sync runs for a
        // no-op.
        if (currentHighlight.getColor() == color) return;

        // Captured before the asynchronous call, so a later change to currentHighlight does not
        // redirect the callback's update.
        final Highlight targetHighlight = getCurrentHighlight();

        String methodCall = "GtRangy.setColor('"+ ColorUtils.toStringHex(color) +"','"+highlightId+"')";

        webView.evaluateJavascript("javascript:"+methodCall, s-> {
            applyColorChange(targetHighlight, color, update, s);
        });
    }

    /**
     * Takes the serialized range the script returns after recolouring, cleans it, and stores the
     * text and range on the highlight together with the new colour. It persists, posts an event
     * and syncs only when update is true.
     */
    private void applyColorChange(final Highlight targetHighlight, final int color, final boolean update, final String s) {
        Log.d("HighlightManager", s);
        final String cleanedData = RangyUtils.serializedDataCleaning(s);
        final RangySerializedData serializedData = RangySerializedData.fromJson(cleanedData);
        targetHighlight.setColor(color);
        targetHighlight.setSelectedText(serializedData.text);
        targetHighlight.setSerializedData(cleanedData);
        targetHighlight.update();
        if (update) {
            // A Note is saved through NoteManager so it is stored as a note rather than as a plain
            // highlight.
            if (targetHighlight instanceof Note) {
                NoteManager.getInstance().save(getUserId(), (Note)targetHighlight);
            } else {
                IDatabaseUserInputs dbManager = getDbManager();
                if(dbManager != null)
                    dbManager.saveHighlight(getUserId(), targetHighlight);
            }
            EventsManager.getEventBus().post(new AnalyticsEventUserInput(targetHighlight.getId(), AnalyticsEventUserInput.Type.highlight, AnalyticsEventUserInput.Action.update));
            SynchronizationManager.synchronize();
        }
    }

    /**
     * Draws every stored highlight and note for the loaded page in a single script evaluation. It
     * stops early when there is no project id or the view has no content, since neither lookup key
     * would exist.
     */
    private void applyHighlights(final WebView webView) {
        final String projectId = ReaderEngine.getInstance().getProjectId();
        if (projectId == null) return;

        final String userId = getUserId();

        final GtWebView gtWebView = (GtWebView) webView;
        if (gtWebView.getContent() == null) { return; }
        final String currentPageId = gtWebView.getContent().getPath();

        final ArrayList<Highlight> highlights = loadByUserPageAndContent(userId, projectId, currentPageId);
        final ArrayList<Note> notes = NoteManager.getInstance().loadByUserPageAndContent(userId, projectId, currentPageId);

        // The item open in the note UI replaces its stored copy, so unsaved edits are what gets
        // drawn.
        UserInput currentUi = NoteUIManager.getInstance().getCurrentUserInput();
        if(currentUi != null) {
            if(currentUi.getType().equals("note")){
                for (Note note : notes) {
                    if(note.getId().equals(currentUi.getId())){
                        // Stopping right after removing and adding is needed because continuing a
                        // for-each over a list just changed would throw
                        // ConcurrentModificationException.
                        notes.remove(note);
                        notes.add((Note) currentUi);
                        break;
                    }
                }
            }
            else if(currentUi.getType().equals("highlight")){
                if(!currentUi.getId().equals(TEMP_HIGHLIGH_ID)) {
                    for (Highlight highlight : highlights) {
                        if (highlight.getId().equals(currentUi.getId())) {
                            highlights.remove(highlight);
                            highlights.add((Highlight) currentUi);
                            break;
                        }
                    }
                }
                else{
                    // The temporary highlight is never stored, so it is appended rather than
                    // swapped in.
                    highlights.add((Highlight) currentUi);
                }
            }
        }


        // When there is nothing to draw, the script is not called. Highlights are sent with false
        // as the last argument and notes with true.
        if (highlights.size() > 0 || notes.size() > 0) {
            String jsonHighlights = RangyUtils.toJsonArray(highlights);
            String jsonNotes = RangyUtils.toJsonArray(notes);
            String methodCall = JavascriptUtils.getJavascriptMethodCode(false, "GtRangy.highlightMultiple", jsonHighlights, false) +
                                JavascriptUtils.getJavascriptMethodCode(false, "GtRangy.highlightMultiple", jsonNotes, true);
            Log.d("HighlightManager", "loadUrl : "+methodCall);
            // Scrolling waits for the drawing callback so the target mark exists in the page
            // first.
            webView.evaluateJavascript(JavascriptUtils.getUrlToLoadFromJavascriptCode(methodCall), s->{
                scrollToPendingHighlight(webView, gtWebView, s);
            });
        }
    }

    /**
     * The script result is ignored. The pending target is read from the view, and nothing happens
     * when none is set.
     */
    private static void scrollToPendingHighlight(WebView webView, GtWebView gtWebView, String s){
        // scroll if necessary
        if (!(webView instanceof GtWebView)) { return; }
        final Highlight highlightToScroll = ((GtWebView) webView).getHighlightToScroll();
        if (highlightToScroll != null) {
            gtWebView.scrollToHighlight(highlightToScroll);
        }
    }

    @Override
    public Highlight loadByUserAndId(String userId, String highlightId) {
        IDatabaseUserInputs dbManager = getDbManager();
        return dbManager != null ? dbManager.getHighlightByUserAndId(userId, highlightId) : null;
    }

    @Override
    public void save(String userId, Highlight userInput) {
        IDatabaseUserInputs dbManager = getDbManager();
        if(dbManager != null)
            dbManager.saveHighlight(userId, userInput);
    }

    @Override
    public void save(String userId, ArrayList<Highlight> userInputs) {
        IDatabaseUserInputs dbManager = getDbManager();
        if(dbManager != null)
            dbManager.saveHighlights(userId, userInputs);
    }

    /**
     * Deletes only the stored record: the page is not touched and no event or sync follows.
     * NoteManager.addNote uses it and posts its own events.
     */
    public void deleteHighlight(String highlightId, boolean updateWebview) {
        IDatabaseUserInputs dbManager = getDbManager();
        if(dbManager != null)
            dbManager.deleteHighlight(getUserId(), highlightId, updateWebview);
    }

    /**
     * Redraws the current page's highlights. A null view is ignored.
     */
    public void update(GtWebView gtWebView) {
        if (gtWebView != null) {
            applyHighlights(gtWebView);
        }
    }
}
