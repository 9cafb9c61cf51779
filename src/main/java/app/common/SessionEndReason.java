/*
 * Lists seven constants naming ways a session can end, without data.
 */
package app.common;

public enum SessionEndReason {

    SESSION_EXPIRATION,

    SECURITY_EXCEPTION,

    USER_SIGN_OUT,

    SYSTEM_SIGN_OUT,

    SESSION_DESTROYED,

    CLIENT_REJECTED,

    USER_ACCOUNT_DELETED
}
