package com.tortetec.cpwb;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import com.cpwb.dyfz.R;

/**
 * Download progress: a bar from 0 to 200 and a cancel button, whose tap goes to the
 * DownloadListener.
 */
public class DowProgressDialog extends Dialog {
    private ProgressBar bar;
    private DownloadListener mListener;

    public interface DownloadListener {
        void DowOnClick(View v);
    }

    public DowProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_download);
        bar = (ProgressBar) findViewById(R.id.dow_progress);
        findViewById(R.id.dow_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.DowOnClick(v);
            }
        });
    }

    public void Show() {
        show();
    }

    /** Sets the bar, 0 to 200 (twice the percent). */
    public void Progress(int value) {
        bar.setProgress(value);
    }

    public void setDownloadListener(DownloadListener listener) {
        mListener = listener;
    }
}
