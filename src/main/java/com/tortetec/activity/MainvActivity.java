/*
 * Launcher screen: creating it prepares the local folders, then its four buttons share one click
 * handler, and each starts another screen.
 */
package com.tortetec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cpwb.dyfz.R;
import com.tortetec.example.ListActivity;
import com.tortetec.example.LocalFileActivity;
import com.tortetec.example.VideoActivity;
import com.tortetec.util.Util;

/**
 * The launcher: makes the local folders and opens the live view, the live photo view, the
 * camera's files or the phone's files.
 */
public class MainvActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainv);
        // Util.checkLocalFolder runs before any button is wired, so the folders are checked before
        // a screen opened from here can need them.
        Util.checkLocalFolder();
        findViewById(R.id.live_view).setOnClickListener(this);
        findViewById(R.id.live_photo).setOnClickListener(this);
        findViewById(R.id.camera_files).setOnClickListener(this);
        findViewById(R.id.phone_files).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the tapped view's id; an id outside the four registered buttons matches no
        // case and does nothing.
        switch (v.getId()) {
            case R.id.live_view:
                // The "Living" extra tells VideoActivity which live mode to open: "Video" here,
                // "Photo" for live_photo below.
                startActivity(new Intent(this, VideoActivity.class).putExtra("Living", "Video"));
                break;
            case R.id.live_photo:
                startActivity(new Intent(this, VideoActivity.class).putExtra("Living", "Photo"));
                break;
            case R.id.camera_files:
                startActivity(new Intent(this, ListActivity.class));
                break;
            case R.id.phone_files:
                startActivity(new Intent(this, LocalFileActivity.class));
                break;
        }
    }
}
