/*
 * Builds an equalizer panel in code and attaches it to the activity over the current content,
 * hidden at first. The constructor creates an Equalizer for the audio session and adds one row per
 * band, each with a label and a SeekBar. Moving a SeekBar sets that band's level at once.
 * setVisible only shows or hides the overlay; the effect stays enabled either way.
 */
package com.bravoria.hdplayer.videoplayer.Equalizer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.audiofx.Equalizer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Equalizer panel laid over the player: one SeekBar per band of an Equalizer on the given audio
 * session. rootView fills the screen behind the panel, so a tap on it lands outside the panel.
 */
public final class EqualizerPanel {

    public final FrameLayout rootView;
    private Equalizer equalizer;

    public EqualizerPanel(Context context, int audioSessionId) {
        // Sizes are given in dp and multiplied by this density to get pixels, e.g. 16 dp gives 32
        // px at density 2.0.
        float density = context.getResources().getDisplayMetrics().density;

        rootView = new FrameLayout(context);
        rootView.setBackgroundColor(0x99000000);
        rootView.setVisibility(View.GONE);

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(0xEE212121);
        int padding = Math.round(16 * density);
        panel.setPadding(padding, padding, padding, padding);
        // Taps inside the panel stop here and do not reach rootView.
        panel.setClickable(true);
        rootView.addView(panel, new FrameLayout.LayoutParams(Math.round(320 * density),
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        TextView title = new TextView(context);
        title.setText("Equalizer");
        title.setTextColor(Color.WHITE);
        title.setTextSize(18);
        panel.addView(title);

        // The constructor throws when the device has no equalizer for this session; the panel
        // then shows only its title.
        try {
            equalizer = new Equalizer(0, audioSessionId);
            equalizer.setEnabled(true);
        } catch (RuntimeException e) {
            equalizer = null;
        }

        if (equalizer != null) {
            // Android reports band levels in millibels. The SeekBar runs from 0 to max - min, so
            // progress is the level shifted by minLevel. For example, with a range of -1500 to
            // 1500 the max is 3000, and a flat band at level 0 sits at progress 1500.
            final short minLevel = equalizer.getBandLevelRange()[0];
            short maxLevel = equalizer.getBandLevelRange()[1];
            for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
                LinearLayout row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.CENTER_VERTICAL);

                TextView label = new TextView(context);
                label.setTextColor(Color.WHITE);
                // getCenterFreq gives milliHertz.
                int hertz = equalizer.getCenterFreq(band) / 1000;
                label.setText(hertz < 1000 ? hertz + " Hz" : hertz / 1000 + " kHz");
                row.addView(label, new LinearLayout.LayoutParams(Math.round(64 * density),
                        ViewGroup.LayoutParams.WRAP_CONTENT));

                SeekBar seekBar = new SeekBar(context);
                seekBar.setMax(maxLevel - minLevel);
                // An effect that cannot report a band's level shows the band flat.
                short level = 0;
                try {
                    level = equalizer.getBandLevel(band);
                } catch (RuntimeException e) {
                }
                seekBar.setProgress(level - minLevel);
                // A final copy of the loop counter, which the listener needs because it outlives
                // this pass of the loop.
                final short bandIndex = band;
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // This undoes the shift made when the SeekBar was set: progress 1500 with
                        // minLevel -1500 sets the band to 0 millibels.
                        equalizer.setBandLevel(bandIndex, (short) (progress + minLevel));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
                row.addView(seekBar, new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1));

                panel.addView(row);
            }
        }

        // Only an Activity can take the overlay here; for any other context the caller must add
        // rootView to a layout.
        if (context instanceof Activity) {
            ((Activity) context).addContentView(rootView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void setVisible(boolean visible) {
        rootView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
