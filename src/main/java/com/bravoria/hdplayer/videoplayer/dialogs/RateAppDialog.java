/*
 * Shows a rating prompt unless AppController already records the app as rated. Rate calls
 * Formatter.rateApp and then marks the app rated, so later calls show nothing. Cancel only closes
 * the dialog, so the prompt appears again on the next call. More apps starts CustomAdsActivity and
 * closes the dialog.
 */
package com.bravoria.hdplayer.videoplayer.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.bravoria.hdplayer.videoplayer.Advertize.CustomAds.CustomAdsActivity;
import com.bravoria.hdplayer.videoplayer.AppController;
import com.bravoria.hdplayer.videoplayer.R;
import com.bravoria.hdplayer.videoplayer.Utils.Formatter;

public final class RateAppDialog {

     Context context;

    public RateAppDialog(Context context) {

        this.context = context;

    }

    public final void showRateDialog() {


        // Once setAppRated has run, this whole method is a no-op.
        if (!AppController.isAppRated()) {
            final Dialog dialog = new Dialog(this.context);

            // Back or an outside touch closes it like cancel, without marking the app rated.
            dialog.setCancelable(true);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.rateapp_layout);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().getAttributes().windowAnimations = R.style.confirmDeleteAnimation;
            dialog.show();
           // The views are looked up after show(), on the dialog's inflated content.
           AppCompatImageView image = (AppCompatImageView) dialog.findViewById(R.id.material_design_icon);

            // The vector drawable is used on API 21 and above, and the non-vector copy below that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                image.setImageResource(R.drawable.rateus_icons);

            } else
                image.setImageResource(R.drawable.rateus_icons_not_vector);

            TextView moreApp = (TextView) dialog.findViewById(R.id.moreApp);
            TextView cancelText = (TextView) dialog.findViewById(R.id.cancel);
            TextView rateApp = (TextView) dialog.findViewById(R.id.rateApp);
            rateApp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Formatter.rateApp(context);
                    // Marked rated right after the rating call, whether or not the user actually
                    // submits a rating.
                    AppController.setAppRated();
                    dialog.dismiss();
                }
            });
            cancelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            moreApp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the activity from the stored context, then dismisses the dialog
                    // without marking the app rated.
                    Intent intent = new Intent(context, CustomAdsActivity.class);
                    context.startActivity(intent);
                    dialog.dismiss();
                }
            });
        }
    }
}
