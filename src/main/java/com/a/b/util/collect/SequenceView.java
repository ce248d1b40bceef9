package com.a.b.util.collect;

/**
 * 遍历序列视图
 */
public interface SequenceView extends Sequence {
}
