/*
 * Contract for writing decoded hex bytes to a stream and returning how many were written.
 */
package app.codec.hex;

import java.io.IOException;
import java.io.OutputStream;

public interface HexStreamDecoder {
    public int decode(String data, OutputStream out)
            throws IOException;
}
