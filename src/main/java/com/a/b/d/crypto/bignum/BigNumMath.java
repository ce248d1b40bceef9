package com.a.b.d.crypto.bignum;

/**
 * Static arithmetic helpers for {@link BigNum}, whose magnitude is held as
 * 16-bit words, least significant word first.
 *
 * @see BigNum
 */
public class BigNumMath {

    /**
     * Shifts the given {@link BigNum} left by {@code count} bit positions and
     * returns the result as a new {@code BigNum}. The result gets one extra
     * word so that bits shifted out of the top word are kept.
     *
     * @param value the number to shift (not modified)
     * @param count the number of bit positions to shift left
     * @return a new {@code BigNum} equal to {@code value << count}
     */
    public static BigNum shiftLeft(BigNum value, int count) {
        if (count == 0) {
            // With no shift this is a copy with one spare word, so it keeps the same length
            // contract as the shifting path.
            return new BigNum(value, value.length + 1L);
        }
        // Example: count 20 gives wordShift 1 and bitShift 4, so each word moves up one slot and
        // then 4 bits left.
        int wordShift = count >> 4;
        int bitShift = count & 15;
        // The size 1 + length + wordShift leaves room for the carry word.
        BigNum result = new BigNum(1, (value.length + 1L) + wordShift);
        long carry = 0;
        int limit = (int) value.length;
        int i = 0;
        if (bitShift == 0) {
            while (i < limit) {
                result.words[i + wordShift] = value.words[i];
                i++;
            }
        } else {
            while (i < limit) {
                long current = value.words[i];
                result.words[i + wordShift] = (current << bitShift | carry) & 65535;
                // Keeps the top bitShift bits of the word, which become the low bits of the next
                // word up.
                carry = current >> (16 - bitShift);
                i++;
            }
            result.words[i + wordShift] = carry;
        }
        result.trim();
        return result;
    }

    /**
     * Subtracts {@code b} from {@code a} word by word with borrow and returns
     * the result as a new {@link BigNum}. No sign is handled.
     *
     * @param a the minuend
     * @param b the subtrahend
     * @return a new {@code BigNum} equal to {@code a - b}
     */
    public static BigNum subtract(BigNum a, BigNum b) {
        // The code assumes a is at least b and b.length is no more than a.length; the result is
        // sized to a.
        BigNum result = new BigNum(1, a.length);
        long[] resultWords = result.words;
        long[] minuendWords = a.words;
        long[] subtrahendWords = b.words;
        int idx = 0;
        int borrow = 0;
        do {
            // The subtrahend is masked to 16 bits, but the minuend and the result are not.
            long subWord = subtrahendWords[idx] & 65535;
            long borrowIn = borrow;
            long adjustedSub = subWord + borrowIn;
            boolean subOverflow = (adjustedSub & 65535) < borrowIn;
            resultWords[idx] = (minuendWords[idx] - adjustedSub) & 65535;
            // A result above the complement of the subtracted amount means the word wrapped, so
            // the borrow goes on to the next word.
            boolean subTooBig = resultWords[idx] > (~adjustedSub & 65535);
            borrow = (subOverflow | subTooBig) ? 1 : 0;
            idx++;
        } while (idx < b.length);
        // When both operands have the same length, any borrow left over is dropped.
        if (idx == a.length) {
            result.trim();
            return result;
        }
        int next;
        if (borrow == 1) {
            // carry the borrow upwards until a non-zero word absorbs it
            while (true) {
                // Each zero word becomes all ones after the borrow, until a non-zero word absorbs
                // it.
                resultWords[idx] = minuendWords[idx] - 1;
                next = idx + 1;
                if (minuendWords[idx] != 0 || next >= a.length) {
                    break;
                }
                idx = next;
            }
            if (next == a.length) {
                result.trim();
                return result;
            }
        } else {
            next = idx;
        }
        // Words above the highest borrow are copied unchanged.
        do {
            resultWords[next] = minuendWords[next];
            next++;
        } while (next < a.length);
        result.trim();
        return result;
    }

