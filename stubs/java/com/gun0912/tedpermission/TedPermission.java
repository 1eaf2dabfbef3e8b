/*
 * Stand-in for TedPermission 1.x (gun0912 tedpermission, 1.x API not served): check() reports
 * onPermissionGranted() at once when every listed runtime permission is granted; otherwise it starts
 * TedPermissionActivity, which asks for the missing ones and reports the result to the listener.
 */
package com.gun0912.tedpermission;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class TedPermission {
    private final Context _context;
    private PermissionListener _listener;
    private String[] _permissions = new String[0];
    private CharSequence _rationaleMessage;
    private CharSequence _rationaleConfirmText;
    private CharSequence _deniedMessage;
    private CharSequence _deniedCloseButtonText;
    private boolean _gotoSettingButton;
    private CharSequence _gotoSettingButtonText;

    public TedPermission(Context context) {
        _context = context;
    }

    public TedPermission setPermissionListener(PermissionListener listener) {
        _listener = listener;
        return this;
    }

    public TedPermission setPermissions(String... permissions) {
        _permissions = permissions;
        return this;
    }

    public TedPermission setRationaleMessage(CharSequence message) {
        _rationaleMessage = message;
        return this;
    }

    public TedPermission setRationaleConfirmText(CharSequence text) {
        _rationaleConfirmText = text;
        return this;
    }

    public TedPermission setDeniedMessage(CharSequence message) {
        _deniedMessage = message;
        return this;
    }

    public TedPermission setDeniedCloseButtonText(CharSequence text) {
        _deniedCloseButtonText = text;
        return this;
    }

    public TedPermission setGotoSettingButton(boolean hasSettingButton) {
        _gotoSettingButton = hasSettingButton;
        return this;
    }

    public TedPermission setGotoSettingButtonText(CharSequence text) {
        _gotoSettingButtonText = text;
        return this;
    }

    public void check() {
        ArrayList<String> denied = TedPermissionActivity.getDeniedPermissions(_context, _permissions);
        if (denied.isEmpty()) {
            _listener.onPermissionGranted();
            return;
        }
        TedPermissionActivity._listener = _listener;
        Intent intent = new Intent(_context, TedPermissionActivity.class);
        intent.putExtra(TedPermissionActivity.EXTRA_PERMISSIONS, _permissions);
        intent.putExtra(TedPermissionActivity.EXTRA_RATIONALE_MESSAGE, _rationaleMessage);
        intent.putExtra(TedPermissionActivity.EXTRA_RATIONALE_CONFIRM_TEXT, _rationaleConfirmText);
        intent.putExtra(TedPermissionActivity.EXTRA_DENIED_MESSAGE, _deniedMessage);
        intent.putExtra(TedPermissionActivity.EXTRA_DENIED_CLOSE_TEXT, _deniedCloseButtonText);
        intent.putExtra(TedPermissionActivity.EXTRA_SETTING_BUTTON, _gotoSettingButton);
        intent.putExtra(TedPermissionActivity.EXTRA_SETTING_BUTTON_TEXT, _gotoSettingButtonText);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        _context.startActivity(intent);
    }
}
