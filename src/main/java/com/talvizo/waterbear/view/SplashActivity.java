/*
 * Shows a splash screen, then opens MainActivity after about one second. It first needs
 * external-storage write permission. If that is already held it proceeds at once; otherwise it
 * asks through EasyPermissions and proceeds on grant or finishes on denial.
 */
package com.talvizo.waterbear.view;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.talvizo.waterbear.R;
import com.talvizo.waterbear.base.WBService;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class SplashActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks{
    private static final int SPLASH_DELAY_MS = 1000;
    private static final String TAG = SplashActivity.class.getSimpleName();
    private ImageView ivBackground = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ivBackground = findViewById(R.id.iv_splash_bg);
        if (EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            initSplashImage();
        } else {
            // Uses empty rationale text and request code 1; the outcome arrives through
            // onRequestPermissionsResult.
            EasyPermissions.requestPermissions(this, "", 1, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    private void initSplashImage() {
        // Fires a request with no handler, so its result is not handled here, and the timer starts
        // without waiting for it.
        WBService.getTvGoService(this, null).get();
        initSplashTimer();
    }

    private void initSplashTimer() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                SplashActivity.this.finish();
            }
        }, SPLASH_DELAY_MS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so that EasyPermissions calls onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        initSplashImage();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Without the permission the splash closes without opening MainActivity.
        finish();
    }
}