    /**
     * Multiplies the words {@code left[leftOff .. leftOff + leftLen)} by the
     * words {@code right[rightOff .. rightOff + rightLen)} and adds the
     * products into {@code result[resOff .. resOff + resLen)}.
     *
     * @param left     first operand word array
     * @param leftOff  starting index into {@code left}
     * @param leftLen  number of words to use from {@code left}
     * @param right    second operand word array
     * @param rightOff starting index into {@code right}
     * @param rightLen number of words to use from {@code right}
     * @param result   output word array accumulated in place
     * @param resOff   starting index into {@code result}
     * @param resLen   number of words available in {@code result}
     */
    public static void multiplyAddRange(long[] left, int leftOff, int leftLen, long[] right, int rightOff, int rightLen, long[] result, int resOff, int resLen) {
        // Offsets are widened to long so that offset + length cannot overflow int.
        long lIdx = leftOff + 0L;
        long leftEnd = leftLen + lIdx;
        long rIdx = rightOff + 0L;
        long rightEnd = rightLen + rIdx;
        long rsIdx = resOff + 0L;
        long resultEnd = resLen + rsIdx;
        while (lIdx < leftEnd) {
            int u = (int) lIdx;
            // Zero words of left are skipped, since they add nothing.
            if (left[u] != 0) {
                long t = rIdx;
                long v = rsIdx;
                long carry = 0;
                for (; t < rightEnd && v < resultEnd; t++, v++) {
                    long product = left[u] * right[(int) t];
                    long sum = carry + (product + result[(int) v]);
                    result[(int) v] = sum & 65535;
                    carry = sum >> 16;
                }
                if (carry != 0 && v < resultEnd) {
                    result[(int) v] = carry & 65535;
                }
            }
            lIdx++;
            // The output start moves up one word for each word of left, the usual schoolbook
            // alignment.
            rsIdx++;
        }
    }

    /**
     * Multiplies {@code firstHi} words of {@code first} starting at
     * {@code firstLo} by {@code secondHi} words of {@code second} starting at
     * {@code secondLo} and adds the products into {@code result} starting at
     * {@code resultStart}. The input words are masked to 16 bits first.
     *
     * @param first       first operand word array
     * @param firstLo     starting index into {@code first}
     * @param firstHi     number of words to use from {@code first}
     * @param second      second operand word array
     * @param secondLo    starting index into {@code second}
     * @param secondHi    number of words to use from {@code second}
     * @param result      output word array accumulated in place
     * @param resultStart starting index into {@code result}
     */
    public static void multiplyAddRangeLong(long[] first, long firstLo, long firstHi, long[] second, long secondLo, long secondHi, long[] result, long resultStart) {
        long k = firstLo + 0;
        long i = firstHi + k;
        long j = secondLo + 0;
        long limit = secondHi + j;
        long outIdx = resultStart + 0;
        // The loops end at the index firstHi and secondHi, not at start + count, so they mask the
        // arrays in place over that index range.
        for (int m = (int) firstLo; m < ((int) firstHi); m++) {
            first[m] = first[m] & 65535;
        }
        for (int m = (int) secondLo; m < ((int) secondHi); m++) {
            second[m] = second[m] & 65535;
        }
        while (k < i) {
            if (first[(int) k] != 0) {
                long carry = 0;
                long innerIdx = j;
                long innerOut = outIdx;
                while (innerIdx < limit) {
                    // Each product of two 16-bit words plus the running carry and the existing
                    // word fits easily in a long.
                    carry += result[(int) innerOut] + (first[(int) k] * second[(int) innerIdx]);
                    result[(int) innerOut] = carry & 65535;
                    carry >>= 16;
                    innerIdx++;
                    innerOut++;
                }
                if (carry != 0) {
                    // The final carry is written one word past the row, so result must have that
                    // spare word.
                    result[(int) innerOut] = carry & 65535;
                }
            }
            k++;
            outIdx++;
        }
    }

