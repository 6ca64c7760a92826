/*
 * Installs MultiDex as the app's context attaches, so secondary dex classes load before other app
 * code runs.
 */
package com.calrivan.Vision;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

public final class calrivanVision extends Application {
    @Override
    protected final void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        MultiDex.install(this);
    }
}
