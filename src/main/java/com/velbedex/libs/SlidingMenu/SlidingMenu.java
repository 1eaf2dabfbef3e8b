/*
 * Lays a left menu and a right menu over an activity's content inside one FrameLayout, showing at
 * most one of them at a time above a black fade view that closes them when tapped.
 * attachToActivity moves the first child of the window's content frame or decor view inside this
 * layout. The menu setters rebuild both menu containers through onBuildMenus. showMenu,
 * showSecondaryMenu and showContent switch visibility and flags and notify the listeners, and
 * onInterceptTouchEvent opens a menu from a horizontal swipe.
 */
package com.velbedex.libs.SlidingMenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/*
- sliding menu: a left menu (setMenu) and a right menu (setSecondaryMenu) laid over the activity's content.
- attachToActivity moves the activity's content into this view, so the menus' views are found by the activity too.
 */
public class SlidingMenu extends FrameLayout {

    /**
     * Side values, used both for the menu mode and for _touchSide.
     */
    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    /**
     * Where a swipe may start: within 20 dp of an edge, anywhere, or nowhere.
     */
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    /**
     * Passed to attachToActivity to wrap the decor view's first child instead of the content
     * frame's.
     */
    public static final int SLIDING_WINDOW = 0;

    public interface OnOpenedListener {
        void onOpened();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    int _mode = LEFT;
    int _touchModeAbove = TOUCHMODE_MARGIN;
    int _shadowWidth;
    int _behindOffset;
    float _fadeDegree;

    View _viewContent;
    View _viewFade;
    LinearLayout _layoutMenu, _layoutSecondaryMenu;
    View _shadowMenu, _shadowSecondaryMenu;
    View _menu, _secondaryMenu;

    /**
     * At most one of these is true; onShow sets one and clears the other, showContent clears both.
     */
    boolean _menuShowing, _secondaryMenuShowing;

    OnOpenedListener _onOpenedListener;
    OnClosedListener _onClosedListener;

    /**
     * X of the last ACTION_DOWN and the side it qualified for, -1 when none; the following
     * ACTION_MOVE events compare against them.
     */
    float _touchDownX;
    int _touchSide = -1;

