package app.resources;

/**
 * Resource identifier constant.
 */
public final class ResIdConstants {

    /**
     * Compile-time constant, so callers build this value directly into their own code.
     */
    public static final int RES_ID = 2131689590;


}
