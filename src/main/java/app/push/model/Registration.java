/*
 * Holds the client's registration as a plain data object. The create factory fills every field and
 * always sets the type to CLIENT; nothing shown here sets USER.
 */
package app.push.model;

/**
 * The client's registration with the backend (also the migrated client token): client uuid,
 * expiration in epoch seconds, app key, signature and, once signed in, the user's token.
 */
public class Registration {

    public enum Type {
        CLIENT,
        USER
    }

    /**
     * Wraps one string, used for the app key and the signature.
     */
    public static class Value {
        public final String value;

        public Value(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public String clientUuid;
    public long expiration;
    public Value appKey;
    public Value signature;
    public String token;
    public Type type;

    /**
     * appKey and signature are always wrapped, even when null, so after create getAppKey and
     * getSignature return a Value whose getValue may still be null.
     */
    public static Registration create(String clientUuid, long expiration, String appKey, String signature, String token) {
        Registration registration = new Registration();
        registration.clientUuid = clientUuid;
        registration.expiration = expiration;
        registration.appKey = new Value(appKey);
        registration.signature = new Value(signature);
        registration.token = token;
        registration.type = Type.CLIENT;
        return registration;
    }

    public String getClientUuid() {
        return clientUuid;
    }

    public long getExpiration() {
        return expiration;
    }

    public Value getAppKey() {
        return appKey;
    }

    public Value getSignature() {
        return signature;
    }

    public String getToken() {
        return token;
    }

    public Type getType() {
        return type;
    }
}
