/*
 * Adapter for the language list. It copies the language codes and resolves each code's flag
 * drawable once, in the constructor. getView shows the flag, two labels built from the code's key,
 * and a check mark on the selected row. setSelection stores a single selected position and redraws
 * only when that position changes.
 */
package com.talmelin.core.ui.languages;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmelin.core.R;
import com.talmelin.core.managers.LocalizationManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class LanguagesListAdapter extends BaseAdapter {
    /**
     * A private copy, so later changes to the caller's list do not affect the rows.
     */
    private ArrayList<String> languages = new ArrayList<>();
    /**
     * Parallel to languages: index i holds the flag for languages.get(i).
     */
    private ArrayList<Integer> flagIds = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * -1 means no row is selected.
     */
    private int selectedPosition = -1;

    public LanguagesListAdapter(Context context, List<String> languages) {
        super();
        this.languages.addAll(languages);
        Resources resources = context.getResources();
        for (String lang : this.languages) {
            // Looks the drawable up by name, so code "fr" resolves to lang_fr. getIdentifier
            // returns 0 when no drawable has that name.
            flagIds.add(resources.getIdentifier("lang_" + lang, "drawable", context.getPackageName()));
        }
        inflater = LayoutInflater.from(context);
    }

    // Data
    @Override
    public int getCount() {
        return languages.size();
    }

    @Override
    public String getItem(int position) {
        return languages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public int getPosition(String language) {
        return languages.indexOf(language);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // A recycled row is reused as is. A new one is inflated without a parent.
            view = inflater.inflate(R.layout.language_list_item, null);
        }
        CircleImageView flag = (CircleImageView) view.findViewById(R.id.flag);
        TextView label = (TextView) view.findViewById(R.id.label);
        flag.setImageResource(flagIds.get(position));
        String code = languages.get(position);
        // The key is built from the upper-cased code, so "pt" gives GT_LANGUAGE_OPTIONS_PT. This
        // label uses the two-argument lookup with the row's code, and labelCurrent below uses the
        // plain lookup of the same key.
        label.setText(LocalizationManager.getInstance().translateString(code, "GT_LANGUAGE_OPTIONS_" + code.toUpperCase()));
        TextView labelCurrent = (TextView) view.findViewById(R.id.labelCurrent);
        labelCurrent.setText(LocalizationManager.getInstance().translateString("GT_LANGUAGE_OPTIONS_" + code.toUpperCase()));
        // On the selected row the secondary label is hidden and the check is shown; every other
        // row shows the reverse. INVISIBLE keeps the space of the hidden view, so rows keep the
        // same layout.
        labelCurrent.setVisibility(position == selectedPosition ? View.INVISIBLE : View.VISIBLE);
        ((ImageView) view.findViewById(R.id.check)).setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
        return view;
    }

    public void setSelection(int position) {
        // Skipping an unchanged position avoids a needless notifyDataSetChanged and redraw.
        if (selectedPosition == position) {
            return;
        }

        selectedPosition = position;
        notifyDataSetChanged();
    }
}
