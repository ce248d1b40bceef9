package crypto;

/**
 * Body cipher of the session, RC4 style. expandKey runs the key schedule over the shared secret
 * into a 256-entry table; transform runs the key stream from a copy of that table, so every call
 * starts afresh and applying it twice gives the input back. The peer must do the same.
 */
public class Crypto {

    public static int[] expandKey(int[] secret) {
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (secret[i % secret.length] & 0xFF)) & 0xFF;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        return s;
    }

    /** Encrypts or decrypts data in place. */
    public static void transform(byte[] data, int[] key) {
        int[] s = key.clone();
        int i = 0;
        int j = 0;
        for (int n = 0; n < data.length; n++) {
            i = (i + 1) & 0xFF;
            j = (j + s[i]) & 0xFF;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            data[n] ^= s[(s[i] + s[j]) & 0xFF];
        }
    }

    /** A key table from the eight bytes of seed, low byte first. */
    public static int[] generateKey(long seed) {
        int[] bytes = new int[8];
        for (int i = 0; i < 8; i++) {
            bytes[i] = (int) (seed >>> (8 * i)) & 0xFF;
        }
        return expandKey(bytes);
    }
}
