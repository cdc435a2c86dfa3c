package com.tortetec.cpwb;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cpwb.dyfz.R;

/**
 * The action sheet of a file: four text rows, msg_text to msg_text3. A tap on any row goes to
 * the listener.
 */
public class MyDialog extends Dialog {
    private TextView msg_text;
    private TextView msg_text1;
    private TextView msg_text2;
    private TextView msg_text3;

    public interface MyListener {
        void onClick(View v);
    }

    public MyDialog(Context context, final MyListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_my);
        msg_text = (TextView) findViewById(R.id.msg_text);
        msg_text1 = (TextView) findViewById(R.id.msg_text1);
        msg_text2 = (TextView) findViewById(R.id.msg_text2);
        msg_text3 = (TextView) findViewById(R.id.msg_text3);
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        };
        msg_text.setOnClickListener(click);
        msg_text1.setOnClickListener(click);
        msg_text2.setOnClickListener(click);
        msg_text3.setOnClickListener(click);
    }

    /** Labels the first row, msg_text. */
    public void setSharemsg(int res) {
        msg_text.setText(res);
    }

    /** Hides the first row, msg_text. */
    public void setGone() {
        msg_text.setVisibility(View.GONE);
    }

    /** Labels msg_text1, msg_text2 and msg_text3. */
    public void msg(int a, int b, int c) {
        msg_text1.setText(a);
        msg_text2.setText(b);
        msg_text3.setText(c);
    }

    public void Dismiss() {
        dismiss();
    }
}
