package NordeLio;

/**
 * The driver's periodic tick, run by RepeatingTimer: it records when the driver was last alive.
 */
final class Heartbeat {
    /**
     * Volatile, so a tick written on the timer thread is seen by readers on other threads.
     */
    private static volatile long lastTick;

    private Heartbeat() {
    }

    static void tick() {
        lastTick = System.currentTimeMillis();
    }

    /** The time of the last tick in milliseconds, 0 before the first. */
    static long lastTick() {
        return lastTick;
    }
}
