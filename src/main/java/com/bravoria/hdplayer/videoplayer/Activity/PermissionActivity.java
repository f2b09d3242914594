/*
 * Startup gate that opens MainActivity only after the privacy policy has been accepted and
 * PermissionChecker reports the permission as granted. If both are already true, onCreate forwards
 * on its own after a short delay. Otherwise the Get Started button records acceptance and forwards
 * if the permission is granted, and onRequestPermissionsResult forwards when request 102 comes
 * back granted. Each forward also finishes this activity, so back does not return to it.
 */
package com.bravoria.hdplayer.videoplayer.Activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravoria.hdplayer.videoplayer.AppController;
import com.bravoria.hdplayer.videoplayer.MainActivity;
import com.bravoria.hdplayer.videoplayer.R;
import com.bravoria.hdplayer.videoplayer.Utils.PermissionChecker;

public class PermissionActivity extends AppCompatActivity {
    private PermissionChecker permissionChecker;
    private TextView versionText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        permissionChecker = new PermissionChecker(this);
        versionText = (TextView) findViewById(R.id.txt_app_version);
        // If the package info lookup throws, the version label is hidden instead.
        try {
            String version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            versionText.setText("Version " + version);
        } catch (Exception e) {
            versionText.setVisibility(View.GONE);
        }
        final CheckBox policyCheckBox = (CheckBox) findViewById(R.id.signup_policy);
        final LinearLayout privacyPolicyLayout = (LinearLayout) findViewById(R.id.privacy_policy_layout);

        if (AppController.isPrivacyAccepted()) {
            privacyPolicyLayout.setVisibility(View.GONE);

            if (permissionChecker.isGranted()) {
                Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        Intent mainIntent = new Intent(PermissionActivity.this, MainActivity.class);
                        startActivity(mainIntent);
                        finish();
                    }
                };
                // Waits 500 ms before opening MainActivity; finish() then removes this screen from
                // the back stack.
                handler.postDelayed(runnable, 500);

            }
        }
        else {
            privacyPolicyLayout.setVisibility(View.VISIBLE);
        }

        Button getStartedButton = (Button) findViewById(R.id.btn_get_started);
        getStartedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A ticked box or an earlier acceptance both let the user through. Acceptance is
                // stored even when the permission is missing, so the next launch skips the policy
                // layout. Without the permission, this click does nothing further.
                if (policyCheckBox.isChecked() || AppController.isPrivacyAccepted()) {
                    privacyPolicyLayout.setVisibility(View.GONE);
                    AppController.setPrivacyAccepted(true);
                    if (permissionChecker.isGranted()) {
                        Intent mainIntent = new Intent(PermissionActivity.this, MainActivity.class);
                        startActivity(mainIntent);
                        finish();
                    }
                }
                else {
                    privacyPolicyLayout.setVisibility(View.VISIBLE);
                    Toast.makeText(PermissionActivity.this, "Accept the privacy policy.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        TextView checkPolicy = (TextView) findViewById(R.id.checkPolicy);
        checkPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any failure while opening the policy link, such as no app handling ACTION_VIEW,
                // is swallowed.
                try {
                    String url = getString(R.string.privacypolicy_link);

                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 102:
                // Android delivers empty result arrays when a permission request is interrupted,
                // hence the length check. Only the first result decides whether to forward.
                if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
