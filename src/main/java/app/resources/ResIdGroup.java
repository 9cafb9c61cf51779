package app.resources;

/**
 * Attribute resource identifiers and their indices in {@link #RES_IDS}.
 */
public final class ResIdGroup {


    public static final int INDEX_FIRST = 0;

    public static final int INDEX_SECOND = 1;

    public static final int INDEX_THIRD = 2;

    /**
     * Order must match the INDEX_ constants; INDEX_SECOND reads the second entry.
     */
    public static final int[] RES_IDS = new int[] {
            2130968844,
            2130968845,
            2130968846,
    };

}
