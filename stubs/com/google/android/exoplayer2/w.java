// Stand-in for ExoPlayer 2 (not served): the player. No decoding and no picture: it keeps the playlist and runs the position with the clock.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.g.g;
import com.google.android.exoplayer2.g.n;
import com.google.android.exoplayer2.i.e;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Prepared with a media source, it reads each file's duration and tracks (local files at once,
 * http(s) URLs on a background thread) into a playlist of windows. While play-when-ready is set
 * and the current window is ready, the position advances with {@link SystemClock#elapsedRealtime}
 * times the speed; a handler on the main looper checks it every {@link #TICK_MS} ms and, at the
 * window's end, repeats it (repeat mode 1), moves to the next window, wraps to the first (repeat
 * mode 2) or ends (state 4). Listeners are called on the main looper.
 */
public class w implements f_2 {
    private static final long TICK_MS = 100;

    /** The audio session id. */
    public final int l;

    private final e trackSelector;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<r.a_2> listeners = new CopyOnWriteArrayList<>();
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            advance();
        }
    };

    private final List<x.Window> windows = new ArrayList<>();
    private int windowIndex;
    /** The position at {@link #positionTime}. */
    private long positionMs;
    private long positionTime;
    private boolean playWhenReady;
    private int repeatMode;
    private int state = 1;
    private float speed = 1f;
    private int preparations;
    private boolean released;

    w(Context context, e trackSelector) {
        this.trackSelector = trackSelector;
        l = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).generateAudioSessionId();
    }

    public void a(r.a_2 listener) {
        listeners.add(listener);
    }

    public void b(r.a_2 listener) {
        listeners.remove(listener);
    }

    /** Prepares the playlist: one window per file of the source, starting at window 0, position 0. */
    public void a(g mediaSource) {
        final int preparation = ++preparations;
        List<com.google.android.exoplayer2.g.e> files = new ArrayList<>();
        mediaSource.collect(files);
        windows.clear();
        windowIndex = 0;
        setPosition(0);
        setState(2);
        for (int i = 0; i < files.size(); i++) {
            final int index = i;
            final com.google.android.exoplayer2.g.e file = files.get(i);
            windows.add(new x.Window());
            if (!file.isRemote()) {
                windows.set(index, read(file));
                continue;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final x.Window window = read(file);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!released && preparation == preparations) {
                                windows.set(index, window);
                                notifyTimeline();
                                if (index == windowIndex) {
                                    enterWindow();
                                }
                            }
                        }
                    });
                }
            }, "player-read").start();
        }
        notifyTimeline();
        if (windows.isEmpty()) {
            setState(4);
        } else {
            enterWindow();
        }
    }

    private static x.Window read(com.google.android.exoplayer2.g.e file) {
        try {
            return file.read();
        } catch (IOException e) {
            return new x.Window(e);
        }
    }

    public void a(boolean playWhenReady) {
        setPosition(g());
        this.playWhenReady = playWhenReady;
        schedule();
    }

    /** Sets the repeat mode: 0 off, 1 one, 2 all. */
    public void a(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    public int c() {
        return repeatMode;
    }

    public void a(q playbackParameters) {
        setPosition(g());
        speed = playbackParameters.a;
    }

    /** Seeks in the current window. */
    public void a(long positionMs) {
        a(windowIndex, positionMs);
    }

    public void a(int windowIndex, long positionMs) {
        if (windowIndex < 0 || (!windows.isEmpty() && windowIndex >= windows.size())) {
            throw new IndexOutOfBoundsException("Window " + windowIndex + " of " + windows.size());
        }
        moveTo(windowIndex, positionMs);
    }

    /** Stops the player; no listener is called after this. */
    public void d() {
        released = true;
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        state = 1;
    }

    /** The current window index. */
    public int e() {
        return windowIndex;
    }

    /** The current window's duration in ms, 0 while it is not read. */
    public long f() {
        return windowIndex < windows.size() ? windows.get(windowIndex).durationMs : 0;
    }

    /** The position in the current window in ms. */
    public long g() {
        if (playWhenReady && state == 3) {
            return Math.min(positionMs + (long) ((SystemClock.elapsedRealtime() - positionTime) * speed), f());
        }
        return positionMs;
    }

    private void advance() {
        if (playWhenReady && state == 3 && g() >= f()) {
            if (repeatMode == 1) {
                moveTo(windowIndex, 0);
            } else if (windowIndex + 1 < windows.size()) {
                moveTo(windowIndex + 1, 0);
            } else if (repeatMode == 2) {
                moveTo(0, 0);
            } else {
                setPosition(f());
                setState(4);
            }
        }
        schedule();
    }

    private void moveTo(int index, long position) {
        boolean windowChanged = index != windowIndex;
        windowIndex = index;
        setPosition(windows.isEmpty() || !windows.get(index).isRead() ? Math.max(0, position)
                : Math.max(0, Math.min(position, f())));
        notifyListeners(new Event() {
            @Override
            public void send(r.a_2 listener) {
                listener.c();
            }
        });
        if (windowChanged) {
            enterWindow();
        } else if (state == 4) {
            setState(3);
        }
        schedule();
    }

    /** Reports the current window: its tracks and ready, its error, or buffering while it is read. */
    private void enterWindow() {
        if (windowIndex >= windows.size()) {
            return;
        }
        final x.Window window = windows.get(windowIndex);
        if (window.error != null) {
            setState(1);
            notifyListeners(new Event() {
                @Override
                public void send(r.a_2 listener) {
                    listener.b();
                }
            });
        } else if (window.tracks != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!released) {
                        trackSelector.b = new e.a_2(window.rendererTracks);
                        for (r.a_2 listener : listeners) {
                            listener.a(window.tracks);
                        }
                    }
                }
            });
            setState(3);
        } else {
            setState(2);
        }
        setPosition(positionMs);
        schedule();
    }

    private void setPosition(long position) {
        positionMs = position;
        positionTime = SystemClock.elapsedRealtime();
    }

    private void setState(final int newState) {
        if (newState == state) {
            return;
        }
        state = newState;
        notifyListeners(new Event() {
            @Override
            public void send(r.a_2 listener) {
                listener.a(newState);
            }
        });
    }

    private void notifyTimeline() {
        final x timeline = new x(windows);
        notifyListeners(new Event() {
            @Override
            public void send(r.a_2 listener) {
                listener.a(timeline);
            }
        });
    }

    private void schedule() {
        handler.removeCallbacks(tick);
        if (!released && playWhenReady && state == 3) {
            handler.postDelayed(tick, TICK_MS);
        }
    }

    private interface Event {
        void send(r.a_2 listener);
    }

    private void notifyListeners(final Event event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!released) {
                    for (r.a_2 listener : listeners) {
                        event.send(listener);
                    }
                }
            }
        });
    }
}
