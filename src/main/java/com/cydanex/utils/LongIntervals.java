/*
 * Stores an immutable set of long values as sorted, disjoint inclusive ranges, packed into one
 * array as first, last pairs, with size counting the used slots. Union, intersection and
 * subtraction each make one merge-style pass over both operands' pairs. Each writes into a new
 * array sized to the sum of both sizes, which bounds the pairs any of them can emit.
 */
package com.cydanex.utils;

import java.util.Arrays;

public class LongIntervals {

	/**
	 * The empty set has no backing array, so code checks size before it reads vals.
	 */
	public static final LongIntervals empty = new LongIntervals(null, 0);

	public static final LongIntervals all = new LongIntervals(Long.MIN_VALUE,
			Long.MAX_VALUE);

	private final long[] vals;

	private final int size;

	private LongIntervals(long[] vals, int size) {
		this.vals = vals;
		this.size = size;
	}

	/**
	 * A reversed range such as (5, 3) gives the empty set.
	 */
	public LongIntervals(long first, long last) {
		this(first <= last ? new long[] { first, last } : null, first <= last ? 2 : 0);
	}

	public LongIntervals(LongInterval s) {
		this(s.getFirst(), s.getLast());
	}

	public boolean isEmpty() {
		return size == 0;
	}

	public long[] asArray() {
		// The copy of the used slots keeps callers from mutating the shared array; the empty set
		// gives null, not an empty array.
		return size == 0 ? null : Arrays.copyOf(vals, size);
	}

	public int count() {
		return size / 2;
	}

	/**
	 * E.g. with pairs 1,3,7,9 and v = 8, the scan breaks at index 3 and returns 7..9, while v = 5
	 * fails 5 >= 7 at index 2 and gives null.
	 */
	public LongInterval enclosing(long v) {
		// Stops on an odd index when v lies inside the interval ending there.
		int i = 0;
		while (i != size && v >= vals[i]) {
			i++;
			if (v <= vals[i])
				break;
			i++;
		}
		return (i % 2 == 0) ? null : new LongInterval(vals[i - 1], vals[i]);
	}

	public boolean contains(long v) {
		return enclosing(v) != null;
	}

	public LongInterval peekHead() {
		return isEmpty() ? null : new LongInterval(vals[0], vals[1]);
	}

	public LongInterval peekTail() {
		return isEmpty() ? null : new LongInterval(vals[size - 2], vals[size - 1]);
	}

	/**
	 * The open range is s..t, with s > t only before the first pick. Ranges are taken in order of
	 * first value, and one that starts past t + 1 closes the open range, so touching ranges fuse:
	 * 1..3, 4..6 and 10..12 give 1..6 and 10..12.
	 */
	public static LongIntervals union(LongIntervals a, LongIntervals b) {
		if (b.size == 0) {
			return a;
		} else if (a.size == 0) {
			return b;
		} else {
			long s = 0;
			long t = -1;
			int i = 0;
			int j = 0;
			int k = 0;
			long[] nvs = new long[a.size + b.size];
			// Stopping once t reaches Long.MAX_VALUE also keeps t + 1 from overflowing.
			while ((i < a.size || j < b.size) && t != Long.MAX_VALUE) {
				long u, v;
				if (j == b.size || (i < a.size && a.vals[i] < b.vals[j])) {
					u = a.vals[i];
					v = a.vals[i + 1];
					i += 2;
				} else {
					u = b.vals[j];
					v = b.vals[j + 1];
					j += 2;
				}
				if (s > t) {
					s = u;
					t = v;
				} else if (u > t + 1) {
					nvs[k] = s;
					nvs[k + 1] = t;
					k += 2;
					s = u;
					t = v;
				} else if (v >= t + 1) {
					t = v;
				}
			}
			// Add final interval
			nvs[k] = s;
			nvs[k + 1] = t;
			k += 2;

			return new LongIntervals(nvs, k);
		}
	}

