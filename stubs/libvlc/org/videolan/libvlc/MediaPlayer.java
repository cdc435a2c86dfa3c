/*
 * Stand-in for LibVLC's MediaPlayer (see LibVLC.java): it keeps the play state of the media it is
 * given and decodes nothing.
 */
package org.videolan.libvlc;

import android.graphics.SurfaceTexture;
import android.util.Log;

public class MediaPlayer {
    private Media media;
    private boolean playing;

    public MediaPlayer(LibVLC libVLC) {
    }

    public IVLCVout getVLCVout() {
        return new IVLCVout() {
            public void setVideoSurface(SurfaceTexture surface) {
            }

            public void attachViews() {
            }

            public void setWindowSize(int width, int height) {
            }
        };
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public void setAspectRatio(String aspect) {
    }

    public void setScale(float scale) {
    }

    public void play() {
        // Playing turns true as soon as media has been set, without opening the stream, unlike
        // LibVLC, which reports it from its native player.
        playing = media != null;
        Log.i("LibVLC", "play " + (media == null ? "nothing" : media.uri));
    }

    public boolean isPlaying() {
        return playing;
    }

    public void stop() {
        playing = false;
    }

    public void release() {
        playing = false;
        media = null;
    }
}
