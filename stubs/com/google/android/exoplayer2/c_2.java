// Stand-in for ExoPlayer 2 (not served): the load control handed to the player factory.
package com.google.android.exoplayer2;

/**
 * The stand-in keeps no media buffer, so there is nothing to control; the player factory takes it
 * as the callers pass it.
 */
public final class c_2 {
}
