/*
 * Stand-in for TedPermission 1.x (gun0912 tedpermission, 1.x API not served): the library's transparent
 * activity. It shows the rationale (only where Android says one is due), asks for the missing permissions,
 * re-checks them when the answer comes, and on a denial shows the denied message with the close button and the
 * optional button to the app's settings; then it reports to the listener and finishes.
 */
package com.gun0912.tedpermission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class TedPermissionActivity extends Activity {
    static final String EXTRA_PERMISSIONS = "permissions";
    static final String EXTRA_RATIONALE_MESSAGE = "rationale_message";
    static final String EXTRA_RATIONALE_CONFIRM_TEXT = "rationale_confirm_text";
    static final String EXTRA_DENIED_MESSAGE = "denied_message";
    static final String EXTRA_DENIED_CLOSE_TEXT = "denied_close_text";
    static final String EXTRA_SETTING_BUTTON = "setting_button";
    static final String EXTRA_SETTING_BUTTON_TEXT = "setting_button_text";
    static final int REQ_PERMISSION = 10;
    static final int REQ_SETTING = 30;

    static PermissionListener _listener;

    private String[] _permissions;

    static ArrayList<String> getDeniedPermissions(Context context, String... permissions) {
        ArrayList<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                denied.add(permission);
        }
        return denied;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        onCheckPermissions(false);
    }

    private void onCheckPermissions(boolean fromSettings) {
        final ArrayList<String> denied = getDeniedPermissions(this, _permissions);
        if (denied.isEmpty() || fromSettings) {
            onResult(denied);
            return;
        }
        boolean showRationale = false;
        for (String permission : denied) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) showRationale = true;
        }
        CharSequence rationale = getIntent().getCharSequenceExtra(EXTRA_RATIONALE_MESSAGE);
        if (showRationale && !TextUtils.isEmpty(rationale)) {
            new AlertDialog.Builder(this)
                    .setMessage(rationale)
                    .setCancelable(false)
                    .setPositiveButton(text(EXTRA_RATIONALE_CONFIRM_TEXT, android.R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onRequest(denied);
                        }
                    })
                    .show();
        } else {
            onRequest(denied);
        }
    }

    private void onRequest(ArrayList<String> denied) {
        ActivityCompat.requestPermissions(this, denied.toArray(new String[0]), REQ_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        final ArrayList<String> denied = getDeniedPermissions(this, _permissions);
        CharSequence deniedMessage = getIntent().getCharSequenceExtra(EXTRA_DENIED_MESSAGE);
        if (denied.isEmpty() || TextUtils.isEmpty(deniedMessage)) {
            onResult(denied);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(deniedMessage)
                .setCancelable(false)
                .setNegativeButton(text(EXTRA_DENIED_CLOSE_TEXT, android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onResult(denied);
                    }
                });
        if (getIntent().getBooleanExtra(EXTRA_SETTING_BUTTON, false)) {
            builder.setPositiveButton(text(EXTRA_SETTING_BUTTON_TEXT, android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, REQ_SETTING);
                }
            });
        }
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_SETTING) onCheckPermissions(true);
    }

    private CharSequence text(String extra, int defaultRes) {
        CharSequence text = getIntent().getCharSequenceExtra(extra);
        return TextUtils.isEmpty(text) ? getString(defaultRes) : text;
    }

    private void onResult(ArrayList<String> denied) {
        PermissionListener listener = _listener;
        _listener = null;
        finish();
        if (listener == null) return;
        if (denied.isEmpty()) listener.onPermissionGranted();
        else listener.onPermissionDenied(denied);
    }
}
