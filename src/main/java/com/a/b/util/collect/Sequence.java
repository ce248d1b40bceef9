package com.a.b.util.collect;

/**
 * 遍历序列接口
 */
public interface Sequence {

    /**
     * 总元素数量
     *
     * @return 元素数量
     */
    int size();

    /**
     * 值数组转化
     *
     * @return 值数组
     */
    Object[] toArray();
}