    public SlidingMenu(Context context) {
        super(context);
        _viewFade = new View(context);
        _viewFade.setBackgroundColor(Color.BLACK);
        _viewFade.setVisibility(View.GONE);
        _viewFade.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showContent(true);
            }
        });
        // Children stack in add order: the fade first, then the left and right menu containers
        // above it; setContent later inserts the content at index 0, beneath all three.
        addView(_viewFade, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        _layoutMenu = new LinearLayout(context);
        _layoutMenu.setOrientation(LinearLayout.HORIZONTAL);
        _layoutMenu.setVisibility(View.GONE);
        _shadowMenu = new View(context);
        addView(_layoutMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.START));

        _layoutSecondaryMenu = new LinearLayout(context);
        _layoutSecondaryMenu.setOrientation(LinearLayout.HORIZONTAL);
        _layoutSecondaryMenu.setVisibility(View.GONE);
        _shadowSecondaryMenu = new View(context);
        addView(_layoutSecondaryMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.END));
    }

    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
        if (slideStyle == SLIDING_WINDOW) {
            contentParent = (ViewGroup) activity.getWindow().getDecorView();
        }
        // Only the first child of the chosen parent is moved into this view, which is then added
        // to that same parent, filling it.
        View content = contentParent.getChildAt(0);
        if (content != null) {
            contentParent.removeView(content);
            setContent(content);
        }
        contentParent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setContent(View view) {
        // Replaces any earlier content; index 0 keeps it below the fade and the menus.
        if (_viewContent != null) removeView(_viewContent);
        _viewContent = view;
        addView(_viewContent, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int res) {
        // Inflating against the container with attachToRoot false builds the view without adding
        // it; onBuildMenus does the adding.
        setMenu(LayoutInflater.from(getContext()).inflate(res, _layoutMenu, false));
    }

    public void setMenu(View view) {
        _menu = view;
        onBuildMenus();
    }

    public void setSecondaryMenu(int res) {
        setSecondaryMenu(LayoutInflater.from(getContext()).inflate(res, _layoutSecondaryMenu, false));
    }

    public void setSecondaryMenu(View view) {
        _secondaryMenu = view;
        onBuildMenus();
    }

    public void setMode(int mode) {
        _mode = mode;
    }

    public void setTouchModeAbove(int touchMode) {
        _touchModeAbove = touchMode;
    }

    public void setShadowWidth(int pixels) {
        _shadowWidth = pixels;
        onBuildMenus();
    }

    public void setBehindOffset(int pixels) {
        _behindOffset = pixels;
        onBuildMenus();
    }

    public void setFadeDegree(float degree) {
        _fadeDegree = degree;
        _viewFade.setAlpha(degree);
    }

    public void setShadowDrawable(int resId) {
        _shadowMenu.setBackgroundResource(resId);
    }

    public void setSecondaryShadowDrawable(int resId) {
        _shadowSecondaryMenu.setBackgroundResource(resId);
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        _onOpenedListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        _onClosedListener = listener;
    }

    /*
    - left menu: [menu][shadow] leaving the behind offset free on the right;
    - right menu: [shadow][menu] leaving the behind offset free on the left
     */
    private void onBuildMenus() {
        // Both containers are emptied first because each setter calls this again, and adding a
        // view that still has a parent would throw.
        _layoutMenu.removeAllViews();
        if (_menu != null) {
            // Width 0 with weight 1 lets the menu take what the container has left after the
            // shadow. E.g. a 1080 px wide layout with a 200 px behind offset and a 10 px shadow
            // gives the menu 870 px.
            _layoutMenu.addView(_menu, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            _layoutMenu.addView(_shadowMenu, new LinearLayout.LayoutParams(_shadowWidth, LayoutParams.MATCH_PARENT));
        }
        ((LayoutParams) _layoutMenu.getLayoutParams()).rightMargin = _behindOffset;

        _layoutSecondaryMenu.removeAllViews();
        if (_secondaryMenu != null) {
            // Mirrored order for the right menu: shadow on its inner side, then the menu.
            _layoutSecondaryMenu.addView(_shadowSecondaryMenu, new LinearLayout.LayoutParams(_shadowWidth, LayoutParams.MATCH_PARENT));
            _layoutSecondaryMenu.addView(_secondaryMenu, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        ((LayoutParams) _layoutSecondaryMenu.getLayoutParams()).leftMargin = _behindOffset;
        requestLayout();
    }

    public void showMenu(boolean animate) {
        // Ignored in RIGHT mode or before a left menu is set.
        if (_mode == RIGHT || _menu == null) return;
        onShow(true);
    }

    public void showSecondaryMenu(boolean animate) {
        // Any mode other than LEFT allows the right menu, provided one is set.
        if (_mode == LEFT || _secondaryMenu == null) return;
        onShow(false);
    }

    public void showContent(boolean animate) {
        // Returning early when nothing is open makes onClosed fire only on an actual close.
        if (!_menuShowing && !_secondaryMenuShowing) return;
        _menuShowing = false;
        _secondaryMenuShowing = false;
        _layoutMenu.setVisibility(View.GONE);
        _layoutSecondaryMenu.setVisibility(View.GONE);
        _viewFade.setVisibility(View.GONE);
        if (_onClosedListener != null) _onClosedListener.onClosed();
    }

    /**
     * One container becomes visible and the other is hidden; the fade appears beneath it to dim
     * the content and catch taps.
     */
    private void onShow(boolean left) {
        _menuShowing = left;
        _secondaryMenuShowing = !left;
        _layoutMenu.setVisibility(left ? View.VISIBLE : View.GONE);
        _layoutSecondaryMenu.setVisibility(left ? View.GONE : View.VISIBLE);
        _viewFade.setVisibility(View.VISIBLE);
        if (_onOpenedListener != null) _onOpenedListener.onOpened();
    }

    public void toggle(boolean animate) {
        // When closed this calls only showMenu, so in RIGHT mode toggle cannot open anything.
        if (isMenuShowing()) showContent(animate);
        else showMenu(animate);
    }

    /*
    - true while the left or the right menu shows
     */
    public boolean isMenuShowing() {
        return _menuShowing || _secondaryMenuShowing;
    }

    public boolean isSecondaryMenuShowing() {
        return _secondaryMenuShowing;
    }

    /*
    - a horizontal swipe from an edge (TOUCHMODE_MARGIN) or anywhere (TOUCHMODE_FULLSCREEN) opens that side's menu
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While a menu is open nothing is intercepted, so taps reach the fade view and close it.
        if (_touchModeAbove == TOUCHMODE_NONE || isMenuShowing()) return false;
        // 20 dp converted to pixels; e.g. a density of 3 gives 60 px, so on a 1080 px wide view
        // the left zone is x ≤ 60 and the right zone x ≥ 1020.
        int margin = (int) (getResources().getDisplayMetrics().density * 20);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                _touchDownX = event.getX();
                _touchSide = -1;
                if (_touchModeAbove == TOUCHMODE_FULLSCREEN || _touchDownX <= margin) _touchSide = LEFT;
                // Checked second, so if the two zones overlap on a very narrow view the right side
                // wins.
                if (_touchModeAbove == TOUCHMODE_MARGIN && _touchDownX >= getWidth() - margin) _touchSide = RIGHT;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - _touchDownX;
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // A rightward move past the touch slop from a left start opens the left menu.
                if (dx > slop && _touchSide == LEFT) {
                    showMenu(true);
                    return isMenuShowing(); // the gesture is the menu's only when a menu opened
                }
                // In fullscreen mode _touchSide is set to LEFT on every down, so this extra test
                // is what lets a leftward swipe anywhere open the right menu.
                if (dx < -slop && (_touchSide == RIGHT || _touchModeAbove == TOUCHMODE_FULLSCREEN)) {
                    showSecondaryMenu(true);
                    // Returning true takes the rest of the gesture from the child views; if
                    // showSecondaryMenu declined, false leaves it with them.
                    return isMenuShowing();
                }
                break;
        }
        // Vertical motion is never examined, and events other than down and move are not
        // intercepted.
        return false;
    }
}
