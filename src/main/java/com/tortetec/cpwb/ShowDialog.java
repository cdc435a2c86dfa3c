package com.tortetec.cpwb;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cpwb.dyfz.R;

/**
 * The SD-full notice: a title, a message, an icon shown by setSDFull and the button sd_full_ok,
 * whose tap goes to the listener.
 */
public class ShowDialog extends Dialog {
    private TextView title;
    private TextView message;

    public interface MyListener {
        void onClick(View v);
    }

    public ShowDialog(Context context, final MyListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_show);
        title = (TextView) findViewById(R.id.show_title);
        message = (TextView) findViewById(R.id.show_msg);
        findViewById(R.id.sd_full_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        });
    }

    public void Show() {
        show();
    }

    public void Dismiss() {
        dismiss();
    }

    public void msg(int titleRes, int messageRes) {
        title.setText(titleRes);
        message.setText(messageRes);
    }

    /** Shows the SD-full icon. */
    public void setSDFull() {
        findViewById(R.id.sd_full_icon).setVisibility(View.VISIBLE);
    }
}
