package android.support.v4.h;

import android.util.SparseArray;

/**
 * Stand-in for the support library's SparseArrayCompat (shrunk name j), over
 * android.util.SparseArray: a(key) gets, b(key, value) puts.
 */
public class j<E> {
    private final SparseArray<E> items = new SparseArray<E>();

    public E a(int key) {
        return items.get(key);
    }

    public void b(int key, E value) {
        items.put(key, value);
    }
}
