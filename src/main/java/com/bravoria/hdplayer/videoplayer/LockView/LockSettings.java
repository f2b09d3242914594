/*
 * Lets the user turn the app lock on or off and set its PIN, stored through AppController. The
 * checkbox starts from the stored lock state and the PIN field starts empty. Nothing is written
 * until the save button is pressed, and the screen closes only after a save succeeds.
 */
package com.bravoria.hdplayer.videoplayer.LockView;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.bravoria.hdplayer.videoplayer.AppController;
import com.bravoria.hdplayer.videoplayer.R;

/**
 * Turns the app lock on or off and sets its 4 digit PIN.
 */
public class LockSettings extends AppCompatActivity {
    private CheckBox lockEnable;
    private EditText lockPin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_settings);
        lockEnable = (CheckBox) findViewById(R.id.lock_enable);
        lockPin = (EditText) findViewById(R.id.lock_pin);
        lockEnable.setChecked(AppController.isAppLockEnabled());
        findViewById(R.id.lock_save).setOnClickListener(v -> save());
    }

    private void save() {
        // Turning the lock on needs a new PIN each time. Turning it off keeps the stored PIN and
        // only clears the flag.
        if (lockEnable.isChecked()) {
            String pin = lockPin.getText().toString();
            // matches checks the whole string, so it must be exactly four ASCII digits, e.g.
            // "0420". "42", "12345" and an empty field are all rejected, and the screen stays
            // open.
            if (!pin.matches("[0-9]{4}")) {
                Toast.makeText(this, "Enter a 4 digit PIN", Toast.LENGTH_SHORT).show();
                return;
            }
            // The PIN is stored before the flag is set, so the lock is never enabled without a
            // PIN.
            AppController.setAppLockPin(pin);
            AppController.setAppLockEnabled(true);
        } else {
            AppController.setAppLockEnabled(false);
        }
        finish();
    }
}
