/*
 * Decodes a hex string into bytes using one shared static decoder, collecting the output in
 * memory.
 */
package app.codec.hex;

import java.io.ByteArrayOutputStream;

public class Hex {
    public static final HexStreamDecoder decoder = new HexStreamDecoderImpl();

    public static byte[] decode(String data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            decoder.decode(data, out);
        } catch (Exception e) {
            // Any decoder failure, including invalid characters, becomes an unchecked
            // HexDecodeException carrying the original as its cause.
            throw new HexDecodeException("exception decoding Hex string: " + e.getMessage(), e);
        }
        return out.toByteArray();
    }
}
