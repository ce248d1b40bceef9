/*
 * Computes base^exponent modulo a fixed modulus on multi-digit BigNum values. The constructor
 * precomputes the Barrett factor floor(b^(2k)/N), where b is the digit base and k the modulus
 * digit count, and reduce uses it to bring a value below N. modPow uses Montgomery exponentiation
 * for an odd modulus and plain square-and-multiply with Barrett reduction otherwise. Both scan
 * exponent bits from the lowest upward, squaring the base at each step and multiplying it into the
 * result on set bits.
 */
package com.a.b.d.crypto.bignum;

public class MontgomeryExponent {

	private BigNum modulus;
	private BigNum radix;

	public MontgomeryExponent(final BigNum modulus) {
		this.modulus = modulus;
		// A value with 2k+1 digits whose only set digit is the top one equals b^(2k), and dividing
		// it by N gives the Barrett factor.
		radix = new BigNum(1, ((int) modulus.length << 1) + 1);
		radix.words[(int) modulus.length << 1] = 1;
		radix = BigNum.divide(radix, modulus);
	}

	public BigNum modPow(BigNum base, final BigNum exponent) throws Exception {

		// Montgomery reduction needs N to be invertible modulo the digit base, and that holds only
		// when the lowest bit of N is 1.
		if ((modulus.words[0] & 1) == 1) {
			return modPowMont(base, exponent);
		}

		return modPowPlain(base, exponent);
	}

	/**
	 * Reduces the value in place modulo the modulus (Barrett reduction).
	 * Assumes the radix = base^(2k) / N, where k is the digit length of the modulus.
	 */
	public void reduce(final BigNum valueToReduce) throws Exception {
		final BigNum modulus = this.modulus;
		final long k = modulus.length;
		final long kp1 = k + 1;
		final long km1 = k - 1;

		// A value with fewer digits than the modulus is already below it.
		if (valueToReduce.length < k) {
			return;
		}

		if (valueToReduce.words.length < valueToReduce.length) {
			throw new Exception("x out of range");
		}

		// Quotient estimate: the digits of x from k-1 upward times the Barrett factor, whose
		// digits from k+1 upward approximate floor(x/N).
		final long q_len = valueToReduce.length - km1 + this.radix.length;
		final BigNum quotient = new BigNum(1, q_len);

		BigNumMath.multiplyAddRangeLong(valueToReduce.words, km1, valueToReduce.length - km1, this.radix.words,
				0, this.radix.length, quotient.words, 0);

		// Keeps only the low k+1 digits, so x becomes x mod b^(k+1).
		valueToReduce.length = valueToReduce.length > kp1 ? kp1 : valueToReduce.length;

		valueToReduce.normalize();

		final BigNum r1 = new BigNum(1, kp1);

		// Multiplies the quotient digits from k+1 upward by N into a buffer of k+1 digits, giving
		// q*N mod b^(k+1).
		BigNumMath.multiplyAddRange(quotient.words, (int) kp1, (int) quotient.length - (int)kp1, modulus.words, 0,
				(int)modulus.length, r1.words, 0, (int)kp1);

		r1.normalize();

		// Both sides are taken mod b^(k+1), so when r1 exceeds x the difference wrapped around,
		// and b^(k+1) - r1 is added instead.
		if(BigNum.lessOrEqual(r1, valueToReduce)) {
			BigNumMath.subtractInPlace(valueToReduce, r1);
		} else {

			final BigNum r2 = new BigNum(1, kp1 + 1);
			r2.words[(int) kp1] = 1;
			BigNumMath.subtractInPlace(r2, r1);
			BigNumMath.add(valueToReduce, r2);

		}

		// The estimate can fall short of the true quotient, so N is subtracted until the value is
		// below it.
		while(BigNum.greaterOrEqual(valueToReduce, modulus)) {
			BigNumMath.subtractInPlace(valueToReduce, modulus);
		}
	}

	public BigNum modPowPlain(BigNum base, final BigNum exponent) throws Exception {

		// The result starts at 1 and the base at base mod N, and each has room for 2k digits, the
		// size of a product of two reduced values.
		final BigNum resultBignum = new BigNum(new BigNum(1L), this.modulus.length << 1);

		final BigNum baseBigNum = new BigNum(BigNum.mod(base, this.modulus), this.modulus.length << 1);
		final long eb = exponent.bitLength();

		long[] temp = new long[(int) this.modulus.length << 1];

		for (long i = 0; i < eb; i++) {

			long[] intermediateProduct = null;

			// On a set bit, result*base goes into the zeroed scratch array, which becomes the
			// result's storage, and the old result array serves as the squaring buffer.
			if (exponent.testBit((int)i)) {

				for (int j = 0; j < temp.length; j++) {
					temp[j] = 0;
				}

				BigNumMath.multiplyAddRangeLong(resultBignum.words, 0, resultBignum.length, baseBigNum.words,
						0, baseBigNum.length, temp, 0);

				resultBignum.length += baseBigNum.length;
				intermediateProduct = resultBignum.words;
				resultBignum.words = temp;

				this.reduce(resultBignum);

			} else {
				intermediateProduct = temp;
			}

			// The returned array becomes the scratch buffer for the next multiplication.
			temp = BigNumMath.square(baseBigNum, intermediateProduct);

			this.reduce(baseBigNum);

			// Once the base is 1, every later square stays 1 and multiplying by it changes
			// nothing.
			if(BigNum.equalsValue(baseBigNum, 1L)) {
				return resultBignum;
			}
		}

		return resultBignum;
	}

	public BigNum modPowMont(BigNum base, final BigNum exponent) throws Exception {

		// 1 and the base are moved into Montgomery form x*R mod N with R = 2^(16k), so products
		// keep that form after each reduction.
		final BigNum resultBignum = new BigNum(MontgomeryMath.reduceModulo(new BigNum(1L), modulus), this.modulus.length << 1);

		final BigNum baseBigNum = new BigNum(MontgomeryMath.reduceModulo(base, this.modulus), this.modulus.length << 1);

		// Joins the two lowest 16-bit digits of N into its low 32 bits and takes -N^-1 mod 2^32.
		final long inv = MontgomeryMath.inverseMod2to32(this.modulus.words[0] | this.modulus.words[1] << 16);

		final long eb = exponent.bitLength();

		long[] temp = new long[(int) this.modulus.length << 1];

		for (long i = 0; i < eb; i++) {

			if (exponent.testBit((int)i)) {

				final long[] intermediateProduct = new long[(int) (resultBignum.length + baseBigNum.length)];

				for (int j = 0; j < intermediateProduct.length; j++) {
					intermediateProduct[j] = 0;
				}

				BigNumMath.multiplyAddRangeLong(resultBignum.words, 0, resultBignum.length, baseBigNum.words,
						0, baseBigNum.length, intermediateProduct, 0);

				resultBignum.length += baseBigNum.length;
				final long[] result = new long[intermediateProduct.length];
				System.arraycopy(intermediateProduct, 0, result, 0, intermediateProduct.length);
				resultBignum.words = result;
				// Reduction turns the product aR*bR into abR mod N.
				MontgomeryMath.montgomeryMultiply(resultBignum, modulus, inv);
			}

			BigNumMath.square(baseBigNum, new long[(int) baseBigNum.length << 1]);
			MontgomeryMath.montgomeryMultiply(baseBigNum, modulus, inv);
		}

		// A reduction with no multiplication divides by R once more, taking the result out of
		// Montgomery form.
		MontgomeryMath.montgomeryMultiply(resultBignum, modulus, inv);
		return resultBignum;
	}
}
