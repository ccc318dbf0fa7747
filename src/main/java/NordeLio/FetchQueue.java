package NordeLio;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks on at most maxThreads threads, telling the listener when each starts, ends or fails;
 * the batch starts with the queue and ends (or is cancelled, when tasks are still queued) at
 * shutdown.
 */
public class FetchQueue implements ExecutionContext {
    private final ExecutionListener listener;
    private final ExecutorService pool;

    public FetchQueue(ExecutionListener listener, int maxThreads) {
        this.listener = listener;
        // At least one thread, even when maxThreads is zero or negative.
        this.pool = Executors.newFixedThreadPool(Math.max(1, maxThreads));
        // The batch starts here, before any task can be queued.
        listener.onBatchStart(this);
    }

    /** Queues a task; it runs with a null command (the task holds its own context). */
    public void enqueue(StatementConfigurer task) {
        pool.execute(() -> {
            listener.onTaskStart(this, task);
            try {
                // Runs on a pool thread, so the listener may hear from several tasks at once.
                task.configure(null);
            } catch (Exception e) {
                // A failure is reported and onTaskDone is skipped; other tasks keep running.
                listener.onTaskError(this, task, e);
                return;
            }
            listener.onTaskDone(this, task);
        });
    }

    public void shutdown() {
        // shutdownNow interrupts running tasks and returns those never started. If any were left,
        // the batch counts as cancelled. A task queued afterwards is rejected.
        if (pool.shutdownNow().isEmpty()) {
            listener.onBatchEnd(this);
        } else {
            listener.onBatchCancel(this);
        }
    }
}
