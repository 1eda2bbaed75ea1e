package app.counter;

/** The rule a cycle counter follows: how it steps, rewinds and which turns, items and modes it takes. */
interface CycleRule {
    /**
     * Package-private, so only types in app.counter can implement or use it.
     */
    boolean acceptsIndex(int idx);

    void rewind();

    boolean advance(boolean grow);

    void setFrozen(boolean frozen);

    boolean isEnabled();

    boolean matchesTurn(int random, boolean fulFill);

    boolean allowsItem(int track);

    boolean allowsOption(int option);

    boolean allowsMode(int mode);
}
