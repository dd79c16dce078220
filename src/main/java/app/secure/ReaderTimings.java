package app.secure;

/**
 * Immutable holder of three integer timing values, read back by position.
 */
public class ReaderTimings {
    private final int first;
    private final int second;
    private final int third;

    public ReaderTimings(int first, int second, int third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public int getSecond() {
        return second;
    }

    public int getThird() {
        return third;
    }

    public int getFirst() {
        return first;
    }
}
