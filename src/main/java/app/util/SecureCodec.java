/*
 * Reversible text scrambling with a tamper check. encode XORs the UTF-8 bytes with KEY,
 * hex-encodes them, inserts a 32-character double MD5 digest of the plaintext after the first hex
 * character, and prefixes a Luhn-style check digit. decode checks that digit, splits the parts
 * back out and XORs the bytes back using the same key offsets. It returns the text only if the
 * digest matches, and otherwise returns an empty string.
 */
package app.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.Locale;

public class SecureCodec {
    /**
     * 加密
     */
    public static String encode(String text) {
        try {
            String result = "";
            if (TextUtils.isEmpty(text)) return result;
            result = xorEncodeHex(KEY, text);
            if (TextUtils.isEmpty(result)) return "";
            String signed = digest(text);
            // The layout after this step is the first hex char, then 32 digest chars, then the
            // remaining hex; a 3-byte plaintext gives 6 hex chars, 38 here and 39 with the check
            // digit.
            result = result.substring(0, 1) + signed + result.substring(1, result.length());
            result = luhnCheckDigit(result) + result;
            return result;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 解密
     */
    public static String decode(String text) {
        if (TextUtils.isEmpty(text)) return "";
        String checkDigit = text.substring(0, 1);
        text = text.substring(1, text.length());
        String verification = luhnCheckDigit(text);
        if (!verification.equals(checkDigit)) return "";
        // These offsets mirror encode: index 0 is the first hex char, 1 to 32 is the digest, and
        // 33 onward is the rest of the hex.
        String secureCode = text.substring(0, 1);
        String cipherText = text.substring(33, text.length());
        String signature = text.substring(1, 33);
        int[] secureCodes = KEY;
        // 去掉摘要后还原十六进制密文
        String hexText = secureCode + cipherText;
        String plainText = "";
        try {
            // Malformed or odd-length hex makes parseInt or substring throw; the catch leaves
            // plainText empty, so decode returns empty.
            byte[] srcBuffer = new byte[hexText.length() / 2];
            //先把hexText转成byte
            int j = 0;
            for (int i = 0; i < hexText.length(); ) {
                int dataInt = Integer.parseInt(hexText.substring(i, i += 2), 16) & 0XFF;
                byte dataByte = (byte) dataInt;
                // The key position starts at the byte count, as in xorEncodeHex; both counts equal
                // the plaintext byte length, so each byte meets the same key entry it was encoded
                // with.
                byte val = (byte) (dataByte ^ (secureCodes[(srcBuffer.length + j) % secureCodes.length]));
                srcBuffer[j++] = val;
            }
            plainText = new String(srcBuffer, "utf-8");
        } catch (Exception e) {

        }
        if (TextUtils.isEmpty(plainText)) return "";
        String digest = digest(plainText);
        if (digest.equals(signature)) return plainText;
        return "";
    }

    /**
     * 摘要
     */
    public static String digest(String text) {
        if (TextUtils.isEmpty(text)) return null;
        try {
            byte[] buffer = text.getBytes("UTF-8");
            // The result is MD5 of the UTF-8 bytes, byte-reversed and hashed again, since digest()
            // resets the MessageDigest before the second update.
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(buffer, 0, buffer.length);
            byte[] signature = digest.digest();
            byte[] tempSignature = new byte[signature.length];
            int index = 0;
            for (int i = signature.length - 1; i >= 0; i--) {
                tempSignature[i] = signature[index++];
            }
            digest.update(tempSignature, 0, tempSignature.length);
            signature = digest.digest();
            StringBuffer hexValue = new StringBuffer();
            for (int i = 0; i < signature.length; i++) {
                int val = ((int) signature[i]) & 0xff;
                String s = Integer.toHexString(val);
                // Each byte is padded to two characters so the digest is always 32 characters
                // wide, the width decode slices out.
                if (s.length() < 2) {
                    hexValue.append(0);
                }
                hexValue.append(s.toLowerCase(Locale.ENGLISH));
            }
            return hexValue.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 按秘钥异或后转为十六进制
     */
    public static String xorEncodeHex(int[] secureCodes, String plainText) {
        byte[] plainBytes = null;
        try {
            plainBytes = plainText.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {

        }

        if (plainBytes == null) return plainText;
        int len = plainBytes.length;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            // The key index starts at len modulo the key length, so with the 8-entry key a 3-byte
            // input starts at entry 3 and a 16-byte input at entry 0.
            byte val = (byte) (plainBytes[i] ^ (secureCodes[(plainBytes.length + i) % secureCodes.length]));
            int v = (int) val;
            String hexVal = Integer.toHexString(v & 0xff);
            while (hexVal.length() < 2) {
                hexVal = "0" + hexVal;
            }
            sb.append(hexVal);
        }
        return sb.toString();
    }

    /**
     * <p>检验单数字</p>
     * <p>
     * 依照 Luhn Formula 的做法
     */
    public static String luhnCheckDigit(String text) {
        if (TextUtils.isEmpty(text)) return "";
        int oddNums = 0;
        int evenNums = 0;
        int tempNum = 0;
        // Even positions add their value, and odd positions add double the value with the tens
        // folded in; for example, "18" gives 1 + (1 + 6) = 8 and check digit 2. Hex letters enter
        // as their distance from '0', so 'a' counts 49.
        for (int index = 0; index < text.length(); index++) {
            if ((index % 2) == 0) {
                oddNums = oddNums + (text.charAt(index) - '0');
            } else {
                tempNum = (text.charAt(index) - '0') * 2;
                if (tempNum < 10) evenNums += tempNum;
                else {
                    evenNums = evenNums + 1 + (tempNum - 10);
                }
            }
        }
        int sumValue = (oddNums + evenNums) % 10;
        if (sumValue == 0) return "0";
        return "" + (char) ((10 - sumValue) + '0');
    }

    /**
     * 秘钥数组
     */
    public static int[] KEY = new int[]{0x3A, 0x7C, 0x15, 0xE2, 0x5B, 0x90, 0x4F, 0xC6};
}
