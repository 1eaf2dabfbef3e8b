/*
 * Stand-in for Flipboard's bottomsheet-core (com.flipboard:bottomsheet-core, not served): a FrameLayout around the
 * screen's content that slides a sheet view up from its bottom over a dimmed backdrop; a tap on the backdrop or
 * dismissSheet() slides it away again.
 */
package com.flipboard.bottomsheet;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BottomSheetLayout extends FrameLayout {
    private static final int ANIMATION_DURATION = 300;
    private static final int DIM_COLOR = 0x80000000;

    private View _dimView;
    private View _sheetView;

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The sheet always slides fully into view and cannot be dragged. The library instead first
     * peeks a tall sheet and lets the user drag it up or down.
     */
    public void showWithSheetView(View sheetView) {
        if (_sheetView != null) {
            removeView(_sheetView);
            removeView(_dimView);
        }
        _dimView = new View(getContext());
        _dimView.setBackgroundColor(DIM_COLOR);
        _dimView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissSheet();
            }
        });
        addView(_dimView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        _dimView.setAlpha(0f);
        _dimView.animate().alpha(1f).setDuration(ANIMATION_DURATION).setListener(null);

        _sheetView = sheetView;
        if (sheetView.getParent() != null) ((ViewGroup) sheetView.getParent()).removeView(sheetView);
        sheetView.setClickable(true);
        addView(sheetView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        sheetView.setTranslationY(getHeight());
        sheetView.animate().translationY(0f).setDuration(ANIMATION_DURATION).setListener(null);
    }

    public void dismissSheet() {
        if (_sheetView == null) return;
        final View sheetView = _sheetView;
        final View dimView = _dimView;
        _sheetView = null;
        _dimView = null;
        dimView.setOnClickListener(null);
        dimView.animate().alpha(0f).setDuration(ANIMATION_DURATION).setListener(null);
        sheetView.animate().translationY(getHeight()).setDuration(ANIMATION_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        removeView(sheetView);
                        removeView(dimView);
                    }
                });
    }

    public boolean isSheetShowing() {
        return _sheetView != null;
    }
}
