/*
 * Categories of API failure that ApiError records in its kind field.
 */
package net.sydalor;

public enum ErrorKind {
    HTTP_ERROR,
    NETWORK_ERROR,
    NO_TOKEN,
    UNKNOWN,
}
