package com.a.b.d.crypto.bignum;

import java.security.SecureRandom;

/**
 * Unsigned number held as 16-bit words, least significant first; length is the number of words
 * in use. The arithmetic is in BigNumMath, MontgomeryMath and MontgomeryExponent.
 */
public class BigNum {

    private static final SecureRandom RANDOM = new SecureRandom();

    public long[] words;
    public long length;

    /** From big-endian bytes, one byte value per entry. */
    public BigNum(int[] bigEndianBytes) {
        int n = bigEndianBytes.length;
        words = new long[n / 2 + 1];
        for (int i = 0; i < n; i++) {
            words[i >> 1] |= (long) (bigEndianBytes[n - 1 - i] & 0xFF) << ((i & 1) * 8);
        }
        length = words.length;
        trim();
    }

    public BigNum(long value) {
        words = new long[4];
        for (int i = 0; i < 4; i++) {
            words[i] = (value >>> (16 * i)) & 0xFFFF;
        }
        length = 4;
        trim();
    }

    /** Zero, with size words in use. */
    public BigNum(int unused, long size) {
        words = new long[(int) size];
        length = size;
    }

    /** A copy of value in an array of at least capacity words. */
    public BigNum(BigNum value, long capacity) {
        words = new long[(int) Math.max(capacity, value.length)];
        System.arraycopy(value.words, 0, words, 0, (int) value.length);
        length = value.length;
    }

    public BigNum(BigNum value) {
        words = value.words.clone();
        length = value.length;
    }

    /** Masks every word to 16 bits and drops leading zero words, keeping at least one. */
    public void trim() {
        for (int i = 0; i < words.length; i++) {
            words[i] &= 0xFFFF;
        }
        while (length > 1 && words[(int) length - 1] == 0) {
            length--;
        }
    }

    public void normalize() {
        trim();
    }

    public int bitLength() {
        for (int i = (int) length - 1; i >= 0; i--) {
            if (words[i] != 0) {
                return i * 16 + 64 - Long.numberOfLeadingZeros(words[i] & 0xFFFF);
            }
        }
        return 0;
    }

    public boolean testBit(int bit) {
        return (bit >> 4) < length && ((words[bit >> 4] >> (bit & 15)) & 1) != 0;
    }

    public void clear() {
        java.util.Arrays.fill(words, 0);
        length = 1;
    }

    /** Big-endian bytes, one per entry, left-padded with zeros to at least 128. */
    public int[] toIntArray() {
        int n = Math.max(128, (bitLength() + 7) / 8);
        int[] out = new int[n];
        for (int i = 0; i < n && (i >> 1) < length; i++) {
            out[n - 1 - i] = (int) (words[i >> 1] >> ((i & 1) * 8)) & 0xFF;
        }
        return out;
    }

    public BigNum modPow(BigNum exponent, BigNum modulus) throws Exception {
        return new MontgomeryExponent(modulus).modPow(this, exponent);
    }

    public static BigNum subtract(BigNum a, BigNum b) {
        return BigNumMath.subtract(a, b);
    }

    public static BigNum shiftLeft(BigNum value, int count) {
        return BigNumMath.shiftLeft(value, count);
    }

    public static BigNum divide(BigNum a, BigNum b) {
        return BigNumMath.divide(a, b)[0];
    }

    public static BigNum mod(BigNum a, BigNum b) {
        return BigNumMath.divide(a, b)[1];
    }

    public static boolean isLessThan(BigNum a, BigNum b) {
        return BigNumMath.compare(a, b) < 0;
    }

    public static boolean lessOrEqual(BigNum a, BigNum b) {
        return BigNumMath.compare(a, b) <= 0;
    }

    public static boolean greaterOrEqual(BigNum a, BigNum b) {
        return BigNumMath.compare(a, b) >= 0;
    }

    public static boolean equalsValue(BigNum a, long value) {
        return BigNumMath.compare(a, new BigNum(value)) == 0;
    }

    /** A value of the given number of random bits. */
    public static BigNum random(int bits) {
        BigNum result = new BigNum(1, (bits + 15) / 16);
        for (int i = 0; i < result.length; i++) {
            result.words[i] = RANDOM.nextInt(0x10000);
        }
        if ((bits & 15) != 0) {
            result.words[(int) result.length - 1] &= (1L << (bits & 15)) - 1;
        }
        result.trim();
        return result;
    }
}
