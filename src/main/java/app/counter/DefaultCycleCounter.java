package app.counter;

/**
 * @file DefaultCycleCounter.java
 * @description Bộ đếm cycle mặc định kế thừa CycleCounter.
 */
public class DefaultCycleCounter extends CycleCounter {
    /**
     * Adds no behaviour; it only exposes the package-private counter publicly.
     */
    public DefaultCycleCounter(int size) {
        super(size);
    }
}
