/*
 * Renders a text label into a new ARGB bitmap sized to fit it, drawing each line twice so a white
 * outline sits behind the coloured fill. The layout given at construction only picks the fill
 * colour: LAYOUT_VN gets its own colour and any other value gets black.
 */
package com.velbedex.apps.GeoFormSurvey.Utility.Icons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;

/*
- makes a marker icon from a (multi-line) text label; LAYOUT_VN: bold red text with a white halo, centred lines,
  as the sovereignty labels (Hoàng Sa / Trường Sa) are drawn on the map
 */
public class IconGenerator {

    public static final int LAYOUT_VN = 1;

    private final Context context;
    private final int layout;

    public IconGenerator(Context context, int layout) {
        this.context = context;
        this.layout = layout;
    }

    public Bitmap makeIcon(String text) {
        // Text size is 12sp converted to pixels for this screen; the halo stroke is a sixth of it,
        // e.g. 36px text gives a 6px stroke.
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, context.getResources().getDisplayMetrics());
        float halo = textSize / 6f;

        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        fill.setTextSize(textSize);
        fill.setTypeface(Typeface.DEFAULT_BOLD);
        fill.setTextAlign(Paint.Align.CENTER);
        fill.setColor(layout == LAYOUT_VN ? Color.parseColor("#D32F2F") : Color.BLACK);

        // Copying fill keeps size, typeface and centre alignment, so the outline lines up exactly
        // with the text drawn over it.
        Paint stroke = new Paint(fill);
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setStrokeWidth(halo);
        stroke.setColor(Color.WHITE);

        String[] lines = text.split("\n");
        float width = 0;
        for (String line : lines) width = Math.max(width, fill.measureText(line));
        Paint.FontMetrics metrics = fill.getFontMetrics();
        float lineHeight = metrics.descent - metrics.ascent;

        // Width is the widest line plus a halo on each side, rounded up with one spare pixel;
        // height stacks every line the same way.
        int bitmapWidth = (int) Math.ceil(width + 2 * halo) + 1;
        int bitmapHeight = (int) Math.ceil(lineHeight * lines.length + 2 * halo) + 1;
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Ascent is negative, so subtracting it puts the first baseline far enough down that the
        // glyph tops start just below the halo margin.
        float y = halo - metrics.ascent;
        for (String line : lines) {
            // Stroke first, fill second, so the fill covers the inner half of the outline and only
            // the outer part shows.
            canvas.drawText(line, bitmapWidth / 2f, y, stroke);
            canvas.drawText(line, bitmapWidth / 2f, y, fill);
            y += lineHeight;
        }
        return bitmap;
    }
}
