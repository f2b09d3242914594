// Stand-in for the k4l-video-trimmer library's trimming view (life.knowledge4.videotrimmer.K4LVideoTrimmer).
package life.knowledge4.videotrimmer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.Container;
import com.coremedia.iso.boxes.MovieHeaderBox;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

import life.knowledge4.videotrimmer.a.a_2;
import life.knowledge4.videotrimmer.a.d;

/**
 * Start and end controls (in ms) over the video's duration, with Save and Cancel. Save writes the
 * chosen range into a new .mp4 file off the main thread and reports its Uri on the main thread.
 */
public class K4LVideoTrimmer extends LinearLayout {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "K4LVideoTrimmer");
            thread.setDaemon(true);
            return thread;
        }
    });
    private static final List<Future<?>> pending = new ArrayList<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private TextView infoView;
    private SeekBar startBar;
    private SeekBar endBar;
    private Button saveButton;

    private a_2 trimListener;
    private d videoListener;

    private File videoFile;
    private long maxDurationMs;
    private int durationMs;
    private int startMs;
    private int endMs;
    private boolean resetting;

    public K4LVideoTrimmer(Context context) {
        super(context);
        init(context);
    }

    public K4LVideoTrimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public K4LVideoTrimmer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);

        infoView = new TextView(context);
        addView(infoView);

        TextView startLabel = new TextView(context);
        startLabel.setText("Start");
        addView(startLabel);
        startBar = new SeekBar(context);
        addView(startBar);

        TextView endLabel = new TextView(context);
        endLabel.setText("End");
        addView(endLabel);
        endBar = new SeekBar(context);
        addView(endBar);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(HORIZONTAL);
        Button cancelButton = new Button(context);
        cancelButton.setText("Cancel");
        buttons.addView(cancelButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        saveButton = new Button(context);
        saveButton.setText("Save");
        buttons.addView(saveButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(buttons);

        startBar.setOnSeekBarChangeListener(new SimpleSeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (resetting) {
                    return;
                }
                if (progress >= endMs) {
                    seekBar.setProgress(Math.max(0, endMs - 1));
                    return;
                }
                startMs = progress;
                if (maxDurationMs > 0 && endMs - startMs > maxDurationMs) {
                    endBar.setProgress((int) (startMs + maxDurationMs));
                }
                updateInfo();
            }
        });
        endBar.setOnSeekBarChangeListener(new SimpleSeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (resetting) {
                    return;
                }
                if (progress <= startMs) {
                    seekBar.setProgress(Math.min(durationMs, startMs + 1));
                    return;
                }
                endMs = progress;
                if (maxDurationMs > 0 && endMs - startMs > maxDurationMs) {
                    startBar.setProgress((int) (endMs - maxDurationMs));
                }
                updateInfo();
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (trimListener != null) {
                    trimListener.g();
                }
            }
        });
        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        setControlsEnabled(false);
        updateInfo();
    }

    /** Longest range that can be chosen, in seconds. */
    public void setMaxDuration(int seconds) {
        maxDurationMs = seconds * 1000L;
        if (videoFile != null) {
            resetRange();
        }
    }

    public void setOnTrimVideoListener(a_2 listener) {
        trimListener = listener;
    }

    public void setOnK4LVideoListener(d listener) {
        videoListener = listener;
    }

    public void setVideoInformationVisibility(boolean visible) {
        infoView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setVideoURI(Uri uri) {
        videoFile = new File(uri.getPath());
        try {
            durationMs = (int) readDuration(videoFile);
        } catch (Exception e) {
            durationMs = 0;
        }
        if (durationMs <= 0) {
            setControlsEnabled(false);
            updateInfo();
            if (trimListener != null) {
                trimListener.a("Can't read the video");
            }
            return;
        }
        resetRange();
        setControlsEnabled(true);
        if (videoListener != null) {
            videoListener.h();
        }
    }

    /** Stops the trims that are still running; their results are not reported. */
    public static void a() {
        synchronized (pending) {
            for (Future<?> future : pending) {
                future.cancel(true);
            }
            pending.clear();
        }
    }

    private void resetRange() {
        startMs = 0;
        endMs = durationMs;
        if (maxDurationMs > 0 && endMs > maxDurationMs) {
            endMs = (int) maxDurationMs;
        }
        // the bars report while their max changes; those reports are not choices
        resetting = true;
        startBar.setMax(durationMs);
        endBar.setMax(durationMs);
        startBar.setProgress(startMs);
        endBar.setProgress(endMs);
        resetting = false;
        updateInfo();
    }

    private void setControlsEnabled(boolean enabled) {
        startBar.setEnabled(enabled);
        endBar.setEnabled(enabled);
        saveButton.setEnabled(enabled);
    }

    private void updateInfo() {
        infoView.setText(formatTime(startMs) + " - " + formatTime(endMs)
                + "  (" + formatTime(endMs - startMs) + " of " + formatTime(durationMs) + ")");
    }

    private static String formatTime(long ms) {
        long seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    private void save() {
        if (videoFile == null || durationMs <= 0) {
            return;
        }
        final File source = videoFile;
        final File folder = source.getParentFile();
        final long from = startMs;
        final long to = endMs;
        final a_2 listener = trimListener;
        if (listener != null) {
            listener.f();
        }
        synchronized (pending) {
            pending.add(EXECUTOR.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        final File out = trim(source, folder, from, to);
                        if (Thread.currentThread().isInterrupted()) {
                            out.delete();
                            return;
                        }
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.a(Uri.fromFile(out));
                                }
                            }
                        });
                    } catch (final Exception e) {
                        if (Thread.currentThread().isInterrupted()) {
                            return;
                        }
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.a("Can't trim the video: " + e.getMessage());
                                }
                            }
                        });
                    }
                }
            }));
        }
    }

    /** Duration of an MP4 file in ms, from its movie header. */
    static long readDuration(File file) throws IOException {
        IsoFile isoFile = new IsoFile(new MediaProvider.EndingDataSource(file));
        try {
            MovieHeaderBox header = isoFile.getMovieBox().getMovieHeaderBox();
            return header.getDuration() * 1000 / header.getTimescale();
        } finally {
            isoFile.close();
        }
    }

    /**
     * Writes the range [startMs, endMs) of source into a new .mp4 file in folder. The start moves
     * back to the video's sync sample at or before it, so the new file begins with a key frame.
     */
    static File trim(File source, File folder, long startMs, long endMs) throws IOException {
        FileDataSourceImpl dataSource = new MediaProvider.EndingDataSource(source);
        File out = null;
        try {
            Movie movie = MovieCreator.build(dataSource);
            List<Track> tracks = movie.getTracks();
            movie.setTracks(new ArrayList<Track>());

            double start = startMs / 1000.0;
            double end = endMs / 1000.0;
            for (Track track : tracks) {
                if (track.getSyncSamples() != null && track.getSyncSamples().length > 0) {
                    start = syncTimeBefore(track, start);
                    break;
                }
            }

            for (Track track : tracks) {
                long[] durations = track.getSampleDurations();
                double timescale = track.getTrackMetaData().getTimescale();
                long startSample = -1;
                long endSample = durations.length;
                // counted in the track's timescale units: added up as seconds, the times drift
                long ticks = 0;
                for (int i = 0; i < durations.length; i++) {
                    if (startSample < 0 && ticks / timescale >= start) {
                        startSample = i;
                    }
                    if (ticks / timescale >= end) {
                        endSample = i;
                        break;
                    }
                    ticks += durations[i];
                }
                if (startSample >= 0 && startSample < endSample) {
                    movie.addTrack(new CroppedTrack(track, startSample, endSample));
                }
            }
            if (movie.getTracks().isEmpty()) {
                throw new IOException("The chosen range holds no samples");
            }

            if (!folder.isDirectory() && !folder.mkdirs()) {
                throw new IOException("Can't create " + folder);
            }
            String name = source.getName();
            int dot = name.lastIndexOf('.');
            if (dot > 0) {
                name = name.substring(0, dot);
            }
            name = name + "_trim_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
            out = new File(folder, name + ".mp4");
            for (int n = 1; out.exists(); n++) {
                out = new File(folder, name + "_" + n + ".mp4");
            }

            Container container = new DefaultMp4Builder() {
                @Override
                public long getTimescale(Movie movie) {
                    // the common multiple of the track timescales can overflow the 32-bit header fields
                    long timescale = super.getTimescale(movie);
                    return timescale > Integer.MAX_VALUE ? 1000 : timescale;
                }
            }.build(movie);
            FileOutputStream stream = new FileOutputStream(out);
            try {
                container.writeContainer(stream.getChannel());
            } finally {
                stream.close();
            }
            return out;
        } catch (IOException | RuntimeException e) {
            if (out != null) {
                out.delete();
            }
            throw e;
        } finally {
            dataSource.close();
        }
    }

    /** Time in seconds of the last sync sample of track at or before time. */
    private static double syncTimeBefore(Track track, double time) {
        long[] syncSamples = track.getSyncSamples();
        long[] durations = track.getSampleDurations();
        double timescale = track.getTrackMetaData().getTimescale();
        long result = 0;
        long current = 0;
        for (int i = 0; i < durations.length && current / timescale <= time; i++) {
            // sync sample numbers start at 1
            if (Arrays.binarySearch(syncSamples, i + 1) >= 0) {
                result = current;
            }
            current += durations[i];
        }
        return result / timescale;
    }

    private abstract static class SimpleSeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
