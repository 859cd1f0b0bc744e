/*
 * Holds at most two claim strings in insertion order, plus a closed flag that callers set and
 * read. The iterator reads the two slots live and stops at the first empty one.
 */
package io.belriza;

import java.util.Iterator;
import java.util.NoSuchElementException;

class ClaimSet implements Iterable<String> {
    private String firstClaim = null;

    private String secondClaim = null;

    /**
     * Set by close and read through isClosed; addClaim does not consult it.
     */
    private boolean closed = false;

    ClaimSet() {
    }

    boolean isClosed() {
        return this.closed;
    }

    void close() {
        this.closed = true;
    }

    @Override
    public Iterator iterator() {
        return new ClaimIterator();
    }

    void addClaim(String newClaim) {
        // Adding null leaves the slot empty, so the next add fills that same slot again.
        if (firstClaim == null) {
            firstClaim = newClaim;
        } else if (secondClaim == null) {
            secondClaim = newClaim;
        } else {
            // A third add, for example after "a" and "b", fails here.
            throw new IllegalStateException("Can not set more than two claims");
        }
    }

    private class ClaimIterator implements Iterator<String> {
        private int position = 0;

        @Override
        public boolean hasNext() {
            // Does not advance, and claims added before the iterator reaches a slot are still
            // seen.
            switch (position) {
                case 0:
                    return firstClaim != null;

                case 1:
                    return secondClaim != null;

                default:
                    return false;
            }
        }

        @Override
        public String next() {
            switch (position) {
                case 0: {
                    String result = firstClaim;

                    if (result == null) {
                        throw new NoSuchElementException();
                    } else {
                        // Advances only once a claim was found, so a failed next leaves the
                        // position unchanged.
                        position++;

                        return result;
                    }
                }

                case 1: {
                    String result = secondClaim;

                    if (result == null) {
                        throw new NoSuchElementException();
                    } else {
                        position++;

                        return result;
                    }
                }

                default:
                    throw new NoSuchElementException();
            }
        }
    }
}
