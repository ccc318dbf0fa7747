/*
 * Daemon timer that repeatedly calls Heartbeat.tick through one shared task, so it never holds the
 * JVM open.
 */
package NordeLio;

import java.util.Timer;
import java.util.TimerTask;

class RepeatingTimer extends Timer
{
    private RefreshTask task = new RefreshTask();

    public RepeatingTimer() {
        super(true);
    }

    /**
     * The task instance is reused, so this may be called only once; a TimerTask rejects a second
     * schedule.
     */
    public void scheduleWithFixedDelay(long delay, long period) {
        schedule(this.task, delay, period);
    }

    public void stopAll() {
        this.task.cancel();
        cancel();
    }

    class RefreshTask extends TimerTask {
        RefreshTask() {
        }

        @Override
        public void run() {
            Heartbeat.tick();
        }
    }
}
