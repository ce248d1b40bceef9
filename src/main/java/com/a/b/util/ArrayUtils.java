/*
 * Static array helpers: two resize methods return an array of the requested length that keeps the
 * leading elements, and packToLongs folds groups of ints into longs by base-256 place value. When
 * the length already matches, the resize methods return the input array itself, not a copy.
 */
package com.a.b.util;

/**
 * 数组工具类
 */
public class ArrayUtils {
    /**
     * 调整数组的大小
     * @param data 原数组
     * @param newSize 新的长度
     * @return 新的数组对象
     */
    public static byte[] resizeBytes(byte[] data, int newSize) {
        if(newSize < 0) {
            throw new ArrayIndexOutOfBoundsException("newSize");
        }
        // newArray stays null when no copy is needed, so the method returns data: the input
        // itself, or a fresh zeroed array when the input was null.
        byte[] newArray = null;
        if(data == null) {
            data = new byte[newSize];
        }
        else if(data.length != newSize) {
            newArray = new byte[newSize];

            // Copies the shorter length: 5 bytes resized to 3 keep the first 3; resized to 8, they
            // keep all 5 and zero-fill the rest.
            int oldbli = (data.length <= newSize) ? data.length : newSize;
            System.arraycopy(data, 0, newArray, 0, oldbli);
        }
        if(newArray == null) {
            return data;
        }
        else {
            return newArray;
        }
    }

    /**
     * 将整型数组按组合并为长整型数组，每组的值按256进制由低到高累加
     *
     * @param pack 源数组
     * @param width 参与转换的元素个数
     * @return 转换后的数组
     */
    public static long[] packToLongs(int[] pack, int width) {
        // Width 8 gives 4 groups of 8/4 = 2 ints; lb has 5 slots, and the last is never written. A
        // width below 2 makes halfwide 0, and the division throws ArithmeticException.
        int halfwide = width >> 1; // 组数
        long[] lb = new long[halfwide+1];

        int i = (width / halfwide); // 每组元素个数
        while(--halfwide > -1) {
            int baseret = halfwide*i; // 当前组在源数组中的起始位置
            int beginret = baseret;
            int shift = 0;
            while(baseret < beginret+i) {
                int val = 1;
                for(int shi=1;shi<=shift;shi++) {
                    val *= 256;
                }
                // Group g at width 8 sums pack[2g] + pack[2g+1]*256, each product masked before it
                // is added.
                lb[halfwide] += (((pack[baseret++])*val) & 4294967295L);
                shift++;
            }
        }
        return lb;
    }

    public static Object[] resizeObjects(Object[] arr, int newSize) {
        if(newSize < 0) {
            throw new ArrayIndexOutOfBoundsException("newSize");
        }
        Object[] newArray = null;
        // A null input gets an all-null array of newSize.
        if(arr == null) {
            newArray = new Object[newSize];
        }
        else if(arr.length != newSize) {
            newArray = new Object[newSize];

            int oldbli = (arr.length <= newSize) ? arr.length : newSize;
            System.arraycopy(arr, 0, newArray, 0, oldbli);
        }
        if(newArray == null) {
            return arr;
        }
        return newArray;
    }
}
