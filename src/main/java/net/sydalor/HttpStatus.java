/*
 * Names HTTP status codes by the StatusRange each constant holds, with SERVER_ERROR spanning 500
 * to 599 and UNKNOWN using -1.
 */
package net.sydalor;

import range.StatusRange;

public enum HttpStatus {
    BAD_REQUEST(400, 400),
    UNAUTHORIZED(401, 401),
    FORBIDDEN(403, 403),
    NOT_FOUND(404, 404),
    RANGE_NOT_SATISFIABLE(416, 416),
    SERVER_ERROR(500, 599),
    UNKNOWN(-1, -1);

    public final StatusRange range;

    HttpStatus(int min, int max) {
        range = new StatusRange(min, max);
    }

    public final boolean matches(int code) {
        return range.contains(code);
    }

    /**
     * Constants are tried in declaration order and the first whose range contains the code wins; a
     * code that no range contains yields UNKNOWN.
     */
    public static HttpStatus fromCode(int code) {
        for (final HttpStatus status : values()) {
            if (status.matches(code)) {
                return status;
            }
        }
        return UNKNOWN;
    }
}
