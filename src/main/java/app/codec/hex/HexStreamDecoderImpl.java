package app.codec.hex;

import java.io.IOException;
import java.io.OutputStream;

public class HexStreamDecoderImpl implements HexStreamDecoder {
    /*
     * set up the translation buffers.
     */
    public HexStreamDecoderImpl() {
        // Field initializers run before this body, so digits is already set when the table is
        // built.
        initialiseDecodingTable();
    }

    /**
     * decode the Hex encoded byte data writing it to the given output stream,
     * whitespace characters will be ignored.
     *
     * @return the number of bytes produced.
     */
    @Override
    public int decode(String data, OutputStream out) throws IOException {
        byte b1, b2;
        int length = 0;

        int end = data.length();

        // Trailing whitespace is trimmed first. Skipping whitespace inside the loop then always
        // stops on a real character before end.
        while (end > 0) {
            if (!isWhitespace(data.charAt(end - 1))) break;

            end--;
        }

        int i = 0;
        while (i < end) {
            //  skip whitespace
            while (i < end && isWhitespace(data.charAt(i))) i++;
            b1 = lookupTable[data.charAt(i++)];

            //  skip whitespace
            while (i < end && isWhitespace(data.charAt(i))) i++;
            // For "4f", b1 is 4 and b2 is 15, written as (4 << 4) | 15 = 79.
            b2 = lookupTable[data.charAt(i++)];

            // Invalid characters map to 0xff, which is -1 as a byte. A negative OR therefore means
            // one of the pair was invalid.
            if ((b1 | b2) < 0) {
                throw new IOException("invalid characters encountered in Hex string");
            }

            // combine the two nibbles into one byte
            out.write((b1 << 4) | b2);
            ++length;
        }
        return length;
    }

    public final byte[] lookupTable = new byte[128];

    /*
     * Disregard common whitespace characters
     */
    public static boolean isWhitespace(char c) {
        return (c == '\n' || c == '\r' || c == '\t' || c == ' ');
    }

    /*
     * initialise the decoding table
     */
    public void initialiseDecodingTable() {
        // Every entry starts at 0xff, so characters outside 0-9, a-f and A-F decode as invalid.
        for (int i = 0; i < lookupTable.length; i++) {
            lookupTable[i] = (byte) 0xff;
        }
        for (int i = 0; i < digits.length; i++) {
            lookupTable[digits[i]] = (byte) i;
        }
        // Uppercase letters reuse the lowercase values, so 'A' and 'a' both give 10.
        lookupTable['A'] = lookupTable['a'];
        lookupTable['B'] = lookupTable['b'];
        lookupTable['C'] = lookupTable['c'];
        lookupTable['D'] = lookupTable['d'];
        lookupTable['E'] = lookupTable['e'];
        lookupTable['F'] = lookupTable['f'];
    }

    public final byte[] digits = {
            (byte) '0', (byte) '1', (byte) '2', (byte) '3',
            (byte) '4', (byte) '5', (byte) '6', (byte) '7',
            (byte) '8', (byte) '9', (byte) 'a', (byte) 'b',
            (byte) 'c', (byte) 'd', (byte) 'e', (byte) 'f'
    };
}
