/*
 * Keeps objects in a first-in-first-out queue over a circular Object array: add writes at tail,
 * and poll takes from head. Both indices wrap modulo the array length. count tells an empty queue
 * from a full one, because head equals tail in both. When add finds the array full, grow copies
 * the elements in queue order into a larger array starting at index 0. toArray uses the same
 * two-part copy to return the elements oldest first.
 */
package com.a.b.util.collect;

/**
 * 环绕数组
 */
public class RingBuffer implements Sequence {

    /**
     * 初始容量
     */
    private final int initialCapacity;
    /**
     * 队首索引
     */
    private int head;
    /**
     * 队尾索引，即下一个写入位置
     */
    private int tail;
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

    public RingBuffer() {
        this.elements = new Object[0];
        this.initialCapacity = 4;
        this.count = 0;
        this.lock = new Object();
    }

    /**
     * 将已有的容器的值升级到新分配的数组中
     *
     * @param newcap 新的容器容量
     */
    private void grow(int newcap) {
        // Called only from add when the array is full, so head equals tail here and the else
        // branch does the copy.
        Object[] newoda = new Object[newcap];
        if (this.count > 0) {
            //有元素时从头部开始复制，必要时处理回绕部分
            if (this.head < this.tail) {
                System.arraycopy(this.elements, this.head, newoda, 0, this.count);
            }
            else {
                // Example, capacity 4 with head = tail = 2: elements 2..3 go to new slots 0..1,
                // then elements 0..1 go to 2..3, which restores queue order.
                System.arraycopy(this.elements, this.head, newoda, 0, this.elements.length - this.head);
                System.arraycopy(this.elements, 0, newoda, this.elements.length - this.head, this.tail);
            }
        }
        this.elements = newoda;
        this.head = 0;
        // After the copy, head is 0 and tail is count; with the example above and new capacity 8,
        // tail becomes 4.
        this.tail = (this.count == newcap) ? 0 : this.count;
    }

    /**
     * @return 内部元素总数量
     */
    @Override
    public int size() {
        return this.count;
    }

    /**
     * 添加一个元素
     *
     * @param elem 元素对象
     */
    public void add(Object elem) {
        if (this.count == this.elements.length) {
            //扩容为原容量的200%，不足原容量+4时取原容量+4
            int doan = this.elements.length * (100 + 100) / 100;
            // Doubling is bumped to length + 4 only for small arrays: 0 grows to 4, 4 to 8, 8 to
            // 16.
            grow((doan < (this.elements.length + 4)) ? (this.elements.length + 4) : doan);
        }
        this.elements[this.tail] = elem;
        //尾部索引后移一位，到数组末尾时回绕到0
        this.tail = (this.tail + 1) % this.elements.length;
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
        if (this.count > 0) {
            //从头部开始复制，必要时处理回绕部分
            if (this.head < this.tail) {
                // head < tail means the elements are contiguous; otherwise they wrap past the
                // array end, or the queue is full with head equal to tail.
                System.arraycopy(this.elements, this.head, then, 0, this.count);
            }
            else {
                System.arraycopy(this.elements, this.head, then, 0, this.elements.length - this.head);
                System.arraycopy(this.elements, 0, then, this.elements.length - this.head, this.tail);
            }
        }
        return then;
    }

    /**
     * 弹出顶部的一个值
     *
     * @return 队首对象，为空时返回null
     */
    public Object poll() {
        // A stored null is also returned as null, so the result cannot tell an empty queue from a
        // null element.
        if (this.count == 0) return null;
        Object then = this.elements[this.head];
        //清除数据残余
        this.elements[this.head] = null;
        //头部索引后移一位，到数组末尾时回绕到0
        this.head = (this.head + 1) % this.elements.length;
        this.count--;
        return then;
    }

    /**
     * 读取一个值，但是不提取，以便下一个读出
     *
     * @return 队首对象，为空时返回null
     */
    public Object peek() {
        // Leaves head and count unchanged, so the next poll returns this same object.
        if (this.count == 0) return null;
        return this.elements[this.head];
    }

    /**
     * 获得同步锁对象
     *
     * @return 对象
     */
    public Object getLock() {
        return lock;
    }
}
