/*
 * Animates a view's layout height over 200 ms for the sticky-header list, growing it from zero to
 * expand or shrinking it to zero to collapse. The first height seen for each view is cached in a
 * weak map and reused as the full height for every later run, and the layout height is put back to
 * it when an animation ends.
 */
package com.velbedex.apps.GeoFormSurvey.Utility.Marker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import java.util.WeakHashMap;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;

/*
- expand / collapse animation of the items under a sticky header: the item's height runs between 0 and its own height
 */
public class AnimationExecutor implements ExpandableStickyListHeadersListView.IAnimationExecutor {

    /**
     * Weak keys let discarded views be collected without being removed from the map here.
     */
    WeakHashMap<View, Integer> _originalViewHeight = new WeakHashMap<>();

    @Override
    public void executeAnim(final View target, final int animType) {
        // Expanding a view that is already visible, or collapsing one that is not, does nothing.
        if (animType == ExpandableStickyListHeadersListView.ANIMATION_EXPAND && target.getVisibility() == View.VISIBLE) {
            return;
        }
        if (animType == ExpandableStickyListHeadersListView.ANIMATION_COLLAPSE && target.getVisibility() != View.VISIBLE) {
            return;
        }
        // Recorded only on the first run for a view and never refreshed, so later changes to its
        // content height are not picked up.
        if (_originalViewHeight.get(target) == null) {
            _originalViewHeight.put(target, target.getHeight());
        }
        final int viewHeight = _originalViewHeight.get(target);
        float startHeight = animType == ExpandableStickyListHeadersListView.ANIMATION_EXPAND ? 0f : viewHeight;
        float endHeight = animType == ExpandableStickyListHeadersListView.ANIMATION_EXPAND ? viewHeight : 0f;

        final ViewGroup.LayoutParams lp = target.getLayoutParams();
        ValueAnimator animator = ValueAnimator.ofFloat(startHeight, endHeight);
        animator.setDuration(200);
        // Made visible before starting so a collapsed view shows while it grows from zero.
        target.setVisibility(View.VISIBLE);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // At the end a collapsed view becomes GONE and its height is restored to the full
                // value, so the next expand starts from params that are not zero.
                target.setVisibility(animType == ExpandableStickyListHeadersListView.ANIMATION_EXPAND ? View.VISIBLE : View.GONE);
                lp.height = viewHeight;
                target.setLayoutParams(lp);
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                lp.height = (int) (float) (Float) valueAnimator.getAnimatedValue();
                target.setLayoutParams(lp);
                target.requestLayout();
            }
        });
        animator.start();
    }
}
