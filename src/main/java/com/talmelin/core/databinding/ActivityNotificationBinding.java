/*
 * Inflates or wraps the activity_notification layout, whose root must be a CoordinatorLayout, and
 * keeps only that root, since no child view is bound.
 */
package com.talmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.talmelin.core.R;

/**
 * A view binding for the activity_notification.xml layout.
 * This class is responsible for accessing and manipulating the UI elements defined in the layout.
 */
public final class ActivityNotificationBinding implements ViewBinding {
    @NonNull
    private final CoordinatorLayout rootView;

    private ActivityNotificationBinding(@NonNull CoordinatorLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityNotificationBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityNotificationBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with parent so LayoutParams are built from it, then attaches the view only on
        // request.
        View root = inflater.inflate(R.layout.activity_notification, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityNotificationBinding bind(@NonNull View rootView) {
        // With no child lookups, nothing else touches rootView before the cast, and casting null
        // succeeds. This check keeps a null root out of the binding.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Throws ClassCastException when the root is not a CoordinatorLayout.
        return new ActivityNotificationBinding((CoordinatorLayout) rootView);
    }
}
