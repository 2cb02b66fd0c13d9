/*
 * Inflates or wraps the activity_external_link layout, whose root must be a LinearLayout, and
 * keeps typed references to its app bar, toolbar and web view. Both inflate methods end in bind,
 * which finds each id in turn and throws, naming the first one that is absent.
 */
package com.talmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.talmelin.core.R;

/**
 * A view binding for the activity_external_link.xml layout.
 * This class is responsible for accessing and manipulating the UI elements defined in the layout.
 */
public final class ActivityExternalLinkBinding implements ViewBinding {
    /**
     * Returned by getRoot. bind casts the root only after all lookups succeed, so a root of
     * another type throws ClassCastException there.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final AppBarLayout appBarLayout;

    @NonNull
    public final WebView externalLinkWebView;

    /**
     * Bound from id filters_toolbar; Toolbar is the androidx.appcompat class, per the imports.
     */
    @NonNull
    public final Toolbar filtersToolbar;

    private ActivityExternalLinkBinding(@NonNull LinearLayout rootView,
            @NonNull AppBarLayout appBarLayout, @NonNull WebView externalLinkWebView,
            @NonNull Toolbar filtersToolbar) {
        this.rootView = rootView;
        this.appBarLayout = appBarLayout;
        this.externalLinkWebView = externalLinkWebView;
        this.filtersToolbar = filtersToolbar;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityExternalLinkBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates with parent so LayoutParams are built from it, but with attach false; the view is
     * added only when asked. Passing true with a null parent throws at addView.
     */
    @NonNull
    public static ActivityExternalLinkBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_external_link, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityExternalLinkBinding bind(@NonNull View rootView) {
        // id tracks the lookup in progress, so the thrown message names the first of the three
        // views that is missing.
        int id;
        missingId: {
            id = R.id.appBarLayout;
            AppBarLayout appBarLayout = rootView.findViewById(id);
            if (appBarLayout == null) {
                break missingId;
            }

            id = R.id.external_link_web_view;
            WebView externalLinkWebView = rootView.findViewById(id);
            if (externalLinkWebView == null) {
                break missingId;
            }

            id = R.id.filters_toolbar;
            Toolbar filtersToolbar = rootView.findViewById(id);
            if (filtersToolbar == null) {
                break missingId;
            }

            // Reached only when all three lookups found a view.
            return new ActivityExternalLinkBinding((LinearLayout) rootView, appBarLayout,
                    externalLinkWebView, filtersToolbar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