    /**
     * Squares the given {@link BigNum} into {@code out}. The cross products
     * are computed once and doubled, then the squares of the single words are
     * added. Afterwards {@code value.words} refers to {@code out} and
     * {@code value.length} is the trimmed length of the square.
     *
     * @param value the number to square (its {@code words} and
     *              {@code length} fields are replaced)
     * @param out   output array, cleared before use
     * @return the {@code out} array holding the square
     */
    public static long[] square(BigNum value, long[] out) {
        // The input is copied first, because value.words may be the same array as out, which is
        // cleared next.
        long[] valCopy = new long[value.words.length];
        System.arraycopy(value.words, 0, valCopy, 0, value.words.length);
        for (int i = 0; i < valCopy.length; i++) {
            valCopy[i] = valCopy[i] & 65535;
        }
        long size = value.length;
        // From here on, value refers to out, the buffer that receives the square.
        value.words = out;
        for (long ii = 0; ii < out.length; ii++) {
            out[(int) ii] = 0;
        }
        // cross products words[n] * words[m] for n < m
        long nn = 0;
        long kk = 0;
        while (nn < size) {
            if (valCopy[(int) kk] != 0) {
                long wik = valCopy[(int) kk];
                long t = nn + 1;
                // The product of words n and m lands at index n+m; this row starts at 2n+1 because
                // m starts at n+1.
                long resIndex = 2L * nn + 1;
                long rkkIdx = kk + 1;
                long carry = 0;
                while (t < size) {
                    carry += (valCopy[(int) rkkIdx] * wik) + out[(int) resIndex];
                    out[(int) resIndex] = carry & 65535;
                    carry >>= 16;
                    t++;
                    resIndex++;
                    rkkIdx++;
                }
                if (carry != 0) {
                    out[(int) resIndex] = carry & 65535;
                }
            }
            nn++;
            kk++;
        }
        // double the cross products
        long il = 0;
        long oldij = 0;
        for (; il < out.length; il++) {
            long flip = out[(int) il] & 65535;
            // Shifts the whole array left by one bit; the top bit of each word moves into the next
            // word, doubling all cross products.
            out[(int) il] = (oldij | flip << 1) & 65535;
            oldij = (flip >> 15) & 65535;
        }
        // If the loop ran to out.length, this write goes past the end, so out must hold a zero top
        // word.
        if (oldij != 0) {
            out[(int) il] = oldij & 65535;
        }
        // add the squares of the single words
        long wwi = 0;
        long uvu = 0;
        while (wwi < size) {
            long rad = valCopy[(int) wwi];
            // Example: 0xFFFF squared is 0xFFFE0001, which fits in 32 bits, and adding a 16-bit
            // word keeps it within long range.
            long scale = rad * rad + out[(int) uvu];
            out[(int) uvu] = scale & 65535;
            long next = uvu + 1;
            long high = (scale >> 16) & 65535;
            out[(int) next] = (out[(int) next] + high) & 65535;
            // A sum below high means the 16-bit add wrapped, so a 1 carries upwards through any
            // words that turn to zero.
            if (out[(int) next] < high) {
                long carryIdx = next + 1;
                out[(int) carryIdx] = (out[(int) carryIdx] + 1) & 65535;
                while (out[(int) carryIdx] == 0) {
                    carryIdx++;
                    out[(int) carryIdx] = (out[(int) carryIdx] + 1) & 65535;
                }
            }
            wwi++;
            // The square of word i goes to index 2i, so the index moves on by two.
            uvu = next + 1;
        }
        value.length = size << 1;
        // The length is trimmed but never drops below one word.
        while (out[(int) value.length - 1] == 0 && value.length > 1) {
            value.length--;
        }
        return out;
    }

    /**
     * Divides the given {@link BigNum} by the scalar {@code s}, returning a
     * two-element array: {@code result[0]} is the quotient and
     * {@code result[1]} is the remainder.
     *
     * @param value the dividend
     * @param s     the scalar divisor
     * @return a two-element array: {@code [quotient, remainder]} as {@code BigNum}
     */
    public static BigNum[] divideBySmall(BigNum value, long s) {
        BigNum quotient = new BigNum(1, value.length);
        int idx = (int) value.length;
        long rem = 0L;
        while (idx > 0) {
            idx--;
            // rem is always less than s, so for s below 65536 the value rr stays under 2^32.
            long rr = (rem << 16) | value.words[idx];
            quotient.words[idx] = rr / s;
            rem = rr % s;
        }
        quotient.trim();
        // The remainder is smaller than s, so it becomes a one-word BigNum.
        BigNum remainder = new BigNum(rem);
        BigNum[] rst = new BigNum[] {quotient, remainder};
        return rst;
    }

    /**
     * Shifts the given {@link BigNum} right by {@code count} bit positions and
     * returns the result as a new {@code BigNum}. Bits shifted out of the
     * lowest word are discarded.
     *
     * @param value the number to shift (not modified)
     * @param count the number of bit positions to shift right
     * @return a new {@code BigNum} equal to {@code value >> count}
     */
    public static BigNum shiftRight(BigNum value, int count) {
        long idx;
        int wordShift = count >> 4;
        int bitShift = count & 15;
        if (count == 0) {
            return new BigNum(value);
        }
        // After dropping wordShift words, this keeps one spare word at the top, read from index
        // length within value.words.
        BigNum res = new BigNum(1, (value.length - wordShift) + 1);
        long jj = res.words.length - 1;
        long carry = 0L;
        if (bitShift != 0) {
            while (true) {
                idx = jj - 1;
                if (jj > 0) {
                    long current = value.words[(int) idx + wordShift] & 65535;
                    res.words[(int) idx] = (carry | (current >> bitShift)) & 65535;
                    // The low bitShift bits of the current word carry into the top of the next
                    // lower result word; the mask at the next step trims them.
                    carry = current << (16 - bitShift);
                    jj = idx;
                } else {
                    break;
                }
            }
        } else {
            long jj2 = jj;
            while (true) {
                jj = jj2 - 1;
                if (jj2 > 0) {
                    res.words[(int) jj] = value.words[(int) jj + wordShift];
                    jj2 = jj;
                } else {
                    break;
                }
            }
        }
        res.trim();
        return res;
    }

