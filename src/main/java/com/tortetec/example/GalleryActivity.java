/*
 * Displays a single photo named by the intent extras: the title comes from "name", and "url" is
 * read either as a local file path or as a network URL. Local files are decoded on the UI thread;
 * remote photos are downloaded on a worker thread and the bitmap is posted back to the ImageView.
 */
package com.tortetec.example;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import com.cpwb.dyfz.R;
import com.tortetec.activity.BaseActivity;

import java.io.InputStream;
import java.net.URL;

/**
 * Shows one photo: the phone's file when "loc" is "locp", else the camera's file at "url".
 */
public class GalleryActivity extends BaseActivity {
    private static final String TAG = "GalleryActivity";
    private ImageView mImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        mImage = (ImageView) findViewById(R.id.gallery_image);
        Bundle bundle = getIntent().getExtras();
        setTitle(bundle.getString("name"));
        final String url = bundle.getString("url");
        // Only the exact value "locp" selects the local file; any other value, including a missing
        // one, takes the download path.
        if ("locp".equals(bundle.getString("loc"))) {
            mImage.setImageBitmap(BitmapFactory.decodeFile(url));
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        InputStream input = new URL(url).openStream();
                        final Bitmap bitmap = BitmapFactory.decodeStream(input);
                        input.close();
                        // Views may be touched only on the UI thread, so the decoded bitmap is
                        // handed back through runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mImage.setImageBitmap(bitmap);
                            }
                        });
                    } catch (Exception e) {
                        // A failed download is only logged, and the image stays empty.
                        Log.e(TAG, "photo download failed: " + e.getMessage());
                    }
                }
            }).start();
        }
    }
}
