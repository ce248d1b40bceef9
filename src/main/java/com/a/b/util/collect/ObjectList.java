/*
 * Keeps objects in insertion order in a growable Object array, with count marking how many leading
 * slots are in use. Growth goes through ensureCapacity, which starts at 4 and then doubles, and
 * through setCapacity, which delegates to ArrayUtils.resizeObjects. The list can be filled from a
 * Sequence, from a copied array, or from boxed bytes, and toBytes turns a list made only of Byte
 * elements back into a byte array. Only toBytes synchronizes on the lock object that getLock
 * returns; the other methods take no lock.
 */
package com.a.b.util.collect;

import com.a.b.util.ArrayUtils;

/**
 * 数组
 */
public class ObjectList implements SequenceView {

    /**
     * 初始容量
     */
    private final int initialCapacity;
    /**
     * 元素总数
     */
    private int count;
    /**
     * 锁对象
     */
    private Object lock;
    /**
     * 容器对象数组
     */
    private Object[] elements;

    public ObjectList() {
        this.elements = new Object[0];
        this.initialCapacity = 4;
        this.count = 0;
        this.lock = new Object();
    }

    /**
     * 值初始化
     *
     * @param sequence 初始值容器
     */
    public ObjectList(Sequence sequence) {
        // count keeps its default of 0 here, so addAll appends from an empty list; a null sequence
        // throws before anything else is set.
        this.elements = new Object[0];
        this.initialCapacity = 4;
        if (sequence == null) throw new NullPointerException("constructor argument is null.");

        this.lock = new Object();
        if (sequence.size() > 0) addAll(sequence);
    }

    /**
     * 数组拷贝初始化
     *
     * @param values 值数组
     */
    public ObjectList(Object[] values) {
        // The copy gets capacity exactly values.length, so the next add doubles it.
        this.initialCapacity = 4;
        if (values == null) throw new NullPointerException("constructor argument is null.");

        this.lock = new Object();
        this.count = values.length;
        this.elements = new Object[values.length];
        System.arraycopy(values, 0, this.elements, 0, values.length);
    }

    private void ensureCapacity(int minCapacity) {
        if (this.elements.length < minCapacity) {
            // Examples: length 0 needing 3 grows to 4; length 4 needing 5 grows to 8; length 4
            // needing 20 grows straight to 20.
            int newcap = ((this.elements.length == 0) ? initialCapacity : (this.elements.length * 2));
            setCapacity((newcap >= minCapacity) ? newcap : minCapacity);
        }
    }

    /**
     * @return 内部元素总数量
     */
    @Override
    public int size() {
        return this.count;
    }

