/*
 * Shows and hides the reader's navigation helpers: a top bar and a bottom bar that call
 * goToTopPage and goToBottomPage, and a bottom container holding previous and next links. One
 * shared instance registers on the event bus in init. setReaderNavigation then binds it to a host
 * activity's views and to an IReaderNavigation, which supplies the current web view and the
 * neighbouring contents. Page changes, page loads, scroll events and saved exercises all lead into
 * showNavigationHelpers. That method drops the links the current state rules out, lays out the
 * rest, and starts a timer that hides them again. A click reads the Content stored as the tapped
 * view's tag and either opens the assignment report or asks the reader navigation to move.
 */
package com.talmelin.core.ui.reader;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talmelin.core.R;
import com.talmelin.core.config.v3.book.ConfigBookNavigationHelpers;
import com.talmelin.core.engines.reader.ReaderEngine;
import com.talmelin.core.engines.reader.listeners.OnPageFinishedListener;
import com.talmelin.core.events.content.SaveExerciseEvent;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.EventsManager;
import com.talmelin.core.managers.FontManager;
import com.talmelin.core.models.book.v2.Content;
import com.talmelin.core.ui.assignment.AssignmentReportActivity;
import com.talmelin.core.ui.events.PageChangedEvent;
import com.talmelin.core.utils.StringUtils;
import com.talmelin.core.utils.ViewUtils;

import java.util.HashMap;
import java.util.HashSet;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jsoup.Jsoup;

public class NavigationHelpers implements OnPageFinishedListener {
    /**
     * Keys for mNavHelpers and selectors for click dispatch. The NH_LEFT and NH_RIGHT views share
     * one listener that dispatches as NH_LEFT_RIGHT_CONTAINER, so the tagged Content, not the key,
     * decides where a side link leads.
     */
    protected static final String NH_TOP = "NH_TOP";
    protected static final String NH_BOTTOM = "NH_BOTTOM";
    protected static final String NH_LEFT = "NH_LEFT";
    protected static final String NH_RIGHT = "NH_RIGHT";
    protected static final String NH_LEFT_RIGHT_CONTAINER = "NH_LEFT_RIGHT_CONTAINER";
    private LinearLayout topLayout;
    private LinearLayout bottomLayout;
    private RelativeLayout bottomLeftRightContainer;
    private FrameLayout strutLayout;
    private AppCompatActivity hostActivity;
    private IReaderNavigation readerNavigation;
    private Typeface typeface;
    private int fontColor;
    private String reportAssignmentDisplay;
    protected Handler handlerNavigationHelpers;
    /**
     * Last visibility recorded by a display or by the auto-hide. It starts at -1, which matches no
     * View constant, so before the first display a plain page change does not count as the helpers
     * being visible.
     */
    private int savedVisibility = -1;
    /**
     * Paths of the exercises saved since the last setReaderNavigation. While the current
     * exercise's path is missing from this set, the previous and next links stay hidden.
     */
    private HashSet<String> exercisesDone = new HashSet<>();
    /**
     * Created lazily by getInstance with no locking; the event handlers below all run on the main
     * thread.
     */
    private static NavigationHelpers _instance;

    /**
     * Cleared by disableHelpers, which blocks every later show until enableHelpers runs. Enabling
     * alone does not bring the helpers back; the next show event does.
     */
    private boolean helpersEnabled = true;

    /**
     * Set by setReaderNavigation and cleared only after the first successful display, so the first
     * page of a new session gets its helpers even if they were hidden before.
     */
    private boolean pendingInitialShow = false;

    public static NavigationHelpers getInstance() {
        if (_instance == null) {
            _instance = new NavigationHelpers();
        }
        return _instance;
    }

    /**
     * Helper containers found by bindClickListener, keyed by the NH_ constants. An id missing from
     * the layout leaves its key absent.
     */
    protected HashMap<String, LinearLayout> mNavHelpers = new HashMap<>();
    protected View.OnClickListener mNavHelpersLeftRightClickListener;
    protected View.OnClickListener mNavHelpersTopClickListener;
    protected View.OnClickListener mNavHelpersBottomClickListener;

