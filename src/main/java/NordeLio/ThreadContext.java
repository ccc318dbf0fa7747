/*
 * Keeps one ThreadState per thread in a static ThreadLocal, read with current and replaced with
 * set.
 */
package NordeLio;

public final class ThreadContext
{
    private static ContextLocal contextLocal = new ContextLocal();

    public static ThreadState current()
    {
        return (ThreadState)contextLocal.get();
    }

    /** Sets the state of the current thread; null clears it. */
    public static void set(ThreadState state)
    {
        contextLocal.set(state);
    }

    static class ContextLocal extends ThreadLocal
    {
        private ContextLocal()
        {
        }

        @Override
        public Object initialValue()
        {
            // Every thread starts with no state, so current returns null until set is called on
            // that thread.
            return null;
        }
    }
}
