package com.zenbevio.secure.task;

/**
 * A task together with the result it hands to the main thread.
 */
class TaskResult {

    final BackgroundTask task;

    final Object data;

    TaskResult(BackgroundTask task, Object data) {
        this.task = task;
        this.data = data;
    }
}
