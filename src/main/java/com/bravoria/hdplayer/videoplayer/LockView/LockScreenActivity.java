package com.bravoria.hdplayer.videoplayer.LockView;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.Toast;

import com.bravoria.hdplayer.videoplayer.AppController;
import com.bravoria.hdplayer.videoplayer.R;

/**
 * Opened over MainActivity with "Type" = "Unlock" while the app lock is on. It closes only on the
 * stored PIN; back closes the whole task instead of showing the app unlocked.
 */
public class LockScreenActivity extends AppCompatActivity {
    private EditText lockPin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_screen);
        lockPin = (EditText) findViewById(R.id.lock_pin);
        findViewById(R.id.lock_unlock).setOnClickListener(v -> unlock());
    }

    private void unlock() {
        if (lockPin.getText().toString().equals(AppController.getAppLockPin())) {
            finish();
        } else {
            Toast.makeText(this, "Wrong PIN", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        finishAffinity();
    }
}
