/*
 * Plays one video from the "url" extra on a TextureView and lists, as text, the points of the GPS
 * track saved under Util.gps_list_path with the video's "name". The track file is read with
 * NVTKitModel.loadGPSFile during onCreate; playback starts only once the texture's surface is
 * available, and the player is released in onDestroy.
 */
package com.tortetec.example;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Surface;
import android.view.TextureView;
import android.widget.TextView;

import com.cpwb.dyfz.R;
import com.tortetec.activity.BaseActivity;
import com.tortetec.gps.NVTKitGPS;
import com.tortetec.gps.NVTKitGPSFile;
import com.tortetec.nvtkit.NVTKitModel;
import com.tortetec.util.Util;

import java.io.IOException;

/**
 * Plays a downloaded video and lists the GPS points saved for it. No map service is served here,
 * so the track is shown as text.
 */
public class MapVideoActivity extends BaseActivity implements TextureView.SurfaceTextureListener {
    private MediaPlayer mPlayer;
    private String mUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_video);
        Bundle bundle = getIntent().getExtras();
        mUrl = bundle.getString("url");
        // loadGPSFile gives status "-1" and an empty list when the file cannot be read, so the
        // loop below then shows no points.
        NVTKitGPSFile gps_file = NVTKitModel.loadGPSFile(Util.gps_list_path + "/" + bundle.getString("name"));
        StringBuilder points = new StringBuilder();
        for (int i = 0; i < gps_file.getGPSDataList().size(); i++) {
            NVTKitGPS gps = gps_file.qryGPSFromGPSDataList(i);
            // Appends one "lat, lng" line per point, in file order.
            points.append(gps.lat).append(", ").append(gps.lng).append('\n');
        }
        ((TextView) findViewById(R.id.gps_points)).setText(points);
        ((TextureView) findViewById(R.id.map_textureview)).setSurfaceTextureListener(this);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        try {
            mPlayer = new MediaPlayer();
            mPlayer.setDataSource(mUrl);
            mPlayer.setSurface(new Surface(surface));
            // prepare blocks until the source is ready; on an IOException only the stack trace is
            // printed and nothing plays.
            mPlayer.prepare();
            mPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false means the TextureView does not release the SurfaceTexture itself.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPlayer != null) {
            mPlayer.release();
            // Cleared so the released player is not released again.
            mPlayer = null;
        }
    }
}
