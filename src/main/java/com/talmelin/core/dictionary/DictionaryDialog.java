/*
 * Shows a DictionaryView in a dialog whose window background is transparent. The window is sized
 * from the visible frame of the host activity. The view is built in the constructor, but its
 * layout is inflated in onCreate.
 */
package com.talmelin.core.dictionary;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

@SuppressWarnings("WeakerAccess")
public class DictionaryDialog extends Dialog{

    Context context;

    private DictionaryView view;

    public DictionaryDialog(Context c) {
        super(c);
        this.context = c;
        this.view = new DictionaryView(c, this);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    /**
     * Hiding is turned into a dismiss, so the dialog is never kept hidden and shown again.
     */
    @Override
    public void hide() {
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Rect rect = new Rect();
        // The context has to be an Activity, or this cast throws.
        Window window = ((Activity) context).getWindow();

        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        setContentView(view.getDefView());

        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(getWindow().getAttributes());

        int decorWith = rect.width();
        int decorHeight = rect.height();

        // A wider frame uses 70% of the width and 90% of the height. For example, 2000x1000 gives
        // 1400x900, while a 1000x2000 frame gives 900x1400.
        if (rect.width() > rect.height()) {
            wlp.width = (int) (.7f * decorWith);
            wlp.height = (int) (.9f * decorHeight);
        } else {
            wlp.width = (int) (.9f * decorWith);
            wlp.height = (int) (.7f * decorHeight);
        }

        wlp.gravity = Gravity.CENTER_VERTICAL;

        getWindow().setAttributes(wlp);
    }
}
