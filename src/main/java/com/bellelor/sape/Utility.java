/*
 * Wraps the support-library permission calls for reading storage, writing storage and using the
 * camera. The static checkPermission both checks and, when needed, asks. The instance methods are
 * bound to the activity given at construction and check and ask in separate calls. Each kind of
 * request uses its own code, so the activity's permission callback can tell the answers apart.
 */
package com.bellelor.sape;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Checks the camera and storage permissions and asks for those that are missing.
 */
public class Utility {
    public static final int READ_STORAGE_REQUEST_CODE = 123;
    public static final int CAMERA_REQUEST_CODE = 124;
    public static final int STORAGE_REQUEST_CODE = 125;
    Activity activity;

    public Utility(Activity activity) {
        this.activity = activity;
    }

    /** True when storage may be read; otherwise asks for it and answers false. */
    public static boolean checkPermission(Context context) {
        // context must be an Activity, because the cast below throws ClassCastException for any
        // other context. The request is asynchronous, so false means the user has not answered
        // yet, not that access was refused.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions((Activity) context,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_STORAGE_REQUEST_CODE);
        return false;
    }

    public boolean checkPermissionForCamera() {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermissionForCamera() {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST_CODE);
    }

    public boolean checkPermissionForExternalStorage() {
        // Write access is checked here, while checkPermission looks only at read access.
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermissionForExternalStorage() {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_REQUEST_CODE);
    }
}