    /**
     * Subtracts {@code b} from {@code a} in place (mutating {@code a.words}).
     * No sign is handled. When both operands cover the same number of words,
     * the length of {@code a} is trimmed of leading zero words.
     *
     * @param a the minuend (mutated in place)
     * @param b the subtrahend (not modified)
     */
    public static void subtractInPlace(BigNum a, BigNum b) {
        long[] aWords = a.words;
        long[] bWords = b.words;
        int idx = 0;
        int borrow = 0;
        do {
            long borrowIn = borrow;
            long sub = bWords[idx] + borrowIn;
            boolean subOverflow = (sub & 65535) < borrowIn;
            aWords[idx] = (aWords[idx] - sub) & 65535;
            boolean subTooBig = (aWords[idx] & 65535) > (~sub & 65535);
            borrow = (subTooBig | subOverflow) ? 1 : 0;
            idx++;
        } while (idx < b.length);
        if (idx == a.length) {
            // Trimming only happens when both operands cover the same words; it leaves at least
            // one word so that zero is length 1.
            while (a.length > 0 && a.words[(int) a.length - 1] == 0) {
                a.length--;
            }
            if (a.length == 0) {
                a.length++;
            }
            return;
        }
        // A borrow moves up through zero words that turn all ones; once it stops, the length is
        // not changed.
        if (borrow == 1) {
            while (true) {
                aWords[idx] = (aWords[idx] - 1) & 65535;
                int next = idx + 1;
                if (aWords[idx] != 65535 || next >= a.length) {
                    return;
                }
                idx = next;
            }
        }
    }

    /**
     * Adds two {@link BigNum} magnitudes (no sign) and stores the sum in
     * {@code a}; {@code a} is mutated.
     *
     * @param a first operand (mutated to hold the sum)
     * @param b second operand (not modified)
     */
    public static void add(BigNum a, BigNum b) {
        long[] longerNumber;
        long longerNumber_len;
        long[] shorterNumber;
        long shorterNumber_len;
        int swapped;
        if (a.length < b.length) {
            longerNumber = b.words;
            longerNumber_len = b.length;
            shorterNumber = a.words;
            shorterNumber_len = a.length;
            swapped = 1;
        } else {
            longerNumber = a.words;
            longerNumber_len = a.length;
            shorterNumber = b.words;
            shorterNumber_len = b.length;
            swapped = 0;
        }
        long[] retword_words = a.words;
        long carry = 0;
        int idx = 0;
        do {
            // Only the shorter length is summed here, so a must already hold the longer length in
            // words.
            long sum = carry + (longerNumber[idx] + shorterNumber[idx]);
            retword_words[idx] = sum & 65535;
            carry = sum >> 16;
            idx++;
        } while (idx < shorterNumber_len);
        int carrying = carry != 0 ? 1 : 0;
        if (carrying != 0) {
            if (idx < longerNumber_len) {
                do {
                    retword_words[idx] = (longerNumber[idx] + 1) & 65535;
                    carrying = retword_words[idx] == 0 ? 1 : 0;
                    idx++;
                } while (idx < longerNumber_len && carrying != 0);
            }
            if (carrying != 0) {
                retword_words[idx] = 1;
                a.length = idx + 1;
                return;
            }
        }
        if (swapped != 0 && idx < longerNumber_len) {
            do {
                retword_words[idx] = longerNumber[idx];
                idx++;
            } while (idx < longerNumber_len);
        }
        // Allows for one carry word, then trims it away if it is zero.
        a.length = longerNumber_len + 1;
        a.trim();
    }

