package com.tortetec.activity;

import android.app.Activity;

/**
 * The base of every screen. It holds the state its subclasses share: the Wi-Fi name last read and
 * whether the Wi-Fi error dialog may still open.
 */
public class BaseActivity extends Activity {
    public String wifi_ssid;
    public boolean power_off = true;
}
