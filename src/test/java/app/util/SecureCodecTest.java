package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class SecureCodecTest {

    @Test
    public void roundTrip() {
        for (String text : new String[]{"user01", "p@ss word", "订单20240101", "{\"cnf_spec_select\":\"a\"}"}) {
            String encoded = SecureCodec.encode(text);
            assertNotEquals("", encoded);
            assertNotEquals(text, encoded);
            assertEquals(text, SecureCodec.decode(encoded));
        }
    }

    @Test
    public void tamperedOrEmptyDecodesToEmpty() {
        String encoded = SecureCodec.encode("user01");
        char last = encoded.charAt(encoded.length() - 1);
        String tampered = encoded.substring(0, encoded.length() - 1) + (last == '0' ? '1' : '0');
        assertEquals("", SecureCodec.decode(tampered));
        assertEquals("", SecureCodec.encode(""));
        assertEquals("", SecureCodec.decode(""));
    }
}
