package com.garrarix.util;

/**
 * A growing stack of ints.
 */
public class IntStack {

    private int[] m_items;
    private int m_size = 0;

    public IntStack(int p_capacity) {
        // At least 1, so the doubling in push never stays at 0.
        m_items = new int[Math.max(1, p_capacity)];
    }

    public void push(int p_item) {
        if (m_size == m_items.length) {
            // Doubles when full: capacity 1, 2, 4, 8 and so on.
            int[] items = new int[m_size * 2];
            System.arraycopy(m_items, 0, items, 0, m_size);
            m_items = items;
        }
        m_items[m_size++] = p_item;
    }

    public int peek() {
        // On an empty stack the index is -1 and the array access throws.
        return m_items[m_size - 1];
    }

    public int pop() {
        return m_items[--m_size];
    }
}
