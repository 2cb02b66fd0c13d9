/*
 * Draws a filled, anti-aliased triangle over a LinearLayout's whole area, with its apex at the top
 * center and its base along the bottom edge, in the color held in mColorId. The path is rebuilt
 * from the current size on each draw, so it follows resizes.
 */
package com.talmelin.core.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class Triangle extends LinearLayout {
    /**
     * Passed straight to Paint.setColor as a color int. The two-argument constructor sets gray,
     * while the one-argument constructor leaves 0, which draws fully transparent.
     */
    public int mColorId;
    private Context context;
    private Path path = new Path();
    private Paint paint = new Paint();

    public Triangle(Context context) {
        super(context);
        this.context = context;
        // A layout skips onDraw unless told otherwise, and the triangle is drawn there.
        setWillNotDraw(false);
    }

    public Triangle(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        this.mColorId = Color.GRAY;
        setWillNotDraw(false);
    }

    private void buildTrianglePath() {
        this.paint.setAntiAlias(true);
        this.paint.setColor(this.mColorId);
        this.paint.setStyle(Paint.Style.FILL);

        // Build a triangle shape:
        this.path.reset();
        // For a 100x50 view the path runs (100,50) to (50,0) to (0,50) and back to (100,50). The
        // width is halved with integer division.
        this.path.moveTo(this.getWidth(), this.getHeight());
        this.path.lineTo(this.getWidth() / 2, 0);
        this.path.lineTo(0, this.getHeight());
        this.path.lineTo(this.getWidth(), this.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        this.buildTrianglePath();
        canvas.drawPath(this.path, this.paint);
    }
}
