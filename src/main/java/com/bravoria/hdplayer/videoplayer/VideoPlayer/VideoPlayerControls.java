/*
 * Drives the custom controller of the DemoPlayer activity that is passed in as the Context. It
 * wires the bottom buttons to onClick, the seek bar to player seeks, and swipes on a touch view to
 * seeking, stream volume and window brightness. Two self-reposting runnables carry the timing:
 * progressUpdater runs every 200 ms through updateProgressBar, which also detects the end of a
 * video, and sleepCountdownTask runs every second through updateSleepTimer. overlayHandler queues
 * the delayed work of hiding controls, applying a pending seekPosition and hiding the gesture
 * boxes. The locked flag decides what showControls and hideControls may reveal, and both switch
 * fullscreen through setOverlayVisible.
 */
package com.bravoria.hdplayer.videoplayer.VideoPlayer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bravoria.hdplayer.videoplayer.Advertize.InterstitialAds;
import com.bravoria.hdplayer.videoplayer.AppController;
import com.bravoria.hdplayer.videoplayer.Equalizer.EqualizerPanel;
import com.bravoria.hdplayer.videoplayer.R;
import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.w;
import com.google.android.gms.ads.AdView;

/**
 * One instance is the click listener for all nine bottom buttons; onClick tells them apart by view
 * id.
 */
public final class VideoPlayerControls implements View.OnClickListener {

    private static final String TAG = "VideoPlayerControls";

    /**
     * Message codes for overlayHandler. Each is removed before it is sent again, so at most one of
     * each kind is pending.
     */
    private static final int MSG_FADE_OUT_ID = 2;
    private static final int MSG_SEEK_ID = 3;
    private static final int MSG_HIDE_BOXES_ID = 4;

    /**
     * onSingleTapUp reads this to choose between showing and hiding. showControls always sets it,
     * but hideControls clears it only when unlocked, so while locked every tap takes the hide
     * branch.
     */
    private boolean controlsVisible;
    private boolean locked = false;
    /**
     * Milliseconds before the MSG_FADE_OUT_ID scheduled by showControls hides the controls; with 0
     * no fade is scheduled.
     */
    private int hideDelay = 5000;
    /**
     * -1 means the value is not yet captured for the current swipe. The first volume or brightness
     * step stores the starting value, and endGesture puts back -1, so each swipe works relative to
     * where it began.
     */
    private float initialBrightness = -1.0F;
    private int initialVolume = -1;
    /**
     * Pending seek target in ms from a horizontal swipe, or -1 for none. MSG_SEEK_ID applies it
     * and sets -1 again.
     */
    private long seekPosition = -1L;
    int mode = 0;

