package com.mivorio.dev733677.app830190;

import android.app.Application;
import android.content.Context;

/** The app's process: keeps its context for the helpers that are asked before a screen has one. */
public class MivorioApplication extends Application {
    static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }
}
