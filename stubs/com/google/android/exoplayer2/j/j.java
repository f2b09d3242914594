// Stand-in for ExoPlayer 2 (not served): the bandwidth meter handed to the adaptive track selection factory.
package com.google.android.exoplayer2.j;

/**
 * Each file has one track per group here, so there is no bit rate to choose and nothing to
 * measure; the factory takes the meter as the callers pass it.
 */
public final class j {
}
