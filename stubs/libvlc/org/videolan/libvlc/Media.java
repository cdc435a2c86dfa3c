/*
 * Stand-in for LibVLC's Media (see LibVLC.java): it only keeps the stream address.
 */
package org.videolan.libvlc;

import android.net.Uri;

public class Media {
    final Uri uri;

    public Media(LibVLC libVLC, Uri uri) {
        this.uri = uri;
    }
}
