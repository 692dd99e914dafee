package unnamed;

public final class KeyReader {
    /**
     * Returns the low 8 bits of the character at n, or 0 past the end. The result always fits the
     * 256 buckets, and a shorter string sorts before a longer one with the same prefix.
     */
    public final int charAt(final Object o, final int n) {
        final String s = (String)o;
        if (n >= s.length()) {
            return 0;
        }
        return s.charAt(n) & 0xFF;
    }
}
