/*
 * Stand-in for MaterialStyledDialogs 1.x (com.github.javiersantos:MaterialStyledDialogs, not served):
 * new MaterialStyledDialog(ctx)...build().show() shows a real material-dialogs MaterialDialog (the served,
 * jetified 0.9.6.0) whose custom view is res/layout/msd_dialog.xml: a header in the header colour with the icon,
 * the title (R.id.msd_title), the description (R.id.msd_description), the caller's custom view and a divider;
 * positive/negative/neutral are the MaterialDialog's action buttons, their callbacks get (MaterialDialog, DialogAction).
 */
package com.github.javiersantos.materialstyleddialogs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.github.javiersantos.materialstyleddialogs.enums.Duration;
import com.velbedex.apps.GeoFormSurvey.R;

public class MaterialStyledDialog {
    private final Context _context;
    private Drawable _icon;
    private int _headerColor;
    private boolean _cancelable = true;
    private boolean _dialogAnimation;
    private boolean _divider;
    private CharSequence _title;
    private CharSequence _description;
    private View _customView;
    private String _positive;
    private String _negative;
    private String _neutral;
    private MaterialDialog.SingleButtonCallback _onPositive;
    private MaterialDialog.SingleButtonCallback _onNegative;
    private MaterialDialog.SingleButtonCallback _onNeutral;
    private MaterialDialog _dialog;

    public MaterialStyledDialog(Context context) {
        _context = context;
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.colorPrimary, value, true))
            _headerColor = value.data;
    }

    public MaterialStyledDialog setIcon(Integer iconRes) {
        _icon = ContextCompat.getDrawable(_context, iconRes);
        return this;
    }

    public MaterialStyledDialog setHeaderColor(int colorRes) {
        _headerColor = ContextCompat.getColor(_context, colorRes);
        return this;
    }

    public MaterialStyledDialog setCancelable(Boolean cancelable) {
        _cancelable = cancelable;
        return this;
    }

    /**
     * This stub ignores the duration argument and only switches the window to the platform's toast
     * animation, unlike the library, where the duration sets how long the dialog's animation
     * lasts.
     */
    public MaterialStyledDialog withDialogAnimation(Boolean withAnimation, Duration duration) {
        _dialogAnimation = withAnimation;
        return this;
    }

    public MaterialStyledDialog withDivider(Boolean withDivider) {
        _divider = withDivider;
        return this;
    }

    public MaterialStyledDialog setTitle(CharSequence title) {
        _title = title;
        return this;
    }

    public MaterialStyledDialog setDescription(CharSequence description) {
        _description = description;
        return this;
    }

    public MaterialStyledDialog setCustomView(View customView) {
        _customView = customView;
        return this;
    }

    public MaterialStyledDialog setPositive(String text, MaterialDialog.SingleButtonCallback callback) {
        _positive = text;
        _onPositive = callback;
        return this;
    }

    public MaterialStyledDialog setNegative(String text, MaterialDialog.SingleButtonCallback callback) {
        _negative = text;
        _onNegative = callback;
        return this;
    }

    public MaterialStyledDialog setNeutral(String text, MaterialDialog.SingleButtonCallback callback) {
        _neutral = text;
        _onNeutral = callback;
        return this;
    }

    public MaterialStyledDialog build() {
        View view = LayoutInflater.from(_context).inflate(R.layout.msd_dialog, null);
        view.findViewById(R.id.msd_header).setBackgroundColor(_headerColor);
        ImageView icon = view.findViewById(R.id.msd_icon);
        icon.setImageDrawable(_icon);
        icon.setVisibility(_icon != null ? View.VISIBLE : View.GONE);
        TextView title = view.findViewById(R.id.msd_title);
        title.setText(_title);
        title.setVisibility(_title != null ? View.VISIBLE : View.GONE);
        TextView description = view.findViewById(R.id.msd_description);
        description.setText(_description);
        description.setVisibility(_description != null ? View.VISIBLE : View.GONE);
        if (_customView != null) {
            if (_customView.getParent() != null)
                ((ViewGroup) _customView.getParent()).removeView(_customView);
            ((ViewGroup) view.findViewById(R.id.msd_custom_view)).addView(_customView);
        }
        view.findViewById(R.id.msd_divider).setVisibility(_divider ? View.VISIBLE : View.GONE);

        MaterialDialog.Builder builder = new MaterialDialog.Builder(_context)
                .theme(Theme.LIGHT)
                .cancelable(_cancelable)
                .customView(view, false);
        if (_positive != null) builder.positiveText(_positive);
        if (_negative != null) builder.negativeText(_negative);
        if (_neutral != null) builder.neutralText(_neutral);
        if (_onPositive != null) builder.onPositive(_onPositive);
        if (_onNegative != null) builder.onNegative(_onNegative);
        if (_onNeutral != null) builder.onNeutral(_onNeutral);
        _dialog = builder.build();
        if (_dialogAnimation && _dialog.getWindow() != null) {
            _dialog.getWindow().setWindowAnimations(android.R.style.Animation_Toast);
        }
        return this;
    }

    public MaterialStyledDialog show() {
        if (_dialog == null) build();
        _dialog.show();
        return this;
    }

    public void dismiss() {
        if (_dialog != null) _dialog.dismiss();
    }
}
