/*
 * Checks that a string whose last character was changed, and an empty string, both decode to an
 * empty string, and that encoding an empty string gives an empty string.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SecureCodecTest {

    @Test
    public void tamperedOrEmptyDecodesToEmpty() {
        String encoded = SecureCodec.encode("user01");
        char last = encoded.charAt(encoded.length() - 1);
        // The last character becomes '1' if it was '0', and '0' otherwise, so the tampered string
        // always differs from the encoded one by exactly that character.
        String tampered = encoded.substring(0, encoded.length() - 1) + (last == '0' ? '1' : '0');
        assertEquals("", SecureCodec.decode(tampered));
        assertEquals("", SecureCodec.encode(""));
        assertEquals("", SecureCodec.decode(""));
    }
}
