/*
 * Shows a tabbed pager of content lists for either the shelf or the store, with a filter summary
 * bar, filter and sort bottom sheets, and an offline label. The origin comes from the fragment
 * arguments. It picks the tab list from the internal config and the preference key that stores the
 * selected tab per user. createContentView builds the tab fragments once, reusing any the child
 * fragment manager already holds, and wires up the pager, tab strip and filter bar. EventBus
 * handlers on the main thread then refresh labels, tab titles and the filter summary. A config
 * change detaches and re-attaches the fragment to build the view again. Per-origin filter state
 * lives in DeskFilterManager and is only read or reset here.
 */
package com.talmelin.core.ui.desk.items.shelf;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.talmelin.core.R;
import com.talmelin.core.config.internal.ShelfStoreDesc;
import com.talmelin.core.config.internal.ShelfStoreTabDesc;
import com.talmelin.core.config.v4.app.ConfigFilters;
import com.talmelin.core.database.core.IDatabaseUserPreferences;
import com.talmelin.core.database.preferences.UserPreferences;
import com.talmelin.core.events.app.ConfigChangedEvent;
import com.talmelin.core.events.app.ConnectivityEvent;
import com.talmelin.core.events.app.LanguageChangedEvent;
import com.talmelin.core.events.shelf.FilterChangedEvent;
import com.talmelin.core.events.shelf.ShelfContentChangedEvent;
import com.talmelin.core.events.shelf.StoreContentChangedEvent;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.ContentManager;
import com.talmelin.core.managers.DatabaseManager;
import com.talmelin.core.managers.EventsManager;
import com.talmelin.core.managers.LocalizationManager;
import com.talmelin.core.managers.UsersManager;
import com.talmelin.core.services.ConnectivityService;
import com.talmelin.core.ui.desk.DeskFilterManager;
import com.talmelin.core.ui.desk.items.ShelfBaseFragment;
import com.talmelin.core.ui.shelf.ShelfPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeskShelfFragment extends ShelfBaseFragment {
    /**
     * Built only while null, then kept across view rebuilds; entries follow tab order, so list
     * position matches each fragment's index.
     */
    private ArrayList<ShelfContentFragment> shelfContentFragments;
    private ContentManager.Origin origin;
    private ViewPager pager;
    private ShelfPagerAdapter pagerAdapter;
    /**
     * "SHELF_TAB" or "STORE_TAB", set in onCreate from the origin argument.
     */
    private String tabPreferenceKey;

    private View filtersLayout;
    private ImageView clearFiltersButton;
    private TextView filtersText;
    private FiltersBottomSheet filtersBottomSheet;
    private SortersBottomSheet sortersBottomSheet;
    private TextView filterLabel;
    private TextView sorterLabel;
    private TextView offlineLabel;

    /**
     * Looks up the sheet by tag first, so one the child fragment manager already holds is shown
     * again rather than a new one created.
     */
    private void showSortersSheet(View v) {
        sortersBottomSheet = (SortersBottomSheet) getChildFragmentManager().findFragmentByTag("SortersBottomSheet");
        if (sortersBottomSheet == null)
            sortersBottomSheet = SortersBottomSheet.newInstance(origin);
        sortersBottomSheet.show(getChildFragmentManager(), "SortersBottomSheet");
    }

    private View createContentView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.shelf_fragment, null);
        ShelfStoreDesc content = null;

        // Runs only on the first build. Later rebuilds keep the same list, and the adapter keeps
        // it too.
        if (shelfContentFragments == null) {
            // If origin matches neither case, content stays null and the list stays empty.
            switch (origin) {
                case SHELF:
                    content = ConfigManager.getInstance().getInternalConfig().shelf;
                    break;
                case STORE:
                    content = ConfigManager.getInstance().getInternalConfig().store;
                    break;
            }

            shelfContentFragments = new ArrayList<>();

            if (content != null) {
                int index = 0;
                for (ShelfStoreTabDesc currentTab : content.tabs) {
                    ShelfContentFragment fragment = null;

                    // réutilise le fragment existant pour cet onglet s'il y en a un
                    List<Fragment> currentFragments = getChildFragmentManager().getFragments();
                    // Fragments already held by the child fragment manager, such as restored ones,
                    // are matched by tab index so each tab keeps a single fragment.
                    for (Fragment f : currentFragments) {
                        if (f instanceof ShelfContentFragment && ((ShelfContentFragment) f).getIndex() == index) {
                            fragment = (ShelfContentFragment) f;
                            break;
                        }
                    }

                    shelfContentFragments.add(fragment == null ? ShelfContentFragment.newInstance(origin, index, currentTab.label, currentTab.accessibility, currentTab.filter) : fragment);
                    index++;
                }
            }
        }

        if (pagerAdapter == null)
            pagerAdapter = new ShelfPagerAdapter(getChildFragmentManager(), shelfContentFragments);

        pager = root.findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        // Every page change saves the selected tab for the current user under tabPreferenceKey.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int tabIndex) {
                UserPreferences userPreferences = (UserPreferences) DatabaseManager.getManager("UserPreferences");
                if (userPreferences != null)
                    userPreferences.saveIntegerValue(UsersManager.getInstance().getUserId(), tabPreferenceKey, tabIndex);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // ouvre le bon onglet
        UserPreferences userPreferences = (UserPreferences) DatabaseManager.getManager("UserPreferences");
        // Restores the saved tab, or 0 with no preferences. Example: a user who left on tab 2
        // comes back to tab 2. This runs after setAdapter, because the pager needs its pages
        // first.
        int tabIndex = userPreferences != null ? userPreferences.loadIntegerValue(UsersManager.getInstance().getUserId(), tabPreferenceKey, 0) : 0;
        pager.setCurrentItem(tabIndex);

        // créé les onglets
        int fontDarkGrey = ConfigManager.getInstance().getConfigApp().theme.getTheme().fontDarkGrey.getValue();
        int accentColorTheme = ConfigManager.getInstance().getConfigApp().theme.getTheme().primaryColor.getValue();
        mToolbarTabsLayout = root.findViewById(R.id.toolbarTabs);
        mToolbarTabsLayout.setTabTextColors(fontDarkGrey, accentColorTheme);
        mToolbarTabsLayout.setSelectedTabIndicatorColor(accentColorTheme);

        if (mToolbarTabsLayout != null)
            mToolbarTabsLayout.setupWithViewPager(pager);

        // Si il n' y a qu'un seul onglet => On le cache
        if (shelfContentFragments.size() == 1)
            mToolbarTabsLayout.setVisibility(View.INVISIBLE);

        filterLabel = root.findViewById(R.id.filterLabel);
        root.findViewById(R.id.filterGroup).setOnClickListener(v -> showFiltersSheet(v));
        sorterLabel = root.findViewById(R.id.sorterLabel);
        root.findViewById(R.id.sortGroup).setOnClickListener(v -> showSortersSheet(v));
        // The text labels beside the filter and sort buttons appear only in a wide layout.
        boolean wide = isWideLayout();
        filterLabel.setVisibility(wide ? View.VISIBLE : View.GONE);
        sorterLabel.setVisibility(wide ? View.VISIBLE : View.GONE);
        filtersLayout = root.findViewById(R.id.filtersLayout);
        clearFiltersButton = root.findViewById(R.id.clearFilters);
        clearFiltersButton.setOnClickListener(v -> clearAllFilters(v));
        filtersText = root.findViewById(R.id.listFilters);
        offlineLabel = root.findViewById(R.id.offline);
        // Each of these calls uses views assigned just above, so they must stay after those
        // assignments.
        updateOfflineLabel();
        localizeLabels();
        refreshFilterSummary();

        return root;
    }

    /**
     * Merges native and user filters into one line and hides the bar when both are empty. Example:
     * main "Novels" and user "Favorites" give "Novels, Favorites". A wide layout adds the
     * translated "GT_FILTERS" label and ": " in front.
     */
    private void refreshFilterSummary() {
        ConfigFilters mainFilters = DeskFilterManager.getInstance().getSelectedFilters(origin, DeskFilterManager.NATIVE_FILTERS);
        ConfigFilters subFilters = DeskFilterManager.getInstance().getSelectedFilters(origin, DeskFilterManager.USER_FILTERS);

        if (mainFilters.isEmpty() && subFilters.isEmpty()) {
            filtersLayout.setVisibility(View.GONE);
        } else {
            String strFilters = DeskFilterManager.getInstance().getSelectedStringFromFilters(mainFilters);
            String strFilters2 = DeskFilterManager.getInstance().getSelectedStringFromFilters(subFilters);

            // The separator is added only when both parts have text, so neither side begins with a
            // comma.
            if (!strFilters2.isEmpty()) {
                if (!strFilters.isEmpty())
                    strFilters += ", ";

                strFilters += strFilters2;
            }

            if (isWideLayout())
                filtersText.setText(LocalizationManager.getInstance().translateString("GT_FILTERS") + ": " + strFilters);
            else
                filtersText.setText(strFilters);

            filtersLayout.setVisibility(View.VISIBLE);
        }
    }

    private void localizeLabels() {
        LocalizationManager.getInstance().localizeView(filterLabel);
        LocalizationManager.getInstance().localizeView(sorterLabel);
        LocalizationManager.getInstance().localizeView(offlineLabel);
    }

    /**
     * Returns early when the label has not been built, so the handler can be called at any time.
     */
    private void updateOfflineLabel() {
        if (offlineLabel == null)
            return;

        offlineLabel.setVisibility(ConnectivityService.isConnected() ? View.GONE : View.VISIBLE);
    }

    /**
     * The origin is set on the field and in the arguments. The system rebuilds fragments through
     * the no-argument constructor, and onCreate reads the origin back from the arguments.
     */
    public static DeskShelfFragment newInstance(ContentManager.Origin origin) {
        DeskShelfFragment fragment = new DeskShelfFragment();
        fragment.origin = origin;
        Bundle args = new Bundle();
        args.putSerializable("origin", origin);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            origin = (ContentManager.Origin) getArguments().getSerializable("origin");

            switch (origin) {
                case SHELF:
                    tabPreferenceKey = "SHELF_TAB";
                    break;
                case STORE:
                    tabPreferenceKey = "STORE_TAB";
                    break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The returned view is the one createContentView builds.
        super.onCreateView(inflater, container, savedInstanceState);
        return createContentView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConnectivityEvent event) {
        updateOfflineLabel();
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d("DeskShelfFragment", "onResume");

        // Reloads the pager, adapter and tab strip from the current view, so these fields match
        // the view now on screen.
        View root = getView();
        pager = root.findViewById(R.id.pager);
        pagerAdapter = (ShelfPagerAdapter) pager.getAdapter();
        mToolbarTabsLayout = root.findViewById(R.id.toolbarTabs);
    }

    /**
     * Leaving the shelf records the view time and clears the new-book flag, which
     * DeskItemShelf.hasNotification reads for its badge. A store fragment skips this.
     */
    @Override
    public void onUnselected() {
        if (this.origin == ContentManager.Origin.SHELF) {
            IDatabaseUserPreferences pref = (IDatabaseUserPreferences) (DatabaseManager.getManagerByCategory("UserPreferences"));

            if (pref != null) {
                pref.setLastViewShelf(UsersManager.getInstance().getUserId(), System.currentTimeMillis());
                pref.newBookInShelf(UsersManager.getInstance().getUserId(), false);
            }
        }
    }

    private void showFiltersSheet(View v) {
        filtersBottomSheet = (FiltersBottomSheet) getChildFragmentManager().findFragmentByTag("FiltersBottomSheet");
        if (filtersBottomSheet == null)
            filtersBottomSheet = FiltersBottomSheet.newInstance(origin);
        filtersBottomSheet.show(getChildFragmentManager(), "FiltersBottomSheet");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LanguageChangedEvent event) {
        localizeLabels();
        refreshFilterSummary();
    }

    /**
     * Recreates the view from the latest config, reusing the existing tab fragments and adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConfigChangedEvent event) {
        // Skips the rebuild when the fragment is not attached or has no view. Detach then attach
        // runs onCreateView again. The commitNow calls apply the change at once, and
        // AllowingStateLoss keeps them from throwing after state is saved.
        FragmentManager fm = getFragmentManager();
        if (fm == null || getView() == null)
            return;

        fm.beginTransaction().detach(this).commitNowAllowingStateLoss();
        fm.beginTransaction().attach(this).commitNowAllowingStateLoss();
    }

    /**
     * Wide means landscape, wider than 450 dp, or a single tab (whose strip is hidden). Example:
     * portrait at 400 dp with three tabs is narrow. It reads shelfContentFragments, so it needs
     * the list to be built first.
     */
    private boolean isWideLayout() {
        Configuration c = getActivity().getResources().getConfiguration();
        return c.orientation == Configuration.ORIENTATION_LANDSCAPE || c.screenWidthDp > 450 ||
                shelfContentFragments.size() == 1;
    }

    /**
     * Only a SHELF fragment reacts. Each tab's title and content description are read again from
     * its fragment, found by that fragment's index.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShelfContentChangedEvent event) {
        if (origin != ContentManager.Origin.SHELF)
            return;

        for (ShelfContentFragment currentFragment : shelfContentFragments) {
            mToolbarTabsLayout.getTabAt(currentFragment.getIndex()).setText(currentFragment.getTitle());
            mToolbarTabsLayout.getTabAt(currentFragment.getIndex()).setContentDescription(currentFragment.getContentDescription());
        }

        refreshFilterSummary();
    }


    /**
     * Same refresh as the shelf handler, for a STORE fragment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StoreContentChangedEvent event) {
        if (origin != ContentManager.Origin.STORE)
            return;

        for (ShelfContentFragment currentFragment : shelfContentFragments) {
            mToolbarTabsLayout.getTabAt(currentFragment.getIndex()).setText(currentFragment.getTitle());
            mToolbarTabsLayout.getTabAt(currentFragment.getIndex()).setContentDescription(currentFragment.getContentDescription());
        }

        refreshFilterSummary();
    }

    /**
     * Filter changes for the other origin are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FilterChangedEvent event) {
        if (origin != event.getOrigin())
            return;

        refreshFilterSummary();
    }

    /**
     * Clears both filter sets, stores them back for this origin and publishes the change so other
     * views update. The summary is then refreshed here right away.
     */
    private void clearAllFilters(View v) {
        ConfigFilters mainFilters = DeskFilterManager.getInstance().getFilters(origin, DeskFilterManager.NATIVE_FILTERS);
        ConfigFilters subFilters = DeskFilterManager.getInstance().getFilters(origin, DeskFilterManager.USER_FILTERS);

        DeskFilterManager.getInstance().clear(mainFilters);
        DeskFilterManager.getInstance().clear(subFilters);

        DeskFilterManager.getInstance().setFilters(origin, DeskFilterManager.NATIVE_FILTERS, mainFilters);
        DeskFilterManager.getInstance().setFilters(origin, DeskFilterManager.USER_FILTERS, subFilters);

        EventsManager.getInstance().publishFilterChangedEvent(origin);

        refreshFilterSummary();
    }

    /**
     * This screen shows no top bar shadow.
     */
    @Override
    public boolean displayTopBarShadow() {
        return false;
    }
}
