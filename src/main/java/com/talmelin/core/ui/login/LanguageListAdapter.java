/*
 * Spinner adapter for choosing a language on the login screen. The closed spinner and its dropdown
 * rows share one layout and one bindView call. They differ only in that dropdown rows for
 * languages other than the current one get a second name in parentheses. Positions map one-to-one
 * to the copied list of codes.
 */
package com.talmelin.core.ui.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talmelin.core.R;
import com.talmelin.core.managers.LocalizationManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class LanguageListAdapter extends BaseAdapter {
    private ArrayList<String> languages = new ArrayList<>();
    private LayoutInflater inflater;

    public LanguageListAdapter(Context context, List<String> languages) {
        super();
        // A private copy, so later changes to the caller's list do not affect the rows.
        this.languages.addAll(languages);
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
        // Returns -1 for a code that is not in the list.
        return languages.indexOf(language);
    }

    private void bindView(View view, int position, boolean isPopup) {
        CircleImageView flag = (CircleImageView) view.findViewById(R.id.flag);
        TextView label = (TextView) view.findViewById(R.id.label);
        String code = languages.get(position);
        String labelText = LocalizationManager.getInstance().translateString(code, "GT_LANGUAGE_OPTIONS_" + code.toUpperCase());
        // Only dropdown rows whose code differs from the current language get the suffix, so the
        // label reads "first label (second label)". The current language's row and the closed
        // spinner show the first label alone.
        if (isPopup && !code.equals(LocalizationManager.getInstance().getCurrentLanguage())) {
            labelText += " (" + LocalizationManager.getInstance().translateString("GT_LANGUAGE_OPTIONS_" + code.toUpperCase()) + ")";
        }
        label.setText(labelText);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Inflated without a parent when there is no recycled view.
            view = inflater.inflate(R.layout.language_spinner_item, null);
        }
        // false: the closed spinner never shows the parenthesised suffix.
        bindView(view, position, false);

        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.language_spinner_item, null);
        }
        // true: dropdown rows may get the suffix, depending on the current language.
        bindView(view, position, true);

        return view;
    }
}
