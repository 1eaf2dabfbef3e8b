/*
 * Builds cluster marker icons. The cluster's marker count picks one of five base bitmaps by size
 * band, and the count is drawn centred on a mutable copy. The resulting descriptor is cached per
 * count, so repeated counts reuse one icon. The single ClusterOptions instance gets that icon and
 * is returned from every call.
 */
package com.velbedex.apps.GeoFormSurvey.Utility.Marker;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;

import androidx.collection.LruCache;

import com.androidmapsextensions.ClusterOptions;
import com.androidmapsextensions.ClusterOptionsProvider;
import com.androidmapsextensions.Marker;
import com.velbedex.apps.GeoFormSurvey.R;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.util.List;

public class ClusterProvider implements ClusterOptionsProvider {
    private static final int[] res = {
            R.drawable.m1, R.drawable.m2, R.drawable.m3, R.drawable.m4, R.drawable.m5
    };
    /**
     * Exclusive upper bounds, paired by index with res: below 10 uses m1, 10 to 99 uses m2, 100 to
     * 999 uses m3, 1000 to 9999 uses m4, and the rest uses m5.
     */
    private static final int forCounts[] = {
            10, 100, 1000, 10000, Integer.MAX_VALUE
    };
    private LruCache<Integer, BitmapDescriptor> cache = new LruCache<Integer, BitmapDescriptor>(128);
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Rect bounds = new Rect();
    private ClusterOptions clusterOptions = new ClusterOptions().anchor(0.5f, 0.5f);
    private Bitmap[] baseBitmaps = new Bitmap[res.length];

    public ClusterProvider(Resources resources) {
        for (int i = 0; i < res.length; i++) {
            baseBitmaps[i] = BitmapFactory.decodeResource(resources, res[i]);
        }
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Align.CENTER);
        paint.setTextSize(resources.getDimension(R.dimen.text_size));
    }
    @Override
    public ClusterOptions getClusterOptions(List<Marker> markers) {
        int markersCount = markers.size();
        BitmapDescriptor cached = cache.get(markersCount);
        int index = -1;
        if (cached != null) {
            return clusterOptions.icon(cached);
        }
        Bitmap bitmap = null;
        // Starts at index -1 and stops at the first band whose bound exceeds the count; for 150,
        // the checks 150>=10 and 150>=100 hold but 150>=1000 does not, so index ends at 2 (m3).
        do {
            bitmap = baseBitmaps[++index];
        } while (markersCount >= forCounts[index]);
        String text = String.valueOf(markersCount);
        // Copied as a mutable ARGB_8888 bitmap so the Canvas can draw on it, while the decoded
        // base bitmap stays unchanged for other counts.
        bitmap = bitmap.copy(Config.ARGB_8888, true);
        paint.getTextBounds(text, 0, text.length(), bounds);
        float x = bitmap.getWidth() / 2f;
        // bounds.top is negative (above the baseline), so this centres the text box vertically:
        // with height 60 and a box from -20 to 0, y = (60-20)/2 + 20 = 40 and the text spans 20 to
        // 40.
        float y = (bitmap.getHeight() - bounds.height()) / 2f - bounds.top;
        Canvas canvas = new Canvas(bitmap);
        canvas.drawText(text, x, y, paint);
        BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(bitmap);
        cache.put(markersCount, icon);
        return clusterOptions.icon(icon);
    }
}
