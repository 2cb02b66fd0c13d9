/*
 * Runs the book reader screen. It builds a pager for the open book from the ReaderEngine
 * configuration and arranges a sidebar drawer, seek bar, top bar, text-to-speech player, note
 * editor and evaluation countdown around that pager. It also reacts to event-bus events that the
 * pages and managers post. initializeReader sets these pieces up in order, and later steps read
 * fields the earlier ones assign; for example, setupDrawer uses the seek bar and search controller
 * that bindViews creates. Navigation goes through the shared IReaderNavigation field, and often
 * through pendingPagePosition, which goToPendingPage consumes. Page-change events refresh the
 * bookmark icon, sidebar selection, page numbers, seek bar and title, and can keep whole-page
 * reading aloud going from page to page.
 */
package com.talmelin.core.ui.reader;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.talmelin.core.R;
import com.talmelin.core.analytics.events.AnalyticsEventListen;
import com.talmelin.core.config.v3.book.ConfigBookSidebar;
import com.talmelin.core.engines.reader.ReaderEngine;
import com.talmelin.core.engines.reader.ReaderEngine.OnPageFinishedPriority;
import com.talmelin.core.engines.reader.ReaderEngine.PagePosition;
import com.talmelin.core.engines.reader.events.AudioPlayerEvent;
import com.talmelin.core.engines.reader.events.DeleteRecordResponseEvent;
import com.talmelin.core.engines.reader.events.GoToPageEvent;
import com.talmelin.core.engines.reader.events.HighlightSelectedEvent;
import com.talmelin.core.engines.reader.events.RecordResponseEvent;
import com.talmelin.core.engines.reader.events.SelectedTextEvent;
import com.talmelin.core.engines.reader.events.ToggleTopBarEvent;
import com.talmelin.core.engines.reader.events.TtsEvent;
import com.talmelin.core.engines.reader.listeners.OnOpenImageListener;
import com.talmelin.core.engines.reader.listeners.OnPageFinishedListener;
import com.talmelin.core.engines.reader.listeners.OnText2SpeechListener;
import com.talmelin.core.events.TouchTableEvent;
import com.talmelin.core.events.app.ConfigChangedEvent;
import com.talmelin.core.events.app.LanguageChangedEvent;
import com.talmelin.core.events.reader.NoteUIEvent;
import com.talmelin.core.events.synchronization.SynchroEvent;
import com.talmelin.core.managers.AccessibilityManager;
import com.talmelin.core.managers.AssignmentEvaluationManager;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.ContentManager;
import com.talmelin.core.managers.CustomerSupportManager;
import com.talmelin.core.managers.EventsManager;
import com.talmelin.core.managers.FontManager;
import com.talmelin.core.managers.LocalizationManager;
import com.talmelin.core.managers.PrivacyPolicyManager;
import com.talmelin.core.managers.ReaderActionModeManager;
import com.talmelin.core.managers.SynchronizationManager;
import com.talmelin.core.managers.TermsAndConditionsManager;
import com.talmelin.core.managers.UsersManager;
import com.talmelin.core.managers.tts.TtsManager;
import com.talmelin.core.managers.tts.TtsPlayerEvent;
import com.talmelin.core.managers.userinputs.BookmarkManager;
import com.talmelin.core.managers.userinputs.ExerciseManager;
import com.talmelin.core.managers.userinputs.HighlightManager;
import com.talmelin.core.managers.userinputs.NoteManager;
import com.talmelin.core.models.Accessibility;
import com.talmelin.core.models.book.v1.BookTocEntry;
import com.talmelin.core.models.book.v1.ContentLink;
import com.talmelin.core.models.book.v2.Assignment;
import com.talmelin.core.models.book.v2.Book;
import com.talmelin.core.models.book.v2.Content;
import com.talmelin.core.models.exercise.AudioResponseExercise;
import com.talmelin.core.models.userinputs.Highlight;
import com.talmelin.core.models.userinputs.Note;
import com.talmelin.core.notifications.NotificationsEngine;
import com.talmelin.core.ui.AskDialog;
import com.talmelin.core.ui.BaseActivity;
import com.talmelin.core.ui.ReaderActivityJSBook;
import com.talmelin.core.ui.accessibility.AccessibilityDialogFragment;
import com.talmelin.core.ui.accessibility.AccessibilityFragmentListener;
import com.talmelin.core.ui.assignment.AssignmentReportActivity;
import com.talmelin.core.ui.assignment.QuitEvaluationDialog;
import com.talmelin.core.ui.assignment.TimeElapsedDialog;
import com.talmelin.core.ui.events.PageChangedEvent;
import com.talmelin.core.ui.events.SubPageChangedEvent;
import com.talmelin.core.ui.popup.ImageViewFragment;
import com.talmelin.core.ui.reader.horizontalpager.HorizontalContentPager;
import com.talmelin.core.ui.reader.sidebar.SidebarGenericFragment;
import com.talmelin.core.ui.reader.verticalpager.VerticalContentPager;
import com.talmelin.core.ui.reader.verticalpager.VerticalNavigator;
import com.talmelin.core.ui.reader.videofullscreen.VideoFullScreenEvent;
import com.talmelin.core.ui.reader.videofullscreen.VideoFullScreenManager;
import com.talmelin.core.ui.tts.RangyInitializedEvent;
import com.talmelin.core.ui.tts.TtsSettingsFragment;
import com.talmelin.core.ui.userinputs.UserInputItem;
import com.talmelin.core.ui.userinputs.UserInputsUtils;
import com.talmelin.core.utils.ApplicationUtils;
import com.talmelin.core.utils.ColorUtils;
import com.talmelin.core.utils.FileUtils;
import com.talmelin.core.utils.Metrics;
import com.talmelin.core.utils.StringUtils;
import com.talmelin.core.utils.TaskScheduler;
import com.talmelin.core.utils.UrlUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReaderActivity extends BaseActivity implements 
        SidebarGenericFragment.OnSidebarFragmentInteractionListener,
        OnPageFinishedListener,
        AccessibilityFragmentListener,
        OnOpenImageListener,
        OnText2SpeechListener,
        SearchUiController.ISearchUIControllerListener {

    /**
     * Tag for the lifecycle and error log lines written by this activity.
     */
    private static final String logTag = "Reader";
    /**
     * Request code for the ACTION_CHECK_TTS_DATA activity started in checkTtsAvailability;
     * onActivityResult matches on it. It is static and not final, but this class only reads it.
     */
    private static int ttsCheckRequestCode = 101;
    /**
     * Passed to requestPermissions for RECORD_AUDIO. onRequestPermissionsResult matches the
     * literal case 1, so this value has to stay 1 for the pending recording to be replayed.
     */
    private static int recordAudioRequestCode = 1;

    /**
     * Parsed once through ColorUtils.parse when the class loads; it is public so other classes can
     * read it.
     */
    public static final int HIGHLIGHT_COLORS = ColorUtils.parse("rgba(255, 235, 59, 1)");

    // Pager
    private IReaderNavigation navigation;

    // Style
    private Toolbar toolbar;
    /**
     * Set to false when the search field expands and the navigation icon becomes a back arrow, and
     * back to true by resetNavigationIcon.
     */
    boolean menuIconActive = true;
    /**
     * Assigned in setupMenuItems and null until the options menu is created;
     * markCurrentPageAsBookmarked and markSpeak return early while it is null.
     */
    private Menu optionsMenu;

    // Sidebar
    private SidebarGenericFragment sidebarFragment;
    /**
     * Bound in bindViews. openDrawer, closeDrawers and setDrawerLockMode on it all assume
     * initializeReader has run.
     */
    private DrawerLayout sidebarDrawer;
    /**
     * Records the user-input item chosen in the user inputs screen before openUserInput navigates
     * to its page.
     */
    private UserInputItem pendingUserInput;

    /**
     * Created in bindViews and initialised in setupDrawer, so bindViews must run first. It handles
     * the search menu item, back presses and configuration changes.
     */
    private SearchUiController searchController;

    // Video
    private VideoFullScreenManager fullScreenManager;

    // Seek bar
    private ArrayList<Content> spineContents;
    /**
     * Floating label shown only while the seek bar thumb is dragged; it shows the title of the
     * page under the thumb and follows the thumb horizontally.
     */
    private TextView seekBarTitleView;
    /**
     * Progress is a page index, and max is set to pages - 1 in updatePageNumbers.
     */
    private SeekBar seekBar;
    /**
     * Single page counter, shown when the accessibility page mode is 1.
     */
    private TextView pageNumberView;
    /**
     * Container for the left and right counters, shown when the page mode is 2.
     */
    private LinearLayout doublePageNumbers;
    private TextView leftPageNumberView;
    private TextView rightPageNumberView;

    /**
     * True while the quit-evaluation dialog is on screen; tickEvaluationTimer does not open the
     * time-elapsed dialog while it is set.
     */
    private boolean quitDialogOpen;
    /**
     * Assigned only in setupActionBar, so it stays null when the book config disables the top bar.
     */
    private TextView topBarTitleView;

    // Evaluation timer
    private TaskScheduler timeScheduler;
    /**
     * HH:mm:ss in UTC, so a Date built from a millisecond count formats as a plain duration with
     * no local offset.
     */
    private SimpleDateFormat timeFormat;
    /**
     * Top-bar block holding the evaluation title, icon and countdown; hidden unless a timed,
     * writable evaluation is open.
     */
    private View evaluationLayout;
    private TextView evaluationTimeView;
    /**
     * The same Runnable instance is passed to scheduleAtFixedRate and to stop, so the stop calls
     * can cancel the tick.
     */
    private Runnable timeTickRunnable;
    /**
     * Seconds already spent on the evaluation. It is loaded from AssignmentEvaluationManager,
     * incremented once per tick and written back each second so the count survives leaving the
     * reader.
     */
    private long timeSpent;

    // Top bar auto hiding
    private Handler topBarHandler;
    /**
     * The pending auto-hide action; scheduleTopBarHide cancels it before posting a new one, so at
     * most one hide is queued.
     */
    private Runnable topBarHideRunnable;

    // Audio player
    private ImageView settingsButton;
    /**
     * Toggles the TTS settings panel; its arrow icon shows whether the panel is open.
     */
    private ImageView playPauseButton;
    /**
     * Null when text-to-speech is unavailable or disabled; setupMenuItems hides the speak item in
     * that case, and speakFreeText and the TTS callbacks check it.
     */
    private TtsManager ttsManager;
    private View ttsPlayerView;
    /**
     * Settings panel shown inside the TTS player; initTts hides it at start-up and
     * applyTtsSettings initialises it once the engine is ready.
     */
    private TtsSettingsFragment ttsSettingsFragment;
    /**
     * Container handed to NoteUIManager; onEvent(NoteUIEvent) ignores events while it is null.
     */
    private View noteView;
    private TextView ttsMessageView;
    /**
     * Non-empty when page reading was requested but the current page's web view could not supply
     * its text yet. RangyInitializedEvent and PageChangedEvent use it to retry or to skip a second
     * request.
     */
    private String pendingTtsPageId = "";
    /**
     * Id of the audio player that last disabled paging; only a hide event with the same id turns
     * paging back on.
     */
    private String audioPlayerId = "";
    /**
     * Holds the recording request while the RECORD_AUDIO permission dialog is open, so it can be
     * replayed once permission is granted.
     */
    private RecordResponseEvent pendingRecordEvent;
    /**
     * Navigation target waiting to be applied. goToPendingPage consumes and clears it, both right
     * away and when the sidebar drawer closes.
     */
    private PagePosition pendingPagePosition;

    /**
     * Shows the fragment if hidden and hides it otherwise. It flips the showSettings arrow to
     * point down while the panel is open and up while it is closed, and commits the transaction at
     * once.
     */
    public void showHideFragment(final Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        final ImageView imageView = (ImageView) findViewById(R.id.showSettings);
        if (fragment.isHidden()) {
            ft.show(fragment);
            imageView.setImageResource(R.drawable.ic_keyboard_arrow_down);
        } else {
            ft.hide(fragment);
            imageView.setImageResource(R.drawable.ic_keyboard_arrow_up);
        }
        ft.commit();
    }

    private SidebarGenericFragment getSidebarFragment() {
        return sidebarFragment;
    }

    /**
     * Returns END when the book config's sidebar display mode equals RIGHT, and LEFT otherwise.
     * The same value sets the drawer's layout gravity and is passed to openDrawer, so the two
     * always agree.
     */
    private int getSidebarGravity() {
        return ReaderEngine.getInstance().getConfigBook().sidebar.display_mode.getValue().intValue()
            == ConfigBookSidebar.SidebarDisplayMode.RIGHT.getValue()
            ? Gravity.END
            : Gravity.LEFT;
    }

    /**
     * Finishes the activity unless a timed evaluation forbids leaving, in which case the quit
     * dialog is shown instead.
     */
    private void exitIfAllowed() {
        if (!showQuitDialogIfNeeded()) {
            finish();
        }
    }

    /**
     * Clears the target after navigating, so the drawer-close callback does not repeat a jump that
     * already happened.
     */
    private void goToPendingPage() {
        if (pendingPagePosition != null) {
            navigation.goToPage(pendingPagePosition);
            pendingPagePosition = null;
        }
    }

    /**
     * Needs bindViews to have run first: it uses the drawer, sidebar fragment, search controller,
     * seek bar and TTS buttons that bindViews looks up.
     */
    private void setupDrawer() {

        // Opening the drawer syncs the sidebar highlight with the reading position; closing it
        // applies any navigation still pending.
        if (sidebarDrawer != null && sidebarDrawer instanceof DrawerLayout) {
            sidebarDrawer.addDrawerListener(new DrawerLayout.DrawerListener() {

                @Override
                public void onDrawerSlide(View view, float v) {

                }

                @Override
                public void onDrawerOpened(View view) {
                    updateSidebarSelection();
                }

                @Override
                public void onDrawerClosed(View view) {
                    goToPendingPage();
                }

                @Override
                public void onDrawerStateChanged(int i) {

                }
            });
        }

        // A tablet gets a third of the screen width and a phone gets nine tenths. For example, a
        // 1080 px wide phone gives a 972 px drawer, and an 1800 px wide tablet gives 600 px.
        int drawerWidth = Metrics.isTablet(getApplicationContext())
                ? getResources().getDisplayMetrics().widthPixels / 3
                : getResources().getDisplayMetrics().widthPixels * 9 / 10;

        // The cast requires the sidebar fragment's layout to be a direct child of the
        // DrawerLayout; the same params object then carries the gravity as well.
        DrawerLayout.LayoutParams lp = (DrawerLayout.LayoutParams)
                getSidebarFragment().getLayout().getLayoutParams();
        lp.width = drawerWidth;

        getSidebarFragment().getLayout().setLayoutParams(lp);

        ((DrawerLayout.LayoutParams) getSidebarFragment().getLayout().getLayoutParams()).gravity
                = getSidebarGravity();

        // Needs the toolbar and layout to exist; bindViews created this controller just before.
        searchController.init();

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Pad is the thumb's horizontal offset along the usable track, which is the width
                // minus a thumb offset on each side. For example, width 1000, thumb offset 20, max
                // 99 and progress 33 give (1000 - 40) * 33 / 99 = 320. The max check avoids
                // dividing by zero on a one-page book, where max is 0.
                int pad = 0;
                if (ReaderActivity.this.seekBar.getMax() != 0) {
                    pad = (ReaderActivity.this.seekBar.getWidth() - 2 * ReaderActivity.this.seekBar.getThumbOffset()) * progress / ReaderActivity.this.seekBar.getMax();
                }
                // The page list is loaded on the first progress change and reused for later drags.
                if (spineContents == null) {
                    // the bar counts the pager's pages; the spine also holds anchors and units
                    spineContents = ReaderEngine.getInstance().getBook().allPages();
                }
                // A progress beyond the end of the list shows an empty title rather than throwing.
                seekBarTitleView.setText(progress < spineContents.size() ? spineContents.get(progress).getHtmlTitle() : "");
                // Places the label at the bar's left edge plus the thumb offset, so it follows the
                // thumb.
                seekBarTitleView.setX(ReaderActivity.this.seekBar.getX() + pad + ReaderActivity.this.seekBar.getThumbOffset() / 2);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The title label is visible only during a drag.
                seekBarTitleView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seekBarTitleView.setVisibility(View.GONE);
                // The seek bar progress is a page index, so the seek bar max must stay at pages - 1.
                navigation.goToPage(new PagePosition(spineContents.get(ReaderActivity.this.seekBar.getProgress()).getPath(), 0));
            }
        });

        // Opens or closes the TTS settings panel.
        settingsButton.setOnClickListener(view -> onSettingsClick(view));

        // Pauses or resumes reading; does nothing when nothing is being read.
        playPauseButton.setOnClickListener(view -> onPlayPauseClick(view));

        // Runs last because it uses the TTS message view and settings fragment bound in bindViews.
        initTts();
    }

    /**
     * Also drops the handler and runnable references, so the next scheduleTopBarHide starts from a
     * clean state.
     */
    private void hideTopBar() {
        getSupportActionBar().hide();
        if (topBarHandler != null) {
            topBarHandler = null;
        }

        if (topBarHideRunnable != null) {
            topBarHideRunnable = null;
        }
    }

    /**
     * Launch the book activity
     *
     * @param context The context
     */
    public static void launch(Context context) {
        // Autonomous means no assignment, an open book, and a config4 block whose autonomous flag
        // is set. Such books open in ReaderActivityJSBook instead of this activity.
        boolean isAutonoumus = ReaderEngine.getInstance().getAssignment() == null
                && ReaderEngine.getInstance().getBook() != null
                && ReaderEngine.getInstance().getConfigBook().config4 != null
                && ReaderEngine.getInstance().getConfigBook().config4.getAutonomous();

        if (isAutonoumus) {
            ReaderActivityJSBook.launch(context);
        } else {
            // be sure we have a book to open.
             if (ReaderEngine.getInstance().getBook() == null && ReaderEngine.getInstance().getAssignment() == null) {
                Toast.makeText(context, "Unfortunately we are unable to open this content, please contact support.", Toast.LENGTH_LONG).show();
             } else {
                 Intent i = new Intent(context, ReaderActivity.class);
                 // SINGLE_TOP reuses the reader if it is already at the top of the task instead of
                 // stacking a second copy.
                 i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                 context.startActivity(i);
             }
        }
    }


    private void hideTtsMessage() {
        ttsMessageView.setVisibility(View.GONE);
    }

    /**
     * When the config disables the top bar, the toolbar is only found and hidden; setupActionBar
     * does not run, so topBarTitleView and the evaluation countdown stay unset.
     */
    private void configureTopBar() {
        if (ReaderEngine.getInstance().getConfigBook().topbar.enable.getValue()) {
            setupActionBar(false);
        } else {
            toolbar = findViewById(R.id.reader_toolbar);
            toolbar.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses the pager from the book format and rendition. Reflow always uses the horizontal
     * pager. Normal and fixed-layout books use the vertical navigator only when config4 pagination
     * is "vertical". Any other format or rendition registers whatever navigation already holds,
     * which is null on the first run.
     */
    private void setupPager() {
        switch (ReaderEngine.getInstance().getBook().getFormat()) {
            case GT:
            case PDF_HTML:
            case EPUB3:
                switch (ReaderEngine.getInstance().getBook().getRendition()) {
                    case REFLOW:
                        HorizontalContentPager pager = findViewById(R.id.horizontalpager);
                        pager.setVisibility(View.VISIBLE);
                        pager.setActivity(this);
                        pager.init(ReaderEngine.getInstance().getPages());
                        navigation = pager;
                        NavigationHelpers.getInstance().setReaderNavigation(this, navigation);
                        break;

                    case NORMAL:
                    case FIXED_LAYOUT:
                        // Without a config4 block, pagination defaults to horizontal.
                        boolean isVertical = ReaderEngine.getInstance().getConfigBook().config4 != null
                               ? ReaderEngine.getInstance().getConfigBook().config4.getNavigation().getPagination().equals("vertical")
                               : false;

                        if (isVertical) {
                            // Check if Classic/horizontal or vertical pagination
                            final VerticalNavigator vPager = new VerticalNavigator();
                            final VerticalContentPager verticalPager = (VerticalContentPager) findViewById(R.id.verticalpager);
                            verticalPager.setActivity(this);
                            vPager.setPager(verticalPager);
                            vPager.start();
                            vPager.init(ReaderEngine.getInstance().getPages());
                            verticalPager.setVisibility(View.VISIBLE);
                            navigation = vPager;
                            NavigationHelpers.getInstance().setReaderNavigation(this, navigation);
                        } else {
                            final HorizontalContentPager hPager = (HorizontalContentPager) findViewById(R.id.horizontalpager);
                            hPager.setVisibility(View.VISIBLE);
                            hPager.setActivity(this);
                            hPager.init(ReaderEngine.getInstance().getPages());
                            navigation = hPager;
                            NavigationHelpers.getInstance().setReaderNavigation(this, navigation);
                        }
                        break;

                    default:
                        NavigationHelpers.getInstance().setReaderNavigation(this, navigation);
                        break;
                }
                break;

            default:
                NavigationHelpers.getInstance().setReaderNavigation(this, navigation);
                break;
        }
    }

    /**
     * Locks the screen to the book's declared orientation; any other value leaves rotation to the
     * system. onCreate calls it before the layout is inflated.
     */
    private void applyOrientation() {
        if (ReaderEngine.getInstance().getBook() != null) {
            switch (ReaderEngine.getInstance().getBook().getOrientation()) {
                case LANDSCAPE:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;

                case PORTRAIT:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * The timeout comes from the book config and is used as milliseconds by postDelayed; zero or a
     * negative value turns auto-hiding off. For example, a timeout of 3000 hides the bar three
     * seconds after the last showTopBar. Any earlier pending hide is cancelled first, so only the
     * most recent request counts.
     */
    private void scheduleTopBarHide() {
        int delay = ReaderEngine.getInstance().getConfigBook().topbar.timeout.getValue();
        if (delay > 0) {
            if (topBarHandler != null) {
                topBarHandler.removeCallbacks(topBarHideRunnable);
                topBarHideRunnable = null;
            }
            topBarHideRunnable = () -> hideTopBar();
            // A Handler created without a looper binds to the calling thread, which is the main
            // thread for every caller here.
            topBarHandler = new Handler();
            topBarHandler.postDelayed(topBarHideRunnable, delay);
        }
    }

    /**
     * Runs from onCreate and again on each ConfigChangedEvent.
     */
    private void initializeReader() {
        // Runs first so ttsManager is known before the options menu decides whether to show the
        // speak item.
        checkTtsAvailability();
        configureTopBar();
        setupPager();
        bindViews();
        setupDrawer();

        // An assignment's title takes precedence over the book's.
        if (ReaderEngine.getInstance().getAssignment() != null) {
            setTitle(ReaderEngine.getInstance().getAssignment().getHtmlTitle());
        } else if (ReaderEngine.getInstance().getBook() != null) {
            setTitle(ReaderEngine.getInstance().getBook().getHtmlTitle());
        }

        // Every note outcome closes the editor. Cancel and create also remove the temporary
        // highlight drawn on the current page, and create then refreshes the highlights in the
        // note's own web view.
        NoteUIManager.getInstance().init(this, noteView, new NoteUIManager.INoteResult() {
            @Override
            public void onCancel() {
                HighlightManager.getInstance().removeTempHighlight(getReaderNavigation().getCurrentWebView());
                NoteUIManager.getInstance().close();

            }

            @Override
            public void onCreate() {
                HighlightManager.getInstance().removeTempHighlight(getReaderNavigation().getCurrentWebView());
                HighlightManager.getInstance().update((GtWebView) NoteUIManager.getInstance().getWebView());
                NoteUIManager.getInstance().close();

            }

            @Override
            public void onDelete() {
                NoteUIManager.getInstance().close();
            }

            @Override
            public void onUpdate() {
                NoteUIManager.getInstance().close();
            }

            @Override
            public void onCreateFromHighlight() {
                NoteUIManager.getInstance().close();
            }
        });
    }

    /**
     * Reads the page text only when the current web view already shows the current page; the
     * script returns the selection as a JSON string to handlePageSelection. Otherwise it remembers
     * the page id so a later RangyInitializedEvent can retry.
     */
    private void requestPageSelection() {
        final GtWebView webView = getReaderNavigation().getCurrentWebView();
        if (webView.getContent().getId()
                .equals(ReaderEngine.getInstance().getCurrentPageId())) {
            TtsManager.getInstance().setWebView(webView);
            webView.evaluateJavascript(
                    "(function(){ return getPageSelection(); })()",
                    script -> handlePageSelection(script)
            );
        } else {
            pendingTtsPageId = ReaderEngine.getInstance().getCurrentPageId();
        }
    }

    /**
     * Shows a pause icon while speaking and a play icon otherwise. The SHOW event posted here
     * returns through onEvent(TtsPlayerEvent), which makes the player view visible.
     */
    private void showTtsPlayer() {
        int imageResource = TtsManager.getInstance().isSpeaking() ?
                R.drawable.ic_pause_circle_filled :
                R.drawable.ic_play_circle_filled;

        playPauseButton.setImageResource(imageResource);

        TtsPlayerEvent event = new TtsPlayerEvent(TtsPlayerEvent.Action.SHOW);
        EventsManager.getEventBus().post(event);

        markSpeak(true);
    }

    private void toggleTtsSettings() {
        showHideFragment(ttsSettingsFragment);
    }

    /**
     * Re-reads the bookmark state of the current page and updates the top-bar icon.
     */
    private void refreshBookmarkState() {
        markCurrentPageAsBookmarked(BookmarkManager.getInstance().hasBookmark(getCurrentPageId()));
    }

    /**
     * Highlights the sidebar entry for the anchor nearest the reading position. EPUB3 books search
     * the anchor entries of the current page; other formats search the page's content links.
     * Returns early, with only a log line, when there is no current page.
     */
    private void updateSidebarSelection() {
        final Book book = ReaderEngine.getInstance().getBook();
        final Content currentPage = ReaderEngine.getInstance().getCurrentPage();
        if (currentPage == null) {
            Log.e(logTag, "updateSidebarSelection with null content");
            return;
        }
        final String nearestAnchor = navigation.getNearestAnchor();
        if (nearestAnchor != null) {
            if (book.getFormat() == Book.BookFormat.EPUB3) {
                // Find the table of contents entry of the current page matching the nearest anchor
                Content anchorContent = null;
                // Both sides are compared with '#' removed, so an anchor given as "#sec2" matches
                // a nearest anchor of "sec2".
                for (Content content : book.getAnchorsFromPage(UrlUtils.extractPageFromUrl(currentPage.getLocalPath()))) {
                    if (UrlUtils.extractAnchorFromUrl(content.getLocalPath()).replace("#", "").equals(nearestAnchor)) {
                        anchorContent = content;
                        break;
                    }
                }
                if (anchorContent != null) {
                    sidebarFragment.selectContent(anchorContent);
                }
                // EPUB3 stops here even when no entry matched, leaving the sidebar selection
                // unchanged.
                return;
            }
            // Calls selectContentLink for every link that matches, not just the first.
            for (ContentLink link : currentPage.getLinks()) {
                if (link.anchor.replace("#", "").equals(nearestAnchor)) {
                    sidebarFragment.selectContentLink(currentPage, link);
                }
            }
        }
    }

    /**
     * Looks up the views and fragments from activity_reader and creates the search controller; it
     * must run before setupDrawer and initTts, which use these fields.
     */
    private void bindViews() {
        sidebarDrawer = findViewById(R.id.sidebar_drawer_layout);
        setSidebarFragment((SidebarGenericFragment)
                getSupportFragmentManager().findFragmentById(R.id.sidebar_generic_fragment));
        pageNumberView = findViewById(R.id.pageNumber);
        doublePageNumbers = findViewById(R.id.doublePageNumbers);
        leftPageNumberView = findViewById(R.id.leftPageNumber);
        rightPageNumberView = findViewById(R.id.rightPageNumber);
        seekBarTitleView = findViewById(R.id.textSeekBar);
        seekBar = findViewById(R.id.seekBar);
        ttsMessageView = findViewById(R.id.tts_message);


        ttsPlayerView = findViewById(R.id.tts_player);

        settingsButton = findViewById(R.id.showSettings);
        playPauseButton = findViewById(R.id.play_pause);



        // The TTS settings panel is a fragment declared in the layout, so it is found by id rather
        // than created here.
        ttsSettingsFragment = (TtsSettingsFragment) getSupportFragmentManager().findFragmentById(R.id.tts_settings_player);

        noteView = findViewById(R.id.note_view);

        searchController = new SearchUiController(this);
    }

    /**
     * On action 1, opens the assignment report when the assignment allows viewing it, then
     * finishes. Action 0 only clears the dialog flag; any other value does nothing.
     */
    public void closeQuitEvaluationDialog(int action) {
        // 0: stay in the evaluation, 1: leave it
        if (action == 0) {
            quitDialogOpen = false;
        } else if (action == 1) {
            Assignment evaluation = ReaderEngine.getInstance().getAssignment();
            if (evaluation.hasViewReport(false)) {
                Intent intent = new Intent(this, AssignmentReportActivity.class);
                intent.putExtra("assignmentId", evaluation.getId());
                startActivity(intent);
            }
            finish();
        }
    }

    /**
     * Always finishes the reader. Action 1 also opens the report first when the assignment allows
     * it, while onHome passes 0 and only finishes.
     */
    public void closeTimeElapseDialog(int action) {
        if (action == 1) {
            Assignment evaluation = ReaderEngine.getInstance().getAssignment();
            if (evaluation.hasViewReport(false)) {
                Intent intent = new Intent(this, AssignmentReportActivity.class);
                intent.putExtra("assignmentId", evaluation.getId());
                startActivity(intent);
            }
        }
        finish();
    }

    /**
     * When disabled, the drawer is locked closed, so a swipe cannot open it either.
     */
    public void enableSidebar(boolean enabled) {
        sidebarDrawer.setDrawerLockMode(enabled
                ? DrawerLayout.LOCK_MODE_UNLOCKED
                : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    // Accessibility

    @Override
    public int getAccessibilityBackgroundColor() {
        // The accessibility dialog takes its colours from the app theme; this one is the theme's
        // primary background colour.
        return ConfigManager.getInstance().getConfigApp().theme.getTheme().primaryBackColor.getValue();
    }

    @Override
    public int getAccessibilityInputsNormalColor() {
        return ConfigManager.getInstance().getConfigApp().theme.getTheme().defaultColor.getValue();
    }

    @Override
    public int getAccessibilityInputsSelectedlColor() {
        return ConfigManager.getInstance().getConfigApp().theme.getTheme().primaryColor.getValue();
    }

    public String getCurrentPageId() {
        return ReaderEngine.getInstance().getCurrentPageId();
    }

    /**
     * Null until setupPager has chosen a pager for a supported format and rendition.
     */
    public IReaderNavigation getReaderNavigation() {
        return navigation;
    }

    /**
     * Starts with the settings panel hidden and the arrow pointing up, the same state
     * showHideFragment uses for a closed panel, so the first tap opens it.
     */
    public void initTts() {
        final LocalizationManager lm = LocalizationManager.getInstance();
        lm.localizeView(ttsMessageView);
        ttsSettingsFragment.setOrigin(TtsSettingsFragment.Origin.PLAYER, null);
        final ImageView imageView = (ImageView) findViewById(R.id.showSettings);
        imageView.setImageResource(R.drawable.ic_keyboard_arrow_up);
        if (!ttsSettingsFragment.isHidden()) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.hide(ttsSettingsFragment);
            ft.commit();
        }
    }

    /**
     * Does nothing before the options menu exists. A bookmarked page gets the filled icon tinted
     * with the selected colour, and any other page gets the outline icon in the foreground colour;
     * both tints use MULTIPLY.
     */
    public void markCurrentPageAsBookmarked(final boolean value) {
        if (optionsMenu == null) {
            return;
        }

        MenuItem item = optionsMenu.findItem(R.id.action_bookmark);
        Drawable drawable;

        if (value) {
            drawable = ContextCompat.getDrawable(this, R.drawable.ic_bookmark_on);
            drawable.setColorFilter(topBarItemSelectedColor(), PorterDuff.Mode.MULTIPLY);
        } else {
            drawable = ContextCompat.getDrawable(this, R.drawable.ic_bookmark_generic);
            drawable.setColorFilter(topBarForegroundColor(), PorterDuff.Mode.MULTIPLY);
        }

        item.setIcon(drawable);
    }

    /**
     * mutate() gives this menu item its own drawable state, so the tint does not carry over to
     * other users of the same resource.
     */
    public void markSpeak(final boolean value) {
        if (optionsMenu == null) {
            return;
        }

        MenuItem item = optionsMenu.findItem(R.id.action_speak);
        Drawable drawable = item.getIcon().mutate();
        int color = value ? topBarItemSelectedColor() : topBarForegroundColor();
        ColorUtils.applyFilterColor(drawable, color);
    }

    @Override
    public void onAccessibilityContrastChanged(String mode) {
        Log.v(logTag, "accessibility background color change " + mode);
        // Passes null as the web view, whereas onPageFinished passes the page that just loaded.
        navigation.setContrast(null, mode);
    }

    @Override
    public void onAccessibilityFontChanged(String name, String value) {
        Log.v(logTag, "accessibility font did change " + name + " (" + value + ")");
        navigation.setFontFamily(null, name);
    }

    @Override
    public void onAccessibilityFontSizeChanged(int value) {
        Log.v(logTag, "accessibility font size did change " + value);
        navigation.setFontSize(null, value);
    }

    /**
     * The engine rebuilds its page data for the new single or double page mode before the pager
     * reloads.
     */
    @Override
    public void onAccessibilityPageModeChanged(int value) {
        ReaderEngine engine = ReaderEngine.getInstance();
        engine.bookUpdated(this);
        navigation.reloadPage(true);
    }

    /**
     * Handles the TTS data check and the user inputs screen. When voice data passes the check, the
     * engine is initialised and applyTtsSettings runs once it is ready. Otherwise the installer is
     * opened if one resolves; if none does, TTS is turned off in the app config and ttsManager is
     * cleared, so the speak item is hidden.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ttsCheckRequestCode) {

            // Once the data is checked, the request is received in this method.
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                if (ttsManager != null) {
                    ttsManager.initEngine(this, (TextToSpeech.OnInitListener) status -> applyTtsSettings(status));
                }
            } else {
                // Missing data, install it via the TTS installer.
                Intent install = new Intent();
                install.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                PackageManager manager = getPackageManager();
                if (manager.resolveActivity(install, PackageManager.MATCH_DEFAULT_ONLY) == null) {
                    // Can't be installed, so hide TTS entry in the menu.
                    ConfigManager.getInstance().getConfigApp().screens.reader.features.tts.setValue(false);
                    ttsManager = null;
                } else {
                    startActivity(install);
                }
            }
        } else if (requestCode == UserInputsUtils.USER_INPUT_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // The user inputs screen returns the chosen item as a UserInputItem under
                // "result_object"; the reader then jumps to it.
                Serializable s = data.getSerializableExtra("result_object");
                if (s != null) {
                    openUserInput((UserInputItem) s);
                }
            }
        }
    }

    /**
     * Checks in order: the search field consumes back first, then a full-screen video exits, then
     * an active evaluation may show the quit dialog. The activity finishes only when the top bar
     * offers "home" or the internal config allows the back button. An open note editor is always
     * cancelled, and that back press never finishes the activity.
     */
    @Override
    public void onBackPressed() {
        boolean finish = false;

        if (!searchController.onBackPressed()) {
            if (fullScreenManager != null && fullScreenManager.isFullScreen()) {
                fullScreenManager.onHideCustomView();
                fullScreenManager = null;
            } else {
                if (!showQuitDialogIfNeeded()) {
                    finish = ConfigManager.getInstance().getConfigApp().screens.reader.topbar.desc.contains("home")
                            || ConfigManager.getInstance().getInternalConfig().readerBackButtonEnabled;
                }
            }
        }

        if (NoteUIManager.getInstance().isOpen()) {
            NoteUIManager.getInstance().cancel();
            finish = false;
        }

        if (finish) {
            super.onBackPressed();
        }
    }

    /**
     * Reloads pages for the new size and shows the top-bar title only on wide layouts.
     * topBarTitleView is set only when the top bar is enabled.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (navigation != null) {
            navigation.reloadPage(true);
        }

        searchController.onConfigurationChanged(newConfig);
        topBarTitleView.setVisibility(isWideLayout() ? View.VISIBLE : View.GONE);

        NoteUIManager.getInstance().orientationChanged();
    }

    /**
     * Returns before inflating any layout when no book is open. Without a user token, the reader
     * is not initialised, and onStart then either reports the expired token or finishes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ReaderEngine.getInstance().getBook() == null) {
            return;
        }
        applyOrientation();
        Log.d(logTag, "onCreate " + savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_reader);

        if (UsersManager.getInstance().getUserToken() != null) {
            initializeReader();
        }
    }

    /**
     * refreshBookmarkState runs after setupMenuItems has stored the menu, so the bookmark icon
     * reflects the current page right away.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.reader_generic_menu, menu);
        setupMenuItems(menu);
        searchController.onCreateOptionsMenu(menu);

        refreshBookmarkState();

        return true;
    }

    /**
     * Stops the evaluation countdown, closes the book in the shared engine, releases TTS and
     * clears the saved search, but only when a book is still open.
     */
    @Override
    public void onDestroy() {
        Log.d(logTag, "onDestroy");

        if (ReaderEngine.getInstance().getBook() != null) {
            if (timeScheduler != null) {
                timeScheduler.stop(timeTickRunnable);
            }
            ReaderEngine.getInstance().closeBook();
            if (ttsManager != null) {
                ttsManager.destroy();
            }
            getUserPrefs().saveLastSearch(UsersManager.getInstance().getUserId(), "");
        }

        super.onDestroy();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConfigChangedEvent event) {
        // A config change re-reads the enabled flag and repeats the whole reader setup, including
        // a new pager and a fresh TTS check.
        setUI();
        initializeReader();
    }

    /**
     * Adds the image popup over the whole content view and puts it on the back stack, so back
     * closes it; only sharingId is passed to the popup. commitAllowingStateLoss lets this run even
     * after the activity state has been saved.
     */
    @Override
    public void onOpenImage(String sharingId, String path, String title) {
        final ImageViewFragment popup = ImageViewFragment.newInstance(sharingId);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.addToBackStack(null);
        ft.add(android.R.id.content, popup, popup.getClass().toString());
        ft.commitAllowingStateLoss();
    }

    /**
     * Unlike the other items, action_speak leaves selected false, so that item is also passed to
     * super. Speak starts reading the current page when nothing is playing or paused, and
     * otherwise closes the player and stops speech.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean selected = false;
        final int itemId = item.getItemId();

        if (itemId == android.R.id.home) {
            // If we have a search field opened, close it. Otherwise
            // open the reader sidebar.
            if (searchController.isExpanded()) {
                searchController.close();
            } else {
                sidebarDrawer.openDrawer(getSidebarGravity());
            }
            selected = true;
        } else if (itemId == R.id.action_speak) {
            if (!TtsManager.getInstance().isSpeaking() && !TtsManager.getInstance().isPausing()) {
                requestPageSelection();
            } else {
                ttsClosePlayer(true);
            }
        } else if (itemId == R.id.action_bookmark) {
            selected = true;
            final BookmarkManager manager = BookmarkManager.getInstance();
            final String pageId = getCurrentPageId();
            markCurrentPageAsBookmarked(manager.toggleBookmark(pageId));
        } else if (itemId == R.id.action_inputs) {
            selected = true;
            UserInputsUtils.displayUserInputsForOpenBook(this, UserInputsUtils.USER_INPUT_REQUEST_CODE);
        } else if (itemId == R.id.action_accessibility) {
            selected = true;
            toggleAccessibilityPopup();
        } else if (itemId == R.id.action_terms_and_conditions) {
            selected = true;

            TermsAndConditionsManager.displayTermsAndConditions(this);
        } else if (itemId == R.id.action_support) {
            selected = true;
            CustomerSupportManager.displayCustomerSupport(this);
        } else if (itemId == R.id.action_privacy_policy) {
            selected = true;
            PrivacyPolicyManager.displayPrivacyPolicy(this);
        }

        return selected || super.onOptionsItemSelected(item);
    }

    /**
     * Runs for every page web view that finishes loading. It applies the book's accessibility
     * font, size and contrast, alt text on media, image accessibility for GT books, the audio
     * player script when config4 enables it, and the PDF script for PDF_HTML books.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        if (ReaderEngine.getInstance().getBook() == null || view == null) {
            return;
        }

        if (ReaderEngine.getInstance().hasFontAccessibility()) {
            final AccessibilityManager manager = AccessibilityManager.getInstance();
            final Accessibility a = manager.getBookAccessibility(ReaderEngine.getInstance().getSharingId());
            navigation.setFontFamily(view, manager.getFontName(a));
            navigation.setFontSize(view, manager.getFontSize(a));
            navigation.setContrast(view, manager.getContrast(a));
        }

        if (ReaderEngine.getInstance().hasAltTextAccessibility()) {
            final AccessibilityManager manager = AccessibilityManager.getInstance();
            final Accessibility a = manager.getBookAccessibility(ReaderEngine.getInstance().getSharingId());
            if (manager.isAltMediaEnabled(a)) {
                final LocalizationManager lm = LocalizationManager.getInstance();
                // The current language code is inserted into the script between single quotes.
                final String mediaAlt = "window.Tools.initTextAltOnMedia('" + lm.getCurrentLanguage() + "')";
                view.evaluateJavascript(mediaAlt, null);
            }
        }

        if (ReaderEngine.getInstance().getBook().getFormat() == Book.BookFormat.GT) {
            view.evaluateJavascript("window.Tools.initImageAccessibility()", null);
        }

        if (ReaderEngine.getInstance().getConfigBook().config4 != null
                && ReaderEngine.getInstance().getConfigBook().config4.getFeatures().getGtAudio()) {
            view.evaluateJavascript("window.GtAudio.init({full:false})", null);
        }

        if (ReaderEngine.getInstance().getBook().getFormat() == Book.BookFormat.PDF_HTML) {
            view.evaluateJavascript("GtPdfJS.init()", null);
        }

        // The network alert is shown only for the page currently on screen, not for neighbours
        // loaded in the background.
        if (view == getReaderNavigation().getCurrentWebView()) {
            ((GtWebView)view).showAlertNetworkDialogIfNecessary();
        }
    }

    @Override
    public void onPause() {
        Log.d(logTag, "onPause");
        super.onPause();
    }

    /**
     * Case 1 is recordAudioRequestCode. When permission is granted, the recording that triggered
     * the request is replayed; when it is denied, nothing happens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showAudioRecordDialog(pendingRecordEvent);
                }
                return;
            }
        }
    }

    /**
     * When new content has arrived, the reader tries to close, but an evaluation that forbids
     * leaving shows the quit dialog instead.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (NotificationsEngine.getInstance().hasNewContent()) {
            exitIfAllowed();
        }

        Log.d(logTag, "onResume");
    }

    /**
     * Opening search pauses reading and disables the navigation helpers; closing it resumes a
     * paused reading, restores the menu icon and hides the keyboard. A reading that was already
     * paused before search opened is also resumed when it closes.
     */
    @Override
    public void onSearchExpand(boolean expanded) {
        if (expanded) {
            if (TtsManager.getInstance().isSpeaking()) {
                ttsPlayPause();
            }
            menuIconActive = false;

            navigation.clearSearch();
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_black_24dp);
            ColorUtils.applyFilterColor(drawable, topBarForegroundColor());
            toolbar.setNavigationIcon(drawable);

            NavigationHelpers.getInstance().disableHelpers();
        } else {
            if (TtsManager.getInstance().isPausing()) {
                ttsPlayPause();
            }
            resetNavigationIcon();


            // hide keyboard
            if (getCurrentFocus() != null) {
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }

            NavigationHelpers.getInstance().enableHelpers();
        }
    }


    /**
     * Navigates right away through goToPendingPage, which also clears the target so the
     * drawer-close callback does not navigate again. Phones close the drawer; tablets keep it
     * open.
     */
    @Override
    public void onSidebarContentLinkSelected(ContentLink link, Content parentContent) {
        if (parentContent != null) {
            pendingPagePosition = new PagePosition(parentContent.getPath(), link.anchor);
            goToPendingPage();
            if (!Metrics.isTablet(this)) {
                sidebarDrawer.closeDrawers();
            }
        }
    }

    /**
     * The anchor comes from the content's local path, so a TOC entry pointing inside a page lands
     * on that spot.
     */
    @Override
    public void onSidebarContentSelected(Content content) {
        if (content != null) {
            final String anchor = UrlUtils.extractAnchorFromUrl(content.getLocalPath());
            pendingPagePosition = new PagePosition(content.getPath(), anchor);
            goToPendingPage();
            if (!Metrics.isTablet(this)) {
                sidebarDrawer.closeDrawers();
            }
        }
    }

    @Override
    public void onSidebarGoToHome() {
        exitIfAllowed();
    }

    /**
     * Registers for page-loaded callbacks at high priority while visible; onStop removes the
     * registration. With an expired token, the user sees a message or the activity finishes,
     * depending on the internal config.
     */
    @Override
    public void onStart() {
        Log.d(logTag, "onStart");
        super.onStart();

        if (ReaderEngine.getInstance().getBook() == null) {
            return;
        }

        if (UsersManager.getInstance().getUserToken() == null) {
            if (ConfigManager.getInstance().getInternalConfig().enableLoginRedirectionIfExpiredToken) {
                displayUserTokenExpiredMessage();
            } else {
                finish();
            }
        } else {
            if (ReaderEngine.getInstance().getAssignment() == null && ReaderEngine.getInstance().getBook() == null) {
                finish();
            }
            ReaderEngine.getInstance().addOnPageFinishedListener(this, OnPageFinishedPriority.HIGH);
        }
    }

    /**
     * Stops audio and video in the current page when the reader leaves the screen.
     */
    @Override
    public void onStop() {
        Log.d(logTag, "onStop");
        super.onStop();

        if (navigation != null && getReaderNavigation().getCurrentWebView() != null
                && getReaderNavigation().getCurrentWebView() instanceof GtWebView) {
            getReaderNavigation().getCurrentWebView().stopAllMedias();
        }
        ReaderEngine.getInstance().removeOnPageFinishedListener(this);
    }

    /**
     * Runs only when the reader's accessibility feature is on. It posts to the main looper so
     * speakFreeText runs on the UI thread whichever thread calls it.
     */
    @Override
    public void onText2Speech(WebView view, String inputText) {
        if (ConfigManager.getInstance().getConfigApp().screens.reader.features.accessibility.getValue()) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> speakFreeText(view, inputText));
        }
    }

    @Override
    public void setUI() {
        // Only records whether the reader screen is enabled in the app config.
        isEnabled = ConfigManager.getInstance().getConfigApp().screens.reader.enabled;
    }

    /**
     * Sets up the toolbar as the action bar, colours it from the book config, fills the title
     * according to the configured mode, and starts the evaluation countdown. It runs again on
     * every config change through initializeReader.
     */
    @Override
    protected void setupActionBar(boolean enabled) {
        toolbar = findViewById(R.id.reader_toolbar); // Attaching the layout to the toolbar object

        // When the top bar is not drawn above the reader content, anchor the content below the top bar.
        boolean topbarAbove = ReaderEngine.getInstance().getConfigBook().topbar.above.getValue();
        // When the top bar is not drawn over the content, the content's top is constrained to the
        // bottom of the top bar so the two do not overlap.
        if (!topbarAbove) {
            View readerContent = findViewById(R.id.readerContent);
            ConstraintLayout readerLayout = (ConstraintLayout)readerContent.getParent();

            ConstraintSet set = new ConstraintSet();
            set.clone(readerLayout);
            set.connect(readerContent.getId(), ConstraintSet.TOP, R.id.topbar_layout, ConstraintSet.BOTTOM);
            set.applyTo(readerLayout);
        }

        setSupportActionBar(toolbar); // Setting toolbar as the ActionBar with setSupportActionBar() call

        ActionBar actionBar = getSupportActionBar();
        // The base setup runs after setSupportActionBar, so getSupportActionBar already returns
        // this toolbar's bar.
        super.setupActionBar(enabled);
        actionBar.setDisplayHomeAsUpEnabled(true);

        int color = topBarBackgroundColor();
        toolbar.setBackgroundColor(color);
        final int contrastColor = topBarForegroundColor();

        resetNavigationIcon();

        // Change also the color of 3dots icon on right side of the top bar
        tintOverflowIcon(toolbar, contrastColor);
        View customBar = toolbar.findViewById(R.id.customBar);
        actionBar.setTitle("");

        topBarTitleView = customBar.findViewById(R.id.item_title);
        final String titleContent = ReaderEngine.getInstance().getConfigBook().topbar.title.getValue();
        final Typeface typeFace = FontManager.getInstance().getTypeFace(
                getBaseContext(),
                ConfigManager.getInstance().getConfigApp().theme.getTheme().fontBold.getValue());
        // "none" clears the title, "project" shows the assignment or book title, and "page" shows
        // the current page title. Any other value leaves the text as the layout defines it.
        switch (titleContent) {
            case "none":
               topBarTitleView.setText("");
               break;

            case "project":
                topBarTitleView.setTextColor(contrastColor);
                topBarTitleView.setTypeface(typeFace);
                topBarTitleView.setTextSize(
                        getConfigApp().screens.reader.topbar.title.size.intValue());
                if (ReaderEngine.getInstance().getAssignment() != null) {
                    topBarTitleView.setText(ReaderEngine.getInstance().getAssignment().getHtmlTitle());
                } else {
                    topBarTitleView.setText(ReaderEngine.getInstance().getBook().getHtmlTitle());
                }

                break;

            case "page":
                topBarTitleView.setTextColor(contrastColor);
                topBarTitleView.setTypeface(typeFace);
                topBarTitleView.setTextSize(getConfigApp().screens.reader.topbar.title.size.intValue());
                if (ReaderEngine.getInstance().getCurrentPage() != null) {
                    topBarTitleView.setText(ReaderEngine.getInstance().getCurrentPage().getHtmlTitle());
                }
                break;
        }
        topBarTitleView.setVisibility(isWideLayout() ? View.VISIBLE : View.GONE);

        // The home button is tinted and kept only when the top bar config lists "home"; otherwise
        // it is hidden but keeps its click listener.
        ImageView backButton = customBar.findViewById(R.id.item_home);
        if (getConfigApp().screens.reader.topbar.desc.contains("home")) {
            ColorUtils.applyFilterColor(backButton.getDrawable(), topBarForegroundColor());
        } else {
            backButton.setVisibility(View.GONE);
        }

        backButton.setOnClickListener(this::onHomeClick);

        evaluationLayout = customBar.findViewById(R.id.evaluationLayout);
        evaluationTimeView = evaluationLayout.findViewById(R.id.evaluationTime);
        Assignment evaluation = ReaderEngine.getInstance().getAssignment();
        // Only a timed assignment in mode 1 that is not read-only shows the countdown.
        if (evaluation != null && evaluation.getMode() == 1 && !evaluation.isReadOnly()) {

            TextView evaluationTitleView = evaluationLayout.findViewById(R.id.evaluationTitle);
            ColorUtils.setBackgroundViewColor(evaluationTitleView, contrastColor);
            LocalizationManager.getInstance().localizeView(evaluationTitleView);

            ImageView evaluationIcon = evaluationLayout.findViewById(R.id.evaluationIcon);
            ColorUtils.applyFilterColor(evaluationIcon.getDrawable(), contrastColor);

            evaluationTimeView.setTextColor(contrastColor);

            timeFormat = new SimpleDateFormat("HH:mm:ss");
            timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            timeSpent = AssignmentEvaluationManager.getInstance().getSpentTime(evaluation);
            Log.d("jakTest", " timeSpent > " + timeSpent);

            // Because setupActionBar can run again, any previous tick is stopped before a new
            // scheduler is created; otherwise two timers would each add a second per tick.
            if (timeScheduler != null) {
                timeScheduler.stop(timeTickRunnable);
            }
            timeScheduler = new TaskScheduler();
            timeTickRunnable = () -> tickEvaluationTimer(evaluation);
            // Ticks once every 1000 ms.
            timeScheduler.scheduleAtFixedRate(timeTickRunnable, 1000L);
        } else {
            evaluationLayout.setVisibility(View.GONE);
        }

        // A toggleable top bar starts its auto-hide countdown as soon as it is set up.
        if (ReaderEngine.getInstance().getConfigBook().topbar.toggable.getValue()) {
            scheduleTopBarHide();
        }
    }

    /**
     * Each show restarts the auto-hide delay when the bar is toggleable.
     */
    public void showTopBar() {
        getSupportActionBar().show();
        if (ReaderEngine.getInstance().getConfigBook().topbar.toggable.getValue()) {
            scheduleTopBarHide();
        }
    }

    /**
     * Removes any dialog already shown under the tag and then always shows a new one, so a second
     * tap reopens the dialog rather than closing it.
     */
    public void toggleAccessibilityPopup() {
        final FragmentManager manager = getSupportFragmentManager();
        final String tag = "access_dialog";
        final Fragment fragment = manager.findFragmentByTag(tag);
        if (fragment != null) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.remove(fragment);
            transaction.commit();
        }
        AccessibilityDialogFragment.newInstance().show(manager, tag);
    }

    /**
     * A config4 block's top-bar style takes precedence over the app theme.
     */
    @Override
    public int topBarBackgroundColor() {
        if (ReaderEngine.getInstance().getConfigBook().config4 != null) {
            return ReaderEngine.getInstance().getConfigBook().config4.getTopbar().getStyle().getBackgroundColor();
        } else {
            return ConfigManager.getInstance().getConfigApp().theme.getTheme().primaryBackColor.getValue();
        }
    }

    @Override
    public int topBarForegroundColor() {
        if (ReaderEngine.getInstance().getConfigBook().config4 != null) {
            return ReaderEngine.getInstance().getConfigBook().config4.getTopbar().getStyle().getForegroundColor();
        } else {
            return ConfigManager.getInstance().getConfigApp().theme.getTheme().fontDarkGrey.getValue();
        }
    }

    @Override
    public int topBarItemSelectedColor() {
        return ConfigManager.getInstance().getConfigApp().theme.getTheme().primaryColor.getValue();
    }

    /**
     * Always hides the player and resets the speak icon; speech is stopped only when stopTts is
     * true, as when the user closes it. The end of a reading passes false.
     */
    public void ttsClosePlayer(final boolean stopTts) {
        if (stopTts) {
            TtsManager.getInstance().stop();
        }
        TtsPlayerEvent event = new TtsPlayerEvent(TtsPlayerEvent.Action.HIDE);
        EventsManager.getEventBus().post(event);
        markSpeak(false);
    }

    /**
     * Switches between speaking and paused and updates the button icon; when neither state holds,
     * it does nothing.
     */
    public void ttsPlayPause() {
        if (TtsManager.getInstance().isSpeaking()) {
            TtsManager.getInstance().pause();
            playPauseButton.setImageResource(R.drawable.ic_play_circle_filled);
        } else if (TtsManager.getInstance().isPausing()) {
            TtsManager.getInstance().resume();
            playPauseButton.setImageResource(R.drawable.ic_pause_circle_filled);
        }
    }

    /**
     * Runs when the TTS engine is ready. It applies the language and speech rate stored in the
     * book's accessibility settings, then initialises the settings panel so it shows those values.
     */
    private void applyTtsSettings(int status) {
        final AccessibilityManager manager = AccessibilityManager.getInstance();
        final Accessibility a = manager.getBookAccessibility(
                ReaderEngine.getInstance().getSharingId());
        final String languageCode = manager.getLanguage(a);
        final Locale language = ApplicationUtils.toLocale(languageCode);
        ttsManager.setLanguage(language);
        ttsManager.setSpeechRate(manager.getSpeechRate(a));
        ttsSettingsFragment.init();
    }

    private void onHomeClick(View view) {
        exitIfAllowed();
    }

    /**
     * When QA disables TTS, the method throws ActivityNotFoundException itself so it shares the
     * catch path with a device that has no TTS check activity. ttsManager is assigned only after
     * the check activity starts.
     */
    private void checkTtsAvailability() {
        try {
            if (!ConfigManager.getInstance().getInternalConfig().qaEnableTTS) {
                throw new ActivityNotFoundException();
            }
            Intent checkIntent = new Intent();
            checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
            startActivityForResult(checkIntent, ttsCheckRequestCode);
            ttsManager = TtsManager.getInstance();
        } catch (ActivityNotFoundException e) {
            // If we do not have a TTS installed, do not displays it in the menu as it is useless.
            ConfigManager.getInstance().getConfigApp().screens.reader.features.tts.setValue(false);
            ttsManager = null;
        }

    }

    /**
     * From Lollipop the drawable is loaded with the current theme; older versions use the
     * theme-less overload.
     */
    private void resetNavigationIcon() {
        menuIconActive = true;
        Drawable drawable;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = getResources().getDrawable(R.drawable.ic_menu_generic, getBaseContext().getTheme());
        } else {
            drawable = getResources().getDrawable(R.drawable.ic_menu_generic);
        }
        ColorUtils.applyFilterColor(drawable, topBarForegroundColor());
        toolbar.setNavigationIcon(drawable);
    }

    /**
     * Returns true when the quit dialog was shown, meaning the caller must not finish. That
     * happens only for a timed, writable assignment in mode 1 that the user is not yet allowed to
     * leave.
     */
    private boolean showQuitDialogIfNeeded() {
        boolean active = false;
        Assignment evaluation = ReaderEngine.getInstance().getAssignment();
        if (evaluation != null && evaluation.getMode() == 1 && ! evaluation.isReadOnly()) {
            if (! evaluation.canUserLeave()) {
                active = true;
                final QuitEvaluationDialog dialog = new QuitEvaluationDialog();
                dialog.setListener(this::onQuitDialogResult);
                quitDialogOpen = true;
                dialog.show(getFragmentManager(), "QuitEvaluation");
            }
        }
        return active;
    }

    private void onSettingsClick(View view) {
        toggleTtsSettings();
    }

    /**
     * Wide means a screen of at least 600 dp, or any screen in landscape.
     */
    private boolean isWideLayout() {
        return Metrics.getScreenDp(this) >= 600.0f
                || getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Keeps the full-screen video manager while a video is full screen, so onBackPressed can exit
     * full screen first.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(VideoFullScreenEvent event) {
        if (event.getVideoFullScreenManager().isFullScreen()) {
            fullScreenManager = event.getVideoFullScreenManager();
        } else {
            fullScreenManager = null;
        }
    }

    private void setSidebarFragment(final SidebarGenericFragment fragment) {
        this.sidebarFragment = fragment;
    }

    /**
     * Counts down the remaining evaluation time, treating the duration as seconds. For example, a
     * duration of 600 and 590 seconds spent show 00:00:10. When the count reaches 601 it shows
     * 00:00:00, stops the timer and opens the time-elapsed dialog. While the quit dialog is open,
     * the count keeps rising and the time-elapsed dialog opens on a later tick after the quit
     * dialog has closed.
     */
    private void tickEvaluationTimer(Assignment evaluation) {
        timeSpent++;
        AssignmentEvaluationManager.getInstance().setSpentTime(evaluation, timeSpent);
        // The comparison is strict, so when the time spent equals the duration the display shows
        // 00:00:00 and the dialog opens one tick later.
        if (timeSpent > evaluation.getDuration() && !quitDialogOpen) {
            Date date = new Date(0);
            evaluationTimeView.setText(timeFormat.format(date));
            timeScheduler.stop(timeTickRunnable);
            Log.d("jakTest", "time spent / duration : " + timeSpent + " / " + evaluation.getDuration());
            TimeElapsedDialog dialog = new TimeElapsedDialog();
            dialog.setListener(new TimeElapsedDialog.ITimeElapseDialogResult() {
                @Override
                public void onHome() {
                    closeTimeElapseDialog(0);
                }

                @Override
                public void onReport() {
                    closeTimeElapseDialog(1);
                }
            });
            dialog.show(getFragmentManager(), "TimeElapsed");
        } else {
            Date date = new Date((evaluation.getDuration() - timeSpent) * 1000);
            evaluationTimeView.setText(timeFormat.format(date));
        }
    }

    private void onPlayPauseClick(View view) {
        ttsPlayPause();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final SynchroEvent event) {
        // A finished synchronisation can change bookmarks, so the icon is refreshed for the
        // current page.
        if (event.getState() == SynchronizationManager.State.DONE) {
            if (getCurrentPageId() != null) {
                markCurrentPageAsBookmarked(BookmarkManager.getInstance().hasBookmark(getCurrentPageId()));
            }
        }
    }

    /**
     * TOC entries carry a page id; the book maps it back to the page id the pager uses before
     * navigating.
     */
    @Override
    public void onSidebarContentSelected(BookTocEntry entry) {
        if (entry != null) {
            final String anchor = UrlUtils.extractAnchorFromUrl(entry.target);
            final String pageId = ReaderEngine.getInstance().getBook().getOriginalPageIdIfNeeded(entry.pageId);
            pendingPagePosition = new PagePosition(pageId, anchor);
            goToPendingPage();
            if (!Metrics.isTablet(this)) {
                sidebarDrawer.closeDrawers();
            }
        }
    }

    /**
     * While an audio player is shown, page swipes and navigation helpers are disabled. Only a hide
     * event from the same player re-enables them, so a hide from another player does not unlock
     * paging.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final AudioPlayerEvent event) {
        if (event.isShown()) {
            audioPlayerId = event.getId();
            navigation.setPagingEnabled(false);
            NavigationHelpers.getInstance().disableHelpers();
        } else if (event.isHidden()) {
            if (audioPlayerId.equals(event.getId())) {
                navigation.setPagingEnabled(true);
                NavigationHelpers.getInstance().enableHelpers();
                audioPlayerId = "";
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final TouchTableEvent event) {
        final String action = event.getEvent();
        // Paging is enabled only when the touch-table action is "end"; any other action turns it
        // off.
        navigation.setPagingEnabled(action.equals("end"));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final RangyInitializedEvent event) {
        // Ignored unless page reading is waiting; the event only matters when it comes from the
        // current page's web view.
        if (pendingTtsPageId.isEmpty()) {
            return;
        }
        final GtWebView webView = (GtWebView) event.getWebview();
        if (webView.getContent().getId()
                .equals(ReaderEngine.getInstance().getCurrentPageId())) {
            requestPageSelection();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returns true without changes, so the menu built in onCreateOptionsMenu is always
        // displayed.
        return true;
    }

    // Change overflow icon color
    private void tintOverflowIcon(Toolbar toolbar, final int color) {
        final Drawable overflowIcon = toolbar.getOverflowIcon();
        if (overflowIcon != null) {
            // Wrapping and mutating keeps the tint on this toolbar's overflow icon only.
            Drawable wrapped = DrawableCompat.wrap(overflowIcon);
            DrawableCompat.setTint(wrapped.mutate(), color);
            toolbar.setOverflowIcon(wrapped);
        }
    }

    /**
     * Always refreshes the bookmark icon, page numbers and page title. Only when the event's item
     * is the current page does it select that page in the sidebar and adjust reading: page reading
     * continues on the new page unless a request is already waiting, and reading of a selection
     * stops.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final PageChangedEvent event) {
        final Content oldPageContent = (Content) event.getItem();

        refreshBookmarkState();

        if (ReaderEngine.getInstance().isCurrentPage(oldPageContent.getId())) {
            getSidebarFragment().selectContent((Content) event.getItem());
            if (TtsManager.getInstance().getOrigin() != null) {
                switch (TtsManager.getInstance().getOrigin()) {
                    case PAGE:
                        if (pendingTtsPageId.isEmpty()) {
                            requestPageSelection();
                        }

                        break;
                    case SELECTION:
                        if (TtsManager.getInstance().isSpeaking() ||
                                TtsManager.getInstance().isPausing()) {
                            TtsManager.getInstance().stop();
                        }
                        break;
                }
            }
        }


        updatePageNumbers(event.getPage(), event.getPagesCount(),
                event.getSubPage(), event.getSubPagesCount());
        updatePageTitle();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final SubPageChangedEvent event) {
        Log.d("SUBPAGE", "SubPageChangedEvent " + event.getSubPage() + " " + ((Content) event.getItem()).getLocalPath());
        // the event carries no page index nor count: the seek bar counts the pager's pages
        updatePageNumbers(ReaderEngine.getInstance().getPages().indexOf(event.getItem()), ReaderEngine.getInstance().getPages().size(), event.getSubPage(), event.getSubPagesCount());
        // Sub-page moves can change the nearest anchor, so the sidebar highlight is refreshed on
        // each one.
        updateSidebarSelection();
    }


    private void onQuitDialogResult(int action){
        closeQuitEvaluationDialog(action);
    }

    /**
     * Stores the menu, localises and tints the items, and hides each feature the book or app
     * config disables. The inputs item is hidden only when highlights, notes and bookmarks are all
     * off. Speak is hidden when whole-page reading is off or TTS is unavailable.
     */
    private void setupMenuItems(final Menu menu) {
        final int contrastColor = topBarForegroundColor();
        optionsMenu = menu;
        // Update the icons color from dynamic config
        MenuItem speakMenu = menu.findItem(R.id.action_speak);
        MenuItem bookmarkMenu = menu.findItem(R.id.action_bookmark);
        MenuItem inputsMenu = menu.findItem(R.id.action_inputs);
        MenuItem searchMenu = menu.findItem(R.id.action_search);
        MenuItem accessibilityMenu = menu.findItem(R.id.action_accessibility);
        MenuItem termsMenu = menu.findItem(R.id.action_terms_and_conditions);
        MenuItem supportMenu = menu.findItem(R.id.action_support);
        MenuItem privacyMenu = menu.findItem(R.id.action_privacy_policy);

        // menu labels and icons
        searchMenu.setTitle(LocalizationManager.getInstance().translateString("GT_READER_SHOW_SEARCH_ACCESS_LABEL"));
        inputsMenu.setTitle(LocalizationManager.getInstance().translateString("GT_READER_SHOW_USER_INPUTS_ACCESS_LABEL"));
        accessibilityMenu.setTitle(LocalizationManager.getInstance().translateString("GT_READER_SHOW_ACCESSIBILITY_ACCESS_LABEL"));
        bookmarkMenu.setTitle(LocalizationManager.getInstance().translateString("GT_READER_BOOKMARK_ACTION_ACCESS_LABEL"));
        speakMenu.setTitle(LocalizationManager.getInstance().translateString("GT_MENU_LISTEN"));
        Drawable drawable = speakMenu.getIcon().mutate();
        ColorUtils.applyFilterColor(drawable, contrastColor);
        drawable = bookmarkMenu.getIcon().mutate();
        drawable.setColorFilter(contrastColor, PorterDuff.Mode.MULTIPLY);
        ColorUtils.applyFilterColor(inputsMenu.getIcon(), contrastColor);
        ColorUtils.applyFilterColor(searchMenu.getIcon(), contrastColor);
        ColorUtils.applyFilterColor(accessibilityMenu.getIcon(), contrastColor);

        if (!ReaderEngine.getInstance().isBookmarkEnabled()) {
            bookmarkMenu.setVisible(false);
        }

        if (!ReaderEngine.getInstance().isHighlightEnabled()
                && !ReaderEngine.getInstance().isNoteEnabled()
                && !ReaderEngine.getInstance().isBookmarkEnabled()) {
            inputsMenu.setVisible(false);
        }

        if (!ReaderEngine.getInstance().isSearchEnabled()) {
            searchMenu.setVisible(false);
        }

        if (!ReaderEngine.getInstance().isAccessibilityEnabled()) {
            accessibilityMenu.setVisible(false);
        }

        if (!ConfigManager.getInstance().getInternalConfig().activeWholePageReading
                || ttsManager == null) {
            speakMenu.setVisible(false);
        }

        final Boolean displayLinks = ConfigManager.getInstance().getConfigApp().screens.reader.features.displayLinks;
        final boolean hasTermsAndConditions = ConfigManager.getInstance().getConfigApp().getTermsAndConditions() != null;
        // Terms, support and privacy items each need the display-links flag and their own content
        // to be present.
        if (!displayLinks || !hasTermsAndConditions) {
            termsMenu.setVisible(false);
        } else {
            final LocalizationManager lm = LocalizationManager.getInstance();
            final String title = lm.translateString("GT_TERMS_AND_CONDITIONS");
            termsMenu.setTitle(StringUtils.capitalizeFirstLetter(title));
        }

        if (!displayLinks || ConfigManager.getInstance().getConfigApp().getContact().isEmpty()) {
            supportMenu.setVisible(false);
        } else {
            final LocalizationManager lm = LocalizationManager.getInstance();
            final String title = lm.translateString("GT_MENU_ITEM_SUPPORT");
            supportMenu.setTitle(StringUtils.capitalizeFirstLetter(title));
        }

        if (!displayLinks || ConfigManager.getInstance().getConfigApp().getPrivacyPolicy().isEmpty()) {
            privacyMenu.setVisible(false);
        } else {
            final LocalizationManager lm = LocalizationManager.getInstance();
            final String title = lm.translateString("GT_READER_PRIVACY_POLICY");
            privacyMenu.setTitle(StringUtils.capitalizeFirstLetter(title));
        }
    }

    /**
     * Only the "page" title mode follows page changes; a missing current page shows an empty
     * title.
     */
    private void updatePageTitle() {
        if (ReaderEngine.getInstance().getConfigBook().topbar.title.getValue().equals("page")) {
            topBarTitleView.setText(ReaderEngine.getInstance().getCurrentPage() != null ?
                    ReaderEngine.getInstance().getCurrentPage().getHtmlTitle()
                    : "");
        }
    }

    /**
     * CREATE first draws a temporary highlight over the current selection and opens the note
     * editor only when that succeeds; a failure leaves nothing open. CREATE_FROM_HIGHLIGHT and
     * UPDATE go straight to the note editor.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final NoteUIEvent event) {

        if (noteView == null) {
            return;
        }
        switch (event.getCause()) {
            case NoteUIEvent.CREATE: // create from the current selection
                HighlightManager.getInstance().addTempHighlight(getReaderNavigation().getCurrentWebView(), new HighlightManager.HighlightCreationListener() {
                    @Override
                    public void onSuccess() {
                        NoteUIManager.getInstance().createNote();
                    }

                    @Override
                    public void onError() {
                    }
                });
                break;

            case NoteUIEvent.CREATE_FROM_HIGHLIGHT: // create from an existing highlight
                NoteUIManager.getInstance().createNoteFromHighlight();
                break;

            case NoteUIEvent.UPDATE: // update an existing note
                NoteUIManager.getInstance().updateNote();
                break;
        }
    }

    /**
     * Free-text reading never shows the player. When a page reading finishes and another page
     * follows, the reader moves to it; the resulting PageChangedEvent starts reading that page,
     * which continues reading to the end of the book. Otherwise the player closes without stopping
     * the engine.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final TtsEvent event) {
        switch (event.getAction()) {
            case STARTED:
                if (TtsManager.getInstance().getOrigin()
                        != TtsManager.Origin.FREE) {
                    showTtsPlayer();
                }
                break;

            case FINISHED:
                if (TtsManager.getInstance().getOrigin() != TtsManager.Origin.FREE) {
                    if (TtsManager.getInstance().getOrigin() == TtsManager.Origin.PAGE
                            && navigation.hasNextPage()) {
                        navigation.goToNextPage();
                    } else {
                        ttsClosePlayer(false);
                    }
                }
                break;
        }
    }

    /**
     * A note takes precedence over a highlight, and a highlight over the plain page start, when
     * choosing the position to open.
     */
    private void openUserInput(UserInputItem item) {
        pendingUserInput = item;
        if (item.getNote() != null) {
            navigation.goToPage(new PagePosition(
                    item.getPageId(), item.getNote(), item.getHighlight()));
        } else if (item.getHighlight() != null) {
            navigation.goToPage(new PagePosition(
                    item.getPageId(), item.getHighlight()));
        } else {
            navigation.goToPage(new PagePosition(
                    item.getPageId(), 0));
        }
    }

    /**
     * A null result means the page could not supply its text yet, so its id is kept for a retry.
     * Otherwise the JSON is parsed as a ContentSelection and its text is read aloud. Any parsing
     * or speaking error also keeps the page pending.
     */
    private void handlePageSelection(String script) {
        if (script == null) {
            pendingTtsPageId = ReaderEngine.getInstance().getCurrentPageId();
            return;
        }

        try {
            pendingTtsPageId = "";
            final Gson gson = new Gson();
            ContentSelection selection = gson.fromJson(script, ContentSelection.class);
            final String inputText = selection.getText();
            Log.d("TTS", inputText);
            // The paused state is captured before speakPage, so a reading that was paused stays
            // paused when it moves on to the new page.
            final boolean pause = TtsManager.getInstance().isPausing();
            EventsManager.getEventBus().post(new AnalyticsEventListen());
            TtsManager.getInstance().speakPage(inputText);
            if (pause) {
                TtsManager.getInstance().pause();
            }
            showTtsPlayer();
        } catch (final Exception exception) {
            pendingTtsPageId = ReaderEngine.getInstance().getCurrentPageId();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final TtsPlayerEvent event) {
        // Both the reader and the TTS managers post these events; the player view only changes
        // here.
        updateTtsPlayerVisibility(event.getAction());
    }

    /**
     * A toggleable top bar is hidden or shown in turn. While reading is speaking or paused, the
     * same tap also hides or reveals the TTS player, and hiding it removes the message as well.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final ToggleTopBarEvent event) {
        if (ReaderEngine.getInstance().getConfigBook().topbar.toggable.getValue()) {
            if (getSupportActionBar().isShowing()) {
                getSupportActionBar().hide();
            } else {
                showTopBar();
            }
        }

        if (TtsManager.getInstance().isSpeaking() || TtsManager.getInstance().isPausing()) {
            if (ttsPlayerView.getVisibility() == View.VISIBLE) {
                ttsMessageView.setVisibility(View.GONE);
                ttsPlayerView.setVisibility(View.GONE);
            } else {
                ttsPlayerView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Loads the tapped note or highlight and makes it current. The current note is set to null for
     * a highlight, so no earlier note stays selected. A highlight opens the highlight action mode
     * when highlights are enabled; a note posts an UPDATE event that onEvent(NoteUIEvent) turns
     * into the edit screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final HighlightSelectedEvent event) {
        // Ignore the selection while the note editor is open
        if (NoteUIManager.getInstance().isOpen()) {
            return;
        }

        Highlight h = null;
        Note n = null;
        if (event.isNote()) {
            n = NoteManager.getInstance().loadById(event.getId());
            HighlightManager.getInstance().setCurrentHighlight(n);
        } else {
            h = HighlightManager.getInstance().loadById(event.getId());
            HighlightManager.getInstance().setCurrentHighlight(h);
        }

        NoteManager.getInstance().setCurrentNote(n);
        final ArrayList<Integer> colors = HighlightManager.getInstance().getColors();
        if (n == null) {
            if (ConfigManager.getInstance().getConfigApp().screens.reader.features.highlight.getValue()) {
                ReaderActionModeManager.getInstance().startActionModeFromHighlight(this, event.getWebView(), colors);
            }
        } else {
            if (ConfigManager.getInstance().getConfigApp().screens.reader.features.note.getValue()) {
                EventsManager.getEventBus().post(new NoteUIEvent(NoteUIEvent.UPDATE));
            }
        }
    }

    /**
     * Showing the player also shows the TTS message for three seconds.
     */
    private void updateTtsPlayerVisibility(final TtsPlayerEvent.Action action) {
        ttsPlayerView.setVisibility(action == TtsPlayerEvent.Action.SHOW ?
                View.VISIBLE : View.GONE);
        if (action == TtsPlayerEvent.Action.SHOW) {
            ttsMessageView.setVisibility(View.VISIBLE);
            new Handler().postDelayed(() -> hideTtsMessage(), 3000);
        }
    }

    /**
     * Stops any media playing in the page before speaking the given text; nothing is spoken when
     * TTS is unavailable.
     */
    private void speakFreeText(final WebView view, final String inputText) {
        if (view instanceof GtWebView) {
            ((GtWebView) view).stopAllMedias();
        }
        if (ttsManager != null) {
            ttsManager.setWebView(view);
            ttsManager.speakFree(inputText);
        }
    }

    /**
     * Labels come from the sub-page position and the accessibility page mode; page and pages drive
     * only the seek bar. Mode 1 with subPage 0 of 4 shows "1/4". Mode 2 with subPage 3 of 5 shows
     * "7/10" and "8/10". Any other mode leaves the labels unchanged.
     */
    private void updatePageNumbers(int page, int pages, int subPage, int subPageCount) {
        int pageMode = AccessibilityManager.getInstance().getCurrentPageMode();
        switch (pageMode) {
            case 1:
                doublePageNumbers.setVisibility(View.GONE);
                pageNumberView.setVisibility(View.VISIBLE);
                int pageNumber = subPage * pageMode + 1;
                int pageTotal = subPageCount * pageMode;
                pageNumberView.setText(pageNumber + "/" + pageTotal);
                break;

            case 2:
                doublePageNumbers.setVisibility(View.VISIBLE);
                pageNumberView.setVisibility(View.GONE);
                leftPageNumberView.setText((subPage * pageMode + 1) + "/" + (subPageCount * pageMode));
                rightPageNumberView.setText((subPage * pageMode + 2) + "/" + (subPageCount * pageMode));
                break;
        }

        if (seekBar != null) {
            seekBar.setMax(pages - 1);
            seekBar.setProgress(page);
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LanguageChangedEvent event) {
        // nothing to do here
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SelectedTextEvent event) {
        // Records the current selection for the action mode. An equation selection closes the
        // action mode, so the text actions do not apply to it.
        ReaderActionModeManager.getInstance().setCurrentSelection(event.getSelection());
        ReaderActionModeManager.getInstance().setEquationSelected(event.isEquation());
        if (event.isEquation()) {
            ReaderActionModeManager.getInstance().finishActionMode();
        }
    }

    /**
     * Ignored while the note editor is open or no book is loaded. When the path does not resolve
     * to content, any target already pending is still applied by goToPendingPage.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GoToPageEvent event) {
        if (NoteUIManager.getInstance().isOpen()) {
            return;
        }

        final Book book = ReaderEngine.getInstance().getBook();
        if (book == null) {
            return;
        }

        final Content content = book.getContentByPath(event.getPath());

        if (content != null) {
            pendingPagePosition = new PagePosition(content.getPath(), event.getAnchor());
        }
        goToPendingPage();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final DeleteRecordResponseEvent event) {
        final String title = StringUtils.getString("GT_EXERCISE_RECORDING_DELETE");
        final String message = StringUtils.getString("GT_EXERCISE_RECORDING_DELETE_CONFIRMATION");
        // Asks for confirmation before deleting the recording; the answer is handled in
        // onDeleteRecordConfirmed.
        AskDialog.askYesNo(this, title, message, (dialog, which) -> onDeleteRecordConfirmed(event, dialog, which) );
    }

    /**
     * On yes, deletes the recording stored for this user, current page and exercise, refreshes the
     * record buttons in that web view and confirms with a toast. The dialog is cancelled in every
     * case.
     */
    private void onDeleteRecordConfirmed(final DeleteRecordResponseEvent e,
                                         final DialogInterface dialog,
                                         final int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            String path = ContentManager.getInstance().buildAudioPath(
                    AudioResponseExercise.getFilename(
                            UsersManager.getInstance().getUserId(),
                            getCurrentPageId(),
                            e.getExerciseId()));
            FileUtils.deleteFile(path);
            ExerciseManager.getInstance().updateRecordButtonsWithTitles(
                    e.getWebView(),
                    UsersManager.getInstance().getUserId(),
                    getCurrentPageId());
            final String message = StringUtils.getString("GT_EXERCISE_RECORDING_DELETE_SUCCESS");
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }

        dialog.cancel();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final RecordResponseEvent e) {
        // With RECORD_AUDIO granted, the recording dialog opens at once. Otherwise the event is
        // kept and permission is requested, and onRequestPermissionsResult replays the event if
        // permission is granted.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED) {
            showAudioRecordDialog(e);
        } else {
            pendingRecordEvent = e;
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    recordAudioRequestCode);
        }
    }

    private void showAudioRecordDialog(final RecordResponseEvent e) {
        // The recording is tied to the current user, the current page and the exercise id from the
        // event.
        final AudioRecordDialog dialog = new AudioRecordDialog(
                this,
                e.getWebView(),
                UsersManager.getInstance().getUserId(),
                getCurrentPageId(),
                e.getExerciseId());
        dialog.show();
    }
}
