/*
 * Asks for runtime permissions and then closes. Callers pass a list and a flag, and the flag
 * narrows the request to the microphone only. Once the system answers, the screen shows a single
 * denial toast if any permission was refused and finishes either way.
 */
package com.zentezo.hbs.videocalling.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.quickblox.sample.core.utils.Toaster;
import com.zentezo.hbs.R;

public class PermissionsActivity extends AppCompatActivity {
    private static final int PERMISSION_CODE = 0;
    private static final String EXTRA_PERMISSIONS = "permissions";
    private static final String EXTRA_CHECK_ONLY_AUDIO = "check_only_audio";

    public static void startActivity(Activity activity, boolean checkOnlyAudio, String... permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        intent.putExtra(EXTRA_CHECK_ONLY_AUDIO, checkOnlyAudio);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions);
        // With checkOnlyAudio set, the passed array is ignored.
        String[] permissions = getIntent().getBooleanExtra(EXTRA_CHECK_ONLY_AUDIO, false)
                ? new String[]{Manifest.permission.RECORD_AUDIO} : getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        ActivityCompat.requestPermissions(this, permissions, PERMISSION_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The break keeps it to one toast however many were denied; an empty result array, as when
        // the request is interrupted, shows none.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                Toaster.longToast(R.string.permissions_denied);
                break;
            }
        }
        // Finishes on every answer, granted or not, and the request code is not checked.
        finish();
    }
}