    /**
     * Hides the helpers at once as well as blocking later shows. It needs bindViews to have run
     * first, since topLayout and bottomLayout are used without checks.
     */
    public void disableHelpers() {
        helpersEnabled = false;
        hideNavigationHelpers();
    }

    public void enableHelpers() {
        helpersEnabled = true;
    }

    /**
     * Reads the semi-bold typeface, the dark-grey colour and the report display mode once from the
     * app config. The isRegistered check lets init run more than once without registering twice on
     * the event bus.
     */
    public void init(Context context) {
        if (!EventsManager.getEventBus().isRegistered(this))
            EventsManager.getEventBus().register(this);

        typeface = FontManager.getInstance().getTypeFace(context,  ConfigManager.getInstance().getConfigApp().theme.getTheme().fontSemiBold.getValue());
        fontColor = ConfigManager.getInstance().getConfigApp().theme.getTheme().fontDarkGrey.getValue();
        reportAssignmentDisplay = ConfigManager.getInstance().getConfigApp().screens.reader.navigation_helpers.display_report_assignment.getValue();
    }

    /**
     * With forceShow false, the helpers come back after a page change only if they were last
     * visible, a first show is pending, or the page is in reflow mode.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PageChangedEvent event) {
        showNavigationHelpers(readerNavigation.getCurrentWebView(), false);
    }

    /**
     * Only the page whose path equals the engine's current page id triggers the pending first
     * show; any other finished page does nothing here.
     */
    @Override
    public void onPageFinished(WebView webView, String url){
        GtWebView wv = (GtWebView)webView;
        Content content = wv.getContent();
        if (pendingInitialShow && content.getPath().equals(ReaderEngine.getInstance().getCurrentPageId()) ) {
            showNavigationHelpers(wv, false);
        }
    }
    public void saveCurrentNavHelpersVisibility(int visibility) {
        savedVisibility = visibility;
    }

    /**
     * Must run before any event arrives, because showNavigationHelpers uses readerNavigation and
     * the handler. The no-argument Handler is tied to the calling thread's Looper. The listeners
     * are created before bindViews because bindClickListener attaches them.
     */
    public void setReaderNavigation(AppCompatActivity hostActivity, IReaderNavigation readerNavigation) {
        this.hostActivity = hostActivity;
        handlerNavigationHelpers = new Handler();
        this.readerNavigation = readerNavigation;
        this.exercisesDone.clear();
        pendingInitialShow = true;
        createClickListeners();
        bindViews();
    }

    /**
     * Finds the helper views in the host window's decor view and hides them before wiring, so
     * nothing shows until the first display.
     */
    private void bindViews() {
        View activity = hostActivity.getWindow().getDecorView();

        topLayout = activity.findViewById(R.id.nav_helper_top);
        bottomLayout = activity.findViewById(R.id.nav_helper_bottom_down);
        bottomLeftRightContainer = activity.findViewById(R.id.nav_helper_bottom_left_right);
        strutLayout = activity.findViewById(R.id.strut);

        hideNavigationHelpers();

        // The three arrow icons are turned in code by 90, -90 and 180 degrees.
        ImageView topArrow = activity.findViewById(R.id.nav_helper_top_icon);
        topArrow.setRotation(90);

        ImageView bottomArrow = activity.findViewById(R.id.nav_helper_bottom_icon);
        bottomArrow.setRotation(-90);

        ImageView bottomRightArrow = activity.findViewById(R.id.nav_helper_bottom_right_icon);
        bottomRightArrow.setRotation(180);

        bindClickListener(activity, NH_LEFT, R.id.nav_helper_bottom_left);
        bindClickListener(activity, NH_RIGHT, R.id.nav_helper_bottom_right);
        bindClickListener(activity, NH_TOP, R.id.nav_helper_top);
        bindClickListener(activity, NH_BOTTOM, R.id.nav_helper_bottom_down);
    }

