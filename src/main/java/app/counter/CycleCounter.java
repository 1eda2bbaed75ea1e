/*
 * Tracks a position in a cycle of growable length and reports when it sits at the cycle's
 * midpoint. advance steps forward, lengthening the cycle at a boundary when asked; rewind pulls a
 * position at or near a boundary back; matchesTurn compares the position with the midpoint
 * computed from size.
 */
package app.counter;

/**
 * @file CycleCounter.java
 * @description Bộ đếm cycle với quy tắc tùy chỉnh.
 */
class CycleCounter implements CycleRule {
    protected int position = 0;
    protected int lastPosition = 0;
    protected int size;
    private boolean frozen = false;
    protected int step = 2;

    CycleCounter(int size) {
        this.size = size;
    }

    /**
     * Retrieves the critical position
     * @return the middle position of the cycle
     */
    private int computeThreshold() {
        // Odd size gives ceil(size/2) and even size gives size/2+1, so size 5 gives 3 and size 4
        // gives ceil(5/2) = 3.
        return size % 2 == 1 ?
                (int) Math.ceil(size / 2f) :
                (int) Math.ceil((size / 2 + (size / 2) + 1) / 2f);
    }

    @Override
    public boolean acceptsIndex(int idx) {
        return true;
    }

    @Override
    public void rewind() {
        // Acts only at position 0, on a multiple of size, or one short of it: with size 5,
        // position 4 becomes 3, and size 2 gives 1 instead of 0.
        if (size != 0 &&
                (
                        position == 0
                                ||
                                position % size == 0
                                ||
                                ((size - (position % size)) < 2)
                )) {
            int next = size - 2;
            position = next == 0 ? 1 : next;
        }
    }

    @Override
    public boolean advance(boolean grow) {
        // With grow set, reaching a boundary or an empty size grows size by one and restarts at 1;
        // only that case returns true.
        if (grow) {
            if (size == 0) {
                size += 1;
                position = 1;
                return true;
            } else if (position % size == 0) {
                size += 1;
                position = 1;
                return true;
            } else position += 1;
        } else if (size != 0 && position % size != 0) position += 1;

        // Without grow the position halts on a multiple of size, so with size 3 it moves from 2 to
        // 3 and then stays.
        return false;
    }

    @Override
    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean matchesTurn(int random, boolean fulFill) {
        // A frozen counter never matches and changes nothing; at position 0 with fulFill, size 4
        // becomes 5 and position becomes its midpoint 3.
        if (frozen) return false;
        else if (position == 0) {
            if (fulFill) {
                size += 1;
                position = computeThreshold();
                return true;
            }
        } else return position == computeThreshold();
        return false;
    }

    @Override
    public boolean allowsItem(int track) {
        return true;
    }

    @Override
    public boolean allowsOption(int option) {
        return true;
    }

    @Override
    public boolean allowsMode(int mode) {
        return true;
    }
}
