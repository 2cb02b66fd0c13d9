package com.talmelin.core.utils.keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Watches the activity's layout to tell when the soft keyboard opens or closes: the keyboard
 * counts as open when it hides more than 15% of the root view's height.
 */
public class KeyboardVisibilityEvent {

    /**
     * Example: a root 2000 px tall with a 1600 px visible frame hides 400 px, which is more than
     * 300, so the keyboard counts as open. The margin also absorbs the status bar, which lies
     * outside the frame.
     */
    private static final double KEYBOARD_MIN_RATIO = 0.15;

    static View getRootView(Activity activity) {
        // The layout set by setContentView; it has to exist before registering.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * The listener is called only on changes, starting from a closed keyboard.
     */
    public static Unregistrar registerEventListener(Activity activity, KeyboardVisibilityEventListener listener) {
        final View root = getRootView(activity);
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect r = new Rect();
            // Starting closed means a keyboard already open is reported on the first layout.
            private boolean wasOpen = false;

            @Override
            public void onGlobalLayout() {
                // The keyboard is left out of the window's visible frame.
                root.getWindowVisibleDisplayFrame(r);
                int height = root.getRootView().getHeight();
                boolean isOpen = height - r.height() > height * KEYBOARD_MIN_RATIO;
                if (isOpen != wasOpen) {
                    wasOpen = isOpen;
                    listener.onVisibilityChanged(isOpen);
                }
            }
        };
        // The listener stays on the tree until Unregistrar.unregister runs.
        root.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        return new Unregistrar(activity, layoutListener);
    }
}
