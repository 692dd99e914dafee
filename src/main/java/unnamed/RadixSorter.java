package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

// Sorts the keys of a table by their string values, one character position per pass.
public final class RadixSorter {
    private KeyReader hasher;
    private Vector order;
    private Vector buffer;
    private Hashtable entries;
    private int[] counts;
    private int passes;

    /**
     * Compares only the first passes character positions. Positions from passes onward do not
     * affect the order.
     */
    public static Vector sortByPasses(final Hashtable hashtable, final KeyReader hasher, final int passes) {
        final RadixSorter radixSorter = new RadixSorter();
        radixSorter.hasher = hasher;
        radixSorter.entries = hashtable;
        radixSorter.passes = passes;
        return radixSorter.sort();
    }

    private Vector sort() {
        this.counts = new int[256];
        this.order = new Vector(this.entries.size());
        this.buffer = new Vector(this.entries.size());
        final Enumeration keys = this.entries.keys();
        while (keys.hasMoreElements()) {
            final Object nextElement = keys.nextElement();
            this.order.addElement(nextElement);
            this.buffer.addElement(nextElement);
        }
        // Least-significant position first. Each pass is stable, so earlier positions decide and
        // later ones break ties. The swap leaves the latest result in order.
        for (int i = this.passes - 1; i >= 0; --i) {
            this.radixPass(i);
            final Vector order = this.order;
            this.order = this.buffer;
            this.buffer = order;
        }
        return this.order;
    }

    private void radixPass(final int position) {
        for (int i = 0; i < this.counts.length; ++i) {
            this.counts[i] = 0;
        }
        // capacity() serves as the element count. Both vectors were created with capacity
        // entries.size() and filled with exactly that many keys.
        final int capacity = this.order.capacity();
        for (int j = 0; j < capacity; ++j) {
            final String s = (String) this.entries.get(this.order.elementAt(j));
            this.counts[this.hasher.charAt(s, position)]++;
        }
        // Turns counts into start offsets. For example, counts [2,0,3] become [0,2,2].
        int offset = 0;
        for (int k = 0; k < this.counts.length; ++k) {
            final int count = this.counts[k];
            this.counts[k] = offset;
            offset += count;
        }
        for (int l = 0; l < capacity; ++l) {
            final Object element = this.order.elementAt(l);
            final String s2 = (String) this.entries.get(element);
            // Taking slots in input order keeps equal characters in their previous relative order.
            final int slot = this.counts[this.hasher.charAt(s2, position)]++;
            this.buffer.setElementAt(this.order.elementAt(l), slot);
        }
    }

}