    /**
     * Entry point of the 200 ms progress loop. updateProgressBar reposts this same object, so
     * removeCallbacks(progressUpdater) stops the loop wherever it was started.
     */
    protected final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgressBar();
        }
    };

    com.google.android.exoplayer2.ui.a_2.c controllerVisibilityListener = new com.google.android.exoplayer2.ui.a_2.c() {
        @Override
        public void a(int visibility) {
            // Showing the controller clears the fullscreen state, and any other
            // value sets it again.
            if (visibility == View.VISIBLE) {
                setOverlayVisible(false);
            } else {
                setOverlayVisible(true);
            }
        }
    };

    /**
     * Handles hiding the controls, applying a pending seek and hiding the gesture overlays.
     */
    private Handler overlayHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The handler is bound to the main looper, so these view changes run on the UI thread
            // whichever thread sent the message.
            switch (msg.what) {
                case MSG_FADE_OUT_ID:
                    hideControls();
                    break;
                case MSG_SEEK_ID:
                    if (seekPosition >= 0) {
                        activity.player.a((long) (int) seekPosition);
                        // Cleared after use, so a later MSG_SEEK_ID without a new swipe does not
                        // seek again.
                        seekPosition = -1;
                    }
                    break;
                case MSG_HIDE_BOXES_ID:
                    // All three boxes are hidden together, whichever one the swipe showed.
                    viewFinder.findView(R.id.app_video_volume_box).hide();
                    viewFinder.findView(R.id.app_video_brightness_box).hide();
                    viewFinder.findView(R.id.app_video_fastForward_box).hide();
                    break;
            }
        }
    };

    /**
     * Index chosen in the sleep-timer list. 0 means off, 5 makes updateSleepTimer follow the
     * video's remaining time, and any other value counts sleepSecondsLeft down.
     */
    int sleepTimerOption = 0;
    /**
     * Seconds left for the counted options. SleepTimerSelectListener sets it, and each tick
     * decrements it before showing it.
     */
    int sleepSecondsLeft = 0;

    /**
     * updateSleepTimer reposts this runnable one second later, until the timer is off or the
     * player closes.
     */
    protected final Runnable sleepCountdownTask = new Runnable() {
        @Override
        public void run() {
            updateSleepTimer();
        }
    };

    Context context;
    private final InterstitialAds adController;
    DemoPlayer activity;
    private final ViewFinder viewFinder;
    /**
     * Width in pixels, read once at construction. A swipe starting right of half this width
     * changes volume; one starting left of it changes brightness.
     */
    private final int screenWidth;
    final SimpleExoPlayerView playerView;
    final w exoPlayer;
    protected final EqualizerPanel equalizerPanel;
    final AudioManager audioManager;
    /**
     * Top step of the music stream; slider and swipe percentages are scaled by it into volume
     * steps.
     */
    final int maxVolume;
    public GestureDetector gestureDetector;
    protected LinearLayout bufferingLayout;
    protected LinearLayout bottomControllerLayout;
    protected AppCompatImageView playButton;
    protected ImageButton rewindButton;
    protected ImageButton fastForwardButton;
    protected ImageButton nextButton;
    protected ImageButton previousButton;
    protected AppCompatImageView volumeButton;
    protected AppCompatImageView sleepTimerButton;
    protected TextView sleepTimeText;
    protected ImageView rotateButton;
    protected ImageView lockButton;
    private TextView positionText;
    private TextView durationText;
    ImageView fullscreenButton;
    public SeekBar seekBar;
    /**
     * Both handlers are created with new Handler() in the constructor, so they bind to that
     * thread's Looper. sleepHandler runs sleepCountdownTask and progressHandler runs
     * progressUpdater.
     */
    protected Handler sleepHandler;
    protected Handler progressHandler;
    /**
     * Shown each time the play button pauses playback. Its banner is loaded once at construction
     * and again after every dismissal.
     */
    private Dialog adDialog;
    private AdView adView;

    /**
     * Initialise the custom controller of the given player Activity.
     */
    public VideoPlayerControls(Context context) {
        // The context must be the DemoPlayer itself because it is cast below. That activity's
        // playerView, player and playlistItems must already be set, since construction reads them.
        this.context = context;
        adController = new InterstitialAds(context);
        activity = (DemoPlayer) context;
        viewFinder = new ViewFinder(activity);
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        playerView = activity.playerView;
        exoPlayer = activity.player;

        // The panel is built from exoPlayer.l. Tapping its root view unlocks the controls and
        // hides the panel.
        equalizerPanel = new EqualizerPanel(context, exoPlayer.l);
        equalizerPanel.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setLocked(false);
                equalizerPanel.setVisible(false);
            }
        });

        // The volume dialog and the right-side swipe both read and write this music stream.
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        /**
         * Gestures on the touch view control seeking, volume and brightness.
         */
        gestureDetector = new GestureDetector(activity, new GestureListener());
        // Events go to the gesture detector first. Only an ACTION_UP that it did not consume runs
        // endGesture, which applies a swipe's pending seek. Returning false leaves unconsumed
        // events to the view.
        viewFinder.findView(R.id.touch_view).view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (gestureDetector.onTouchEvent(event)) {
                    return true;
                }
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    Log.d(TAG, "onTouch: End");
                    endGesture();
                }
                return false;
            }
        });

        bufferingLayout = activity.findViewById(R.id.buffering_progress_layout);
        bottomControllerLayout = activity.findViewById(R.id.bottom_playback_controller_root);

        /**
         * Decide from where to get the custom Controller Layout
         */
        if (AppController.isProgressBarPositionEnabled()) {
            // Either layout is inflated into bottomControllerLayout before the button lookups
            // below. Those lookups search the whole activity, so they find views from whichever
            // layout was added.
            View bottomControllerView = LayoutInflater.from(context).inflate(R.layout.progressbelowbutton, bottomControllerLayout, false);
            bottomControllerLayout.addView(bottomControllerView);
        } else {
            View bottomControllerView = LayoutInflater.from(context).inflate(R.layout.progressabovebutton, bottomControllerLayout, false);
            bottomControllerLayout.addView(bottomControllerView);
        }

        /**
         * Get Reference to the Bottom Controller Buttons
         */
        playButton = activity.findViewById(R.id.exo_play_custom);
        rewindButton = activity.findViewById(R.id.exo_rew_custom);
        fastForwardButton = activity.findViewById(R.id.exo_ffwd_custom);
        nextButton = activity.findViewById(R.id.exo_next_custom);
        previousButton = activity.findViewById(R.id.exo_prev_custom);
        volumeButton = activity.findViewById(R.id.volume_control);
        sleepTimerButton = activity.findViewById(R.id.sleep_timer);
        sleepTimeText = activity.findViewById(R.id.txt_sleep_time);
        Log.d(TAG, "onTimelineChanged: CurrentPosistion : " + exoPlayer.e());

        rotateButton = activity.findViewById(R.id.exo_rotate_controller);
        lockButton = activity.findViewById(R.id.exo_lock_controller);

        /**
         * Set On Click Listeners of the Bottom Controller Buttons
         */
        playButton.setOnClickListener(this);
        rewindButton.setOnClickListener(this);
        fastForwardButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        volumeButton.setOnClickListener(this);
        sleepTimerButton.setOnClickListener(this);
        rotateButton.setOnClickListener(this);
        lockButton.setOnClickListener(this);

        /**
         * Disable PreviousButton on First Video
         * Disable NextButton on Last Video
         */
        if (exoPlayer.e() == 0) {
            previousButton.setEnabled(false);
        } else {
            previousButton.setEnabled(true);
        }

        if (activity.playlistItems.size() - 1 == exoPlayer.e()) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
        }

        /**
         * Initialise Text View for Position, Duration and Seekbar. And Fullscreen imageview.
         */
        positionText = activity.findViewById(R.id.exo_position_custom);
        durationText = activity.findViewById(R.id.exo_duration_custom);

        fullscreenButton = activity.findViewById(R.id.exo_fullscreen);
        seekBar = activity.findViewById(R.id.exo_progress_custom);

        /**
         * Initialise Seekbar and Set the Seekbar Appearance Accordingly to the UI Theme
         */

        if (AppController.getProgressBarStyle() == 0) {
            // Style 0 uses the flat drawable with no thumb; any other value uses the custom
            // drawable and its thumb.
            seekBar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.custom_flat_progressbar));
            seekBar.setThumb(null);
        } else {
            seekBar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.custom_progress));
            seekBar.setThumb(activity.getResources().getDrawable(R.drawable.customseekbar_thumb));
        }
        // The maximum is read once from player.f() cast to int. updateProgressBar sets progress
        // from exoPlayer.g() on the same scale.
        seekBar.setMax((int) activity.player.f());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek. The setProgress calls from updateProgressBar arrive with fromUser
                // == false, so they do not feed back into a seek.
                if (fromUser) {
                    // getProgress() equals the progress argument here. updateProgressBar then
                    // refreshes both time labels at once, and it also posts progressUpdater again.
                    exoPlayer.a((long) seekBar.getProgress());
                    updateProgressBar();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        /**
         * Initialise Handlers used for Updating the Seekbar Progress and the Sleep Timer
         */
        sleepHandler = new Handler();
        progressHandler = new Handler();

        /**
         * Update the Seekbar and Time Tracker
         */
        progressHandler.postDelayed(progressUpdater, 200);

        /**
         * Initialise the Ad Dialog and load its banner.
         */
        adDialog = new Dialog(context);
        adDialog.setCancelable(true);
        adDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        adDialog.setContentView(R.layout.ads_dialog);
        adDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        adDialog.getWindow().getAttributes().windowAnimations = R.style.confirmDeleteAnimation;
        adDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        adView = adDialog.findViewById(R.id.adView);
        adController.loadBannerAd(adView);
        adDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (adController != null && adView != null) {
                    adController.loadBannerAd(adView);
                }
            }
        });

        /**
         * Show the Controls
         */
        showControls();
    }

    /**
     * This Method is used to Update the Seekbar and Time
     */
    public void updateProgressBar() {
        // Each run formats f() as the total and g() as the current time, moves the seek bar and
        // reposts itself 200 ms later. The end of a video is detected when both strings match,
        // which happens within the same second: f() 65400 and g() 65000 both give "01:05". Values
        // of 0 or less both give "00:00" and take the same path. An exception before the repost
        // ends the loop, because the outer catch only swallows it.
        try {
            long duration = exoPlayer == null ? 0 : exoPlayer.f();
            long position = exoPlayer == null ? 0 : exoPlayer.g();

            String total = (formatTime(duration)); // total time in MM:SS format
            String current = formatTime(position); // current position in MM:SS format

            positionText.setText(current);
            durationText.setText(total);
            seekBar.setProgress((int) exoPlayer.g()); // progress of seekbar
            // The repost comes before the end check so that the check can cancel this same post.
            progressHandler.postDelayed(progressUpdater, 200);

            if (total.equalsIgnoreCase(current)) {
                progressHandler.removeCallbacks(progressUpdater);

                try {
                    Log.d(TAG, "updateProgressBar: CompletedTrack.");
                    // Marks the playlistItems entry at index exoPlayer.e(). Lookup failures are
                    // ignored, so they cannot block the finish below.
                    if (activity.playlistItems != null && activity.playlistItems.size() > 0) {
                        // The completed item is the playlist entry at index exoPlayer.e().
                        String path = activity.playlistItems.get(exoPlayer.e()).path;
                        if (path != null && !path.equalsIgnoreCase("")) {
                            AppController.markVideoCompleted(path);
                        }

                    }
                } catch (Exception e) {

                }

                /**
                 * Finish the Activity after the current Video ends unless Auto Play Next is enabled.
                 */
                if (!AppController.isAutoPlayNextEnabled()) {
                    // With auto play on, the activity stays open but the loop is stopped. Only a
                    // later post of progressUpdater restarts it, as the play button and a seek bar
                    // drag do.
                    activity.finish();
                }
            }

        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {

        // Stays 0 when exoPlayer is null and, for rewind, when g() is under 10 s, so those cases
        // seek to the start.
        long position = 0L;

        switch (v.getId()) {

            case R.id.exo_ffwd_custom:
                if (exoPlayer != null) {
                    // The forward jump is clamped to f(). With g() 55000 and f() 60000, 65000
                    // exceeds the limit, so the seek goes to 60000.
                    if (exoPlayer.g() + 10 * 1000 <= exoPlayer.f()) {
                        position = exoPlayer.g() + 10 * 1000;
                    } else {
                        position = exoPlayer.f();
                    }
                }
                activity.player.a((long) (int) position);
                break;

            case R.id.exo_lock_controller:
                // Same effect as setLocked(!locked).
                locked = !locked;
                lockButton.setImageResource(locked ? R.drawable.lock : R.drawable.unlock);
                if (locked) {
                    hideControls();
                } else {
                    showControls();
                }
                break;

            case R.id.exo_next_custom:
                // Any exception in this case, such as from the playlist lookup, is swallowed, and
                // the click does nothing more.
                try {
                    // savePlaybackPosition runs before the bounds check, so it is also called when
                    // no next video exists.
                    activity.savePlaybackPosition();
                    int nextIndex = exoPlayer.e() + 1;
                    if (nextIndex < activity.playlistItems.size()) {
                        exoPlayer.a(nextIndex, 0L);
                        String path = activity.playlistItems.get(nextIndex).path;
                        if (path != null && !path.equalsIgnoreCase("")) {
                            // resumeFromPosition is skipped for a null or empty path, even though the
                            // player has already moved to nextIndex.
                            activity.resumeFromPosition(nextIndex, path);
                        }
                    } else {
                        Toast.makeText(context, "No more next Videos", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {

                }
                break;

            case R.id.exo_play_custom:

                // The toggle follows activity.isPlaying rather than asking the player. Pausing
                // stops the progress loop and shows adDialog; resuming restarts the loop after 200
                // ms.
                if (activity.isPlaying) {
                    activity.isPlaying = false;
                    exoPlayer.a(false);
                    playButton.setImageResource(R.drawable.ic_play_video);
                    progressHandler.removeCallbacks(progressUpdater);
                    adDialog.show();
                } else {
                    activity.isPlaying = true;
                    exoPlayer.a(true);
                    playButton.setImageResource(R.drawable.exo_controls_pause);
                    progressHandler.postDelayed(progressUpdater, 200);
                }
                break;

            case R.id.exo_prev_custom:
                activity.savePlaybackPosition();
                // savePlaybackPosition also runs here before the bounds check. Unlike the next
                // case, there is no try block, so an exception from the playlist lookup is not
                // caught here.
                int previousIndex = exoPlayer.e() - 1;
                if (previousIndex >= 0) {
                    exoPlayer.a(previousIndex, 0L);
                    String path = activity.playlistItems.get(previousIndex).path;
                    if (path != null && !path.equalsIgnoreCase("")) {
                        activity.resumeFromPosition(previousIndex, path);
                    }
                } else {
                    Toast.makeText(context, "No more prev Videos", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.exo_rew_custom:
                // With g() 25000 the target is 15000; with g() 8000 the target stays 0.
                if (exoPlayer != null && exoPlayer.g() >= 10 * 1000) {
                    position = exoPlayer.g() - 10 * 1000;
                }
                activity.player.a((long) (int) position);
                break;

            case R.id.exo_rotate_controller:
                // Requests the opposite of the current orientation, and any orientation that is
                // not portrait leads to portrait.
                if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;

            case R.id.sleep_timer:

                // A failure to log the analytics event is swallowed, so the dialog still opens.
                try {
                    Answers.getInstance().logCustom(new CustomEvent("SleepTimer Dialog"));
                } catch (Exception ex) {

                }

                // Positions in sleeptimerlist are the indices that SleepTimerSelectListener
                // switches on, so the array order and that switch must stay aligned.
                String[] items = activity.getResources().getStringArray(R.array.sleeptimerlist);
                MaterialDialog.Builder dialog = new MaterialDialog.Builder(context);

                dialog.title(R.string.sleep_timer);
                dialog.items(items).itemsCallback(new SleepTimerSelectListener(this, items));
                dialog.negativeText("Cancel");
                dialog.show();
                dialog.onNegative(new SleepDialogDismissClick(this));
                break;

            case R.id.volume_control:

                try {
                    Answers.getInstance().logCustom(new CustomEvent("Volume Dialog"));
                } catch (Exception ex) {

                }

                /**
                 * Show Volume Control Dialog on Click of Volume Button
                 */
                Dialog dialogVolume = new Dialog(context);
                dialogVolume.setCancelable(true);
                dialogVolume.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogVolume.setContentView(R.layout.volumecontrol_layout);
                dialogVolume.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialogVolume.getWindow().getAttributes().windowAnimations = R.style.confirmDeleteAnimation;
                dialogVolume.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

                ImageView close = dialogVolume.findViewById(R.id.volumeControl_close);
                TextView current = dialogVolume.findViewById(R.id.txt_currentVolume);
                SeekBar v_seekbar = dialogVolume.findViewById(R.id.playbackspeed_progress);
                v_seekbar.setMax(100);
                // Progress is set before the listener is attached below, so opening the dialog
                // does not write the volume back. With volume 7 of 15, integer division gives
                // 100*7/15 = 46.
                v_seekbar.setProgress(100 * audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / maxVolume);
                current.setText(v_seekbar.getProgress() + "%");
                v_seekbar.setOnSeekBarChangeListener(new VolumeSeekListener(this, current));
                close.setOnClickListener(new VolumeDialogDismissClick(this, dialogVolume));

                // A failure to show is logged and otherwise ignored.
                try {
                    dialogVolume.show();
                } catch (Exception e) {
                    Log.d(TAG, "VolumeControlDialog: ");
                    e.printStackTrace();
                }

                break;
        }
    }


    /**
     * Sets the lock state directly, where the lock button flips it, then shows or hides what the
     * new state allows.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
        lockButton.setImageResource(locked ? R.drawable.lock : R.drawable.unlock);
        if (locked) {
            hideControls();
        } else {
            showControls();
        }
    }

    /**
     * Shows the controls in the player. If {@code hideDelay} is not 0 then a timer is
     * started to automatically hide the controls.
     */
    private void showControls() {
        // When locked, only the touch view, bottom bar and rotate button change, and no fade is
        // scheduled. When unlocked, fullscreen is left, everything is shown and the hide timer
        // restarts, because removeMessages drops a pending fade before a new one is queued.
        if (locked) {
            viewFinder.findView(R.id.touch_view).view.setClickable(false);
            bottomControllerLayout.setVisibility(View.GONE);
            rotateButton.setVisibility(View.GONE);
        } else {
            setOverlayVisible(false);
            viewFinder.findView(R.id.touch_view).view.setClickable(true);
            bottomControllerLayout.setVisibility(View.VISIBLE);
            rotateButton.setVisibility(View.VISIBLE);
            viewFinder.findView(R.id.custom_control_root).show();
            if (hideDelay != 0) {
                overlayHandler.removeMessages(MSG_FADE_OUT_ID);
                overlayHandler.sendMessageDelayed(overlayHandler.obtainMessage(MSG_FADE_OUT_ID), hideDelay);
            }
        }
        controlsVisible = true;
    }

    /**
     * Hides the controls in the player if it's visible.
     */
    protected final void hideControls() {
        // Fullscreen is entered before the lock check, in both branches. When locked, the bottom
        // bar and rotate button are hidden and controlsVisible is left as it was. When unlocked,
        // they stay visible and only custom_control_root is hidden.
        setOverlayVisible(true);

        if (locked) {
            viewFinder.findView(R.id.touch_view).view.setClickable(false);
            bottomControllerLayout.setVisibility(View.GONE);
            rotateButton.setVisibility(View.GONE);
        } else {
            viewFinder.findView(R.id.touch_view).view.setClickable(true);
            bottomControllerLayout.setVisibility(View.VISIBLE);
            rotateButton.setVisibility(View.VISIBLE);
            viewFinder.findView(R.id.custom_control_root).hide();
            controlsVisible = false;
        }
    }

    /**
     * Shows or hides the ActionBar and toggles the fullscreen flags.
     *
     * @param isVisible true = hide ActionBar, add fullscreen flags; false = show ActionBar,
     *                  remove fullscreen flags.
     */
    private void setOverlayVisible(boolean isVisible) {
        // Only an AppCompatActivity gets the action bar call. The fullscreen flags are updated
        // for any activity.
        if (activity instanceof AppCompatActivity) {
            final android.support.v7.app.ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                if (isVisible) {
                    actionBar.hide();
                } else {
                    actionBar.show();
                }
            }
        }
        // Even if not ActionBar, update the Fullscreen flag
        setFullscreenFlag(isVisible);
    }

    /**
     * FLAG_FULLSCREEN is changed on the attributes object and written back, while
     * FLAG_LAYOUT_NO_LIMITS goes through addFlags or clearFlags. The two are always set together
     * and cleared together.
     */
    private void setFullscreenFlag(boolean isVisible) {
        if (activity != null) {
            Window window = activity.getWindow();
            WindowManager.LayoutParams attrs = window.getAttributes();
            if (isVisible) {
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                window.setAttributes(attrs);
                window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            } else {
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                window.setAttributes(attrs);
                window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
        }
    }

    /**
     * Converts milliseconds to MM:SS, or to HH:MM:SS from one hour on: 65000 gives "01:05" and
     * 3725000 gives "01:02:05". Zero, negatives and anything under 1000 give "00:00", since
     * seconds truncate.
     */
    public static String formatTime(long milliSeconds) {
        if (milliSeconds > 0) {
            try {
                int seconds = (int) (milliSeconds / 1000) % 60;
                int minutes = (int) ((milliSeconds / (1000 * 60)) % 60);
                int hours = (int) (milliSeconds / (1000 * 60 * 60));
                if (hours > 0) {
                    return String.format("%02d:%02d:%02d", hours, minutes, seconds);
                } else {
                    return String.format("%02d:%02d", minutes, seconds);
                }
            } catch (Exception e) {
                return "00:00";
            }
        } else {
            return "00:00";
        }
    }

    /**
     * Update Sleep Timer Text and Finishes the Activity when the Timer runs out.
     */
    protected final void updateSleepTimer() {
        // Each tick takes one branch by sleepTimerOption, then reposts itself unless the option is
        // 0 or the activity is finishing.
        if (sleepTimerOption == 0) {
            sleepTimeText.setVisibility(View.GONE);
            sleepHandler.removeCallbacks(sleepCountdownTask);
        } else if (sleepTimerOption == 5) {

            long totalDuration = exoPlayer == null ? 0 : exoPlayer.f();
            long currentDuration = exoPlayer == null ? 0 : exoPlayer.g();

            // The remaining time is f() minus g(). Anything under one second formats as "00:00"
            // and finishes the activity below.
            String remain = formatTime(totalDuration - currentDuration); // remaining time in MM:SS format
            sleepTimeText.setText(remain);

            String total = (formatTime(totalDuration)); // total time in MM:SS format
            String current = formatTime(currentDuration); // current position in MM:SS format

            if (remain.equalsIgnoreCase("00:00")) {
                if (activity != null) {
                    activity.finish();
                }
            }

            // The same end-of-video test as in updateProgressBar; here it also stops both loops
            // after finishing.
            if (total.equalsIgnoreCase(current)) {

                if (activity != null) {
                    activity.finish();
                }

                progressHandler.removeCallbacks(progressUpdater);
                sleepHandler.removeCallbacks(sleepCountdownTask);
            }

        } else {
            /**
             * Decrement 1 second after each Updates.
             */
            sleepSecondsLeft--;
            String timerTxt = formatTime((sleepSecondsLeft * 1000));
            sleepTimeText.setText(timerTxt);

            /**
             * Finish the Activity and Stop the Sleep Timer and Progress Updater Handler
             * if Seconds Completed.
             */
            if (sleepSecondsLeft <= 0) {

                if (activity != null) {
                    activity.finish();
                }

                progressHandler.removeCallbacks(progressUpdater);
                sleepHandler.removeCallbacks(sleepCountdownTask);
            }
        }
        // finish() above makes isFinishing() true, so the tick that ends the activity is the last
        // one.
        if (sleepTimerOption != 0 && (activity == null || !activity.isFinishing())) {
            sleepHandler.postDelayed(sleepCountdownTask, 1000);
        }
    }

    /**
     * Resets the gesture state, applies a pending seek and hides the overlays shortly after.
     */
    private void endGesture() {
        // The values are reset so the next swipe captures a new starting volume and brightness. A
        // pending seek is sent at once, replacing any queued one. The boxes hide 500 ms later, and
        // a gesture that ends sooner restarts that delay.
        initialVolume = -1;
        initialBrightness = -1.0f;
        if (seekPosition >= 0) {
            overlayHandler.removeMessages(MSG_SEEK_ID);
            overlayHandler.sendEmptyMessage(MSG_SEEK_ID);
        }
        overlayHandler.removeMessages(MSG_HIDE_BOXES_ID);
        overlayHandler.sendEmptyMessageDelayed(MSG_HIDE_BOXES_ID, 500);
    }

    /**
     * Handles taps and scroll gestures (seek, volume, brightness) on the touch view.
     */

    public final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * onDown sets it and the first onScroll clears it, so direction and side are fixed once
         * per gesture.
         */
        private boolean newGesture;
        private boolean startsOnRight;
        private boolean horizontalScroll;

        @Override
        public boolean onDown(MotionEvent e) {
            newGesture = true;
            return super.onDown(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Deltas run from the first down event e1, not from the last step, so each scroll step
            // sets a value measured from where the swipe began. deltaY is positive when the finger
            // has moved up.
            float oldX = e1.getX();
            float deltaY = e1.getY() - e2.getY();
            float deltaX = oldX - e2.getX();

            // On new gesture check whether it's horizontal or vertical and left or right
            if (newGesture) {
                // Only the first scroll step decides the direction, so a swipe that starts
                // sideways stays a seek even if it turns vertical.
                horizontalScroll = Math.abs(distanceX) >= Math.abs(distanceY);
                startsOnRight = oldX > screenWidth * 0.5f;
                newGesture = false;
            }

            if (horizontalScroll) {
                // Fast-forward/rewind
                float percentage = -deltaX / playerView.getWidth();
                long currentPosition = playerView.getPlayer().g();
                long duration = playerView.getPlayer().f();
                long MAX_VIDEO_LENGTH_PER_SCROLL = 100000L;
                // A full-width swipe reaches at most 100000 ms, and never more than the time left
                // after g(), in both directions. Width 1000, a drag right of 250, g() 20000 and
                // f() 300000 give 0.25 × 100000 = 25000, so the target is 45000. With g() 290000,
                // a full-width drag left reaches only 10000 back.
                long deltaMax = Math.min(MAX_VIDEO_LENGTH_PER_SCROLL, duration - currentPosition);
                long delta = (long) (deltaMax * percentage);
                seekPosition = currentPosition + delta;
                if (seekPosition > duration) seekPosition = duration;
                else if (seekPosition <= 0) {
                    seekPosition = 0;
                    delta = -currentPosition;
                }

                // The cast applies to delta before the division, and integer division truncates
                // toward zero, so a change under one second shows no box.
                int showDelta = (int) delta / 1000;
                if (showDelta != 0) {
                    viewFinder.findView(R.id.app_video_fastForward_box).show();
                    String text = showDelta > 0 ? ("+" + showDelta) : ("" + showDelta);
                    viewFinder.findView(R.id.app_video_fastForward).setText(text + "s");
                    viewFinder.findView(R.id.app_video_fastForward_target).setText(formatTime(seekPosition) + "/");
                    viewFinder.findView(R.id.app_video_fastForward_all).setText(formatTime(duration));
                }
                playerView.a();
            } else {
                if (startsOnRight) {
                    // Volume
                    float percent = deltaY / playerView.getHeight();

                    try {
                        // The starting volume is read once per swipe and later steps add to it, so
                        // the volume follows the total drag.
                        if (initialVolume == -1) {
                            initialVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                            if (initialVolume < 0) initialVolume = 0;
                        }

                        // Controls are hidden on every volume step, which also keeps the window in
                        // fullscreen.
                        hideControls();

                        // A start of 5, a maximum of 15 and a quarter-height upward drag give 5 +
                        // (int)3.75 = 8. The result is clamped to 0..maxVolume.
                        int toChange = initialVolume + (int) (percent * maxVolume);
                        if (toChange > maxVolume) toChange = maxVolume;
                        else if (toChange < 0) toChange = 0;

                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, toChange, 0);

                        // 8 of 15 shows 53%; a result of exactly 0 shows "off" with the muted
                        // icon.
                        int showPercent = (int) ((toChange * 1.0 / maxVolume) * 100);
                        String text = showPercent + "%";
                        if (showPercent == 0) text = "off";

                        ViewFinder finder = viewFinder.findView(R.id.app_video_volume_icon);
                        int iconResource = showPercent == 0 ? R.drawable.ic_volume_off_white_36dp : R.drawable.ic_volume_up_white_36dp;
                        if (finder.view instanceof ImageView) {
                            ((ImageView) finder.view).setImageResource(iconResource);
                        }
                        viewFinder.findView(R.id.app_video_brightness_box).hide();
                        viewFinder.findView(R.id.app_video_volume_box).show();
                        viewFinder.findView(R.id.app_video_volume).setText(text).show();
                        playerView.a();

                    } catch (Exception e) {
                    }

                } else {
                    // Brightness
                    if (initialBrightness < 0) {
                        // A negative screenBrightness means the window follows the system setting,
                        // so the swipe starts from 0.5 instead. A value between 0 and 0.01 is
                        // raised to 0.01.
                        initialBrightness = activity.getWindow().getAttributes().screenBrightness;
                        if (initialBrightness <= 0) {
                            initialBrightness = 0.5f;
                        } else if (initialBrightness < 0.01f) {
                            initialBrightness = 0.01f;
                        }
                    }
                    viewFinder.findView(R.id.app_video_brightness_box).show();

                    WindowManager.LayoutParams lpa = activity.getWindow().getAttributes();
                    // A start of 0.5 plus an upward drag of 0.2 of the height gives 0.7, shown as
                    // 70%. The result is kept within 0.01..1.0, so it never reaches 0.
                    lpa.screenBrightness = initialBrightness + (deltaY / playerView.getHeight());
                    if (lpa.screenBrightness > 1.0f) {
                        lpa.screenBrightness = 1.0f;
                    } else if (lpa.screenBrightness < 0.01f) {
                        lpa.screenBrightness = 0.01f;
                    }
                    viewFinder.findView(R.id.app_video_brightness).setText(((int) (lpa.screenBrightness * 100)) + "%");
                    // The brightness applies only to this activity's window, and endGesture does
                    // not restore it.
                    activity.getWindow().setAttributes(lpa);
                    playerView.a();
                }
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Log.d(TAG, "onSingleTapUp: " + controlsVisible);
            // A single tap toggles by controlsVisible. Since this returns true, the touch listener
            // skips endGesture for that ACTION_UP.
            if (controlsVisible) {
                hideControls();
            } else {
                showControls();
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Consuming the double tap does nothing else; the first tap of the pair has already
            // toggled the controls through onSingleTapUp.
            return true;
        }
    }

    /**
     * Looks up a view in the Activity and changes its visibility or text if it exists.
     */
    final class ViewFinder {
        /**
         * Holds the view from the last findView, and show, hide and setText act on it. Each chain
         * must therefore start with findView, and the shared instance must not be used for another
         * lookup in between.
         */
        View view;
        private final Activity activity;

        public ViewFinder(Activity activity) {
            this.activity = activity;
        }

        /**
         * An id not in the layout leaves view null, and the other methods then do nothing.
         */
        public ViewFinder findView(int id) {
            view = activity.findViewById(id);
            return this;
        }

        public ViewFinder show() {
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
            return this;
        }

        public ViewFinder hide() {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
            return this;
        }

        public ViewFinder setText(CharSequence text) {
            if (view != null && view instanceof TextView) {
                ((TextView) view).setText(text);
            }
            return this;
        }
    }
}
