/*
 * A TextView badge that, given a target with a parent, takes the target's place in that parent
 * inside a new FrameLayout and sits on top of it. It starts hidden, with bold white text and
 * horizontal padding. setBadgePosition and setBadgeBackgroundColor only store values; show applies
 * them by building a rounded background and FrameLayout params with gravity and margin, then makes
 * the badge visible, so changes made after show take effect only on the next show call.
 */
package com.velbedex.apps.GeoFormSurvey.Utility.Views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/*
- a small count badge laid over a target view: the target is wrapped in a FrameLayout that also holds the badge
 */
public class BadgeView extends TextView {

    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;
    public static final int POSITION_CENTER = 5;
    public static final int POSITION_CENTER_RIGHT = 6;

    private static final int DEFAULT_MARGIN_DIP = 5;
    private static final int DEFAULT_CORNER_RADIUS_DIP = 8;
    private static final int DEFAULT_BADGE_COLOR = Color.parseColor("#CCFF0000");

    /**
     * The wrapped view; wrapping happens once, in the constructor.
     */
    View target;
    int badgePosition = POSITION_TOP_RIGHT;
    /**
     * Margin from the container edges in pixels, 5dp converted at construction.
     */
    int badgeMargin;
    int badgeColor = DEFAULT_BADGE_COLOR;

    public BadgeView(Context context, View target) {
        super(context);
        this.target = target;
        badgeMargin = dipToPixels(DEFAULT_MARGIN_DIP);
        setTypeface(Typeface.DEFAULT_BOLD);
        int paddingPixels = dipToPixels(5);
        setPadding(paddingPixels, 0, paddingPixels, 0);
        setTextColor(Color.WHITE);
        setVisibility(View.GONE);
        // With a null target, or one not yet in a parent, no wrapping happens and the badge stays
        // detached.
        if (target != null) applyTo(target);
    }

    private void applyTo(View target) {
        // The target's params are read before removal and given to the container, so the container
        // fills the slot the target had.
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        ViewGroup group = (ViewGroup) target.getParent();
        if (group == null) return;
        FrameLayout container = new FrameLayout(getContext());
        // The index is kept so the container goes in at the target's old position and sibling
        // order does not change.
        int index = group.indexOfChild(target);
        group.removeView(target);
        group.addView(container, index, lp);
        // The target fills the container; the badge is added after it, so it is drawn on top.
        container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(this);
        group.invalidate();
    }

    public void setBadgePosition(int layoutPosition) {
        this.badgePosition = layoutPosition;
    }

    public void setBadgeBackgroundColor(int badgeColor) {
        this.badgeColor = badgeColor;
    }

    public void show() {
        // 8dp radius on all four corners; the eight floats are the x and y radii of each corner in
        // turn.
        int r = dipToPixels(DEFAULT_CORNER_RADIUS_DIP);
        float[] outerR = new float[]{r, r, r, r, r, r, r, r};
        ShapeDrawable background = new ShapeDrawable(new RoundRectShape(outerR, null, null));
        background.getPaint().setColor(badgeColor);
        setBackground(background);
        // FrameLayout params are needed because the badge's parent is the FrameLayout created in
        // applyTo.
        applyLayoutParams();
        setVisibility(View.VISIBLE);
    }

    private void applyLayoutParams() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        switch (badgePosition) {
            case POSITION_TOP_LEFT:
                lp.gravity = Gravity.LEFT | Gravity.TOP;
                lp.setMargins(badgeMargin, badgeMargin, 0, 0);
                break;
            case POSITION_TOP_RIGHT:
                lp.gravity = Gravity.RIGHT | Gravity.TOP;
                lp.setMargins(0, badgeMargin, badgeMargin, 0);
                break;
            case POSITION_BOTTOM_LEFT:
                lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
                lp.setMargins(badgeMargin, 0, 0, badgeMargin);
                break;
            case POSITION_BOTTOM_RIGHT:
                lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                lp.setMargins(0, 0, badgeMargin, badgeMargin);
                break;
            // Centre gets no margin; a position value outside the six constants leaves gravity
            // unset and all margins zero.
            case POSITION_CENTER:
                lp.gravity = Gravity.CENTER;
                break;
            case POSITION_CENTER_RIGHT:
                lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                lp.setMargins(0, 0, badgeMargin, 0);
                break;
        }
        setLayoutParams(lp);
    }

    /**
     * Truncates toward zero, e.g. 5dp at density 1.5 is 7.5 and becomes 7 pixels.
     */
    private int dipToPixels(int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
    }
}