    /**
     * 获得元素那个索引
     *
     * @param o 元素对象本身
     * @return 找到的索引，-1标识未找到
     */
    public int indexOf(Object o) {
        for (int i = 0; i < this.count; i++) {
            // Calls equals on the stored element; a null slot within count matches only a null
            // argument.
            if (this.elements[i] == null ? o == null : this.elements[i].equals(o)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 在指定索引处获得对象引用
     *
     * @param index 索引
     * @return 引用外的对象，注意并不是复制对象，是原对象的引用
     */
    public Object get(int index) {
        // Only the upper bound is checked; a negative index throws ArrayIndexOutOfBoundsException
        // from the array access.
        if (index >= this.count) throw new IndexOutOfBoundsException();
        return this.elements[index];
    }

    /**
     * 指定索引设置为新对象
     *
     * @param index 索引
     * @param value 新对象
     */
    public void set(int index, Object value) {
        if (index >= this.count) throw new IndexOutOfBoundsException();
        this.elements[index] = value;
    }

    /**
     * 准备添加一个序列到队尾
     * 1.复制容器附加到新数组
     * 2.预扩展空间，但尽量利用原容器容量，使的能减少容量分配次数
     * 3.最后计数器增加取容器大小，根容量不一定相等，只是当前元素的数量
     *
     * @param elems 被添加的容器
     */
    public void addAll(Sequence elems) {
        // Works from a snapshot taken by toArray, so adding a list to itself appends its current
        // count elements once. A null argument throws NullPointerException here.
        Object[] ondoArr = elems.toArray();
        int newLen = ondoArr.length;

        this.ensureCapacity(this.count + newLen);

        System.arraycopy(ondoArr, 0, this.elements, this.count, newLen);
        this.count += newLen;
    }

    /**
     * 字节数组载入
     *
     * @param then 原始字节数组
     */
    public void setBytes(byte[] then) {
        if (then == null) return;
        if (then.length == 0) return;
        // count is set before growing; setCapacity still accepts the request, because
        // ensureCapacity asks for at least count. Null or empty input returns early and leaves the
        // list unchanged.
        this.count = then.length;
        //将字节数组赋值到对象数组
        this.ensureCapacity(this.count);
        for (int i = 0; i < this.count; i++) {
            // Each byte is boxed, so toBytes can later read it back.
            this.elements[i] = new Byte(then[i]);
        }
    }

    /**
     * @return 返回Lock
     */
    public Object getLock() {
        return lock;
    }

    /**
     * 设置上限
     *
     * @param newCap 新的容量
     */
    public void setCapacity(int newCap) {
        // Requests below count are ignored, and so is 0. With count 3 and capacity 8,
        // setCapacity(3) shrinks the array to 3 while setCapacity(2) does nothing.
        if (newCap < this.count) return;
        if ((newCap > 0) && (newCap != this.elements.length)) {
            this.elements = ArrayUtils.resizeObjects(this.elements, newCap);
        }
    }

    /**
     * 追加一个元素
     *
     * @param element 元素对象
     */
    public void add(Object element) {
        // Grows only when every slot is used, which ensureCapacity checks again anyway.
        if (this.count == this.elements.length) {
            this.ensureCapacity(this.count + 1);
        }
        this.elements[this.count] = element;
        this.count++;
    }

    /**
     * 转换为"原生"数组
     *
     * @return 新数组
     */
    @Override
    public Object[] toArray() {
        Object[] then = new Object[this.count];
        System.arraycopy(this.elements, 0, then, 0, this.count);
        return then;
    }

    /**
     * 删除指定索引的元素
     *
     * @param i 索引
     */
    public void removeAt(int i) {
        // Only the upper bound is checked; a negative i fails at the array copy or store instead.
        if (i >= count) throw new ArrayIndexOutOfBoundsException(i);
        this.count--;
        // With count 4 and i = 1: count becomes 3, elements 2..3 move down to 1..2, and slot 3 is
        // set to null. Removing the last element skips the shift.
        if (i < this.count) {
            //后面的元素前移
            System.arraycopy(this.elements, i + 1, this.elements, i, this.count - i);
        }
        //清除残留
        this.elements[count] = null;
    }

    /**
     * 包含某元素
     *
     * @param elem 对象
     * @return true包含，false不包含
     */
    public boolean contains(Object elem) {
        for (int i = 0; i < this.count; i++) {
            if (this.elements[i] == null ? elem == null : this.elements[i].equals(elem)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 重置计数器值（废弃长度），并清除引用
     */
    public void clear() {
        //保持容量，重置计数器值（废弃长度），并清除引用
        if (this.count > 0) {
            // Capacity is kept; only the used slots are nulled, so stored objects can be
            // garbage-collected.
            for (int i = 0; i < this.count; i++) {
                this.elements[i] = null;
            }
            this.count = 0;
        }
    }

    /**
     * 删除元素
     *
     * @param elem 元素对象
     * @return 操作状态
     */
    public boolean remove(Object elem) {
        // Only the first equal element, found through indexOf's equals test, is removed.
        int i = indexOf(elem);
        if (i >= 0) {
            removeAt(i);
            return true;
        }
        return false;
    }

    /**
     * 向字节数组转换，失败null
     *
     * @return 字节数组
     */
    public byte[] toBytes() {
        // Returns null both for an empty list and, below, for any element that is not a Byte,
        // including null.
        if (count == 0) return null;
        byte[] then = new byte[count];
        //读取时的同步处理
        synchronized (lock) {
            // The lock covers only this read loop; writers that do not hold the same lock can
            // still change elements meanwhile.
            for (int i = 0; i < count; i++) {
                if (elements[i] instanceof Byte) {
                    then[i] = (byte) elements[i];
                    continue;
                }
                return null;
            }
        }
        return then;
    }
}