    /**
     * Collects the four neighbour links, removes the ones the current state rules out, then
     * decides whether and how to display them. Example: an unsaved exercise in the middle of a
     * long page yields no previous or next link. Since the page can scroll both ways, it also
     * yields no top or bottom link, so every helper is hidden.
     */
    private void showNavigationHelpers(GtWebView webView, boolean forceShow) {
        if (webView != null && helpersEnabled) {
            Log.d("NavigationHelpers", "showNavigationHelpers " + webView.getContent().getTitle() + "\n\twv: " + webView);
            Content previousContent = readerNavigation.getPreviousContent();
            Content nextContent = readerNavigation.getNextContent();
            Content topContent = readerNavigation.getTopContent();
            Content bottomContent = readerNavigation.getBottomContent();
            // A blank Content that becomes the report link only if applyReportTitle marks it
            // REPORT. It then replaces the next link and leaves the previous link alone.
            Content reportContent = new Content();
            boolean shown = false;
            applyReportTitle(reportContent, nextContent, false);
            if ("REPORT".equals(reportContent.getType())) {
                nextContent = reportContent;
            }

            // An unfinished exercise hides the previous/next helpers
            if (readerNavigation.getCurrentContent().getType() != null
                    && readerNavigation.getCurrentContent().getType().equals("exercise")) {
                boolean done = exercisesDone.contains(readerNavigation.getCurrentContent().getPath());
                Log.v("NavigationHelpers", "Exercise Done : " + done + " (" + readerNavigation.getCurrentContent().getTitle() + ")");
                if (!done) {
                    previousContent = null;
                    nextContent = null;
                }
            }

            // Any direction the page can still scroll in drops its link. The bottom bar appears
            // only once the reader cannot scroll further down, and the top bar only at the top
            // edge.
            boolean canScrollDown = webView.canScrollVertically(1);
            boolean canScrollUp = webView.canScrollVertically(-1);
            if (canScrollDown) {
                bottomContent = null;
            }
            if (canScrollUp) {
                topContent = null;
            }

            // Order matters. A pending first show wins and displays with animate off. A forced
            // show from a scroll event comes next, with animate on. A page change shows only if
            // the helpers were last visible, and reflow mode always shows, with animate on. If
            // none of these applies, nothing changes and no timer starts.
            if (pendingInitialShow) {
                displayNavigationHelpers(topContent, bottomContent, previousContent, nextContent, false);
                pendingInitialShow = false;
                shown = true;
            } else if (forceShow) {
                displayNavigationHelpers(topContent, bottomContent, previousContent, nextContent, true);
                shown = true;
            } else if (savedVisibility == View.VISIBLE) {
                displayNavigationHelpers(topContent, bottomContent, previousContent, nextContent, false);
                shown = true;
            } else if (webView.isReflowMode()) {
                displayNavigationHelpers(topContent, bottomContent, previousContent, nextContent, true);
                shown = true;
            }

            if (shown) {
                scheduleAutoHide();
            }
        }
    }

    // Hides the helpers after the configured display time
    private void scheduleAutoHide() {
        // The display time comes from the navigation_helpers section of the default book config
        // and is passed to postDelayed, so it is in milliseconds.
        int displayTime;
        if (ConfigManager.getInstance().getDefaultConfigBook().navigation_helpers != null) {
            displayTime = ConfigManager.getInstance().getDefaultConfigBook().navigation_helpers.display_time.getValue();
        } else {
            // Without that section, the built-in display time applies.
            displayTime = new ConfigBookNavigationHelpers().display_time.getValue();
        }
        // A null token clears every pending callback, so each new show restarts the countdown.
        // With 3000, shows at 0 ms and 2000 ms hide the helpers at 5000 ms. A time of zero or less
        // cancels the pending hide and keeps the helpers up.
        handlerNavigationHelpers.removeCallbacksAndMessages(null);
        if (displayTime > 0) {
            handlerNavigationHelpers.postDelayed(() -> autoHideNavigationHelpers(), displayTime);
        }
    }

