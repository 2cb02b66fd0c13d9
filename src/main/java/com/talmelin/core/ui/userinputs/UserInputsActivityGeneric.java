/*
 * Shows a tab strip over a ViewPager whose four pages each list one group of the user inputs,
 * loaded once in onCreate into a map keyed by the TABS values. TabsAdapter builds each page's grid
 * on demand from that shared map, and ItemsAdapter draws its header, sub header and input rows.
 * Tapping an input row calls onItemPicked, which sets the result and closes the screen.
 */
package com.talmelin.core.ui.userinputs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.talmelin.core.R;
import com.talmelin.core.config.v4.app.ConfigAppUserInputs_Generic;
import com.talmelin.core.databinding.UserInputsActivityGenericBinding;
import com.talmelin.core.databinding.UserInputsFragmentGenericBinding;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.userinputs.UserInputManager;
import com.talmelin.core.managers.userinputs.UserInputsManager;
import com.talmelin.core.ui.BaseActivity;
import com.talmelin.core.utils.ColorUtils;
import com.talmelin.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the bookmarks, highlights and notes of a book (extra "bookId", every book when absent), one
 * tab each plus one for all of them; extra "tab" picks the first tab shown. Picking an input ends
 * the screen with RESULT_OK and the UserInputItem in the "result_object" extra.
 */
public class UserInputsActivityGeneric extends BaseActivity {
    /**
     * TABS and TITLES are parallel arrays: index i is both the page position and the map key and
     * title key of that page, and the "tab" extra is matched against these keys.
     */
    private static final String[] TABS = {UserInputsManager.kALL, UserInputManager.TYPE_BOOKMARK,
            UserInputManager.TYPE_HIGHLIGHT, UserInputManager.TYPE_NOTE};
    private static final String[] TITLES = {"GT_USER_INPUTS_ALL", "GT_USER_INPUTS_BOOKMARKS",
            "GT_USER_INPUTS_HIGHLIGHTS", "GT_USER_INPUTS_NOTES"};

