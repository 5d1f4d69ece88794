/*
 * Runs doInBackground away from the calling thread and sends its result back as a message to one
 * shared handler. executeOnExecutor moves status from PENDING to RUNNING, calls onPreExecute,
 * stores the params on the worker and submits the future, so each instance can run only once.
 * postResult wraps this task and the result in a message, and finish picks onPostExecute or
 * onCancelledWithResult by the cancelled flag before marking the task FINISHED. The executors,
 * queue and handler are static and shared by every instance.
 */
package com.zenbevio.secure.task;

import android.os.Message;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * asynchronized task at background
 * use ThreadPoolExecutor
 * 
 */
public abstract class BackgroundTask {

    /**
     * default thread factory
     */
    private static final ThreadFactory threadFactory = new TaskThreadFactory();
    
    /**
     * Holds at most 10 waiting tasks: the pool below keeps 5 core threads, starts extra threads up
     * to 128 only once this queue is full, and lets idle extra threads end after 1 second.
     */
    private static final BlockingQueue workQueue = new LinkedBlockingQueue(10);

    /**
     * ThreadExecutePool
     */
    public static final Executor threadPoolExecutor = new ThreadPoolExecutor(5,128, 1, TimeUnit.SECONDS, workQueue,threadFactory);

    public static final Executor serialExecutor = new SerialExecutor();

    static final int MESSAGE_POST_RESULT = 0x1;

    private static final  InternalHandler handler = new InternalHandler();

    /**
     * execute() uses this executor, so by default tasks run on the serial executor rather than the
     * pool.
     */
    private static volatile Executor defaultExecutor = serialExecutor;

    private volatile Status status = Status.PENDING;

    private final  AtomicBoolean cancelled = new AtomicBoolean();

    /**
     * Once set, postResultIfNotInvoked skips posting, so a result is not posted a second time.
     */
    final AtomicBoolean taskInvoked = new AtomicBoolean();

    private final  WorkerCallable worker = new TaskCallable(this);

    private final  FutureTask future = new TaskFuture(this, worker);

    void postResultIfNotInvoked(Object result) {
        if (!taskInvoked.get()) {
            postResult(result);
        }
    }

    final Object postResult(Object result) {
        // The message carries this task together with its result under MESSAGE_POST_RESULT.
        Message message = handler.obtainMessage(MESSAGE_POST_RESULT,new TaskResult(this, result));
        message.sendToTarget();
        return result;
    }
    
    /**
     * Completes the task with the given result.
     * @param result result of the background work
     */
    final void finish(Object result) {
        if (isCancelled()) {
            onCancelledWithResult(result);
        } else {
            onPostExecute(result);
        }
        // Set after either callback, so a later executeOnExecutor call throws the already-executed
        // error.
        status = Status.FINISHED;
    }

    /**
     * execute deal
     * @param executor executor
     * @param params   params
     * @return this task
     */
    public final BackgroundTask executeOnExecutor(Executor executor,
            Object... params) {
        if (status != Status.PENDING) {
            switch (status) {
            case RUNNING:
                throw new IllegalStateException(
                        "Cannot execute task:"
                                + " the task is already running.");
            case FINISHED:
                throw new IllegalStateException(
                        "Cannot execute task:"
                                + " the task has already been executed "
                                + "(a task can be executed only once)");
            case PENDING:
                break;
            }
        }

        // Set before onPreExecute, so calling execute again from inside onPreExecute throws the
        // already-running error.
        status = Status.RUNNING;

        onPreExecute();

        // Params are stored before submission so the worker has them when the executor runs the
        // future.
        worker.params=params;
        executor.execute(future);
        return this;
    }

    /**
     * the main deal of the task, 
     * you could overwrite the method and deal with your own logic. 
     * 
     */
    protected abstract Object doInBackground(Object... params);

    protected void onPostExecute(Object waitResult) {
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        // The flag is set even when future.cancel returns false, so isCancelled reports true and
        // finish takes the cancelled path.
        cancelled.set(true);
        return future.cancel(mayInterruptIfRunning);
    }

    protected void onPreExecute() {
    }

    /**
     * By default the result is dropped and only onCancelled is called.
     */
    protected void onCancelledWithResult(Object result) {
        onCancelled();
    }

    protected void onCancelled() {
    }

    protected void onProgressUpdate(Object... values) {
    }

    public final BackgroundTask execute(Object... params) {
        return executeOnExecutor(defaultExecutor, params);
    }

    public final boolean isCancelled() {
        return cancelled.get();
    }
}
