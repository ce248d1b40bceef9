/*
 * Montgomery helpers with 16-bit digits. They provide a Newton-iteration inverse modulo 2^32,
 * conversion into Montgomery form by shifting left k digits and then reducing mod N, and in-place
 * reduction that divides a value by 2^(16k) modulo N.
 */
package com.a.b.d.crypto.bignum;

public class MontgomeryMath {

	/**
	 * Returns -n^-1 mod 2^32, found by Newton iteration.
	 */
	public static long inverseMod2to32(final long n) {

		// Each step turns the error n*x-1 into its negated square, doubling the correct low bits,
		// and for odd n the start x = n already has three; n = 1 returns 0xFFFFFFFF.
		long x = n;

		while (true) {
			final long difference = n * x & 0xFFFFFFFFL;

			if (difference == 1) {
				return x * -1 & 0xFFFFFFFFL;
			}

			x = x * (2 - difference) & 0xFFFFFFFFL;
		}
	}

	public static BigNum reduceModulo(final BigNum numberToReduce, final BigNum modulus) {
		numberToReduce.normalize();
		modulus.normalize();

		final BigNum result = BigNum.shiftLeft(numberToReduce, (int) modulus.length * 16);
		BigNum modulo = BigNum.mod(result, modulus);
		return modulo;
	}

	/**
	 * Montgomery reduction of the value in place, using 16-bit digits.
	 */
	public static BigNum montgomeryMultiply(final BigNum numberToReduce, final BigNum modulus, final long inv) {

		final long[] temp = numberToReduce.words;
		final long[] modulusDigits = modulus.words;

		for (long i = 0; i < modulus.length; i++) {
			// ui makes the lowest digit of t + ui*N zero, so that digit is dropped and every later
			// digit moves down one place, with dst trailing src by one.
			final long ui = (inv * temp[0]) & 0xFFFF;
			long m = (ui * (modulusDigits[0] & 0xFFFF)) + (temp[0] & 0xFFFF);
			long carry = m >> 16;

			int q = 1;
			int src = 1;
			int dst = 0;
			long j = 1;

			while (j < modulus.length) {
				m = (carry + (ui * (modulusDigits[q] & 0xFFFF) + (temp[src] & 0xFFFF)));
				temp[dst] = m & 0xFFFF;
				carry = m >> 16;
				j++;
				q++;
				src++;
				dst++;
			}

			// propagate the carry through the remaining digits
			while (j < numberToReduce.length) {
				carry = carry + (temp[src]);
				src++;
				j++;
				temp[dst] = carry & 0xFFFF;
				dst++;
				carry = carry >> 16;

				if (carry == 0) {
					break;
				}
			}

			while (j < numberToReduce.length) {
				temp[dst++] = temp[src++];
				j++;
			}

			temp[dst] = carry & 0x0000FFFF;
		}

		// Trims leading zero digits before the single conditional subtraction of N.
		while (numberToReduce.length > 1) {
			if (temp[(int)numberToReduce.length + 0 - 1] != 0) {
				break;
			}

			numberToReduce.length--;
		}

		if (BigNum.greaterOrEqual(numberToReduce, modulus)) {
			BigNumMath.subtractInPlace(numberToReduce, modulus);
		}

		return numberToReduce;
	}
}
