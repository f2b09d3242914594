/*
 * Builds a cancelable, untitled exit-confirmation dialog from the exit_ad_dialog layout. The
 * constructor only configures it, so the caller shows it through the public dialog field.
 * Confirming dismisses it and finishes the host MainActivity; cancelling only dismisses it.
 */
package com.bravoria.hdplayer.videoplayer.Advertize;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bravoria.hdplayer.videoplayer.MainActivity;
import com.bravoria.hdplayer.videoplayer.R;

public final class ExitDialog {
    Context context;
    public Dialog dialog;
    public final MainActivity activity;
    private final InterstitialAds adManager;

    public ExitDialog(final Context context) {
        this.context = context;
        // The cast runs before the try, so a context that is not a MainActivity throws
        // ClassCastException out of the constructor.
        activity = (MainActivity) context;
        adManager = new InterstitialAds(context);
        // Any failure while building the dialog is swallowed, which can leave dialog unset or only
        // partly configured.
        try {
            dialog = new Dialog(this.context);
            dialog.setCancelable(true);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setContentView(R.layout.exit_ad_dialog);
            // The background is fully transparent, so only what the layout itself draws is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().getAttributes().windowAnimations = R.style.confirmDeleteAnimation;
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            TextView exitApp = (TextView) dialog.findViewById(R.id.exitApp);
            TextView cancel = (TextView) dialog.findViewById(R.id.cancel);

            exitApp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissed before finish so the dialog window is closed while its activity
                    // still exists.
                    dialog.dismiss();
                    activity.finish();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
        }
    }
}
