/*
 * Stand-in for WaveSwipeRefreshLayout (jp.co.recruit_lifestyle.android.widget:waveswiperefreshlayout, not served):
 * a pull-to-refresh layout on AndroidX's SwipeRefreshLayout; the wave colour becomes the progress circle's
 * background, the colour scheme its spinner colours, and a pull calls OnRefreshListener.onRefresh().
 */
package jp.co.recruit_lifestyle.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class WaveSwipeRefreshLayout extends SwipeRefreshLayout {

    public interface OnRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
    }

    public WaveSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWaveARGBColor(int a, int r, int g, int b) {
        setProgressBackgroundColorSchemeColor(Color.argb(a, r, g, b));
    }
}
