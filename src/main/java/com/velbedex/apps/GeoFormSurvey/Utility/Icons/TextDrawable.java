/*
 * A ShapeDrawable that paints its shape in one colour and then draws a single text centred on top.
 * Builder collects colours, font, font size and fixed dimensions; buildRound sets the shape to an
 * oval and hands the builder to the private constructor, which copies everything into final
 * fields. A width, height or font size left at -1 is resolved from the bounds on each draw, so the
 * same drawable adapts to whatever size it is given.
 */
package com.velbedex.apps.GeoFormSurvey.Utility.Icons;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;

/*
- a shape (round) filled with a colour and a short text centred on it: TextDrawable.builder().beginConfig()...endConfig().buildRound(text, color)
 */
public class TextDrawable extends ShapeDrawable {

    private final Paint textPaint;
    private final String text;
    private final int width;
    private final int height;
    private final int fontSize;

    private TextDrawable(Builder builder) {
        super(builder.shape);
        this.text = builder.text;
        this.width = builder.width;
        this.height = builder.height;
        this.fontSize = builder.fontSize;

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(builder.textColor);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTypeface(builder.font);
        textPaint.setTextAlign(Paint.Align.CENTER);

        // The shape colour goes on the ShapeDrawable's own paint, which super.draw uses for the
        // oval.
        getPaint().setColor(builder.color);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        // The shape is drawn first so the text lands above it.
        super.draw(canvas);
        Rect r = getBounds();
        // The translation is undone by restoreToCount, so the coordinates below are relative to
        // the bounds' top-left corner.
        int count = canvas.save();
        canvas.translate(r.left, r.top);
        int w = width < 0 ? r.width() : width;
        int h = height < 0 ? r.height() : height;
        // Default font size is half the shorter side, e.g. 48x40 bounds give 20px text.
        int size = fontSize < 0 ? (Math.min(w, h) / 2) : fontSize;
        textPaint.setTextSize(size);
        // Centre alignment puts x at the middle; subtracting the mean of descent and ascent shifts
        // the baseline so the glyphs sit centred vertically.
        canvas.drawText(text, w / 2f, h / 2f - ((textPaint.descent() + textPaint.ascent()) / 2), textPaint);
        canvas.restoreToCount(count);
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    public static class Builder {

        private String text = "";
        private int color = Color.GRAY;
        private int textColor = Color.WHITE;
        private Typeface font = Typeface.create("sans-serif-light", Typeface.NORMAL);
        private Shape shape = new RectShape();
        private int width = -1;
        private int height = -1;
        private int fontSize = -1;

        /**
         * beginConfig and endConfig return the builder unchanged; they only group the chained
         * calls.
         */
        public Builder beginConfig() {
            return this;
        }

        public Builder endConfig() {
            return this;
        }

        public Builder textColor(int color) {
            this.textColor = color;
            return this;
        }

        public Builder useFont(Typeface font) {
            this.font = font;
            return this;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public Builder fontSize(int size) {
            this.fontSize = size;
            return this;
        }

        public TextDrawable buildRound(String text, int color) {
            this.shape = new OvalShape();
            this.color = color;
            this.text = text;
            return new TextDrawable(this);
        }
    }
}
