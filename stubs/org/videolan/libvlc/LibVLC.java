/*
 * Stand-in for LibVLC, VLC's native media player, which can't run here. It takes the calls that
 * the app makes and keeps their state: the surface it is given and the stream it is told to play.
 * It decodes and draws nothing.
 */
package org.videolan.libvlc;

import android.view.Surface;

public class LibVLC {
    private boolean initialised;
    private Surface surface;
    private String mrl;

    /** Where the native player would load its library; the stand-in has none to load. */
    public void init() throws LibVlcException {
        initialised = true;
    }

    public void attachSurface(Surface surface) {
        this.surface = surface;
    }

    public void detachSurface() {
        surface = null;
    }

    public void playMRL(String mrl) {
        if (!initialised)
            throw new IllegalStateException("LibVLC is not initialised");
        this.mrl = mrl;
    }

    public boolean isPlaying() {
        // True once given an MRL; LibVLC asks its native player.
        return mrl != null;
    }

    public void stop() {
        mrl = null;
    }
}
