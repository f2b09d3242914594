// Stand-in for ExoPlayer 2 (not served): the mapping track selector: which track groups each renderer has, what is disabled and overridden.
package com.google.android.exoplayer2.i;

import com.google.android.exoplayer2.g.n;

import java.util.HashMap;
import java.util.Map;

public abstract class e {
    /** The current window's track groups per renderer (0 video, 1 audio, 2 text); the player sets it. */
    public a_2 b = new a_2(new n[]{new n(), new n(), new n()});
    /** Disabled flags per renderer. */
    public final boolean[] rendererDisabled = new boolean[3];
    /** Selection overrides, keyed by the track groups of the renderer they were set for. */
    public final Map<n, b_2> overrides = new HashMap<>();

    /** Turns a renderer (0 video, 1 audio, 2 text) off or on. */
    public final void a(int rendererIndex, boolean disabled) {
        rendererDisabled[rendererIndex] = disabled;
    }

    /** Sets the override for the renderer whose current track groups are {@code groups}. */
    public final void a(n groups, b_2 override) {
        overrides.put(groups, override);
    }

    /** Track groups mapped to renderers. */
    public static final class a_2 {
        public final n[] b;

        public a_2(n[] rendererTrackGroups) {
            b = rendererTrackGroups;
        }
    }

    /** Forces the listed tracks of one group, chosen by the given factory. */
    public static final class b_2 {
        public final d.a_2 a;
        public final int b;
        public final int[] c;

        public b_2(d.a_2 factory, int groupIndex, int... tracks) {
            a = factory;
            b = groupIndex;
            c = tracks;
        }
    }
}
