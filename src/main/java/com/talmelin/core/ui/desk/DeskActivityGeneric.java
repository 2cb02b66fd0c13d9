/*
 * Runs the main desk screen: a bottom navigation bar with one tab per enabled desk item, each
 * showing its own fragment, under a toolbar whose menu comes from the current item's
 * configuration. onCreate builds the fragments first, then the navigation bar, and the initial
 * selection goes through onNavigationItemSelected, which hides the old fragment and shows the new
 * one. The current tab is tracked by currentFragmentKey, a desk item id that also tags its
 * fragment, and menu item ids are the hash codes of those ids. Event bus handlers refresh badges,
 * titles, the refresh icon animation, the in-app loader and the content-update dialog as manager
 * events arrive on the main thread.
 */
package com.talmelin.core.ui.desk;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.talmelin.core.BaseApplication;
import com.talmelin.core.R;
import com.talmelin.core.config.v4.app.ConfigAppScreens;
import com.talmelin.core.config.v4.app.ConfigAppTopBarMenuItem;
import com.talmelin.core.database.core.IDatabaseUserPreferences;
import com.talmelin.core.database.preferences.UserPreferences;
import com.talmelin.core.databinding.DeskActivityBinding;
import com.talmelin.core.events.app.ConfigChangedEvent;
import com.talmelin.core.events.app.ConnectivityEvent;
import com.talmelin.core.events.app.LanguageChangedEvent;
import com.talmelin.core.events.app.ScreenEvent;
import com.talmelin.core.events.app.TermsAndConditionsEvent;
import com.talmelin.core.events.download.DownloadEndEvent;
import com.talmelin.core.events.inapp.BookBoughtEvent;
import com.talmelin.core.events.inapp.InAppLoaderEvent;
import com.talmelin.core.events.inapp.PurchaseErrorEvent;
import com.talmelin.core.events.inapp.PurchaseValidationEvent;
import com.talmelin.core.events.inapp.RestorePurchaseEvent;
import com.talmelin.core.events.installation.InstallationEndEvent;
import com.talmelin.core.events.shelf.FilterChangedEvent;
import com.talmelin.core.events.shelf.NewLicenseSoonToExpireEvent;
import com.talmelin.core.events.shelf.ShelfContentChangedEvent;
import com.talmelin.core.events.shelf.StoreContentChangedEvent;
import com.talmelin.core.managers.AssignmentCorrectionManager;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.ContentManager;
import com.talmelin.core.managers.DatabaseManager;
import com.talmelin.core.managers.DownloadManager;
import com.talmelin.core.managers.EventsManager;
import com.talmelin.core.managers.FontManager;
import com.talmelin.core.managers.InAppManager;
import com.talmelin.core.managers.LicenseManager;
import com.talmelin.core.managers.LocalizationManager;
import com.talmelin.core.managers.StatsManager;
import com.talmelin.core.managers.SynchronizationManager;
import com.talmelin.core.managers.TermsAndConditionsManager;
import com.talmelin.core.managers.UserPreferencesManager;
import com.talmelin.core.managers.UsersManager;
import com.talmelin.core.managers.store.StoreManager;
import com.talmelin.core.managers.userinputs.UserInputsManager;
import com.talmelin.core.models.book.v2.Book;
import com.talmelin.core.models.workspace.workspaces.Workspace;
import com.talmelin.core.notifications.NotificationsEngine;
import com.talmelin.core.services.ConnectivityService;
import com.talmelin.core.ui.GtAlertDialogs;
import com.talmelin.core.ui.ShelfBaseActivity;
import com.talmelin.core.ui.Utils;
import com.talmelin.core.ui.contentupdate.AppUpdateAvailableDialog;
import com.talmelin.core.ui.contentupdate.UpdatesActivityGeneric;
import com.talmelin.core.ui.desk.events.DeskItemNotificationEvent;
import com.talmelin.core.ui.desk.items.DeskBaseFragment;
import com.talmelin.core.ui.desk.items.DeskItemsManager;
import com.talmelin.core.ui.desk.items.IDeskItem;
import com.talmelin.core.ui.desk.items.IDeskItemUI;
import com.talmelin.core.ui.userinputs.OnUserInputsInteractionListener;
import com.talmelin.core.ui.userinputs.UserInputItem;
import com.talmelin.core.ui.userinputs.UserInputsUtils;
import com.talmelin.core.utils.ColorUtils;
import com.talmelin.core.utils.InAppHelper;
import com.talmelin.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeskActivityGeneric extends ShelfBaseActivity implements OnUserInputsInteractionListener {

    public static final String TAG = "DeskActivityGeneric";
    /**
     * Static handle on the running desk; it is set in onCreate only after the restart and user
     * token checks pass, so it stays at its previous value when either check ends onCreate early.
     */
    private static DeskActivityGeneric currentActivity;
    private SearchView searchView;
    private ListView searchContentList;
    private TextView searchViewNoResult;
    private ImageView refreshIcon;
    private ConfigAppScreens screens;
    private TextView actionBarTitleView;
    private BottomNavigationView bottomNavigation;
    /**
     * Id of the selected desk item, used as the key into fragments, as the fragment tag and,
     * through hashCode, as the bottom navigation menu item id; it is saved under "selectedScreen"
     * to restore the tab.
     */
    private String currentFragmentKey;
    private AppUpdateAvailableDialog updateDialog;
    private DeskActivityBinding binding;
    /**
     * Maps a bottom navigation menu item id (the hash code of the desk item id) back to its desk
     * item, so a selected MenuItem can be turned into a fragment key.
     */
    private HashMap<Integer, IDeskItem> itemsById = new HashMap<>();
    /**
     * Fragment per enabled desk item, keyed by desk item id; filled by attachFragments, which
     * reuses fragments the FragmentManager restored under the same tag instead of creating
     * duplicates.
     */
    private HashMap<String, Fragment> fragments = new HashMap<>();

    /**
     * When true, onResume asks the terms manager to show its validation dialog; it is cleared on a
     * fresh start and kept on a recreated activity.
     */
    private boolean termsValidationNeeded;
    /**
     * True while the store reports LOADING, so a tap on the refresh icon shows a "loading in
     * progress" toast instead of starting another refresh.
     */
    private boolean loading;
    /**
     * Passed to StoreManager.getLastContents at the end of onCreate; set on a fresh start, when
     * new content was notified, or in onStart after consuming a new-content notification.
     */
    private boolean pendingNewContent;

    public static DeskActivityGeneric getCurrentActivity() {
        return currentActivity;
    }

    //region AppCompatActivity
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base class runs first; if it reports the app must restart, nothing else is built and
        // the activity stays without content.
        super.onCreate(savedInstanceState);

        if (needRestartApp()) {
            return;
        }

        // The content view is set before the token check, so even when no user token exists the
        // layout is shown, but no fragments, navigation or listeners are set up.
        binding = DeskActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Check if authentication token is valid
        if (UsersManager.getInstance().getUserToken() == null) {
            return;
        }

        currentActivity = this;

        // Screen to open first: the one saved before recreation, overridden by the assignment item
        // when new content was notified; null means setupBottomNavigation falls back to the stored
        // default.
        String startupDeskItem = null;

        if (savedInstanceState != null) {
            startupDeskItem = savedInstanceState.getString("selectedScreen");
        }

        if (NotificationsEngine.getInstance().hasNewContent()) {
            startupDeskItem = "GT_DESK_ITEM_ASSIGNMENT";
        }

        // initUi must run before setupBottomNavigation, because the final selection there reaches
        // onNavigationItemSelected, which reads fragments to hide and show them.
        initUi();
        setupBottomNavigation(startupDeskItem);

        // Each enabled item's badge is brought in line with its notification state once the
        // navigation bar and its badges exist.
        for (IDeskItem item : DeskItemsManager.getInstance().getEnabledItems()) {
            onEventNotification(new DeskItemNotificationEvent(item));
        }

        termsValidationNeeded = true;
        loading = false;

        // The refresh icon is inflated here, not in the menu, so onCreateOptionsMenu can attach
        // the same view as the refresh action view and the loading handlers can animate it.
        refreshIcon = (ImageView) LayoutInflater.from(this).inflate(R.layout.auto_refresh, null);
        refreshIcon.setImageResource(R.drawable.ic_refresh_generic);
        refreshIcon.setColorFilter(topBarForegroundColor());

        StatsManager.getInstance().loadCachedStats();

        // On a fresh start, stats and synchronization run on a background thread and the terms
        // dialog is skipped in onResume; on recreation the flag stays true.
        if (savedInstanceState == null) {
            new Thread(DeskActivityGeneric::syncStats).start();
            termsValidationNeeded = false;
            pendingNewContent = true;
        } else {

            if (NotificationsEngine.getInstance().hasNewContent()) {
                pendingNewContent = true;
            }

            // hide fragments
            for (Map.Entry<String, Fragment> entry : fragments.entrySet()) {
                if (!entry.getKey().equals(currentFragmentKey)) {
                    hideFragment(fragments.get(entry.getKey()));
                }
            }
        }

        LicenseManager.getInstance().loadLastLicenses();
        StoreManager.getInstance().getLastContents(pendingNewContent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the current tab key so onCreate can restore the same screen; a null key makes
        // onCreate fall back to the default selection.
        outState.putString("selectedScreen", currentFragmentKey);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.shelf_menu, menu);
        // Adds the configured top bar entries of the current desk item to the base menu;
        // currentFragmentKey must already be set, which setupBottomNavigation guarantees.
        createMenuFromConfig(menu, DeskItemsManager.getInstance().getItemById(currentFragmentKey).getTopBar().getMenu());

        MenuItem refreshMenuItem = getMenuItemById("action_refresh");
        if (refreshMenuItem != null) {
            // The refresh entry shows the shared refreshIcon view; its click goes to
            // onRefreshIconClick, which ignores taps while loading.
            refreshMenuItem.setActionView(refreshIcon);

            if (refreshIcon != null) {
                refreshIcon.setOnClickListener(this::onRefreshIconClick);
            }
        }

        MenuItem searchMenuItem = getMenuItemById("action_search");
        if (searchMenuItem != null) {

            // A fresh SearchView is created each time the menu is rebuilt, and searchView is
            // repointed to it, so earlier instances lose their listeners.
            searchMenuItem.setActionView(new SearchView(this));

            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            searchView = (SearchView) searchMenuItem.getActionView();
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setIconifiedByDefault(true);

            searchView.setOnQueryTextListener(queryTextListener);
            searchView.setOnCloseListener(closeListener);
            tintSearchView();

            // If a filter text survives from before, the search field is reopened and the query
            // resubmitted, keeping the visible filter in line with DeskFilterManager.
            if (!DeskFilterManager.getInstance().getSearchText().isEmpty()) {
                searchView.setIconified(false);
                searchView.setQuery(DeskFilterManager.getInstance().getSearchText(), true);
            }
        }

        if (ConfigManager.getInstance().getConfigApp().screens.workspace.isEnabled()) {
            MenuItem item = getMenuItemById("action_change_workspace");
            if (item != null) {
                UserPreferences preferences = (UserPreferences) DatabaseManager.getManagerByCategory("UserPreferences");
                ArrayList<Workspace> workspaces = preferences.getWorkspaces(UsersManager.getInstance().getUserId());
                // The workspace switch is hidden when the user has exactly one workspace; the list
                // is null when no user is logged in any more (after a logout).
                if (workspaces != null && workspaces.size() == 1) {
                    item.setVisible(false);
                }
            }
        }

        MenuItem item = getMenuItemById("action_user_profile");
        if (item != null) {
            // Profile and logout entries are shown only when their screens are enabled in the app
            // configuration.
            item.setVisible(ConfigManager.getInstance().getConfigApp().screens.userProfile.isEnabled());
        }

        item = getMenuItemById("action_logout");
        if (item != null) {
            item.setVisible(ConfigManager.getInstance().getConfigApp().screens.login.isEnabled());
        }

        // Icons and the overflow button are tinted with the top bar foreground color so they match
        // the title and search field.
        tintMenuIcons(menu, topBarForegroundColor());

        setOverflowButtonColor(topBarForegroundColor());

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // mMenuIds maps an Android menu item id to the configuration entry it was built from; the
        // current desk fragment handles the selection first, and the base class only when it
        // returns false.
        ConfigAppTopBarMenuItem menuItem = mMenuIds.get(id);
        IDeskItemUI itemUI = (IDeskItemUI) fragments.get(currentFragmentKey);
        return itemUI.onOptionsItemSelected(menuItem, item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        Log.d("DeskActivityGeneric", "onStart");

        super.onStart();

        if (needRestartApp()) {
            return;
        }

        // Without a user token the app either shows the expired-token message, when redirection to
        // login is enabled, or closes this activity.
        if (UsersManager.getInstance().getUserToken() == null) {
            if (ConfigManager.getInstance().getInternalConfig().enableLoginRedirectionIfExpiredToken) {
                displayUserTokenExpiredMessage();
            } else {
                finish();
            }
        } else {

            // Enabled items are started here and stopped in onStop, so they run only while the
            // desk is visible.
            for (IDeskItem item : DeskItemsManager.getInstance().getEnabledItems()) {
                item.start();
            }

            // A new-content notification is consumed once: the flag is reset and the tab for
            // BaseApplication's desk item is selected by its hash code, which goes through the
            // navigation listener.
            if (NotificationsEngine.getInstance().hasNewContent()) {
                NotificationsEngine.getInstance().resetNewContent();
                String id = BaseApplication.getDeskItem();
                bottomNavigation.setSelectedItemId(id.hashCode());
                pendingNewContent = true;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("License", "onResume");

        // Licenses are checked on every resume, not only at creation, so the desk reacts to
        // licenses that changed while it was hidden.
        LicenseManager.getInstance().checkLicenses();

        // Retrieve an update dialog that may already be displayed
        updateDialog = (AppUpdateAvailableDialog) getFragmentManager().findFragmentByTag("AppUpdateAvailableDialog");

        if (termsValidationNeeded) {
            TermsAndConditionsManager.getInstance().displayValidationDialogIfNecessary(this);
        }

        Log.d("DeskActivityGeneric", "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("DeskActivityGeneric", "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();

        Log.d("DeskActivityGeneric", "onStop");

        // Mirrors onStart: every enabled item is stopped, and the visible fragment is told it is
        // no longer selected.
        for (IDeskItem item : DeskItemsManager.getInstance().getEnabledItems()) {
            item.stop();
        }

        if (!StringUtils.isBlank(currentFragmentKey)) {
            ((DeskBaseFragment) fragments.get(currentFragmentKey)).onUnselected();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem updatesItem = mMenuItemById.get("action_updates");
        if (updatesItem != null) {
            // The menu title counts book updates plus assignment updates, so two book and one
            // assignment update give 3, inserted into the translated text by String.format.
            int count = ContentManager.getInstance().getBookUpdatesAvailableCount() + ContentManager.getInstance().getAssignmentUpdatesAvailableCount();
            updatesItem.setTitle(String.format(LocalizationManager.getInstance().translateString("GT_MENU_ITEM_CONTENT_UPDATES"), count));
        }

        return true;
    }
    //endregion

    //region User Inputs management

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result from the user input screens is handled; the chosen
        // UserInputItem comes back as the "result_object" extra and reopens its book at that
        // input.
        if (resultCode == RESULT_OK && requestCode == UserInputsUtils.USER_INPUT_REQUEST_CODE) {
            UserInputItem item = (UserInputItem) data.getSerializableExtra("result_object");
            UserInputsUtils.openBookWithUserInput(this, item);
        }
    }

    @Override
    public void onUserInputsHighlightClick(String id) {
        // Each click opens the matching user input list with the shared request code, so its
        // result returns through onActivityResult.
        UserInputsUtils.displayUserInputsHighlight(this, id, UserInputsUtils.USER_INPUT_REQUEST_CODE);
    }

    @Override
    public void onUserInputsNoteClick(String id) {
        UserInputsUtils.displayUserInputsNote(this, id, UserInputsUtils.USER_INPUT_REQUEST_CODE);
    }

    @Override
    public void onUserInputsBookmarkClick(String id) {
        UserInputsUtils.displayUserInputsBookmark(this, id, UserInputsUtils.USER_INPUT_REQUEST_CODE);
    }
    //endregion

    //region UI
    @Override
    public void setUI() {
        // The base class reads isEnabled to decide whether this desk screen is available, based on
        // the desk entry of the app configuration.
        isEnabled = ConfigManager.getInstance().getConfigApp().screens.desk.isEnabled();
    }

    private void setupTopBar() {
        screens = ConfigManager.getInstance().getConfigApp().screens;

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The layout toolbar becomes the support action bar before setupActionBar configures it,
        // and the custom title view inside it replaces the default title.
        setSupportActionBar(toolbar);
        setupActionBar(false, false);

        actionBarTitleView = findViewById(R.id.title);
        // The title uses the theme's bold font and the reader top bar title size from
        // configuration.
        actionBarTitleView.setTypeface(FontManager.getInstance().getTypeFace(getBaseContext(), ConfigManager.getInstance().getConfigApp().theme.getTheme().fontBold.getValue()));
        actionBarTitleView.setTextSize(getConfigApp().screens.reader.topbar.title.size);
    }

    @Override
    public void setActionBarTitle(String title) {
        // The title view exists only after setupTopBar; earlier calls are ignored.
        if (actionBarTitleView != null) {
            actionBarTitleView.setText(title);
        }
    }

    /**
     * This method sets the color of the support action bar overflow button.
     *
     * @param color The color to set
     */
    public void setOverflowButtonColor(final int color) {
        // The overflow button has no public handle, so it is found by its AppCompat content
        // description after a layout pass.
        final String overflowDescription = getString(R.string.abc_action_menu_overflow_description);
        final ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        final ViewTreeObserver viewTreeObserver = decorView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        final ArrayList<View> outViews = new ArrayList<>();
                        decorView.findViewsWithText(outViews, overflowDescription,
                                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
                        // Before the toolbar is laid out the button may not exist yet; the
                        // listener stays registered and retries on the next layout pass.
                        if (outViews.isEmpty()) {
                            return;
                        }
                        AppCompatImageView overflow = (AppCompatImageView) outViews.get(0);
                        overflow.setColorFilter(color);
                        // Once tinted, the listener removes itself so later layout passes do
                        // nothing.
                        removeOnGlobalLayoutListener(decorView, this);
                    }
                });
    }

    public static void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener) {
        // API levels below 16 only offer the older removeGlobalOnLayoutListener name; both calls
        // remove the same listener.
        if (Build.VERSION.SDK_INT < 16) {
            v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        } else {
            v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }

    private void tintMenuIcons(Menu menu, int color) {
        // Each item that has an icon is tinted, whether visible or not, provided the menu has at
        // least one visible item.
        if (menu.hasVisibleItems()) {
            for (int i = 0; i < menu.size(); ++i) {
                MenuItem item = menu.getItem(i);
                if (item.getIcon() != null) {
                    ColorUtils.applyFilterColor(item.getIcon(), color);
                }
            }
        }
    }
    //endregion

    //region ShelfActivity
    protected void setSearchView(SearchView searchView) {
        this.searchView = searchView;
    }

    public SearchView getSearchView() {
        return searchView;
    }

    protected void setSearchContentList(ListView searchContentList) {
        this.searchContentList = searchContentList;
    }

    public ListView getSearchContentList() {
        return searchContentList;
    }

    protected void setSearchViewNoResult(TextView searchViewNoResult) {
        this.searchViewNoResult = searchViewNoResult;
    }

    public TextView getSearchViewNoResult() {
        return searchViewNoResult;
    }

    public String getCurrentFragmentKey() {
        return currentFragmentKey;
    }
    //endregion

    //region BottomNavigation
    private void setupBottomNavigation(String id) {
        // Checked items use the theme's primary color for icon, text and ripple.
        int accent = ConfigManager.getInstance().getConfigApp().theme.getTheme().primaryColor.getValue();

        // Unchecked items use a semi-transparent black
        ColorStateList colorStateList = new ColorStateList(new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked}
        }, new int[]{
                0x75000000,
                accent
        });

        bottomNavigation = findViewById(R.id.bottom_navigation);
        bottomNavigation.setBackgroundColor(0xffffff);
        bottomNavigation.setItemTextColor(colorStateList);
        bottomNavigation.setItemIconTintList(colorStateList);
        bottomNavigation.setItemRippleColor(ColorStateList.valueOf(accent));
        ArrayList<IDeskItem> items = DeskItemsManager.getInstance().getEnabledItems();

        // The listener is installed before items are added and selected, so the final
        // setSelectedItemId below is handled by onNavigationItemSelected.
        bottomNavigation.setOnNavigationItemSelectedListener(this::onNavigationItemSelected);

        // With no saved or requested screen, or one whose item is off, the stored default selection is used, so
        // currentFragmentKey is set before onCreateOptionsMenu reads it.
        currentFragmentKey = id == null || !items.contains(DeskItemsManager.getInstance().getItemById(id)) ? DeskItemsManager.getInstance().getDefaultSelection(false) : id;

        Menu menu = bottomNavigation.getMenu();

        // The map is rebuilt with the menu; each item's id is the hash code of its desk item id,
        // so "GT_DESK_ITEM_LIBRARY".hashCode() always leads back to the library item.
        itemsById.clear();

        for (IDeskItem item : items) {
            int iid = item.getId().hashCode();
            menu.add(Menu.NONE, iid, Menu.NONE, item.getTitle()).setIcon(item.getIcon());
            itemsById.put(iid, item);
            // Badges are created here for every enabled item, which lets later code call getBadge
            // instead of getOrCreateBadge.
            bottomNavigation.getOrCreateBadge(iid).setVisible(item.hasNotification());
        }
        bottomNavigation.setSelectedItemId(currentFragmentKey.hashCode());
    }

    private boolean onNavigationItemSelected(MenuItem item) {
        // On the first selection currentFragmentKey already equals the new key, so the same
        // fragment is hidden and then shown again.
        deselectFragment(currentFragmentKey);

        // The menu id is turned back into a desk item id through itemsById, filled in
        // setupBottomNavigation.
        currentFragmentKey = itemsById.get(item.getItemId()).getId();

        selectFragment(currentFragmentKey);
        return true;
    }

    private void onRefreshClick(View view) {
        refreshContent();
    }

    private void onRefreshIconClick(View view) {
        // While the store is loading, a tap only shows the progress toast, so refreshes do not
        // pile up.
        if (loading) {
            showLoadingToast();
        } else {
            refreshContent();
        }
    }

    private void initUi() {
        setupTopBar();
        attachFragments();
    }

    private void attachFragments() {
        FragmentManager manager = getSupportFragmentManager();
        for (IDeskItem item : DeskItemsManager.getInstance().getEnabledItems()) {
            // After recreation the FragmentManager already holds fragments tagged by item id;
            // reusing them avoids a second instance for the same tab.
            if (manager.findFragmentByTag(item.getId()) != null) {
                fragments.put(item.getId(), manager.findFragmentByTag(item.getId()));
            } else {
                fragments.put(item.getId(), item.createUi());
            }
        }
    }

    private void startRefreshAnimation() {
        // The icon spins and takes the primary color while loading; stopRefreshAnimation restores
        // the top bar color.
        Animation rotation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_refresh);
        refreshIcon.startAnimation(rotation);
        refreshIcon.setColorFilter(ConfigManager.getInstance().getConfigApp().theme.getTheme().primaryColor.getValue());

    }

    private void stopRefreshAnimation() {
        if (refreshIcon != null) {
            refreshIcon.clearAnimation();
            refreshIcon.setColorFilter(topBarForegroundColor());
        }

        // The "loading finished" toast is shown after both success and error, since both states
        // call this method.
        showCustomToastRefresh(LocalizationManager.getInstance().translateString("GT_ALERT_STORE_LOADING_FINISHED"));
    }

    private void refreshContent() {
        // Without a connection a no-connection dialog is shown, whose action calls onRefreshClick,
        // which runs this check again.
        if (ConnectivityService.isConnected()) {
            refreshData();
        } else {
            GtAlertDialogs.alertNoConnection(getSupportFragmentManager(), this::onRefreshClick);
        }
    }

    private void refreshData() {
        // A manual refresh reloads licenses, store contents, synchronization, stats, pending
        // assignment answers and user preferences; the preferences callback ignores both outcomes.
        LicenseManager.getInstance().loadLicenses();
        StoreManager.getInstance().getContents();
        SynchronizationManager.synchronize();
        StatsManager.getInstance().loadStats();
        AssignmentCorrectionManager.getInstance().sendAnswers();
        UserPreferencesManager.getUserPreferences(new UserPreferencesManager.UserPrefsCallback() {
            @Override
            public void onError() {
            }

            @Override
            public void onSuccess() {
            }
        });
    }

    private void updateBadges() {
        Log.d("NOTIF", "updateNotifications");
        // bottomNavigation is null when onCreate returned early, so events arriving then are
        // ignored.
        if (bottomNavigation == null) {
            return;
        }

        for (IDeskItem item : DeskItemsManager.getInstance().getEnabledItems()) {
            // getBadge is used without a null check, relying on setupBottomNavigation having
            // created a badge for each enabled item.
            bottomNavigation.getBadge(item.getId().hashCode()).setVisible(item.hasNotification());
        }
    }

    private void updateBadge(String id) {
        if (bottomNavigation == null) {
            return;
        }

        // The badge is looked up by the hash code of the item's own id, matching how
        // setupBottomNavigation numbered the menu.
        IDeskItem item = DeskItemsManager.getInstance().getItemById(id);
        bottomNavigation.getBadge(item.getId().hashCode()).setVisible(item.hasNotification());
    }

    private void selectFragment(String key) {
        DeskBaseFragment fragment = (DeskBaseFragment) fragments.get(key);
        // Saving the key as the default makes the next start without saved state or new content
        // open this same tab.
        DeskItemsManager.getInstance().saveDefaultSelection(key);
        fragment.onSelected();
        showFragment(fragment, key);
        updateBadge(key);
        setTitle(StringUtils.getString(key));
        setActionBarTitle(StringUtils.getString(key));
        // The options menu is rebuilt because its entries come from the selected item's top bar
        // configuration.
        invalidateOptionsMenu();

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar gets a 4 dp shadow only for fragments that ask for one, converted to pixels
        // for the screen density.
        toolbar.setElevation(fragment.displayTopBarShadow() ? Utils.dpToPx(this, 4) : 0);
    }

    private void deselectFragment(String key) {
        DeskBaseFragment fragment = (DeskBaseFragment) fragments.get(key);
        // On the first selection the key may not have a fragment yet; then nothing is hidden.
        if (fragment != null) {
            fragment.onUnselected();
            updateBadge(key);
            hideFragment(fragment);
        }
    }

    private void hideFragment(Fragment fragment) {
        if (fragment == null) {
            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.hide(fragment);
        ft.commit();
    }

    private void showFragment(Fragment fragment, String fragmentTag) {
        if (fragment == null) {
            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // A fragment is added under its desk item id tag only on first display, and after that
        // only shown, so attachFragments can find it by tag after recreation.
        if (!fragment.isAdded()) {
            ft.add(R.id.content, fragment, fragmentTag);
        }
        ft.show(fragment);
        // Each tab switch is recorded on the back stack, so Back goes through earlier tab
        // transactions.
        ft.addToBackStack(null);
        ft.commit();
    }

    public void showCustomToastRefresh(String message) {
        LayoutInflater inflater = getLayoutInflater();
        // The custom toast layout shows the refresh icon tinted white with the given message, and
        // is shown for the long toast duration.
        View layout = inflater.inflate(R.layout.custom_toast_refresh, findViewById(R.id.toast_layout_root));

        ImageView image = layout.findViewById(R.id.image);
        image.setImageResource(R.drawable.ic_refresh_generic);
        image.setColorFilter(-1);

        TextView text = layout.findViewById(R.id.text);
        text.setText(message);

        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }
    //endregion

    //region Search handling
    private SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextChange(String s) {
            // Filtering happens while typing: the new text is stored, then shelf and store are
            // told to refresh their lists; returning false keeps the SearchView's default
            // behavior.
            DeskFilterManager.getInstance().setSearchText(s);
            EventsManager.getInstance().publishShelfContentUpdateEvent();
            EventsManager.getInstance().publishStoreContentUpdateEvent();
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String s) {
            // Hidden options for QA
            if (s.startsWith("##")) {
                switch (s.substring(2)) {
                    case "enabletts":
                        ConfigManager.getInstance().getInternalConfig().qaEnableTTS = true;
                        Toast.makeText(DeskActivityGeneric.this, "TTS enabled!", Toast.LENGTH_SHORT).show();
                        return false;
                    case "disabletts":
                        ConfigManager.getInstance().getInternalConfig().qaEnableTTS = false;
                        Toast.makeText(DeskActivityGeneric.this, "TTS disabled!", Toast.LENGTH_SHORT).show();
                        return false;
                    case "enablePageBreakPatch":
                        ConfigManager.getInstance().getInternalConfig().enablePageBreakPatch = true;
                        Toast.makeText(DeskActivityGeneric.this, "Page Break Patch enabled!", Toast.LENGTH_SHORT).show();
                        return false;
                    case "disablePageBreakPatch":
                        ConfigManager.getInstance().getInternalConfig().enablePageBreakPatch = false;
                        Toast.makeText(DeskActivityGeneric.this, "Page Break Patch disabled!", Toast.LENGTH_SHORT).show();
                        return false;
                    case "clearuserinputs":
                        UserInputsManager.getInstance().clearUserInputs();
                        Toast.makeText(DeskActivityGeneric.this, "User inputs cleared!", Toast.LENGTH_SHORT).show();
                        return false;
                    case "resetsync":
                        SynchronizationManager.resetSync();
                        Toast.makeText(DeskActivityGeneric.this, "Sync reseted!", Toast.LENGTH_SHORT).show();
                        return false;
                    case "resetinapp":
                        // In-app purchases are consumed only when the manager allows a reset; the
                        // toast is shown only in that case.
                        if (InAppManager.isResetEnabled()) {
                            InAppManager.getInstance().consumeAllPurchases();
                            Toast.makeText(DeskActivityGeneric.this, "In-App reseted!", Toast.LENGTH_SHORT).show();
                        }
                        ConfigManager.getInstance().getInternalConfig().enablePageBreakPatch = true;
                        Toast.makeText(DeskActivityGeneric.this, "Page Break Patch enabled!", Toast.LENGTH_SHORT).show();
                        break;
                    case "debugwebview":
                        ConfigManager.getInstance().getConfigApp().screens.reader.features.debugWebView.setValue(true);
                        Toast.makeText(DeskActivityGeneric.this, "Debug mode for WebView activated!", Toast.LENGTH_SHORT).show();
                        break;
                    case "downloads":
                        DownloadManager.getInstance().log();
                        break;
                }
            }

            return false;
        }
    };

    private static boolean clearSearchFilter() {
        // Only the stored search text is reset; returning false lets the SearchView close as
        // usual.
        DeskFilterManager.getInstance().setSearchText("");
        return false;
    }

    private void tintSearchView() {
        int fgColor = topBarForegroundColor();
        int hintColor = topBarItemHintColor();

        // AppCompat's internal view ids reach the text field and the search and close buttons,
        // which are tinted with the top bar colors.
        SearchView.SearchAutoComplete searchTextView = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        searchTextView.setTextColor(fgColor);
        searchTextView.setHintTextColor(hintColor);

        ColorUtils.imageViewColorFilter((ImageView) searchView.findViewById(androidx.appcompat.R.id.search_button), fgColor);
        ColorUtils.imageViewColorFilter((ImageView) getSearchView().findViewById(androidx.appcompat.R.id.search_close_btn), fgColor);
    }

    private SearchView.OnCloseListener closeListener = DeskActivityGeneric::clearSearchFilter;

    private void showLoadingToast() {
        showCustomToastRefresh(LocalizationManager.getInstance().translateString("GT_ALERT_STORE_LOADING_IN_PROGRESS"));
    }
    //endregion

    //region Desk Auto Sync
    private static void syncStats() {
        // Runs on the background thread started by onCreate for a fresh start: stats first, then
        // synchronization.
        StatsManager.getInstance().loadStats();
        SynchronizationManager.synchronize();
    }
    //endregion

    //region Updates popup management
    public void onClickUpdatesCheck(View view) {
        // Dismisses the update dialog, if any, before opening the updates screen, and clears the
        // reference so a later store load may show it again.
        if (updateDialog != null) {
            updateDialog.dismiss();
            updateDialog = null;
        }
        startActivity(new Intent(this, UpdatesActivityGeneric.class));
    }

    public void onClickUpdatesLater(View view) {
        if (updateDialog != null) {
            updateDialog.dismiss();
            updateDialog = null;
        }
    }
    //endregion

    //region Events
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LanguageChangedEvent event) {
        // Titles are read again through StringUtils so the new language applies, and each tab is
        // renamed from its desk item's current title.
        setTitle(StringUtils.getString(currentFragmentKey));
        setActionBarTitle(StringUtils.getString(currentFragmentKey));
        Menu menu = bottomNavigation.getMenu();
        for (int i = 0; i < menu.size(); ++i) {
            MenuItem item = menu.getItem(i);
            item.setTitle(itemsById.get(item.getItemId()).getTitle());
        }

        invalidateOptionsMenu();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConfigChangedEvent event) {
        // setUI re-reads whether the desk is enabled, and initUi rebuilds the top bar and
        // reattaches fragments, reusing those already held by tag.
        setUI();
        initUi();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TermsAndConditionsEvent event) {
        // The terms dialog only appears when new terms exist and this window has focus, so it does
        // not show over another window.
        if (TermsAndConditionsManager.getInstance().hasNewTermsAndConditionsToValidate() && hasWindowFocus()) {
            TermsAndConditionsManager.getInstance().displayValidationDialog(this);
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShelfContentChangedEvent event) {
        // Shelf and store content changes can change notification states, so every badge is
        // refreshed.
        updateBadges();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StoreContentChangedEvent event) {
        updateBadges();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FilterChangedEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PurchaseValidationEvent event) {
        // Begin shows the in-app loader overlay and End hides it; other states leave it unchanged.
        switch (event.getState()) {
            case Begin:
                binding.inAppLoader.setVisibility(View.VISIBLE);
                break;
            case End:
                binding.inAppLoader.setVisibility(View.GONE);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InAppLoaderEvent event) {
        binding.inAppLoader.setVisibility(event.isVisible() ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RestorePurchaseEvent event) {
        // Status 0 reports a successful restore and 1 an empty one; other statuses show no toast.
        switch (event.getStatus()) {
            case 0:
                Toast.makeText(this, LocalizationManager.getInstance().translateString("GT_IAP_RESTORE_OK"), Toast.LENGTH_LONG).show();
                break;
            case 1:
                Toast.makeText(this, LocalizationManager.getInstance().translateString("GT_IAP_RESTORE_EMPTY"), Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PurchaseErrorEvent event) {
        InAppHelper.onInAppError(this, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NewLicenseSoonToExpireEvent event) {
        Toast.makeText(this,
                LocalizationManager.getInstance().translateString("GT_CONTENT_LICENSE_SOON_TO_EXPIRE_MESSAGE"),
                Toast.LENGTH_LONG).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BookBoughtEvent event) {

        // The bought project is announced, then the library is marked as having a new book for the
        // current user before its badge is recomputed.
        GtAlertDialogs.alertBookAdded(this, ContentManager.getInstance().getProject(event.getId()));

        IDeskItem item = DeskItemsManager.getInstance().getItemById("GT_DESK_ITEM_LIBRARY");

        IDatabaseUserPreferences preferences = (IDatabaseUserPreferences) DatabaseManager.getManagerByCategory("UserPreferences");
        preferences.newBookInShelf(UsersManager.getInstance().getUserId(), true);
        // The badge is read from the library item's own notification state, so it is shown only if
        // that item now reports a notification.
        bottomNavigation.getBadge("GT_DESK_ITEM_LIBRARY".hashCode()).setVisible(item.hasNotification());
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConnectivityEvent event) {
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ScreenEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadingStoreEvent(StoreManager.ShelfStoreLoadingEvent event) {
        switch (event.getState()) {
            // On success the refresh ends, and if book updates exist and no update dialog is
            // known, a non-cancelable dialog is shown so the user must choose between checking and
            // later.
            case LOADING_SUCCESS:
                loading = false;
                stopRefreshAnimation();

                // updateDialog also holds a dialog recovered in onResume, so a recreated activity
                // does not stack a second one.
                if (ContentManager.getInstance().hasBookUpdatesAvailable() && updateDialog == null) {
                    updateDialog = new AppUpdateAvailableDialog();
                    updateDialog.setCancelable(false);
                    updateDialog.setListener(new AppUpdateAvailableDialog.IAppUpdateAvailableListener() {
                        @Override
                        public void onCheckUpdate() {
                            onClickUpdatesCheck(null);
                        }

                        @Override
                        public void onUpdateLater() {
                            onClickUpdatesLater(null);
                        }
                    });
                    updateDialog.show(getFragmentManager(), "AppUpdateAvailableDialog");
                }
                break;

            case LOADING:
                // Marks loading so refresh taps show the progress toast instead of starting
                // another load.
                loading = true;
                startRefreshAnimation();
                break;

            case LOADING_ERROR:
                // An error ends loading the same way as success, minus the update dialog.
                loading = false;
                stopRefreshAnimation();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadingStoreEvent(StoreManager.ShelfStoreAutoLoadingEvent event) {
        Log.d("License", "Autoloading");
        // An automatic load request reloads licenses and store contents only, a smaller set than
        // the manual refresh.
        LicenseManager.getInstance().loadLicenses();
        StoreManager.getInstance().getContents();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InstallationEndEvent event) {
        // Installing content may change the library's notification state, so only its badge is
        // refreshed.
        updateBadge("GT_DESK_ITEM_LIBRARY");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadEndEvent event) {
        // The toast joins the translated title and message with a newline, the message formatted
        // with the downloaded book's title.
        Book content = ContentManager.getInstance().getBook(event.getId());
        Toast.makeText(this,
                LocalizationManager.getInstance().translateString("GT_CONTENT_DOWNLOAD_FINISHED_TITLE") + '\n' +
                        String.format(LocalizationManager.getInstance().translateString("GT_CONTENT_DOWNLOAD_FINISHED_MSG"), content.getTitle()),
                Toast.LENGTH_LONG).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventNotification(DeskItemNotificationEvent event) {
        // Refreshes the badge of the item named in the event; onCreate sends one such event per
        // enabled item.
        updateBadge(event.getId());
    }

    //endregion
}
