/*
 * Builds a bottom-sheet dialog where the user picks book filters for the shelf or the store, and
 * applies them. onCreateView reads the origin, takes clones of the native and user filter sets
 * from DeskFilterManager, and builds one view group per filter through addFilterGroup, which picks
 * a builder by the filter's type. Each checkbox or radio listener edits selected or selectedValues
 * on those clones and calls updateResults, which enables Clear and posts a recount of matching
 * books into the Apply label. Apply hides the sheet, writes both sets back to DeskFilterManager
 * and publishes a filter-changed event. User filters stay hidden behind "see more" until the sheet
 * is expanded.
 */
package com.talmelin.core.ui.desk.items.shelf;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.collection.ArraySet;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.talmelin.core.R;
import com.talmelin.core.config.v4.app.ConfigFilter;
import com.talmelin.core.config.v4.app.ConfigFilters;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.ContentManager;
import com.talmelin.core.managers.EventsManager;
import com.talmelin.core.managers.FilterManager;
import com.talmelin.core.managers.LocalizationManager;
import com.talmelin.core.models.book.v2.Book;
import com.talmelin.core.ui.Utils;
import com.talmelin.core.ui.desk.DeskFilterManager;
import com.talmelin.core.ui.widgets.GtUI.GtButton;
import com.talmelin.core.utils.ImageUtils;
import com.talmelin.core.utils.MetasUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class FiltersBottomSheet extends BottomSheetDialogFragment
{

    public static final String TAG = "FiltersBottomSheet";

    private ContentManager.Origin origin;

    private ConfigFilters nativeFilterSet;
    private ConfigFilters userFilterSet;

    private ViewGroup nativeFiltersView;
    private ViewGroup userFiltersView;
    private TextView titleView;
    private View separatorView;
    private GtButton seeMoreButton;
    private GtButton clearButton;
    private GtButton applyButton;
    private LayoutInflater inflater;

    private ColorStateList checkTint;
    private float textSize;

    private int dividerHeight;
    private int largePadding;
    private int smallPadding;
    private boolean hasUserFilters;
    private boolean sheetMoved = false;

    private HashMap<CompoundButton, String> checkedValuesByButton = new HashMap<>();

    private Handler handler;

    /**
     * Stores the origin in the arguments bundle under "origin", where onCreateView reads it back;
     * getBooks switches on that origin.
     */
    public static FiltersBottomSheet newInstance(ContentManager.Origin origin) {
        FiltersBottomSheet myFragment = new FiltersBottomSheet();
        Bundle args = new Bundle();
        args.putSerializable("origin", origin);
        myFragment.setArguments(args);
        return myFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_filters, container, false);

        if (getArguments() != null) {
            origin = (ContentManager.Origin)getArguments().getSerializable("origin");
        }

        this.handler = new Handler();

        // Sizes are converted from dp once here: a 1dp divider, 4dp vertical padding and 16dp
        // margins, reused by addSeparator and createCheckBox.
        dividerHeight = ImageUtils.pxFromDp(getContext(), 1);
        smallPadding = ImageUtils.pxFromDp(getContext(), 4);
        largePadding = ImageUtils.pxFromDp(getContext(), 16);

        textSize = 14.0f;
        // The unchecked spec is listed first so an unchecked box matches it before the checked
        // one; checked boxes take the theme's primary color.
        checkTint = new ColorStateList (
            new int[][]{
                new int[] { -android.R.attr.state_checked }, // unchecked
                new int[] { android.R.attr.state_checked }, // checked
            },
            new int[] {
                0x75000000,
                ConfigManager.getInstance().getConfigApp().theme.getTheme().primaryColor.getValue()
            }
        );

        // All edits in this sheet go to these clones; they are handed back to DeskFilterManager
        // only in onApplyClicked.
        nativeFilterSet = DeskFilterManager.getInstance().getFilters(origin, DeskFilterManager.NATIVE_FILTERS).clone();
        userFilterSet = DeskFilterManager.getInstance().getFilters(origin, DeskFilterManager.USER_FILTERS).clone();

        this.inflater = inflater;

        // The listener runs once the dialog is shown, when the sheet's frame exists and has a
        // height that setupBottomSheet can use as its peek height.
        getDialog().setOnShowListener(dialog -> setupBottomSheet(dialog));

        titleView = view.findViewById(R.id.title);
        nativeFiltersView = view.findViewById(R.id.native_filters);
        userFiltersView = view.findViewById(R.id.user_filters);
        separatorView = view.findViewById(R.id.filters_separator);

        seeMoreButton = view.findViewById(R.id.seeMore);
        seeMoreButton.setOnClickListener(this::expandSheet);
        clearButton= view.findViewById(R.id.clearFilters);
        clearButton.setOnClickListener(this::onClearClicked);
        applyButton = view.findViewById(R.id.applyFilters);
        applyButton.setOnClickListener(this::onApplyClicked);
        // Starts in the collapsed layout; at this point hasUserFilters is still false, so the
        // see-more button is not made visible yet.
        showSeeMoreState();

        LocalizationManager.getInstance().localizeView(view);

        addNativeFilters(nativeFiltersView);
        // The sum of items over all user groups decides whether the user section exists; for
        // example two groups that add 0 and 3 checkboxes give 3, so it stays.
        hasUserFilters = addUserFilterGroups(userFiltersView) > 0;

        // Hide see more, separator and user filters if there are no user filters
        if (!hasUserFilters)
        {
            seeMoreButton.setVisibility(View.GONE);
            separatorView.setVisibility(View.GONE);
            userFiltersView.setVisibility(View.GONE);
        }

        // Passing true sets the plain Apply title first; the posted recount then replaces it with
        // the result count.
        updateResults(true);

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Limit the bottom sheet width on wide screens
        if (getActivity().getResources().getConfiguration().screenWidthDp > 600)
            getDialog().getWindow().setLayout(Utils.dpToPx(getContext(), 600), ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Source list for every count and for the recount; an origin other than SHELF or STORE yields
     * an empty list, so every group then shows no items.
     */
    protected Collection<Book> getBooks()
    {
        switch (origin)
        {
            case SHELF:
                return ContentManager.getInstance().getShelfBooks();
            case STORE:
                return ContentManager.getInstance().getStoreBooks();
            default:
                return new ArrayList<>();
        }
    }

    /**
     * Only the selected parts of each clone are copied into fresh sets, so Clear is enabled when
     * at least one native or user item is selected.
     */
    protected void updateResults(boolean updateTitle)
    {
        ConfigFilters nativeFilters = new ConfigFilters();
        ConfigFilters userFilters = new ConfigFilters();

        DeskFilterManager.getInstance().getSelectedFromFilters(nativeFilters, nativeFilterSet);
        DeskFilterManager.getInstance().getSelectedFromFilters(userFilters, userFilterSet);

        clearButton.setEnabled(!nativeFilters.isEmpty() || !userFilters.isEmpty());
        if (updateTitle)
            applyButton.setText(LocalizationManager.getInstance().translateString("GT_FILTER_APPLY_BUTTON_TITLE"));

        // The recount is posted instead of run inline, so it runs after the current click or build
        // work finishes; it uses the selection captured here.
        handler.post(() -> updateApplyButton(nativeFilters, userFilters));
    }

    /**
     * Resets the clones, then rebuilds both sections from them so no old checkbox or radio stays
     * checked; the map of checked values is emptied as well.
     */
    protected void clear()
    {
        checkedValuesByButton.clear();
        DeskFilterManager.getInstance().clear(nativeFilterSet);
        DeskFilterManager.getInstance().clear(userFilterSet);
        updateResults(false);

        addNativeFilters(nativeFiltersView);
        addUserFilterGroups(userFiltersView);
    }

    private void onClearClicked(View view)
    {
        clear();
    }

    /**
     * Hides the sheet first, then commits the edited clones for this origin and notifies listeners
     * so other screens can refilter.
     */
    private void onApplyClicked(View view)
    {
        BottomSheetDialog dialog = (BottomSheetDialog)getDialog();
        FrameLayout bottomSheet = (FrameLayout) dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_HIDDEN);

        DeskFilterManager.getInstance().setFilters(origin, DeskFilterManager.NATIVE_FILTERS, nativeFilterSet);
        DeskFilterManager.getInstance().setFilters(origin, DeskFilterManager.USER_FILTERS, userFilterSet);

        // Notify state update to UI
        EventsManager.getInstance().publishFilterChangedEvent(origin);
    }

    private void setupBottomSheet(final DialogInterface dialogInterface)
    {
        BottomSheetDialog d = (BottomSheetDialog) dialogInterface;

        FrameLayout bottomSheet = (FrameLayout) d.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        final BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
        // Using the sheet's current height as the peek height makes the collapsed state show
        // everything laid out at first, the native filters with the see-more button.
        behavior.setPeekHeight(bottomSheet.getHeight());
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        BottomSheetBehavior.BottomSheetCallback callback = new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onStateChanged(View view, int i)
            {
                Log.d(TAG, "State:"+behavior.getState()+" => "+i);

                // Returning to collapsed after any slide restores the see-more layout; sheetMoved
                // avoids doing this when no slide happened.
                if (i == BottomSheetBehavior.STATE_COLLAPSED && sheetMoved)
                {
                    showSeeMoreState();
                    sheetMoved = false;
                }
            }

            @Override
            public void onSlide(View view, float v)
            {
                Log.d(TAG, "onSlide" + " State:"+behavior.getState());

                // Reveals the user section while sliding if the behavior already reports expanded;
                // any slide in another state only records that the sheet moved.
                if (behavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
                {
                    showUserFilters();
                }
                else
                {
                    sheetMoved = true;
                }
            }
        };

        behavior.addBottomSheetCallback(callback);
    }

    /**
     * Shows the user section before asking for the expanded state so the sheet expands to a height
     * that includes it.
     */
    private void expandSheet(View view)
    {
        showUserFilters();

        BottomSheetDialog dialog = (BottomSheetDialog)getDialog();
        FrameLayout bottomSheet = (FrameLayout) dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    private void showUserFilters()
    {
        // Without user filters the section and separator stay hidden, even when the sheet is
        // expanded.
        if (!hasUserFilters)
            return;

        userFiltersView.setVisibility(View.VISIBLE);
        seeMoreButton.setVisibility(View.GONE);
        separatorView.setVisibility(View.VISIBLE);
    }

    private void showSeeMoreState()
    {
        userFiltersView.setVisibility(View.GONE);
        if (hasUserFilters)
            seeMoreButton.setVisibility(View.VISIBLE);
        separatorView.setVisibility(View.GONE);
    }

    private void addNativeFilters(ViewGroup container)
    {
        // Clearing first lets clear() call this again without duplicating groups.
        container.removeAllViews();

        // A separator goes before each group after the first, whether or not that group ends up
        // adding views; three groups give two separators, with indices 0 and 1.
        boolean skipSeparator = true;
        int count = 0;
        for (ConfigFilter filters : nativeFilterSet)
        {
            if (skipSeparator)
                skipSeparator = false;
            else
                addSeparator(container, count++);

            addFilterGroup(container, filters);
        }
    }

    /**
     * Same layout rule as addNativeFilters, but returns the total number of items the groups
     * added, which onCreateView uses for hasUserFilters.
     */
    private int addUserFilterGroups(ViewGroup container)
    {
        container.removeAllViews();

        boolean skipSeparator = true;
        int count = 0;
        int itemCount = 0;
        for (ConfigFilter filters : userFilterSet)
        {
            if (skipSeparator)
                skipSeparator = false;
            else
                addSeparator(container, count++);

            itemCount += addFilterGroup(container, filters);
        }

        return itemCount;
    }

    private void addSeparator(ViewGroup container, int count)
    {
        View separator = inflater.inflate(R.layout.filters_separator, null);
        LinearLayout.LayoutParams sepLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight);
        sepLayoutParams.setMargins(0, largePadding, 0, largePadding);
        separator.setLayoutParams(sepLayoutParams);

        // Each separator gets a fresh id, so repeated rebuilds never reuse one id within the
        // container.
        separator.setId(View.generateViewId());

        container.addView(separator);
    }

    private int addRangeGroup(ViewGroup container, ConfigFilter filters)
    {
        return 0;
    }

    private int addRadioGroup(ViewGroup container, ConfigFilter filters)
    {
        int itemCount = 0;

        RadioGroup radios = (RadioGroup) inflater.inflate(R.layout.filters_group_radios, null);

        if (radios != null && filters.items != null)
        {
            for (ConfigFilter item : filters.items)
            {
                // doFilter is called with false to get how many books match this item; an item
                // matching no book gets no radio button.
                int count = FilterManager.doFilter(getBooks(), item, false);
                if (count > 0)
                {
                    String suffix = String.format(" (%s)", count);
                    RadioButton radio = createRadioButton(LocalizationManager.getInstance().getString(item.name)+suffix);
                    // Each radio button carries its item so a selection can be mapped back
                    radio.setTag(item);
                    radios.addView(radio);
                    // Preselection happens before the change listener is set on the group, so
                    // building does not trigger onRadioSelected or a recount.
                    if (item.selected)
                        radios.check(radio.getId());
                    itemCount++;
                }
            }
        }

        radios.setTag(filters);
        radios.setOnCheckedChangeListener(this::onRadioSelected);

        // A group is attached only when it produced at least one button; the count returned lets
        // callers sum items.
        if (itemCount > 0)
            container.addView(radios);
        return itemCount;
    }

    /**
     * Exactly one item per group stays selected: all are cleared, then the checked button's tag
     * item is marked. If checkedId is -1 (nothing checked), findViewById returns null and the
     * group ends with no selection.
     */
    private void onRadioSelected(RadioGroup group, int checkedId)
    {
        ConfigFilter filters = (ConfigFilter) group.getTag();
        for (ConfigFilter filter : filters.items)
            filter.selected = false;
        View checked = group.findViewById(checkedId);
        if (checked != null && checked.getTag() instanceof ConfigFilter)
            ((ConfigFilter) checked.getTag()).selected = true;

        updateResults(false);
    }

    private int addGroupChecks(ViewGroup container, ConfigFilter filters)
    {
        int itemCount = 0;

        ViewGroup checks = (ViewGroup) inflater.inflate(R.layout.filters_group_checks, null);

        if (checks != null && filters.items != null)
        {
            TextView title = checks.findViewById(R.id.title);
            if (title != null) {
                // An empty group name hides the title instead of showing a blank row.
                if (filters.name.isEmpty())
                    title.setVisibility(View.GONE);
                else
                    title.setText(LocalizationManager.getInstance().getString(filters.name));
            }

            LinearLayout.LayoutParams checkLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            for (ConfigFilter subFilters : filters.items)
            {
                // Each sub-filter is shown only if at least one book has a value for it; the count
                // is appended in parentheses, for example "Novel (12)".
                int count = FilterManager.getBooksValuesCount(getBooks(), subFilters);

                if (count > 0) {
                    CheckBox check = createCheckBox(checkLayoutParams, LocalizationManager.getInstance().getString(subFilters.name) + String.format(" (%s)", count));
                    checks.addView(check);

                    // The checked state is restored before the listener is attached, so restoring
                    // a selection does not fire onCheckChanged.
                    if (subFilters.selected)
                        check.setChecked(true);

                    check.setTag(subFilters);
                    check.setOnCheckedChangeListener(this::onCheckChanged);

                    itemCount++;
                }
            }
        }

        if (itemCount > 0)
            container.addView(checks);
        return itemCount;
    }

    /**
     * Tag for value checkboxes: the filter whose selectedValues set changes, and the value that
     * box adds or removes.
     */
    private class FilterValueTag
    {
        public ConfigFilter filter;
        public String value;

        public FilterValueTag(ConfigFilter filter, String value) {
            this.filter = filter;
            this.value = value;
        }
    }

    private int addValueChecks(ViewGroup container, ConfigFilter filter) {
        int itemCount = 0;

        ViewGroup checks = (ViewGroup) inflater.inflate(R.layout.filters_group_checks, null);

        long start = System.currentTimeMillis();
        Log.d("OPTIM", "buildGroupValues "+filter.type+" "+filter.filter);

        // Value groups build one checkbox per distinct value found in the books, rather than per
        // configured item.
        if (checks != null && filter.filter != null)
        {
            TextView title = checks.findViewById(R.id.title);
            if (title != null) {
                if (filter.name.isEmpty())
                    title.setVisibility(View.GONE);
                else
                    title.setText(LocalizationManager.getInstance().getString(filter.name));
            }

            long valuesStart = System.currentTimeMillis();
            // The map goes from value to how many books carry it; its iteration order sets the
            // checkbox order and is not sorted here.
            HashMap<String, Integer> values = MetasUtils.getBooksValuesCount(getBooks(), filter.filter);
            Log.d("OPTIM", "MetasUtils.getBooksValues " + (System.currentTimeMillis() - valuesStart) + "ms");

            // Created lazily so onValueChecked can always add or remove without a null check.
            if (filter.selectedValues == null)
                filter.selectedValues = new ArraySet<>();

            LinearLayout.LayoutParams checkLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            long checksStart = System.currentTimeMillis();
            for (Map.Entry entry : values.entrySet()) {
                // Null or empty values and values with a zero count get no checkbox.
                if (entry.getKey() != null && !((String) entry.getKey()).isEmpty()) {
                    int count =  (Integer) entry.getValue();

                    if (count != 0) {
                        CheckBox check = createCheckBox(checkLayoutParams, LocalizationManager.getInstance().getString((String) entry.getKey()) + String.format(" (%s)", count));
                        checks.addView(check);

                        check.setTag(new FilterValueTag(filter, (String) entry.getKey()));

                        // A box is checked when its value is already in selectedValues, and this
                        // is done before the listener is attached, so the rebuild does not change
                        // the set.
                        if (filter.selectedValues.contains(entry.getKey()))
                            check.setChecked(true);

                        check.setOnCheckedChangeListener((button, isChecked) -> onValueChecked(button, isChecked));

                        itemCount++;
                    }
                }
            }
            Log.d("OPTIM", "create check boxes "+(System.currentTimeMillis()-checksStart) +"ms");
        }

        if (itemCount > 0)
            container.addView(checks);

        Log.d("OPTIM", "buildGroupValues DONE "+ (System.currentTimeMillis() - start)+"ms");

        return itemCount;
    }

    /**
     * Adds or removes the value in the tagged filter's selectedValues; an entry for this button in
     * checkedValuesByButton replaces the tag's value. Removing a value that is absent leaves the
     * set unchanged.
     */
    private void onValueChecked(CompoundButton checkBox, boolean isChecked)
    {
        Log.d("Filters", "CheckBox "+checkBox.getId()+" "+isChecked);

        FilterValueTag tag = (FilterValueTag) checkBox.getTag();
        ConfigFilter filter = tag.filter;
        String value = tag.value;

        if (checkedValuesByButton.containsKey(checkBox))
            value = checkedValuesByButton.get(checkBox);

        if (isChecked == true)
            filter.selectedValues.add(value);
        else
            filter.selectedValues.remove(value);

        updateResults(false);
    }

    /**
     * Group checkboxes map one-to-one to sub-filters, so the item's selected flag simply follows
     * the box.
     */
    private void onCheckChanged(CompoundButton checkBox, boolean isChecked)
    {
        Log.d("Filters", "CheckBox "+checkBox.getId()+" "+isChecked);
        ConfigFilter filter = (ConfigFilter) checkBox.getTag();
        filter.selected = isChecked;

        updateResults(false);
    }

    /**
     * Picks the builder by the filter's type string; an unknown type adds nothing and returns 0
     * items, as does a range group.
     */
    private int addFilterGroup(ViewGroup container, ConfigFilter filters)
    {
        switch (filters.type)
        {
            case "range":
                return addRangeGroup(container, filters);

            case "group_checks":
                return addGroupChecks(container, filters);

            case "values":
                return addValueChecks(container, filters);

            case "group_radios":
                return addRadioGroup(container, filters);

            default:
                return 0;
        }
    }

    /**
     * Each radio gets a generated id because RadioGroup tracks the checked button by id, and
     * onRadioSelected finds it by that id.
     */
    private RadioButton createRadioButton(String title)
    {
        RadioButton radio = (RadioButton) inflater.inflate(R.layout.filters_radio_item, null);
        radio.setTextColor(getResources().getColor(R.color.filter_text_color));
        radio.setText(title);
        radio.setId(View.generateViewId());
        return radio;
    }

    private CheckBox createCheckBox(LinearLayout.LayoutParams checkLayoutParams, String title)
    {
        // Checkboxes are built in code with the tint, 14sp text and paddings set up in
        // onCreateView.
        CheckBox check = new CheckBox(getContext());
        check.setButtonTintList(checkTint);
        check.setTextColor(getResources().getColor(R.color.filter_text_color));
        check.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        check.setLayoutParams(checkLayoutParams);
        check.setPadding(largePadding, smallPadding, 0, smallPadding);
        check.setText(title);
        check.setId(View.generateViewId());
        return check;
    }

    /**
     * Works on a copy of the origin's books so the shared collection is left as is; doFilter with
     * true narrows the copy, applying native then user selections. For example 40 books narrowed
     * to 12 by a genre and then to 5 by a value put 5 into the label.
     */
    private void updateApplyButton(ConfigFilters nativeFilters, ConfigFilters userFilters)
    {
        ArrayList<Book> filteredBooks = new ArrayList<>(getBooks());

        for (ConfigFilter filter : nativeFilters)
            FilterManager.doFilter(filteredBooks, filter, true);

        for (ConfigFilter filter : userFilters)
            FilterManager.doFilter(filteredBooks, filter, true);

        int resultCount = filteredBooks.size();
        // The translated title is a format string that receives the result count.
        String title = String.format(LocalizationManager.getInstance().translateString("GT_FILTER_APPLY_RESULTS_BUTTON_TITLE"), resultCount);
        applyButton.setText(title);
    }

}
