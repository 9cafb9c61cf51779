package time;

import api.ApiClient;

import data.ResponseData;

import java.util.Date;

import logging.DebugLog;

import retrofit2.Response;

/**
 * Keeps the offset from this device's clock to the backend's. A change of the device clock
 * (TimeChangedReceiver) makes the offset stale until the next synchronize.
 */
public final class TimeManager {

    public static TimeManager instance;

    public volatile long offset;
    public volatile boolean timeSynchronized;

    public static synchronized TimeManager getInstance() {
        if (instance == null) {
            instance = new TimeManager();
        }
        return instance;
    }

    public static void onTimeChanged(boolean changed) {
        if (changed) {
            getInstance().timeSynchronized = false;
        }
    }

    public boolean isTimeSynchronized() {
        return timeSynchronized;
    }

    /**
     * Asks the backend for its time and takes the offset from the middle of the request. A failure
     * leaves the time unsynchronized.
     */
    public void synchronize() {
        try {
            long sent = System.currentTimeMillis();
            Response<ResponseData> response = ApiClient.getEventApi().getTime().execute();
            long received = System.currentTimeMillis();
            if (response.isSuccessful() && response.body() != null) {
                offset = response.body().time - (sent + received) / 2;
                timeSynchronized = true;
            }
        } catch (Exception e) {
            DebugLog.error(this, "Time synchronization failed: " + e.getMessage());
        }
    }

    public Date toServerTime(Date time) {
        return time == null ? null : new Date(time.getTime() + offset);
    }
}
