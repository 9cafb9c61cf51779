package io;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;

/**
 * Off the main thread, tells whether the app can display a campaign now: its process is in the
 * foreground.
 */
public class DisplayCheckTask extends AsyncTask<Context, Void, Boolean> {

    @Override
    protected Boolean doInBackground(Context... contexts) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}
