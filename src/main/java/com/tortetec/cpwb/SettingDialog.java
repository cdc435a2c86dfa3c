package com.tortetec.cpwb;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.cpwb.dyfz.R;

/**
 * A confirmation: a title, a message and the buttons close and save, whose taps go to the
 * listener.
 */
public class SettingDialog extends Dialog {
    private TextView title;
    private TextView message;
    private Button close;
    private Button save;

    public interface MyListener {
        void onClick(View v);
    }

    public SettingDialog(Context context, final MyListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_setting);
        title = (TextView) findViewById(R.id.setting_title);
        message = (TextView) findViewById(R.id.setting_msg);
        close = (Button) findViewById(R.id.close);
        save = (Button) findViewById(R.id.save);
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        };
        close.setOnClickListener(click);
        save.setOnClickListener(click);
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

    /** Labels the buttons save and close. */
    public void but(int saveRes, int closeRes) {
        save.setText(saveRes);
        close.setText(closeRes);
    }

    /** Makes the window background transparent, so only the layout's own panel shows. */
    public void setBG() {
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
