// Stand-in for ExoPlayer 2's MediaSource: something the player can open.
package com.google.android.exoplayer2.source;

import java.io.IOException;

public interface MediaSource {
    /** Opens the media once, so that a source that can't be read is reported as an error. */
    void prepareSource() throws IOException;
}