    /**
     * Compares two {@link BigNum} values magnitude-wise (no sign) and
     * returns −1, 0, or +1 to indicate whether {@code a} is less than,
     * equal to, or greater than {@code b}.
     *
     * @param a first operand (not modified)
     * @param b second operand (not modified)
     * @return −1 if {@code a < b}, 0 if equal, +1 if {@code a > b}
     */
    public static int compare(BigNum a, BigNum b) {
        int asize = (int) a.length;
        int bsize = (int) b.length;
        // Leading zero words are ignored, so untrimmed values still compare correctly.
        while (asize > 0 && a.words[asize - 1] == 0) {
            asize--;
        }
        while (bsize > 0 && b.words[bsize - 1] == 0) {
            bsize--;
        }
        if (asize == 0 && bsize == 0) {
            return 0;
        }
        if (asize < bsize) {
            return -1;
        }
        if (asize > bsize) {
            return 1;
        }
        int i = asize - 1;
        // Stops at word 0 even when it is equal, so the checks below then give 0.
        while (i != 0 && a.words[i] == b.words[i]) {
            i--;
        }
        if (a.words[i] < b.words[i]) {
            return -1;
        }
        if (a.words[i] > b.words[i]) {
            return 1;
        }
        return 0;
    }

    /**
     * Divides {@code a} by {@code b} by long division on 16-bit words,
     * returning a {@code BigNum[]} of size 2: the first element is the
     * quotient and the second is the remainder. Both operands are trimmed.
     *
     * @param a the dividend
     * @param b the divisor
     * @return a two-element array: {@code [quotient, remainder]}
     */
    public static BigNum[] divide(BigNum a, BigNum b) {
        // A dividend smaller than the divisor gives quotient 0, with the remainder a copy of the
        // dividend.
        if (compare(a, b) == -1) {
            return new BigNum[] {new BigNum(0L), new BigNum(a)};
        }
        a.trim();
        b.trim();
        // One-word divisors go to the simpler scalar path.
        if (b.length == 1) {
            return divideBySmall(a, b.words[0]);
        }
        int dividendLen = (int) a.length + 1;
        int divisorLen = (int) b.length + 1;
        long divisorTop = b.words[(int) b.length - 1];
        int quotientIdx = (int) a.length - (int) b.length;
        // number of leading zero bits in the divisor's top word
        int shift = 0;
        // Example: a top word of 0x0100 gives shift 7, which sets the top bit of the divisor
        // before division; the remainder is shifted back at the end.
        for (long t = 32768L; t != 0 && (divisorTop & t) == 0; t >>= 1) {
            shift++;
        }
        BigNum q = new BigNum(1, a.length - b.length + 1L);
        BigNum r = shiftLeft(a, shift);
        long[] remainder = r.words;
        BigNum y = shiftLeft(b, shift);
        int steps = (int) (dividendLen - y.length);
        int top = dividendLen - 1;
        long divisor_hi = y.words[(int) y.length - 1];
        long divisor_chunk = y.words[(int) y.length - 2];
        for (; steps > 0; steps--) {
            // Estimates the next quotient word from the top two remainder words and the top
            // divisor word.
            long numerator = (remainder[top] << 16) + remainder[top - 1];
            long est_word = numerator / divisor_hi;
            long rest = numerator % divisor_hi;
            // The estimate is lowered, using the second divisor word, while it is too large; once
            // rest reaches 65536 the test can no longer fail.
            while (est_word == 65536 || est_word * divisor_chunk > (rest << 16) + remainder[top - 2]) {
                est_word--;
                rest += divisor_hi;
                if (rest >= 65536) {
                    break;
                }
            }
            int start = top - divisorLen + 1;
            int slot = quotientIdx;
            int pos = start;
            long k = 0;
            long borrow = 0;
            do {
                long sub = borrow + y.words[(int) k] * est_word;
                long before = remainder[pos];
                remainder[pos] = (remainder[pos] - sub) & 65535;
                borrow = sub >> 16;
                // A word that grows after subtraction has wrapped, so one more borrow goes up.
                if (remainder[pos] > before) {
                    borrow++;
                }
                k++;
                pos++;
            } while (k < divisorLen);
            // A remaining borrow means the estimate went below zero, so the divisor is added back
            // and the quotient word lowered by one.
            if (borrow != 0) {
                // estimate was one too large: add the divisor back
                est_word--;
                long j = 0;
                long carry = 0;
                do {
                    long sum = remainder[start] + y.words[(int) j] + carry;
                    remainder[start] = sum & 65535;
                    carry = sum >> 16;
                    j++;
                    start++;
                } while (j < divisorLen);
            }
            quotientIdx = slot - 1;
            q.words[slot] = est_word;
            top--;
        }
        q.trim();
        r.trim();
        BigNum[] result = new BigNum[] {q, r};
        if (shift != 0) {
            // Undoes the normalising shift so the remainder is returned at the original scale.
            result[1] = shiftRight(result[1], shift);
        }
        return result;
    }

}
