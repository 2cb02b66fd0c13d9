/*
 * Gives one view a blurred snapshot of another view as its background. setBlurView draws the
 * source view into a bitmap and shrinks it. It then blurs it with a RenderScript blur intrinsic
 * and sets the result as a BitmapDrawable background on the target view. If the source view has no
 * width yet, this work waits until its first global layout.
 */
package com.talmelin.core.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;
import android.view.ViewTreeObserver;

public class BlurBuilder {

    private static void setBlurBackground(Resources res, View viewToBeBlurred, View viewToHaveTheBlurringBackground) {
        final Bitmap bitmap = captureViewBitmap(viewToBeBlurred);
        final Context context = viewToBeBlurred.getContext();

        final Bitmap blurredBitmap = blurBitmap(context, bitmap);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(res, blurredBitmap);
        viewToHaveTheBlurringBackground.setBackground(bitmapDrawable);
    }

    private static void setBlurBackgroundAfterLayout(Resources res, View viewToBeBlurred, View viewToHaveTheBlurringBackground) {
        setBlurBackground(res, viewToBeBlurred, viewToHaveTheBlurringBackground);
    }

    public static void setBlurView(Resources res, View viewToBeBlurred, View viewToHaveTheBlurringBackground) {
        // A width of zero means the source view has not been laid out, and a capture would need a
        // zero-sized bitmap. The capture is therefore put off until layout.
        if (viewToBeBlurred.getWidth() > 0) {
            setBlurBackground(res, viewToBeBlurred, viewToHaveTheBlurringBackground);
        } else {
            ViewTreeObserver viewTreeObserver = viewToBeBlurred.getViewTreeObserver();
            // The listener removes itself on the first global layout, so the blur is computed
            // once.
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    viewToBeBlurred.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    setBlurBackgroundAfterLayout(res, viewToBeBlurred, viewToHaveTheBlurringBackground);
                }
            });
        }
    }

    private static Bitmap blurBitmap(Context context, Bitmap bitmapToBeBlurred) {
        // Scale down bitmap image
        final float scaleFactor = 0.4f;
        // The image is blurred at 40% size, so a 1000x500 view is blurred as a 400x200 bitmap.
        // This lowers the cost, and the blur looks wider once the background is stretched back
        // over the view.
        final Bitmap inBitmap = Bitmap.createScaledBitmap(bitmapToBeBlurred, Math.round(bitmapToBeBlurred.getWidth() * scaleFactor), Math.round(bitmapToBeBlurred.getHeight() * scaleFactor), false);
        // Gives an output bitmap with the same size and config as the input, for the blur result
        // to be copied into.
        final Bitmap outBitmap = Bitmap.createBitmap(inBitmap);
        final RenderScript rs = RenderScript.create(context);
        final ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        final Allocation tmpIn = Allocation.createFromBitmap(rs, inBitmap);
        final Allocation tmpOut = Allocation.createFromBitmap(rs, outBitmap);
        // The radius is in pixels of the reduced bitmap. The ScriptIntrinsicBlur limit is 25.
        theIntrinsic.setRadius(9.5f);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(outBitmap);
        // The RenderScript objects are released only after copyTo has written the pixels into
        // outBitmap.
        tmpIn.destroy();
        tmpOut.destroy();
        theIntrinsic.destroy();
        rs.destroy();
        return outBitmap;
    }

    private static Bitmap captureViewBitmap(View viewToBeBlurred) {
        // ARGB_8888 stores four bytes per pixel, which matches the U8_4 element the blur is
        // created with.
        final Bitmap bitmap = Bitmap.createBitmap(viewToBeBlurred.getWidth(), viewToBeBlurred.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        viewToBeBlurred.draw(canvas);
        return bitmap;
    }
}