    private UserInputsActivityGenericBinding binding;
    private HashMap<String, ArrayList<UserInputItem>> inputs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When a restart is needed the method returns before inflating, so binding and inputs stay
        // null for this instance.
        if (needRestartApp()) {
            return;
        }
        binding = UserInputsActivityGenericBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // The layout's own toolbar takes the action bar's place: the bar is hidden and the
        // toolbar's back icon finishes the screen.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        binding.toolbar.setTitle(StringUtils.getString("GT_READER_SHOW_USER_INPUTS_ACCESS_LABEL"));
        binding.toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_generic_back));
        binding.toolbar.setNavigationOnClickListener(v -> finish());

        ConfigAppUserInputs_Generic style = ConfigManager.getInstance().getConfigApp().screens.userInputs.templates.generic;
        binding.userInputsContainer.setBackgroundColor(style.backgroundColor.getValue());
        binding.tabs.setTabTextColors(style.tabTextColorNormal.getValue(), style.tabTextColorSelected.getValue());
        binding.tabs.setSelectedTabIndicatorColor(style.selectedTabIndicatorColor.getValue());

        // Must be loaded before the adapter is set, because instantiateItem reads this map; an
        // absent "bookId" extra passes null.
        inputs = UserInputsManager.getInstance().loadUserInputsForBook(getIntent().getStringExtra(UserInputsUtils.EXTRA_BOOK_ID));
        binding.container.setAdapter(new TabsAdapter());
        binding.tabs.setupWithViewPager(binding.container);
        // Selects the index whose key equals the "tab" extra; with no extra or an unknown value
        // index 0 (all inputs) stays. For example TYPE_NOTE selects index 3.
        int tab = 0;
        for (int i = 0; i < TABS.length; i++) {
            if (TABS[i].equals(getIntent().getStringExtra(UserInputsUtils.EXTRA_TAB))) {
                tab = i;
            }
        }
        // Done after setupWithViewPager, so the tab strip shows the chosen page as selected.
        binding.container.setCurrentItem(tab);
    }

    /**
     * The item travels as an Intent extra, so UserInputItem has to be a type putExtra accepts.
     */
    private void onItemPicked(UserInputItem item) {
        setResult(RESULT_OK, new Intent().putExtra("result_object", item));
        finish();
    }

    @Override
    public void setUI() {
        isEnabled = ConfigManager.getInstance().getConfigApp().screens.userInputs.isEnabled();
    }

    /** One list page per tab, made from user_inputs_fragment_generic. */
    private class TabsAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Always four pages, one per TABS entry, whatever keys the loaded map holds.
            return TABS.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return StringUtils.getString(TITLES[position]);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Inflated unattached and added by hand below, since a PagerAdapter must add the page
            // itself and return the object that isViewFromObject compares with the view.
            UserInputsFragmentGenericBinding page = UserInputsFragmentGenericBinding.inflate(getLayoutInflater(), container, false);
            // A tab with no entry in the map gets an empty list, so its placeholder shows instead
            // of an empty grid failing on null.
            ArrayList<UserInputItem> items = inputs.get(TABS[position]);
            if (items == null) {
                items = new ArrayList<>();
            }
            final ArrayList<UserInputItem> list = items;
            page.placeHolder.setText(StringUtils.getString("GT_USER_INPUTS_EMPTY"));
            page.placeHolder.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
            page.gridView.setAdapter(new ItemsAdapter(list));
            // The grid's index is used directly on list, the same list the page's ItemsAdapter
            // shows; header and sub header rows are ignored, so only input rows end the screen.
            page.gridView.setOnItemClickListener((parent, view, index, id) -> {
                UserInputItem item = list.get(index);
                if (item.getType() != UserInputItem.Type.HEADER && item.getType() != UserInputItem.Type.SUBHEADER) {
                    onItemPicked(item);
                }
            });
            container.addView(page.getRoot());
            return page.getRoot();
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The page view itself is the key object, so it is removed as is.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }

    /** Headers (unit), sub headers (page) and the inputs themselves. */
    private class ItemsAdapter extends BaseAdapter {
        private final ArrayList<UserInputItem> items;

        ItemsAdapter(ArrayList<UserInputItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public UserInputItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Three view types keep recycling per kind (0 header, 1 sub header, 2 input row); the
            // casts in getView rely on the grid only reusing a view of the same type.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            UserInputItem.Type type = items.get(position).getType();
            return type == UserInputItem.Type.HEADER ? 0 : type == UserInputItem.Type.SUBHEADER ? 1 : 2;
        }

        @Override
        public boolean isEnabled(int position) {
            // Only input rows are clickable, in line with the type check in the page's click
            // listener.
            return getItemViewType(position) == 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            UserInputItem item = items.get(position);
            switch (getItemViewType(position)) {
                case 0: {
                    UserInputHeaderView view = convertView != null ? (UserInputHeaderView) convertView : new UserInputHeaderView(UserInputsActivityGeneric.this);
                    view.getTitleView().setText(item.getTitle());
                    return view;
                }
                case 1: {
                    UserInputSubHeaderView view = convertView != null ? (UserInputSubHeaderView) convertView : new UserInputSubHeaderView(UserInputsActivityGeneric.this);
                    view.getTitleView().setText(item.getTitle());
                    return view;
                }
                default: {
                    UserInputView view = convertView != null ? (UserInputView) convertView : new UserInputView(UserInputsActivityGeneric.this);
                    // Defaults make a row a bookmark in the theme's primary colour with empty
                    // text; a note wins over a highlight, and only without either are the content
                    // title or the item title used, still labelled as a bookmark.
                    String text = "";
                    String typeKey = "GT_USER_INPUTS_BOOKMARKS";
                    int color = ConfigManager.getInstance().getConfigApp().theme.getTheme().primaryColor.getValue();
                    if (item.getNote() != null) {
                        text = item.getNote().getText();
                        typeKey = "GT_USER_INPUTS_NOTES";
                        color = item.getNote().getColor();
                    } else if (item.getHighlight() != null) {
                        text = item.getHighlight().getSelectedText();
                        typeKey = "GT_USER_INPUTS_HIGHLIGHTS";
                        color = item.getHighlight().getColor();
                    } else if (item.getContent() != null) {
                        text = item.getContent().getTitle();
                    } else if (item.getTitle() != null) {
                        text = item.getTitle();
                    }
                    view.getTextView().setText(text);
                    view.getTypeView().setText(StringUtils.getString(typeKey));
                    ColorUtils.setBackgroundViewColor(view.getIconView(), color);
                    return view;
                }
            }
        }
    }
}
