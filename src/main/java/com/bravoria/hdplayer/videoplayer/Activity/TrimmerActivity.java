/*
 * Hosts a K4LVideoTrimmer view for the video whose path and length arrive as the EXTRA_VIDEO_PATH
 * and EXTRA_VIDEO_DURATION extras, and registers this activity as both of the trimmer's listeners.
 * f() shows a non-cancelable progress dialog, and a(Uri), g() and a(String) each cancel it. When
 * given a saved file, a(Uri) adds it to the media store, opens a chooser to play it as video/mp4,
 * sets result 101 and finishes; g() finishes without setting a result.
 */
package com.bravoria.hdplayer.videoplayer.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.bravoria.hdplayer.videoplayer.R;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import java.io.File;

import life.knowledge4.videotrimmer.K4LVideoTrimmer;
import life.knowledge4.videotrimmer.a.a_2;
import life.knowledge4.videotrimmer.a.d;

public class TrimmerActivity extends AppCompatActivity implements  a_2,d {

    private K4LVideoTrimmer   videoTrimmer;

    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trimmer);

        String videoPath = "";
        // Used when the intent is missing or lacks the extra, and passed to setMaxDuration.
        int  duration = 100;


        Intent intent = getIntent();
        if (intent != null)
        {
            videoPath = intent.getStringExtra("EXTRA_VIDEO_PATH");
            duration = intent.getIntExtra("EXTRA_VIDEO_DURATION", 100);
        }

        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the user cannot dismiss it; only the callbacks below close it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.trimming_progress));

        videoTrimmer = (K4LVideoTrimmer) findViewById(R.id.timeLine);

        if (videoTrimmer != null) {
            videoTrimmer.setMaxDuration(duration);
            videoTrimmer.setOnTrimVideoListener(this);
            videoTrimmer.setOnK4LVideoListener(this);

            File videoFileObject = new File(videoPath);
            // The video is only loaded if the file exists. Otherwise a toast is shown, and the
            // activity stays open with an empty trimmer.
            if (videoFileObject.exists()) {
            	videoTrimmer.setVideoURI(Uri.parse(videoPath));
            	videoTrimmer.setVideoInformationVisibility(true);
            }
            else {
            	Toast.makeText(this, "Can't find a file. Please try again later.", Toast.LENGTH_SHORT).show();
			}
        }
    }

    @Override
    public void f() {
        progressDialog.show();
    }

    @Override
    public void a(final Uri uri) {
        progressDialog.cancel();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	// The media scan and the saved-location toast run only when the URI and its path
            	// are non-null.
            	if (uri!=null && uri.getPath()!=null)
			{
				// Refresh the media store
				MediaScannerConnection.scanFile(TrimmerActivity.this, new String[] { uri.getPath() }, null, new MediaScannerConnection.OnScanCompletedListener()
				{
					@Override
					public void onScanCompleted(String path, Uri uri)
					{
						// Nothing to do in here
					}
				});

				Toast.makeText(TrimmerActivity.this, getString(R.string.video_saved_at, uri.getPath()), Toast.LENGTH_SHORT).show();
			}

                try
                {
                    // Any failure from the analytics call is swallowed, so it cannot stop the save
                    // flow.
                    Answers.getInstance().logCustom(new CustomEvent("Cut Video Success"));
                }
                catch (Exception e)
                {
                    // logging is optional
                }
            }
        });

        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        i.setDataAndType(uri, "video/mp4");
        startActivity(Intent.createChooser(i, "Open Video"));

        // SubFolderActivity checks for 101, together with request code 100, to reload its folder
        // and possibly load an ad.
        setResult(101);
        finish();
    }

    @Override
    public void g() {
        progressDialog.cancel();

        // After closing the dialog, g() finishes without calling setResult, so the caller receives
        // the default cancelled result.
        K4LVideoTrimmer.a();
        finish();
    }

    @Override
    public void a(final String message) {
        // The message is shown as a short toast; the activity stays open so the user can try
        // again.
        progressDialog.cancel();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(TrimmerActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

	@Override
	public void h() {
		runOnUiThread(new Runnable() {
		      @Override
		      public void run() {
		    	  // Runs on the UI thread through runOnUiThread, since toasts must be shown from
		    	  // the main thread.
		    	  Toast.makeText(TrimmerActivity.this, "onVideoPrepared", Toast.LENGTH_SHORT).show();
		      }
		    });
}
}
