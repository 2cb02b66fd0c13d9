/*
 * Extends the app-compat seek bar with two loop markers held as progress values. onDraw maps them
 * to x positions with toX, and onTouchEvent maps touches back with toValue. A drag that starts
 * within 16 dp of a marker moves that marker and reports it to the listener instead of moving the
 * progress. Progress callbacks reach the listener only after setOnSeekBarChangeListener installs
 * its platform wrapper.
 */
package com.talmelin.core.utils.audiolib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * Seek bar of the audio player. With loop points enabled it shows a begin and an end marker; a
 * touch near a marker drags it instead of the progress.
 */
public class AudioSeekBar extends AppCompatSeekBar {

    public interface OnAudioSeekBarChangeListener {
        void onBeginLoopChanged(AudioSeekBar seekBar);

        void onEndLoopChanged(AudioSeekBar seekBar);

        void onProgressChanged(AudioSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(AudioSeekBar seekBar);

        void onStopTrackingTouch(AudioSeekBar seekBar);
    }

    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnAudioSeekBarChangeListener listener;
    private boolean loopPoints;
    /**
     * Progress values, not pixels; while dragging, beginLoop is kept at or below endLoop.
     */
    private int beginLoop, endLoop;
    /** 1 while dragging the begin marker, 2 the end marker, 0 otherwise. */
    private int dragging;

    public AudioSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        markerPaint.setColor(Color.RED);
        markerPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    /**
     * The platform callbacks below call listener with no null check, so a non-null listener is
     * needed; the marker callbacks in onTouchEvent do check for null.
     */
    public void setOnSeekBarChangeListener(OnAudioSeekBarChangeListener listener) {
        this.listener = listener;
        super.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.onProgressChanged(AudioSeekBar.this, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch(AudioSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(AudioSeekBar.this);
            }
        });
    }

    /** Shows the markers, at the start and the end of the bar the first time. */
    public void enableLoopPoints(boolean enabled) {
        // Only a switch from off to on resets the markers, e.g. to 0 and 1000 for a max of 1000;
        // enabling again while already on keeps the dragged positions.
        if (enabled && !loopPoints) {
            beginLoop = 0;
            endLoop = getMax();
        }
        loopPoints = enabled;
        invalidate();
    }

    public int getBeginLoop() {
        return beginLoop;
    }

    public int getEndLoop() {
        return endLoop;
    }

    private float toX(int value) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Linear map over the padded width: with width 200, left padding 10, right padding 0 and
        // max 1000, value 500 gives x 110; a max of 0 puts every value at the left padding.
        return getPaddingLeft() + (getMax() > 0 ? width * (float) value / getMax() : 0);
    }

    private int toValue(float x) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Inverse of toX, clamped to the bar: with the numbers above, x 60 gives ratio 0.25 and
        // value 250, and a touch left of the padding gives 0.
        float ratio = width > 0 ? (x - getPaddingLeft()) / width : 0;
        return Math.round(Math.max(0, Math.min(1, ratio)) * getMax());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (loopPoints) {
            canvas.drawLine(toX(beginLoop), 0, toX(beginLoop), getHeight(), markerPaint);
            canvas.drawLine(toX(endLoop), 0, toX(endLoop), getHeight(), markerPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!loopPoints || !isEnabled()) {
            return super.onTouchEvent(event);
        }
        // Only the horizontal distance counts; begin is tested first, so when both markers are
        // within reach the begin marker is taken.
        float slop = 16 * getResources().getDisplayMetrics().density;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = Math.abs(event.getX() - toX(beginLoop)) < slop ? 1
                        : Math.abs(event.getX() - toX(endLoop)) < slop ? 2 : 0;
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (dragging == 1) {
                    // Clamped against the other marker so the begin never passes the end; the
                    // listener hears every move and the final up.
                    beginLoop = Math.min(toValue(event.getX()), endLoop);
                    if (listener != null) listener.onBeginLoopChanged(this);
                } else if (dragging == 2) {
                    endLoop = Math.max(toValue(event.getX()), beginLoop);
                    if (listener != null) listener.onEndLoopChanged(this);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    dragging = 0;
                }
                break;
        }
        // A marker drag consumes the event so the progress stays put; the up that ends a drag has
        // already reset dragging, so it reaches the base class.
        if (dragging != 0) {
            invalidate();
            return true;
        }
        return super.onTouchEvent(event);
    }
}
