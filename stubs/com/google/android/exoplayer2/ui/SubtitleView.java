// Stand-in for ExoPlayer 2 (not served): the subtitle view of SimpleExoPlayerView, showing the current cues' text.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.google.android.exoplayer2.h.b_2;

import java.util.ArrayList;
import java.util.List;

public final class SubtitleView extends TextView {

    public SubtitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        setTextColor(Color.WHITE);
    }

    /** Shows the cues' text, one cue per line; null or empty clears it. */
    public void setCues(List<b_2> cues) {
        List<CharSequence> lines = new ArrayList<>();
        if (cues != null) {
            for (b_2 cue : cues) {
                lines.add(cue.a);
            }
        }
        setText(TextUtils.join("\n", lines));
    }
}
