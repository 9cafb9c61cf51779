package app.codec;

import app.codec.hex.Hex;

import java.nio.charset.StandardCharsets;

/**
 * The stored token's data encoding: UTF-8 text written as hex. A missing value decodes to null.
 */
public final class TokenCodec {

    public static String decode(String encoded) {
        return encoded == null ? null : new String(Hex.decode(encoded), StandardCharsets.UTF_8);
    }
}
