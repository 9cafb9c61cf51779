package data;

/**
 * The backend's answer body: its time in epoch milliseconds.
 */
public class ResponseData {
    public long time;
}
