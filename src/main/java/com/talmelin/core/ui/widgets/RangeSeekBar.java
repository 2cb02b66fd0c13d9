/*
 * Keeps two values between 0 and 1, with selectedMin never above selectedMax, drawn as two thumbs
 * on a track inset by the thumb radius at both ends. A touch down chooses which thumb to move and
 * asks the parent not to intercept, then every later event of the gesture moves that thumb to the
 * touch position.
 */
package com.talmelin.core.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs selecting a range between 0 and 1; dragging moves the nearer thumb.
 */
public class RangeSeekBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private float selectedMin = 0f, selectedMax = 1f;
    private boolean draggingMin;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 10 * getResources().getDisplayMetrics().density;
    }

    public float getSelectedMin() {
        return selectedMin;
    }

    public float getSelectedMax() {
        return selectedMax;
    }

    private float toX(float value) {
        // Maps 0 to the left inset and 1 to the right one: with width 220 and radius 10, the value
        // 0.5 lands at 10 + 0.5 * 200 = 110.
        return radius + value * (getWidth() - 2 * radius);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The preferred height of three radii leaves room for the thumb circles.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(Math.round(radius * 3), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(radius / 3);
        canvas.drawLine(toX(0), y, toX(1), y, paint);
        paint.setColor(Color.DKGRAY);
        canvas.drawLine(toX(selectedMin), y, toX(selectedMax), y, paint);
        canvas.drawCircle(toX(selectedMin), y, radius, paint);
        canvas.drawCircle(toX(selectedMax), y, radius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // At a width of two radii or less there is no track, and the division below would be by
        // zero or a negative length.
        if (!isEnabled() || getWidth() <= 2 * radius) {
            return false;
        }
        float value = Math.max(0f, Math.min(1f, (event.getX() - radius) / (getWidth() - 2 * radius)));
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // When both thumbs coincide, the min thumb moves if the touch is left of them or both
            // sit at 1, so they can always be pulled apart; otherwise the nearer thumb moves, and
            // a tie goes to the max thumb.
            draggingMin = selectedMin == selectedMax
                    ? value < selectedMin || selectedMin == 1f
                    : Math.abs(value - selectedMin) < Math.abs(value - selectedMax);
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Each thumb is clamped at the other, so they never cross and selectedMin stays at or
        // below selectedMax.
        if (draggingMin) {
            selectedMin = Math.min(value, selectedMax);
        } else {
            selectedMax = Math.max(value, selectedMin);
        }
        invalidate();
        return true;
    }
}
