package NordeLio;

public final class ThreadContext
{
    private static ContextLocal contextLocal = new ContextLocal();

    public static ThreadState current()
    {
        // Returns null on any thread that has not set a value.
        return (ThreadState)contextLocal.get();
    }

    static class ContextLocal extends ThreadLocal
    {
        private ContextLocal()
        {
        }

        @Override
        public Object initialValue()
        {
            return null;
        }
    }
}
