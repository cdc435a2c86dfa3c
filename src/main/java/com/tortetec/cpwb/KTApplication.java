package com.tortetec.cpwb;

import android.app.Application;
import android.content.Context;

/**
 * The application: keeps the context that Util.getContext and Util.getString read.
 */
public class KTApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
