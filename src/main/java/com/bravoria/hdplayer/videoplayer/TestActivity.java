/*
 * Minimal screen that inflates testlayout and hands its toolbar to ToolbarUtils.setup.
 */
package com.bravoria.hdplayer.videoplayer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.bravoria.hdplayer.videoplayer.Utils.ToolbarUtils;

public class TestActivity extends AppCompatActivity {
    private Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.testlayout);

        /**
         * Toolbar initialization and setup
         */
        toolbar = (Toolbar) findViewById(R.id.demo_pager_toolbar);


        // Must follow setContentView, because the toolbar is looked up inside testlayout.
        ToolbarUtils.setup(toolbar);
    }


}
