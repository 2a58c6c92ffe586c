/*
 * Static helpers test, set or clear one bit by masking with 1 shifted left by the bit index. The
 * byte forms widen to int and narrow back.
 */
package app.metrics;

/**
 * Utility about bit operations.
 *
 */
public class BitUtil {
	public final static boolean isBitSet(byte b, int bit) {
        // The byte is sign-extended, so a negative byte also reports bits 8 to 31 as set.
        return testBit(b, bit);
	}

    public final static boolean testBit(int i, int bit) {
        return ((1 << bit) & i) != 0;
    }

    public final static int clearBit(int i, int bit) {
        return i & ~(1 << bit);
    }

    public final static byte setBitByte(byte i, int pos, boolean value) {
        return (byte) setBit(i, pos, value);
    }

	public final static int setBit(int i, int bit, boolean value) {
		if (value) {
			return i | (1 << bit);
		} else {
			return clearBit(i, bit);
		}
	}
}
