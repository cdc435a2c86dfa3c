/*
 * Stand-in for LibVLC's video output (see LibVLC.java): it draws nothing.
 */
package org.videolan.libvlc;

import android.graphics.SurfaceTexture;

public interface IVLCVout {
    void setVideoSurface(SurfaceTexture surface);

    void attachViews();

    void setWindowSize(int width, int height);
}
