/*
 * Inflates or wraps the activity_language_generic layout, which has a ConstraintLayout root
 * holding one ListView, and exposes that list. bind throws a NullPointerException naming
 * languages_list when that view is absent.
 */
package com.talmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.talmelin.core.R;

/**
 * A view binding for the activity_language_generic.xml layout.
 * This class is responsible for accessing and manipulating the UI elements defined in the layout.
 */
public final class ActivityLanguageGenericBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Bound from id languages_list; it is non-null once bind returns.
     */
    @NonNull
    public final ListView languagesList;

    private ActivityLanguageGenericBinding(@NonNull ConstraintLayout rootView,
            @NonNull ListView languagesList) {
        this.rootView = rootView;
        this.languagesList = languagesList;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityLanguageGenericBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The view is added to parent only when attachToParent is true; passing true with a null
     * parent throws NullPointerException.
     */
    @NonNull
    public static ActivityLanguageGenericBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_language_generic, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityLanguageGenericBinding bind(@NonNull View rootView) {
        int id;
        // There is a single lookup, so breaking out of this block leads straight to the throw
        // naming languages_list.
        missingId: {
            id = R.id.languages_list;
            ListView languagesList = rootView.findViewById(id);
            if (languagesList == null) {
                break missingId;
            }

            // The cast to ConstraintLayout throws ClassCastException when a root of another type
            // is passed.
            return new ActivityLanguageGenericBinding((ConstraintLayout) rootView, languagesList);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
