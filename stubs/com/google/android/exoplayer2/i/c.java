// Stand-in for ExoPlayer 2 (not served): the default track selector and its parameters.
package com.google.android.exoplayer2.i;

import java.util.concurrent.atomic.AtomicReference;

public final class c extends e {
    public final AtomicReference<b_2> a = new AtomicReference<>(new b_2());

    /** Each track group holds one track here, so the adaptive factory has nothing to adapt. */
    public c(com.google.android.exoplayer2.i.a_2.a_3 adaptiveTrackSelectionFactory) {
    }

    public void a(b_2 parameters) {
        a.set(parameters);
    }

    /**
     * Selection parameters: {@code a} the preferred audio language, {@code b} the preferred text
     * language. The other fields are limits and flags kept as given; with one track per group
     * there is nothing for them to choose between.
     */
    public static final class b_2 {
        public final String a;
        public final String b;
        public final boolean j;
        public final boolean k;
        public final int c;
        public final int d;
        public final int e;
        public final boolean f;
        public final boolean l;
        public final int g;
        public final int h;
        public final boolean i;

        /** No preferred languages, no limits. */
        public b_2() {
            this(null, null, false, true, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, true, true,
                    Integer.MAX_VALUE, Integer.MAX_VALUE, true);
        }

        public b_2(String a, String b, boolean j, boolean k, int c, int d, int e, boolean f, boolean l,
                   int g, int h, boolean i) {
            this.a = a;
            this.b = b;
            this.j = j;
            this.k = k;
            this.c = c;
            this.d = d;
            this.e = e;
            this.f = f;
            this.l = l;
            this.g = g;
            this.h = h;
            this.i = i;
        }
    }
}
