/*
 * Stand-in for LibVLC, the video renderer: its native libraries cannot run here. It holds only
 * the members VideoActivity calls and renders nothing.
 */
package org.videolan.libvlc;

import android.content.Context;

import java.util.List;

public class LibVLC {
    public LibVLC(Context context, List<String> options) {
    }
}
