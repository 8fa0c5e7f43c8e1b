package org.videolan.vlc;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;

public class Util {
    private static LibVLC sLibVLC;

    /** The one LibVLC instance, made and initialised on first use. */
    public static synchronized LibVLC getLibVlcInstance() throws LibVlcException {
        if (sLibVLC == null) {
            LibVLC libVLC = new LibVLC();
            // The instance is stored only after init returns. A failing init throws and stores
            // nothing, so the next call tries again.
            libVLC.init();
            sLibVLC = libVLC;
        }
        return sLibVLC;
    }
}
