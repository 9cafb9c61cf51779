/*
 * Unit checks for several small helpers, run under Robolectric: hex decoding, log masking, enum
 * lookup by wire value, Data Matrix detection through the project's detector, and how the event
 * parameter builder hands its map to the built object. The tests share no fields, and each one
 * builds its own inputs inline.
 */
package app;

import static org.junit.Assert.*;

import analytics.EventParams;
import app.codec.hex.Hex;
import app.codec.hex.HexDecodeException;
import app.common.HostType;
import app.detector.QrDetector;
import app.log.LogUtils;
import app.push2.PayloadKey;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DetectorResult;
import com.google.zxing.datamatrix.DataMatrixWriter;
import com.google.zxing.datamatrix.decoder.Decoder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BasicJobsTest {

    @Test
    public void hexDecodesWithWhitespaceAndRejectsBadInput() {
        // Spaces and newlines between and around digit pairs are skipped and case is ignored, so "
        // 0A ff\n10 " yields the bytes 0x0a, 0xff and 0x10. An empty string gives an empty array,
        // not an error.
        assertArrayEquals(new byte[]{0x0a, (byte) 0xff, 0x10}, Hex.decode(" 0A ff\n10 "));
        assertEquals(0, Hex.decode("").length);
        // A non-hex digit and an odd digit count (three digits in "abc") both fail with the
        // project's own exception type.
        assertThrows(HexDecodeException.class, () -> Hex.decode("0g"));
        assertThrows(HexDecodeException.class, () -> Hex.decode("abc"));
    }

    @Test
    public void logUtilsMasksEverySecondMatchingCharacter() {
        // The expected strings fix the masking by example: "ab1c" keeps the first and third
        // characters, "a-b" keeps the hyphen and masks the b, and a lone "." is masked.
        assertEquals("a*1*", LogUtils.mask("ab1c"));
        assertEquals("a-*", LogUtils.mask("a-b"));
        assertEquals("*", LogUtils.mask("."));
        // formatForLog turns null into an empty string and masks only when its flag is true; with
        // false, the text passes through unchanged.
        assertEquals("", LogUtils.formatForLog(null, true));
        assertEquals("a*1*", LogUtils.formatForLog("ab1c", true));
        assertEquals("ab1c", LogUtils.formatForLog("ab1c", false));
    }

    @Test
    public void enumLookupsHandleUnknownValues() {
        // fromValue falls back to UNKNOWN for an unrecognised string or null instead of throwing.
        assertEquals(HostType.FLUTTER, HostType.fromValue("flutter_host"));
        assertEquals(HostType.UNKNOWN, HostType.fromValue("nope"));
        assertEquals(HostType.UNKNOWN, HostType.fromValue(null));
        // The match is case-sensitive, so a differently capitalised key is not found, and null
        // yields false.
        assertTrue(PayloadKey.containsValue("message-type"));
        assertFalse(PayloadKey.containsValue("Message-Type"));
        assertFalse(PayloadKey.containsValue(null));
    }

    @Test
    public void qrDetectorFindsAndSamplesADataMatrixSymbol() throws Exception {
        // A requested width and height of 0 let the writer return the symbol at its natural size,
        // one bit per module.
        BitMatrix symbol = new DataMatrixWriter().encode("ixlera-42", BarcodeFormat.DATA_MATRIX, 0, 0);
        int scale = 4, margin = 20;
        // Each module becomes a 4x4 block inside a 20-pixel margin, so a side of n modules gives
        // 4n+40 pixels; for example, 10 modules give 80.
        BitMatrix image = new BitMatrix(symbol.getWidth() * scale + 2 * margin, symbol.getHeight() * scale + 2 * margin);
        for (int y = 0; y < symbol.getHeight(); y++) {
            for (int x = 0; x < symbol.getWidth(); x++) {
                if (symbol.get(x, y)) {
                    // setRegion takes left, top, width and height, so each dark module fills
                    // exactly its own block.
                    image.setRegion(margin + x * scale, margin + y * scale, scale, scale);
                }
            }
        }
        DetectorResult result = new QrDetector(image).detect();
        // Detection must sample back exactly the original module grid, and decoding those bits
        // must return the encoded text.
        assertEquals(symbol, result.getBits());
        assertEquals("ixlera-42", new Decoder().decode(result.getBits()).getText());
        // An all-white image holds no symbol, so detect throws NotFoundException.
        assertThrows(NotFoundException.class, () -> new QrDetector(new BitMatrix(60, 60)).detect());
    }

    @Test
    public void eventParamsBuilderHandsOverItsMap() {
        EventParams.Builder builder = new EventParams.Builder().putString("a", "x").putInt("n", 1);
        EventParams params = builder.build();
        builder.putString("a", "y");
        // build hands over the builder's own map rather than a copy, so the later putString on the
        // builder overwrites "a" in the built params as well.
        assertSame(builder.params, params.getParams());
        assertEquals("y", params.getParams().get("a"));
        assertEquals(1, params.getParams().get("n"));
    }
}
