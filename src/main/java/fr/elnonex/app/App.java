/*
 * Creates the one Database and WakefulReceiver when Android starts the application and shares them
 * through statics, so every caller uses the same store; the statics stay null until onCreate has
 * run.
 */
package fr.elnonex.app;

import android.app.Application;
import android.content.Context;
import android.util.Log;

/**
 * The application: opens the store and holds the alarm receiver that every change recalculates.
 */
public class App extends Application {

    private static final String TAG = "App";

    public static Database db;

    private static Context context;
    private static WakefulReceiver wr;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        db = new Database(context);
        wr = new WakefulReceiver();
    }

    public static Context getContext() {
        return context;
    }

    public static WakefulReceiver getWr() {
        return wr;
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
