package com.tortetec.cpwb;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cpwb.dyfz.R;

/**
 * The loading dialog: a spinner, a title and a message. Icon_Show turns it into the Wi-Fi error
 * dialog: the icon and the button prog_butt, whose tap goes to the listener.
 */
public class MyProgressDialog extends Dialog {
    private TextView title;
    private TextView message;
    private MyListener mListener;

    public interface MyListener {
        void onClick(View v);
    }

    public MyProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_progress);
        title = (TextView) findViewById(R.id.prog_title);
        message = (TextView) findViewById(R.id.prog_msg);
        findViewById(R.id.prog_butt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClick(v);
                }
            }
        });
    }

    public void Show() {
        show();
    }

    public void msg(int titleRes, int messageRes) {
        title.setText(titleRes);
        message.setText(messageRes);
    }

    /** Shows the error icon and the button in place of the spinner. */
    public void Icon_Show() {
        findViewById(R.id.prog_bar).setVisibility(View.GONE);
        findViewById(R.id.prog_icon).setVisibility(View.VISIBLE);
        findViewById(R.id.prog_butt).setVisibility(View.VISIBLE);
    }

    public void setMyListener(MyListener listener) {
        mListener = listener;
    }
}
