/* Stand-in for LibVLC's exception, thrown when the native player can't be set up. */
package org.videolan.libvlc;

public class LibVlcException extends Exception {
}
