/*
 * Declares two constants, PLAIN and FINE, carrying no extra data.
 */
package app.common;

public enum LogStyle {

    PLAIN,

    FINE
}
