/*
 * Shows assignment details under a transparent overlay action bar that fades to a solid color as
 * the detail header scrolls away. initialize reads the assignment ids and the selected id from the
 * launching intent, then either builds a pager with one detail fragment per id or places a single
 * fragment for the selection in a fixed container. The fragment reports vertical scroll offsets
 * through onScrollChange, and the activity turns them into interpolated background and text colors
 * using the current fragment's header height, then re-tints the back icon. The id list and the
 * selection go into saved instance state and come back in onRestoreInstanceState, after onCreate
 * has already applied the intent values.
 */
package com.talmelin.core.ui.assignmentdetails;

import android.animation.ArgbEvaluator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talmelin.core.R;
import com.talmelin.core.events.app.ConfigChangedEvent;
import com.talmelin.core.events.app.LanguageChangedEvent;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.LocalizationManager;
import com.talmelin.core.ui.BaseActivity;
import com.talmelin.core.ui.userinputs.UserInputItem;
import com.talmelin.core.ui.userinputs.UserInputsUtils;
import com.talmelin.core.utils.ColorUtils;
import com.talmelin.core.utils.StringUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AssignmentDetailActivityGeneric extends BaseActivity
        implements AssignmentDetailFragment.OnAssignementDetailFragmentInteractionListener {
    public static final String ARG_ASSIGNMENTS = "arg_assignments";
    public static final String ARG_SELECTION = "arg_selection";

    private ViewPager viewPager;
    private LinearLayout fragmentView;
    private PagerAdapter pagerAdapter;

    /**
     * Kept as one list instance for the activity's lifetime, because the pager adapter reads this
     * same field for its count and pages.
     */
    private ArrayList<String> assignments = new ArrayList<>();
    private String selection;

    private int themeTextColor;
    private int initialTextColor;
    private int startBackgroundColor;
    private int endBackgroundColor;

    private int textColor;

    private AssignmentDetailFragment detailFragment;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (needRestartApp()) {
            return;
        }

        // Window features must be requested before setContentView, so this order cannot be
        // swapped; the overlay lets content draw behind the action bar.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        setContentView(R.layout.assignment_detail_activity);

        // Runs only when no restart is needed, because the early return above skips layout and
        // initialization entirely.
        initialize(savedInstanceState);

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        setAssignements(savedInstanceState.getStringArrayList("assignments"));
        setSelection(savedInstanceState.getString("selection"));

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Stored under plain keys that onRestoreInstanceState reads back, so the two methods must
        // agree on "assignments" and "selection".
        outState.putStringArrayList("assignments", getAssignments());
        outState.putString("selection", getSelection());

        super.onSaveInstanceState(outState);

    }

    @Override
    protected void setupActionBar(boolean applyThemeColors) {

        // setActionBarDrawable tints the back icon with textColor, so the icon starts white until
        // scrolling changes it.
        textColor = Color.WHITE;
        super.setupActionBar(applyThemeColors);
        // Fully transparent at first so the header shows through the overlay action bar;
        // onScrollChange later replaces this drawable.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0);
        }

        ((TextView) getSupportActionBar().getCustomView()).setTextColor(Color.WHITE);
        // Re-attaches the same custom title view with left gravity so the title sits at the start
        // of the bar.
        getSupportActionBar().setCustomView(
                getSupportActionBar().getCustomView(),
                new ActionBar.LayoutParams(Gravity.LEFT)
        );
        getSupportActionBar().getCustomView().setPadding(0, 10, 0, 0);

    }





    @Override
    public void setActionBarDrawable(int drawableId, boolean displayHomeAsUpEnabled) {
        ActionBar actionBar = getSupportActionBar();
        Drawable backIcon;
        // From API 21 the drawable is resolved against the theme; below that, the generic back
        // icon is swapped for a resource looked up by name.
        if (Build.VERSION.SDK_INT >= 21) {
            backIcon = getResources().getDrawable(drawableId, getBaseContext().getTheme());
        } else {

            if (drawableId == R.drawable.ic_generic_back) {
                int resourceId = getBaseContext().getResources().getIdentifier("ic_generic_back_api19", "drawable", getBaseContext().getPackageName());
                backIcon = ContextCompat.getDrawable(getBaseContext(), resourceId);
            } else {
                backIcon = getResources().getDrawable(drawableId);
            }
        }
        // mutate gives this drawable its own state, so the multiply filter does not tint other
        // users of the same resource.
        backIcon.mutate().setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);

        // With up navigation the icon becomes the home-as-up indicator; otherwise it is shown as
        // the logo and the title is pushed right by 30 pixels.
        if (displayHomeAsUpEnabled) {
            ColorUtils.applyFilterColor(backIcon.mutate(), textColor);
            actionBar.setHomeAsUpIndicator(backIcon);
        } else {
            actionBar.getCustomView().setPadding(30, 0, 0, 0);
            actionBar.setLogo(backIcon);
            actionBar.setDisplayUseLogoEnabled(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only successful results of the user input request are handled; the result item is read
        // from the "result_object" extra.
        if (resultCode == RESULT_OK && requestCode == UserInputsUtils.USER_INPUT_REQUEST_CODE) {
            UserInputsUtils.openBookWithUserInput(this, (UserInputItem) intent.getSerializableExtra("result_object"));
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LanguageChangedEvent event) {

    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConfigChangedEvent event) {
        // A config change rereads the enabled flag and rebuilds the screen with no saved state, so
        // a new detail fragment replaces the current one in single mode.
        setUI();
        initialize(null);
    }

    @Override
    public void setUI() {
        // Only refreshes the enabled flag from the app config; the screen itself is rebuilt by
        // initialize.
        isEnabled = ConfigManager.getInstance().getConfigApp().screens.assignments.isEnabled();
    }

    @Override
    public void onScrollChange(int scrollY) {

        // In single mode detailFragment is the added fragment; in swipe mode it is the pager's
        // current page.
        int elevation = getDetailFragment().getHeaderHeight();

        // Fade the action bar colors as the header scrolls out of view
        float percent;
        // Scrolling past the header clamps the fade at full. For a 200-pixel header, scrollY 50
        // gives 0.25, so the background is a quarter of the way from transparent to white, and
        // scrollY 300 gives 1.0.
        if (scrollY > elevation) {
            percent = 1.0f;
        } else {
            percent = ((float) scrollY) / elevation;
        }

        // A new evaluator per call is used for both color pairs; both move with the same percent,
        // so background and text change in step.
        int newColor = (int) new ArgbEvaluator().evaluate(percent, startBackgroundColor, endBackgroundColor);
        int newTextColor = (int) new ArgbEvaluator().evaluate(percent, initialTextColor, themeTextColor);


        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(newColor));

        textColor = newTextColor;
        // Redrawn on every scroll so the back icon tint follows the new text color stored just
        // above.
        setActionBarDrawable(R.drawable.ic_generic_back, true);
        ((TextView) getSupportActionBar().getCustomView()).setTextColor(newTextColor);
    }


    public LinearLayout getFragmentView() {
        return fragmentView;
    }

    public void setFragmentView(LinearLayout fragmentView) {
        this.fragmentView = fragmentView;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    protected void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    public PagerAdapter getPagerAdapter() {
        return pagerAdapter;
    }

    protected void setPagerAdapter(PagerAdapter pagerAdapter) {
        this.pagerAdapter = pagerAdapter;
    }

    public ArrayList<String> getAssignments() {
        return assignments;
    }

    /**
     * Copies into the existing list instead of replacing it, then tells an already attached
     * adapter to refresh its pages.
     */
    protected void setAssignements(ArrayList<String> assignments) {
        this.assignments.clear();
        this.assignments.addAll(assignments);

        if (getPagerAdapter() != null) {
            getPagerAdapter().notifyDataSetChanged();
        }
    }

    public String getSelection() {
        return selection;
    }

    public void setSelection(String selection) {
        this.selection = selection;
    }

    public AssignmentDetailFragment getDetailFragment() {
        return detailFragment;
    }

    protected void setDetailFragment(AssignmentDetailFragment detailFragment) {
        this.detailFragment = detailFragment;
    }

    /**
     * Creates a fresh detail fragment for each assignment id on demand and reports the visible
     * page back to the activity.
     */
    private class AssignmentDetailPagerAdapter extends FragmentStatePagerAdapter {

        public AssignmentDetailPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Guards against a null list.
            return assignments == null ? 0 : assignments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return AssignmentDetailFragment.newInstance(assignments.get(position));

        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // Tracks the page the pager treats as current, so onScrollChange measures the header
            // of the visible fragment.
            setDetailFragment((AssignmentDetailFragment) object);
        }
    }

    /**
     * savedInstanceState is null on a first start and on a config change, which makes single mode
     * add a new fragment.
     */
    private void initialize(Bundle savedInstanceState) {

        Intent intent = getIntent();
        if (intent != null) {
            setAssignements(intent.getStringArrayListExtra(ARG_ASSIGNMENTS));
            setSelection(intent.getStringExtra(ARG_SELECTION));
        }

        bindViews();

        // The fade runs from white text on a transparent bar to the theme's dark grey text on a
        // white bar.
        initialTextColor = Color.WHITE;
        themeTextColor = ConfigManager.getInstance().getConfigApp().theme.getTheme().fontDarkGrey.getValue();
        startBackgroundColor = Color.TRANSPARENT;
        endBackgroundColor = Color.WHITE;

        // Swipe mode hides the single-fragment container and shows the pager; the other branch
        // does the reverse.
        if (enableSwipe()) {
            getFragmentView().setVisibility(View.GONE);

            setPagerAdapter(new AssignmentDetailPagerAdapter(getSupportFragmentManager()));
            getViewPager().setAdapter(getPagerAdapter());

            if (getSelection() != null) {
                // Falls back to the first page when the selection is not in the list. For ids a,
                // b, c and selection b, the loop stops at index 1.
                int selectedIndex = 0;
                for (int i = 0; i < getAssignments().size(); i++) {
                    if (getAssignments().get(i).equals(getSelection())) {
                        selectedIndex = i;
                        break;
                    }
                }
                getAssignments().indexOf(getSelection());
                getViewPager().setCurrentItem(selectedIndex);
            }
        } else {
            getViewPager().setVisibility(View.GONE);

            // On recreation the fragment manager has already restored the fragment, so it is found
            // by tag instead of adding a second one.
            if (savedInstanceState == null) {
                setDetailFragment(AssignmentDetailFragment.newInstance(getSelection()));
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.assignment_detail_fragment, getDetailFragment(), "detailsFragment");
                fragmentTransaction.commit();
            } else {
                setDetailFragment((AssignmentDetailFragment) getSupportFragmentManager().findFragmentByTag("detailsFragment"));
            }

        }

        setTitle(StringUtils.getString("GT_ASSIGNMENT_DETAILS_TITLE"));
        getSupportActionBar().setTitle(StringUtils.getString("GT_ASSIGNMENT_DETAILS_TITLE"));

        // Runs after the titles are set.
        setupActionBar(true);
        getSupportActionBar().setHomeActionContentDescription(LocalizationManager.getInstance().translateString("GT_DETAIL_BACK_BUTTON_ACCESS_LABEL"));

    }

    public boolean enableSwipe() {
        // Returning false selects the single-fragment layout; a subclass can override this to use
        // the pager.
        return false;
    }

    private void bindViews() {
        setViewPager((ViewPager) findViewById(R.id.assignment_detail_pager));
        setFragmentView((LinearLayout) findViewById(R.id.assignment_detail_fragment));
    }


}
