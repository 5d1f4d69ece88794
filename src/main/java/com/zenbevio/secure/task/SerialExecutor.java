/*
 * Queues each Runnable inside a wrapper whose finally block polls the next one, even when the task
 * throws. active is null only while nothing runs, so execute starts the chain only then. Both
 * methods lock the executor, guarding the queue and active.
 */
package com.zenbevio.secure.task;

import java.util.concurrent.Executor;

/**
 * Runs one task at a time, in the order given, each on BackgroundTask.threadPoolExecutor.
 */
class SerialExecutor implements Executor {

    private final CircularDeque tasks = new CircularDeque();

    private Runnable active;

    @Override
    public synchronized void execute(final Runnable r) {
        tasks.offer(new Runnable() {
            @Override
            public void run() {
                try {
                    r.run();
                } finally {
                    scheduleNext();
                }
            }
        });
        if (active == null) {
            scheduleNext();
        }
    }

    private synchronized void scheduleNext() {
        if ((active = (Runnable) tasks.poll()) != null) {
            BackgroundTask.threadPoolExecutor.execute(active);
        }
    }
}
