/*
 * Stand-in for TedPermission 1.x (gun0912 tedpermission, 1.x API not served): the result of TedPermission.check().
 */
package com.gun0912.tedpermission;

import java.util.ArrayList;

public interface PermissionListener {
    void onPermissionGranted();

    void onPermissionDenied(ArrayList<String> deniedPermissions);
}
