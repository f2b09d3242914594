// Stand-in for the k4l-video-trimmer library's video listener (life.knowledge4.videotrimmer.a.d).
package life.knowledge4.videotrimmer.a;

public interface d {

    /** The video has been read and the controls cover its duration. */
    void h();
}
