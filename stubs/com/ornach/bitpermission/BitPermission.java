package com.ornach.bitpermission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

/**
 * Replacement for BitPermission (not the real library): asks Android for runtime permissions
 * through a headless fragment, then calls onPermissionGranted or onPermissionDenied with the
 * permissions not granted. The activity must be a FragmentActivity; call on the main thread.
 */
public class BitPermission {
    private static final String TAG = "BitPermission";
    private final Builder mBuilder;

    private BitPermission(Builder builder) {
        mBuilder = builder;
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public void request() {
        ArrayList<String> denied = new ArrayList<>();
        for (String permission : mBuilder.permissions) {
            if (ContextCompat.checkSelfPermission(mBuilder.activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            mBuilder.listener.onPermissionGranted();
            return;
        }
        PermissionFragment fragment = new PermissionFragment();
        fragment.permissions = denied.toArray(new String[0]);
        fragment.listener = mBuilder.listener;
        ((FragmentActivity) mBuilder.activity).getSupportFragmentManager().beginTransaction().add(fragment, TAG).commitNow();
    }

    public static class Builder {
        private final Activity activity;
        private PermissionListener listener;
        private String[] permissions = new String[0];

        private Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setPermissionListener(PermissionListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public BitPermission build() {
            return new BitPermission(this);
        }
    }

    /** Asks once when created, reports the answer and removes itself. */
    public static class PermissionFragment extends Fragment {
        String[] permissions;
        PermissionListener listener;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (listener == null) {
                // Recreated by the system after the request was lost: nobody waits for it.
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(permissions, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] perms, int[] grantResults) {
            // An interrupted request comes back with empty arrays: everything asked counts as denied.
            String[] asked = perms.length > 0 ? perms : permissions;
            ArrayList<String> denied = new ArrayList<>();
            for (int i = 0; i < asked.length; i++) {
                if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(asked[i]);
                }
            }
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (denied.isEmpty()) {
                listener.onPermissionGranted();
            } else {
                listener.onPermissionDenied(denied);
            }
        }
    }
}
