package com.bravoria.hdplayer.videoplayer.Utils;

import android.support.v7.widget.Toolbar;

/**
 * Keeps a toolbar clear of the status bar when the screen is drawn under it.
 */
public class ToolbarUtils {

    public static void setup(Toolbar toolbar) {
        int id = toolbar.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBar = id > 0 ? toolbar.getResources().getDimensionPixelSize(id) : 0;
        toolbar.setPadding(toolbar.getPaddingLeft(), statusBar, toolbar.getPaddingRight(), toolbar.getPaddingBottom());
    }
}
