/*
 * Plays one or more videos in a landscape activity. onCreate builds playlistItems from a VIEW
 * intent's URI, from shared clip data, or from the static playlist plus the "videoPath" and
 * "isStream" extras. preparePlayback then appends one source per kept item to a single
 * concatenated source handed to player. Listeners registered there fill audioTracks and
 * subtitleTracks and keep the toolbar, repeat checks, favorite title and next/previous buttons in
 * step with the index player.e() reports. The options menu reads those maps to apply track choices
 * through trackSelector. resumeFromPosition picks the start offset from a saved MediaDetail, and
 * onDestroy stores the position back before releasing the player.
 */
package com.bravoria.hdplayer.videoplayer.VideoPlayer;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravoria.hdplayer.videoplayer.AppController;
import com.bravoria.hdplayer.videoplayer.CustomViews.FloatSeekBar;
import com.bravoria.hdplayer.videoplayer.R;
import com.bravoria.hdplayer.videoplayer.Utils.Formatter;
import com.bravoria.hdplayer.videoplayer.Utils.ToolbarUtils;
import com.bravoria.hdplayer.videoplayer.model.MediaDetail;
import com.bravoria.hdplayer.videoplayer.model.MediaItem;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.exoplayer2.c_2;
import com.google.android.exoplayer2.d_2;
import com.google.android.exoplayer2.f_2;
import com.google.android.exoplayer2.g.g;
import com.google.android.exoplayer2.g.n;
import com.google.android.exoplayer2.g_2;
import com.google.android.exoplayer2.h.k;
import com.google.android.exoplayer2.i.c;
import com.google.android.exoplayer2.j.h;
import com.google.android.exoplayer2.j.j;
import com.google.android.exoplayer2.j.l;
import com.google.android.exoplayer2.j.o;
import com.google.android.exoplayer2.k.u;
import com.google.android.exoplayer2.k_2;
import com.google.android.exoplayer2.q;
import com.google.android.exoplayer2.r;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.w;
import com.google.android.exoplayer2.x;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * Full-screen video player activity for local files, shared clips and streams.
 */
