package com.zenbevio.secure.task;

/**
 * The task body: marks the task invoked, runs doInBackground and posts its result.
 */
class TaskCallable extends WorkerCallable {

    private final BackgroundTask task;

    TaskCallable(BackgroundTask task) {
        this.task = task;
    }

    @Override
    public Object call() throws Exception {
        task.taskInvoked.set(true);
        return task.postResult(task.doInBackground(params));
    }
}
