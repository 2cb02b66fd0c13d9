/*
 * Hosts the assignments desk screen as a two-tab pager: one tab lists assignments filtered by
 * due_date>=now, the other by due_date<now. setupView builds the tab fragments and adapter once
 * per fragment instance and reattaches them whenever the view is recreated. It restores the last
 * selected tab from per-user preferences and writes the position back on every page selection.
 * Event bus subscribers relabel a tab when a content fragment reports a change, and recolour tab
 * text when the app config changes. onUnselected stores the time the user left the screen, which
 * DeskItemAssignments compares against assignment update times to decide on a badge.
 */
package com.talmelin.core.ui.desk.items.assignments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.talmelin.core.R;
import com.talmelin.core.database.core.IDatabaseUserPreferences;
import com.talmelin.core.database.preferences.UserPreferences;
import com.talmelin.core.events.app.ConfigChangedEvent;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.DatabaseManager;
import com.talmelin.core.managers.UsersManager;
import com.talmelin.core.ui.assignment.AssignmentContentFragment;
import com.talmelin.core.ui.assignment.AssignmentPagerAdapter;
import com.talmelin.core.ui.desk.items.ShelfBaseFragment;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeskAssignmentsFragment extends ShelfBaseFragment {

	private ViewPager viewPager;
	/**
	 * Built only once, so a recreated view hands the adapter the same fragment list instead of
	 * creating new tab fragments.
	 */
	private ArrayList<AssignmentContentFragment> contentFragments;
	/**
	 * Created only while null; later calls to setupView attach this existing adapter to the
	 * freshly inflated pager.
	 */
	private AssignmentPagerAdapter pagerAdapter;

	/**
	 * Inflates the layout without a parent, wires pager, page listener and tab strip, and returns
	 * the root to onCreateView; the tab layout assigned here is what both event handlers later
	 * update.
	 */
	private View setupView() {

		View view = LayoutInflater.from(getActivity()).inflate(R.layout.assignment_fragment,null);

		if (contentFragments == null) {
			contentFragments = new ArrayList<>();
			// Insertion order fixes pager positions: in-progress is position 0 and archives is
			// position 1, matching the id-to-position switch in the content change handler.
			AssignmentContentFragment inProgressTabFragment = AssignmentContentFragment.newInstance("GT_CONTENT_TAB_IN_PROGRESS", "GT_DESK_ASSIGNMENTS_TAB_GROUP_INPROGRESS_ACCESS_LABEL", "due_date>=now");
			contentFragments.add(inProgressTabFragment);
			AssignmentContentFragment archivesTabFragment = AssignmentContentFragment.newInstance("GT_CONTENT_TAB_ARCHIVES", "GT_DESK_ASSIGNMENTS_TAB_GROUP_ARCHIVES_ACCESS_LABEL", "due_date<now");
			contentFragments.add(archivesTabFragment);
		}

		if(pagerAdapter == null)
			pagerAdapter = new AssignmentPagerAdapter(getChildFragmentManager(), contentFragments);
		viewPager = view.findViewById(R.id.pager);
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) { }
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
			@Override
			public void onPageSelected(int position) {
				// Persists the position under ASSIGNMENT_TAB for the current user id; for example,
				// swiping to archives stores 1, so the next setupView reopens on archives.
				UserPreferences db = (UserPreferences) DatabaseManager.getManager("UserPreferences");
				db.saveIntegerValue(UsersManager.getInstance().getUserId(), "ASSIGNMENT_TAB", position);
			}
		});

		// Falls back to the first tab when the preferences manager is absent, and the load itself
		// uses 0 when nothing is stored.
		int currentItemTab = 0;
		UserPreferences db = (UserPreferences) DatabaseManager.getManager("UserPreferences");
		if(db != null) currentItemTab = db.loadIntegerValue(UsersManager.getInstance().getUserId(), "ASSIGNMENT_TAB" , 0);
		viewPager.setCurrentItem(currentItemTab);


		// The same colour is passed for normal and selected text, so tabs differ visually only by
		// the indicator.
		int toolbarTabFontColor = ConfigManager.getInstance().getConfigApp().theme.getTheme().fontDarkGrey.getValue();
		mToolbarTabsLayout = view.findViewById(R.id.toolbarTabs);
		mToolbarTabsLayout.setBackgroundColor(Color.WHITE);
		mToolbarTabsLayout.setTabTextColors(toolbarTabFontColor,toolbarTabFontColor);
		mToolbarTabsLayout.setSelectedTabIndicatorColor(-16604197);
		if(null != mToolbarTabsLayout) {
			// setupWithViewPager creates one tab per adapter page from its page titles, which is
			// why the event handler can later address tabs 0 and 1.
			mToolbarTabsLayout.setupWithViewPager(viewPager);
		}

		return view;
	}

	// ------------------------------------------------------------------------
	// fragment life cycle
	// ------------------------------------------------------------------------

	public static DeskAssignmentsFragment newInstance() {
		// No arguments are set; all state is built later in setupView.
		DeskAssignmentsFragment instance = new DeskAssignmentsFragment();
		return instance;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The superclass view is discarded and the view built by setupView is returned instead.
		return setupView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Re-applies the configured tab text colour to the attached tab layout on config change.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(ConfigChangedEvent evt){
		// Does nothing until a view has been built and the tab layout assigned.
		if(mToolbarTabsLayout == null) return;
		int toolbarTabFontColor = ConfigManager.getInstance().getConfigApp().theme.getTheme().fontDarkGrey.getValue();
		mToolbarTabsLayout.setTabTextColors(toolbarTabFontColor,toolbarTabFontColor);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean displayTopBarShadow() {
		return false;
	}

	/**
	 * Re-reads the pager, adapter and tab layout from the attached view.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.d("DeskAssignmentsFragment","onResume");
		View lFoundView = getView();
		viewPager = lFoundView.findViewById(R.id.pager);
		// Recovers the adapter from the pager, so it is the instance setupView attached.
		pagerAdapter = (AssignmentPagerAdapter) viewPager.getAdapter();
		mToolbarTabsLayout = lFoundView.findViewById(R.id.toolbarTabs);
	}

	@Override
	public void onUnselected() {
		// Records the moment the user leaves this desk item; DeskItemAssignments.hasNotification
		// treats assignments updated after this time as new.
		IDatabaseUserPreferences lUserPrefs = (IDatabaseUserPreferences) DatabaseManager.getManagerByCategory("UserPreferences");
		if(lUserPrefs != null) {
			lUserPrefs.setLastViewAssignments(UsersManager.getInstance().getUserId(), System.currentTimeMillis());
		}
	}

	// ------------------------------------------------------------------------
	// Events
	// ------------------------------------------------------------------------
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(AssignmentContentChangeEvent _evt){
		// Only senders that are content fragments are handled; the title and description come from
		// the sender, while the tab position comes from the event id.
		if(_evt.getSender() instanceof AssignmentContentFragment){
			String lTabTitle = ((AssignmentContentFragment)_evt.getSender()).getTitle();
			String lTabContentDescription = ((AssignmentContentFragment)_evt.getSender()).getContentDescription();
			// Ids matching neither case keep position 0 and relabel the in-progress tab; for
			// example, GT_CONTENT_TAB_ARCHIVES maps to 1, so tab 1 takes the archives fragment's
			// title.
			int lTabPosition = 0;
			switch(_evt.getId()){
				case "GT_CONTENT_TAB_IN_PROGRESS": lTabPosition = 0;break;
				case "GT_CONTENT_TAB_ARCHIVES": lTabPosition = 1;break;
			}
			Log.d("DeskAssignmentsFragment", "updateTabTitle " + lTabTitle);
			mToolbarTabsLayout.getTabAt(lTabPosition).setText(lTabTitle);
			mToolbarTabsLayout.getTabAt(lTabPosition).setContentDescription(lTabContentDescription);
		}
	}

}
