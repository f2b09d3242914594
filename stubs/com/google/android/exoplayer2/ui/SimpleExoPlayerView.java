// Stand-in for ExoPlayer 2 (not served): the player view. It draws no picture; it holds the player, the resize mode, a subtitle view and the controller.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.w;

public class SimpleExoPlayerView extends FrameLayout {
    private final SubtitleView subtitleView;
    private final a_2 controller;
    private w player;
    private int resizeMode;

    public SimpleExoPlayerView(Context context) {
        this(context, null);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        subtitleView = new SubtitleView(context);
        addView(subtitleView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        controller = new a_2(context);
        addView(controller, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public SubtitleView getSubtitleView() {
        return subtitleView;
    }

    public w getPlayer() {
        return player;
    }

    public void setPlayer(w player) {
        this.player = player;
    }

    /** Resize mode: 0 fit, 1 fixed width, 2 fixed height, 3 fill, 4 zoom. */
    public void setResizeMode(int resizeMode) {
        this.resizeMode = resizeMode;
    }

    public int getResizeMode() {
        return resizeMode;
    }

    /** Hides the controller. */
    public void a() {
        controller.setVisibility(View.GONE);
    }
}
