/*
 * Draws a colored band turned 45 degrees counter-clockwise across the view, with its text centered
 * along the band. initAttributes reads text, color, size and background from XML once. Each setter
 * stores its value and calls updatePaint, which applies size and color to the shared TextPaint,
 * caches the text width and the font bottom, and invalidates the view. onDraw works from those
 * cached values, and the band's thickness and offset scale with the font bottom, so they grow with
 * the text size.
 */
package com.talmelin.core.ui.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.talmelin.core.R;

public class FlipBand extends View {

    private String text;
    private int textColor = Color.RED;
    private float textSize = 0;
    private float textWidth;
    private float textBottom;
    private Typeface typeFace;
    private TextPaint textPaint;

    /**
     * A value of 0 is fully transparent, so the band is invisible unless a background color is
     * given.
     */
    private int backgroundColor = 0;

    public FlipBand(Context _context) {
        super(_context);

        this.initAttributes(null, 0);
    }

    public FlipBand(Context _context, AttributeSet _attrs) {
        super(_context, _attrs);

        this.initAttributes(_attrs, 0);
    }

    public FlipBand(Context _context, AttributeSet _attrs, int _definitionStyle) {
        super(_context, _attrs, _definitionStyle);

        this.initAttributes(_attrs, _definitionStyle);
    }

    private void initAttributes(AttributeSet _attrs, int _definitionStyle) {
        TypedArray attributesTypeArray = this.getContext().obtainStyledAttributes(_attrs, R.styleable.FlipBand, _definitionStyle, 0);

        this.text = attributesTypeArray.getString(R.styleable.FlipBand_fb_text);
        this.textColor = attributesTypeArray.getColor(R.styleable.FlipBand_fb_textColor, this.textColor);
        this.textSize = attributesTypeArray.getDimension(R.styleable.FlipBand_fb_textSize, this.textSize);
        // The color is read only when the attribute is present, so the transparent default is kept
        // otherwise.
        if (attributesTypeArray.hasValue(R.styleable.FlipBand_fb_backgroundColor)) {
            this.backgroundColor = attributesTypeArray.getColor(R.styleable.FlipBand_fb_backgroundColor, this.backgroundColor);
        }
        // The TypedArray has to be recycled once its values are copied out.
        attributesTypeArray.recycle();

        this.textPaint = new TextPaint();
        this.textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.textPaint.setTextAlign(Paint.Align.LEFT);

        this.updatePaint();
    }

    public int getBackgroundColor() {
        return this.backgroundColor;
    }

    public String getText() {
        return this.text;
    }

    public int getTextColor() {
        return this.textColor;
    }

    public float getTextSize() {
        return this.textSize;
    }

    public Typeface getTypeFace() {
        return this.typeFace;
    }

    @Override
    protected void onDraw(Canvas _canvas) {

        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        int contentWidth = getWidth() - paddingLeft - paddingRight;
        int contentHeight = getHeight() - paddingTop - paddingBottom;

        Paint bgColor = new Paint();
        bgColor.setColor(this.backgroundColor);

        if (this.getTypeFace() != null) {
            this.textPaint.setTypeface(this.getTypeFace());
        }

        int outerWidth = contentWidth <= contentHeight ? contentWidth : contentHeight;
        int marginWidthRelation = 4;
        // The cast applies to textBottom before the multiplication; for example, a textBottom of
        // 4.5 becomes 4, giving an offset of 56 px.
        int offset = (int) this.textBottom * 14;
        _canvas.save();
        _canvas.translate(-contentWidth / 2 + offset, -contentHeight / 2 + offset);
        // The canvas is shifted toward the top-left by half the content size plus the offset, then
        // turned about the content center, so the band runs across the upper-left corner.
        _canvas.rotate(-45, contentWidth / 2, contentHeight / 2);
        // The band extends a full height beyond both sides so that it still spans the view after
        // rotation. Its thickness is 2 × 4 × textBottom; with a textBottom of 4 it is 32 px,
        // centered on half the content height.
        Rect rect = new Rect(-contentHeight, contentHeight / 2 - ((int) this.textBottom * marginWidthRelation),
                contentWidth + contentHeight, contentHeight / 2 + ((int) this.textBottom * marginWidthRelation));
        _canvas.drawRect(rect, bgColor);
        this.drawCenteredText(this.text == null ? "" : this.text, paddingLeft + contentWidth / 2,
                paddingTop + contentHeight / 2, this.textPaint, _canvas);
        _canvas.restore();
    }

    @Override
    public void setBackgroundColor(int _backgroundColor) {
        this.backgroundColor = _backgroundColor;
        this.invalidate();
    }

    public void setText(String _text) {
        this.text = _text;
        this.updatePaint();
    }

    public void setTextColor(int _color) {
        this.textColor = _color;
        this.updatePaint();
    }

    public void setTextSize(float _size) {
        this.textSize = _size;
        this.updatePaint();
    }

    /**
     * Like the other setters this applies the face, remeasures the text and invalidates.
     */
    public void setTypeFace(Typeface _typeFace) {
        this.typeFace = _typeFace;
        this.textPaint.setTypeface(_typeFace);
        this.updatePaint();
    }

    private void updatePaint() {
        this.textPaint.setTextSize(this.textSize);
        this.textPaint.setColor(this.textColor);

        // Width and bottom are cached for drawing. A null text measures as zero width, since
        // measureText cannot take a null string.
        this.textWidth = this.text == null ? 0 : this.textPaint.measureText(this.text);
        this.textBottom = this.textPaint.getFontMetrics().bottom;
        this.invalidate();
    }

    private void drawCenteredText(String _text, float _centerX, float _centerY, Paint _paint, Canvas _canvas) {
        // The cached width must belong to the text being drawn. A null text is drawn as an empty
        // string and measured as 0, so the two stay consistent.
        float x = _centerX - this.textWidth / 2;
        // The ascent is negative and the descent positive; with -20 and 5 the baseline lands 7.5
        // px below the center, which puts the middle of the glyphs on the center line.
        float y = _centerY - (this.textPaint.ascent() + this.textPaint.descent()) / 2;
        _canvas.drawText(_text, x, (int) y, this.textPaint);
    }
}
