/*
 * Runs a permission request as an activity of its own: a caller starts it with startForResult,
 * which passes the permission names in the intent, and reads the outcome from the result code it
 * finishes with. onCreate finishes at once with PERMISSIONS_GRANTED when nothing is lacking;
 * otherwise the system dialog runs and onRequestPermissionsResult decides.
 */
package com.quarinor.library.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

/**
 * Asks the user for permissions and finishes with PERMISSIONS_GRANTED or PERMISSIONS_DENIED.
 */
public class PermissionsActivity extends Activity {

    public static final int REQUEST_CODE = 0x200;
    public static final int PERMISSIONS_GRANTED = 0;
    public static final int PERMISSIONS_DENIED = 1;
    /**
     * What the downloads need: they are saved to external storage.
     */
    public static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    private static final String EXTRA_PERMISSIONS = "com.quarinor.library.permission.PERMISSIONS";

    public static void startForResult(Activity activity, int requestCode, String... permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        if (new PermissionsChecker(this).lacksPermissions(permissions)) {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE);
        } else {
            finishWith(PERMISSIONS_GRANTED);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        // One refused permission is enough to report PERMISSIONS_DENIED.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                finishWith(PERMISSIONS_DENIED);
                return;
            }
        }
        // An empty grantResults, as when the request is interrupted, counts as denied.
        finishWith(grantResults.length > 0 ? PERMISSIONS_GRANTED : PERMISSIONS_DENIED);
    }

    private void finishWith(int result) {
        // The result code alone carries the outcome; no data intent is set.
        setResult(result);
        finish();
    }
}
