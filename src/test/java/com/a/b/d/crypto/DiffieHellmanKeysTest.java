package com.a.b.d.crypto;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.security.SecureRandom;
import org.junit.Test;

public class DiffieHellmanKeysTest {

    // RFC 2409 group 2 (generator 2), the group in DiffieHellmanKeys.
    private static final BigInteger P = new BigInteger("FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD1"
            + "29024E088A67CC74020BBEA63B139B22514A08798E3404DDEF9519B3CD3A431B302B0A6DF25F14374F"
            + "E1356D6D51C245E485B576625E7EC6F44C42E9A637ED6B0BFF5CB6F406B7EDEE386BFB5A899FA5AE9F"
            + "24117C4B1FE649286651ECE65381FFFFFFFFFFFFFFFF", 16);

    @Test(timeout = 30000)
    public void bothSidesDeriveTheSameSecret() throws Exception {
        SecureRandom random = new SecureRandom();
        for (int round = 0; round < 3; round++) {
            DiffieHellmanKeys client = new DiffieHellmanKeys();
            BigInteger serverPrivate = new BigInteger(160, random);
            int[] serverPublic = toInts(BigInteger.valueOf(2).modPow(serverPrivate, P));

            int[] clientPublic = client.getPublicKey();
            assertEquals(128, clientPublic.length);
            BigInteger expected = toBig(clientPublic).modPow(serverPrivate, P);
            assertEquals(expected, toBig(client.computeSharedSecret(serverPublic)));
        }
    }

    private static BigInteger toBig(int[] bytes) {
        BigInteger v = BigInteger.ZERO;
        for (int b : bytes) {
            v = v.shiftLeft(8).or(BigInteger.valueOf(b));
        }
        return v;
    }

    private static int[] toInts(BigInteger v) {
        int[] out = new int[128];
        for (int i = 0; i < 128; i++) {
            out[127 - i] = v.shiftRight(8 * i).intValue() & 0xFF;
        }
        return out;
    }
}
