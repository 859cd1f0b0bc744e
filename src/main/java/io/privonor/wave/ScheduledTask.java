/*
 * Base for tasks that, on construction, schedule a ScheduledTick for themselves after delayMillis.
 */
package io.privonor.wave;

public abstract class ScheduledTask implements Disposable {

    public boolean enabled = true;

    public ScheduledTask(long delayMillis) {
        TaskExecutor.schedule(delayMillis, new ScheduledTick(this));
    }

}
