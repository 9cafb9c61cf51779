/*
 * Keys of the push payload map, plus the strings compared against their values: the expected
 * issuer and the two content-encryption flags.
 */
package app.push2;

public enum PayloadKey {

    IXLERA_ISSUER("Ixlera"),
    ISSUER("issuer"),

    MESSAGE_TYPE("message-type"),
    CONTENT_TYPE("content-type"),
    CONTENT("content"),

    CONTENT_ENCRYPTION("content-encryption"),
    CONTENT_ENCRYPTION_ENCRYPTED("true"),
    CONTENT_ENCRYPTION_DECRYPTED("false");

    public final String value;

    PayloadKey(String value) {
        this.value = value;
    }

    /**
     * Scans every constant in declaration order. It returns true on the first exact,
     * case-sensitive match, and false for null or an unknown value.
     */
    public static boolean containsValue(String val) {
        for (PayloadKey payloadKey : PayloadKey.values()) {
            if (payloadKey.getValue().equals(val)) {
                return true;
            }
        }
        return false;
    }

    public String getValue() {
        return this.value;
    }
}
