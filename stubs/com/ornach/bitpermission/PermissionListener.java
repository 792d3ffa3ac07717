package com.ornach.bitpermission;

import java.util.ArrayList;

/** Replacement for BitPermission's PermissionListener (not the real library). */
public interface PermissionListener {
    void onPermissionGranted();

    void onPermissionDenied(ArrayList<String> deniedPermissions);
}