    /**
     * Hides only the groups that are still visible. Recording GONE afterwards means later page
     * changes keep the helpers hidden unless a show is forced, a first show is pending, or the
     * page is in reflow mode.
     */
    private void autoHideNavigationHelpers() {
        if (bottomLeftRightContainer != null && bottomLeftRightContainer.getVisibility() == View.VISIBLE)
            hideView(bottomLeftRightContainer, true);
        if (topLayout != null && topLayout.getVisibility() == View.VISIBLE)
            hideView(topLayout, true);
        if (bottomLayout != null && bottomLayout.getVisibility() == View.VISIBLE)
            hideView(bottomLayout, true);
        saveCurrentNavHelpersVisibility(View.GONE);
    }

    /**
     * Hides at once without touching savedVisibility or the pending timer.
     */
    public void hideNavigationHelpers() {
        topLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        if(bottomLeftRightContainer != null) {
            bottomLeftRightContainer.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GtWebView.WebViewScrollEvent event) {
        // Only positions -1 and -2 force a show; every other scroll position is ignored here.
        if(event.getPosition() == -1 || event.getPosition() == -2) {
            showNavigationHelpers(event.getWebView(), true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SaveExerciseEvent event) {
        addExerciseDone(event.getContent().getPath());
        showNavigationHelpers(event.getWebView(), false);
    }

    public void addExerciseDone(String path) {
        this.exercisesDone.add(path);
    }

    /**
     * A view with no Content tag, never filled by setHelperText, ignores taps. A REPORT tag opens
     * the assignment report for the engine's content id, whichever helper was tapped. Side links
     * go to the tagged page at position 0. Top and bottom use the tag only for the REPORT check
     * and ask the navigation for the page above or below.
     */
    private void dispatchNavClick(View view, String type) {
        if (view.getTag() == null)
            return;
        Content content = (Content) view.getTag();

        if(content.getType() != null
            && content.getType().equals("REPORT")) {

            AssignmentReportActivity.startActiviy(this.hostActivity, ReaderEngine.getInstance().getContentId());

        } else {
            switch (type) {
                case NH_LEFT_RIGHT_CONTAINER: {
                    ReaderEngine.PagePosition pagePosition = new ReaderEngine.PagePosition(content.getPath(), 0);
                    readerNavigation.goToPage(pagePosition);
                    break;
                }
                case NH_BOTTOM:
                    readerNavigation.goToBottomPage();
                    break;
                case NH_TOP:
                    readerNavigation.goToTopPage();
                    break;
            }
        }
    }

    /**
     * Recreated on every setReaderNavigation, before bindViews attaches them.
     */
    private void createClickListeners() {
        mNavHelpersLeftRightClickListener = v -> onLeftRightClick(v);
        mNavHelpersTopClickListener = v -> onTopClick(v);
        mNavHelpersBottomClickListener = v -> onBottomClick(v);
    }

    private void onLeftRightClick(View v) {
        dispatchNavClick(v, NH_LEFT_RIGHT_CONTAINER);
    }

    private void onTopClick(View v) {
        dispatchNavClick(v, NH_TOP);
    }

    private void onBottomClick(View v) {
        dispatchNavClick(v, NH_BOTTOM);
    }

    /**
     * The view found for id is cast to LinearLayout. When found, it gets the listener for its type
     * and is stored in mNavHelpers; when absent, it gets neither.
     */
    private void bindClickListener(View activity, String type, int id) {
        LinearLayout htmlContainerView = activity.findViewById(id);
        if (htmlContainerView != null) {
            switch (type) {
                case NH_BOTTOM:
                    htmlContainerView.setOnClickListener(mNavHelpersBottomClickListener);
                    break;
                case NH_LEFT:
                case NH_RIGHT:
                    htmlContainerView.setOnClickListener(mNavHelpersLeftRightClickListener);
                    break;
                case NH_TOP:
                    htmlContainerView.setOnClickListener(mNavHelpersTopClickListener);
                    break;
            }
            mNavHelpers.put(type, htmlContainerView);
        }
    }

    /**
     * Marks generatedContent as the report link only if four things hold: a next link exists, an
     * assignment is active, the desk report screen is enabled, and the display mode is "always".
     * With any other mode, the caller's flag decides, and it is false at the only call here.
     */
    private void applyReportTitle(Content generatedContent, Content content, boolean matchEngineReportMode) {
        if (content != null) {
            if (ReaderEngine.getInstance().getAssignment() != null && ConfigManager.getInstance().getConfigApp().screens.desk.report.getValue()) {
                if (reportAssignmentDisplay.equals("always")) {
                    matchEngineReportMode = true;
                } else if (reportAssignmentDisplay.equals("ifexercise")) {
                    // the caller's flag is kept
                }
            }
            if (matchEngineReportMode) {
                generatedContent.mTitle = StringUtils.getString("GT_CONTENT_EVALUATION_LAST_RESULTS");
                generatedContent.mType = "REPORT";
            }
        }
    }

    /**
     * Top and bottom are shown or hidden one by one. Missing side links use INVISIBLE rather than
     * GONE, so a lone link keeps its place, and the strut appears only when both links exist.
     * Example: previous set and next null gives left visible, right and strut invisible, and the
     * container shown. VISIBLE is recorded even when every helper ended up hidden.
     */
    private void displayNavigationHelpers(Content topContent, Content bottomContent, Content previousContent, Content nextContent, boolean animate) {
        if (topContent == null) {
            hideView(mNavHelpers.get(NH_TOP), animate);
        } else {
            setHelperText(mNavHelpers.get(NH_TOP), R.id.nav_helper_text_top, topContent);
            showView(mNavHelpers.get(NH_TOP), animate);
        }
        if (bottomContent == null) {
            hideView(mNavHelpers.get(NH_BOTTOM), animate);
        } else {
            setHelperText(mNavHelpers.get(NH_BOTTOM), R.id.nav_helper_text_bottom, bottomContent);
            showView(mNavHelpers.get(NH_BOTTOM), animate);
        }
        if (previousContent != null) {
            setHelperText(mNavHelpers.get(NH_LEFT), R.id.nav_helper_text_left, previousContent);
        }
        if (nextContent != null) {
            setHelperText(mNavHelpers.get(NH_RIGHT), R.id.nav_helper_text_right, nextContent);
        }
        if (previousContent != null || nextContent != null) {
            mNavHelpers.get(NH_LEFT).setVisibility(previousContent != null ? View.VISIBLE : View.INVISIBLE);
            mNavHelpers.get(NH_RIGHT).setVisibility(nextContent != null ? View.VISIBLE : View.INVISIBLE);
            // If both previous and next are null, the container is hidden.
            strutLayout.setVisibility(nextContent != null && previousContent != null ? View.VISIBLE : View.INVISIBLE);
            showView(bottomLeftRightContainer, animate);
        } else if (bottomLeftRightContainer != null) {
            hideView(bottomLeftRightContainer, animate);
        }
        saveCurrentNavHelpersVisibility(View.VISIBLE);
    }

    private void showView(View view, boolean animate) {
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Tagging the view lets dispatchNavClick find the target on a tap. Jsoup keeps only the text
     * of the title's HTML, so "<b>Unit 2</b>" shows as "Unit 2". An empty result falls back to the
     * unit title, and then to an empty label.
     */
    private void setHelperText(View view, int textViewId, Content content) {
        if (view == null) {
            return;
        }
        view.setTag(content);
        TextView textView = view.findViewById(textViewId);
        if (textView != null) {
            ViewUtils.setTextTypeFace(typeface, textView);
            textView.setTextColor(fontColor);
            String title = Jsoup.parse(content.getTitle()).text();
            if (!title.isEmpty()) {
                textView.setText(title);
            } else {
                // Falls back to the unit title
                String unitTitle = Jsoup.parse(content.unitTitle()).text();
                if (!unitTitle.isEmpty()) {
                    textView.setText(unitTitle);
                } else {
                    textView.setText("");
                }
            }
        }
    }

    /**
     * Uses GONE, so a hidden helper gives up its layout space.
     */
    private void hideView(ViewGroup group, boolean animate) {
        group.setVisibility(View.GONE);
    }
}
