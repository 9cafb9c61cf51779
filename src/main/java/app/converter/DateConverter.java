package app.converter;

import java.util.Date;

/**
 * Stores a Date as its epoch milliseconds. Null stays null both ways.
 */
public final class DateConverter {

    private DateConverter() {
    }

    public static Date fromTimestamp(Long value) {
        return value == null ? null : new Date(value);
    }

    public static Long toTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }
}
