package io;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;

/**
 * Off the main thread, tells whether this start is the application's own: its process is in the
 * foreground (not woken in the background, e.g. by a push).
 */
public class AppStartCheckTask extends AsyncTask<Context, Void, Boolean> {

    @Override
    protected Boolean doInBackground(Context... contexts) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}
