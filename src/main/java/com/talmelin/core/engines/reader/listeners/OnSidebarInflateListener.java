package com.talmelin.core.engines.reader.listeners;

import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

/**
 * Notified when the reader sidebar is inflated, so extra views can be added to it.
 */
public interface OnSidebarInflateListener {
    /**
     * Called after inflation, so views added to the given view appear in the sidebar.
     */
    void onInflate(FragmentActivity activity, ViewGroup view);
}
