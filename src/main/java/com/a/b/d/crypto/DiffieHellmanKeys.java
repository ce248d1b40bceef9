/*
 * Draws a Diffie-Hellman private exponent at construction and uses it for both exchange steps.
 * getPublicKey raises the generator 2 to it modulo the prime, and computeSharedSecret raises the
 * peer's value to it after a range check. Results leave as int arrays from BigNum.toIntArray. The
 * private value stays fixed for the object's lifetime, so every call on one instance uses the same
 * secret.
 */
package com.a.b.d.crypto;

import com.a.b.d.crypto.bignum.BigNum;
import com.a.b.d.crypto.bignum.BigNumMath;

/**
 * Diffie-Hellman key pair over the fixed prime in primeBytes with generator 2; the private value
 * is drawn once, when the object is built.
 */
public class DiffieHellmanKeys {

    // Prime modulus, one byte value per entry.
    private static final int[] primeBytes = new int[] {

            0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF,
            0xC9, 0x0F, 0xDA, 0xA2, 0x21, 0x68, 0xC2, 0x34,
            0xC4, 0xC6, 0x62, 0x8B, 0x80, 0xDC, 0x1C, 0xD1,
            0x29, 0x02, 0x4E, 0x08, 0x8A, 0x67, 0xCC, 0x74,
            0x02, 0x0B, 0xBE, 0xA6, 0x3B, 0x13, 0x9B, 0x22,
            0x51, 0x4A, 0x08, 0x79, 0x8E, 0x34, 0x04, 0xDD,
            0xEF, 0x95, 0x19, 0xB3, 0xCD, 0x3A, 0x43, 0x1B,
            0x30, 0x2B, 0x0A, 0x6D, 0xF2, 0x5F, 0x14, 0x37,
            0x4F, 0xE1, 0x35, 0x6D, 0x6D, 0x51, 0xC2, 0x45,
            0xE4, 0x85, 0xB5, 0x76, 0x62, 0x5E, 0x7E, 0xC6,
            0xF4, 0x4C, 0x42, 0xE9, 0xA6, 0x37, 0xED, 0x6B,
            0x0B, 0xFF, 0x5C, 0xB6, 0xF4, 0x06, 0xB7, 0xED,
            0xEE, 0x38, 0x6B, 0xFB, 0x5A, 0x89, 0x9F, 0xA5,
            0xAE, 0x9F, 0x24, 0x11, 0x7C, 0x4B, 0x1F, 0xE6,
            0x49, 0x28, 0x66, 0x51, 0xEC, 0xE6, 0x53, 0x81,
            0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF
    };

    /**
     * Modulus, generator and private exponent are set only in the constructor and read by both
     * public methods.
     */
    private BigNum modulus;
    private BigNum generator;
    private BigNum privateValue;

    /**
     * Asks for a 160-bit private value rather than one as long as the modulus.
     */
    public DiffieHellmanKeys() throws Exception {
        this(160);
    }

    private DiffieHellmanKeys(int secretBitLength) throws Exception {
        modulus = new BigNum(primeBytes);
        generator = new BigNum(2L);

        // A requested length of zero falls back to the modulus's full bit length.
        if (secretBitLength == 0) {
            secretBitLength = modulus.bitLength();
        }

        // The loop keeps drawing until the value is non-zero and below p minus 1, so the accepted
        // exponent lies in 1 to p minus 2; a rejected draw is simply repeated.
        BigNum pMinus1 = BigNum.subtract(modulus, new BigNum(1L));
        // draw random private values until one is accepted
        while (true) {
            privateValue = BigNum.random(secretBitLength);
            if (BigNum.isLessThan(privateValue, pMinus1) && !BigNum.equalsValue(privateValue, 0L)) {
                break;
            }
        }
    }

    public int[] getPublicKey() throws Exception {
        // Public value is 2 to the private exponent modulo the prime; the BigNum is cleared once
        // its int-array form has been taken, and only the array is returned.
        BigNum publicResult = generator.modPow(privateValue, modulus);
        int[] encoded = publicResult.toIntArray();
        publicResult.clear();
        return encoded;
    }

    public int[] computeSharedSecret(int[] userPublic) throws Exception {
        BigNum userPublicBig = new BigNum(userPublic);
        // the peer value must lie strictly between 1 and p-1
        BigNum one = new BigNum(1L);
        BigNum pMinus1 = BigNum.subtract(modulus, one);
        // Rejects peer values at or below 1 and at or above p minus 1, because 1 always yields 1
        // and p minus 1 yields only 1 or p minus 1. For example, a peer value of 1 compares as 0
        // against one, and the call throws before any exponentiation.
        if (BigNumMath.compare(userPublicBig, one) <= 0
                || BigNumMath.compare(userPublicBig, pMinus1) >= 0) {
            throw new IllegalArgumentException("Public value out of range");
        }
        // With a valid peer value y the secret is y to the private exponent modulo p, which
        // matches the peer's own computation from this side's public key.
        BigNum sharedBig = userPublicBig.modPow(privateValue, modulus);
        int[] shared = sharedBig.toIntArray();
        sharedBig.clear();
        return shared;
    }
}
