/*
 * Declares two constants, HMS and GMS, carrying no extra data.
 */
package app.common;

public enum PushService {

    HMS,

    GMS
}