	/**
	 * Each step takes the range that ends first, with ties going to a, and u is the start of the
	 * other operand's current range: u <= s keeps s..t whole, u <= t keeps u..t, and otherwise
	 * nothing is kept. E.g. 1..5 with 3..8 keeps 3..5.
	 */
	public static LongIntervals intersection(LongIntervals a, LongIntervals b) {
		if (a.size == 0 || b.size == 0) {
			return empty;
		}
		long[] nvs = new long[a.size + b.size];
		int i = 0;
		int j = 0;
		int k = 0;
		while (i < a.size && j < b.size) {
			long s, t, u;
			if (a.vals[i + 1] <= b.vals[j + 1]) {
				s = a.vals[i];
				t = a.vals[i + 1];
				u = b.vals[j];
				i += 2;
			} else {
				s = b.vals[j];
				t = b.vals[j + 1];
				u = a.vals[i];
				j += 2;
			}
			if (u <= s) {
				nvs[k] = s;
				nvs[k + 1] = t;
				k += 2;
			} else if (u <= t) {
				nvs[k] = u;
				nvs[k + 1] = t;
				k += 2;
			}
		}
		return new LongIntervals(nvs, k);
	}

    /**
     * The open piece of a is s..t. A b range that ends inside it cuts off the head, while one that
     * reaches past t cuts off the tail and is kept for a's next range. E.g. 1..10 minus 3..4 and
     * 8..12 gives 1..2 and 5..7.
     */
    public static LongIntervals subtract(LongIntervals a, LongIntervals b) {
        if (a.size == 0) {
            return empty;
        } else if (b.size == 0) {
            return a;
        } else {
            long[] nvs = new long[a.size + b.size];
            int i = 0;
            int j = 0;
            int k = 0;

            long s = a.vals[i++];
            long t = a.vals[i++];
            while (true) {
                // With b used up, the open piece and a's remaining ranges pass through unchanged.
                if (j == b.size) {
                    nvs[k++] = s;
                    nvs[k++] = t;
                    while (i < a.size) {
                        nvs[k++] = a.vals[i++];
                        nvs[k++] = a.vals[i++];
                    }
                    break;
                }

                long v = b.vals[j + 1];
                if (v < s) {
                    j += 2;
                    continue;
                }

                long u = b.vals[j];
                if (v < t) {
                    // The second interval ends before t,
                    // so it can be discarded.
                    if (u > s) {
                        nvs[k++] = s;
                        nvs[k++] = u - 1;
                    }
                    j += 2;
                    s = v + 1;
                } else {
                    // The second interval extends to the right of
                    // the first interval, so switch to next
                    // interval of first pair
                    if (u > s) {
                        // When u falls past t, the b range starts after the piece, so the piece is
                        // emitted whole.
                        if (u <= t) {
                            t = u - 1;
                        }
                        nvs[k++] = s;
                        nvs[k++] = t;
                    }

                    if (i != a.size) {
                        s = a.vals[i++];
                        t = a.vals[i++];
                    } else {
                        break;
                    }
                }
            }

            return new LongIntervals(nvs, k);
        }
	}

	/**
	 * Only used slots are compared, so the length of the backing array is ignored.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null || (!(obj instanceof LongIntervals)))
			return false;
		LongIntervals other = (LongIntervals) obj;
		if (size != other.size)
			return false;
		for (int i = 0; i < size; i++) {
			if (vals[i] != other.vals[i])
				return false;
		}
		return true;
	}

	/**
	 * Uses the same element hash and multiply-by-31 fold as Arrays.hashCode over the used slots,
	 * except that the empty set hashes to 0.
	 */
	@Override
	public int hashCode() {
		if (size == 0) {
			return 0;
		} else {
			final int prime = 31;
			int result = 1;
			for (int i = 0; i < size; i++) {
				final int elementHash = (int) (vals[i] ^ (vals[i] >>> 32));
				result = prime * result + elementHash;
			}
			return result;
		}
	}

	@Override
	public String toString() {
		if (size == 0)
			return "()";
		String st = new String();
		for (int i = 0; i + 1 < size; i += 2) {
			if (!st.isEmpty())
				st += " ";
			st += LongInterval.format(vals[i], vals[i + 1]);
		}
		return st;
	}
}
