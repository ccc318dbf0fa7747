package NordeLio;

/**
 * Hears what a FetchQueue does: the start and end (or cancel) of its batch, and the start, end or
 * failure of each task.
 */
public interface ExecutionListener {
    /**
     * FetchQueue calls this from its constructor, before any task is queued.
     */
    void onBatchStart(ExecutionContext context);

    void onBatchEnd(ExecutionContext context);

    void onBatchCancel(ExecutionContext context);

    /**
     * The task calls come from pool threads, several possibly at the same time.
     */
    void onTaskStart(ExecutionContext context, StatementConfigurer task);

    void onTaskDone(ExecutionContext context, StatementConfigurer task);

    /**
     * A failing task gets this call instead of onTaskDone.
     */
    void onTaskError(ExecutionContext context, StatementConfigurer task, Exception error);
}
