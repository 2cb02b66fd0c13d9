/*
 * Draws a round progress indicator entirely in onDraw from fields that the setters change, and
 * each setter calls invalidate() so the next draw uses the new value. In normal mode the bar arc
 * sweeps in proportion to value over maxValue, starting at the top. While spinning, a fixed
 * 60-degree arc is drawn at an angle that moves on every frame, and onDraw schedules the next
 * frame itself until stopSpinning() clears the flag. The centre text is drawn last, unless
 * spinning hides it, and the unit can follow it to the right.
 */
package com.talmelin.core.ui.widgets.circleprogressview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Circular progress: a rim, an arc for value / maxValue, a filled centre and a text (the value with
 * its unit, or a free text). spin() turns a short arc round until stopSpinning().
 */
public class CircleProgressView extends View {
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circle = new RectF();
    /**
     * setValue keeps value inside 0..maxValue as maxValue stands at the time of that call.
     * maxValue starts at 100.
     */
    private float value, maxValue = 100;
    private int barColor = Color.BLUE, spinBarColor = Color.BLUE;
    private TextMode textMode = TextMode.VALUE;
    private String text = "", unit = "";
    private boolean unitVisible, autoTextSize, showTextWhileSpinning = true, spinning;
    /**
     * This is the angle in degrees that the spinning arc has turned. onDraw keeps it in steps of 6
     * from 0 to 354, so 354 + 6 wraps back to 0.
     */
    private float spinAngle;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (Paint paint : new Paint[]{rimPaint, barPaint}) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(10);
        }
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        rimPaint.setColor(Color.LTGRAY);
        fillPaint.setColor(Color.TRANSPARENT);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(40);
        unitPaint.setTextSize(20);
    }

    public void setAutoTextSize(boolean autoTextSize) { this.autoTextSize = autoTextSize; invalidate(); }
    public void setBarColor(int color) { barColor = color; invalidate(); }
    public void setSpinBarColor(int color) { spinBarColor = color; invalidate(); }
    public void setBarWidth(int width) { barPaint.setStrokeWidth(width); invalidate(); }
    public void setRimColor(int color) { rimPaint.setColor(color); invalidate(); }
    public void setRimWidth(int width) { rimPaint.setStrokeWidth(width); invalidate(); }
    public void setFillCircleColor(int color) { fillPaint.setColor(color); invalidate(); }
    public void setMaxValue(float maxValue) { this.maxValue = maxValue; invalidate(); }
    /**
     * This clamps the value first. With maxValue 100, an input of 150 is stored as 100 and an
     * input of -5 is stored as 0.
     */
    public void setValue(float value) { this.value = Math.max(0, Math.min(value, maxValue)); invalidate(); }
    public void setText(String text) { this.text = text == null ? "" : text; invalidate(); }
    public void setTextColor(int color) { textPaint.setColor(color); invalidate(); }
    public void setTextMode(TextMode mode) { textMode = mode; invalidate(); }
    public void setUnit(String unit) { this.unit = unit == null ? "" : unit; invalidate(); }
    public void setUnitColor(int color) { unitPaint.setColor(color); invalidate(); }
    public void setUnitVisible(boolean visible) { unitVisible = visible; invalidate(); }
    public void setShowTextWhileSpinning(boolean show) { showTextWhileSpinning = show; invalidate(); }

    public void spin() {
        spinning = true;
        invalidate();
    }

    public void stopSpinning() {
        spinning = false;
        invalidate();
    }

    public boolean isSpinning() {
        return spinning;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The widest stroke is taken off the diameter so that half a stroke on each side still
        // fits inside the padding.
        float stroke = Math.max(rimPaint.getStrokeWidth(), barPaint.getStrokeWidth());
        // size is the diameter. For a 200 by 300 view with no padding and 10-pixel strokes it is
        // min(200, 300) - 10 = 190.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom()) - stroke;
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        circle.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
        canvas.drawCircle(cx, cy, size / 2, fillPaint);
        canvas.drawArc(circle, 0, 360, false, rimPaint);
        if (spinning) {
            barPaint.setColor(spinBarColor);
            // Android arcs start at three o'clock, so subtracting 90 makes angle 0 point to the
            // top.
            canvas.drawArc(circle, spinAngle - 90, 60, false, barPaint);
            spinAngle = (spinAngle + 6) % 360;
            // Asking for another frame from inside onDraw keeps the spin going while spinning is
            // true. After stopSpinning the next draw takes the else branch and the loop ends.
            postInvalidateOnAnimation();
        } else if (maxValue > 0) {
            barPaint.setColor(barColor);
            // The sweep is clockwise from the top. For example, value 25 with maxValue 100 gives
            // 90 degrees, a quarter circle.
            canvas.drawArc(circle, -90, 360 * value / maxValue, false, barPaint);
        }
        if (spinning && !showTextWhileSpinning) {
            return;
        }
        // In VALUE mode the value is rounded, so 42.6 is shown as "43".
        String label = textMode == TextMode.TEXT ? text : String.valueOf(Math.round(value));
        if (autoTextSize) {
            // A value label is sized to a third of the diameter. Free text is sized to the
            // diameter divided by its length plus one, but never by less than 4. With a diameter
            // of 190, "Loading" gets 190 / 8 = 23.75, while "OK" gets 190 / 4 = 47.5.
            textPaint.setTextSize(size / (textMode == TextMode.TEXT ? Math.max(4, label.length() + 1) : 3));
            unitPaint.setTextSize(textPaint.getTextSize() / 2);
        }
        // ascent is negative and descent is positive, so subtracting half their sum lowers the
        // baseline by half the glyph height. This centres the text vertically on cy.
        float baseline = cy - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(label, cx, baseline, textPaint);
        if (unitVisible) {
            // The unit starts at the right edge of the centred label, because unitPaint keeps the
            // default left alignment.
            canvas.drawText(unit, cx + textPaint.measureText(label) / 2, baseline, unitPaint);
        }
    }
}