public class DemoPlayer extends AppCompatActivity
        implements
        View.OnClickListener,
        k.a_2 {

    /**
     * Created once in onCreate after the playlist is built; preparePlayback, the menus and
     * onDestroy all call into it, so none of them may run before onCreate reaches that point.
     */
    public w player;
    public SimpleExoPlayerView playerView;

    /**
     * Written only by setPlaying, so it mirrors the last value passed there.
     */
    public boolean isPlaying = false;
    /**
     * Lookups through player.e() index this list directly, which holds only while each entry
     * received a source, in the same order, in preparePlayback.
     */
    public ArrayList<MediaItem> playlistItems;
    /**
     * Being static, it outlives a single launch and is read only when the activity starts without
     * an intent action.
     */
    public static ArrayList<MediaItem> playlist;

    /**
     * The path or URL the activity was started for; it supplies the toolbar title and is the key
     * resumeFromPosition uses to look up a saved position.
     */
    String videoPath;
    /**
     * Keys are the labels shown in the audio dialog and values are each track's language code,
     * which may be null. A "Disabled" entry mapped to itself is added last when any audio track
     * exists. The map is rebuilt on every track callback of playerListener.
     */
    LinkedHashMap<String, String> audioTracks;

    c trackSelector;

    /**
     * Maps a dialog label to a group index in trackSelector.b.b[2], with "Disabled" mapped to -1.
     * It stays null until the first track callback.
     */
    LinkedHashMap<String, Integer> subtitleTracks;
    /**
     * Both indexes are positions in the maps' insertion order and preselect that row the next time
     * the matching dialog opens.
     */
    int audioTrackIndex = 0;
    int subtitleIndex = 0;
    boolean isFavorite = false;

    MenuItem audioTrackItem;
    MenuItem subtitleItem;
    MenuItem favoriteItem;

    MenuItem batteryClockItem;
    TextView batteryText;
    TextView clockText;

    private Toolbar toolbar;
    /**
     * Keeps the sticky battery intent returned at registration, so onCreateOptionsMenu can show a
     * level before the first broadcast arrives.
     */
    private Intent batteryIntent;
    /**
     * Set only in onCreateOptionsMenu, so it is null until the menu exists; the discontinuity
     * callback wraps its use in a try for that reason.
     */
    private SubMenu repeatSubMenu;
    private VideoPlayerControls playerControls;

    /**
     * Kept in a field so onDestroy can pass the same object to player.b.
     */
    private f_2.a_2 playerListener;

    /**
     * Position in playlistItems where playback starts. Only the in-app local launch path changes
     * it from 0.
     */
    private int startIndex = 0;
    /**
     * Selects between parsing the path as a URI and opening it as a file in preparePlayback, picks
     * the data source factory in buildMediaSource, and hides the favorite item.
     */
    private boolean isStream = false;

    /**
     * Registered in onCreate and unregistered in onDestroy. The "level" extra defaults to 0 when
     * missing.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra("level", 0);
            // batteryText is null until the menu has been created, so broadcasts arriving earlier
            // are dropped.
            if (batteryText != null)
                batteryText.setText(String.valueOf(level) + "%");
        }
    };

    /**
     * Redraws the 12-hour clock on each minute tick.
     */
    BroadcastReceiver clockReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // compareTo returning 0 means the action string equals the tick action; any other
            // action is ignored.
            if (intent.getAction().compareTo(Intent.ACTION_TIME_TICK) == 0) {
                if (clockText != null) {
                    String ampm = "AM";
                    // Calendar.AM_PM is 0 for AM and 1 for PM, so the string "1" selects PM.
                    if (String.valueOf(Calendar.getInstance().get(Calendar.AM_PM)).equals("1")) {
                        ampm = "PM";
                    }
                    int hour = Calendar.getInstance().get(Calendar.HOUR);
                    // Calendar.HOUR runs from 0 to 11, so 0 is shown as 12. For example, 00:05
                    // becomes "12:05 AM" and 13:07 becomes "1:07 PM". Minutes are zero-padded with
                    // Locale.US so the digits stay Latin.
                    String currentTime = (hour == 0 ? 12 : hour) + ":" + String.format(Locale.US, "%02d", Calendar.getInstance().get(Calendar.MINUTE)) + " " + ampm;
                    clockText.setText(currentTime);
                }
            }
        }
    };

    /**
     * The order matters: the receivers are registered first, then the playlist is built from the
     * intent, then the player is created before preparePlayback registers listeners on it.
     * resumeFromPosition runs last because it seeks the prepared player.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoplayer_activity);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        batteryIntent = registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        registerReceiver(clockReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));

        playlistItems = new ArrayList<>();

        // A non-null action comes from another app's intent. A null action means an in-app launch
        // that passes its data as extras.
        if (getIntent().getAction() != null) {
            if (getIntent().getAction().equalsIgnoreCase(Intent.ACTION_VIEW)) {
                Uri uri = getIntent().getData();
                if (uri != null) {
                    // A URI whose text matches the web-URL pattern is played directly, with that
                    // text used as path, name and folder. Anything else is resolved to a file
                    // path.
                    boolean isURL = android.util.Patterns.WEB_URL.matcher(uri.toString()).matches();
                    if (!TextUtils.isEmpty(uri.toString()) && isURL) {
                        Log.d("DemoPlayer", "onCreate: RealPath" + uri.toString());

                        isStream = true;
                        videoPath = uri.toString();
                        MediaItem mediaItem = new MediaItem();
                        mediaItem.path = videoPath;
                        mediaItem.name = videoPath;
                        mediaItem.folderPath = videoPath;
                        playlistItems.add(mediaItem);

                    } else {

                        isStream = false;

                        //Play External files using our app
                        try {
                            // A null path or any exception shows a toast and calls finish().
                            // finish() does not return from onCreate, so the rest of the method
                            // still runs with playlistItems left empty.
                            String path = Formatter.getPath(this, uri);
                            videoPath = path;
                            if (path != null) {

                                File file = new File(videoPath);
                                MediaItem mediaItem = new MediaItem();
                                mediaItem.path = file.getAbsolutePath();
                                mediaItem.name = file.getName();
                                mediaItem.folderPath = file.getParent();
                                playlistItems.add(mediaItem);

                                Log.d("DemoPlayer", "externalPlay: " + path);

                            } else {
                                Toast.makeText(this, "Playing Error", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        } catch (Exception e) {
                            Toast.makeText(this, "Play video from our app.", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                }
            } else if (getIntent().getType() != null && getIntent().getType().startsWith("video/")
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ClipData clipData = getIntent().getClipData();
                if (clipData != null) {
                    if (clipData.getItemCount() > 0) {
                        // videoPath comes from the first clip item. Unresolvable items are skipped
                        // in the loop, so the playlist can be shorter than the clip count.
                        // startIndex stays 0 here.
                        videoPath = Formatter.getPath(this, clipData.getItemAt(0).getUri());
                    }
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        String path = Formatter.getPath(this, clipData.getItemAt(i).getUri());
                        if (path != null) {
                            File file = new File(path);
                            MediaItem mediaItem = new MediaItem();
                            mediaItem.path = file.getAbsolutePath();
                            mediaItem.name = file.getName();
                            mediaItem.folderPath = file.getParent();
                            playlistItems.add(mediaItem);
                            Log.d("DemoPlayer", "externalPlay Clip: " + path);
                        }
                    }
                }
            } else {
                // Any other action shows the error toast and finishes.
                Toast.makeText(this, "Playing Error", Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {

            //Play from our app
            this.isStream = getIntent().getBooleanExtra("isStream", false);
            videoPath = getIntent().getStringExtra("videoPath");

            // Without a path, only a toast is shown and playlistItems stays empty.
            if (videoPath != null) {
                if (!isStream) {

                    Log.d("DemoPlayer", "internalPlay: " + videoPath);

                    // playlist is static and must be filled by the caller before launch. Hidden
                    // items and items whose file is gone are left out here.
                    if (playlist != null) {
                        for (MediaItem item : playlist) {
                            if (!item.hidden && item.path != null && new File(item.path).exists())
                                playlistItems.add(item);
                        }
                        // The loop does not break, so if several items share the path (matched
                        // ignoring case), the last one wins. The index counts only the items kept,
                        // the same filter used when the source is built.
                        for (int i = 0; i < playlistItems.size(); i++) {
                            MediaItem item = playlistItems.get(i);
                            String path = item.path;
                            if (videoPath.equalsIgnoreCase(path)) {
                                startIndex = i;
                            }
                        }
                    }

                } else {

                    // A URL launch plays just that one URL and ignores the static playlist.
                    Log.d("DemoPlayer", "URLPlay: " + videoPath);
                    MediaItem mediaItem = new MediaItem();
                    mediaItem.path = videoPath;
                    mediaItem.name = videoPath;
                    mediaItem.folderPath = videoPath;
                    playlistItems.add(mediaItem);

                }

            } else {
                Toast.makeText(this, "Playing error", Toast.LENGTH_SHORT).show();
            }
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        String title = "";

        // new File(null) throws a NullPointerException, which is caught here and leaves the title
        // empty. For a URL, getName returns the text after the last slash.
        try {
            File file = new File(videoPath);
            title = file.getName();
        } catch (Exception e) {

        }

        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar has just been called.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ToolbarUtils.setup(toolbar);


        playerView = (SimpleExoPlayerView) findViewById(R.id.player_view);


        j bandwidthMeter = new j();
        com.google.android.exoplayer2.i.a_2.a_3 factory = new com.google.android.exoplayer2.i.a_2.a_3(bandwidthMeter);
        // Kept in a field because the track callbacks read its state and the audio and subtitle
        // dialogs set renderer flags and overrides on it.
        trackSelector = new c(factory);
        player = g_2.a(new d_2(this), trackSelector, new c_2());
        // Built after player and playerView are assigned and before preparePlayback, because the
        // listener callbacks registered there use its views.
        playerControls = new VideoPlayerControls(this);
        preparePlayback();
        // resize mode: fit
        playerView.setResizeMode(0);
        // Keeps the display awake while this view is attached.
        playerView.setKeepScreenOn(true);
        playerView.setPlayer(player);

        // The saved-position lookup uses the path the activity was launched with, not the item a
        // later discontinuity moved to.
        resumeFromPosition(startIndex, videoPath);

    }

    /**
     * Passes the flag to player.a, mirrors it in isPlaying and swaps the button icon. A null
     * argument would throw when unboxed.
     */
    public final void setPlaying(Boolean value) {
        player.a(value);
        isPlaying = value;
        playerControls.playButton.setImageResource(value ? R.drawable.exo_controls_pause : R.drawable.ic_play_video);
    }

    /**
     * Registers two listeners on player, builds one concatenated source from playlistItems, and
     * seeks to startIndex at offset 0. In the first listener, only the track callback has a body.
     */
    private void preparePlayback() {

        player.a(new r.a_2() {
            @Override
            public final void a() {

            }

            @Override
            public final void b() {

            }

            @Override
            public final void a(x timeline) {

            }

            @Override
            public final void c() {

            }

            @Override
            public final void a(n trackGroups) {

                // Rebuilt from scratch so labels from a previous item do not linger.
                subtitleTracks = new LinkedHashMap<>();

                // track groups of the text renderer
                n groups = trackSelector.b.b[2];

                // groups.b is used as the group count. The first format of each group supplies the
                // language. Labels count from 1, while the value is the 0-based group index. For
                // example, group 0 with "en" gives "Subtitle #1 - English" mapped to 0 when the
                // default locale is English.
                for (int i = 0; i < groups.b; i++) {
                    try {
                        k_2 format = groups.c[i].b[0];
                        if (format != null && format.y != null) {
                            String languageCode = format.y;
                            Locale locale = new Locale(format.y);
                            String language = locale.getDisplayLanguage();
                            subtitleTracks.put("Subtitle #" + (i + 1) + " - " + language, i);
                            Log.d("DemoPlayer", "Track :- Text : " + languageCode);
                        } else {
                            subtitleTracks.put("Subtitle #" + (i + 1) + " - Default", i);
                        }
                    } catch (Exception e) {
                        subtitleTracks.put("Subtitle #" + (i + 1) + " - Default", i);
                    }
                }

                // "Disabled" is appended last, only when at least one group exists, so it is
                // always the final dialog row. When tracks arrive before the menu, subtitleItem is
                // null and the visibility is set later in onCreateOptionsMenu.
                if (subtitleTracks.size() > 0) {
                    if (subtitleItem != null) {
                        subtitleItem.setVisible(true);
                    }
                    subtitleTracks.put("Disabled", -1);
                } else {
                    if (subtitleItem != null) {
                        subtitleItem.setVisible(false);
                    }
                }
            }

            @Override
            public final void a(int playbackState) {
            }
        });

        // One source holds every kept item in playlist order, so a window index from player.e()
        // lines up with a position in playlistItems.
        com.google.android.exoplayer2.g.c preparedMediaSource = new com.google.android.exoplayer2.g.c();

        for (MediaItem mediaItem : playlistItems) {
            // This repeats the hidden and file-exists filter from onCreate's playlist loop. An
            // item skipped here but kept in playlistItems would shift every later index.
            if (!mediaItem.hidden) {
                if (!isStream) {
                    if (mediaItem.path != null) {
                        File file = new File(mediaItem.path);
                        if (file.exists()) {
                            preparedMediaSource.a(buildMediaSource(Uri.fromFile(file)));
                        }
                    }
                } else {
                    // Stream paths are parsed as URIs and are not checked against the file system.
                    preparedMediaSource.a(buildMediaSource(Uri.parse(mediaItem.path)));
                }
            }
        }

        Log.d("DemoPlayer", "prepareExoPlayerFromFileUri :- " + preparedMediaSource.a());
        // Seeking to startIndex at offset 0 happens before resumeFromPosition, which may move the
        // position again.
        player.a(preparedMediaSource);
        player.a(startIndex, 0L);

        playerListener = new f_2.a_2() {
            @Override
            public final void a(x timeline) {
                Log.d("DemoPlayer", "onTimelineChanged: Current" + player.e());
                Log.d("DemoPlayer", "onTimelineChanged: windowCount : " + timeline.b() + " windowPeriodIndex : " + timeline.c());
            }

            @Override
            public final void a(n trackGroups) {

                // audioCount counts only audio groups, so labels stay consecutive even when video
                // or text groups sit between them. For example, groups [video, audio "en", audio
                // "fr"] give "Audio track #1 - English" → "en" and "Audio track #2 - French" →
                // "fr".
                audioTracks = new LinkedHashMap<>();
                int audioCount = 0;

                for (int i = 0; i < trackGroups.b; i++) {
                    k_2 currentFormat = trackGroups.c[i].b[0];

                    String mimeType = currentFormat.f;

                    // The format's f field is read as a MIME type, and any text containing "audio"
                    // marks an audio track.
                    if (mimeType.contains("audio")) {
                        String language = "unknown";
                        try {
                            String languageCode = currentFormat.y;
                            if (languageCode != null) {
                                Log.d("DemoPlayer", "Track :- Audio : " + languageCode);
                                Locale locale = new Locale(languageCode);
                                language = locale.getDisplayLanguage();
                                // "und" is the ISO 639 code for an undetermined language, so it is
                                // shown as "unknown". isAlphabetic does the same for any display
                                // name with spaces or non-ASCII letters, such as "Norwegian
                                // Bokmål".
                                if (languageCode.equalsIgnoreCase("und")) {
                                    language = "unknown";
                                }
                                if (!isAlphabetic(language)) {
                                    language = "unknown";
                                }
                            }
                        } catch (Exception e) {
                            language = "unknown";
                        }
                        audioCount++;
                        // The value is the language code, not a group index, so the dialog later
                        // applies the choice by language only.
                        audioTracks.put("Audio track #" + audioCount + " - " + language, currentFormat.y);
                    }
                }

                if (audioTracks.size() > 0) {
                    audioTracks.put("Disabled", "Disabled");
                }

            }

            @Override
            public final void a(int playbackState) {
                // 3 = ready, 2 = buffering, 1 = idle, 4 = ended
                if (playbackState == 3) {
                    playerControls.bufferingLayout.setVisibility(View.GONE);
                    // Once the state is 3, the seek bar's maximum is taken from player.f() cast to
                    // int and the progress display is refreshed.
                    playerControls.seekBar.setMax((int) player.f());

                    playerControls.updateProgressBar();

                } else if (playbackState == 2) {
                    playerControls.bufferingLayout.setVisibility(View.VISIBLE);
                } else if (playbackState == 1 || playbackState == 4) {
                    playerControls.bufferingLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public final void b() {
                // This callback shows an error toast and closes the activity.
                Toast.makeText(DemoPlayer.this, "Playing Error", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public final void c() {
                Log.d("DemoPlayer", "onPositionDiscontinuity: " + player.e());
                if (playlistItems != null && playlistItems.size() > 0) {
                    // The toolbar title follows the item at player.e(). An index beyond
                    // playlistItems would throw here, outside any try.
                    toolbar.setTitle(playlistItems.get(player.e()).name);

                    playerControls.seekBar.setMax((int) player.f());
                    playerControls.updateProgressBar();
                    if (player.e() == 0) {
                        player.a(0);
                    }

                    // repeat modes: 0 = off, 1 = one, 2 = all
                    if (player.c() != 2) {
                        player.a(0);
                    }
                    // repeatSubMenu is null until the menu is created; the empty catch swallows
                    // that case.
                    try {
                        if (player.c() == 1) {
                            repeatSubMenu.findItem(R.id.sub_repeat_once).setChecked(true);
                        } else if (player.c() == 2) {
                            repeatSubMenu.findItem(R.id.sub_repeat_all).setChecked(true);
                        } else if (player.c() == 0) {
                            repeatSubMenu.findItem(R.id.sub_repeat_none).setChecked(true);
                        }
                    } catch (Exception e) {
                    }
                    // Re-reads the favorite state for the item now at player.e(), so the menu
                    // title and isFavorite follow the item.
                    try {
                        if (favoriteItem != null) {
                            if (AppController.isFavorite(playlistItems.get(player.e()).path)) {
                                favoriteItem.setTitle("Unfavorite");
                                isFavorite = true;
                            } else {
                                favoriteItem.setTitle(getResources().getString(R.string.addfavorite));
                                isFavorite = false;
                            }
                        }

                    } catch (Exception e) {

                    }

                    // Dims the buttons at the ends of the list. With 3 items, index 0 disables
                    // previous and index 2 disables next; with a single item, both are disabled.
                    if (player.e() == 0) {
                        playerControls.previousButton.setEnabled(false);
                        playerControls.previousButton.setAlpha(0.5f);
                    } else {
                        playerControls.previousButton.setEnabled(true);
                        playerControls.previousButton.setAlpha(1.0f);
                    }
                    if (player.e() == playlistItems.size() - 1) {
                        playerControls.nextButton.setEnabled(false);
                        playerControls.nextButton.setAlpha(0.5f);
                    } else {
                        playerControls.nextButton.setEnabled(true);
                        playerControls.nextButton.setAlpha(1.0f);
                    }

                    // These are the same parameters the speed dialog builds from its value, here
                    // fixed at 1.0, so a chosen speed does not carry past this callback.
                    q playbackParameters = new q(1.0f, 1.0f);
                    player.a(playbackParameters);
                }
            }

            @Override
            public final void a() {

            }
        };


        // Registered after the source is set; the same object is removed again in onDestroy.
        player.a(playerListener);
    }

    /**
     * Rounds dp times the screen density. For example, 25 dp at density 1.5 is 37.5, which rounds
     * to 38 px.
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    /**
     * Picks the start offset by AppController.getResumeMode(). Mode 2 asks in a dialog when a
     * position is saved. Mode 0 seeks to the saved position without asking. Mode 1 seeks to 0. Any
     * other value plays from wherever player already is. Playback is paused first so nothing plays
     * behind the dialog.
     */
    public final void resumeFromPosition(final int windowIndex, final String path) {
        setPlaying(false);
        if (AppController.getResumeMode() == 2) {
            // A null result means nothing is saved for the path; the dialog is skipped and play
            // starts at the offset preparePlayback set.
            final MediaDetail mediaDetail = AppController.getMediaDetail(path);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            final LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            TextView textView = new TextView(this);
            textView.setTextSize(16);
            textView.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.black));
            textView.setText("Do you wish to resume from where you stopped?");
            // When this box is checked, the button pressed becomes the stored mode: RESUME stores
            // 0 and START OVER stores 1, so the dialog is not shown on later launches.
            final AppCompatCheckBox appCompatCheckBox = new AppCompatCheckBox(this);
            appCompatCheckBox.setText("Use by default");
            textView.setPadding(dpToPx(25), dpToPx(4), dpToPx(20), 0);
            linearLayout.addView(textView);
            layoutParams.setMargins(dpToPx(22), dpToPx(20), 0, 0);
            appCompatCheckBox.setLayoutParams(layoutParams);
            linearLayout.addView(appCompatCheckBox);
            if (mediaDetail != null) {
                setPlaying(false);
                MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                builder.title(R.string.resume).customView(linearLayout, false).positiveText("RESUME").negativeText("START OVER").onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public final void onClick(MaterialDialog dialog, DialogAction which) {
                        // sizeBytes holds the position that savePlaybackPosition stored, so it is
                        // used here as the seek offset.
                        player.a(windowIndex, mediaDetail.sizeBytes);
                        setPlaying(true);
                        if (appCompatCheckBox.isChecked()) {
                            AppController.setResumeMode(0);
                        }
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public final void onClick(MaterialDialog dialog, DialogAction which) {
                        player.a(windowIndex, 0L);
                        setPlaying(true);
                        if (appCompatCheckBox.isChecked()) {
                            AppController.setResumeMode(1);
                        }
                    }
                });

                builder.show();
                // Returning here leaves the player paused until one of the dialog buttons calls
                // setPlaying(true).
                return;
            }
            setPlaying(true);
        } else if (AppController.getResumeMode() == 0) {
            // Mode 0 resumes silently when a position is saved and otherwise plays from the
            // current position.
            MediaDetail savedDetail = AppController.getMediaDetail(path);
            if (savedDetail != null) {
                player.a(windowIndex, savedDetail.sizeBytes);
            }
            setPlaying(true);
        } else {
            // Only mode 1 seeks back to 0 explicitly; both branches then start playback.
            if (AppController.getResumeMode() == 1) {
                player.a(windowIndex, 0L);
            }
            setPlaying(true);
        }
    }

    /**
     * Accepts ASCII letters only. Because of "*", the empty string also matches. For example,
     * "English" passes and "Norwegian Bokmål" fails.
     */
    public static boolean isAlphabetic(String str) {
        return str.matches("^[a-zA-Z]*$");
    }

    /**
     * Only pauses; onResume does not restart playback, so the user resumes it.
     */
    @Override
    public void onPause() {
        super.onPause();
        setPlaying(false);
    }

    /**
     * savePlaybackPosition runs before player.d() because it reads the player's position, length
     * and index. The progress updater is removed so it stops posting, then the listener is
     * detached and both receivers are unregistered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        savePlaybackPosition();
        try {
            if (!(playerControls == null || playerControls.progressHandler == null || playerControls.progressUpdater == null)) {
                playerControls.progressHandler.removeCallbacks(playerControls.progressUpdater);
            }
        } catch (Exception e) {
        }
        player.b(playerListener);
        player.d();

        if (batteryReceiver != null) {
            unregisterReceiver(batteryReceiver);
        }

        if (clockReceiver != null) {
            unregisterReceiver(clockReceiver);
        }
    }

    /**
     * Saves nothing when the formatted length and position are equal, such as at the end of a
     * video, so any earlier entry for that path is left in place. Otherwise it stores the position
     * in sizeBytes for the item at player.e(). Any exception, such as an empty playlistItems, is
     * swallowed.
     */
    protected final void savePlaybackPosition() {
        try {
            long position = 0;
            long duration = player == null ? 0 : player.f();
            if (player != null) {
                position = player.g();
            }
            if (!Formatter.formatTime(duration).equalsIgnoreCase(Formatter.formatTime(position))) {
                MediaDetail mediaDetail = new MediaDetail();
                MediaItem mediaItem = playlistItems.get(player.e());
                mediaDetail.name = mediaItem.name;
                mediaDetail.path = mediaItem.path;
                mediaDetail.sizeBytes = position;
                AppController.saveMediaDetail(mediaDetail);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Local files go through a factory that always hands back the one instance opened (for its
     * URI) and closed above. Streams use a factory from l instead.
     */
    private g buildMediaSource(Uri uri) {

        final o source = new o();
        h dataSpec = new h(uri);
        try {
            // The source is opened with the spec and closed right away. A failure there is only
            // printed, and the source is still used below.
            source.a(dataSpec);
            source.close();
        } catch (o.a_2 e) {
            e.printStackTrace();
        }

        // Every call to this factory returns the same source object built above.
        com.google.android.exoplayer2.j.f.a_2 mediaDataSourceFactory = new com.google.android.exoplayer2.j.f.a_2() {
            @Override
            public com.google.android.exoplayer2.j.f a() {
                return source;
            }
        };

        l dataSourceFactory = new l(this, u.a(this, "CloudinaryExoplayer"));
        // Both branches pass source.a and a new extractor object; only the factory differs, chosen
        // by isStream.
        g mediaSource = !isStream ? new com.google.android.exoplayer2.g.e(source.a, mediaDataSourceFactory, new com.google.android.exoplayer2.d.c_2()) : new com.google.android.exoplayer2.g.e(source.a, dataSourceFactory, new com.google.android.exoplayer2.d.c_2());
        return mediaSource;
    }

    /**
     * Only the fullscreen button is handled. Using the mode numbers listed below, each press
     * cycles 0 → 3 → 4 → 1 → 2 → 0, setting the icon for the new mode. The new mode is then
     * applied to the view.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.exo_fullscreen) {
            // resize modes: 0 = fit, 1 = fixed width, 2 = fixed height, 3 = fill, 4 = zoom
            switch (playerControls.mode) {
                case 0:
                    playerControls.mode = 3;
                    playerControls.fullscreenButton.setImageResource(R.drawable.player_screen_origin);
                    break;
                case 1:

                    playerControls.mode = 2;
                    playerControls.fullscreenButton.setImageResource(R.drawable.player_screen_adaptive);
                    break;
                case 2:

                    playerControls.mode = 0;
                    playerControls.fullscreenButton.setImageResource(R.drawable.player_screen_fit);
                    break;
                case 3:

                    playerControls.mode = 4;
                    playerControls.fullscreenButton.setImageResource(R.drawable.player_screen_fit);
                    break;
                case 4:

                    playerControls.mode = 1;
                    playerControls.fullscreenButton.setImageResource(R.drawable.player_screen_adaptive);
                    break;
                default:
                    break;
            }

            playerControls.playerView.setResizeMode(playerControls.mode);
        }
    }

    /**
     * This callback from k.a_2 forwards cues to the subtitle view, and does nothing when the view
     * has none.
     */
    @Override
    public final void a(List<com.google.android.exoplayer2.h.b_2> cues) {
        if (playerView.getSubtitleView() != null) {
            playerView.getSubtitleView().setCues(cues);
        }
    }

    /**
     * Stores the menu items in fields the player callbacks use later, then brings each one in line
     * with state that may already exist.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.videoplayer_menu, menu);
        subtitleItem = menu.findItem(R.id.menu_subtitle);
        // The tracks may have come before the menu; the item then follows them here.
        if (subtitleTracks != null) {
            subtitleItem.setVisible(subtitleTracks.size() > 0);
        }

        batteryClockItem = menu.findItem(R.id.menu_battery_clock);
        LinearLayout linearLayout = (LinearLayout) batteryClockItem.getActionView();
        batteryText = (TextView) linearLayout.findViewById(R.id.menu_battery_per);
        clockText = (TextView) linearLayout.findViewById(R.id.menu_clock);
        audioTrackItem = menu.findItem(R.id.menu_audiotrack);

        // When the battery and clock view is shown, the audio track item moves to the overflow
        // menu to make room.
        if (AppController.isBatteryClockEnabled()) {
            audioTrackItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            batteryClockItem.setVisible(true);
        } else {
            audioTrackItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            batteryClockItem.setVisible(false);
        }

        // Draws the clock once here, because the tick receiver only fires at the next minute
        // boundary.
        if (clockText != null) {
            String ampm = "AM";
            if (String.valueOf(Calendar.getInstance().get(Calendar.AM_PM)).equals("1")) {
                ampm = "PM";
            }
            int hour = Calendar.getInstance().get(Calendar.HOUR);
            String currentTime = (hour == 0 ? 12 : hour) + ":" + String.format(Locale.US, "%02d", Calendar.getInstance().get(Calendar.MINUTE)) + " " + ampm;
            clockText.setText(currentTime);
        }

        // Reads the level from the sticky intent kept at registration, so a value appears before
        // any new broadcast arrives.
        if (batteryIntent != null) {
            int level = batteryIntent.getIntExtra("level", 0);
            if (batteryText != null)
                batteryText.setText(String.valueOf(level) + "%");
        }

        MenuItem repeatItem = menu.findItem(R.id.menu_repeat_mode);
        repeatSubMenu = repeatItem.getSubMenu();
        // repeat modes: 0 = off, 1 = one, 2 = all
        if (player.c() == 1) {
            repeatSubMenu.findItem(R.id.sub_repeat_once).setChecked(true);
        } else if (player.c() == 2) {
            repeatSubMenu.findItem(R.id.sub_repeat_all).setChecked(true);
        } else if (player.c() == 0) {
            repeatSubMenu.findItem(R.id.sub_repeat_none).setChecked(true);
        }

        try {
            favoriteItem = menu.findItem(R.id.menu_favorite);
            // With an empty playlist there is no item to check, so the title falls back to the add
            // text.
            if (playlistItems.size() > 0) {
                if (AppController.isFavorite(playlistItems.get(player.e()).path)) {
                    favoriteItem.setTitle("Unfavorite");
                    isFavorite = true;
                } else {
                    favoriteItem.setTitle(getResources().getString(R.string.addfavorite));
                    isFavorite = false;
                }
            } else {
                favoriteItem.setTitle(getResources().getString(R.string.addfavorite));
                isFavorite = false;
            }
        } catch (Exception e) {

        }

        // Streams hide the favorite item.
        if (isStream) {
            favoriteItem.setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_playbackspeed: {
                // The bar always starts at 1.0, whatever speed is active. Every change is applied
                // at once through player.a(new q(value, 1.0F)). The minus and plus buttons step by
                // 0.1, and reset returns to 1.0.
                Dialog speedDialog = new Dialog(playerControls.context);
                speedDialog.setCancelable(true);
                speedDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                speedDialog.setContentView(R.layout.playbackspeed_layout);
                speedDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                speedDialog.getWindow().getAttributes().windowAnimations = R.style.confirmDeleteAnimation;
                speedDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                ImageView resetButton = (ImageView) speedDialog.findViewById(R.id.playbackspeed_reset);
                final TextView speedText = (TextView) speedDialog.findViewById(R.id.txt_current_playbackspeed);
                final FloatSeekBar speedBar = (FloatSeekBar) speedDialog.findViewById(R.id.playbackspeed_progress);
                speedBar.setValue(1.0F);
                speedText.setText(speedBar.getValue() + "x");
                speedBar.setOnSeekBarChangeListener(new FloatSeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(FloatSeekBar seekBar, float value) {
                        speedText.setText(value + "x");
                        player.a(new q(value, 1.0F));
                    }
                });
                ImageView minusButton = (ImageView) speedDialog.findViewById(R.id.playbackspeed_minus);
                ImageView plusButton = (ImageView) speedDialog.findViewById(R.id.playbackspeed_plus);
                minusButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        speedBar.setValue(speedBar.getValue() - 0.1F);
                    }
                });
                plusButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        speedBar.setValue(speedBar.getValue() + 0.1F);
                    }
                });
                resetButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        speedBar.setValue(1.0F);
                    }
                });
                try {
                    speedDialog.show();
                } catch (Exception e) {
                    Log.d("VideoPlayerControls", "PlayBackSpeedDialog: ");
                    e.printStackTrace();
                }
                break;
            }

            case R.id.menu_equalizer:
                // Locks the controls while the equalizer panel is shown.
                playerControls.setLocked(true);
                playerControls.equalizerPanel.setVisible(true);
                break;

            case R.id.menu_audiotrack:
                try {
                    Answers.getInstance().logCustom(new CustomEvent("Track Dialog"));
                } catch (Exception e) {
                }

                // Until the first track callback has filled audioTracks, this item opens nothing.
                if (audioTracks != null) {
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                    builder.alwaysCallSingleChoiceCallback();
                    builder.title(R.string.audio)
                            .items(audioTracks.keySet())
                            .itemsCallbackSingleChoice(audioTrackIndex, new MaterialDialog.ListCallbackSingleChoice() {
                                @Override
                                public final boolean onSelection(MaterialDialog dialog, View itemView, int index, CharSequence text) {
                                    return true;
                                }
                            })
                            .positiveText(R.string.ok).negativeText("Cancel");

                    builder.show();
                    builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public final void onClick(MaterialDialog dialog, DialogAction which) {
                            // The index from dialog.getSelectedIndex() is used as a position in audioTracks'
                            // insertion order, which is the order the keys were listed in.
                            audioTrackIndex = dialog.getSelectedIndex();
                            if (audioTracks.values().size() > 0) {
                                // With the example map above, choosing row 1 gives "fr".
                                // "Disabled" turns renderer 1 off and returns. Any other choice
                                // turns it back on and passes the code through u.b. A new c.b_2,
                                // copying every other field, is set only when the result differs
                                // from parameters.a.
                                String value = new ArrayList<>(audioTracks.values()).get(audioTrackIndex);
                                if (audioTracks.size() > 0 && value != null && audioTracks.containsValue(value)) {
                                    // renderer 1 handles audio
                                    if (value.equalsIgnoreCase("Disabled")) {
                                        trackSelector.a(1, true);
                                        return;
                                    }
                                    trackSelector.a(1, false);
                                    c.b_2 parameters = trackSelector.a.get();
                                    String language = u.b(value);
                                    trackSelector.a(TextUtils.equals(language, parameters.a) ? parameters
                                            : new c.b_2(language, parameters.b, parameters.j, parameters.k, parameters.c, parameters.d, parameters.e, parameters.f, parameters.l, parameters.g, parameters.h, parameters.i));
                                }
                            }
                        }
                    });
                    builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public final void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                        }
                    });
                }
                break;

            case R.id.menu_subtitle:

                try {
                    Answers.getInstance().logCustom(new CustomEvent("Subtitle Dialog"));
                } catch (Exception e) {

                }
                // subtitleTracks stays null until the first track callback. Until then this item
                // opens nothing.
                if (subtitleTracks == null) {
                    break;
                }

                MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                builder.alwaysCallSingleChoiceCallback();
                builder.title(R.string.subtitle).items(subtitleTracks.keySet()).itemsCallbackSingleChoice(subtitleIndex, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public final boolean onSelection(MaterialDialog dialog, View itemView, int index, CharSequence text) {
                        return true;
                    }
                }).positiveText(R.string.ok).negativeText("Cancel");

                builder.show();
                builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public final void onClick(MaterialDialog dialog, DialogAction which) {
                        // The chosen row maps to a group index. For example, "Subtitle #2 -
                        // French" gives 1, and the override then selects track 0 of that group in
                        // the text renderer's groups. -1 turns renderer 2 off instead.
                        subtitleIndex = dialog.getSelectedIndex();
                        if (subtitleTracks.values() != null && subtitleTracks.values().size() > 0) {
                            int value = new ArrayList<>(subtitleTracks.values()).get(subtitleIndex);
                            if (subtitleTracks.size() > 0) {
                                // renderer 2 handles text
                                n groups = trackSelector.b.b[2];
                                if (value == -1) {
                                    trackSelector.a(2, true);
                                    return;
                                }
                                trackSelector.a(2, false);
                                com.google.android.exoplayer2.i.e.b_2 override = new com.google.android.exoplayer2.i.e.b_2(new com.google.android.exoplayer2.i.d.a_2(), value, 0);
                                trackSelector.a(groups, override);
                            }
                        }
                    }
                });
                builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public final void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                });
                break;

            case R.id.menu_favorite:

                // Works on the item at player.e(). Removal is by path, while adding stores the
                // whole MediaItem; the item title is swapped to match.
                String path = playlistItems.get(player.e()).path;
                if (isFavorite) {
                    AppController.removeFavorite(path);
                    isFavorite = false;
                    item.setTitle(getResources().getString(R.string.addfavorite));
                } else {
                    AppController.addFavorite(playlistItems.get(player.e()));
                    isFavorite = true;
                    item.setTitle("Unfavorite");
                }

                break;

            // Each repeat entry writes 0, 1 or 2 through player.a(int), the values the check logic
            // reads back from player.c().
            case R.id.sub_repeat_none:
                item.setChecked(true);
                player.a(0);
                break;

            case R.id.sub_repeat_once:
                item.setChecked(true);
                player.a(1);
                break;

            case R.id.sub_repeat_all:
                item.setChecked(true);
                player.a(2);
                break;

            case android.R.id.home:
                // Up navigation closes the activity, which runs onDestroy and saves the position.
                finish();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
