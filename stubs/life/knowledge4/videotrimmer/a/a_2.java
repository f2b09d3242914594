// Stand-in for the k4l-video-trimmer library's trim listener (life.knowledge4.videotrimmer.a.a_2).
package life.knowledge4.videotrimmer.a;

import android.net.Uri;

public interface a_2 {

    /** Trimming has started. */
    void f();

    /** Trimming has finished; uri points at the new file. */
    void a(Uri uri);

    /** The user cancelled. */
    void g();

    /** Trimming or reading the video failed. */
    void a(String message);
}
